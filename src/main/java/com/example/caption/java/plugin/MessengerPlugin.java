/*
 * Names the channel "messenger.plugin" and inherits all behaviour from ChannelPlugin.
 */
package com.example.caption.java.plugin;

/**
 * Serves "messenger.plugin"; see ChannelPlugin.
 */
public class MessengerPlugin extends ChannelPlugin {

    public MessengerPlugin() {
        super("messenger.plugin");
    }
}
