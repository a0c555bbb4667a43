// Stand-in for the Flutter embedding (a host that can't be had here): tells whether a key is taken.
package io.flutter.embedding.engine.plugins.shim;

import io.flutter.embedding.engine.FlutterEngine;

public class ShimPluginRegistry {
    private final FlutterEngine flutterEngine;

    public ShimPluginRegistry(FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
    }

    /** A key counts as registered once a view factory is registered under it on this engine. */
    public boolean hasPlugin(String key) {
        // Flutter's checks keys given to registrarFor, not view types.
        return flutterEngine.getPlatformViewsController().getRegistry().has(key);
    }
}
