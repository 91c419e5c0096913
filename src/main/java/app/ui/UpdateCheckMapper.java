/*
 * Maps a response Event to a Boolean that says whether to offer an app update. It reads the
 * android object of the body through d_2 helpers. mapper is the single shared instance.
 */
package app.ui;

import api.Event;

import io.reactivex.rxjava3.functions.Function;

import org.json.JSONException;
import org.json.JSONObject;

import runtime.Checks;

public final class UpdateCheckMapper implements Function {
    public static final UpdateCheckMapper mapper = new UpdateCheckMapper();

    @Override // io.reactivex.rxjava3.functions.Function
    public final Object apply(Object it) throws JSONException {
        Event resp = (Event) it;
        JSONObject android = com.bumptech.glide.d_2.W(resp.body, "android");
        boolean needsUpdate = false;
        // A missing android object, store_version or need_update leaves needsUpdate false. For
        // example, need_update true with store_version 2.5 gives true, and with 2.6 gives false.
        if (android != null) {
            String storeVersion = com.bumptech.glide.d_2.p0(android, "store_version");
            Boolean needUpdate = storeVersion != null ? com.bumptech.glide.d_2.n(android, "need_update") : null;
            if (needUpdate != null) {
                // An update is offered only when the server asks for one and the store version is not "2.6"
                needsUpdate = (!Checks.areEqual("2.6", storeVersion)) & needUpdate.booleanValue();
            }
        }
        return Boolean.valueOf(needsUpdate);
    }
}
