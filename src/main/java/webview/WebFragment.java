/*
 * Fragment that shows a WebView with back, forward, reload and an extra web button. onCreate reads
 * the target path and two flags from its arguments, and onCreateView binds the layout's views.
 * onViewCreated wires the buttons, enables cookies and page features and installs the clients. It
 * then loads the page either at once or, on the logged-in path, after a login request whose
 * finally step does the load. The binding exists only between onCreateView and onDestroyView, and
 * pending subscriptions are dropped in onDestroy.
 */
package webview;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import android.support.v4.media.FragmentWebBinding;

import app.auth.TosWebViewClient;
import app.auth.UserProvider;

import app.ui.click.ClickDispatcher;

import api.ApiClient;
import com.bumptech.glide.SharedFunctions;
import com.galletor.tabioapp.R;
import com.galletor.tabioapp.ui.IconButton;

import t5.Intrinsics;
import core.SiteUrls;

import app.common.FavoriteSuccessCallback;

import notifications.UnitCallback;

import logging.DebugLogger;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.kotlin.DisposableKt;
import io.reactivex.rxjava3.kotlin.SubscribersKt;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.model.UserAccount;

import text.StringUtils;

import app.ui.BaseFragment;

public class WebFragment extends BaseFragment implements UserProvider {
    public static final int NO_ID = 0;
    /**
     * Non-null only between onCreateView and onDestroyView; loadUrl does nothing outside that
     * window.
     */
    public FragmentWebBinding binding;
    /**
     * Holds the login subscription; it is cleared in onDestroy.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set only by MemberMigrationAction after the logged-in load, and stays false on the guest
     * path.
     */
    public boolean loaded;
    /**
     * When false, onViewCreated starts no load at all.
     */
    public boolean loadUrlSoon = true;
    /**
     * Chooses between loading directly (false) and loading after the login request (true).
     */
    public boolean loggedInUser = true;
    /**
     * Set in onCreate only when arguments exist; if it is still unset when onViewCreated needs it,
     * an uninitialized-property exception is thrown.
     */
    public String urlPath;

