package app.bridge;

import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.bootstrap.NetworkMonitorFlow;

import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;
import kotlinx.coroutines.channels.BufferOverflow;
import channels.DispatcherType;

import com.zenritec.maschvpn.Application;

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

  public static final DispatcherType scope;
  public static final NetworkRequest internetRequest;
  public static final Handler mainHandler;

  static {
    CoroutineDispatcher unconfined = Dispatchers.getUnconfined();
    NetworkMonitorFlow block = new NetworkMonitorFlow(2, null);
    CoroutineContext context = CoroutineBuilders.combineContext(EmptyCoroutineContext.INSTANCE, unconfined, true);
    CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
    // The Default dispatcher is added only when the combined context has no interceptor of its
    // own.
    if (context != defaultDispatcher && context.get(ContinuationInterceptor.Key) == null) {
      context = context.plus(defaultDispatcher);
    }
    // The coroutine sends its output into this channel.
    Channel channel = ChannelKt.Channel(0, BufferOverflow.SUSPEND, null);
    DispatcherType coroutine = new DispatcherType(context, channel, false, true);
    coroutine.initParentJob((Job) context.get(Job.Key));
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
