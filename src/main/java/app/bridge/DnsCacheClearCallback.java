package app.bridge;

import com.zenritec.maschvpn.bg.LibrainboxNative;

/** DNS cache clear requests from the native library are ignored. */
public final class DnsCacheClearCallback implements LibrainboxNative.ClearDnsCacheFunc {

  public DnsCacheClearCallback() {}

  @Override
  public final void invoke() {
  }
}
