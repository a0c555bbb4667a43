/*
 * Names the channel "engine.plugin" and inherits all behaviour from ChannelPlugin.
 */
package com.example.caption.java.plugin;

/**
 * Serves "engine.plugin"; see ChannelPlugin.
 */
public class EnginePlugin extends ChannelPlugin {

    public EnginePlugin() {
        super("engine.plugin");
    }
}
