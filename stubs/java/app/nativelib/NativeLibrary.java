// Stand-in for Flutter's MethodCall (method and arguments); kind 22 is the deferred-component
// loader's native library found in an APK (its zip file and entry).
package app.nativelib;

import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public final class NativeLibrary {
    public String method;
    public Object arguments;
    public ZipFile zipFile;
    public ZipEntry zipEntry;

    public NativeLibrary(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public NativeLibrary(int kind, boolean unused) {
    }

    /** The named argument of a map or JSON object, or null. */
    public Object argument(String key) {
        if (arguments instanceof Map) {
            return ((Map<?, ?>) arguments).get(key);
        }
        if (arguments instanceof JSONObject) {
            return ((JSONObject) arguments).opt(key);
        }
        // Other argument types give null here; Flutter's MethodCall throws ClassCastException.
        return null;
    }
}
