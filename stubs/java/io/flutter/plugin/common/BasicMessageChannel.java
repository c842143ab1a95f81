// Stand-in for Flutter's BasicMessageChannel: its Reply takes the answer to a message.
package io.flutter.plugin.common;

public final class BasicMessageChannel {
    /**
     * Unlike Flutter's generic Reply<T>, this Reply takes any Object.
     */
    public interface Reply {
        void reply(Object reply);
    }
}
