/*
 * Builds a fresh JSON snapshot on each call: the OS release and SDK level, the device model, brand
 * and manufacturer from Build, and the screen density.
 */
package report;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceState {
    public final Context context;

    public DeviceState(Context context) {
        this.context = context;
    }

    public JSONObject snapshot() {
        JSONObject json = new JSONObject();
        try {
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("os_api", Build.VERSION.SDK_INT);
            json.put("device_model", Build.MODEL);
            json.put("device_brand", Build.BRAND);
            json.put("device_manufacturer", Build.MANUFACTURER);
            // Read from the context's current resources, so it reflects the configuration in force
            // at each call.
            json.put("display_density", context.getResources().getDisplayMetrics().densityDpi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
