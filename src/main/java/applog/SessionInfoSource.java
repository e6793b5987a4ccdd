/*
 * Session data fixed at construction. The init config and header JSON are public fields, while the
 * ssid, uuid and uuid type are reached only through getters. Nothing is checked, so any of them
 * may be null.
 */
package applog;

import org.json.JSONObject;

public final class SessionInfoSource {
    public final InitConfig initConfig;
    public final JSONObject header;
    private final String ssid;
    private final String uuid;
    private final String uuidType;

    public SessionInfoSource(InitConfig initConfig, JSONObject header, String ssid, String uuid, String uuidType) {
        this.initConfig = initConfig;
        this.header = header;
        this.ssid = ssid;
        this.uuid = uuid;
        this.uuidType = uuidType;
    }

    public String getSsid() {
        return ssid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUuidType() {
        return uuidType;
    }
}
