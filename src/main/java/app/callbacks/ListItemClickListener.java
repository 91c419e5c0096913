/*
 * Handles a callback from one row of the membership screen and navigates to that row's
 * destination, chosen by the kind code fixed when the listener is built. Web rows (kinds 0, 1, 2,
 * 10 and the default) open WebActivity with a site path and a title read from that row's view in
 * the fragment's binding. Kinds 3 to 6 open LoginActivity, each with a different LoginType. Kind 7
 * shows coupons, kind 8 opens the user's favourite store from the local Realm user record, and
 * kind 9 opens notifications. Most branches need the fragment attached to an activity and do
 * nothing otherwise.
 */
package app.callbacks;

import app.auth.LoginType;
import api.ApiClient;
import app.model.UserAccount;

import android.content.Intent;

import com.galletor.tabioapp.auth.LoginActivity;
import com.galletor.tabioapp.membership.MembershipFragment;
import com.galletor.tabioapp.notifications.NotificationsActivity;
import com.galletor.tabioapp.store.StoreActivity;
import com.galletor.tabioapp.web.WebActivity;

import app.ui2.ValueListener;

import text.StringUtils;

import io.realm.Realm;

import t5.Intrinsics;

import databinding.MembershipBinding;

/**
 * Holds no state beyond the kind and the fragment. Instances with different kinds lead to
 * different destinations, and a kind outside 0 to 10 falls to the default branch, which opens the
 * point history page.
 */
public final class ListItemClickListener implements ValueListener {
    public final int kind;
    public final MembershipFragment fragment;

    public ListItemClickListener(MembershipFragment membershipFragment, int kind) {
        this.kind = kind;
        this.fragment = membershipFragment;
    }

