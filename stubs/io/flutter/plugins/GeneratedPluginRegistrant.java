// Stand-in for the Flutter embedding (a host that can't be had here): Flutter generates this class for the
// app's pub plugins, and this build has none.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {

    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
