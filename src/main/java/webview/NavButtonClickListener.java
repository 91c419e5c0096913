/*
 * Click handler for WebView navigation buttons: action 0 goes back, 1 goes forward and any other
 * value reloads. WebFragment creates one per button with actions 0, 1 and 2.
 */
package webview;

import android.view.View;
import android.webkit.WebView;

public final class NavButtonClickListener implements View.OnClickListener {
    public final int action;
    public final WebView webView;

    public NavButtonClickListener(WebView webView, int action) {
        this.action = action;
        this.webView = webView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.webView.goBack();
                return;
            case 1:
                this.webView.goForward();
                return;
            default:
                this.webView.reload();
                return;
        }
    }
}
