/*
 * A contract with one call, collectInfo, which returns its findings as a JSON object.
 */
package binder;

import org.json.JSONObject;

public interface BinderService {
    JSONObject collectInfo();
}
