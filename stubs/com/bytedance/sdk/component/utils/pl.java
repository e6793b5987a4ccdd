// Stand-in for an ad SDK's logging helper: it logs the throwable.
package com.bytedance.sdk.component.utils;

import android.util.Log;

public final class pl {

    public static void xj(Throwable throwable) {
        Log.w("pl", throwable);
    }
}
