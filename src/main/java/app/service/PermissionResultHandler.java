package app.service;

import android.content.Context;
import android.provider.Settings;

import activityresult.ActivityResult;
import activityresult.ActivityResultCallback;

import app.nativelib.NativeLibrary;

import app.channel.ResultCallback;

import com.zenritec.maschvpn.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger;

import app.messaging.ResultListener;

import kotlin.text.StringsKt;

import java.io.File;

/** Verarbeitet das Ergebnis der VPN-Berechtigung und Methodenaufrufe aus Flutter. */
public final class PermissionResultHandler implements ActivityResultCallback, ResultListener {

  public final MainActivity activity;

  public PermissionResultHandler(MainActivity activity) {
    this.activity = activity;
  }

  /**
   * Answers the pending Flutter permission request exactly once, then clears it.
   */
  @Override
  public void onActivityResult(Object result) {
    ActivityResult activityResult = (ActivityResult) result;
    int i = MainActivity.DEFAULT_VALUE;
    Intrinsics.checkNotNullParameter(activityResult, "result");
    VpnSession vpnSession = activity.flutterBridge;
    // flutterBridge must be set before any permission result arrives.
    if (vpnSession == null) {
      Intrinsics.throwUninitializedPropertyAccessException("flutterBridge");
      throw null;
    }
    boolean z = false;
    // -1 is Activity.RESULT_OK. Any other code, including cancel, counts as denied.
    if (activityResult.resultCode == -1) {
      z = true;
    }
    if (z) {
      long currentTimeMillis = System.currentTimeMillis();
      // Stores the grant time in epoch milliseconds.
      vpnSession.permissionGrantedAt = currentTimeMillis;
      File file = Logger.logFile;
      Logger.info("Service permission granted at " + currentTimeMillis);
    } else {
      File file = Logger.logFile;
      Logger.log("W", "Service permission denied by user");
    }
    ResultCallback resultCallback = vpnSession.pendingPermissionCallback;
    if (resultCallback != null) {
      resultCallback.success(Boolean.valueOf(z));
    }
    // Cleared even when absent, so a later result never re-answers an old request.
    vpnSession.pendingPermissionCallback = null;
  }

  @Override
  public void onMethodCall(NativeLibrary nativeLibrary, ResultCallback resultCallback) {
    Context context = activity;
    int i = MainActivity.DEFAULT_VALUE;
    Intrinsics.checkNotNullParameter(nativeLibrary, "call");
    if (((String) nativeLibrary.method).equals("installId")) {
      String string = null;
      try {
        // A failed read is logged and then handled like a missing ID.
        string = Settings.Secure.getString(context.getContentResolver(), "android_id");
      } catch (Exception e) {
        File file = Logger.logFile;
        Logger.info("ANDROID_ID unavailable: " + e.getClass().getSimpleName());
      }
      String trimmed = string != null ? StringsKt.trim(string).toString() : null;
      String androidId = trimmed != null ? trimmed : "";
      // Sends the trimmed ANDROID_ID only if it is 5 to 50 characters long and differs from the
      // one listed value. Otherwise it sends null.
      resultCallback.success(
          androidId.length() >= 5 && androidId.length() <= 50 && !androidId.equalsIgnoreCase("9774d56d682e549c")
              ? androidId
              : null);
      return;
    }
    resultCallback.notImplemented();
  }
}
