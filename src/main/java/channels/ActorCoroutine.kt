/*
 * Pairs an event channel with the coroutine that drains it. The actor is itself the receiving
 * side, because it delegates to the channel. Its coroutine context is that of the coroutine made
 * in start, so reading it before start throws. initParentJob must run before start for the parent
 * to be joined. When the coroutine completes for any reason, the channel is cancelled, so later
 * sends fail.
 */
package channels

import app.bridge.NetworkEvent
import coroutines.StandaloneCoroutine
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ActorScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlin.coroutines.CoroutineContext

/** An actor: a coroutine that consumes the events sent to its channel with [dispatch]. */
class ActorCoroutine(
    private val parentContext: CoroutineContext,
    override val channel: Channel<NetworkEvent>,
    initParentJob: Boolean,
    private val active: Boolean,
) : ActorScope<NetworkEvent>, ReceiveChannel<NetworkEvent> by channel {
    private var parent: Job? = null
    private lateinit var coroutine: StandaloneCoroutine

    override val coroutineContext: CoroutineContext get() = coroutine.coroutineContext

    fun initParentJob(parent: Job?) {
        this.parent = parent
    }

    fun start(start: CoroutineStart, receiver: Any?, block: suspend (ActorScope<NetworkEvent>) -> Unit) {
        val context = if (parent != null) parentContext + parent!! else parentContext
        coroutine = StandaloneCoroutine(context, true, active)
        coroutine.invokeOnCompletion { channel.cancel() }
        coroutine.start(start, this, block)
    }

    suspend fun send(event: NetworkEvent) = channel.send(event)
}
