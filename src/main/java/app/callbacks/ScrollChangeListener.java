/*
 * Shows the fragment's dummyToolbar once its scroll view passes a scroll threshold and hides it
 * otherwise, re-checking on every scroll event. The binding is looked up on each event instead of
 * being kept, so the listener never holds on to a binding after the fragment clears it.
 */
package app.callbacks;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.galletor.tabioapp.membership.MembershipFragment;

import t5.Intrinsics;

import databinding.MembershipBinding;

public final class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {
    public final MembershipFragment fragment;
    public final ScrollView scrollView;

    public ScrollChangeListener(MembershipFragment membershipFragment, ScrollView scrollView) {
        this.fragment = membershipFragment;
        this.scrollView = scrollView;
    }

    @Override // android.view.ViewTreeObserver.OnScrollChangedListener
    public final void onScrollChanged() {
        MembershipFragment membershipFragment = this.fragment;
        Intrinsics.s(membershipFragment, "this$0");
        ScrollView scrollView = this.scrollView;
        Intrinsics.s(scrollView, "$this_apply");
        // Does nothing while binding is null, and a scrollY of exactly 400 still hides the header.
        if (membershipFragment.binding != null) {
            // Visible only once scrolled past 400 pixels.
            int visibility = scrollView.getScrollY() > 400 ? View.VISIBLE : View.GONE;
            MembershipBinding membershipBinding = membershipFragment.binding;
            Intrinsics.p(membershipBinding);
            // setVisibility runs on every scroll event, even when the visibility has not changed.
            membershipBinding.dummyToolbar.setVisibility(visibility);
        }
    }
}
