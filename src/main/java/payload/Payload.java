/*
 * A JSON object built one key at a time, with errors printed rather than thrown.
 */
package payload;

import com.apm.insight.entity.Header;

import org.json.JSONException;
import org.json.JSONObject;

public final class Payload {
    public final JSONObject json = new JSONObject();

    public void put(String key, Object value) {
        // On a JSONException, such as a NaN number, the key is left unset; a null value removes
        // the key.
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setHeader(Header header) {
        put("header", header.a_5);
    }
}
