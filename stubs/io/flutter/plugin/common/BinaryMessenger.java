// Stand-in for the Flutter embedding (a host that can't be had here): the messenger between Java and Dart.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Makes handler answer Dart's calls on channel; null removes it. */
    void setHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Delivers a call from Java to Dart. */
    void send(String channel, String method, Object arguments);
}
