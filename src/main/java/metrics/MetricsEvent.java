/*
 * A metrics event: it fills its own params into JSON and names its metric, category, type, keys
 * and default value.
 */
package metrics;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public interface MetricsEvent {
    void fillParams(JSONObject json) throws JSONException;

    String metricsName();

    String metricsCategory();

    int eventType();

    List<String> dimensionKeys();

    List<Object> extraKeys();

    Object defaultValue();

    JSONObject buildEventJson();
}
