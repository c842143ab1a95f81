// Stand-in for Flutter's MethodChannel and EventChannel (kind 1 method calls, kind 0 events): a
// named channel on a messenger holding its method-call or stream handler.
package app.messaging;

import app.engine.BinaryMessenger;

import plugin.EventSink;

public final class MethodChannel {
    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public final BinaryMessenger messenger;
    public final String name;
    public MethodCallHandler handler;
    public StreamHandler streamHandler;

    /**
     * The kind is ignored; one channel serves both method calls and streams.
     */
    public MethodChannel(BinaryMessenger messenger, String name, int kind) {
        this.messenger = messenger;
        this.name = name;
    }

    /**
     * The codec is ignored, unlike Flutter, which encodes messages with it.
     */
    public MethodChannel(BinaryMessenger messenger, String name, StandardCodec codec) {
        this(messenger, name, 1);
    }

    public void setHandler(MethodCallHandler handler) {
        this.handler = handler;
        register();
    }

    public void setStreamHandler(StreamHandler handler) {
        this.streamHandler = handler;
        register();
    }

    private void register() {
        if (handler == null && streamHandler == null) {
            messenger.channels.remove(name, this);
        } else {
            messenger.channels.put(name, this);
        }
    }
}
