/*
 * WebChromeClient whose progress callback only calls the base class, so progress changes trigger
 * nothing extra.
 */
package app.auth;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class ProgressChromeClient extends WebChromeClient {
    @Override // android.webkit.WebChromeClient
    public final void onProgressChanged(WebView webView, int i) {
        super.onProgressChanged(webView, i);
    }
}
