/*
 * Builds a new coroutine's context by plain addition, so elements of appended replace elements of
 * original that have the same key.
 */
package app.coroutines

import kotlin.coroutines.CoroutineContext

/** The context of a new coroutine, as kotlinx.coroutines folds it (no copyable thread-context elements are used here). */
object CoroutineBuilders {
    @JvmStatic
    fun combineContext(original: CoroutineContext, appended: CoroutineContext, isNewCoroutine: Boolean): CoroutineContext =
        original + appended
}
