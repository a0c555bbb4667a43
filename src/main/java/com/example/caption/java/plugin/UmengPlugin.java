/*
 * Initializes the analytics SDK (MobclickAgent, UMConfigure) when Flutter calls "init" on
 * "UMeng.plugin", with page collection set to AUTO and SDK logging off. preInit selects
 * UMConfigure.preInit instead of a full phone init; other methods succeed with an empty string.
 */
package com.example.caption.java.plugin;

import android.content.Context;

import com.example.caption.App;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class UmengPlugin implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;

    /**
     * 初始化SDK
     *
     * @param appKey   appKey
     * @param channel  渠道
     * @param preInit  预初始化
     */
    private boolean initSdk(String appKey, String channel, boolean preInit) {
        // 开启页面自动收集模式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        // 禁用日志
        UMConfigure.setLogEnabled(false);
        Context context = App.getInstance().getContext();
        if (preInit) {
            UMConfigure.preInit(context, appKey, channel);
        } else {
            UMConfigure.init(context, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        }
        // Reports true whichever init path ran; nothing from the SDK calls is checked.
        return true;
    }

    /**
     * 注册插件
     */
    public void register(FlutterEngine flutterEngine) {
        //创建MethodChannel对象
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "UMeng.plugin");
        //设置MethodCallHandler
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("init".equals(call.method)) {
            String appKey = call.argument("appKey");
            String channel = call.argument("channel");
            boolean preInit = call.argument("preInit");
            // result is checked before initSdk, so the SDK is initialized only when result is
            // non-null.
            if (result == null) {
                return;
            }
            boolean value = initSdk(appKey, channel, preInit);
            result.success(value);
        } else {
            if (result == null) {
                return;
            }
            result.success("");
        }
    }
}
