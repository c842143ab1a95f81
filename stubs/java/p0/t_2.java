// Stand-in for AndroidX's FragmentActivity host callbacks (obfuscated name): l is the fragment
// manager, whose C(tag) finds a fragment by tag.
package p0;

import java.util.HashMap;
import java.util.Map;

public final class t_2 {
    public static final class Manager {
        public final Map<String, Object> fragments = new HashMap<>();

        public Object C(String tag) {
            return fragments.get(tag);
        }
    }

    public final Manager l = new Manager();
}
