/*
 * Runs one of nine completion callbacks as an RxJava Action, choosing the callback by kind and
 * applying it to a single untyped target. Each case casts target to one screen type and hides that
 * screen's progress indicator. List screens then tell their RecyclerView adapter that the data
 * changed, and some of them also clear a loading flag. Other screens refresh their own views
 * instead. Kind and target must match, because every case casts without checking and a mismatch
 * throws ClassCastException.
 */
package app.auth;

import androidx.recyclerview.widget.RecyclerView;

import app.feed.FeedFragment;
import app.items.ItemListFragment;
import app.store.StoreFragment;
import app.store.StoresFragment;
import app.ui.BaseActivity;
import app.ui.BaseFragment;

import com.galletor.tabioapp.auth.ProfileActivity;
import com.galletor.tabioapp.coupon.CouponsActivity;
import com.galletor.tabioapp.membership.MembershipFragment;
import com.galletor.tabioapp.notifications.NotificationsActivity;
import com.galletor.tabioapp.store.StoreActivity;
import com.galletor.tabioapp.store.StoreSearchFragment;

import io.reactivex.rxjava3.functions.Action;

import runtime.Checks;

public final class ActionRunner implements Action {
    /**
     * Selects the case in run: 0 through 8 each name one screen, and any other value falls to the
     * default StoresFragment branch.
     */
    public final int kind;
    /**
     * The screen that run acts on; its runtime type must fit kind, for example CouponsActivity for
     * kind 1.
     */
    public final Object target;

    /**
     * The arguments come in the order target, kind, which is the reverse of the order the fields
     * are declared in.
     */
    public ActionRunner(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // io.reactivex.rxjava3.functions.Action
    public final void run() {
        switch (kind) {
            case 0:
                // Kinds 0 and 6 only hide progress, and they reach the screen through its
                // BaseActivity supertype.
                BaseActivity profileActivity = (ProfileActivity) target;
                Checks.checkParameter(profileActivity, "this$0");
                profileActivity.hideProgress();
                return;
            case 1:
                CouponsActivity couponsActivity = (CouponsActivity) target;
                Checks.checkParameter(couponsActivity, "this$0");
                couponsActivity.hideProgress();
                // The adapter is read after hideProgress, so the indicator is already gone when a
                // null adapter leads to the exception below.
                RecyclerView.Adapter couponsAdapter = couponsActivity.adapter;
                if (couponsAdapter != null) {
                    couponsAdapter.notifyDataSetChanged();
                    return;
                } else {
                    // A null adapter ends in an exception: throwUninitialized gets the field name,
                    // and if it returns, throw null raises NullPointerException, so
                    // notifyDataSetChanged never runs.
                    Checks.throwUninitialized("adapter");
                    throw null;
                }
            case 2:
                FeedFragment feedFragment = (FeedFragment) target;
                Checks.checkParameter(feedFragment, "this$0");
                feedFragment.hideProgress();
                RecyclerView.Adapter feedAdapter = feedFragment.adapter;
                if (feedAdapter != null) {
                    feedAdapter.notifyDataSetChanged();
                    // loading is cleared only after a non-null adapter has been notified; on the
                    // null path it keeps its old value.
                    feedFragment.loading = false;
                    return;
                }
                Checks.throwUninitialized("adapter");
                throw null;
            case 3:
                ItemListFragment itemListFragment = (ItemListFragment) target;
                Checks.checkParameter(itemListFragment, "this$0");
                itemListFragment.hideProgress();
                RecyclerView.Adapter itemAdapter = itemListFragment.adapter;
                if (itemAdapter != null) {
                    itemAdapter.notifyDataSetChanged();
                    itemListFragment.loading = false;
                    return;
                }
                Checks.throwUninitialized("adapter");
                throw null;
            case 4:
                MembershipFragment membershipFragment = (MembershipFragment) target;
                Checks.checkParameter(membershipFragment, "this$0");
                membershipFragment.hideProgress();
                // This screen has no adapter to notify; after hiding progress it redraws through
                // updateViews.
                membershipFragment.updateViews();
                return;
            case 5:
                NotificationsActivity notificationsActivity = (NotificationsActivity) target;
                Checks.checkParameter(notificationsActivity, "this$0");
                notificationsActivity.hideProgress();
                RecyclerView.Adapter notificationsAdapter = notificationsActivity.adapter;
                if (notificationsAdapter != null) {
                    notificationsAdapter.notifyDataSetChanged();
                    notificationsActivity.loading = false;
                    return;
                }
                Checks.throwUninitialized("adapter");
                throw null;
            case 6:
                BaseActivity storeActivity = (StoreActivity) target;
                Checks.checkParameter(storeActivity, "this$0");
                storeActivity.hideProgress();
                return;
            case 7:
                StoreFragment storeFragment = (StoreFragment) target;
                Checks.checkParameter(storeFragment, "this$0");
                storeFragment.hideProgress();
                // Progress is hidden first, then the store details are bound.
                storeFragment.bindStoreInfo();
                return;
            case 8:
                BaseFragment storeSearchFragment = (StoreSearchFragment) target;
                Checks.checkParameter(storeSearchFragment, "this$0");
                storeSearchFragment.hideProgress();
                return;
            default:
                // Covers 9 and every other value not listed above; the target is only passed to
                // checkParameter, and progress is not hidden.
                StoresFragment storesFragment = (StoresFragment) target;
                Checks.checkParameter(storesFragment, "this$0");
                return;
        }
    }
}
