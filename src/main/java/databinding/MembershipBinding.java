/*
 * Holds every view of the membership screen, each passed in already found; there is no inflate
 * method, so the caller looks up all thirty-eight views and calls the constructor. The fields
 * cover the account and menu sections, the barcode, the points and rank display, the
 * limited-points block, the coupon and reload controls, and the root, scroll view and progress
 * bar.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.galletor.tabioapp.ui.LearningCurveBoldTextView;
import com.galletor.tabioapp.ui.LearningCurveTextView;
import com.galletor.tabioapp.ui.ListItemView;
import com.galletor.tabioapp.ui.SectionView;

/**
 * The views of R.layout.fragment_membership (MembershipFragment).
 */
public final class MembershipBinding {
    /**
     * root is stored as given; nothing checks that the other views are its descendants.
     */
    public final FrameLayout root;
    public final ListItemView accountView;
    /**
     * accountsSection and menuSection are both SectionViews, so swapping them in the constructor
     * call compiles unnoticed.
     */
    public final SectionView accountsSection;
    public final ImageView barcode;
    public final TextView barcodeNumber;
    public final TextView bottomCouponMessage;
    public final CardView bottomCouponView;
    public final ImageButton couponButton;
    public final ListItemView couponView;
    public final FrameLayout dummyToolbar;
    public final TextView expiresLabel;
    public final ListItemView favoriteItemsView;
    public final ListItemView favoriteStoreView;
    public final TextView limitedDuration;
    public final TextView limitedPoints;
    public final TextView limitedTotalPoints;
    public final LinearLayout limitedView;
    /**
     * The four login views share the ListItemView type with eight other fields, so two of them
     * swapped in the constructor call still compile and bind the wrong rows.
     */
    public final ListItemView login1View;
    public final ListItemView login2View;
    public final ListItemView login3View;
    public final ListItemView login4View;
    public final SectionView menuSection;
    public final View nextRankDivider;
    public final TextView nextRankLabel;
    public final TextView nextRankValueLabel;
    public final FrameLayout nextRankView;
    public final ListItemView noticeView;
    /**
     * pointLabel and pointUnitLabel are the app's own LearningCurve text view classes, so the
     * layout must declare those classes for these views.
     */
    public final LearningCurveBoldTextView pointLabel;
    public final LearningCurveTextView pointUnitLabel;
    public final ListItemView pointsHistoryView;
    public final ProgressBar progress;
    public final ListItemView purchaseHistoryView;
    public final ImageView rankBgView;
    public final ImageView rankIcon;
    public final TextView rankLabel;
    public final LinearLayout rankView;
    public final ListItemView readHistoryView;
    /**
     * reloadButton and couponButton are both ImageButtons; a swapped pair in the call compiles
     * just the same.
     */
    public final ImageButton reloadButton;
    public final ScrollView scrollView;

    /**
     * The arguments follow the fields' alphabetical order, not layout order, and the call must
     * keep that order exactly: with nine TextViews and twelve ListItemViews among them, a shifted
     * argument still compiles and binds the wrong view.
     */
    public MembershipBinding(FrameLayout root, ListItemView accountView, SectionView accountsSection,
            ImageView barcode, TextView barcodeNumber, TextView bottomCouponMessage,
            CardView bottomCouponView, ImageButton couponButton, ListItemView couponView,
            FrameLayout dummyToolbar, TextView expiresLabel, ListItemView favoriteItemsView,
            ListItemView favoriteStoreView, TextView limitedDuration, TextView limitedPoints,
            TextView limitedTotalPoints, LinearLayout limitedView, ListItemView login1View,
            ListItemView login2View, ListItemView login3View, ListItemView login4View,
            SectionView menuSection, View nextRankDivider, TextView nextRankLabel,
            TextView nextRankValueLabel, FrameLayout nextRankView, ListItemView noticeView,
            LearningCurveBoldTextView pointLabel, LearningCurveTextView pointUnitLabel,
            ListItemView pointsHistoryView, ProgressBar progress, ListItemView purchaseHistoryView,
            ImageView rankBgView, ImageView rankIcon, TextView rankLabel, LinearLayout rankView,
            ListItemView readHistoryView, ImageButton reloadButton, ScrollView scrollView) {
        this.root = root;
        this.accountView = accountView;
        this.accountsSection = accountsSection;
        this.barcode = barcode;
        this.barcodeNumber = barcodeNumber;
        this.bottomCouponMessage = bottomCouponMessage;
        this.bottomCouponView = bottomCouponView;
        this.couponButton = couponButton;
        this.couponView = couponView;
        this.dummyToolbar = dummyToolbar;
        this.expiresLabel = expiresLabel;
        this.favoriteItemsView = favoriteItemsView;
        this.favoriteStoreView = favoriteStoreView;
        this.limitedDuration = limitedDuration;
        this.limitedPoints = limitedPoints;
        this.limitedTotalPoints = limitedTotalPoints;
        this.limitedView = limitedView;
        this.login1View = login1View;
        this.login2View = login2View;
        this.login3View = login3View;
        this.login4View = login4View;
        this.menuSection = menuSection;
        this.nextRankDivider = nextRankDivider;
        this.nextRankLabel = nextRankLabel;
        this.nextRankValueLabel = nextRankValueLabel;
        this.nextRankView = nextRankView;
        this.noticeView = noticeView;
        this.pointLabel = pointLabel;
        this.pointUnitLabel = pointUnitLabel;
        this.pointsHistoryView = pointsHistoryView;
        this.progress = progress;
        this.purchaseHistoryView = purchaseHistoryView;
        this.rankBgView = rankBgView;
        this.rankIcon = rankIcon;
        this.rankLabel = rankLabel;
        this.rankView = rankView;
        this.readHistoryView = readHistoryView;
        this.reloadButton = reloadButton;
        this.scrollView = scrollView;
    }
}
