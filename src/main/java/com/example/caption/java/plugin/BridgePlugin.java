/*
 * Fixes only the channel name; registration and replies come from ChannelPlugin.
 */
package com.example.caption.java.plugin;

/**
 * Serves "bridge.plugin"; see ChannelPlugin.
 */
public class BridgePlugin extends ChannelPlugin {

    public BridgePlugin() {
        super("bridge.plugin");
    }
}
