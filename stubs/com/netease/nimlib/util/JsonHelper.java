/* Stand-in for the core SDK host's JSON helpers. */
package com.netease.nimlib.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonHelper {
    public static JSONArray parseArray(String json) throws JSONException {
        return new JSONArray(json);
    }

    public static long getLong(JSONObject object, String key) {
        return object.optLong(key);
    }
}
