// Stand-in for the Flutter embedding (a host that can't be had here): arguments pass as Java objects, so
// this codec has nothing to encode.
package io.flutter.plugin.common;

public class StandardMessageCodec {
}