    /**
     * Resolves the theme's actionBarSize to pixels, or returns 0 if the theme does not define it;
     * for example, 56dp at a display density of 2.0 gives 112.
     */
    public final int getActionBarHeight() {
        TypedValue typedValue = new TypedValue();
        if (requireActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * Ignores the call when no view is bound.
     */
    public final void loadUrl(String url) {
        if (this.binding != null) {
            DebugLogger.log(new Object[0]);
            this.binding.webView.loadUrl(url);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            String string = arguments.getString("ARG_WEBVIEW_URL", "");
            Intrinsics.checkNotNullExpressionValue(string, "it.getString(ARG_WEBVIEW_URL, WebUrl.ITEMS)");
            this.urlPath = string;
            // Both flags default to true when their keys are absent.
            this.loggedInUser = arguments.getBoolean("ARG_AS_LOGGED_IN_USER", true);
            this.loadUrlSoon = arguments.getBoolean("ARG_LOAD_URL_SOON", true);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View view = layoutInflater.inflate(R.layout.fragment_web, viewGroup, false);
        FrameLayout frameLayout = (FrameLayout) view;
        // id tracks the view being looked up, so the exception below names the first missing one;
        // if the progress bar is absent, id is R.id.progress when the chain stops.
        int id = R.id.go_back_button;
        IconButton goBackButton = Intrinsics.findChildViewById(R.id.go_back_button, view);
        if (goBackButton != null) {
            id = R.id.go_forward_button;
            IconButton goForwardButton = Intrinsics.findChildViewById(R.id.go_forward_button, view);
            if (goForwardButton != null) {
                id = R.id.progress;
                ProgressBar progress = Intrinsics.findChildViewById(R.id.progress, view);
                if (progress != null) {
                    id = R.id.reload_button;
                    IconButton reloadButton = Intrinsics.findChildViewById(R.id.reload_button, view);
                    if (reloadButton != null) {
                        id = R.id.web_button;
                        IconButton webButton = Intrinsics.findChildViewById(R.id.web_button, view);
                        if (webButton != null) {
                            id = R.id.web_view;
                            WebView webView = Intrinsics.findChildViewById(R.id.web_view, view);
                            if (webView != null) {
                                FragmentWebBinding inflate = new FragmentWebBinding(frameLayout, frameLayout,
                                        goBackButton, goForwardButton, progress, reloadButton, webButton, webView, 3);
                                this.binding = inflate;
                                FrameLayout root = inflate.getRoot();
                                Intrinsics.checkNotNullExpressionValue(root, "binding.root");
                                return root;
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups returned null.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding releases the views and makes loadUrl ignore calls until a new view
        // is created.
        this.binding = null;
    }

    @Override
    public void onDestroy() {
        this.disposables.clear();
        super.onDestroy();
    }

    @Override
    public final UserAccount getUserAccount() {
        // Supplies the account from ApiClient to fulfil the UserProvider contract.
        return ApiClient.currentUser();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        FragmentWebBinding binding = this.binding;
        // binding was set in onCreateView, which runs before this method.
        Intrinsics.checkNotNull(binding);
        this.progressBar = binding.progress;
        WebView webView = binding.webView;
        Intrinsics.checkNotNullExpressionValue(webView, "binding.webView");
        // Actions 0, 1 and 2 map to back, forward and reload in NavButtonClickListener.
        binding.goBackButton.setOnClickListener(new NavButtonClickListener(webView, 0));
        binding.goForwardButton.setOnClickListener(new NavButtonClickListener(webView, 1));
        binding.reloadButton.setOnClickListener(new NavButtonClickListener(webView, 2));
        binding.webButton.setOnClickListener(new ClickDispatcher(7, webView, this));
        CookieManager instance = CookieManager.getInstance();
        // CookieManager is a process-wide singleton, so this acceptance setting applies to every
        // WebView; third-party acceptance is set for this WebView only.
        instance.setAcceptCookie(true);
        instance.setAcceptThirdPartyCookies(webView, true);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        // WebView calls PdfAwareChromeClient.onCreateWindow only when multiple-window support is
        // on.
        settings.setSupportMultipleWindows(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(false);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new TosWebViewClient(this, 1));
        webView.setWebChromeClient(new PdfAwareChromeClient(this));
        // Skips loading when the caller deferred it or when a logged-in load has already finished
        // for this fragment.
        if (this.loadUrlSoon && !this.loaded) {
            String str = this.urlPath;
            if (str == null) {
                Intrinsics.throwUninitializedPropertyAccessException("urlPath");
            }
            String str2 = str;
            // Only values not starting with "http" are made absolute, so "https" values pass
            // through as is, while a path such as "/items" goes through SiteUrls.toAbsoluteUrl.
            if (!StringUtils.startsWith(str2, "http", false)) {
                String str3 = this.urlPath;
                if (str3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("urlPath");
                }
                str2 = SiteUrls.toAbsoluteUrl(str3);
            }
            if (!this.loggedInUser) {
                // The guest path loads at once and leaves loaded unset, so a recreated view loads
                // again.
                loadUrl(str2);
            } else {
                // The progress indicator stays visible until MemberMigrationAction hides it when
                // the login ends.
                showProgress();
                // Login is subscribed on the io scheduler and observed on the main thread, where
                // MemberMigrationAction then touches the WebView.
                Single observeOn = ApiClient.login(this, "", "").subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).doFinally(new MemberMigrationAction(this, str2));
                Intrinsics.checkNotNullExpressionValue(observeOn, "login(\"\", \"\")\n          …aded = true\n            }");
                // onDestroy clears disposables, which cancels a pending login; that still runs
                // MemberMigrationAction, whose load is skipped once binding is null
                DisposableKt.addTo(SubscribersKt.subscribeBy(observeOn, new FavoriteSuccessCallback(this, 11), UnitCallback.INSTANCE), this.disposables);
            }
        }
    }
}
