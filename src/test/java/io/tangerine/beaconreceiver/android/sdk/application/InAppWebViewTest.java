/*
 * Drives a beacon-to-web-page flow under Robolectric. A scanning SDK is fed beacon major 3 minor
 * 501 until a middle banner dialog appears. The banner's positive button then opens a web page
 * dialog, and the test checks that page's loaded URL, header title, mixed-content mode and card
 * width. It then calls the page's JavaScript bridge by reflection and passes two custom-scheme
 * links to the page's WebViewClient. setUp starts the server and binds a fresh service before each
 * test, and tearDown ends both.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import io.tangerine.beaconreceiver.android.sdk.R;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAction;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionDetail;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverService;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.beaconserver.BeaconServer;

@RunWith(RobolectricTestRunner.class)
public class InAppWebViewTest {
    private BeaconServer server;
    private BeaconReceiverService service;
    /**
     * Holds the URLs the listener gets through getURLSchemeinWebview. A CopyOnWriteArrayList lets
     * the listener add to it while the test thread reads it, without a lock.
     */
    private final List<String> schemeLinks = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        service = SdkTestSupport.bindService();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stop(server, service);
    }

    @Test
    public void microServiceBannerOpensTheFilledPageWithItsHeaderAndBridge() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The anonymous listener overrides only the web-view scheme callback; every other callback
        // keeps BeaconReceiverSetUpTest.HostListener's behaviour.
        BeaconReceiver receiver = SdkTestSupport.scanningReceiver(server, service, new BeaconReceiverSetUpTest.HostListener() {
            @Override public void getURLSchemeinWebview(BeaconAreaEvent e, BeaconActionDetail d, BeaconAction a, HashMap<String, Object> p, String url) {
                schemeLinks.add(url);
            }
        });
        // Hands this activity to the receiver before any beacon is fed, so the dialogs found later
        // through ShadowDialog belong to it.
        receiver.updateContext(activity);

        // scanUntil feeds the advertisement again on every poll. Checking for centerView keeps any
        // other latest dialog from being taken for the middle banner.
        SdkTestSupport.scanUntil(service, SdkTestSupport.iBeacon(3, 501), "middle banner shown",
                () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.centerView) != null);
        Dialog banner = ShadowDialog.getLatestDialog();
        assertEquals("Today's menu", ((TextView) banner.findViewById(R.id.title)).getText().toString());
        // This click is what leads to the web view dialog awaited next.
        banner.findViewById(R.id.positive_button).performClick();
        SdkTestSupport.waitFor("web view shown", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tgr_webview) != null);

        Dialog page = ShadowDialog.getLatestDialog();
        WebView webView = page.findViewById(R.id.tgr_webview);
        // The query carries beacon, site and floor values tied to major 3 minor 501 in the
        // server's data, with user left empty.
        assertEquals("https://instore.example.com/menu?beacon=3002&site=3&floor=31&floorName=B1&user=", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Menu", ((TextView) page.findViewById(R.id.title_txt_view)).getText().toString());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        // The card is 90 % of the screen width, rounded; on a 1080-pixel-wide screen that is 972.
        assertEquals(Math.round(0.9f * screen.x), page.findViewById(R.id.content_card_view).getLayoutParams().width);

        // The bridge's class is not visible to the test, so its methods are looked up and invoked
        // by reflection. Each idle() runs the pending main-looper work before the last evaluated
        // JavaScript is read.
        Object bridge = shadowOf(webView).getJavascriptInterface("AndroidBarcodeJSBridge");
        bridge.getClass().getMethod("getCurrentSite").invoke(bridge);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("javascript: currentSiteFromSDK({"));

        bridge.getClass().getMethod("getNearbyBeacons").invoke(bridge);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"beaconId\":3002"));

        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "openbrowser:///https://www.example.com/size-guide"));
        assertEquals("https://www.example.com/size-guide", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tgr-scheme://coupon/10"));
        assertEquals(List.of("coupon/10"), schemeLinks);
        assertFalse(page.isShowing());
    }
}
