// Stand-in for the Flutter embedding (a host that can't be had here): one call from Dart.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** Reads a key of map arguments; other arguments than a map or null throw ClassCastException. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // Flutter's also reads a JSONObject; here that throws ClassCastException.
        return arguments == null ? null : (T) ((Map<String, Object>) arguments).get(key);
    }

    public boolean hasArgument(String key) {
        return arguments != null && ((Map<?, ?>) arguments).containsKey(key);
    }
}
