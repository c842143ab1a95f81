/*
 * Per-activity state shared between the VPN side and the Flutter UI: the permission launcher, two
 * method channels, the pending permission callback, the grant time, the status event sink and a
 * coroutine scope. The launcher is required at construction; the other mutable fields are filled
 * in later by their users.
 */
package app.service;

import activityresult.ActivityResultLauncher;

import app.channel.ResultCallback;

import com.zenritec.maschvpn.MainActivity;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import kotlin.jvm.internal.Intrinsics;

import app.messaging.MethodChannel;
import plugin.EventSink;

/** Verwaltet Bindings zwischen VPNService und Flutter-UI. */
public final class VpnSession {

  public final MainActivity activity;
  public final ActivityResultLauncher vpnPermissionLauncher;
  public MethodChannel coreChannel;
  public MethodChannel statusChannel;
  /**
   * Set while a permission request is open; PermissionResultHandler answers and clears it.
   */
  public ResultCallback pendingPermissionCallback;
  /**
   * Milliseconds since the epoch of the last grant, 0 until one happens.
   */
  public long permissionGrantedAt;
  public EventSink statusSink;
  public final CoroutineScope scope;

  public VpnSession(MainActivity activity, ActivityResultLauncher vpnPermissionLauncher) {
    Intrinsics.checkNotNullParameter(vpnPermissionLauncher, "vpnPermissionLauncher");
    this.activity = activity;
    this.vpnPermissionLauncher = vpnPermissionLauncher;
    CoroutineDispatcher mainDispatcher = Dispatchers.getMain();
    CompletableJob supervisorJob = SupervisorKt.SupervisorJob(null);
    // The main dispatcher with a SupervisorJob means a failing child coroutine does not cancel its
    // siblings or the scope.
    this.scope = CoroutineScopeKt.CoroutineScope(mainDispatcher.plus(supervisorJob));
  }
}
