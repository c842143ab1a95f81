/*
 * Function0 whose kind selects the value each call produces: 0 a new DelegateSupplier(1), 1 the
 * ConnectivityManager, 2 the PackageManager, 3 the PowerManager, 4 the native library, and any
 * other kind a fixed integer. Every call repeats the lookup; nothing is cached here.
 */
package app.supplier;

import android.net.ConnectivityManager;
import android.os.PowerManager;

import com.zenritec.maschvpn.bg.LibrainboxNative;

import app.context.AppContextHolder;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

/** Supplies system services and other shared values, selected by kind. */
public final class SystemServiceSupplier implements Function0 {

  public final int kind;

  public SystemServiceSupplier(int kind) {
    this.kind = kind;
  }

  @Override
  public final Object invoke() {
    switch (this.kind) {
      case 0:
        return new DelegateSupplier(1);
      case 1:
        {
          Object systemService = AppContextHolder.context().getSystemService(ConnectivityManager.class);
          // checkNotNull throws when the service is unavailable instead of returning null.
          Intrinsics.checkNotNull(systemService);
          return (ConnectivityManager) systemService;
        }

      case 2:
        {
          return AppContextHolder.context().getPackageManager();
        }

      case 3:
        {
          Object systemService = AppContextHolder.context().getSystemService(PowerManager.class);
          Intrinsics.checkNotNull(systemService);
          return (PowerManager) systemService;
        }

      case 4:
        return LibrainboxNative.INSTANCE.getLib();

      default:
        // Any kind outside 0 to 4 returns this boxed integer.
        return 33554432;
    }
  }
}
