/*
 * Stores the native monitor handle in NetworkBinder.nativeHandle, then launches
 * ServiceLaunchLambda variant 1 as a standalone coroutine on the IO dispatcher and returns 0
 * without waiting for it.
 */
package app.bridge;

import com.zenritec.maschvpn.bg.LibrainboxNative;
import com.zenritec.maschvpn.bg.NetworkBinder;

import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.AbstractCoroutine;
import app.coroutines.CoroutineBuilders;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import coroutines.StandaloneCoroutine;

import kotlinx.coroutines.CoroutineDispatcher;


/** Stores the native monitor handle and launches a coroutine for it. */
public final class StartInterfaceMonitorCallback implements LibrainboxNative.StartInterfaceMonitorFunc {

  @Override
  public final int invoke(long handle) {
    EmptyCoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;
    // The handle is stored before the launch, so it is already set when the coroutine begins.
    NetworkBinder.nativeHandle = handle;
    CoroutineContext context = Dispatchers.getIO();
    ServiceLaunchLambda block = new ServiceLaunchLambda(2, null, 1);
    CoroutineStart start = CoroutineStart.DEFAULT;
    CoroutineContext combined = CoroutineBuilders.combineContext(emptyContext, context, true);
    CoroutineDispatcher fallbackDispatcher = Dispatchers.getDefault();
    // IO is already a dispatcher, so the Default fallback is not added and the coroutine runs on
    // IO.
    CoroutineContext launchContext =
        combined != fallbackDispatcher && combined.get(ContinuationInterceptor.Key) == null
            ? combined.plus(fallbackDispatcher)
            : combined;
    AbstractCoroutine coroutine = new StandaloneCoroutine(launchContext, true, true);
    coroutine.start(start, coroutine, block);
    // The 0 is returned at once, whether or not the launched work has finished or failed.
    return 0;
  }
}