    /**
     * Each destination, including the web page title, is fixed by kind and by the fragment's
     * current binding rather than by the arguments.
     */
    @Override // app.ui2.ValueListener
    public final void onValues(String title, String str) {
        int kind = this.kind;
        MembershipFragment membershipFragment = this.fragment;
        switch (kind) {
            case 0:
                Intrinsics.s(title, "title");
                // The getActivity() check guards requireActivity(), which throws on a detached
                // fragment. A callback that arrives after detachment is dropped instead of
                // crashing, and the same guard repeats in the branches below.
                if (membershipFragment.getActivity() != null) {
                    Intent intent = new Intent(membershipFragment.requireActivity(), WebActivity.class);
                    // The binding is read from the fragment at call time. The title sent to
                    // WebActivity comes from the favourites row view, so the page carries that
                    // row's own title.
                    MembershipBinding membershipBinding = membershipFragment.binding;
                    Intrinsics.p(membershipBinding);
                    intent.putExtra("INTENT_WEBVIEW_TITLE", membershipBinding.favoriteItemsView.getTitle());
                    intent.putExtra("INTENT_WEBVIEW_URL", "/mypage/favorite_product.php");
                    membershipFragment.startActivity(intent);
                    return;
                }
                return;
            case 1:
                Intrinsics.s(title, "title");
                if (membershipFragment.getActivity() != null) {
                    Intent intent2 = new Intent(membershipFragment.requireActivity(), WebActivity.class);
                    MembershipBinding membershipBinding2 = membershipFragment.binding;
                    Intrinsics.p(membershipBinding2);
                    intent2.putExtra("INTENT_WEBVIEW_TITLE", membershipBinding2.readHistoryView.getTitle());
                    intent2.putExtra("INTENT_WEBVIEW_URL", "/mypage/product_history.php");
                    membershipFragment.startActivity(intent2);
                    return;
                }
                return;
            case 2:
                Intrinsics.s(title, "title");
                if (membershipFragment.getActivity() != null) {
                    Intent intent3 = new Intent(membershipFragment.requireActivity(), WebActivity.class);
                    MembershipBinding membershipBinding3 = membershipFragment.binding;
                    Intrinsics.p(membershipBinding3);
                    intent3.putExtra("INTENT_WEBVIEW_TITLE", membershipBinding3.accountView.getTitle());
                    intent3.putExtra("INTENT_WEBVIEW_URL", "/mypage/customer.php");
                    membershipFragment.startActivity(intent3);
                    return;
                }
                return;
            case 3:
                Intrinsics.s(title, "title");
                if (membershipFragment.getActivity() != null) {
                    // Kinds 3 to 6 build the same LoginActivity intent. They differ only in the
                    // LoginType passed under INTENT_LOGIN_TYPE.
                    Intent intent4 = new Intent(membershipFragment.requireActivity(), LoginActivity.class);
                    intent4.putExtra("INTENT_LOGIN_TYPE", LoginType.LOGIN_FOR_ONLINE_MEMBERS);
                    membershipFragment.startActivity(intent4);
                    return;
                }
                return;
            case 4:
                Intrinsics.s(title, "title");
                if (membershipFragment.getActivity() != null) {
                    Intent intent5 = new Intent(membershipFragment.requireActivity(), LoginActivity.class);
                    intent5.putExtra("INTENT_LOGIN_TYPE", LoginType.LOGIN_WITH_LINE);
                    membershipFragment.startActivity(intent5);
                    return;
                }
                return;
            case 5:
                Intrinsics.s(title, "title");
                if (membershipFragment.getActivity() != null) {
                    Intent intent6 = new Intent(membershipFragment.requireActivity(), LoginActivity.class);
                    intent6.putExtra("INTENT_LOGIN_TYPE", LoginType.LOGIN_FOR_SPECIALS);
                    membershipFragment.startActivity(intent6);
                    return;
                }
                return;
            case 6:
                Intrinsics.s(title, "title");
                if (membershipFragment.getActivity() != null) {
                    Intent intent7 = new Intent(membershipFragment.requireActivity(), LoginActivity.class);
                    intent7.putExtra("INTENT_LOGIN_TYPE", LoginType.LOGIN_FOR_REINSTALL);
                    membershipFragment.startActivity(intent7);
                    return;
                }
                return;
            case 7:
                Intrinsics.s(title, "title");
                // Kind 7 does not check attachment before calling showCoupons.
                membershipFragment.showCoupons();
                return;
            case 8:
                Intrinsics.s(title, "title");
                // The default Realm instance opened here is closed on each of the four exits
                // below: no user, no usable favourite store, detached fragment, and store opened.
                // Any new return path must close it as well, or the instance stays open.
                Realm realm = Realm.getDefaultInstance();
                Intrinsics.r(realm, "getDefaultInstance()");
                // A null user ends the branch with nothing shown.
                UserAccount userAccount = ApiClient.currentUser(realm);
                if (userAccount != null) {
                    // Without a usable favourite store the user is told none is registered.
                    if (userAccount.favoriteStoreId == null || userAccount.favoriteStoreName == null
                            || StringUtils.isBlank(userAccount.favoriteStoreName)) {
                        membershipFragment.showDialog("お気に入り店舗が\n登録されていません", null, "");
                        realm.close();
                        return;
                    } else if (membershipFragment.getActivity() != null) {
                        Intent intent8 = new Intent(membershipFragment.requireActivity(), StoreActivity.class);
                        // favoriteStoreId was checked for null above, so intValue() cannot throw
                        // here. The id goes out as a plain int extra; for example, a stored 12
                        // arrives as INTENT_STORE_ID = 12.
                        Integer storeId = userAccount.favoriteStoreId;
                        Intrinsics.p(storeId);
                        intent8.putExtra("INTENT_STORE_ID", storeId.intValue());
                        membershipFragment.startActivity(intent8);
                        realm.close();
                        return;
                    } else {
                        realm.close();
                        return;
                    }
                } else {
                    realm.close();
                    return;
                }
            case 9:
                Intrinsics.s(title, "title");
                if (membershipFragment.getActivity() != null) {
                    // Notifications open with no extras.
                    membershipFragment.startActivity(new Intent(membershipFragment.requireActivity(), NotificationsActivity.class));
                    return;
                }
                return;
            case 10:
                Intrinsics.s(title, "title");
                if (membershipFragment.getActivity() != null) {
                    Intent intent9 = new Intent(membershipFragment.requireActivity(), WebActivity.class);
                    MembershipBinding membershipBinding4 = membershipFragment.binding;
                    Intrinsics.p(membershipBinding4);
                    // Kind 10 opens the order history path, titled from the purchase-history row.
                    intent9.putExtra("INTENT_WEBVIEW_TITLE", membershipBinding4.purchaseHistoryView.getTitle());
                    intent9.putExtra("INTENT_WEBVIEW_URL", "/mypage/order_history.php");
                    membershipFragment.startActivity(intent9);
                    return;
                }
                return;
            // Any kind other than 0 to 10 lands here and opens point history, titled from the
            // points-history row.
            default:
                Intrinsics.s(title, "title");
                if (membershipFragment.getActivity() != null) {
                    Intent intent10 = new Intent(membershipFragment.requireActivity(), WebActivity.class);
                    MembershipBinding membershipBinding5 = membershipFragment.binding;
                    Intrinsics.p(membershipBinding5);
                    intent10.putExtra("INTENT_WEBVIEW_TITLE", membershipBinding5.pointsHistoryView.getTitle());
                    intent10.putExtra("INTENT_WEBVIEW_URL", "/mypage/point_piece_history.php");
                    membershipFragment.startActivity(intent10);
                    return;
                }
                return;
        }
    }
}
