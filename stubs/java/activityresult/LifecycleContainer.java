// Stand-in for AndroidX's ActivityResultRegistry.LifecycleContainer: a key's lifecycle and the
// observers registered on it.
package activityresult;

import androidx.lifecycle.LifecycleRegistry;

import java.util.ArrayList;

public final class LifecycleContainer {
    public final LifecycleRegistry lifecycle;
    /**
     * Adding here does not add to the lifecycle, as AndroidX's addObserver does.
     */
    public final ArrayList observers = new ArrayList();

    public LifecycleContainer(LifecycleRegistry lifecycle) {
        this.lifecycle = lifecycle;
    }
}
