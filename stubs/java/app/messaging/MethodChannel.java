// Stand-in for Flutter's MethodChannel and EventChannel (kind 1 method calls, kind 0 events): a
// named channel on a messenger holding its method-call or stream handler.
package app.messaging;

import app.engine.BinaryMessenger;

import plugin.TunnelHandle;

public final class MethodChannel {
    public interface StreamHandler {
        void onListen(Object arguments, TunnelHandle events);

        void onCancel(Object arguments);
    }

    public final BinaryMessenger messenger;
    public final String name;
    public ResultListener handler;
    public StreamHandler streamHandler;

    public MethodChannel(BinaryMessenger messenger, String name, int kind) {
        this.messenger = messenger;
        this.name = name;
    }

    public MethodChannel(BinaryMessenger messenger, String name, StandardCodec codec) {
        this(messenger, name, 1);
    }

    public void setHandler(ResultListener handler) {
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
