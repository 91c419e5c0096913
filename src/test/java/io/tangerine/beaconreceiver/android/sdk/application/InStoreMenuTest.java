/*
 * Follows the in-store menu view through the life of a store beacon. Seeing major 1 minor 500
 * makes the menu visible with its ripple colour, sets the current site id to "1", and replaces the
 * button's placeholder with an image from the server. A click opens the in-store page dialog. Once
 * the beacon stops being fed, the menu returns to GONE and the site id reads null.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import io.tangerine.beaconreceiver.android.sdk.R;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import stubs.beaconserver.BeaconServer;

@RunWith(RobolectricTestRunner.class)
public class InStoreMenuTest {
    private BeaconServer server;
    private BeaconReceiverService service;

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
    public void storeBeaconShowsTheMenuButtonThatOpensTheInStorePageUntilTheBeaconIsGone() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InStoreMenu menu = new InStoreMenu(activity);
        activity.setContentView(menu);
        ImageView button = menu.findViewById(R.id.in_store_menu_image);
        // Kept so a later wait can tell, by reference, when the server's image has replaced the
        // placeholder.
        Drawable placeholder = button.getDrawable();
        BeaconReceiver receiver = SdkTestSupport.scanningReceiver(server, service, new BeaconReceiverSetUpTest.HostListener());
        receiver.updateContext(activity);

        SdkTestSupport.scanUntil(service, SdkTestSupport.iBeacon(1, 500), "in-store button shown",
                () -> menu.getVisibility() == View.VISIBLE);
        View ripple = menu.findViewById(R.id.content);
        assertEquals(View.VISIBLE, ripple.getVisibility());
        // mPaint is a field of the ripple view read by reflection; the colour is compared as the
        // int parsed from the hex string.
        assertEquals(Color.parseColor("#E65100"), ReflectionHelpers.<Paint>getField(ripple, "mPaint").getColor());
        assertEquals("1", receiver.getCurrentSite().get("siteId"));
        SdkTestSupport.waitFor("button image from the server", () -> button.getDrawable() != placeholder);

        menu.performClick();
        // Runs the click's main-looper work so the dialog exists before ShadowDialog is queried.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.tgr_webview);
        assertEquals("https://instore.example.com/menu", shadowOf(page).getLastLoadedUrl());

        // Nothing feeds the beacon after scanUntil returns, so this waits, within waitFor's 15
        // seconds, for the SDK to treat the store's beacon as gone.
        SdkTestSupport.waitFor("button hidden once the store's beacon is gone", () -> menu.getVisibility() == View.GONE);
        assertEquals(null, receiver.getCurrentSite().get("siteId"));
    }
}
