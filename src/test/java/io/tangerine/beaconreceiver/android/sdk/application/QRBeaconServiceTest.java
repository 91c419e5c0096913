/*
 * Tests how QRBeaconService handles a store's QR link. link() encodes a tgr query, and
 * QRBeaconService.execute receives it together with the "tabio" scheme. The first test checks the
 * beacon log, the user-profile sends and the broadcast that shows the in-store menu. The second
 * test checks the in-store page's web view settings and its handling of links. Each test starts
 * the server and binds a fresh service itself, and tearDown stops both.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebSettings;
import android.webkit.WebView;
import com.google.gson.JsonObject;
import io.tangerine.beaconreceiver.android.sdk.R;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverService;
import io.tangerine.beaconreceiver.android.sdk.service.QRBeaconService;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubs.beaconserver.BeaconServer;

@RunWith(RobolectricTestRunner.class)
public class QRBeaconServiceTest {
    /**
     * Robolectric's application: it creates the SDK and holds the broadcasts the SDK sent.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BeaconServer server;
    private BeaconReceiverService service;

    @After
    public void tearDown() {
        SdkTestSupport.stop(server, service);
    }

    /** A store's QR link as parseSchemeLink reads it: letters shifted back by 3, Base64, first pairs swapped. */
    private static String link(String query) {
        StringBuilder shifted = new StringBuilder();
        for (char c : query.toCharArray()) {
            char base = Character.isLowerCase(c) ? 'a' : 'A';
            // Letters move 23 places forward mod 26, which is 3 back, within their own case: 'd'
            // (3) gives (3 + 23) % 26 = 0, 'a', and 'a' gives 'x'. Digits and the characters '=',
            // '&' and '/' are kept as they are.
            shifted.append(Character.isLetter(c) ? (char) (base + (c - base + 23) % 26) : c);
        }
        // NO_WRAP keeps the Base64 on one line, so no line break ends up inside the link.
        String encoded = Base64.encodeToString(shifted.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // Swaps characters 0–1, 2–3 and 4–5 of the Base64, so "ABCDEFG" becomes "BADCFEG". The
        // encoded text needs at least six characters, which the queries used here easily give.
        return "tabio://tgr?" + encoded.charAt(1) + encoded.charAt(0) + encoded.charAt(3) + encoded.charAt(2)
                + encoded.charAt(5) + encoded.charAt(4) + encoded.substring(6);
    }

    @Test
    public void storeQrLinkShowsTheInStoreMenuAndLogsTheVisit() throws Exception {
        server = SdkTestSupport.startServer();
        service = SdkTestSupport.bindService();
        // These are the same arguments as in scanningReceiver except the last, which is false
        // here. The SetLogApp wait makes sure authentication has finished before the link is
        // handled.
        BeaconReceiver.getInstance(app, new BeaconReceiverSetUpTest.HostListener()).initialize(10, 1, 100, false, false);
        SdkTestSupport.waitFor("initialized", () -> !server.logs("SetLogApp").isEmpty());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The query names the in-store path 414/instore/, site 1, beacon 1001, floor 11 and
        // timeOut 30; the log assertions below expect those ids back.
        QRBeaconService.execute(activity, link("instoreUrl=414/instore/&siteId=1&beaconId=1001&floorId=11&timeOut=30"), "tabio");

        SdkTestSupport.waitFor("visit logged", () -> server.logs("SetLogBeacon").size() == 1);
        JsonObject log = server.logs("SetLogBeacon").get(0);
        assertEquals("ACTION", log.get("logType").getAsString());
        assertEquals(1001, log.get("beaconID").getAsLong());
        assertEquals(11, log.get("floorID").getAsLong());
        assertEquals(1, log.get("siteID").getAsLong());
        SdkTestSupport.waitFor("profile sent", () -> server.logs("SendUserProfileApp").size() == 2);
        // The action name is the package name plus ".sdk.IN_STORE_ACTION". At least one such
        // broadcast must carry store_menu_visibility set to true.
        String inStoreAction = app.getPackageName() + ".sdk.IN_STORE_ACTION";
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> inStoreAction.equals(i.getAction())
                && i.getBooleanExtra("store_menu_visibility", false)));
    }

    @Test
    public void inStorePageLoadsNoPlainHttpAndStaysUpOnLinksNoAppOrListenerTakes() throws Exception {
        server = SdkTestSupport.startServer();
        service = SdkTestSupport.bindService();
        BeaconReceiver.getInstance(app, new BeaconReceiverSetUpTest.HostListener()).initialize(10, 1, 100, false, false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QRBeaconService.execute(activity, link("instoreUrl=414/instore/&siteId=1&beaconId=1001&floorId=11&timeOut=30"), "tabio");
        // The in-store page opens as a dialog, so it is awaited before its web view is looked up.
        SdkTestSupport.waitFor("page shown", () -> ShadowDialog.getLatestDialog() != null);

        WebView webView = ShadowDialog.getLatestDialog().findViewById(R.id.tgr_webview);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        shadowOf(app).checkActivities(true);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "openbrowser:///tabio-stores://414"));
        // A tgr-scheme link is consumed even though the listener here is the default HostListener.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tgr-scheme://coupon/10"));
        // The visit's background work ends here, so none of it reaches the next test's main looper.
        SdkTestSupport.waitFor("visit logged", () -> server.logs("SetLogBeacon").size() == 1);
    }
}
