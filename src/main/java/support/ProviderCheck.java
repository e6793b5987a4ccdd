/*
 * Declares two boolean queries on a Context: whether something is supported, and whether it is
 * available.
 */
package support;

import android.content.Context;

public interface ProviderCheck {
    boolean isSupported(Context context);

    boolean isAvailable(Context context);
}
