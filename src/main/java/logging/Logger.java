/*
 * A process-wide LogPrinter that sends info and error lines to logcat under one tag. Each line is
 * prefixed by its category number and built with String.format, so a malformed format throws.
 */
package logging;

import android.util.Log;

public final class Logger implements LogPrinter {
    private static final Logger INSTANCE = new Logger();

    public static LogPrinter get() {
        return INSTANCE;
    }

    @Override
    public void info(int category, Throwable throwable, String format, Object... args) {
        Log.i("Logger", category + ": " + String.format(format, args), throwable);
    }

    @Override
    public void error(int category, Throwable throwable, String format, Object... args) {
        Log.e("Logger", category + ": " + String.format(format, args), throwable);
    }
}
