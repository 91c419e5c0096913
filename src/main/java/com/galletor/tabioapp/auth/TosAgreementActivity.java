/*
 * Shows the site's terms page in a WebView with TosWebViewClient and puts a ClickDispatcher of
 * kind 2 on the agree button. As a UserProvider the activity hands out the current account, which
 * ApiClient looks up on each call.
 */
package com.galletor.tabioapp.auth;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;

import com.galletor.tabioapp.R;

import api.ApiClient;
import app.auth.TosWebViewClient;
import app.auth.UserProvider;
import app.model.UserAccount;
import app.ui.BaseActivity;
import app.ui.click.ClickDispatcher;
import core.SiteUrls;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.realm.w_2;

/**
 * The terms of use, and the agree button that registers the new member (ClickDispatcher kind 2).
 */
public class TosAgreementActivity extends BaseActivity implements UserProvider {
    public static final int requestCode = 0;

    public final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tos_agreement);
        setTitle(R.string.tos_title);
        progressBar = findViewById(R.id.progress);
        WebView webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new TosWebViewClient(this, 0));
        // The terms path is turned into a full address by SiteUrls before loading.
        webView.loadUrl(SiteUrls.toAbsoluteUrl("/terms/"));
        Button agreeButton = findViewById(R.id.agree_button);
        agreeButton.setOnClickListener(new ClickDispatcher(2, this, agreeButton));
    }

    @Override
    public UserAccount getUserAccount() {
        return ApiClient.currentUser(w_2.L());
    }
}
