/*
 * Ties a WebView's page-load events to a screen's progress indicator and, for a WebFragment, to
 * its navigation buttons. Page start shows progress and disables reload; page finish hides
 * progress, re-enables reload, and sets back and forward from the WebView's history. Kind 1 also
 * logs main-frame load errors and cancels HTTP authentication requests, while other kinds use the
 * base behavior for both.
 */
package app.auth;

import android.graphics.Bitmap;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galletor.tabioapp.auth.TosAgreementActivity;

import logging.DebugLogger;

import runtime.Checks;

import webview.WebFragment;

/**
 * Web view client for two screens; kind 0 serves TosAgreementActivity and any other kind a
 * WebFragment.
 */
public final class TosWebViewClient extends WebViewClient {
    /**
     * 0 treats owner as TosAgreementActivity; 1 treats it as WebFragment with error logging and
     * auth cancelling; any other value treats it as WebFragment without those two.
     */
    public final int kind;
    public final Object owner;

    public TosWebViewClient(Object owner, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String str) {
        switch (this.kind) {
            case 0:
                super.onPageFinished(webView, str);
                ((TosAgreementActivity) owner).hideProgress();
                return;
            default:
                super.onPageFinished(webView, str);
                WebFragment screen = (WebFragment) owner;
                android.support.v4.media.FragmentWebBinding binding = screen.binding;
                // With a null binding nothing here runs, not even hideProgress, so the indicator
                // shown at page start stays visible.
                if (binding != null) {
                    binding.reloadButton.setEnabled(true);
                    // binding is read again before each use rather than kept from the first read,
                    // and the later reads pass through checkNotNull.
                    android.support.v4.media.FragmentWebBinding binding2 = screen.binding;
                    if (binding2 != null) {
                        WebView webView2 = binding2.webView;
                        Checks.checkExpression(webView2, "binding.webView");
                        android.support.v4.media.FragmentWebBinding binding3 = screen.binding;
                        Checks.checkNotNull(binding3);
                        // History is checked after the load has finished; for the first page in a
                        // fresh WebView, canGoBack is false, so back stays disabled.
                        binding3.goBackButton.setEnabled(webView2.canGoBack());
                        android.support.v4.media.FragmentWebBinding binding4 = screen.binding;
                        Checks.checkNotNull(binding4);
                        binding4.goForwardButton.setEnabled(webView2.canGoForward());
                    }
                    screen.hideProgress();
                }
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        switch (this.kind) {
            case 0:
                super.onPageStarted(webView, str, bitmap);
                ((TosAgreementActivity) owner).showProgress();
                return;
            default:
                super.onPageStarted(webView, str, bitmap);
                WebFragment screen = (WebFragment) owner;
                // Progress is shown before the binding check, so it appears even when there are no
                // buttons to update.
                screen.showProgress();
                android.support.v4.media.FragmentWebBinding binding = screen.binding;
                if (binding != null) {
                    // Reload stays disabled for the whole load and is re-enabled in
                    // onPageFinished.
                    binding.reloadButton.setEnabled(false);
                    return;
                }
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        switch (this.kind) {
            case 1:
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                // Only main-frame failures are logged, so failed subresources such as images go
                // unreported; the null checks let a null request or error pass quietly.
                if (webResourceRequest != null && webResourceRequest.isForMainFrame() && webResourceError != null) {
                    webResourceError.toString();
                    DebugLogger.error(new Object[0]);
                    return;
                }
                return;
            default:
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler handler, String str, String realm) {
        switch (this.kind) {
            // The WebScreen client cancels HTTP auth requests, so the load ends instead of waiting.
            case 1:
                handler.cancel();
                return;
            default:
                // Kinds other than 1 leave the auth request to the base WebViewClient.
                super.onReceivedHttpAuthRequest(webView, handler, str, realm);
                return;
        }
    }
}
