// Stand-in for the Flutter embedding (a host that can't be had here): shows platform views in the activity.
package io.flutter.plugin.platform;

import android.view.ViewGroup;

public class PlatformViewsController {
    private final PlatformViewRegistry registry = new PlatformViewRegistry();
    private ViewGroup flutterView;
    private int nextId;

    public PlatformViewRegistry getRegistry() {
        return registry;
    }

    public void attach(ViewGroup flutterView) {
        this.flutterView = flutterView;
    }

    /** Dart side: creates a view of a registered type with creation arguments and shows it. */
    public PlatformView createView(String viewType, Object creationParams) {
        PlatformViewFactory factory = registry.factories.get(viewType);
        if (factory == null) {
            throw new IllegalArgumentException("no factory for view type " + viewType);
        }
        // View ids count up from 0 here, while in Flutter the Dart side picks each id.
        PlatformView view = factory.create(flutterView.getContext(), nextId++, creationParams);
        flutterView.addView(view.getView());
        return view;
    }
}
