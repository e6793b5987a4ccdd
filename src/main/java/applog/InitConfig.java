package applog;

/**
 * The settings a caller starts the log with.
 */
public final class InitConfig {
    /**
     * Stored as given; null is not rejected.
     */
    public final String appId;

    public InitConfig(String appId) {
        this.appId = appId;
    }
}
