// Stand-in for the Flutter embedding (a host that can't be had here): carries method calls between Java and
// Dart, and plays the Dart side: it calls a channel's method and keeps every call that Java sends to Dart.
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final List<Event> events = new ArrayList<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, String method, Object arguments) {
        // Only recorded here for takeEvents, and no reply comes back; Flutter's executor passes
        // the message on to Dart.
        events.add(new Event(channel, method, arguments));
    }

    /** Dart side: calls a method; the reply fills in when the handler answers, now or later. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    /** Dart side: the calls Java sent to Dart since the last take, in order. */
    public List<Event> takeEvents() {
        List<Event> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    public static final class Event {
        public final String channel;
        public final String method;
        public final Object arguments;

        Event(String channel, String method, Object arguments) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
        }

        @Override
        public String toString() {
            return channel + " " + method + " " + arguments;
        }
    }

    public static final class Reply implements MethodChannel.Result {
        /** "pending" until answered, then "success", "error" or "notImplemented". */
        public String kind = "pending";
        public Object value;
        public String errorCode;
        public String errorMessage;

        @Override
        public void success(Object result) {
            kind = "success";
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            // errorDetails is dropped here; Flutter passes it to Dart as the details of the
            // PlatformException.
            kind = "error";
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }

        @Override
        public String toString() {
            return "error".equals(kind) ? kind + " " + errorCode + " " + errorMessage
                    : "success".equals(kind) ? kind + " " + value : kind;
        }
    }
}
