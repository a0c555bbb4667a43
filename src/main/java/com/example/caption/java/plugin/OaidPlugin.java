/*
 * Names the channel "oaid.plugin" and inherits all behaviour from ChannelPlugin.
 */
package com.example.caption.java.plugin;

/**
 * Serves "oaid.plugin"; see ChannelPlugin.
 */
public class OaidPlugin extends ChannelPlugin {

    public OaidPlugin() {
        super("oaid.plugin");
    }
}
