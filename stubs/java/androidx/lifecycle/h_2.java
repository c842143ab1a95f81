// Stand-in for AndroidX's Lifecycle.State (obfuscated name).
package androidx.lifecycle;

public enum h_2 {
    DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED
}
