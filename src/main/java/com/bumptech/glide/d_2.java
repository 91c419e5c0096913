package com.bumptech.glide;

import com.galletor.tabioapp.AppController;

import org.json.JSONArray;
import org.json.JSONObject;

import webview.WebLink;

/**
 * Shared static helpers: the application, null-safe JSON reads (a missing key or a JSON null
 * gives null).
 */
public final class d_2 {
    public static AppController D() {
        return AppController.instance;
    }

    /** The action for a link of the shop's: its page in the app's web screen. */
    public static WebLink G(String url) {
        return new WebLink(url);
    }

    public static String p0(JSONObject json, String key) {
        // isNull covers both a missing key and JSON null; other values come back as text, e.g. 5
        // gives "5".
        return json.isNull(key) ? null : json.optString(key);
    }

    public static Integer S(JSONObject json, String key) {
        Object value = json.opt(key);
        if (value instanceof Number) {
            // Fractions are cut, e.g. 2.7 gives 2.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // A number sent as text is accepted: "12" gives 12, but "1.5" gives null.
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

    public static Boolean n(JSONObject json, String key) {
        Object value = json.opt(key);
        // Only a real boolean counts; the text "true" gives null.
        return value instanceof Boolean ? (Boolean) value : null;
    }

    public static JSONArray V(JSONObject json, String key) {
        // A value of another type gives null, as a missing key does.
        return json.optJSONArray(key);
    }

    public static JSONObject W(JSONObject json, String key) {
        return json.optJSONObject(key);
    }

    /** The items in a new list, in order. */
    public static <T> java.util.ArrayList<T> k(T[] items) {
        // A list that can grow, unlike the fixed-size one from Arrays.asList.
        return new java.util.ArrayList<>(java.util.Arrays.asList(items));
    }
}
