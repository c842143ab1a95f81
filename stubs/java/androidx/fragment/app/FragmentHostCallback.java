// Stand-in for AndroidX's FragmentHostCallback: its fragment manager finds a fragment by tag.
package androidx.fragment.app;

import java.util.HashMap;
import java.util.Map;

public final class FragmentHostCallback {
    public static final class FragmentManager {
        public final Map<String, Object> fragments = new HashMap<>();

        public Object findFragmentByTag(String tag) {
            return fragments.get(tag);
        }
    }

    public final FragmentManager fragmentManager = new FragmentManager();
}
