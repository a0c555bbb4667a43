/*
 * The instance register ignores the activity and delegates to ChannelPlugin.register, so unlike
 * ActivityChannelPlugin it needs an existing instance.
 */
package com.example.caption.java.plugin;

import android.app.Activity;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Serves "activity.plugin"; see ChannelPlugin.
 */
public class ActivityPlugin extends ChannelPlugin {

    public ActivityPlugin() {
        super("activity.plugin");
    }

    public void register(Activity activity, FlutterEngine flutterEngine) {
        register(flutterEngine);
    }
}
