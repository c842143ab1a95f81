// Stand-in for the Flutter engine's binary messenger (the Flutter embedding is not served): it
// routes each method call from the Dart side to the handler set for its channel and the reply
// back, and a stream listener to the channel's stream handler.
package app.engine;

import app.channel.ResultCallback;
import app.messaging.MethodChannel;
import app.nativelib.NativeLibrary;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import plugin.EventSink;

public final class BinaryMessenger {
    public final Map<String, MethodChannel> channels = new ConcurrentHashMap<>();

    /** The Dart side's method call; a channel without a handler answers "not implemented". */
    public void invokeMethod(String channel, String method, Object arguments, ResultCallback reply) {
        MethodChannel target = channels.get(channel);
        if (target == null || target.handler == null) {
            reply.notImplemented();
            return;
        }
        target.handler.onMethodCall(new NativeLibrary(method, arguments), reply);
    }

    /** The Dart side's listen on an event channel. */
    public void listen(String channel, EventSink events) {
        MethodChannel target = channels.get(channel);
        if (target != null && target.streamHandler != null) {
            target.streamHandler.onListen(null, events);
        }
    }

    public void cancel(String channel) {
        MethodChannel target = channels.get(channel);
        if (target != null && target.streamHandler != null) {
            target.streamHandler.onCancel(null);
        }
    }
}
