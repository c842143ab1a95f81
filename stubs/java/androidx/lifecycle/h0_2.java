// Stand-in for AndroidX's ViewModelProvider.Factory (obfuscated name): b creates a view model.
package androidx.lifecycle;

public interface h0_2 {
    f0_2 b(Class<?> modelClass);
}
