// Stand-in for Flutter's FlutterFragmentActivity: builds the engine in onCreate and hands it to
// configureFlutterEngine; keeps the activity-result registry, its request counter, the lifecycle
// following the activity's, and the fragment lookup.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentHostCallback;
import androidx.lifecycle.h_2;
import androidx.lifecycle.o;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.concurrent.atomic.AtomicInteger;

public class FlutterFragmentActivity extends Activity {
    public static final class FragmentController {
        public final Object host = new FragmentHostCallback();
    }

    public final b.m_2 activityResultRegistry = new b.m_2(this);
    public final AtomicInteger nextLocalRequestCode = new AtomicInteger();
    public final o lifecycleRegistry = new o();
    public FlutterFragment flutterFragment;
    public final FragmentController fragments = new FragmentController();
    public FlutterEngine engine;

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleRegistry.c = h_2.CREATED;
        engine = new FlutterEngine();
        configureFlutterEngine(engine);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleRegistry.c = h_2.STARTED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleRegistry.c = h_2.RESUMED;
    }

    @Override
    protected void onPause() {
        lifecycleRegistry.c = h_2.STARTED;
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleRegistry.c = h_2.CREATED;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        lifecycleRegistry.c = h_2.DESTROYED;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!activityResultRegistry.dispatchResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
