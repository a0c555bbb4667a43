// Stand-in for the Flutter embedding (a host that can't be had here): the view factories by view type.
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    final Map<String, PlatformViewFactory> factories = new HashMap<>();

    /** The first factory of a view type stays; a second registration answers false. */
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }

    public boolean has(String viewTypeId) {
        return factories.containsKey(viewTypeId);
    }
}
