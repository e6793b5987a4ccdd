/*
 * A contract with one call that takes a JSON object.
 */
package payload;

import org.json.JSONObject;

public interface PayloadHandler {
    void handle(JSONObject json);
}
