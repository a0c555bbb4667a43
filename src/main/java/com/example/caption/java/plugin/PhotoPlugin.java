/*
 * Lets Flutter pick a photo over "flutter.plugin.photo" as a FlutterPlugin tied to an activity.
 * Attaching stores the activity and registers one ImagePicker as both activity-result and
 * permission-result listener; detaching removes both, and detaching from the engine drops the
 * channel. A "photo_select" call asks PhotoSelector first, then lets the picker complete the
 * result.
 */
package com.example.caption.java.plugin;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.example.caption.image.ImagePicker;
import com.example.caption.core.util.PhotoSelector;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class PhotoPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    private MethodChannel channel;
    private ActivityPluginBinding binding;
    private Activity activity;

    /**
     * One listener instance is reused across attachments, so removeListeners removes exactly what
     * addListeners added.
     */
    private ImagePicker resultListener = new ImagePicker();

    private void removeListeners() {
        if (binding != null) {
            binding.removeActivityResultListener(resultListener);
            binding.removeRequestPermissionsResultListener(resultListener);
        }
    }

    private void addListeners() {
        if (binding != null) {
            binding.addActivityResultListener(resultListener);
            binding.addRequestPermissionsResultListener(resultListener);
        }
    }

    private void releaseChannel() {
        // Clearing the handler first stops the engine from routing further calls to this plugin.
        channel.setMethodCallHandler(null);
        channel = null;
    }

    //当插件与活动关联时，会调用此方法
    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        this.binding = binding;
        this.activity = binding.getActivity();
        addListeners();
    }

    //初次加载插件时会调用此方法
    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        //创建MethodChannel对象
        channel = new MethodChannel(binding.getBinaryMessenger(), "flutter.plugin.photo");
        //设置MethodCallHandler
        channel.setMethodCallHandler(this);
    }

    //由于配置更改而分离插件时，会调用此方法
    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // Config-change detach and reattach reuse the normal paths, so the listeners move to the
        // new binding.
        onDetachedFromActivity();
    }

    //当插件与活动分离时，会调用此方法
    @Override
    public void onDetachedFromActivity() {
        removeListeners();
    }

    //当插件与引擎分离时，会调用此方法
    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        releaseChannel();
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if ("photo_select".equals(call.method)) {
            // 1:有选择
            PhotoSelector selector = new PhotoSelector();
            // The picker starts only when the selector reports 1. The picker's success or error
            // callback then completes result; any other value answers an error.
            selector.select(15, activity, new PhotoSelector.SelectCallback() {
                @Override
                public void onSuccess(int value) {
                    if (value == 1) {
                        // The picker's callbacks are adapted to result.success and result.error,
                        // with null error details.
                        resultListener.pickImage(activity, result::success, (code, message) -> result.error(code, message, null));
                    } else {
                        result.error("没有读取图片的权限", "", null);
                    }
                }
            });
        }
    }

    //由于配置更改而重新连接到活动时，会调用此方法
    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }
}
