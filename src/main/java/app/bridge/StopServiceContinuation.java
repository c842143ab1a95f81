/*
 * Continuation frame for ServiceController.stopSuspended: it keeps the controller and the values
 * saved across suspension points. On resume it stores the result, sets the top bit of stateBits
 * and re-enters stopSuspended with itself.
 */
package app.bridge;

import com.zenritec.maschvpn.bg.ServiceController;

import kotlin.jvm.internal.Ref.ObjectRef;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StopServiceContinuation extends ContinuationImpl {

  public final ServiceController service;
  public int step;
  public int retryCount;
  public Exception failure;
  public String label;
  public ObjectRef holder;
  public Object result;
  public int stateBits;

  public StopServiceContinuation(ServiceController serviceController, ContinuationImpl continuationImpl) {
    super(continuationImpl);
    this.service = serviceController;
  }

  @Override
  public final Object invokeSuspend(Object value) {
    this.result = value;
    // OR with Integer.MIN_VALUE sets only the highest bit, leaving the lower state bits unchanged.
    this.stateBits |= Integer.MIN_VALUE;
    return ServiceController.stopSuspended(this.service, this);
  }
}
