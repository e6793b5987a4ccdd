/*
 * Holds one Context, fixed at construction, and does nothing else.
 */
package common;

import android.content.Context;

public final class LogSource {
    public final Context context;

    public LogSource(Context context) {
        this.context = context;
    }
}
