/*
 * Tests SuspendTaskLambda by its label argument: labels 0 to 2 act on a DataStore, and label 3 on
 * the service controller. A third test covers a web view activity's close broadcast. Label 2 must
 * return a closed store's final state untouched, turn a failing read into a ReadException with
 * version -1, and otherwise read the data. Label 1 must collect updates into the store, and label
 * 0 must keep the data already read.
 */
package app.bootstrap

import android.content.Intent
import com.zenritec.maschvpn.bg.ServiceController
import com.zenritec.maschvpn.bg.VPNService
import io.flutter.plugins.urllauncher.WebViewActivity
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import logging.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class SuspendTaskLambdaTest {
    @Test
    fun labelsDriveTheStore() = runBlocking {
        val closed = DataStore { "unused" }
        val final = FinalState(IOException("closed"))
        closed.state.current = final
        assertSame(final, SuspendTaskLambda(closed, 2).invoke())

        val failing = DataStore { throw IOException("unreadable") }
        val failed = SuspendTaskLambda(failing, 2).invoke() as ReadException
        assertEquals(-1, failed.version)
        assertEquals("unreadable", failed.cause.message)

        val store = DataStore { "first" }
        assertEquals("first", (SuspendTaskLambda(store, 2).invoke() as StoreData).value)
        val collector = launch(Dispatchers.Default) { SuspendTaskLambda(store, 1).invoke() }
        SuspendTaskLambda(store, 0).invoke()
        assertEquals("first", (store.state.get() as StoreData).value)
        withTimeout(5000) {
            // Waiting for a subscriber matters: the flow has no replay, so a value emitted before
            // the collector subscribes would be lost.
            while (store.updateSource().flow.subscriptionCount.value == 0) yield()
            store.updateSource().flow.emit("second")
            while ((store.state.get() as StoreData).value != "second") yield()
        }
        collector.cancel()
    }

    @Test
    fun otherLabelsRunTheServiceController() = runBlocking {
        Logger.init(org.robolectric.RuntimeEnvironment.getApplication())
        ServiceController.config = null
        val service = Robolectric.buildService(VPNService::class.java).create().get()
        // With no config, the start path fails before any native call, so only the logged failure
        // is checked.
        SuspendTaskLambda(service.controller, 3).invoke()
        assertTrue(Logger.logFile.readText().contains("service: start failed: java.lang.IllegalStateException: no configuration"))
    }

    @Test
    fun closeActionFinishesTheWebView() {
        val activity = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        activity.sendBroadcast(Intent("other action"))
        // Broadcasts are delivered on the main looper, so the looper is idled before the activity
        // is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!activity.isFinishing)
        activity.sendBroadcast(Intent("close action"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
