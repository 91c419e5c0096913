package com.bumptech.glide;

import com.galletor.tabioapp.AppController;

import api.ApiClient;
import api.Event;
import app.auth.ResponseHandler;
import app.auth.UserProvider;
import app.model.UserAccount;
import io.reactivex.rxjava3.core.Single;
import io.realm.w_2;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import webview.WebLink;

/**
 * Shared static helpers: the application, null-safe JSON reads (a missing key or a JSON null
 * gives null), the current user and the login.
 */
public final class d_2 {
    /** The stored user. */
    public static UserAccount F() {
        return ApiClient.currentUser(w_2.L());
    }

    /** Logs in with a login id (email or galletor id) and password; the answer is merged into owner's user. */
    public static Single<Event> Z(UserProvider owner, String loginId, String password) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("login_id", loginId);
        params.put("password", password);
        return ApiClient.request("/apps/login_v2.php", "post", params).map(new ResponseHandler(owner, 0));
    }


    public static AppController D() {
        return AppController.instance;
    }

    /** The action for a link of the shop's: its page in the app's web screen. */
    public static WebLink G(String url) {
        return new WebLink(url);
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

    public static Boolean n(JSONObject json, String key) {
        Object value = json.opt(key);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    public static JSONArray V(JSONObject json, String key) {
        return json.optJSONArray(key);
    }

    public static JSONObject W(JSONObject json, String key) {
        return json.optJSONObject(key);
    }
}
