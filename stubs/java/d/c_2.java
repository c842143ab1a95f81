// Stand-in for AndroidX's activity-result lifecycle observer (obfuscated name): joins a key, its
// callback and its contract.
package d;

import android.content.Intent;

import activityresult.ActivityResultCallback;

public final class c_2 {
    public final b.m_2 registry;
    public final String key;
    public final ActivityResultCallback callback;
    public final e.a_2 contract;

    public c_2(b.m_2 registry, String key, ActivityResultCallback callback, e.a_2 contract) {
        this.registry = registry;
        this.key = key;
        this.callback = callback;
        this.contract = contract;
    }

    public void deliver(int resultCode, Intent data) {
        callback.onActivityResult(contract.parseResult(resultCode, data));
    }
}
