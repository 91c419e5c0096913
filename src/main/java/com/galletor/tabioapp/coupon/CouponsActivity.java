/*
 * Loads coupons page by page. loadCoupons posts the current page number with a page size of 20,
 * and CouponConsumer kinds 0 and 1 handle the subscription and each parsed page. The loading flag
 * lets only one request run at a time. A scroll to the bottom and a pull-to-refresh both go
 * through loadCoupons; the refresh first drops the adapter's coupons and goes back to page 1.
 */
package com.galletor.tabioapp.coupon;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galletor.tabioapp.R;

import java.util.HashMap;

import action.BarcodeClickAction;
import api.ApiClient;
import app.auth.ActionRunner;
import app.coupon.CouponAdapter;
import app.coupon.CouponCheckCallback;
import app.coupon.CouponConsumer;
import app.coupon.CouponListParser;
import app.ui.BaseActivity;
import databinding.CouponsBinding;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The member's coupons, a page at a time as the list is scrolled to its end; pulling the list
 * down loads it afresh.
 */
public final class CouponsActivity extends BaseActivity {
    public static final int defaultCode = 0;
    private static final int PAGE_SIZE = 20;

    public CouponsBinding binding;
    public CouponAdapter adapter;
    /** The next page to load; CouponConsumer counts it up as each page arrives. */
    public int page = 1;
    /**
     * Set while a request is in flight and cleared in doFinally after success or error.
     */
    private boolean loading;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = CouponsBinding.inflate(getLayoutInflater());
        setContentView(binding.root);
        setTitle(R.string.coupons_title);
        progressBar = binding.progress;
        adapter = new CouponAdapter(this, new CouponCheckCallback(this), new BarcodeClickAction(this));
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only full pages so far mean there may be more.
                if (!recyclerView.canScrollVertically(1) && adapter.getItemCount() == (page - 1) * PAGE_SIZE) {
                    // For example, after a full first page, page is 2 and the adapter holds 20, so
                    // 20 == (2 - 1) * 20 and page 2 loads. A first page of 15 fails the test, and
                    // no more loads start.
                    loadCoupons();
                }
            }
        });
        binding.swipeRefreshLayout.setOnRefreshListener(() -> {
            // If a request is still running, the loading guard makes this call return at once,
            // after the list and page have already been reset.
            adapter.coupons = null;
            page = 1;
            loadCoupons();
        });
        loadCoupons();
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    public void loadCoupons() {
        if (loading) {
            return;
        }
        loading = true;
        showProgress();
        HashMap<String, Object> params = new HashMap<>();
        // index is the page number, not an item offset: the third page posts index 3 and count 20.
        params.put("index", page);
        params.put("count", PAGE_SIZE);
        // CouponConsumer kind 1 handles each page in doOnSuccess, so the final subscriber only
        // routes errors to BaseActivity's handleError.
        disposables.add(ApiClient.request("/apps/get_coupon_list_v2.php", "post", params)
                .subscribeOn(Schedulers.io())
                .map(CouponListParser.INSTANCE)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new CouponConsumer(this, 0))
                .doOnSuccess(new CouponConsumer(this, 1))
                .doFinally(new ActionRunner(this, 1))
                .doFinally(() -> loading = false)
                .subscribe(coupons -> { }, error -> handleError(this, (Throwable) error)));
    }
}
