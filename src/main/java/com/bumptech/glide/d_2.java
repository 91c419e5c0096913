package com.bumptech.glide;

import com.galletor.tabioapp.AppController;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared static helpers: the application, and null-safe JSON reads (a missing key or a JSON null
 * gives null).
 */
public final class d_2 {
    public static AppController D() {
        return AppController.instance;
    }

    public static String p0(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    public static Integer S(JSONObject json, String key) {
        Object value = json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.valueOf((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public static Double z(JSONObject json, String key) {
        Object value = json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.valueOf((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public static JSONArray V(JSONObject json, String key) {
        return json.optJSONArray(key);
    }

    public static JSONObject W(JSONObject json, String key) {
        return json.optJSONObject(key);
    }
}
