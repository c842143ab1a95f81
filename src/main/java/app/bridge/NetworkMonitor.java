package app.bridge;

import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.bootstrap.NetworkMonitorFlow;

import channels.Channel;
import channels.ChannelFactory;
import channels.DispatcherType;

import com.zenritec.maschvpn.Application;

import common.AppContextHolder;

import coroutinecontext.CoroutineContext;
import coroutinecontext.EmptyContext;
import coroutinecontext.InterceptorKey;

import app.coroutines.CoroutineBuilders;
import coroutines.CoroutineStart;
import app.coroutines.Dispatchers;
import coroutines.Job;
import coroutines.JobKey;
import coroutines.UnconfinedDispatcher;

import scheduling.SchedulerDispatcher;

/**
 * Starts a channel-backed coroutine and registers a network callback for networks with internet
 * capability.
 */
public final class NetworkMonitor {

  public static final DispatcherType scope;
  public static final NetworkRequest internetRequest;
  public static final Handler mainHandler;

  static {
    UnconfinedDispatcher unconfined = Dispatchers.Unconfined;
    NetworkMonitorFlow block = new NetworkMonitorFlow(2, null);
    CoroutineContext context = CoroutineBuilders.combineContext(EmptyContext.INSTANCE, unconfined, true);
    SchedulerDispatcher defaultDispatcher = Dispatchers.Default;
    // The Default dispatcher is added only when the combined context has no interceptor of its
    // own.
    if (context != defaultDispatcher && context.get(InterceptorKey.INSTANCE) == null) {
      context = context.plus(defaultDispatcher);
    }
    // The coroutine sends its output into this channel.
    Channel channel = ChannelFactory.create(0, null, 6);
    DispatcherType coroutine = new DispatcherType(context, channel, false, true);
    coroutine.initParentJob((Job) context.get(JobKey.INSTANCE));
    coroutine.start(CoroutineStart.DEFAULT, coroutine, block);
    scope = coroutine;
    NetworkRequest.Builder builder = new NetworkRequest.Builder();
    // Platform capabilities 12, 13 and 15: internet, not restricted, not VPN. Only networks
    // matching all three satisfy the request.
    builder.addCapability(12);
    builder.addCapability(13);
    builder.addCapability(15);
    NetworkRequest build = builder.build();
    internetRequest = build;
    // All callbacks are delivered on the main thread from API 26 upward.
    mainHandler = new Handler(Looper.getMainLooper());
  }

  public static final void registerNetworkCallback() {
    // Picks the registration call by API level. Below 28 only the default network is tracked, and
    // the request is not used.
    int i = Build.VERSION.SDK_INT;
    Handler handler = mainHandler;
    NetworkRequest networkRequest = internetRequest;
    if (31 <= i) {
      Application application = Application.instance;
      AppContextHolder.connectivityManager()
          .registerBestMatchingNetworkCallback(networkRequest, NetworkCallbacks.INSTANCE, handler);
      return;
    }
    if (28 <= i && i < 31) {
      Application application = Application.instance;
      AppContextHolder.connectivityManager()
          .requestNetwork(networkRequest, NetworkCallbacks.INSTANCE, handler);
      return;
    }
    if (26 <= i && i < 28) {
      Application application = Application.instance;
      AppContextHolder.connectivityManager()
          .registerDefaultNetworkCallback(NetworkCallbacks.INSTANCE, handler);
      return;
    }
    if (i < 26) {
      Application application = Application.instance;
      // This overload has no handler, so callbacks arrive on a connectivity thread and not the
      // main thread.
      AppContextHolder.connectivityManager().registerDefaultNetworkCallback(NetworkCallbacks.INSTANCE);
      return;
    }
    try {
      Application application = Application.instance;
      AppContextHolder.connectivityManager().requestNetwork(networkRequest, NetworkCallbacks.INSTANCE);
    } catch (RuntimeException unused) {
    }
  }
}
