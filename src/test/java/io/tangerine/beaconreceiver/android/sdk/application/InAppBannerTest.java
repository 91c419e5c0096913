package io.tangerine.beaconreceiver.android.sdk.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.beaconserver.BeaconServer;

@RunWith(RobolectricTestRunner.class)
public class InAppBannerTest {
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
    public void standardBannerOfABeaconActionOpensItsUrlFromTheDetailButton() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BeaconReceiver receiver = SdkTestSupport.scanningReceiver(server, service, new BeaconReceiverSetUpTest.HostListener());
        receiver.updateContext(activity);

        SdkTestSupport.scanUntil(service, SdkTestSupport.iBeacon(3, 500), "standard banner shown",
                () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Socks sale", shadowOf(dialog).getTitle().toString());
        assertEquals("Open", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        SdkTestSupport.waitFor("shown banner logged", () -> server.logs("SetLogBeacon").stream()
                .anyMatch(l -> "NOTIFICATION".equals(l.get("logType").getAsString())));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/sale", browser.getDataString());
        SdkTestSupport.waitFor("click logged", () -> server.logs("SetLogBeacon").stream()
                .anyMatch(l -> "CLICK".equals(l.get("logType").getAsString())));
    }
}
