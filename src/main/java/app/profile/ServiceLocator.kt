/*
 * Holds a single instance that is created lazily on the first getInstance call and shared after
 * that.
 */
package app.profile

/** The process-wide registry of the deferred-component helpers. */
class ServiceLocator private constructor() {
    companion object {
        private val shared by lazy { ServiceLocator() }

        @JvmStatic
        fun getInstance(): ServiceLocator = shared
    }
}
