/*
 * Calls, from Java, the callbacks that LibrainboxNative.PlatformInterface exposes to the native
 * library, and checks their return values, native memory and log output. setUp initialises the
 * log, creates a VPNService and builds the callback structure through PlatformInterfaceFactory.
 * Networks are faked by registering them with the shadow connectivity manager under the interface
 * name lo, so host lookups by that name still succeed. The monitor test also opens a native
 * service with NewService so that startInterfaceMonitor has a handle. It drives
 * NetworkCallbacks.INSTANCE by hand and closes the service at the end.
 */
package com.zenritec.maschvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.system.OsConstants;

import app.bridge.GetNetwork;
import app.bridge.NetworkCallbacks;
import app.bridge.NetworkMonitor;
import app.context.AppContextHolder;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.zenritec.maschvpn.bg.LibrainboxNative;
import com.zenritec.maschvpn.bg.NetworkBinder;
import com.zenritec.maschvpn.bg.PlatformInterfaceFactory;
import com.zenritec.maschvpn.bg.VPNService;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.List;

import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.channels.ChannelsKt;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class NativeCallbacksTest {
    VPNService service;
    LibrainboxNative.PlatformInterface platform;
    ConnectivityManager connectivity;

    @Before
    public void setUp() {
        // Sets Logger.logFile, which log() reads.
        Logger.init(Application.instance);
        service = Robolectric.buildService(VPNService.class).create().get();
        // The factory's invoke builds the callback structure handed to the native side; each test
        // calls its fields directly.
        platform = (LibrainboxNative.PlatformInterface) new PlatformInterfaceFactory(
                0, service, VPNService.class, "buildPlatformInterface", "", 0, 0).invoke();
        connectivity = AppContextHolder.connectivityManager();
    }

    /** A network on the loopback interface, as the connectivity manager reports it. */
    Network loopbackNetwork(int id, boolean notMetered) throws Exception {
        Network network = ShadowNetwork.newInstance(id);
        LinkProperties link = new LinkProperties();
        // The name lo matches the host's loopback interface, so NetworkInterface lookups find its
        // index, addresses and flags.
        link.setInterfaceName("lo");
        link.setDnsServers(List.of(InetAddress.getByName("9.9.9.9")));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Without NOT_METERED the network counts as metered, as the interfaces test expects.
        if (notMetered) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        shadowOf(connectivity).addNetwork(network, null);
        shadowOf(connectivity).setLinkProperties(network, link);
        shadowOf(connectivity).setNetworkCapabilities(network, caps);
        return network;
    }

    /** Asks the network monitor for the current network, as a request that is answered once one is known. */
    static CompletableDeferred<Network> requestNetwork() {
        // No parent Job, so the request stands on its own and only the monitor completes it.
        CompletableDeferred<Network> answer = CompletableDeferredKt.CompletableDeferred(null);
        ChannelsKt.trySendBlocking(NetworkMonitor.actor.getChannel(), new GetNetwork(answer));
        return answer;
    }

    static String log() throws Exception {
        return new String(Files.readAllBytes(Logger.logFile.toPath()));
    }

    @Test
    public void logLinesAreTrimmedAndEmptyOnesDropped() throws Exception {
        // The input has surrounding spaces and blank lines: each non-blank line should be logged
        // trimmed at level D, and blank ones not at all.
        platform.writeLog.invoke("  first line \n\n   \n second line\n");
        String log = log();
        assertTrue(log.contains(" D first line\n"));
        assertTrue(log.contains(" D second line\n"));
        assertFalse(log.contains(" D \n"));
    }

    @Test
    public void packagesAndUidsAreLookedUp() {
        PackageManager pm = (PackageManager) Application.packageManager.getValue();
        shadowOf(pm).setPackagesForUid(12345, "org.example.app");
        // The name comes back as native memory, freed here with Native.free after reading.
        Pointer name = platform.packageNameByUid.invoke(12345);
        assertEquals("org.example.app", name.getString(0));
        Native.free(Pointer.nativeValue(name));
        // An unknown uid gives a null pointer.
        assertNull(platform.packageNameByUid.invoke(54321));

        String own = Application.instance.getPackageName();
        assertEquals(Application.instance.getApplicationInfo().uid, platform.uidByPackageName.invoke(own));
        // A missing or null package name gives -1.
        assertEquals(-1, platform.uidByPackageName.invoke("org.example.missing"));
        assertEquals(-1, platform.uidByPackageName.invoke(null));
        // These three callbacks give fixed answers whatever the arguments: -1, 0 and null.
        assertEquals(-1, platform.findConnectionOwner.invoke(6, null, 1, "10.0.0.1", 2));
        assertEquals(0, platform.autoDetectInterfaceControl.invoke(42));
        assertNull(platform.readWifiState.invoke());
    }

    @Test
    public void interfacesAreListedFromTheConnectivityManager() throws Exception {
        loopbackNetwork(901, false);
        // The list is a JSON string in native memory; it is parsed first, then freed.
        Pointer json = platform.getInterfaces.invoke();
        JSONArray interfaces = new JSONArray(json.getString(0));
        Native.free(Pointer.nativeValue(json));
        // Only the network registered above is listed.
        assertEquals(1, interfaces.length());
        JSONObject lo = interfaces.getJSONObject(0);
        assertEquals("lo", lo.getString("name"));
        // The index is the host's own, read through NetworkInterface.
        assertEquals(NetworkInterface.getByName("lo").getIndex(), lo.getInt("index"));
        // 2 is what the test expects for this ethernet-only network.
        assertEquals(2, lo.getInt("type"));
        assertTrue(lo.getBoolean("metered"));
        JSONArray addresses = lo.getJSONArray("addresses");
        boolean hasLoopback4 = false;
        for (int i = 0; i < addresses.length(); i++) hasLoopback4 |= addresses.getString(i).equals("127.0.0.1/8");
        assertTrue(addresses.toString(), hasLoopback4);
        assertEquals("[\"9.9.9.9\"]", lo.getJSONArray("dnsServer").toString());
        int flags = lo.getInt("flags");
        // The mask checks only these three flags; others may also be set.
        assertEquals(OsConstants.IFF_UP | OsConstants.IFF_RUNNING | OsConstants.IFF_LOOPBACK,
                flags & (OsConstants.IFF_UP | OsConstants.IFF_RUNNING | OsConstants.IFF_LOOPBACK));
    }

    @Test
    public void interfaceMonitorFollowsTheDefaultNetwork() throws Exception {
        Network active = connectivity.getActiveNetwork();
        LinkProperties link = new LinkProperties();
        link.setInterfaceName("lo");
        // Gives the default network the interface name lo, so the monitor's first report names it.
        shadowOf(connectivity).setLinkProperties(active, link);
        // A native service is needed for a handle that startInterfaceMonitor can bind to.
        long handle = LibrainboxNative.INSTANCE.getLib().NewService("{}", 3,
                (LibrainboxNative.PlatformInterface.ByReference) platform);
        int index = NetworkInterface.getByName("lo").getIndex();

        assertEquals(0, platform.startInterfaceMonitor.invoke(handle));
        assertEquals(handle, NetworkBinder.nativeHandle);
        // The metered part is left open, since the default network's capabilities are not set
        // here.
        Dart.await(() -> VpnServiceTest.logContains("default interface: lo index " + index + " metered "));
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().contains(NetworkCallbacks.INSTANCE));

        Network wired = loopbackNetwork(902, true);
        NetworkCallbacks.INSTANCE.onAvailable(wired);
        // The not-metered network, now reported as default, logs metered 0.
        Dart.await(() -> VpnServiceTest.logContains("default interface: lo index " + index + " metered 0"));
        CompletableDeferred<Network> known = requestNetwork();
        Dart.await(known::isCompleted);
        assertEquals(wired, known.getCompleted());
        // After the loss the name is empty and the index is -1.
        NetworkCallbacks.INSTANCE.onLost(wired);
        Dart.await(() -> VpnServiceTest.logContains("default interface:  index -1"));
        // Asked with no network known, the request stays open until onAvailable supplies one.
        CompletableDeferred<Network> queued = requestNetwork();
        NetworkCallbacks.INSTANCE.onAvailable(wired);
        Dart.await(queued::isCompleted);
        assertEquals(wired, queued.getCompleted());

        assertEquals(0, platform.stopInterfaceMonitor.invoke(handle));
        assertEquals(0L, NetworkBinder.nativeHandle);
        // Unregistering may happen after stop returns, so this waits for it.
        Dart.await(() -> !shadowOf(connectivity).getNetworkCallbacks().contains(NetworkCallbacks.INSTANCE));
        // Frees the service made for this test.
        LibrainboxNative.INSTANCE.getLib().ServiceClose(handle);
    }
}
