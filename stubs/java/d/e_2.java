// Stand-in for AndroidX's ActivityResultRegistry.LifecycleContainer (obfuscated name).
package d;

import androidx.lifecycle.o;

import java.util.ArrayList;

public final class e_2 {
    public final o a;
    public final ArrayList b = new ArrayList();

    public e_2(o lifecycle) {
        this.a = lifecycle;
    }
}
