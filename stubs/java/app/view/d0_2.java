// Stand-in for AndroidX's ViewCompat (obfuscated name): a is a field it looks up by reflection,
// null where the platform has none.
package app.view;

import java.lang.reflect.Field;

public final class d0_2 {
    public static Field a;
}
