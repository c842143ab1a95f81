// Stand-in for AndroidX's LifecycleRegistry (obfuscated name): the owner's state (c) and its
// observers (a adds one).
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public final class o {
    public h_2 c = h_2.INITIALIZED;
    public final List<Object> observers = new ArrayList<>();

    public void a(Object observer) {
        observers.add(observer);
    }
}
