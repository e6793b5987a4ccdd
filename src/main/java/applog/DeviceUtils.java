/*
 * Static helpers used around the app log. Metrics events become JSON objects, cursors are closed
 * without throwing, and work is started on a thread of its own. The sampler runnable copies the
 * process id into the main-looper monitor's state, so that MonitorListener can read the thread's
 * CPU time.
 */
package applog;

import android.database.Cursor;
import android.os.Process;

import app.device.DeviceInfoHolder;
import app.device.MonitorState;

import java.util.Arrays;
import java.util.List;

import metrics.MetricsEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceUtils {

    public static JSONObject eventToJson(MetricsEvent event) {
        JSONObject json = new JSONObject();
        try {
            // Called first, so the fixed keys below replace any keys of the same name that the
            // event put; on a JSONException, the object built so far is returned.
            event.fillParams(json);
            json.put("metrics_name", event.metricsName());
            json.put("metrics_category", event.metricsCategory());
            json.put("event_type", event.eventType());
            json.put("value", event.defaultValue());
            json.put("dimension_keys", new JSONArray(event.dimensionKeys()));
            json.put("extra_keys", new JSONArray(event.extraKeys()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static List<String> defaultDimensionKeys() {
        // Fixed-size list: adding to it throws UnsupportedOperationException.
        return Arrays.asList("metrics_category", "metrics_name");
    }

    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable ignored) {
            }
        }
    }

    public static void runAsync(Runnable runnable) {
        // Each call starts a new thread; none are pooled or reused.
        new Thread(runnable, "applog-async").start();
    }

    /**
     * Gives the monitor the main thread's id, which on Android is the process id, so that its CPU time can be read.
     */
    public static Runnable createSampler() {
        return () -> {
            // With no monitor state set, the runnable does nothing and threadId stays -1, so
            // CPU-time lookups are skipped.
            MonitorState state = DeviceInfoHolder.monitorConfig;
            if (state != null) {
                state.threadId = Process.myPid();
            }
        };
    }
}
