// Stand-in for the native-library loader's logger: each message formatted from its arguments.
package app.channel;

import android.util.Log;

public class InstallLogger {
    public void log(Object[] args, String format) {
        Log.d("InstallLogger", String.format(format, args));
    }
}
