/*
 * Each call is sent and then gets its own serve window of 2.5 seconds, so consent screens and
 * service starts caused by one call are handled before the next call goes out. serve pumps the
 * main looper every 20 ms. Each round takes at most one pending activity-for-result and one
 * started service from Robolectric's queues. Replies and status events print from their callbacks
 * as the looper runs.
 */
package com.zenritec.maschvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.channel.ResultCallback;
import app.engine.BinaryMessenger;

import com.zenritec.maschvpn.bg.VPNService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

/**
 * Starts the app in its host, Robolectric, and does Android's and the Flutter UI's part: sends the
 * channel calls given in -Dcalls ("channel method [JSON arguments]", separated by ";"), listens on
 * the status channel, starts the VPN service that Android is asked to start, grants the consent
 * screen when it is launched, and prints each reply and status event. Not run by the plain tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger messenger = activity.engine.dartExecutor.binaryMessenger;
        messenger.listen("com.zenritec.maschvpn/status", event -> System.out.println("status: " + event));
        // With the property unset, the split gives one empty entry, which the length check skips.
        for (String call : System.getProperty("calls", "").split(";")) {
            // The limit of 3 keeps spaces inside the JSON, so core startRcc {"config": "{}"}
            // splits into core, startRcc and the whole object.
            String[] parts = call.trim().split(" ", 3);
            if (parts.length < 2) continue;
            // Arguments reach the handler as a JSONObject, or null when the call has none.
            Object arguments = parts.length > 2 ? new JSONObject(parts[2]) : null;
            String name = parts[0] + " " + parts[1];
            messenger.invokeMethod("com.zenritec.maschvpn/" + parts[0], parts[1], arguments, new ResultCallback() {
                @Override public void success(Object result) { System.out.println(name + " -> " + result); }
                @Override public void error(String code, String message, Object details) {
                    System.out.println(name + " -> error " + code + ": " + message);
                }
                @Override public void notImplemented() { System.out.println(name + " -> not implemented"); }
            });
            serve(activity, 2500);
        }
    }

    private static void serve(MainActivity activity, long millis) throws InterruptedException {
        ShadowActivity host = shadowOf(activity);
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult consent = host.getNextStartedActivityForResult();
            if (consent != null) {
                System.out.println("consent screen: granted");
                // Later prepare checks then find consent already given, so a second start does not
                // open the screen again.
                ShadowVpnService.setPrepareResult(null);
                host.receiveResult(consent.intent, Activity.RESULT_OK, null);
            }
            Intent service = shadowOf(activity.getApplication()).getNextStartedService();
            // Only VPNService starts are run; the queue entry is taken either way.
            if (service != null && VPNService.class.getName().equals(service.getComponent().getClassName())) {
                // startCommand(0, 1) delivers the intent with flags 0 and start id 1.
                Robolectric.buildService(VPNService.class, service).create().startCommand(0, 1);
            }
        }
    }
}
