/*
 * Bridges platform-channel traffic to the app. Key-event replies are unpacked from JSON into a
 * handled flag, and method calls are dispatched by name to start or stop the service, report its
 * status, check or request VPN permission, and return file paths. Starting launches a
 * ServiceStartTask on the IO dispatcher in the session's scope. A permission request keeps the
 * result callback in the session so the answer can be sent later.
 */
package app.channel;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.util.Log;

import app.context.AppContextHolder;
import logging.Logger;
import app.service.VpnSession;
import app.service.ServiceStartTask;

import com.zenritec.maschvpn.bg.ServiceController;

import app.messaging.MethodCallHandler;
import app.nativelib.NativeLibrary;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import io.flutter.embedding.engine.systemchannels.KeyEventChannel.EventResponseHandler;
import io.flutter.plugin.common.BasicMessageChannel;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shared plugin field plays two roles: key-event replies cast it to RccChannelHandler, and
 * method calls cast it to VpnSession.
 */
public final class RccChannelHandler implements BasicMessageChannel.Reply, MethodCallHandler {
     public final Object plugin;

     public RccChannelHandler(Object plugin) {
          this.plugin = plugin;
     }

     // Reply to a key event: forwards the "handled" flag to the waiting handler
     @Override
     public void reply(Object obj) {
          // This takes two hops: plugin is another RccChannelHandler, and that handler's plugin is
          // the EventResponseHandler that receives the answer.
          RccChannelHandler handler = (RccChannelHandler) plugin;
          // A null message or a JSON error leaves handled false, and the framework response is
          // still sent.
          boolean handled = false;
          try {
               if (obj != null) {
                    handled = ((JSONObject) obj).getBoolean("handled");
               }
          } catch (JSONException e) {
               Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
          }
          ((EventResponseHandler) handler.plugin).onFrameworkResponse(handled);
     }

     @Override
     public void onMethodCall(NativeLibrary call, ResultCallback result) {
          VpnSession session = (VpnSession) plugin;
          // A null call throws here, before method is read.
          Intrinsics.checkNotNullParameter(call, "call");
          String method = call.method;
          // Each branch replies once and returns. A method name that matches no branch reaches
          // result.notImplemented() further down.
          if (method.equals("startRcc")) {
               String config = (String) call.argument("config");
               if (config == null) {
                    Logger.error("Invalid configuration provided");
                    result.error("INVALID_CONFIG", "Configuration is required", null);
                    return;
               }
               boolean afterPermissionGrant = false;
               // A positive permissionGrantedAt marks a grant just made. It is read once and reset
               // to 0, so only the first start afterwards takes this branch. Example: a grant at T
               // and a start at T+350 logs 350ms.
               if (session.permissionGrantedAt > 0) {
                    Logger.info("User clicked " + (System.currentTimeMillis() - session.permissionGrantedAt) + "ms after permission grant");
                    session.permissionGrantedAt = 0;
                    afterPermissionGrant = true;
               } else {
                    // prepare returns null when permission is already held; the value is only
                    // logged, and the start goes ahead either way.
                    boolean hasPermission = VpnService.prepare(session.activity) == null;
                    Logger.info("Starting service (permission: " + hasPermission + ")");
               }
               BuildersKt.launch(session.scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new ServiceStartTask(afterPermissionGrant, config, null));
               // TRUE is sent as soon as the task is launched, without waiting for the service to
               // come up.
               result.success(Boolean.TRUE);
               return;
          }
          if (method.equals("stopRcc")) {
               // setPackage restricts the close broadcast to this app's own package, and the TRUE
               // reply does not wait for the service to stop.
               AppContextHolder.getApplication().sendBroadcast(new Intent("com.zenritec.maschvpn.SERVICE_CLOSE").setPackage(AppContextHolder.getApplication().getPackageName()));
               result.success(Boolean.TRUE);
               return;
          }
          if (method.equals("getRccStatus")) {
               result.success(ServiceController.status);
               return;
          }
          if (method.equals("requestRccPermission")) {
               Intent intentPrepare = VpnService.prepare(session.activity);
               if (intentPrepare != null) {
                    Logger.info("Requesting service permission from user");
                    // No reply is sent here. The callback stays in the session, and a second
                    // request made before it is used replaces it.
                    session.pendingPermissionCallback = result;
                    session.vpnPermissionLauncher.launch(intentPrepare);
                    return;
               } else {
                    Logger.info("Service permission already granted");
                    result.success(Boolean.TRUE);
                    return;
               }
          }
          if (method.equals("checkRccPermission")) {
               result.success(Boolean.valueOf(VpnService.prepare(session.activity) == null));
               return;
          }
          if (method.equals("getLogFilePath")) {
               Context applicationContext = session.activity.getApplicationContext();
               // The path is returned whether or not the file exists yet.
               String absolutePath = new File(applicationContext.getFilesDir(), "debug.log").getAbsolutePath();
               result.success(absolutePath);
               return;
          }
          // Any name not matched above, other than getRuleSetDir, gets notImplemented;
          // getRuleSetDir falls through to the code below.
          if (!method.equals("getRuleSetDir")) {
               result.notImplemented();
               return;
          }
          File externalFilesDir = session.activity.getApplicationContext().getExternalFilesDir(null);
          // Without an external files directory the reply is a null success, not an error.
          if (externalFilesDir == null) {
               result.success(null);
               return;
          }
          File rulesDir = new File(externalFilesDir, "rules");
          rulesDir.mkdirs();
          // The mkdirs result is ignored and isDirectory decides, so an existing folder yields its
          // path and a failed creation yields null.
          result.success(rulesDir.isDirectory() ? rulesDir.getAbsolutePath() : null);
          return;
     }
}
