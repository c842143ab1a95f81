/*
 * Holds one value behind a versioned state. initialize reads the value once through the read
 * lambda, and only then completes the initializer's job, so anything that joins that job sees
 * data. Every later value goes through State.next, which installs a StoreData one version past the
 * current state. updateSource hands out the shared update flow for a collector to apply.
 */
package app.bootstrap

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.withContext

/** A state of the store; the version counts the data it has held. */
open class StoreState(val version: Int)

/** The store has not been read yet. */
object UnInitialized : StoreState(0)

class StoreData(val value: Any?, version: Int) : StoreState(version)

/** The store is closed: no read or update follows. */
class FinalState(val cause: Throwable) : StoreState(Int.MAX_VALUE)

class ReadException(val cause: Throwable, version: Int) : StoreState(version)

/** A store of one value: read on initialization, then replaced by each update. */
class DataStore(private val read: suspend () -> Any?) {
    class State(@Volatile var current: StoreState) {
        fun get(): StoreState = current

        /** Replaces the data with the given value, one version on. */
        fun next(value: Any?): StoreData = StoreData(value, current.version + 1).also { current = it }
    }

    class Initializer(val job: CompletableJob = Job())

    class UpdateSource(val flow: MutableSharedFlow<Any?>)

    val state = State(UnInitialized)
    val initializer = Initializer()
    private val updates = UpdateSource(MutableSharedFlow(extraBufferCapacity = 16))

    fun updateSource() = updates

    suspend fun initialize() {
        readData(this, false)
        initializer.job.complete()
    }

    companion object {
        /** Initializes the store on the IO dispatcher. */
        suspend fun run(store: DataStore) = withContext(Dispatchers.IO) { store.initialize() }

        suspend fun readData(store: DataStore, requireLock: Boolean): StoreState = store.state.next(store.read())
    }
}
