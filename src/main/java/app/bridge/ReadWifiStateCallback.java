package app.bridge;

import com.zenritec.maschvpn.bg.LibrainboxNative;
import com.zenritec.maschvpn.bg.VPNService;
import com.sun.jna.Pointer;

/** Wi-Fi state is not provided; always returns null. */
public final class ReadWifiStateCallback implements LibrainboxNative.ReadWifiStateFunc {

  public ReadWifiStateCallback() {}

  @Override
  public final Pointer invoke() {
    int i = VPNService.DEFAULT_VALUE;
    return null;
  }
}
