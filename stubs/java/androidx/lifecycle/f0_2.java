// Stand-in for AndroidX's ViewModel (obfuscated name).
package androidx.lifecycle;

public abstract class f0_2 {
}
