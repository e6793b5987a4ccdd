package monitor;

import java.util.Map;

/**
 * What the library's caller hands in for crash reports: the common params and the ids.
 */
public final class AppConfig {

    public interface CommonParams {
        Map getParams();
    }

    public interface Ids {
        String getDeviceId();
    }

    /**
     * Both stay null until a caller sets them, and ids() returns null until then.
     */
    public static CommonParams common;
    public static Ids deviceIds;

    public static Ids ids() {
        return deviceIds;
    }
}
