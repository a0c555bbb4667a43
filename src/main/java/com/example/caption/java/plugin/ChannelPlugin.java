/*
 * Subclasses pass their channel name to the protected constructor, and register must run with an
 * engine before Dart calls reach onMethodCall; the no-argument constructor uses "channel.plugin".
 */
package com.example.caption.java.plugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * A channel on which this app serves no method yet: every call replies with an empty string, as the
 * other plugins answer an unknown method. The other plugins that MainActivity registers without methods
 * extend it under their own channel name.
 */
public class ChannelPlugin implements MethodChannel.MethodCallHandler {
    private final String channelName;
    /**
     * Null until register runs; a second register builds a new channel and binds this handler to
     * it again.
     */
    private MethodChannel channel;

    public ChannelPlugin() {
        this("channel.plugin");
    }

    protected ChannelPlugin(String channelName) {
        this.channelName = channelName;
    }

    /**
     * 注册插件
     */
    public void register(FlutterEngine flutterEngine) {
        //创建MethodChannel对象
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), channelName);
        //设置MethodCallHandler
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // A null result gets no reply, so the method returns quietly instead of throwing.
        if (result == null) {
            return;
        }
        // The empty string is the only reply this class ever gives.
        result.success("");
    }
}
