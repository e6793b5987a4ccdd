package applog;

public final class CpuTicks {

    /**
     * Milliseconds in one clock tick of /proc's CPU times, which Linux gives in USER_HZ (100 a second).
     */
    public static long msPerTick() {
        // 1000 ms divided by 100 ticks gives 10 ms per tick.
        return 1000L / 100;
    }
}
