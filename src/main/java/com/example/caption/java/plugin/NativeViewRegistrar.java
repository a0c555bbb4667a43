/*
 * Registers a WebViewFactory, created with its flag false, as a platform view type under key,
 * unless the engine's shim registry already has a plugin under that key.
 */
package com.example.caption.java.plugin;

import com.example.caption.core.platform.view.WebViewFactory;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;

public class NativeViewRegistrar {
    public static void register(String key, FlutterEngine flutterEngine) {
        // 是否注册过插件
        if (new ShimPluginRegistry(flutterEngine).hasPlugin(key)) {
            return;
        }
        flutterEngine.getPlatformViewsController().getRegistry().registerViewFactory(key, new WebViewFactory(flutterEngine.getDartExecutor().getBinaryMessenger(), false));
    }
}
