/*
 * Builds a JSON header object. create seeds it with the package name, then putParams and
 * putDeviceInfo copy entries from a map or from another JSON object into it. Each copy goes
 * through one setter that prints the stack trace of a JSONException instead of throwing it.
 */
package reportheader;

import android.content.Context;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class HeaderBuilder {
    public final JSONObject json = new JSONObject();

    public static HeaderBuilder create(Context context) {
        HeaderBuilder builder = new HeaderBuilder();
        builder.set("package", context.getPackageName());
        return builder;
    }

    public void putParams(Map params) {
        // Keys pass through String.valueOf, so a null key becomes "null", and a key equal to an
        // earlier one replaces that earlier value.
        for (Object entry : params.entrySet()) {
            set(String.valueOf(((Map.Entry) entry).getKey()), ((Map.Entry) entry).getValue());
        }
    }

    public void putDeviceInfo(JSONObject snapshot) {
        Iterator<String> keys = snapshot.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            set(key, snapshot.opt(key));
        }
    }

    private void set(String key, Object value) {
        try {
            // With org.json, putting a null value removes the key instead of storing it.
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
