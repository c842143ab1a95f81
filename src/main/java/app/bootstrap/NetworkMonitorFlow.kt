/*
 * Tracks the current network inside an actor and passes it to listeners and to callers waiting for
 * it. Events are handled one at a time from the actor's channel, so the listener map, the current
 * network and the queue of waiting requests are only touched from that loop. The platform callback
 * is registered with the first listener and unregistered when the last one leaves.
 */
package app.bootstrap

import android.net.Network
import app.bridge.AddListener
import app.bridge.GetNetwork
import app.bridge.NetworkAvailable
import app.bridge.NetworkChanged
import app.bridge.NetworkEvent
import app.bridge.NetworkLost
import app.bridge.NetworkMonitor
import app.bridge.NetworkCallbacks
import app.bridge.RemoveListener
import app.context.AppContextHolder.connectivityManager
import com.zenritec.maschvpn.bg.NetworkBinder
import kotlin.coroutines.Continuation
import kotlinx.coroutines.channels.ActorScope

/** Runs the starting value through each step in order. */
internal fun applySteps(steps: List<*>, followUps: ArrayList<Any?>): suspend (Any?) -> Any? = { startingData ->
    for (step in steps) {
        // any present entry is rejected
        if (step != null) throw ClassCastException()
        // With a null entry this throws too, so only an empty list returns the starting value.
        throw NullPointerException()
    }
    startingData
}

/** Tracks the current network and notifies the registered listeners of its changes. */
internal val networkMonitorActor: suspend ActorScope<NetworkEvent>.() -> Unit = {
    val listeners = LinkedHashMap<NetworkBinder, (Network?) -> Unit>()
    var currentNetwork: Network? = null
    val pendingRequests = ArrayList<GetNetwork>()
    for (event in channel) {
        when (event) {
            is AddListener -> {
                // The callback is registered only for the first listener, not again for later
                // ones.
                if (listeners.isEmpty()) {
                    NetworkMonitor.registerNetworkCallback()
                }
                val listener = event.listener
                // Every listener is stored under the same key, so adding one replaces the previous
                // one and the map holds at most one entry.
                listeners[NetworkBinder.INSTANCE] = listener
                val network = currentNetwork
                // A new listener gets the known network at once instead of waiting for the next
                // event.
                if (network != null) {
                    listener(network)
                }
            }
            is GetNetwork -> {
                if (listeners.isEmpty()) {
                    // Thrown inside the loop, this ends the actor, so later events are no longer
                    // handled.
                    throw IllegalStateException("Getting network without any listeners is not supported")
                }
                if (currentNetwork != null) {
                    event.network.complete(currentNetwork)
                    continue
                }
                // With no network known yet, the request waits for the next NetworkAvailable.
                pendingRequests.add(event)
            }
            is RemoveListener -> {
                // The network and callback are cleared only when this removal leaves the map
                // empty, and runCatching swallows any failure from unregistering.
                if (listeners.isNotEmpty() && listeners.remove(NetworkBinder.INSTANCE) != null && listeners.isEmpty()) {
                    currentNetwork = null
                    runCatching {
                        connectivityManager().unregisterNetworkCallback(NetworkCallbacks)
                    }
                }
            }
            is NetworkAvailable -> {
                currentNetwork = event.network
                for (request in pendingRequests) {
                    request.network.complete(event.network)
                }
                // Clearing the queue makes each waiting request complete only once.
                pendingRequests.clear()
                for (listener in listeners.values) {
                    listener(currentNetwork)
                }
            }
            is NetworkChanged -> {
                // Changes to any network other than the tracked one are ignored.
                if (currentNetwork == event.network) {
                    for (listener in listeners.values) {
                        listener(currentNetwork)
                    }
                }
            }
            is NetworkLost -> {
                // Losing a network that is not the current one changes nothing and notifies
                // nobody.
                if (currentNetwork == event.network) {
                    currentNetwork = null
                    for (listener in listeners.values) {
                        listener(null)
                    }
                }
            }
        }
    }
}

/** The actor block that [NetworkMonitor] starts: runs [networkMonitorActor] over the actor's channel. */
class NetworkMonitorFlow(arity: Int, completion: Continuation<*>?) : suspend (ActorScope<NetworkEvent>) -> Unit {
    /**
     * Hands the actor scope straight to networkMonitorActor, which runs until the channel closes
     * or a handler throws.
     */
    override suspend fun invoke(scope: ActorScope<NetworkEvent>) = networkMonitorActor(scope)
}
