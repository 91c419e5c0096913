/*
 * Handles RxJava deliveries for coupon and store screens, with kind choosing both the target's
 * type and the action. Kind 1 takes a loaded list of coupons, appends it to the CouponsActivity
 * adapter and advances its page counter. Kind 0 stops that activity's swipe refresh, and any other
 * kind asks a StoresFragment to hide its refresh indicator, both on receiving a Disposable.
 */
package app.coupon;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galletor.tabioapp.coupon.CouponsActivity;

import runtime.Checks;

import databinding.CouponsBinding;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

import app.store.StoresFragment;

public final class CouponConsumer implements Consumer {
    public final int kind;
    public final Object target;

    public CouponConsumer(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The disposable is only null-checked; kind 0 casts the target to CouponsActivity and other
     * kinds to StoresFragment, so a mismatched target throws ClassCastException.
     */
    public void onDisposable(Disposable disposable) {
        switch (kind) {
            case 0:
                Checks.checkParameter(disposable, "it");
                CouponsBinding binding = ((CouponsActivity) target).binding;
                if(binding == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                SwipeRefreshLayout refreshLayout = binding.swipeRefreshLayout;
                // Clears the spinner only when it is showing.
                if(refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                return;
            default:
                Checks.checkParameter(disposable, "it");
                StoresFragment fragment = (StoresFragment) target;
                fragment.hideRefreshIndicator();
                return;
        }
    }

    @Override
    public void accept(Object value) {
        // kind 1 appends a loaded page of coupons; the others react to a subscription
        switch (kind) {
            case 0:
                onDisposable((Disposable) value);
                return;
            case 1:
                ArrayList list = (ArrayList) value;
                Checks.checkParameter(list, "it");
                CouponsActivity activity = (CouponsActivity) target;
                CouponAdapter adapter = activity.adapter;
                if(adapter == null) {
                    Checks.throwUninitialized("adapter");
                    throw null;
                }
                // Creates the list on first delivery so later pages are appended to the same list.
                if(adapter.coupons == null) {
                    adapter.coupons = new ArrayList();
                }
                ArrayList coupons = adapter.coupons;
                if(coupons != null) {
                    coupons.addAll(list);
                }
                // Advances once per delivered list, even an empty one: page n becomes n + 1 after
                // any load.
                activity.page++;
                return;
            default:
                onDisposable((Disposable) value);
                return;
        }
    }
}
