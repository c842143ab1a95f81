// Stand-in for AndroidX's ActivityResultRegistry: each registered key gets a request code; a
// launch starts the activity for a result, and the result goes to the observers registered under
// the key.
package activityresult;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ActivityResultRegistry {
    public final Activity activity;
    /** Key to its LifecycleContainer. */
    public final LinkedHashMap keyToLifecycleContainers = new LinkedHashMap();
    private final Map<String, Integer> codes = new HashMap<>();
    private final Map<Integer, String> keys = new HashMap<>();

    public ActivityResultRegistry(Activity activity) {
        this.activity = activity;
    }

    public void registerKey(String key) {
        if (!codes.containsKey(key)) {
            // Codes count up from 0x10000 here; AndroidX draws them at random.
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
        LifecycleContainer container = (LifecycleContainer) keyToLifecycleContainers.get(key);
        if (container != null) {
            // Results are delivered at once to every observer; AndroidX waits until the lifecycle
            // is started.
            for (Object observer : container.observers) {
                ((ResultObserver) observer).deliver(resultCode, data);
            }
        }
        return true;
    }
}
