/*
 * Holds process-wide network-monitoring state that a static initializer creates once: an actor
 * coroutine running NetworkMonitorFlow over a channel, a NetworkRequest for internet-capable,
 * unrestricted, non-VPN networks, and a Handler on the main looper. registerNetworkCallback
 * chooses a ConnectivityManager registration call by API level and attaches the shared
 * NetworkCallbacks.INSTANCE, passing the main-looper handler wherever the call accepts one.
 */
package app.bridge;

import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.bootstrap.NetworkMonitorFlow;

import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;
import kotlinx.coroutines.channels.BufferOverflow;
import channels.ActorCoroutine;


import app.context.AppContextHolder;

import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import app.coroutines.CoroutineBuilders;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.CoroutineDispatcher;




/**
 * Starts a channel-backed coroutine and registers a network callback for networks with internet
 * capability.
 */
public final class NetworkMonitor {

  public static final ActorCoroutine actor;
  public static final NetworkRequest internetRequest;
  public static final Handler mainHandler;

  static {
    CoroutineDispatcher unconfined = Dispatchers.getUnconfined();
    NetworkMonitorFlow block = new NetworkMonitorFlow(2, null);
    CoroutineContext context = CoroutineBuilders.combineContext(EmptyCoroutineContext.INSTANCE, unconfined, true);
    CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
    // Default is added only when the context has no dispatcher; here the unconfined dispatcher is
    // already in it, so the context stays unconfined.
    if (context != defaultDispatcher && context.get(ContinuationInterceptor.Key) == null) {
      context = context.plus(defaultDispatcher);
    }
    // Capacity 0 with SUSPEND makes a rendezvous channel: a send waits until the actor takes the
    // item.
    Channel channel = ChannelKt.Channel(0, BufferOverflow.SUSPEND, null);
    ActorCoroutine coroutine = new ActorCoroutine(context, channel, false, true);
    coroutine.initParentJob(context.get(Job.Key));
    // The actor starts during class initialization, so the first use of any member of this class
    // starts it.
    coroutine.start(CoroutineStart.DEFAULT, coroutine, block);
    actor = coroutine;
    NetworkRequest.Builder builder = new NetworkRequest.Builder();
    // Only networks with all three capabilities satisfy the request.
    builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
    builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
    NetworkRequest build = builder.build();
    internetRequest = build;
    // Callbacks registered with this handler run on the main thread.
    mainHandler = new Handler(Looper.getMainLooper());
  }

  public static final void registerNetworkCallback() {
    int sdk = Build.VERSION.SDK_INT;
    Handler handler = mainHandler;
    NetworkRequest networkRequest = internetRequest;
    // From API S on, the best-matching variant is used, so the request's capability filters apply.
    if (Build.VERSION_CODES.S <= sdk) {
      AppContextHolder.connectivityManager()
          .registerBestMatchingNetworkCallback(networkRequest, NetworkCallbacks.INSTANCE, handler);
      return;
    }
    // From API P up to but not including S, requestNetwork is used with the same request and
    // handler.
    if (Build.VERSION_CODES.P <= sdk && sdk < Build.VERSION_CODES.S) {
      AppContextHolder.connectivityManager()
          .requestNetwork(networkRequest, NetworkCallbacks.INSTANCE, handler);
      return;
    }
    // On API O up to P, the default-network callback is used instead, so the internet request and
    // its filters are not passed.
    if (Build.VERSION_CODES.O <= sdk && sdk < Build.VERSION_CODES.P) {
      AppContextHolder.connectivityManager()
          .registerDefaultNetworkCallback(NetworkCallbacks.INSTANCE, handler);
      return;
    }
    // Below API O the handler overload is not used, so the callback is registered without the
    // main-looper handler.
    if (sdk < Build.VERSION_CODES.O) {
      AppContextHolder.connectivityManager().registerDefaultNetworkCallback(NetworkCallbacks.INSTANCE);
      return;
    }
    try {
      AppContextHolder.connectivityManager().requestNetwork(networkRequest, NetworkCallbacks.INSTANCE);
    } catch (RuntimeException unused) {
    }
  }
}
