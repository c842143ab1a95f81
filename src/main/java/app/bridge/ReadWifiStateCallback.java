package app.bridge;

import com.zenritec.maschvpn.bg.LibrainboxNative;
import com.sun.jna.Pointer;

/** Wi-Fi state is not provided; always returns null. */
public final class ReadWifiStateCallback implements LibrainboxNative.ReadWifiStateFunc {

  public ReadWifiStateCallback() {}

  @Override
  public final Pointer invoke() {
    return null;
  }
}
