/*
 * Plays the Dart side of the app's channels in Robolectric tests, using the messenger of an
 * already set-up MainActivity. call sends on the package-prefixed channel and returns a Reply that
 * records every answer. listenStatus appends status events to events. Answers that come later are
 * read after await has pumped the main looper.
 */
package com.zenritec.maschvpn;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.channel.ResultCallback;
import app.engine.BinaryMessenger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import plugin.EventSink;

/** The Dart side of the channels in tests: calls through the engine's messenger and keeps replies. */
final class Dart {
    static final class Reply implements ResultCallback {
        final List<Object> answers = new ArrayList<>();

        @Override public void success(Object result) { answers.add(result); }
        @Override public void error(String code, String message, Object details) { answers.add("error " + code); }
        @Override public void notImplemented() { answers.add("not implemented"); }

        /**
         * Fails unless exactly one answer arrived, so a reply still pending or answered twice is
         * caught.
         */
        Object only() {
            if (answers.size() != 1) throw new AssertionError("answers: " + answers);
            return answers.get(0);
        }
    }

    final BinaryMessenger messenger;
    /**
     * Copy-on-write, so await's check can read the list while an event is appended.
     */
    final List<Object> events = new CopyOnWriteArrayList<>();

    Dart(MainActivity activity) {
        messenger = activity.engine.dartExecutor.binaryMessenger;
    }

    Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        messenger.invokeMethod("com.zenritec.maschvpn/" + channel, method, arguments, reply);
        return reply;
    }

    void listenStatus() {
        messenger.listen("com.zenritec.maschvpn/status", (EventSink) events::add);
    }

    /** Runs the main looper until the condition holds, for up to five seconds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds with a 20 ms sleep give roughly the five seconds.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }
}
