/*
 * Gives static access to the application singleton, its context and its connectivity manager, plus
 * two helpers for the Flutter host: plugin registration and edge-to-edge window layout. The
 * accessors read Application.instance or the Application class's static fields, so they need the
 * application to exist first.
 */
package app.context;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Window;

import androidx.core.view.WindowCompat;

import com.zenritec.maschvpn.Application;

import io.flutter.embedding.engine.FlutterEngine;

import io.flutter.plugins.urllauncher.WebViewActivity;

/** Gives the application, its context and connectivity manager, and sets up the Flutter host. */
public final class AppContextHolder {

    public static Application getApplication() {
        return Application.instance;
    }

    public static Context context() {
        return Application.instance.getApplicationContext();
    }

    public static ConnectivityManager connectivityManager() {
        return (ConnectivityManager) Application.connectivityManager.getValue();
    }

    /** Registers the engine's plugins: the URL launcher with its web view activity. */
    public static void configureEngine(FlutterEngine engine) {
        engine.plugins.add(WebViewActivity.class);
    }

    /** With fits false the content is drawn behind the system bars. */
    public static void setEdgeToEdge(Window window, boolean fits) {
        WindowCompat.setDecorFitsSystemWindows(window, fits);
    }
}
