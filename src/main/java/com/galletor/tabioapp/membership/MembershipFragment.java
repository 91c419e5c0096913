/*
 * Builds the membership screen and fills it from the stored user account. onCreateView inflates
 * the layout, looks up each required child view and packs them into a MembershipBinding.
 * onViewCreated wires the click handlers, draws the screen once from local Realm data with
 * updateViews, and then starts loadMemberDetail. That request runs on the IO scheduler, delivers
 * its result on the main thread, and is held in a CompositeDisposable that onDestroyView clears
 * just after it drops the binding. The binding is the state the methods share: it exists only
 * between onCreateView and onDestroyView, so updateViews checks it before writing to any view.
 */
package com.galletor.tabioapp.membership;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.galletor.tabioapp.R;
import com.galletor.tabioapp.coupon.CouponsActivity;
import com.galletor.tabioapp.ui.LearningCurveBoldTextView;
import com.galletor.tabioapp.ui.LearningCurveTextView;
import com.galletor.tabioapp.ui.ListItemView;
import com.galletor.tabioapp.ui.SectionView;

import api.ApiClient;

import app.auth.ActionRunner;
import app.auth.ResponseProcessor;
import app.auth.UserProvider;

import app.ui.BaseFragment;

import app.common.FavoriteSuccessCallback;

import androidx.core.content.ContextCompat;

import databinding.MembershipBinding;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.kotlin.DisposableKt;
import io.reactivex.rxjava3.kotlin.SubscribersKt;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.realm.Realm;

import app.callbacks.ListItemClickListener;
import app.callbacks.ScrollChangeListener;
import app.callbacks.UnitCallback;
import app.callbacks.ViewClickListener;

import app.model.UserAccount;

import text.StringUtils;

import util.DateUtils;
import util.Barcodes;
import util.Utils;
import t5.Intrinsics;

/**
 * As a UserProvider, the fragment hands out the current account through getUserAccount. Screen
 * work reads the account from its own short-lived Realm instance instead.
 */
public final class MembershipFragment extends BaseFragment implements UserProvider {

    public static final int defaultValue = 0;

    /**
     * Set at the end of onCreateView and set back to null in onDestroyView. Any code that runs
     * outside that window, such as a late network callback, must expect null here.
     */
    public MembershipBinding binding;
    /**
     * Holds the member-detail subscription. It is cleared, not disposed, in onDestroyView, so it
     * stays usable when the view is created again and onViewCreated adds a new request.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public final UserAccount getUserAccount() {
        // Calls the no-argument ApiClient.currentUser. showCoupons and updateViews instead pass a
        // Realm they open and close themselves.
        return ApiClient.currentUser();
    }

    /**
     * Opens the coupon list when the stored account has unused coupons. Otherwise it shows a
     * dialog saying no coupons are available.
     */
    public final void showCoupons() {
        // Without a context the fragment is not attached, so it can neither start an activity nor
        // show a dialog. Returning here, before Realm is opened, means nothing needs closing.
        if (getContext() == null) {
            return;
        }

        // A fresh instance is opened for this one read. Every exit path below closes it, including
        // the early return when no user is stored.
        Realm realm = Realm.getDefaultInstance();

        UserAccount user = ApiClient.currentUser(realm);
        if (user == null) {
            realm.close();
            return;
        }

        // Only a positive count opens the list, so zero and any negative value both lead to the
        // dialog. For example, unusedCoupon = 2 starts CouponsActivity, while 0 shows the message.
        if (user.unusedCoupon > 0) {
            startActivity(new Intent(requireActivity(), CouponsActivity.class));
        } else {
            // The embedded line break splits the message over two lines. The other two arguments
            // are passed as null and an empty string.
            showDialog("利用可能なクーポンは\nありません", null, "");
        }
        // Closed only after the last read of user.unusedCoupon, so the account's field is read
        // while the instance is still open.
        realm.close();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.getArguments();
    }

