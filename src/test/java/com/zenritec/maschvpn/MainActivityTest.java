/*
 * Checks MainActivity under Robolectric by reaching it through the same messenger the Flutter UI
 * uses, via Dart. Each test starts from ServiceController.status set to STOPPED and a freshly
 * set-up activity. It then checks the channel answers, what Android was asked to start, and the
 * static state shared through ServiceController and Logger. Consent is simulated with
 * ShadowVpnService.setPrepareResult and ShadowActivity.receiveResult, and asynchronous status
 * events are waited for with Dart.await.
 */
package com.zenritec.maschvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import app.channel.RccChannelHandler;
import io.flutter.embedding.engine.systemchannels.KeyEventChannel.EventResponseHandler;
import app.engine.BinaryMessenger;

import com.zenritec.maschvpn.bg.ServiceController;

import io.flutter.plugins.urllauncher.WebViewActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlinx.coroutines.Job;

import logging.Logger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    Dart dart;

    @Before
    public void setUp() {
        // status is static and survives between tests, so it is reset before each activity is
        // built.
        ServiceController.status = "STOPPED";
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dart = new Dart(activity);
    }

    @Test
    public void hostConfiguresTheEngineAndDrawsBehindTransparentBars() {
        BinaryMessenger messenger = activity.engine.dartExecutor.binaryMessenger;
        // The app's three channels must be registered: method handlers on core and device, and a
        // stream handler on status.
        assertNotNull(messenger.channels.get("com.zenritec.maschvpn/core").handler);
        assertNotNull(messenger.channels.get("com.zenritec.maschvpn/status").streamHandler);
        assertNotNull(messenger.channels.get("com.zenritec.maschvpn/device").handler);
        // Exactly one plugin class is expected on the engine.
        assertEquals(Collections.singletonList(WebViewActivity.class), activity.engine.plugins);
        assertEquals(new File(activity.getFilesDir(), "debug.log"), Logger.logFile);
        // Colour 0 is fully transparent, and with fitsSystemWindows off the content draws under
        // both bars.
        assertEquals(0, activity.getWindow().getStatusBarColor());
        assertEquals(0, activity.getWindow().getNavigationBarColor());
        assertFalse(activity.getWindow().getDecorView().getFitsSystemWindows());
    }

    @Test
    public void coreChannelAnswersQueries() {
        assertEquals("STOPPED", dart.call("core", "getRccStatus", null).only());
        // Permission is reported as given once prepare asks for no consent intent, which
        // setPrepareResult(null) arranges.
        assertEquals(false, dart.call("core", "checkRccPermission", null).only());
        ShadowVpnService.setPrepareResult(null);
        assertEquals(true, dart.call("core", "checkRccPermission", null).only());
        assertEquals(new File(activity.getFilesDir(), "debug.log").getAbsolutePath(),
                dart.call("core", "getLogFilePath", null).only());
        File rules = new File(activity.getExternalFilesDir(null), "rules");
        assertEquals(rules.getAbsolutePath(), dart.call("core", "getRuleSetDir", null).only());
        // Asking for the path also creates the rules directory.
        assertTrue(rules.isDirectory());
        // An unknown method is answered notImplemented.
        assertEquals("not implemented", dart.call("core", "reboot", null).only());
        // A startRcc whose map has no config key is refused with INVALID_CONFIG.
        assertEquals("error INVALID_CONFIG", dart.call("core", "startRcc", Collections.emptyMap()).only());
    }

    @Test
    public void permissionRequestAnswersWithTheConsentResult() {
        ShadowActivity shadow = shadowOf(activity);
        Dart.Reply granted = dart.call("core", "requestRccPermission", null);
        // No answer yet: the reply waits for the consent activity to return.
        assertTrue(granted.answers.isEmpty());
        ShadowActivity.IntentForResult consent = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(consent.intent, Activity.RESULT_OK, null);
        assertEquals(true, granted.only());
        // The grant time is recorded on the bridge, so it is positive after a grant.
        assertTrue(activity.flutterBridge.permissionGrantedAt > 0);

        Dart.Reply denied = dart.call("core", "requestRccPermission", null);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled consent screen answers false.
        assertEquals(false, denied.only());

        ShadowVpnService.setPrepareResult(null);
        // Once prepare needs no consent, the answer is immediate and no consent activity is
        // started.
        assertEquals(true, dart.call("core", "requestRccPermission", null).only());
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void statusListenerReceivesEachChange() throws Exception {
        dart.listenStatus();
        ServiceController.updateStatus("STARTING");
        ServiceController.updateStatus("STOPPED");
        // Events can arrive after the updates return, so await pumps the looper until both are in;
        // they must come in the order sent.
        Dart.await(() -> dart.events.size() == 2);
        assertEquals(List.of("STARTING", "STOPPED"), dart.events);
    }

    @Test
    public void installIdIsTheTrimmedAndroidIdWhenPlausible() {
        // Each pair is input and expected answer: padding is trimmed from a 16-character id, a
        // 4-character id gives null, and the one listed 16-character value gives null too.
        String[][] cases = {{" 0123456789abcdef ", "0123456789abcdef"}, {"abcd", null}, {"9774d56d682e549c", null}};
        for (String[] c : cases) {
            Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, c[0]);
            assertEquals(c[1], dart.call("device", "installId", null).only());
        }
        // Other device methods are answered notImplemented.
        assertEquals("not implemented", dart.call("device", "other", null).only());
    }

    @Test
    public void keyEventReplyForwardsTheHandledFlag() throws Exception {
        List<Boolean> handled = new ArrayList<>();
        RccChannelHandler reply = new RccChannelHandler(new RccChannelHandler((EventResponseHandler) handled::add));
        // A reply with handled true forwards true; a null reply or one without the field forwards
        // false.
        reply.reply(new JSONObject("{\"handled\":true}"));
        reply.reply(null);
        reply.reply(new JSONObject("{}"));
        assertEquals(List.of(true, false, false), handled);
    }

    @Test
    public void memoryPressureLevelsAreLogged() throws Exception {
        // Only the first level is expected in the log: 15 is logged, 40 is not.
        activity.onTrimMemory(15);
        activity.onTrimMemory(40);
        String log = new String(Files.readAllBytes(Logger.logFile.toPath()));
        assertTrue(log.contains("Memory pressure detected (level=15)"));
        assertFalse(log.contains("level=40"));
    }

    @Test
    public void destroyDetachesHandlersAndCancelsTheSession() {
        dart.listenStatus();
        assertEquals(activity.flutterBridge, ServiceController.current);
        // The Job is taken from the bridge's coroutine scope before destroy, so its cancellation
        // can be checked afterwards.
        Job job = (Job) activity.flutterBridge.scope.getCoroutineContext().get(Job.Key);
        controller.destroy();
        assertTrue(job.isCancelled());
        // destroy must also clear the bridge from ServiceController.current.
        assertNull(ServiceController.current);
        // Only flutter/deferredcomponent may remain, so every app channel has been unregistered.
        assertTrue(activity.engine.dartExecutor.binaryMessenger.channels.keySet().equals(java.util.Set.of("flutter/deferredcomponent")));
    }
}
