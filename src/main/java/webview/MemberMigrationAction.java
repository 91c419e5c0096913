/*
 * Runs as the doFinally step of WebFragment's login request, so it fires on success, on error or
 * on disposal. It queries the cookie store for the member migration page, hides the fragment's
 * progress indicator and loads the target URL.
 */
package webview;

import android.webkit.CookieManager;

import logging.DebugLogger;

import io.reactivex.rxjava3.functions.Action;

import text.StringUtils;

public final class MemberMigrationAction implements Action {
    public final WebFragment owner;
    public final String url;

    public MemberMigrationAction(WebFragment owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public final void run() {
        DebugLogger.log(new Object[0]);
        // looks up the cookies of the member migration page; the result is not used
        CookieManager.getInstance()
                .getCookie(!StringUtils.startsWith("/apps/member_migration_v2.php", "https://shop.example", false)
                        ? "https://shop.example".concat("/apps/member_migration_v2.php") : "/apps/member_migration_v2.php");
        DebugLogger.logEnd();
        this.owner.hideProgress();
        this.owner.loadUrl(this.url);
        // loaded = true stops onViewCreated from starting another automatic load when the view is
        // recreated.
        this.owner.loaded = true;
    }
}
