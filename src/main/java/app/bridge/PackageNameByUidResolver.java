/*
 * Finds the packages that share a UID through PackageManager and returns the first name as a
 * zero-terminated UTF-8 string in JNA-allocated memory. An unknown UID or an empty package array
 * gives null.
 */
package app.bridge;

import android.content.pm.PackageManager;

import com.zenritec.maschvpn.Application;
import com.zenritec.maschvpn.bg.LibrainboxNative;
import com.zenritec.maschvpn.bg.VPNService;
import com.sun.jna.Native;
import com.sun.jna.Pointer;


import kotlin.text.Charsets;


/** Writes the first package name of a UID as a C string into native memory. */
public final class PackageNameByUidResolver implements LibrainboxNative.PackageNameByUidFunc {

  public final VPNService service;

  public PackageNameByUidResolver(VPNService vpnService) {
    this.service = vpnService;
  }

  @Override
  public final Pointer invoke(int uid) {
    PackageManager packageManager = (PackageManager) Application.packageManager.getValue();
    String[] packagesForUid = packageManager.getPackagesForUid(uid);
    if (packagesForUid != null) {
      String packageName = null;
      // An empty array is treated like an unknown UID and ends in null.
      if (packagesForUid.length != 0) {
        packageName = packagesForUid[0];
      }
      if (packageName != null) {
        byte[] bytes = packageName.getBytes(Charsets.UTF_8);
        // One byte more than the encoded length holds the terminating zero; for example "a.b"
        // takes 4 bytes.
        long malloc = Native.malloc(bytes.length + 1);
        Pointer pointer = new Pointer(malloc);
        pointer.write(0L, bytes, 0, bytes.length);
        pointer.setByte(bytes.length, (byte) 0);
        return pointer;
      }
    }
    return null;
  }
}
