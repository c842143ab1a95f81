package app.service;

import activityresult.PermissionLauncher;

import app.channel.ResultCallback;

import com.zenritec.maschvpn.MainActivity;

import common.AppContextHolder;

import app.coroutines.CoroutineBuilders;
import app.coroutines.Dispatchers;
import coroutines.SupervisorJob;

import dispatch.DispatcherProvider;
import dispatch.ManagedScope;

import handler.CoroutineDispatcher;

import intrinsics.Checks;

import plugin.MethodChannel;
import plugin.TunnelHandle;

import scheduling.SchedulerDispatcher;

import util.ResultsKt;

/** Verwaltet Bindings zwischen VPNService und Flutter-UI. */
public final class VpnSession {

  public final MainActivity activity;
  public final AppContextHolder vpnPermissionLauncher;
  public MethodChannel connectionJob;
  public MethodChannel monitorJob;
  public ResultCallback pendingPermissionCallback;
  public long permissionGrantedAt;
  public TunnelHandle tunnelHandle;
  public final ManagedScope scope;

  /**
   * Rejects a null launcher at construction.
   */
  public VpnSession(MainActivity activity, PermissionLauncher vpnPermissionLauncher) {
    Checks.checkParameter("vpnPermissionLauncher", vpnPermissionLauncher);
    this.activity = activity;
    this.vpnPermissionLauncher = vpnPermissionLauncher;
    SchedulerDispatcher defaultDispatcher = Dispatchers.Default;
    CoroutineDispatcher mainDispatcher = DispatcherProvider.main;
    SupervisorJob supervisorJob = new SupervisorJob();
    // Calling getClass() makes a null main dispatcher throw here, before the scope is built.
    mainDispatcher.getClass();
    // The scope runs on the main dispatcher under a SupervisorJob, so one failed child does not
    // cancel its siblings or the scope.
    this.scope = CoroutineBuilders.createScope(ResultsKt.plusContext(mainDispatcher, supervisorJob));
  }
}
