/*
 * Binds the native library "rainbox" through JNA, loading it lazily on first use of lib. Kotlin
 * calls Librainbox functions directly, and PlatformInterface is a C struct holding flags and
 * callback pointers that NewService receives by reference, so native code can call back into
 * Kotlin. Many native functions return a pointer to a native string or null. checkError and
 * errorString turn that string into a Kotlin value and free the native copy.
 */
package com.zenritec.maschvpn.bg

import com.sun.jna.Callback
import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer
import com.sun.jna.Structure
import com.sun.jna.ptr.PointerByReference

object LibrainboxNative {
    interface PackageNameByUidFunc : Callback {
        fun invoke(uid: Int): Pointer?
    }

    /**
     * JNA lays the struct out in this order, so it must match the native struct field for field; a
     * mismatch shifts every later field.
     */
    @com.sun.jna.Structure.FieldOrder(
        "underNetworkExtension",
        "includeAllNetworks",
        "useProcFS",
        "usePlatformAutoDetectInterfaceControl",
        "writeLog",
        "findConnectionOwner",
        "packageNameByUid",
        "uidByPackageName",
        "startInterfaceMonitor",
        "stopInterfaceMonitor",
        "autoDetectInterfaceControl",
        "sendNotification",
        "readWifiState",
        "clearDnsCache",
        "getInterfaces")
    /**
     * The Int fields map to C ints. Callback objects stored here must stay reachable from Kotlin
     * for as long as native code may call them, or JNA can release the native stub.
     */
    open class PlatformInterface : Structure() {
        @JvmField var underNetworkExtension: Int = 0
        @JvmField var includeAllNetworks: Int = 0
        @JvmField var useProcFS: Int = 0
        @JvmField var usePlatformAutoDetectInterfaceControl: Int = 0
        @JvmField var writeLog: WriteLogFunc? = null
        @JvmField var findConnectionOwner: FindConnectionOwnerFunc? = null
        @JvmField var packageNameByUid: PackageNameByUidFunc? = null
        @JvmField var uidByPackageName: UidByPackageNameFunc? = null
        @JvmField var startInterfaceMonitor: StartInterfaceMonitorFunc? = null
        @JvmField var stopInterfaceMonitor: StopInterfaceMonitorFunc? = null
        @JvmField var autoDetectInterfaceControl: AutoDetectInterfaceControlFunc? = null
        @JvmField var sendNotification: SendNotificationFunc? = null
        @JvmField var readWifiState: ReadWifiStateFunc? = null
        @JvmField var clearDnsCache: ClearDnsCacheFunc? = null
        @JvmField var getInterfaces: GetInterfacesFunc? = null

        /**
         * Marks the struct as passed by pointer rather than by value when used as a parameter, as
         * in NewService.
         */
        class ByReference : PlatformInterface(), Structure.ByReference
    }

    interface Librainbox : Library {
        fun Setup(basePath: String, workingPath: String, tempPath: String, fixAndroidStack: Int, geoIPStore: Int): Pointer?
        fun CheckConfig(json: String): Pointer?
        fun NewService(config: String, tunFd: Int, platformInterface: PlatformInterface.ByReference?): Long
        fun ServiceClose(handle: Long): Pointer?
        fun GetTunnelOptions(config: String, flags: Int, outBytes: PointerByReference?): Pointer?
        fun SetLocale(value: String)

        fun ServiceStart(handle: Long): Pointer?
        fun ServicePause(handle: Long)
        fun ServiceWake(handle: Long)
        fun ServiceNeedWIFIState(handle: Long): Byte
        fun ReadServiceError(id: Pointer?): Pointer?
        fun FreeBytes(pointer: Pointer?)
        fun FreeString(pointer: Pointer?)
        fun Version(): Pointer?
        fun SetMemoryLimit(enabled: Int)
        fun WriteServiceError(message: String?): Pointer?

        fun RedirectStderr(path: String?): Pointer?
        fun ClearServiceError()
        fun LibrainboxGetLastError(): Pointer?
        fun LibrainboxUpdateDefaultInterface(handle: Long, interfaceName: String?, interfaceIndex: Int, metered: Int, flags: Int)
    }

    interface WriteLogFunc : Callback {
        fun invoke(log: String)
    }

    interface AutoDetectInterfaceControlFunc : Callback {
        fun invoke(fd: Int): Int
    }

    interface FindConnectionOwnerFunc : Callback {
        fun invoke(ipProtocol: Int, sourceAddress: String?, sourcePort: Int, destinationAddress: String?, destinationPort: Int): Int
    }

    interface GetInterfacesFunc : Callback {
        fun invoke(): Pointer?
    }

    interface SendNotificationFunc : Callback {
        fun invoke(notification: String?)
    }

    interface ReadWifiStateFunc : Callback {
        fun invoke(): Pointer?
    }

    interface ClearDnsCacheFunc : Callback {
        fun invoke()
    }

    interface UidByPackageNameFunc : Callback {
        fun invoke(packageName: String?): Int
    }

    interface StartInterfaceMonitorFunc : Callback {
        fun invoke(handle: Long): Int
    }

    interface StopInterfaceMonitorFunc : Callback {
        fun invoke(handle: Long): Int
    }

    /**
     * Loading happens on first access; if it throws, lazy does not cache the failure and the next
     * access tries again.
     */
    val lib: Librainbox by lazy { loadLibrary() }

    private fun loadLibrary(): Librainbox {
        // JNA resolves the name "rainbox" to the platform file name, librainbox.so on Android.
        return Native.load("rainbox", Librainbox::class.java) as Librainbox
    }

    /**
     * A pointer to "bad config" with prefix "check" throws RuntimeException("check: bad config");
     * a null pointer returns normally.
     */
    fun checkError(output: Pointer?, prefix: String) {
        val error = errorString(output)
        if (error != null) throw RuntimeException("$prefix: $error")
    }

    // Reads the native error string and releases it on the native side
    fun errorString(output: Pointer?): String? {
        // Null means no error and is not passed to FreeString.
        if (output == null) return null
        // Reads a NUL-terminated string from offset 0 using JNA's default encoding, copying it
        // into a Kotlin String before the native memory is released.
        val error = output.getString(0)
        // After this the pointer is dangling, so callers must not read output again.
        lib.FreeString(output)
        return error
    }
}
