package app.bridge

import android.content.Intent
import android.os.Build
import app.AppContextHolder
import app.bootstrap.StartIntentCoroutine
import app.vpn.SelectorFunction
import com.zenritec.maschvpn.bg.NetworkBinder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Service startup coroutine
 *
 * Builds the service intent on the IO dispatcher and starts the service,
 * as a foreground service from Android O on.
 */
suspend fun startIntentService() {
    // The cast throws ClassCastException if the built value is not an Intent.
    val intent = withContext(Dispatchers.IO) { StartIntentCoroutine() } as Intent

    val application = AppContextHolder.application()

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // From Android O the service must call startForeground soon after this start, or the
        // system stops it.
        application.startForegroundService(intent)
    } else {
        application.startService(intent)
    }
}

/**
 * Network binding update
 *
 * Runs a selector block on the network monitor, then passes the active
 * network from the connectivity manager to the network binder.
 */
suspend fun updateNetworkBinding() {
    NetworkMonitor.scope.dispatch(SelectorBlock(SelectorFunction(2)))

    val connectivityManager = AppContextHolder.connectivityManager()
    // Null when no network is active; passed on unchanged.
    val activeNetwork = connectivityManager.activeNetwork

    NetworkBinder.updateDefaultInterface(activeNetwork)
}

/**
 * Dispatches a NoopBlock to the network monitor scope.
 */
suspend fun dispatchNoop() {
    NetworkMonitor.scope.dispatch(NoopBlock())
}
