/*
 * Hosts the Flutter UI, wires the app's native channel plugins into the engine, and listens for
 * package installs. configureFlutterEngine first stores the engine in App and attaches AdManager.
 * It then registers the plugins one by one and finishes with the generated registrant. onCreate
 * registers a TaskReceiver for package-added broadcasts, and onDestroy unregisters it.
 */
package com.example.caption;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.example.caption.ad.plugin.ViewEventPlugin;
import com.example.caption.ad.AdManager;
import com.example.caption.java.expand.receiver.TaskReceiver;
import com.example.caption.java.plugin.OaidPlugin;
import com.example.caption.java.plugin.ActivityPlugin;
import com.example.caption.java.plugin.ChannelPlugin;
import com.example.caption.java.plugin.HostPlugin;
import com.example.caption.java.plugin.MessengerPlugin;
import com.example.caption.java.plugin.EnginePlugin;
import com.example.caption.java.plugin.BridgePlugin;
import com.example.caption.java.plugin.ActivityChannelPlugin;
import com.example.caption.java.plugin.PackageInfoPlugin;
import com.example.caption.java.plugin.PathProviderPlugin;
import com.example.caption.java.plugin.PhotoPlugin;
import com.example.caption.java.plugin.AdTaskPlugin;
import com.example.caption.java.plugin.NativeToolsPlugin;
import com.example.caption.java.plugin.UmengPlugin;
import com.example.caption.java.plugin.NativeViewRegistrar;
import com.example.caption.java.plugin.PreviewViewRegistrar;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity {
    private TaskReceiver taskReceiver;
    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // Must run before AdManager and its channel handlers. They build their MethodChannels from
        // App.getInstance().getFlutterEngine(), which would still be null otherwise.
        App.getInstance().setFlutterEngine(flutterEngine);
        AdManager.getInstance().attachToEngine(this,flutterEngine);

        new ActivityPlugin().register(this,flutterEngine);
        new BridgePlugin().register(flutterEngine);
        new ChannelPlugin().register(flutterEngine);
        ActivityChannelPlugin.register(this, getFlutterEngine());
        // Each registrar binds a platform view factory to a view type string. Dart code must use
        // the same string to embed that view.
        PreviewViewRegistrar.register("com.lele.web.view", getFlutterEngine());
        NativeViewRegistrar.register("com.plugin.web.view", getFlutterEngine());
        new OaidPlugin().register(flutterEngine);
        new MessengerPlugin().register(flutterEngine);
        new EnginePlugin().register(flutterEngine);
        new PackageInfoPlugin().register(flutterEngine);
        new HostPlugin().register(flutterEngine);
        new PathProviderPlugin().register(flutterEngine);
        new NativeToolsPlugin().register(flutterEngine);
        new UmengPlugin().register(flutterEngine);

        // AdTaskPlugin is a shared singleton, unlike the plugins above that get a fresh instance
        // each time the engine is configured.
        AdTaskPlugin.getInstance().register(flutterEngine);
    	// These go through the engine's plugin registry, so they receive the engine lifecycle
    	// callbacks rather than being set up by a register call.
    	flutterEngine.getPlugins().add(new ViewEventPlugin());
        flutterEngine.getPlugins().add(new PhotoPlugin());
        GeneratedPluginRegistrant.registerWith(flutterEngine);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a package: data URI. An intent with data only matches a
        // filter that declares a data scheme, so without this line the receiver would get nothing.
        filter.addDataScheme("package");
        taskReceiver = new TaskReceiver();
        registerReceiver(taskReceiver, filter);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate failed before the receiver was created;
        // unregistering a receiver that was never registered throws.
        if (taskReceiver != null) {
            unregisterReceiver(taskReceiver);
        }
    }
}
