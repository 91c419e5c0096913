/*
 * RxJava mapping step that logs an API response, merges its body into the account from
 * UserProvider, and passes the same Event downstream. Kinds 0 and 1 hand RealmTransaction kind 1
 * or 2 to J on the w_2.L() instance; neither of those kinds skips a null account. Any other kind
 * merges inline between calls to a() and d(). Every path then calls com.bumptech.glide.d_2.D().c()
 * and returns the event it was given.
 */
package app.auth;

import api.Event;

import app.model.UserAccount;

import io.reactivex.rxjava3.functions.Function;
import io.realm.w_2;

import logging.DebugLogger;

import org.json.JSONException;
import org.json.JSONObject;

import runtime.Checks;

public final class ResponseHandler implements Function {
    public final int kind;
    public final UserProvider userProvider;

    public ResponseHandler(UserProvider userProvider, int kind) {
        this.kind = kind;
        this.userProvider = userProvider;
    }

    @Override // io.reactivex.rxjava3.functions.Function
    public final Object apply(Object obj) throws JSONException {
        switch (this.kind) {
            case 0:
                // The three apply cases are identical; apply only casts to Event, so any other
                // input throws ClassCastException, and process does the branching.
                return process((Event) obj);
            case 1:
                return process((Event) obj);
            default:
                return process((Event) obj);
        }
    }

    public final Event process(Event event) throws JSONException {
        switch (this.kind) {
            case 0:
                Checks.checkParameter(event, "resp");
                // JSONObject.toString(4) can throw JSONException, which process declares.
                event.body.toString(4);
                DebugLogger.debug(new Object[0]);
                // The provider is asked for the account once for each response, at the moment the
                // response is processed.
                UserAccount user = userProvider.getUserAccount();
                w_2.L().J(new RealmTransaction(user, event, 1));
                com.bumptech.glide.d_2.D().c();
                return event;
            case 1:
                Checks.checkParameter(event, "resp");
                event.body.toString(4);
                DebugLogger.debug(new Object[0]);
                UserAccount user2 = userProvider.getUserAccount();
                w_2.L().J(new RealmTransaction(user2, event, 2));
                com.bumptech.glide.d_2.D().c();
                return event;
            default:
                Checks.checkParameter(event, "resp");
                JSONObject jSONObject = event.body;
                jSONObject.toString(4);
                DebugLogger.debug(new Object[0]);
                UserAccount user3 = userProvider.getUserAccount();
                final io.realm.BaseRealm realm = w_2.L();
                realm.a();
                // A missing account or a body that fails to merge cancels the write begun above
                // before the error goes on, so no transaction is left open.
                try {
                    user3.mergeFromJson(jSONObject);
                } catch (JSONException | RuntimeException e) {
                    realm.cancelTransaction();
                    throw e;
                }
                // Reached only when the merge succeeds; on failure the catch above rethrows, and
                // the Glide call and the return are skipped.
                realm.d();
                com.bumptech.glide.d_2.D().c();
                return event;
        }
    }
}
