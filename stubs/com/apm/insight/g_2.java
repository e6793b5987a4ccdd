// Stand-in for the crash SDK's global state: the application context and the looper-monitor switch,
// both set by the library's caller.
package com.apm.insight;

import android.content.Context;

public final class g_2 {
    public static Context a;
    public static boolean q;
}
