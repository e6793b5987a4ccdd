package assembly;

import android.os.Build;

/**
 * What a crash report tells of the process it ran in.
 */
public final class CrashEnvironment {
    /**
     * Set when the runtime context directory was made on this run.
     */
    public static boolean createdFresh;
    private static CrashEnvironment instance;
    /**
     * Set when the instance is made, so this is the time of the first getInstance call, not of
     * process start.
     */
    public final long startTime = System.currentTimeMillis();
    public final int sdkInt = Build.VERSION.SDK_INT;

    /**
     * Synchronized so two threads cannot each make their own instance.
     */
    public static synchronized CrashEnvironment getInstance() {
        if (instance == null) {
            instance = new CrashEnvironment();
        }
        return instance;
    }
}
