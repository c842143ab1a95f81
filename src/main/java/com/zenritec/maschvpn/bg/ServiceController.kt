/*
 * Drives one VPN session in a fixed order: it reads the tunnel options for the shared config from
 * the native library, opens the tun with them, creates the native service over the tun's
 * descriptor with a platform callback object, then starts it and publishes STARTED. Any failure on
 * that path is logged and turned into an asynchronous stop. The companion's status, current
 * session and config are process-wide and shared with the status stream handler.
 */
package com.zenritec.maschvpn.bg

import android.os.ParcelFileDescriptor
import app.receiver.ServiceStateReceiver
import app.service.VpnSession
import com.sun.jna.ptr.PointerByReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import logging.Logger

/** Runs one VPN session: the tun from the config's options, and the native service over it. */
class ServiceController(
    @JvmField val service: VPNService,
    private val platformInterfaceFactory: () -> Any?,
    private val openTun: (String?) -> Int,
) {
    @JvmField var fileDescriptor: ParcelFileDescriptor? = null
    @JvmField var serviceHandle: Long = 0L
    @JvmField val receiver = ServiceStateReceiver(1, this)
    @JvmField var receiverRegistered = false

    // Kept reachable while the native service may call its callbacks.
    private var platformInterface: LibrainboxNative.PlatformInterface? = null

    fun start() {
        try {
            val config = Companion.config ?: throw IllegalStateException("no configuration")
            val lib = LibrainboxNative.lib
            val options = PointerByReference()
            // The options buffer is native memory: its string is copied out first and then freed,
            // so it must not be read after FreeBytes.
            LibrainboxNative.checkError(lib.GetTunnelOptions(config, 0, options), "GetTunnelOptions")
            val optionsJson = options.value?.getString(0)
            lib.FreeBytes(options.value)
            val fd = openTun(optionsJson)
            if (fd < 0) throw IllegalStateException("openTun failed")
            val platform = platformInterfaceFactory() as LibrainboxNative.PlatformInterface.ByReference
            platformInterface = platform
            val handle = lib.NewService(config, fd, platform)
            // A zero handle means the service was not created; the native last-error text gives
            // the reason, with a fixed fallback message.
            if (handle == 0L) {
                throw IllegalStateException(LibrainboxNative.errorString(lib.LibrainboxGetLastError()) ?: "NewService failed")
            }
            serviceHandle = handle
            LibrainboxNative.checkError(lib.ServiceStart(handle), "ServiceStart")
            updateStatus("STARTED")
        } catch (e: Exception) {
            log("service: start failed: $e")
            // The stop is launched on the IO dispatcher and returns at once, so start ends before
            // the stop has run.
            stopService()
        }
    }

    suspend fun stop() {
        stopSuspended(this)
    }

    /** For the receiver: the stop runs off the main thread. */
    fun stopService() {
        GlobalScope.launch(Dispatchers.IO) { stop() }
    }

    companion object {
        @JvmField @Volatile var status: String = "STOPPED"
        @JvmField @Volatile var current: VpnSession? = null
        @JvmField @Volatile var config: String? = null

        /** Sets the status and sends it, on the main thread, to the current session's status stream. */
        @JvmStatic
        fun updateStatus(newStatus: String) {
            status = newStatus
            // The sink is read on the main thread only when this coroutine runs, so a session
            // detached in between gets no event; the status field itself is set at once.
            GlobalScope.launch(Dispatchers.Main) { current?.statusSink?.success(newStatus) }
        }

        @JvmStatic
        fun log(message: String) = Logger.log(message)

        @JvmStatic
        fun appendLog(line: String) = Logger.log(line)

        @JvmStatic
        fun run(controller: ServiceController) = controller.start()

        @JvmStatic
        suspend fun stopSuspended(controller: ServiceController) {
            coroutineScope { stopServiceContinuation(controller)(this) }
        }
    }
}