    /**
     * Inflates the membership layout and checks that every required child view is present. It then
     * builds the binding and returns the root. The first missing view ends the method with a
     * NullPointerException instead of a half-filled binding.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle bundle) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = layoutInflater.inflate(R.layout.fragment_membership, viewGroup, false);
        // Always holds the ID being checked at that moment. When a lookup returns null, the
        // nesting unwinds and this ID names the missing view in the exception below. For example,
        // if coupon_button is absent, id is R.id.coupon_button when control reaches the throw.
        int id = R.id.account_view;
        ListItemView accountView = (ListItemView) Intrinsics.findChildViewById(R.id.account_view, view);
        if (accountView != null) {
            id = R.id.accounts_section;
            SectionView accountsSection = (SectionView) Intrinsics.findChildViewById(R.id.accounts_section, view);
            if (accountsSection != null) {
                id = R.id.barcode;
                ImageView barcode = (ImageView) Intrinsics.findChildViewById(R.id.barcode, view);
                if (barcode != null) {
                    id = R.id.barcode_number;
                    TextView barcodeNumber = (TextView) Intrinsics.findChildViewById(R.id.barcode_number, view);
                    if (barcodeNumber != null) {
                        id = R.id.bottomCouponMessage;
                        TextView bottomCouponMessage = (TextView) Intrinsics.findChildViewById(R.id.bottomCouponMessage, view);
                        if (bottomCouponMessage != null) {
                            id = R.id.bottomCouponView;
                            CardView bottomCouponView = (CardView) Intrinsics.findChildViewById(R.id.bottomCouponView, view);
                            if (bottomCouponView != null) {
                                // The layout's root is cast to FrameLayout without a check. It
                                // becomes the binding's root and is the view this method returns.
                                FrameLayout frameLayout = (FrameLayout) view;
                                id = R.id.coupon_button;
                                ImageButton couponButton = (ImageButton) Intrinsics.findChildViewById(R.id.coupon_button, view);
                                if (couponButton != null) {
                                    id = R.id.coupon_view;
                                    ListItemView couponView = (ListItemView) Intrinsics.findChildViewById(R.id.coupon_view, view);
                                    if (couponView != null) {
                                        id = R.id.dummy_toolbar;
                                        FrameLayout dummyToolbar = (FrameLayout) Intrinsics.findChildViewById(R.id.dummy_toolbar, view);
                                        if (dummyToolbar != null) {
                                            id = R.id.expires_label;
                                            TextView expiresLabel = (TextView) Intrinsics.findChildViewById(R.id.expires_label, view);
                                            if (expiresLabel != null) {
                                                id = R.id.favorite_items_view;
                                                ListItemView favoriteItemsView = (ListItemView) Intrinsics.findChildViewById(R.id.favorite_items_view, view);
                                                if (favoriteItemsView != null) {
                                                    id = R.id.favorite_store_view;
                                                    ListItemView favoriteStoreView = (ListItemView) Intrinsics.findChildViewById(R.id.favorite_store_view, view);
                                                    if (favoriteStoreView != null) {
                                                        id = R.id.limitedDuration;
                                                        TextView limitedDuration = (TextView) Intrinsics.findChildViewById(R.id.limitedDuration, view);
                                                        if (limitedDuration != null) {
                                                            id = R.id.limitedPoints;
                                                            TextView limitedPoints = (TextView) Intrinsics.findChildViewById(R.id.limitedPoints, view);
                                                            if (limitedPoints != null) {
                                                                id = R.id.limitedTotalPoints;
                                                                TextView limitedTotalPoints = (TextView) Intrinsics.findChildViewById(R.id.limitedTotalPoints, view);
                                                                if (limitedTotalPoints != null) {
                                                                    id = R.id.limitedView;
                                                                    LinearLayout limitedView = (LinearLayout) Intrinsics.findChildViewById(R.id.limitedView, view);
                                                                    if (limitedView != null) {
                                                                        id = R.id.login1_view;
                                                                        ListItemView login1View = (ListItemView) Intrinsics.findChildViewById(R.id.login1_view, view);
                                                                        if (login1View != null) {
                                                                            id = R.id.login2_view;
                                                                            ListItemView login2View = (ListItemView) Intrinsics.findChildViewById(R.id.login2_view, view);
                                                                            if (login2View != null) {
                                                                                id = R.id.login3_view;
                                                                                ListItemView login3View = (ListItemView) Intrinsics.findChildViewById(R.id.login3_view, view);
                                                                                if (login3View != null) {
                                                                                    id = R.id.login4_view;
                                                                                    ListItemView login4View = (ListItemView) Intrinsics.findChildViewById(R.id.login4_view, view);
                                                                                    if (login4View != null) {
                                                                                        id = R.id.menu_section;
                                                                                        SectionView menuSection = (SectionView) Intrinsics.findChildViewById(R.id.menu_section, view);
                                                                                        if (menuSection != null) {
                                                                                            id = R.id.next_rank_divider;
                                                                                            View nextRankDivider = Intrinsics.findChildViewById(R.id.next_rank_divider, view);
                                                                                            if (nextRankDivider != null) {
                                                                                                id = R.id.next_rank_label;
                                                                                                TextView nextRankLabel = (TextView) Intrinsics.findChildViewById(R.id.next_rank_label, view);
                                                                                                if (nextRankLabel != null) {
                                                                                                    id = R.id.next_rank_value_label;
                                                                                                    TextView nextRankValueLabel = (TextView) Intrinsics.findChildViewById(R.id.next_rank_value_label, view);
                                                                                                    if (nextRankValueLabel != null) {
                                                                                                        id = R.id.next_rank_view;
                                                                                                        FrameLayout nextRankView = (FrameLayout) Intrinsics.findChildViewById(R.id.next_rank_view, view);
                                                                                                        if (nextRankView != null) {
                                                                                                            id = R.id.notice_view;
                                                                                                            ListItemView noticeView = (ListItemView) Intrinsics.findChildViewById(R.id.notice_view, view);
                                                                                                            if (noticeView != null) {
                                                                                                                id = R.id.point_label;
                                                                                                                LearningCurveBoldTextView pointLabel = (LearningCurveBoldTextView) Intrinsics.findChildViewById(R.id.point_label, view);
                                                                                                                if (pointLabel != null) {
                                                                                                                    id = R.id.point_unit_label;
                                                                                                                    LearningCurveTextView pointUnitLabel = (LearningCurveTextView) Intrinsics.findChildViewById(R.id.point_unit_label, view);
                                                                                                                    if (pointUnitLabel != null) {
                                                                                                                        id = R.id.points_history_view;
                                                                                                                        ListItemView pointsHistoryView = (ListItemView) Intrinsics.findChildViewById(R.id.points_history_view, view);
                                                                                                                        if (pointsHistoryView != null) {
                                                                                                                            id = R.id.progress;
                                                                                                                            ProgressBar progressBar = (ProgressBar) Intrinsics.findChildViewById(R.id.progress, view);
                                                                                                                            if (progressBar != null) {
                                                                                                                                id = R.id.purchase_history_view;
                                                                                                                                ListItemView purchaseHistoryView = (ListItemView) Intrinsics.findChildViewById(R.id.purchase_history_view, view);
                                                                                                                                if (purchaseHistoryView != null) {
                                                                                                                                    id = R.id.rank_bg_view;
                                                                                                                                    ImageView rankBgView = (ImageView) Intrinsics.findChildViewById(R.id.rank_bg_view, view);
                                                                                                                                    if (rankBgView != null) {
                                                                                                                                        id = R.id.rank_icon;
                                                                                                                                        ImageView rankIcon = (ImageView) Intrinsics.findChildViewById(R.id.rank_icon, view);
                                                                                                                                        if (rankIcon != null) {
                                                                                                                                            id = R.id.rank_label;
                                                                                                                                            TextView rankLabel = (TextView) Intrinsics.findChildViewById(R.id.rank_label, view);
                                                                                                                                            if (rankLabel != null) {
                                                                                                                                                id = R.id.rank_view;
                                                                                                                                                LinearLayout rankView = (LinearLayout) Intrinsics.findChildViewById(R.id.rank_view, view);
                                                                                                                                                if (rankView != null) {
                                                                                                                                                    id = R.id.read_history_view;
                                                                                                                                                    ListItemView readHistoryView = (ListItemView) Intrinsics.findChildViewById(R.id.read_history_view, view);
                                                                                                                                                    if (readHistoryView != null) {
                                                                                                                                                        id = R.id.reload_button;
                                                                                                                                                        ImageButton reloadButton = (ImageButton) Intrinsics.findChildViewById(R.id.reload_button, view);
                                                                                                                                                        if (reloadButton != null) {
                                                                                                                                                            id = R.id.scroll_view;
                                                                                                                                                            ScrollView scrollView = (ScrollView) Intrinsics.findChildViewById(R.id.scroll_view, view);
                                                                                                                                                            if (scrollView != null) {
                                                                                                                                                                // Reached only when all lookups found their views.
                                                                                                                                                                // The binding is stored before the root is returned,
                                                                                                                                                                // so onViewCreated, which runs next, can read
                                                                                                                                                                // this.binding without a null check.
                                                                                                                                                                this.binding = new MembershipBinding(frameLayout, accountView, accountsSection, barcode, barcodeNumber, 
                           bottomCouponMessage, bottomCouponView, couponButton, couponView, dummyToolbar, expiresLabel, favoriteItemsView, favoriteStoreView, limitedDuration, limitedPoints, 
                           limitedTotalPoints, limitedView, login1View, login2View, login3View, login4View, menuSection, nextRankDivider, 
                           nextRankLabel, nextRankValueLabel, nextRankView, noticeView, pointLabel, pointUnitLabel, pointsHistoryView, progressBar, 
                           purchaseHistoryView, rankBgView, rankIcon, rankLabel, rankView, readHistoryView, reloadButton, scrollView);
                                                                                                                                                                return frameLayout;
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Converts the last attempted ID into its full resource name, so the message names the
        // view by its resource entry rather than by a number.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is cleared first, so the member-detail request's doFinally, run as it is
        // disposed here, sees null and skips its view updates; onViewCreated loads it again.
        this.binding = null;
        // clear() disposes the pending member-detail request, which makes its doFinally run
        // against the binding that was just set to null.
        disposables.clear();
    }

    /**
     * Wires every interactive view to a listener that carries this fragment and an index. It then
     * renders the stored data and starts a refresh from the server, in that order.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The binding's progress bar is copied into the inherited progressBar field, which is not
        // declared in this class.
        ProgressBar progressBar = this.binding.progress;
        this.progressBar = progressBar;

        ScrollView scrollView = this.binding.scrollView;
        // The listener is registered on the scroll view's ViewTreeObserver and receives both the
        // fragment and the scroll view.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ScrollChangeListener(this, scrollView));

        ImageButton reloadButton = this.binding.reloadButton;
        // ViewClickListener indices in this class are 0 for reload, 1 for the coupon button, 2 for
        // the barcode and 3 for the bottom coupon card. Index 4 is used for the limited-points
        // view in updateViews. The values are distinct, and each index is the only thing that sets
        // one handler apart from another.
        ViewClickListener reloadClickListener = new ViewClickListener(this, 0);
        reloadButton.setOnClickListener(reloadClickListener);

        ImageButton couponButton = this.binding.couponButton;
        ViewClickListener couponButtonClickListener = new ViewClickListener(this, 1);
        couponButton.setOnClickListener(couponButtonClickListener);

        ImageView barcodeView = this.binding.barcode;
        ViewClickListener barcodeClickListener = new ViewClickListener(this, 2);
        barcodeView.setOnClickListener(barcodeClickListener);

        ListItemView couponView = this.binding.couponView;
        // ListItemClickListener indices run from 0 to 11, with one distinct value per list row.
        // Index 7 belongs to the coupon row, and 8 to 11 belong to the favorite store, notice,
        // purchase history and points history rows.
        ListItemClickListener couponListener = new ListItemClickListener(this, 7);
        couponView.setOnListItemViewListener(couponListener);

        ListItemView favoriteStoreView = this.binding.favoriteStoreView;
        // The detail color is applied and then updateViews() is called so the view redraws before its
        // listener is attached. updateViews later sets the detail text and refreshes again.
        favoriteStoreView.setDetailTextColor(R.color.dates);
        favoriteStoreView.updateViews();
        favoriteStoreView.setOnListItemViewListener(new ListItemClickListener(this, 8));

        ListItemView noticeView = this.binding.noticeView;
        ListItemClickListener noticeListener = new ListItemClickListener(this, 9);
        noticeView.setOnListItemViewListener(noticeListener);

        ListItemView purchaseHistoryView = this.binding.purchaseHistoryView;
        ListItemClickListener purchaseHistoryListener = new ListItemClickListener(this, 10);
        purchaseHistoryView.setOnListItemViewListener(purchaseHistoryListener);

        ListItemView pointsHistoryView = this.binding.pointsHistoryView;
        ListItemClickListener pointsHistoryListener = new ListItemClickListener(this, 11);
        pointsHistoryView.setOnListItemViewListener(pointsHistoryListener);

        ListItemView favoriteItemsView = this.binding.favoriteItemsView;
        // Indices 0 to 6 continue with the favorite items and read history rows, the account row
        // and the four login rows.
        ListItemClickListener favoriteItemsListener = new ListItemClickListener(this, 0);
        favoriteItemsView.setOnListItemViewListener(favoriteItemsListener);

        ListItemView readHistoryView = this.binding.readHistoryView;
        ListItemClickListener readHistoryListener = new ListItemClickListener(this, 1);
        readHistoryView.setOnListItemViewListener(readHistoryListener);

        ListItemView accountView = this.binding.accountView;
        ListItemClickListener accountListener = new ListItemClickListener(this, 2);
        accountView.setOnListItemViewListener(accountListener);

        ListItemView login1View = this.binding.login1View;
        ListItemClickListener login1Listener = new ListItemClickListener(this, 3);
        login1View.setOnListItemViewListener(login1Listener);

        ListItemView login2View = this.binding.login2View;
        ListItemClickListener login2Listener = new ListItemClickListener(this, 4);
        login2View.setOnListItemViewListener(login2Listener);

        ListItemView login3View = this.binding.login3View;
        ListItemClickListener login3Listener = new ListItemClickListener(this, 5);
        login3View.setOnListItemViewListener(login3Listener);

        ListItemView login4View = this.binding.login4View;
        ListItemClickListener login4Listener = new ListItemClickListener(this, 6);
        login4View.setOnListItemViewListener(login4Listener);

        CardView bottomCouponView = this.binding.bottomCouponView;
        ViewClickListener bottomCouponClickListener = new ViewClickListener(this, 3);
        bottomCouponView.setOnClickListener(bottomCouponClickListener);
        // Renders the account already stored in Realm, so the screen shows data while the network
        // request is still pending.
        this.updateViews();
        // Starts the member-detail request and shows the progress indicator. This runs after
        // updateViews, so the progress appears over the locally drawn screen.
        this.loadMemberDetail();
    }

    /**
     * Shows progress, then posts to the member-detail endpoint with no body. The response is
     * mapped with ResponseProcessor.FIRST off the main thread. The result goes to
     * FavoriteSuccessCallback with index 7, and errors go to UnitCallback.INSTANCE. The
     * subscription is added to disposables so onDestroyView can cancel it.
     */
    public final void loadMemberDetail() {
        this.showProgress();
        // The request and the ResponseProcessor.FIRST mapping both run on the IO scheduler, so the
        // main thread is not blocked while the response is parsed.
        Single request = ApiClient.request("/apps/get_member_detail_v2.php", "post", null).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(ResponseProcessor.FIRST);
        // From here, events are delivered on the Android main thread, where the callbacks may
        // touch views. doFinally runs ActionRunner with index 4 after success, after an error, or
        // when the subscription is disposed.
        Single single = request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doFinally(new ActionRunner(this, 4));
        // subscribeBy pairs the success callback with the error callback, and addTo puts the
        // resulting Disposable into this fragment's CompositeDisposable.
        DisposableKt.addTo(SubscribersKt.subscribeBy(single, new FavoriteSuccessCallback(this, 7), UnitCallback.INSTANCE), this.disposables);
    }

