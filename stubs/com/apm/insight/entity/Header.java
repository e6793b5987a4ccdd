// Stand-in for the crash SDK's report header: a JSON object the calls below fill with what this
// process and device tell.
package com.apm.insight.entity;

import android.os.Build;
import android.os.Process;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class Header {
    public final JSONObject a_5 = new JSONObject();

    public static Header a() {
        return new Header();
    }

    public static void addRuntimeHeader(JSONObject header) {
        set(header, "pid", Process.myPid());
        set(header, "timestamp", System.currentTimeMillis());
    }

    public void h() {
        set(a_5, "os", "Android");
    }

    public void j() {
        set(a_5, "os_version", Build.VERSION.RELEASE);
    }

    public void k() {
        set(a_5, "device_model", Build.MODEL);
    }

    public static void f(Header header) {
        set(header.a_5, "os_api", Build.VERSION.SDK_INT);
    }

    public JSONObject c(Map map) {
        return new JSONObject(map);
    }

    public static boolean i(JSONObject json) {
        return json == null || json.length() == 0;
    }

    private static void set(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
