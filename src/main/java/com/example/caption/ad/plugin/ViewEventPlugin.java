/*
 * The engine drives the lifecycle: onAttachedToEngine opens the channel on the engine's messenger,
 * Dart calls then reach onMethodCall, and onDetachedFromEngine closes it again.
 */
package com.example.caption.ad.plugin;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Serves "view.event.plugin" while attached to the engine. No method is served yet: every call replies
 * with an empty string, as the other plugins answer an unknown method.
 */
public class ViewEventPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "view.event.plugin");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // The handler is cleared before the reference is dropped, so Dart calls that arrive late
        // no longer reach a detached plugin.
        channel.setMethodCallHandler(null);
        channel = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Replies the same way whatever call.method or the arguments are, so Dart never receives
        // notImplemented from this channel.
        result.success("");
    }
}
