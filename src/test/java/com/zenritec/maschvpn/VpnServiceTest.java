/*
 * Follows a VPN session from the core channel to the native service under Robolectric. startRcc
 * sends the config as Dart would, then builds and starts by hand the VPNService that Android was
 * asked to start. Tests then watch ServiceController's static status, the status events,
 * NetworkBinder.nativeHandle and the log. The tun interface the service built is read back from
 * ShadowTunBuilder.last.
 */
package com.zenritec.maschvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.zenritec.maschvpn.bg.NetworkBinder;
import com.zenritec.maschvpn.bg.ServiceController;
import com.zenritec.maschvpn.bg.VPNService;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import logging.Logger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import tun.ShadowTunBuilder;

@RunWith(RobolectricTestRunner.class)
public class VpnServiceTest {
    /**
     * At SDK 35, inet4RouteAddress and inet4RouteExcludeAddress become the tun's routes and
     * excluded routes. At SDK 32, routes come from inet4RouteRange instead, as openTun's test
     * shows.
     */
    static final String TUN = "{\"mtu\":1400,\"inet4Address\":[\"172.19.0.1/30\"],\"autoRoute\":true,"
            + "\"dnsServerAddress\":\"172.19.0.2\",\"inet4RouteAddress\":[\"10.0.0.0/8\"],"
            + "\"inet4RouteExcludeAddress\":[\"10.1.0.0/16\"],\"inet4RouteRange\":[\"192.168.0.0/16\"],"
            + "\"httpProxyEnabled\":true,\"httpProxyServer\":\"127.0.0.1\",\"httpProxyServerPort\":8080}";

    MainActivity activity;
    Dart dart;

    @Before
    public void setUp() {
        ServiceController.status = "STOPPED";
        // Prepare then needs no consent, so starts go straight through.
        ShadowVpnService.setPrepareResult(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new Dart(activity);
        // Listens before any start so STARTING is not missed.
        dart.listenStatus();
    }

    static String log() throws Exception {
        return new String(Files.readAllBytes(Logger.logFile.toPath()));
    }

    /** startRcc, then Android's part: the service that it asks for is created and started. */
    VPNService startRcc(String config) throws Exception {
        assertEquals(true, dart.call("core", "startRcc", Map.of("config", config)).only());
        // An array lets the lambda hand the started intent out.
        Intent[] started = new Intent[1];
        Dart.await(() -> (started[0] = shadowOf(activity.getApplication()).getNextStartedService()) != null);
        assertEquals(VPNService.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildService(VPNService.class, started[0]).create().startCommand(0, 1).get();
    }

    @Test
    public void startThenStopRunTheNativeServiceOverTheTun() throws Exception {
        VPNService service = startRcc("{\"log\":{},\"tun\":" + TUN + "}");
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        Dart.await(() -> "STARTED".equals(ServiceController.status) && dart.events.contains("STARTED"));
        // The last two events must be STARTING then STARTED.
        assertEquals(List.of("STARTING", "STARTED"), dart.events.subList(dart.events.size() - 2, dart.events.size()));
        ServiceController controller = service.controller;
        assertNotEquals(0L, controller.serviceHandle);
        // The service's native handle is also published to NetworkBinder.
        assertEquals(controller.serviceHandle, NetworkBinder.nativeHandle);
        assertEquals(List.of("172.19.0.1/30"), ShadowTunBuilder.last.addresses);
        assertEquals(1400, ShadowTunBuilder.last.mtu);
        assertTrue(log().contains("service " + controller.serviceHandle + ": started"));

        // A second start with a null intent and start id 2 must leave the running service as it
        // is.
        service.onStartCommand(null, 0, 2);
        assertEquals("STARTED", ServiceController.status);

        assertEquals(true, dart.call("core", "stopRcc", null).only());
        // Stopping finishes later, so this waits for both STOPPED and the service stopping itself.
        Dart.await(() -> "STOPPED".equals(ServiceController.status) && shadowOf(service).isStoppedBySelf());
        assertNull(controller.fileDescriptor);
        assertEquals(0L, NetworkBinder.nativeHandle);
        assertTrue(log().contains(": closed"));
    }

    @Test
    public void configWithoutTunOptionsEndsStopped() throws Exception {
        VPNService service = startRcc("{\"log\":{}}");
        Dart.await(() -> "STOPPED".equals(ServiceController.status) && shadowOf(service).isStoppedBySelf());
        // Without a tun section the service stops itself and logs why.
        assertTrue(log().contains("GetTunnelOptions: config has no tun options"));
    }

    @Test
    public void openTunBuildsTheInterfaceFromTheOptions() throws Exception {
        VPNService service = Robolectric.buildService(VPNService.class).create().get();
        // No options give -1; valid options give a file descriptor of 0 or more.
        assertEquals(-1, VPNService.openTun(service, null));
        assertTrue(VPNService.openTun(service, TUN) >= 0);
        ShadowTunBuilder tun = ShadowTunBuilder.last;
        assertEquals(List.of("172.19.0.2"), tun.dnsServers);
        assertEquals(List.of("10.0.0.0/8"), tun.routes);
        assertEquals(List.of("10.1.0.0/16"), tun.excludedRoutes);
        assertEquals("127.0.0.1", tun.httpProxy.getHost());
        assertEquals(8080, tun.httpProxy.getPort());

        // SDK_INT is lowered by reflection for one call and set back to 35 in finally, so a
        // failure cannot leak 32 into later asserts.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            assertTrue(VPNService.openTun(service, TUN) >= 0);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertEquals(List.of("192.168.0.0/16"), ShadowTunBuilder.last.routes);

        // Empty options give -1, and so does a prepare that still asks for consent.
        assertEquals(-1, VPNService.openTun(service, "{}"));
        ShadowVpnService.setPrepareResult(new Intent());
        assertEquals(-1, VPNService.openTun(service, TUN));
    }

    @Test
    public void idleModePausesAndWakesAndRevokeStops() throws Exception {
        VPNService service = startRcc("{\"tun\":" + TUN + "}");
        Dart.await(() -> "STARTED".equals(ServiceController.status));
        long handle = service.controller.serviceHandle;
        PowerManager power = (PowerManager) Application.powerManager.getValue();
        // Each broadcast after changing idle mode should log paused, then woken, against the same
        // handle.
        shadowOf(power).setIsDeviceIdleMode(true);
        activity.sendBroadcast(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        Dart.await(() -> logContains("service " + handle + ": paused"));
        shadowOf(power).setIsDeviceIdleMode(false);
        activity.sendBroadcast(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        Dart.await(() -> logContains("service " + handle + ": woken"));

        // Revoking the VPN must stop the service and zero its handle.
        service.onRevoke();
        Dart.await(() -> "STOPPED".equals(ServiceController.status) && shadowOf(service).isStoppedBySelf());
        assertEquals(0L, service.controller.serviceHandle);
    }

    /**
     * Read errors count as not found, so await keeps polling instead of failing;
     * NativeCallbacksTest uses it too.
     */
    static boolean logContains(String text) {
        try {
            return log().contains(text);
        } catch (Exception e) {
            return false;
        }
    }
}
