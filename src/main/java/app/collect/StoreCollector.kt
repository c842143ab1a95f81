/*
 * Collects values from the store's update flow; only kind 1 writes each one in as the next
 * StoreData version, and other kinds ignore it.
 */
package app.collect

import app.bootstrap.DataStore
import kotlinx.coroutines.flow.FlowCollector

/** Kind 1 applies each collected update to the store as its new data. */
class StoreCollector(private val kind: Int, private val store: DataStore) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (kind == 1) {
            store.state.next(value)
        }
    }
}
