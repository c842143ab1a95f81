/*
 * Broadcast receiver whose type chooses its role. Type 0 finishes the WebViewActivity held in
 * value when the "close action" intent arrives. Every other type treats value as a
 * ServiceController: a device-idle change pauses or wakes the native service, and the
 * service-close action stops the service.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.zenritec.maschvpn.Application;
import com.zenritec.maschvpn.bg.LibrainboxNative;
import com.zenritec.maschvpn.bg.ServiceController;

import io.flutter.plugins.urllauncher.WebViewActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Type 0 closes the WebViewActivity on "close action"; any other type handles device idle mode
 * changes and service close requests.
 */
public final class ServiceStateReceiver extends BroadcastReceiver {

  public final int type;
  public final Object value;

  public ServiceStateReceiver(int type, Object value) {
    this.type = type;
    this.value = value;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    String action;
    switch (this.type) {
      case 0:
        // The constant is compared first, so an intent with a null action is ignored without
        // error.
        if ("close action".equals(intent.getAction())) {
          ((WebViewActivity) value).finish();
        }
        return;
      default:
        ServiceController serviceController = (ServiceController) this.value;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        action = intent.getAction();
        if (action != null) {
          // The string hash only selects a branch; equals still confirms the exact action, so a
          // colliding hash does nothing.
          int hashCode = action.hashCode();
          if (hashCode != -308454599) {
            if (hashCode == 870701415
                && action.equals("android.os.action.DEVICE_IDLE_MODE_CHANGED")) {
              // A serviceHandle of 0 means no native service, so idle changes are ignored.
              if (serviceController.serviceHandle != 0) {
                PowerManager powerManager =
                    (PowerManager) Application.powerManager.getValue();
                // Entering idle pauses the native service and leaving idle wakes it.
                if (powerManager.isDeviceIdleMode()) {
                  LibrainboxNative.INSTANCE.getLib().ServicePause(serviceController.serviceHandle);
                } else {
                  LibrainboxNative.INSTANCE.getLib().ServiceWake(serviceController.serviceHandle);
                }
              } else {
                return;
              }
            } else {
              return;
            }
          } else if (!action.equals("com.zenritec.maschvpn.SERVICE_CLOSE")) {
            return;
          } else {
            // The close action is handled regardless of serviceHandle.
            serviceController.stopService();
          }
        }
        return;
    }
  }
}
