package looper;

import app.device.LooperPrinter;

/**
 * The printer installed as the main Looper's message logging.
 */
public final class LooperHook {
    public static boolean installed;
    public static LooperPrinter printer;
}
