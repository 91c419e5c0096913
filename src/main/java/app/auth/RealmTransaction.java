/*
 * Merges a response's JSON body into a user account when d is called, with kind deciding how a
 * null account is handled. Kinds 0 and 3, and any value above 2, skip the merge when the account
 * is null. Kinds 1 and 2 pass the account to checkParameter and then call it directly, so a null
 * account is never skipped. ResponseProcessor builds kinds 0 and 3, and ResponseHandler builds
 * kinds 1 and 2.
 */
package app.auth;

import api.Event;

import app.model.UserAccount;

import io.realm.v_2;
import io.realm.w_2;

import org.json.JSONException;

import runtime.Checks;

public final class RealmTransaction implements v_2 {
    public final int kind;
    public final UserAccount me;
    public final Event response;

    public RealmTransaction(UserAccount me, Event response, int kind) {
        this.kind = kind;
        this.me = me;
        this.response = response;
    }

    @Override // io.realm.v_2
    public final void d(w_2 realm) throws JSONException {
        switch (this.kind) {
            case 0:
                Checks.checkParameter(this.response, "$resp");
                UserAccount userAccount = this.me;
                if (userAccount != null) {
                    // A JSONException from mergeFromJson leaves d through its throws clause.
                    userAccount.mergeFromJson(this.response.body);
                    return;
                }
                return;
            case 1:
                Checks.checkParameter(this.me, "$me");
                Checks.checkParameter(this.response, "$resp");
                this.me.mergeFromJson(this.response.body);
                return;
            case 2:
                Checks.checkParameter(this.me, "$me");
                Checks.checkParameter(this.response, "$resp");
                this.me.mergeFromJson(this.response.body);
                return;
            default:
                Checks.checkParameter(this.response, "$resp");
                UserAccount userAccount2 = this.me;
                if (userAccount2 != null) {
                    userAccount2.mergeFromJson(this.response.body);
                    return;
                }
                return;
        }
    }
}
