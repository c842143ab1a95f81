// Stand-in for the tun device: a Robolectric shadow of VpnService.Builder that keeps what the app
// set, and whose establish() opens a real descriptor (a file standing for the tun interface).
package tun;

import android.net.IpPrefix;
import android.net.ProxyInfo;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(VpnService.Builder.class)
public class ShadowTunBuilder {
    public static ShadowTunBuilder last;

    @RealObject private VpnService.Builder builder;
    public final List<String> addresses = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> excludedRoutes = new ArrayList<>();
    public final List<String> dnsServers = new ArrayList<>();
    public ProxyInfo httpProxy;
    public int mtu;

    @Implementation
    protected VpnService.Builder setMtu(int mtu) {
        this.mtu = mtu;
        return builder;
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        // Records without checking, unlike VpnService.Builder, which throws
        // IllegalArgumentException on a bad address or prefix length.
        addresses.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(IpPrefix prefix) {
        routes.add(prefix.toString());
        return builder;
    }

    @Implementation
    protected VpnService.Builder excludeRoute(IpPrefix prefix) {
        excludedRoutes.add(prefix.toString());
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return builder;
    }

    @Implementation
    protected VpnService.Builder setHttpProxy(ProxyInfo proxy) {
        httpProxy = proxy;
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        // Never returns null, unlike VpnService.Builder, which does when the app is not prepared.
        last = this;
        File tun = File.createTempFile("tun", null);
        tun.deleteOnExit();
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
