/*
 * Runs one of several suspend tasks on a data store or service controller, chosen by an integer
 * label set at construction.
 */
package app.bootstrap

import app.collect.StoreCollector
import com.zenritec.maschvpn.bg.ServiceController
import kotlinx.coroutines.flow.conflate

internal class SuspendTaskLambda(private val receiver: Any?, private val label: Int) {
    suspend fun invoke(): Any? {
        return when (label) {
            0 -> {
                DataStore.run(receiver as DataStore)
                Unit
            }
            1 -> {
                val store = receiver as DataStore
                // Collection starts only after the store's initializer job finishes, and conflate
                // lets a slow collector skip to the newest update.
                store.initializer.job.join()
                store.updateSource().flow.conflate().collect(StoreCollector(1, store))
                Unit
            }
            2 -> {
                val store = receiver as DataStore
                val state = store.state
                if (state.get() is FinalState) {
                    return state.get()
                }
                try {
                    store.initialize()
                } catch (e: Throwable) {
                    return ReadException(e, -1)
                }
                DataStore.readData(store, false)
            }
            else -> {
                ServiceController.run(receiver as ServiceController)
                Unit
            }
        }
    }
}
