/*
 * Holds the log's shared preferences, the caller's InitConfig and a JSON array of blocked events,
 * grouped together without any checks.
 */
package applog;

import android.content.SharedPreferences;

import org.json.JSONArray;

public final class AppConfigState {
    public final SharedPreferences prefs;
    public final InitConfig initConfig;
    public final JSONArray blockedEvents;

    public AppConfigState(SharedPreferences prefs, InitConfig initConfig, JSONArray blockedEvents) {
        this.prefs = prefs;
        this.initConfig = initConfig;
        this.blockedEvents = blockedEvents;
    }
}
