// Stand-in for AndroidX's AccessibilityActionCompat (obfuscated name): a is the platform action.
package e0;

public final class b_2 {
    public final Object a;

    public b_2(Object action) {
        this.a = action;
    }
}
