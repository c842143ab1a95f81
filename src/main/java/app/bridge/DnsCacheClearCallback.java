package app.bridge;

import com.zenritec.maschvpn.bg.LibrainboxNative;
import com.zenritec.maschvpn.bg.VPNService;

/** DNS cache clear requests from the native library are ignored. */
public final class DnsCacheClearCallback implements LibrainboxNative.ClearDnsCacheFunc {

  public DnsCacheClearCallback() {}

  @Override
  public final void invoke() {
    int i = VPNService.DEFAULT_VALUE;
  }
}
