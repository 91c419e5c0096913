package webview;

import android.app.Activity;
import android.content.Intent;

import com.galletor.tabioapp.web.WebActivity;

/**
 * A link the app opens in its web screen, such as a notice's detail page.
 */
public final class WebLink {
    public final String url;

    public WebLink(String url) {
        this.url = url;
    }

    public void perform(Activity activity) {
        Intent intent = new Intent(activity, WebActivity.class);
        // This key must match the one WebActivity reads the address from. A null url is put in as
        // null.
        intent.putExtra("INTENT_WEBVIEW_URL", url);
        // Starts the web screen on top of the given activity, which must not be null.
        activity.startActivity(intent);
    }
}
