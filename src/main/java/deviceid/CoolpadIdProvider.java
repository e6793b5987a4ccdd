/*
 * Holds the Context given at construction and nothing else.
 */
package deviceid;

import android.content.Context;

public final class CoolpadIdProvider {
    public final Context context;

    public CoolpadIdProvider(Context context) {
        this.context = context;
    }
}
