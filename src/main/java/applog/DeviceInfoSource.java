/*
 * A source of OaidResult values for a context, through either queryOaid or loadOaid.
 */
package applog;

import android.content.Context;

public interface DeviceInfoSource {
    OaidResult queryOaid(Context context);

    OaidResult loadOaid(Context context);
}
