/*
 * Suspend lambda that sets the controller's status to "STOPPED" and calls stopSelf on its
 * VPNService. Variants 0 and 1 run identical code; create keeps variant 0 and maps every other
 * value to 1. invoke builds a fresh instance bound to the given continuation and runs its
 * invokeSuspend directly with Unit, so the work finishes without ever suspending.
 */
package app.bridge;

import kotlin.Unit;

import com.zenritec.maschvpn.bg.ServiceController;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.ResultKt;

/**
 * The two-argument Function2 matches the arity 2 passed to SuspendLambda.
 */
public final class StopServiceAction extends SuspendLambda implements Function2<Object, Object, Object> {

  public final int variant;
  public final ServiceController service;

  public StopServiceAction(
      ServiceController serviceController, Continuation continuation, int variant) {
    super(2, continuation);
    this.variant = variant;
    this.service = serviceController;
  }

  @Override
  public final Object invoke(Object scope, Object completion) {
    CoroutineScope coroutineScope = (CoroutineScope) scope;
    Continuation continuation = (Continuation) completion;
    switch (this.variant) {
      case 0:
        {
          // A new instance is created per call, so no per-run state is shared between invocations.
          StopServiceAction action = (StopServiceAction) create(coroutineScope, continuation);
          Unit unit = Unit.INSTANCE;
          action.invokeSuspend(unit);
          return unit;
        }

      default:
        {
          StopServiceAction action = (StopServiceAction) create(coroutineScope, continuation);
          Unit unit = Unit.INSTANCE;
          action.invokeSuspend(unit);
          return unit;
        }
    }
  }

  @Override
  public final Continuation create(Object value, Continuation continuation) {
    switch (this.variant) {
      case 0:
        return new StopServiceAction(this.service, continuation, 0);
      default:
        return new StopServiceAction(this.service, continuation, 1);
    }
  }

  @Override
  public final Object invokeSuspend(Object result) {
    Unit unit = Unit.INSTANCE;
    switch (this.variant) {
      case 0:
        // throwOnFailure rethrows when the resumed result holds an exception, so the status is not
        // changed on a failed resume.
        ResultKt.throwOnFailure(result);
        // The status is published before stopSelf is requested.
        ServiceController.updateStatus("STOPPED");
        this.service.service.stopSelf();
        return unit;
      default:
        ResultKt.throwOnFailure(result);
        ServiceController.updateStatus("STOPPED");
        this.service.service.stopSelf();
        return unit;
    }
  }
}
