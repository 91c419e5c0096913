/*
 * The same log-then-merge mapping step as ResponseHandler, except that the account comes from
 * ApiClient.currentUser on the w_2.L() instance, and a null account is tolerated. FIRST and SECOND
 * are shared instances for kinds 0 and 1. They differ only in the RealmTransaction kind they pass
 * to J, 0 or 3, and those two kinds behave the same way.
 */
package app.auth;

import api.Event;

import app.model.UserAccount;

import api.ApiClient;

import io.reactivex.rxjava3.functions.Function;
import io.realm.w_2;

import logging.DebugLogger;

import org.json.JSONException;

import runtime.Checks;

public final class ResponseProcessor implements Function {
    /**
     * The only state is the final kind, so these two instances can be shared across streams.
     */
    public static final ResponseProcessor FIRST = new ResponseProcessor(0);
    public static final ResponseProcessor SECOND = new ResponseProcessor(1);
    public final int kind;

    public ResponseProcessor(int kind) {
        this.kind = kind;
    }

    @Override // io.reactivex.rxjava3.functions.Function
    public final Object apply(Object obj) throws JSONException {
        switch (this.kind) {
            case 0:
                return process((Event) obj);
            default:
                return process((Event) obj);
        }
    }

    public final Event process(Event event) throws JSONException {
        switch (this.kind) {
            case 0:
                Checks.checkParameter(event, "resp");
                event.body.toString(4);
                DebugLogger.debug(new Object[0]);
                w_2 realm = w_2.L();
                Checks.checkExpression(realm, "realm");
                // currentUser may return null; RealmTransaction kinds 0 and 3 then skip the merge,
                // and the event still flows downstream unchanged.
                UserAccount user = ApiClient.currentUser(realm);
                realm.J(new RealmTransaction(user, event, 0));
                return event;
            default:
                Checks.checkParameter(event, "resp");
                event.body.toString(4);
                DebugLogger.debug(new Object[0]);
                w_2 realm2 = w_2.L();
                Checks.checkExpression(realm2, "realm");
                UserAccount user2 = ApiClient.currentUser(realm2);
                realm2.J(new RealmTransaction(user2, event, 3));
                return event;
        }
    }
}
