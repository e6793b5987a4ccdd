package applog;

import android.system.Os;
import android.system.OsConstants;

public final class CpuTicks {
    private static long msPerTick = -1L;

    /**
     * Milliseconds in one clock tick of /proc's CPU times.
     */
    public static long msPerTick() {
        if (msPerTick < 0) {
            msPerTick = 1000L / Os.sysconf(OsConstants._SC_CLK_TCK);
        }
        return msPerTick;
    }
}
