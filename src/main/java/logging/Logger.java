/*
 * Writes each message to logcat at a priority mapped from its level letter. Once init has set the
 * file, it also appends the message with a millisecond timestamp to debug.log. log is
 * synchronized, so lines appended from different threads do not interleave. Before init, or when
 * the file cannot be written, only logcat gets the message.
 */
package logging;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The app's log: timestamped lines to logcat and, once initialised, to debug.log in the files dir. */
public final class Logger {

    public static volatile File logFile;

    public static void init(Context context) {
        logFile = new File(context.getFilesDir(), "debug.log");
    }

    public static void log(String message) {
        log("D", message);
    }

    public static void info(String message) {
        log("I", message);
    }

    public static void error(String message) {
        log("E", message);
    }

    /** The level is one of the logcat letters: D, I, W or E. */
    public static synchronized void log(String level, String message) {
        // Any level other than E, W or I, null included, maps to DEBUG.
        int priority = "E".equals(level) ? Log.ERROR : "W".equals(level) ? Log.WARN : "I".equals(level) ? Log.INFO : Log.DEBUG;
        Log.println(priority, "MaschVPN", message);
        File file = logFile;
        if (file == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(time + " " + level + " " + message + "\n");
        } catch (IOException e) {
            Log.e("MaschVPN", "log file not writable: " + e);
        }
    }
}
