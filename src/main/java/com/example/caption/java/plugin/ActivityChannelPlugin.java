/*
 * The static register builds a new plugin on each call and ignores the activity; a second
 * registration on the same engine replaces the earlier handler for this channel name.
 */
package com.example.caption.java.plugin;

import android.app.Activity;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Serves "activity.channel.plugin"; see ChannelPlugin.
 */
public class ActivityChannelPlugin extends ChannelPlugin {

    public ActivityChannelPlugin() {
        super("activity.channel.plugin");
    }

    public static void register(Activity activity, FlutterEngine flutterEngine) {
        new ActivityChannelPlugin().register(flutterEngine);
    }
}
