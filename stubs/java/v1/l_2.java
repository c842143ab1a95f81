// Stand-in for Flutter's FlutterActivity (obfuscated name): builds the engine in onCreate and
// hands it to h(engine), as Flutter calls configureFlutterEngine; keeps the activity-result
// registry (m), its request counter (l), the lifecycle (e) following the activity's, and the
// fragment lookup (B, w).
package v1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.h_2;
import androidx.lifecycle.o;

import java.util.concurrent.atomic.AtomicInteger;

public class l_2 extends Activity {
    public static final class FragmentController {
        public final Object f = new p0.t_2();
    }

    public final b.m_2 m = new b.m_2(this);
    public final AtomicInteger l = new AtomicInteger();
    public final o e = new o();
    public k_2 B;
    public final FragmentController w = new FragmentController();
    public w1.c_2 engine;

    public void h(w1.c_2 flutterEngine) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        e.c = h_2.CREATED;
        engine = new w1.c_2();
        h(engine);
    }

    @Override
    protected void onStart() {
        super.onStart();
        e.c = h_2.STARTED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        e.c = h_2.RESUMED;
    }

    @Override
    protected void onPause() {
        e.c = h_2.STARTED;
        super.onPause();
    }

    @Override
    protected void onStop() {
        e.c = h_2.CREATED;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        e.c = h_2.DESTROYED;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!m.dispatchResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
