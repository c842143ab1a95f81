package app.bridge

import android.content.Intent
import android.net.Network
import android.os.Build
import app.context.AppContextHolder
import app.bootstrap.StartIntentCoroutine
import app.vpn.SelectorFunction
import com.zenritec.maschvpn.bg.NetworkBinder
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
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
    val intent = withContext(Dispatchers.IO, StartIntentCoroutine(2, null, 1) as suspend CoroutineScope.() -> Any) as Intent

    val application = AppContextHolder.getApplication()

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
 * Adds a selector listener to the network monitor, then passes the active
 * network from the connectivity manager to the network binder.
 */
suspend fun updateNetworkBinding() {
    NetworkMonitor.actor.send(AddListener(SelectorFunction(2) as (Network?) -> Unit))

    val connectivityManager = AppContextHolder.connectivityManager()
    // Null when no network is active; passed on unchanged.
    val activeNetwork = connectivityManager.activeNetwork

    NetworkBinder.updateDefaultInterface(activeNetwork)
}

/**
 * Sends a RemoveListener to the network monitor actor.
 */
suspend fun dispatchNoop() {
    NetworkMonitor.actor.send(RemoveListener())
}

/** The coroutine block that Java launches: variant 0 runs [startIntentService], 1 [updateNetworkBinding], 2 [dispatchNoop]. */
class ServiceLaunchLambda(arity: Int, completion: Continuation<*>?, private val variant: Int) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = when (variant) {
        0 -> startIntentService()
        1 -> updateNetworkBinding()
        else -> dispatchNoop()
    }
}
