/*
 * Builds a coroutine the way launch does. An exception that fails the job goes to the context's
 * CoroutineExceptionHandler, or to global handling when there is none, and returning true marks it
 * as handled.
 */
@file:OptIn(InternalCoroutinesApi::class)

package coroutines

import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException
import kotlin.coroutines.CoroutineContext

/** The coroutine that launch builds: a failure goes to the context's exception handler. */
class StandaloneCoroutine(parentContext: CoroutineContext, initParentJob: Boolean, active: Boolean) :
    AbstractCoroutine<Unit>(parentContext, initParentJob, active) {
    override fun handleJobException(exception: Throwable): Boolean {
        handleCoroutineException(context, exception)
        return true
    }
}
