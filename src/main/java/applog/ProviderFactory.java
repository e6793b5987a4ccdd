/*
 * Reports, as a Boolean, whether a content provider with the authority given in the code is
 * present on the device. It does this by acquiring a client for that provider and releasing it at
 * once.
 */
package applog;

import android.content.ContentProviderClient;
import android.content.Context;

import support.ContextCheck;

/**
 * Tells whether the device has the id provider that DeviceInfoHolder queries.
 */
public final class ProviderFactory implements ContextCheck {
    public final int kind;

    public ProviderFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Object check(Context context) {
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient("com.meizu.flyme.openidsdk");
        if (client == null) {
            return false;
        }
        // Closed right away because only the provider's presence matters, and the client keeps its
        // reference to the provider until closed.
        client.close();
        return true;
    }
}
