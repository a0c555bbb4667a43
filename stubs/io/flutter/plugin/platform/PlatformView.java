// Stand-in for the Flutter embedding (a host that can't be had here): an Android view shown inside Flutter.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
