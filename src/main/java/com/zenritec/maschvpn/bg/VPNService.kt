/*
 * Provides the Android VpnService that hosts the tunnel: onStartCommand posts a foreground
 * notification, registers the controller's receiver once and starts the ServiceController on an IO
 * coroutine. The controller is given a callback to openTun, which turns a JSON options object into
 * a VpnService.Builder setup, establishes the interface and hands back its raw descriptor, or -1
 * on any failure. Companion helpers parse "address/prefix" strings, add addresses and routes, and
 * look up package and connection-owner UIDs. Start and stop are coordinated through
 * ServiceController's shared status string, and onRevoke asks the controller to stop.
 */
package com.zenritec.maschvpn.bg

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.IpPrefix
import android.net.ProxyInfo
import android.net.VpnService
import android.os.Build
import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.util.Log
import androidx.core.app.NotificationCompat
import com.zenritec.maschvpn.Application
import com.zenritec.maschvpn.MainActivity
import app.context.AppContextHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.Logger
import org.json.JSONException
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.UnknownHostException

class VPNService : VpnService() {

    companion object {
        /**
         * Returns the tunnel's raw descriptor number, or -1 when the JSON is null, VPN consent is
         * missing, or any step throws, including a missing "mtu" key or an unusable address.
         */
        @JvmStatic
        fun openTun(service: VPNService, optionsJson: String?): Int {
            if (optionsJson == null) {
                Logger.log("openTun: null JSON")
                return -1
            }

            // VpnService.prepare returns a consent Intent while the user has not yet approved this
            // app as the VPN.
            if (VpnService.prepare(service) != null) {
                Logger.log("openTun: VPN service permission missing")
                return -1
            }

            return try {
                val options = JSONObject(optionsJson)
                val builder = service.Builder()
                    .setSession("MaschVPN")
                    .setMtu(options.getInt("mtu"))

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    builder.setMetered(false)
                }

                // Entries go through parseCidr: ones without exactly one slash or with a
                // non-numeric prefix are skipped silently, while a well-formed but invalid address
                // makes the builder throw and the whole call return -1.
                val inet4Address = options.optJSONArray("inet4Address")
                if (inet4Address != null) {
                    for (i in 0 until inet4Address.length()) {
                        addAddress(builder, inet4Address.get(i))
                    }
                }

                val inet6Address = options.optJSONArray("inet6Address")
                if (inet6Address != null) {
                    for (i in 0 until inet6Address.length()) {
                        addAddress(builder, inet6Address.get(i))
                    }
                }

                // DNS and routes are set only when autoRoute is true; otherwise the interface gets
                // addresses but no routes from this method.
                if (options.optBoolean("autoRoute")) {
                    // optString yields an empty string for a missing key, which is mapped to null
                    // so no DNS server is added.
                    val dnsServer = options.optString("dnsServerAddress")
                        .ifEmpty { null }
                    if (dnsServer != null) {
                        builder.addDnsServer(dnsServer)
                    }

                    // On API 33 and above routes use IpPrefix and explicit exclusions, since
                    // excludeRoute exists only from that level; older releases read the
                    // inet4RouteRange and inet6RouteRange lists instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        addRoutesFromJson(builder, options, "inet4RouteAddress", options.has("inet4Address"), "0.0.0.0")
                        addRoutesFromJson(builder, options, "inet6RouteAddress", options.has("inet6Address"), "::")
                        options.optJSONArray("inet4RouteExcludeAddress")?.let { ranges ->
                            for (i in 0 until ranges.length()) {
                                // Malformed entries are skipped; InetAddress.getByName on the
                                // address part can still throw and abort the whole open.
                                val cidr = parseCidr(ranges.get(i).toString()) ?: continue
                                builder.excludeRoute(IpPrefix(InetAddress.getByName(cidr.first), cidr.second))
                            }
                        }
                        options.optJSONArray("inet6RouteExcludeAddress")?.let { ranges ->
                            for (i in 0 until ranges.length()) {
                                val cidr = parseCidr(ranges.get(i).toString()) ?: continue
                                builder.excludeRoute(IpPrefix(InetAddress.getByName(cidr.first), cidr.second))
                            }
                        }
                    } else {
                        options.optJSONArray("inet4RouteRange")?.let { ranges ->
                            for (i in 0 until ranges.length()) {
                                addRoute(builder, ranges.get(i))
                            }
                        }
                        options.optJSONArray("inet6RouteRange")?.let { ranges ->
                            for (i in 0 until ranges.length()) {
                                addRoute(builder, ranges.get(i))
                            }
                        }
                    }
                }

                // The proxy is applied only on API 29+; a missing httpProxyServer or
                // httpProxyServerPort throws JSONException and turns the result into -1.
                if (options.optBoolean("httpProxyEnabled") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val bypass = mutableListOf<String>()
                    options.optJSONArray("httpProxyBypassDomain")?.let { domains ->
                        for (i in 0 until domains.length()) {
                            bypass.add(domains.getString(i))
                        }
                    }
                    builder.setHttpProxy(
                        ProxyInfo.buildDirectProxy(
                            options.getString("httpProxyServer"),
                            options.getInt("httpProxyServerPort"),
                            bypass
                        )
                    )
                }

                // establish returns null when the app is not prepared or consent was revoked;
                // throwing routes that to the -1 path.
                val pfd = builder.establish()
                    ?: throw IllegalStateException("VpnService.establish returned null")

                // Any previous descriptor is closed before being replaced, with close errors
                // ignored; the controller's copy is the one stopServiceContinuation closes.
                service.tunFd?.runCatching { close() }
                service.tunFd = pfd
                service.controller.fileDescriptor = pfd
                // Only the int is returned; the ParcelFileDescriptor kept above remains its owner.
                pfd.fd
            } catch (e: Exception) {
                Logger.log("openTun failed: ${e.message}")
                -1
            }
        }

        /**
         * Resolves a package name to its app UID through the shared package manager, using the
         * flags-object overload on API 33+; a null name or unknown package gives -1.
         */
        @JvmStatic
        fun getPackageUid2(service: VPNService, packageName: String?): Int {
            if (packageName == null) {
                return -1
            }
            return try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    (Application.packageManager.value as PackageManager)
                        .getPackageUid(packageName, PackageManager.PackageInfoFlags.of(0L))
                } else {
                    @Suppress("DEPRECATION")
                    (Application.packageManager.value as PackageManager).getPackageUid(packageName, 0)
                }
            } catch (_: PackageManager.NameNotFoundException) {
                -1
            }
        }

        /**
         * Passes network as the first argument, which getConnectionOwnerUid treats as the IP
         * protocol, along with both endpoints; null addresses or any exception yield -1.
         */
        @JvmStatic
        fun getConnectionOwnerUid2(
            service: VPNService,
            network: Int,
            sourceAddress: String?,
            sourcePort: Int,
            destinationAddress: String?,
            destinationPort: Int,
        ): Int {
            if (sourceAddress == null || destinationAddress == null) {
                return -1
            }
            return try {
                AppContextHolder.connectivityManager().getConnectionOwnerUid(
                        network,
                        InetSocketAddress(sourceAddress, sourcePort),
                        InetSocketAddress(destinationAddress, destinationPort),
                    )
            } catch (e: Exception) {
                Log.e("VPNService", "getConnectionOwnerUid", e)
                -1
            }
        }

        /**
         * Adds one address from an "addr/prefix" value; values parseCidr rejects are ignored
         * without error.
         */
        @JvmStatic
        fun addAddress(builder: VpnService.Builder, value: Any) {
            val cidr = parseCidr(value.toString()) ?: return
            builder.addAddress(cidr.first, cidr.second)
        }

        /**
         * Same as addAddress but adds a route, used for the pre-API-33 range lists.
         */
        @JvmStatic
        fun addRoute(builder: VpnService.Builder, value: Any) {
            val cidr = parseCidr(value.toString()) ?: return
            builder.addRoute(cidr.first, cidr.second)
        }

        /**
         * Adds each listed CIDR as an IpPrefix route; if the key is missing or its array is empty
         * and fallbackAll is true, adds zeroAddress/0 instead.
         */
        @JvmStatic
        @Throws(UnknownHostException::class, JSONException::class)
        fun addRoutesFromJson(
            builder: VpnService.Builder,
            options: JSONObject,
            key: String,
            fallbackAll: Boolean,
            zeroAddress: String,
        ) {
            val routes = options.optJSONArray(key)
            if (routes != null && routes.length() > 0) {
                for (i in 0 until routes.length()) {
                    val cidr = parseCidr(routes.getString(i)) ?: continue
                    builder.addRoute(IpPrefix(InetAddress.getByName(cidr.first), cidr.second))
                }
            } else if (fallbackAll) {
                builder.addRoute(IpPrefix(InetAddress.getByName(zeroAddress), 0))
            }
        }

        @JvmStatic
        fun parseCidr(value: String): Pair<String, Int>? {
            val parts = value.split("/")
            if (parts.size != 2) {
                return null
            }
            val prefix = parts[1].toIntOrNull() ?: return null
            return Pair(parts[0], prefix)
        }
    }

    /**
     * Current tunnel descriptor, closed and replaced by openTun on each successful open.
     */
    var tunFd: ParcelFileDescriptor? = null
    /**
     * The controller's open-tunnel callback is openTun on this instance, so tunnel creation goes
     * through the JSON handling above.
     */
    @JvmField
    val controller = ServiceController(
        this,
        PlatformInterfaceFactory(0, this, VPNService::class.java, "buildPlatformInterface", "buildPlatformInterface()Ljava/lang/Object;", 0, 0),
    ) { optionsJson -> openTun(this, optionsJson) }

    override fun onBind(intent: Intent): IBinder? =
        super.onBind(intent)

    override fun onDestroy() {
    }

    /**
     * Called by the system when VPN permission is revoked; the stop is posted to the main thread
     * rather than run inside the callback.
     */
    override fun onRevoke() {
        GlobalScope.launch(Dispatchers.Main) {
            controller.stop()
        }
    }

    /**
     * The notification work runs before the status check, so every start command refreshes it even
     * when the service is already running; recreating an existing channel id only updates it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "vpn_service_channel",
                "MaschVPN Service",
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.description = "Network service running"
            channel.setShowBadge(false)
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
        // FLAG_IMMUTABLE is required for PendingIntents on API 31+; tapping the notification opens
        // MainActivity.
        val contentIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(this, "vpn_service_channel")
            .setSmallIcon(android.R.drawable.ic_lock_lock)
            .setOngoing(true)
            .setContentTitle("MaschVPN")
            .setContentText("MaschVPN is running")
            .setContentIntent(contentIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .build()
        // A service started in the foreground must call startForeground promptly or the system
        // stops it; reusing id 1 makes repeats replace the same notification.
        startForeground(1, notification)

        val controller = controller
        // Only a STOPPED service starts; any other status, e.g. STARTING, returns without
        // launching a second controller.start.
        if (ServiceController.status != "STOPPED") {
            return START_NOT_STICKY
        }
        // STARTING is set before the receiver and coroutine, so a start command arriving meanwhile
        // hits the check above.
        ServiceController.updateStatus("STARTING")
        // The flag stops double registration across start commands; the receiver hears the app's
        // close action and device idle changes, and is not exported to other apps.
        if (!controller.receiverRegistered) {
            val filter = IntentFilter()
            filter.addAction("com.zenritec.maschvpn.SERVICE_CLOSE")
            filter.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED")
            controller.service.registerReceiver(controller.receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            controller.receiverRegistered = true
        }
        // controller.start runs on an IO coroutine so onStartCommand returns without waiting for
        // the native service.
        GlobalScope.launch(Dispatchers.IO) {
            controller.start()
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service on
        // its own.
        return START_NOT_STICKY
    }
}
