// Stand-in for AndroidX's ActivityResultRegistry (obfuscated name): each registered key gets a
// request code; a launch starts the activity for a result, and the result goes to the observers
// registered under the key.
package b;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class m_2 {
    public final Activity activity;
    /** Key to its container (d.e_2). */
    public final LinkedHashMap c = new LinkedHashMap();
    private final Map<String, Integer> codes = new HashMap<>();
    private final Map<Integer, String> keys = new HashMap<>();

    public m_2(Activity activity) {
        this.activity = activity;
    }

    public void d(String key) {
        if (!codes.containsKey(key)) {
            int code = 0x10000 + codes.size();
            codes.put(key, code);
            keys.put(code, key);
        }
    }

    public void launch(String key, Intent intent) {
        activity.startActivityForResult(intent, codes.get(key));
    }

    /** False when the request code is not one of this registry's. */
    public boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        String key = keys.get(requestCode);
        if (key == null) {
            return false;
        }
        d.e_2 container = (d.e_2) c.get(key);
        if (container != null) {
            for (Object observer : container.b) {
                ((d.c_2) observer).deliver(resultCode, data);
            }
        }
        return true;
    }
}
