// Stand-in for the url_launcher plugin's web view activity: while it exists, a "close action"
// broadcast finishes it.
package io.flutter.plugins.urllauncher;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import app.receiver.ServiceStateReceiver;

public class WebViewActivity extends Activity {
    private final ServiceStateReceiver closeReceiver = new ServiceStateReceiver(0, this);

    /**
     * Unlike the plugin's activity, this stub creates and loads no WebView; it only registers the
     * close receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(closeReceiver, new IntentFilter("close action"), Context.RECEIVER_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }
}
