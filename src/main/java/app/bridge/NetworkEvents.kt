/*
 * Defines the messages that carry network changes and listener requests into the network monitor's
 * actor, and the system callback that produces the change messages. Each callback blocks its
 * thread in runBlocking until the actor's channel accepts the event, so events keep the order the
 * system reports them in.
 */
package app.bridge

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking

/** The events that the network monitor's actor consumes. */
sealed class NetworkEvent

class AddListener(val listener: (Network?) -> Unit) : NetworkEvent()

class RemoveListener : NetworkEvent()

/** A request for the current network, answered through [network] once one is known. */
class GetNetwork(val network: CompletableDeferred<Network>) : NetworkEvent()

class NetworkAvailable(val network: Network) : NetworkEvent()

class NetworkChanged(val network: Network) : NetworkEvent()

class NetworkLost(val network: Network) : NetworkEvent()

/** The system's network callback: each change is sent into the monitor's actor. */
object NetworkCallbacks : ConnectivityManager.NetworkCallback() {
    private fun send(event: NetworkEvent) = runBlocking { NetworkMonitor.actor.send(event) }

    override fun onAvailable(network: Network) = send(NetworkAvailable(network))

    /**
     * Capability changes and link-property changes both become NetworkChanged, so the actor cannot
     * tell them apart.
     */
    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) =
        send(NetworkChanged(network))

    override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) = send(NetworkChanged(network))

    override fun onLost(network: Network) = send(NetworkLost(network))
}
