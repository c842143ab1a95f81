// Stand-in for Flutter's FlutterFragmentActivity: builds the engine in onCreate and hands it to
// configureFlutterEngine; keeps the activity-result registry, its request counter, the lifecycle
// following the activity's, and the fragment lookup.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import activityresult.ActivityResultRegistry;

import androidx.fragment.app.FragmentHostCallback;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Extends Activity here, unlike Flutter's FlutterFragmentActivity, which extends AndroidX
 * FragmentActivity.
 */
public class FlutterFragmentActivity extends Activity implements LifecycleOwner {
    public static final class FragmentController {
        public final Object host = new FragmentHostCallback();
    }

    public final ActivityResultRegistry activityResultRegistry = new ActivityResultRegistry(this);
    public final AtomicInteger nextLocalRequestCode = new AtomicInteger();
    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    public FlutterFragment flutterFragment;
    public final FragmentController fragments = new FragmentController();
    public FlutterEngine engine;

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        // Flutter obtains the engine through its FlutterFragment, which then calls
        // configureFlutterEngine; this stub builds one directly and configures it at once.
        engine = new FlutterEngine();
        configureFlutterEngine(engine);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!activityResultRegistry.dispatchResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
