package androidx.core.app;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import api.ApiClient;
import app.model.UserAccount;
import io.realm.v_2;
import io.realm.w_2;

/**
 * The forced logout after a token or account error (BaseActivity.handleError: kind 18 with the
 * activity; BaseFragment.handleError: kind 19 with the fragment): the stored user is logged out,
 * which opens the tutorial.
 */
public final class LogoutTransaction implements v_2 {
    public final Object owner;
    public final int kind;

    public LogoutTransaction(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void d(w_2 realm) {
        UserAccount user = ApiClient.currentUser(realm);
        // Without a stored user there is nothing to log out.
        if (user != null) {
            // Kind 18 takes owner as the activity; any other kind as a fragment, which must still
            // be attached for requireActivity.
            user.logout(kind == 18 ? (FragmentActivity) owner : ((Fragment) owner).requireActivity());
        }
    }
}
