/*
 * Starts the background service after an optional one-second wait, storing its config first and
 * then launching the start-up block on the main thread.
 */
package app.service

import app.bridge.ServiceLaunchLambda
import logging.Logger
import com.zenritec.maschvpn.bg.ServiceController
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ServiceStartTask(private val delayStart: Boolean, private val config: String, completion: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (delayStart) {
            Logger.info("Adding 1s delay before starting service")
            delay(1000)
        }

        try {
            Logger.info("Starting service")
            // The config is stored before launch so the launched block can read it.
            ServiceController.config = config
            // GlobalScope detaches the launched block from the calling scope, Main.immediate runs
            // it at once when already on the main thread, and failures inside it are not caught
            // here.
            GlobalScope.launch(Dispatchers.Main.immediate, block = ServiceLaunchLambda(2, null, 0))
        } catch (e: Exception) {
            Logger.error("Failed to start service: ${e.message}")
        }
    }
}
