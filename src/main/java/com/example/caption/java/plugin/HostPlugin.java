/*
 * Names the channel "host.plugin" and inherits all behaviour from ChannelPlugin.
 */
package com.example.caption.java.plugin;

/**
 * Serves "host.plugin"; see ChannelPlugin.
 */
public class HostPlugin extends ChannelPlugin {

    public HostPlugin() {
        super("host.plugin");
    }
}
