/*
 * Intercepts WebView requests to open a new window. It reads the target link and either hands a
 * PDF link to another app through a view intent or loads the link in the same WebView, so no
 * second window is created.
 */
package webview;

import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class PdfAwareChromeClient extends WebChromeClient {
    public final WebFragment fragment;

    public PdfAwareChromeClient(WebFragment webFragment) {
        this.fragment = webFragment;
    }

    @Override
    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        Handler handler;
        BaseBundle data;
        Message message2 = null;
        if (!(webView == null || (handler = webView.getHandler()) == null)) {
            message2 = handler.obtainMessage();
        }
        // fills the message with the link that asked for the new window
        if (webView != null) {
            webView.requestFocusNodeHref(message2);
        }
        // The link arrives in the message data under "url"; with no WebView, no handler or no
        // link, the request falls through to the default handling.
        String string = (message2 == null || (data = message2.getData()) == null) ? null : data.getString("url");
        if (string != null) {
            // The match is case-sensitive, so a link ending in ".PDF" loads in the WebView
            // instead.
            if (string.endsWith(".pdf")) {
                WebFragment webFragment = this.fragment;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(string));
                if (webFragment != null) {
                    webFragment.startActivity(intent);
                } else {
                    throw null;
                }
            } else if (webView != null) {
                webView.loadUrl(string);
            } else {
                throw null;
            }
            // Returning false tells WebView that no new window was created.
            return false;
        }
        return super.onCreateWindow(webView, isDialog, isUserGesture, message);
    }

    @Override
    public final void onProgressChanged(WebView webView, int i) {
        super.onProgressChanged(webView, i);
    }
}
