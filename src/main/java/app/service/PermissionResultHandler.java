/*
 * Answers two Flutter-facing events for MainActivity. onActivityResult turns the VPN permission
 * result into a boolean, records the grant time on the session and answers the pending permission
 * callback. onMethodCall handles only "installId", returning a cleaned ANDROID_ID or null, and
 * reports every other method as not implemented.
 */
package app.service;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import activityresult.ActivityResult;
import activityresult.ActivityResultCallback;

import app.nativelib.NativeLibrary;

import app.channel.ResultCallback;

import com.zenritec.maschvpn.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger;

import app.messaging.MethodCallHandler;

import kotlin.text.StringsKt;


/** Verarbeitet das Ergebnis der VPN-Berechtigung und Methodenaufrufe aus Flutter. */
public final class PermissionResultHandler implements ActivityResultCallback, MethodCallHandler {

  public final MainActivity activity;

  public PermissionResultHandler(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onActivityResult(Object result) {
    ActivityResult activityResult = (ActivityResult) result;
    Intrinsics.checkNotNullParameter(activityResult, "result");
    VpnSession vpnSession = activity.flutterBridge;
    // flutterBridge must be assigned before any permission result arrives; otherwise an
    // uninitialized-property exception is thrown.
    if (vpnSession == null) {
      Intrinsics.throwUninitializedPropertyAccessException("flutterBridge");
      throw null;
    }
    // Any code other than RESULT_OK, including cancel, counts as denied.
    boolean granted = activityResult.resultCode == Activity.RESULT_OK;
    if (granted) {
      long currentTimeMillis = System.currentTimeMillis();
      // The grant time is kept in milliseconds on the session; a denial leaves the previous value.
      vpnSession.permissionGrantedAt = currentTimeMillis;
      Logger.info("Service permission granted at " + currentTimeMillis);
    } else {
      Logger.log("W", "Service permission denied by user");
    }
    // The pending callback is answered at most once and then cleared, so a later result finds
    // nothing to answer.
    ResultCallback resultCallback = vpnSession.pendingPermissionCallback;
    if (resultCallback != null) {
      resultCallback.success(Boolean.valueOf(granted));
    }
    vpnSession.pendingPermissionCallback = null;
  }

  @Override
  public void onMethodCall(NativeLibrary nativeLibrary, ResultCallback resultCallback) {
    Context context = activity;
    Intrinsics.checkNotNullParameter(nativeLibrary, "call");
    if (nativeLibrary.method.equals("installId")) {
      String id = null;
      try {
        // A failed lookup is logged and treated like a missing ID.
        id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      } catch (Exception e) {
        Logger.info("ANDROID_ID unavailable: " + e.getClass().getSimpleName());
      }
      String trimmed = id != null ? StringsKt.trim(id).toString() : null;
      String androidId = trimmed != null ? trimmed : "";
      // The trimmed ID is returned only if it is 5 to 50 characters long and not equal, ignoring
      // case, to the listed value; for example a 16-character hex ID is returned, while an empty
      // or 3-character one gives null.
      resultCallback.success(
          androidId.length() >= 5 && androidId.length() <= 50 && !androidId.equalsIgnoreCase("9774d56d682e549c")
              ? androidId
              : null);
      return;
    }
    resultCallback.notImplemented();
  }
}
