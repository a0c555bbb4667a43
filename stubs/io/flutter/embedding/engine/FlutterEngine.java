// Stand-in for the Flutter embedding (a host that can't be had here): the engine with its messenger,
// plugins and platform views.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewsController;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewsController platformViewsController = new PlatformViewsController();
    private final Plugins plugins = new Plugins();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public Plugins getPlugins() {
        return plugins;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    /** The engine's plugins, and the binding of the activity they are attached to. */
    public class Plugins implements ActivityPluginBinding {
        private final List<FlutterPlugin> added = new ArrayList<>();
        private final List<PluginRegistry.ActivityResultListener> resultListeners = new ArrayList<>();
        private final List<PluginRegistry.RequestPermissionsResultListener> permissionListeners = new ArrayList<>();
        private Activity activity;

        /** Attaches the plugin to the engine and, when one is attached, to the activity. */
        public void add(FlutterPlugin plugin) {
            // The same plugin is added and attached again on a second call; Flutter's engine skips
            // a plugin whose class it already has, with a warning.
            added.add(plugin);
            plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(dartExecutor));
            if (activity != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(this);
            }
        }

        public void attachToActivity(Activity activity) {
            // A previous activity is replaced without its plugins getting onDetachedFromActivity;
            // Flutter's engine detaches the old activity first.
            this.activity = activity;
            for (FlutterPlugin plugin : added) {
                if (plugin instanceof ActivityAware) {
                    ((ActivityAware) plugin).onAttachedToActivity(this);
                }
            }
        }

        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            boolean handled = false;
            for (PluginRegistry.ActivityResultListener listener : new ArrayList<>(resultListeners)) {
                handled |= listener.onActivityResult(requestCode, resultCode, data);
            }
            return handled;
        }

        public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean handled = false;
            for (PluginRegistry.RequestPermissionsResultListener listener : new ArrayList<>(permissionListeners)) {
                handled |= listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            return handled;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public void addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
            resultListeners.add(listener);
        }

        @Override
        public void removeActivityResultListener(PluginRegistry.ActivityResultListener listener) {
            resultListeners.remove(listener);
        }

        @Override
        public void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
            permissionListeners.add(listener);
        }

        @Override
        public void removeRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
            permissionListeners.remove(listener);
        }
    }
}
