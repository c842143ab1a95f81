package app.bridge;

import com.zenritec.maschvpn.bg.LibrainboxNative;

/** Notification requests from the native library are ignored. */
public final class SendNotificationCallback implements LibrainboxNative.SendNotificationFunc {

  public SendNotificationCallback() {}

  @Override
  public final void invoke(String notification) {
  }
}
