// Stand-in for AndroidX's activity-result lifecycle observer: joins a key, its callback and its
// contract. The registry hands it each result directly, so lifecycle events change nothing.
package activityresult;

import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class ResultObserver implements LifecycleEventObserver {
    public final ActivityResultRegistry registry;
    public final String key;
    public final ActivityResultCallback callback;
    public final StartActivityForResult contract;

    public ResultObserver(ActivityResultRegistry registry, String key, ActivityResultCallback callback,
            StartActivityForResult contract) {
        this.registry = registry;
        this.key = key;
        this.callback = callback;
        this.contract = contract;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
    }

    public void deliver(int resultCode, Intent data) {
        callback.onActivityResult(contract.parseResult(resultCode, data));
    }
}
