package app.bridge;

import com.zenritec.maschvpn.bg.LibrainboxNative;
import com.zenritec.maschvpn.bg.VPNService;

/** Protects the given socket from being routed through the VPN. */
public final class AutoDetectInterfaceControlCallback implements LibrainboxNative.AutoDetectInterfaceControlFunc {

  public final VPNService service;

  public AutoDetectInterfaceControlCallback(VPNService vpnService) {
    this.service = vpnService;
  }

  @Override
  public final int invoke(int fd) {
    this.service.protect(fd);
    return 0;
  }
}