    /**
     * Copies the stored account into every bound view. It returns early, closing Realm first, when
     * no user is stored, when the fragment has no context, or when the binding is null. The later
     * this.binding reads all return the same object checked here, because nothing in between sets
     * the field.
     */
    public final void updateViews() {
        // Opened per call and closed on every exit, including the normal end of the method, so
        // repeated refreshes do not leave instances open.
        Realm realm = Realm.getDefaultInstance();

        UserAccount user = ApiClient.currentUser(realm);
        if (user == null) {
            realm.close();
            return;
        }

        // A null context means the fragment is detached. The requireActivity and ContextCompat
        // calls below would fail then, so the method stops before reaching them.
        Context context = this.getContext();
        if (context == null) {
            realm.close();
            return;
        }

        MembershipBinding binding = this.binding;
        if (binding == null) {
            realm.close();
            return;
        }

        FragmentActivity fragmentActivity = requireActivity();
        String rankName = user.rankName;
        // A null rank name falls back to colorAccent. Otherwise ApiClient.rankColor turns the name
        // into a color resource ID, which ContextCompat resolves to a color value for the toolbar
        // background.
        int color = ContextCompat.getColor(fragmentActivity, rankName != null ? ApiClient.rankColor(rankName) : R.color.colorAccent);
        binding.dummyToolbar.setBackgroundColor(color);
        MembershipBinding binding_1 = this.binding;

        ImageView imageView = binding_1.rankBgView;
        String rankName_1 = user.rankName;

        // Stays null unless the rank name equals one of the five case labels. A null or unlisted
        // name therefore leaves the background image as it was, rather than clearing it.
        Number icon = null;
        if (rankName_1 != null) {
            String rankName_2 = user.rankName;
            if (rankName_2 != null) {
                // A String switch matches by equals(). The inner null check matters because
                // switching on a null String throws a NullPointerException.
                switch (rankName_2) {
                    case "\u30d6\u30ed\u30f3\u30ba":
                        icon = R.drawable.rank_bg_bronze;
                        break;
                    case "\u30b7\u30eb\u30d0\u30fc":
                        icon = R.drawable.rank_bg_silver;
                        break;
                    case "\u30b4\u30fc\u30eb\u30c9":
                        icon = R.drawable.rank_bg_gold;
                        break;
                    case "\u30d7\u30e9\u30c1\u30ca":
                        icon = R.drawable.rank_bg_platinum;
                        break;
                    case "\u30ec\u30ae\u30e5\u30e9\u30fc":
                        icon = R.drawable.rank_bg_regular;
                        break;
                }
            }
        }

        if (icon != null) {
            int resourceId = icon.intValue();
            imageView.setImageResource(resourceId);
        }

        MembershipBinding binding_2 = this.binding;

        // Shows the total points through the shared number formatter. The unit label next to it is
        // set separately.
        String point = Utils.formatNumber(user.point);
        binding_2.pointLabel.setText(point);

        MembershipBinding binding_3 = this.binding;
        binding_3.pointUnitLabel.setText("point");

        MembershipBinding binding_4 = this.binding;
        String pointDuration = user.pointDuration;
        // Defaults to a dash. It is replaced only when the account has an expiry string and
        // DateUtils.formatDate returns a non-null result for it, so a missing or unparsable date
        // shows as a dash.
        String duration = "-";

        if (pointDuration != null) {
            String formatted = DateUtils.formatDate(pointDuration, null, 3);
            if (formatted != null) {
                duration = formatted;
            }
        }

        // The expiry prefix is joined to the date or the dash. For example, a null pointDuration
        // gives the prefix followed by "-".
        String expiresText = "有効期限：".concat(duration);
        binding_4.expiresLabel.setText(expiresText);
        MembershipBinding binding_5 = this.binding;

        View limitedView = binding_5.limitedView;
        // The limited-points block appears only for a positive limitedPoint. A value of 0 removes
        // it from the layout with GONE, not just hiding it.
        limitedView.setVisibility(user.limitedPoint > 0 ? View.VISIBLE : View.GONE);
        // Attached on every updateViews call. setOnClickListener replaces the previous listener,
        // so repeated refreshes leave exactly one listener on the view.
        limitedView.setOnClickListener(new ViewClickListener(this, 4));

        MembershipBinding binding_6 = this.binding;

        // The total points appear again inside the limited block with a "P" suffix. For example,
        // if formatNumber returns "1,200", the text is "1,200P".
        String pointText = Utils.formatNumber(user.point).concat("P");
        binding_6.limitedTotalPoints.setText(pointText);

        MembershipBinding binding_7 = this.binding;

        // The limited points use the same formatter and the same "P" suffix.
        String limitedText = Utils.formatNumber(user.limitedPoint).concat("P");
        binding_7.limitedPoints.setText(limitedText);

        MembershipBinding binding_8 = this.binding;

        // Follows the same dash fallback as the point expiry. A missing or unformattable date
        // makes the label the dash followed by the "until" suffix.
        String durationRaw = user.limitedPointDuration;
        String durationText = "-";
        if (durationRaw != null) {
            String formattedDuration = DateUtils.formatDate(durationRaw, null, 3);
            if (formattedDuration != null) {
                durationText = formattedDuration;
            }
        }

        String limitText = durationText.concat("まで");
        binding_8.limitedDuration.setText(limitText);

        MembershipBinding binding_9 = this.binding;

        FragmentActivity fragment = this.requireActivity();
        if (fragment == null) {
            throw new NullPointerException("You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
        }
        ImageView barcodeView = binding_9.barcode;
        // The member's barcode, drawn from the member's number, is shown through Glide, tied to
        // the activity's lifecycle.
        Glide.get(fragment).getRequestManagerRetriever().get(fragment).load(Barcodes.ean13(user.galletorIdBcd)).into(barcodeView);

        MembershipBinding binding_10 = this.binding;
        // The unformatted member number that drives the barcode image is also shown as text under
        // the barcode.
        String barcodeNumber = user.galletorIdBcd;
        binding_10.barcodeNumber.setText(barcodeNumber);

        MembershipBinding binding_12 = this.binding;

        // The same five rank names select an icon. Unlike the background, an unmatched or null
        // name hides the icon with GONE instead of leaving the old image.
        Number rankIcon = null;
        if (user.rankName != null) {
            String rankNameValue = user.rankName;
            if (rankNameValue != null) {
                switch (rankNameValue) {
                    case "ブロンズ":
                        rankIcon = R.drawable.rank_icon_bronze;
                        break;
                    case "シルバー":
                        rankIcon = R.drawable.rank_icon_silver;
                        break;
                    case "ゴールド":
                        rankIcon = R.drawable.rank_icon_gold;
                        break;
                    case "プラチナ":
                        rankIcon = R.drawable.rank_icon_platinum;
                        break;
                    case "レギュラー":
                        rankIcon = R.drawable.rank_icon_regular;
                        break;
                }
            }
        }

        ImageView rankIconView = binding_12.rankIcon;
        if (rankIcon != null) {
            int resId = rankIcon.intValue();
            rankIconView.setImageResource(resId);
            rankIconView.setVisibility(View.VISIBLE);
        } else {
            rankIconView.setVisibility(View.GONE);
        }

        // The binding_13 checks below all test the same reference that was already confirmed
        // non-null at the top of the method.
        MembershipBinding binding_13 = this.binding;
        if (binding_13 != null) {
            // Appends the member suffix to the rank name for the rank label.
            String rankText = user.rankName + "会員";
            binding_13.rankLabel.setText(rankText);
        }

        if (binding_13 != null) {
            String nextRank = user.nextRank;

            // A null or blank next rank hides the divider. The same rule controls nextRankView
            // below, so the two always share the same visibility.
            int visibility = (nextRank == null || StringUtils.isBlank(nextRank)) ? View.GONE : View.VISIBLE;
            binding_13.nextRankDivider.setVisibility(visibility);
        }

        if (binding_13 != null) {
            String nextRank = user.nextRank;

            int visibility = (nextRank == null || StringUtils.isBlank(nextRank)) ? View.GONE : View.VISIBLE;
            binding_13.nextRankView.setVisibility(visibility);
        }

        if (binding_13 != null) {
            String nextRank = user.nextRank;
            TextView textView = binding_13.nextRankLabel;

            // The next rank is used both as label text and as the key for the rank color. When
            // it is null, the label is cleared and its previous color is kept.
            if (nextRank != null) {
                String text = user.nextRank + "会員";
                textView.setText(text);

                FragmentActivity activity = this.requireActivity();
                int baseColor = ApiClient.rankColor(nextRank);
                int colorValue = ContextCompat.getColor(activity, baseColor);

                textView.setTextColor(colorValue);
            } else {
                textView.setText(null);
            }
        }

        if (binding_13 != null) {
            // The amount still to spend for the next rank is passed through the same number
            // formatter used for points.
            String rankupPrice = Utils.formatNumber(user.rankupPrice);
            binding_13.nextRankValueLabel.setText(rankupPrice);
        }

        if (binding_13 != null) {
            // The section title is set and then copied straight into the section's title view.
            // Without the copy, the label would not be updated from the new title here.
            SectionView menuSectionView = binding_13.menuSection;
            menuSectionView.setTitle("メニュー");
            ((TextView) menuSectionView.binding.titleView).setText(menuSectionView.title);

            // Each menu row follows the same order: setters first, then updateViews(). As with the
            // favorite store row in onViewCreated, the row redraws with the new values only after
            // that call.
            ListItemView couponItemView = binding_13.couponView;
            couponItemView.setTitle("クーポン");
            couponItemView.setBoldTitle(true);
            couponItemView.setTitleIconResId(R.drawable.ic_coupon);
            // The coupon row badge shows the raw unusedCoupon count.
            couponItemView.setBadge(user.unusedCoupon);
            couponItemView.updateViews();

            ListItemView favoriteStoreItemView = binding_13.favoriteStoreView;
            favoriteStoreItemView.setTitle("お気に入り店舗");
            favoriteStoreItemView.setBoldTitle(true);
            favoriteStoreItemView.setTitleIconResId(R.drawable.ic_favorite_store);
            // The detail text is the stored favorite store name, drawn in the detail color that
            // onViewCreated set.
            favoriteStoreItemView.setDetail(user.favoriteStoreName);
            favoriteStoreItemView.updateViews();

            ListItemView announcementItemView = binding_13.noticeView;
            announcementItemView.setTitle("お知らせ");
            announcementItemView.setBoldTitle(true);
            announcementItemView.setTitleIconResId(R.drawable.ic_notice);
            announcementItemView.updateViews();

            ListItemView purchaseHistoryItemView = binding_13.purchaseHistoryView;
            purchaseHistoryItemView.setTitle("購入履歴");
            purchaseHistoryItemView.setBoldTitle(true);
            purchaseHistoryItemView.setTitleIconResId(R.drawable.ic_purchase_history);
            purchaseHistoryItemView.updateViews();

            ListItemView pointHistoryItemView = binding_13.pointsHistoryView;
            pointHistoryItemView.setTitle("ポイント履歴");
            pointHistoryItemView.setBoldTitle(true);
            pointHistoryItemView.setTitleIconResId(R.drawable.ic_point_history);
            pointHistoryItemView.updateViews();

            ListItemView favoriteItemItemView = binding_13.favoriteItemsView;
            favoriteItemItemView.setTitle("お気に入り商品");
            favoriteItemItemView.setBoldTitle(true);
            favoriteItemItemView.setTitleIconResId(R.drawable.ic_favorite_items);
            favoriteItemItemView.updateViews();

            ListItemView readHistoryItemView = binding_13.readHistoryView;
            readHistoryItemView.setTitle("閲覧履歴");
            readHistoryItemView.setBoldTitle(true);
            readHistoryItemView.setTitleIconResId(R.drawable.ic_read_history);
            readHistoryItemView.updateViews();

            // The accounts section gets top padding only, which separates it from the menu rows
            // above. Its left, right and bottom padding are zero.
            int padding = Intrinsics.H(10);
            SectionView accountsSectionView = binding_13.accountsSection;
            accountsSectionView.setPadding(0, padding, 0, 0);
            accountsSectionView.setTitle("アカウント");
            ((TextView) accountsSectionView.binding.titleView).setText(accountsSectionView.title);

            ListItemView accountInfoItemView = binding_13.accountView;
            accountInfoItemView.setTitle("会員情報変更");
            accountInfoItemView.setBoldTitle(true);
            accountInfoItemView.updateViews();

            ListItemView onlineStoreItemView = binding_13.login1View;
            onlineStoreItemView.setTitle("オンラインストア連携");
            onlineStoreItemView.setBoldTitle(true);

            String clientId = user.clientId;
            // A "not linked" text badge appears when clientId is null or blank. Passing null
            // removes the badge, so a non-blank clientId shows no badge.
            String onlineStoreBadge = (clientId == null || StringUtils.isBlank(clientId)) ? "未連携" : null;
            onlineStoreItemView.setTextBadge(onlineStoreBadge);
            onlineStoreItemView.updateViews();

            ListItemView lineItemView = binding_13.login2View;
            lineItemView.setTitle("LINE連携");
            lineItemView.setBoldTitle(true);

            Boolean lineLinked = user.lineLinked;
            // Only a lineLinked value equal to Boolean.TRUE clears the badge. Any other value,
            // including false, shows the "not linked" badge.
            String lineBadge = Intrinsics.areEqual(lineLinked, Boolean.TRUE) ? null : "未連携";
            lineItemView.setTextBadge(lineBadge);
            lineItemView.updateViews();

            ListItemView shareholderItemView = binding_13.login3View;
            shareholderItemView.setTitle("株主ご優待・GalletorID/PINコードをお持ちの方へ");
            shareholderItemView.setBoldTitle(true);
            shareholderItemView.updateViews();

            ListItemView modelChangeItemView = binding_13.login4View;
            modelChangeItemView.setTitle("機種変更・再インストールの方へ");
            modelChangeItemView.setBoldTitle(true);
            modelChangeItemView.updateViews();
        }

        if (binding_13 != null) {
            // The button appears only when there is at least one unused coupon.
            int visibility = user.unusedCoupon > 0 ? View.VISIBLE : View.GONE;
            binding_13.couponButton.setVisibility(visibility);
        }

        if (binding_13 != null) {
            // The unused-coupon count is built into the message. For example, 3 gives
            // "新着クーポンが3件あります。" The text is set even when the card below is hidden.
            String count = "新着クーポンが" + user.unusedCoupon + "件あります。";
            binding_13.bottomCouponMessage.setText(count);
        }

        if (binding_13 != null) {
            // This is written as <= 0 but is the same rule as the coupon button above: both become
            // visible only when unusedCoupon is positive, so they always appear and disappear
            // together.
            int visibility = user.unusedCoupon <= 0 ? View.GONE : View.VISIBLE;
            binding_13.bottomCouponView.setVisibility(visibility);
        }
        // Closed only after the last read of the user's fields, matching the early-return paths
        // that also close it.
        realm.close();
    }

}
