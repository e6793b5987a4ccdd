package orientation;

public enum Orientation {
    PORTRAIT,
    LANDSCAPE_RIGHT,
    PORTRAIT_UPSIDE_DOWN,
    LANDSCAPE_LEFT;

    /**
     * The orientation nearest to an angle in degrees from OrientationEventListener.
     */
    public static Orientation of(int angle) {
        // Adding 45 rounds to the nearest quarter. 44 gives 0 (PORTRAIT), 46 gives 1
        // (LANDSCAPE_RIGHT), and 350 gives 4, which % 4 wraps to PORTRAIT. Angles must be 0 to
        // 359, as the listener reports them.
        return values()[((angle + 45) / 90) % 4];
    }
}
