/*
 * Holds the views of the web screen's layout: a root frame, back, forward, reload and web buttons,
 * a progress bar and the WebView. The constructor keeps the root and the six views in final
 * fields, and getRoot returns that root for the fragment to show.
 */
package android.support.v4.media;

import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.galletor.tabioapp.ui.IconButton;

/**
 * The views of R.layout.fragment_web (WebFragment).
 */
public final class FragmentWebBinding {
    public final FrameLayout root;
    public final IconButton goBackButton;
    public final IconButton goForwardButton;
    public final ProgressBar progress;
    public final IconButton reloadButton;
    public final IconButton webButton;
    public final WebView webView;

    public FragmentWebBinding(FrameLayout root, FrameLayout frameLayout, IconButton goBackButton, IconButton goForwardButton,
                              ProgressBar progress, IconButton reloadButton, IconButton webButton, WebView webView, int kind) {
        this.root = root;
        this.goBackButton = goBackButton;
        this.goForwardButton = goForwardButton;
        this.progress = progress;
        this.reloadButton = reloadButton;
        this.webButton = webButton;
        this.webView = webView;
    }

    public FrameLayout getRoot() {
        return root;
    }
}
