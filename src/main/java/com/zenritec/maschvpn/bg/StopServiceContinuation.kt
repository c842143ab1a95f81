/*
 * Builds the shutdown step a ServiceController runs: a suspend block that releases the tunnel and
 * the native service, resets the shared handles, then stops the Android service.
 */
package com.zenritec.maschvpn.bg

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Closes the tunnel descriptor and the native service, then finishes the shutdown on the main thread. */
internal fun stopServiceContinuation(controller: ServiceController): suspend CoroutineScope.() -> Unit = {
    controller.fileDescriptor?.run {
        close()
        controller.fileDescriptor = null
    }
    if (controller.serviceHandle != 0L) {
        // A ServiceClose failure is only logged, and the handle is still zeroed, so a repeated
        // stop skips the close.
        val closeResult = runCatching {
            LibrainboxNative.checkError(LibrainboxNative.lib.ServiceClose(controller.serviceHandle), "ServiceClose")
        }
        closeResult.exceptionOrNull()?.let { ServiceController.log("service: error when closing: $it") }
        controller.serviceHandle = 0L
    }
    NetworkBinder.nativeHandle = 0L
    GlobalScope.launch(Dispatchers.IO) {
        ServiceController.updateStatus("STOPPED")
    }
    withContext(Dispatchers.Main) {
        controller.service.stopSelf()
    }
}
