/*
 * A process-wide singleton that writes a warning to logcat, prefixed with the category number and
 * carrying the throwable.
 */
package metrics;

import android.util.Log;

public final class LogManager {
    private static final LogManager INSTANCE = new LogManager();

    public static LogManager getInstance() {
        return INSTANCE;
    }

    public void log(int category, Throwable throwable, String message) {
        Log.w("LogManager", category + ": " + message, throwable);
    }
}
