package battery;

/**
 * The battery as the last BATTERY_CHANGED broadcast told it; -1 until one arrives.
 */
public final class BatteryState {
    public final int kind;
    /**
     * Each field is volatile on its own, so a reader may see level from one broadcast and scale
     * from the next.
     */
    public volatile int level = -1;
    public volatile int scale = -1;
    public volatile int temperature = -1;

    public BatteryState(int kind) {
        this.kind = kind;
    }
}
