/*
 * Builds a JSON array that describes each Android network having both link properties and
 * capabilities, and hands it to native code as a zero-terminated UTF-8 buffer from JNA's
 * Native.malloc. For each Network from ConnectivityManager, the link's interface name is matched
 * against the Java NetworkInterface list to get the index, MTU, addresses and interface flags. DNS
 * servers, a transport type code and a metered flag then come from the Android side. Any exception
 * on the way is logged and gives null, so the caller gets either a whole array or nothing.
 */
package app.bridge;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.system.OsConstants;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import com.zenritec.maschvpn.bg.LibrainboxNative;
import com.zenritec.maschvpn.bg.VPNService;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import app.context.AppContextHolder;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger;

import kotlin.text.Charsets;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Writes the device's network interfaces as a JSON array into native memory. */
public final class InterfacesJsonProvider implements LibrainboxNative.GetInterfacesFunc {

  public final VPNService service;

  public InterfacesJsonProvider(VPNService vpnService) {
    this.service = vpnService;
  }

  @Override
  public final Pointer invoke() {
    try {
      ConnectivityManager connectivityManager = AppContextHolder.connectivityManager();
      Network[] allNetworks = connectivityManager.getAllNetworks();
      Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
      EmptyList emptyList = EmptyList.INSTANCE;
      Iterable list = emptyList;
      // NetworkInterface.getNetworkInterfaces returns null when the system reports no interfaces;
      // the empty list keeps the name lookup below working, and it then finds no match.
      if (networkInterfaces != null) {
        list = Collections.list(networkInterfaces);
      }
      // Commas are placed by hand through the first flag, so skipped networks leave no stray
      // separators; with no qualifying network the result is just "[]".
      StringBuilder builder = new StringBuilder().append('[');
      boolean first = true;
      for (Network network : allNetworks) {
        LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
        NetworkCapabilities networkCapabilities;
        // A network missing link properties or capabilities is left out; the capabilities query
        // runs only once link properties exist.
        if (linkProperties != null
            && (networkCapabilities = connectivityManager.getNetworkCapabilities(network)) != null) {
          String interfaceName = linkProperties.getInterfaceName();
          if (interfaceName != null) {
            // Linear search by name that ends with networkInterface set to null when no Java
            // interface carries this name.
            Iterator iterator = list.iterator();
            Object networkInterface;
            do {
              if (!iterator.hasNext()) {
                networkInterface = null;
                break;
              }
              networkInterface = iterator.next();
            } while (!Intrinsics.areEqual(((NetworkInterface) networkInterface).getName(), interfaceName));
            NetworkInterface javaInterface = (NetworkInterface) networkInterface;
            // Without a matching Java interface the entry is still written, with index -1, MTU 0,
            // no addresses and only the internet-derived flags.
            int index = javaInterface != null ? javaInterface.getIndex() : -1;
            int mtu = 0;
            if (javaInterface != null) {
              // getMTU can throw, so the MTU falls back to 0 instead of dropping the whole result.
              try {
                mtu = javaInterface.getMTU();
              } catch (Exception e) {
                mtu = 0;
              }
            }
            Collection addresses = emptyList;
            List<InterfaceAddress> interfaceAddresses;
            if (javaInterface != null && (interfaceAddresses = javaInterface.getInterfaceAddresses()) != null) {
              List mutableList = new ArrayList(CollectionsKt.collectionSizeOrDefault(interfaceAddresses, 10));
              for (InterfaceAddress interfaceAddress : interfaceAddresses) {
                String hostAddress;
                int networkPrefixLength;
                // IPv6 addresses are rebuilt from their raw 16 bytes through
                // InetAddress.getByAddress, which carries no scope, so the host string has no
                // "%scope" suffix.
                if (interfaceAddress.getAddress() instanceof Inet6Address) {
                  hostAddress =
                      InetAddress.getByAddress(interfaceAddress.getAddress().getAddress()).getHostAddress();
                  networkPrefixLength = interfaceAddress.getNetworkPrefixLength();
                } else {
                  hostAddress = interfaceAddress.getAddress().getHostAddress();
                  networkPrefixLength = interfaceAddress.getNetworkPrefixLength();
                }
                mutableList.add(hostAddress + "/" + networkPrefixLength);
              }
              addresses = mutableList;
            }
            List<InetAddress> dnsServerIterable = linkProperties.getDnsServers();
            List dnsServers = new ArrayList();
            // DNS servers whose host string is null are dropped.
            for (InetAddress address : dnsServerIterable) {
              String hostAddress = address.getHostAddress();
              if (hostAddress != null) {
                dnsServers.add(hostAddress);
              }
            }
            int networkType;
            // Wi-Fi gives 0, cellular 1 and ethernet 2. Anything else gives 3. Wi-Fi wins when
            // several apply.
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
              networkType = 0;
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
              networkType = 1;
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
              networkType = 2;
            } else {
              networkType = 3;
            }
            // A network counts as metered unless it declares the NOT_METERED capability.
            boolean metered = !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
            int flags = 0;
            // The interface is reported up and running only if it has the internet capability.
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
              flags = OsConstants.IFF_RUNNING | OsConstants.IFF_UP;
            }
            // These three checks can throw SocketException; that is not caught locally and makes
            // the outer catch return null for the whole array.
            if (javaInterface != null) {
              if (javaInterface.isLoopback()) {
                flags |= OsConstants.IFF_LOOPBACK;
              }
              if (javaInterface.isPointToPoint()) {
                flags |= OsConstants.IFF_POINTOPOINT;
              }
              if (javaInterface.supportsMulticast()) {
                flags |= OsConstants.IFF_MULTICAST;
              }
            }
            JSONObject entry = new JSONObject();
            if (first) {
              first = false;
            } else {
              builder.append(',');
            }
            entry.put("index", index);
            entry.put("mtu", mtu);
            entry.put("name", interfaceName);
            entry.put("addresses", new JSONArray(addresses));
            entry.put("flags", flags);
            entry.put("type", networkType);
            entry.put("dnsServer", new JSONArray(dnsServers));
            entry.put("metered", metered);
            builder.append(entry.toString());
          }
        }
      }
      builder.append(']');
      String json = builder.toString();
      // The buffer gets one byte more than the UTF-8 length for the terminating zero, so a 10-byte
      // string takes 11 bytes with the zero at offset 10; the block is not freed here and goes to
      // the caller.
      byte[] bytes = json.getBytes(Charsets.UTF_8);
      long malloc = Native.malloc(bytes.length + 1);
      Pointer pointer = new Pointer(malloc);
      pointer.write(0L, bytes, 0, bytes.length);
      pointer.setByte(bytes.length, (byte) 0);
      return pointer;
    } catch (Exception e) {
      // Any failure while collecting data or building JSON returns null after the message is
      // logged.
      Logger.error("getInterfacesJson failed: " + e.getMessage());
      return null;
    }
  }
}
