/*
 * Checks how the SDK shows in-app banners for beacon actions and how their buttons behave. The
 * banner tests use a scanning receiver with an activity attached. The first scans one beacon
 * before any screen is given and then another after, and expects the stacked banners to appear
 * newest first and to clear the stored events list. The second expects a top banner's positive
 * button to pass the URL scheme and action detail to the host. The last two call the image and
 * video download tasks of the receiver and of TGRWebViewDialog directly. They check that a
 * response that is not an image gives null and that a cached video is downloaded again.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import io.tangerine.beaconreceiver.android.sdk.App;
import io.tangerine.beaconreceiver.android.sdk.R;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAction;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionDetail;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverService;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRWebViewDialog;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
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
    public void bannersShowTheStackedActionsNewestFirstAndTheirButtonsActOnThem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The receiver starts with no activity. Banners for scanned actions can then only be
        // stacked, not shown.
        BeaconReceiver receiver = SdkTestSupport.scanningReceiver(server, service, new BeaconReceiverSetUpTest.HostListener());
        // Beacon (3, 501) gets a NOTIFICATION log for beacon 3002 while no screen is set, which
        // shows its banner was stacked.
        SdkTestSupport.scanUntil(service, SdkTestSupport.iBeacon(3, 501), "middle banner stacked while no screen is given",
                () -> notificationLogged(3002));

        // Giving the receiver an activity lets it show banners from here on.
        receiver.updateContext(activity);
        // Beacon (3, 500) is scanned after the stacked one, and its standard alert dialog is shown
        // first.
        SdkTestSupport.scanUntil(service, SdkTestSupport.iBeacon(3, 500), "standard banner shown",
                () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog standard = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Socks sale", shadowOf(standard).getTitle().toString());
        assertEquals("Open", standard.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Dismissing the newest banner lets the stacked middle banner come up next.
        standard.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work posted to the main looper, so the next banner is actually shown before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog middle = ShadowDialog.getLatestDialog();
        assertEquals("Today's menu", ((TextView) middle.findViewById(R.id.title)).getText().toString());
        middle.findViewById(R.id.close_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(middle.isShowing());
        // The events preference holds the stacked banners as a JSON array. "[]" shows that both
        // dismissed banners were removed from it.
        assertEquals("[]", activity.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE).getString("events", ""));
    }

    @Test
    public void topBannerShowsTheActionImageAndItsButtonHandsTheUrlSchemeToTheHost() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<HashMap<String, Object>> tapped = new CopyOnWriteArrayList<>();
        List<BeaconActionDetail> details = new CopyOnWriteArrayList<>();
        BeaconReceiver receiver = SdkTestSupport.scanningReceiver(server, service, new BeaconReceiverSetUpTest.HostListener() {
            @Override public void tappedNotificationWithParam(BeaconAreaEvent e, BeaconActionDetail d, BeaconAction a, HashMap<String, Object> p) {
                tapped.add(p);
                details.add(d);
            }
        });
        receiver.updateContext(activity);

        // Waits for beacon (3, 503) until the latest dialog's small image view is visible. That
        // means the action image has loaded, not just the dialog.
        SdkTestSupport.scanUntil(service, SdkTestSupport.iBeacon(3, 503), "top banner shown", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.small_image_view).getVisibility() == View.VISIBLE);
        Dialog banner = ShadowDialog.getLatestDialog();
        assertEquals("New colours", ((TextView) banner.findViewById(R.id.title)).getText().toString());
        assertEquals("Autumn socks are in.", ((TextView) banner.findViewById(R.id.message2)).getText().toString());

        // The positive button must close the banner and call tappedNotificationWithParam with the
        // action's URL scheme and detail.
        banner.findViewById(R.id.positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(banner.isShowing());
        assertEquals("tabio://items/autumn", tapped.get(0).get("urlSchemeAndroid"));
        assertEquals("action=7", details.get(0).getParameter());
        assertEquals("p2", details.get(0).getParameter2());
    }

    @Test
    public void contentThatIsNoImageOrComesOverHttpEndsTheDownloadCleanly() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BeaconReceiver receiver = BeaconReceiver.getInstance(activity, new BeaconReceiverSetUpTest.HostListener());
        BeaconActionDetail detail = new BeaconActionDetail();
        // The download task reads the receiver's mActionDetail, so a fresh detail is injected
        // through reflection.
        ReflectionHelpers.setField(receiver, "mActionDetail", detail);

        // An answer that is not an image (here the server's JSON) gives no bitmap, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // doInBackground runs directly on the test thread against a JSON endpoint of the server,
        // so it returns null and no bitmap.
        assertNull(receiver.new GetContentImageTask(server.url() + "/2/AppSDK/GetInitParamsApp", "top").doInBackground());

        // A cached video with no hash-change flag is fetched again, over plain http.
        File cached = new File(activity.getFilesDir(), detail.getActionId() + ".mp4");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[] {1, 2, 3});
        }
        // The task returns the cached file's path even though it fetched the file again.
        String path = receiver.new GetVideoTask(server.url() + "/content/1.png").doInBackground();
        assertEquals(cached.getPath(), path);
        // The file now has the length of the server's image, so the three old bytes were replaced
        // by the download.
        assertEquals(new File(BeaconServer.findDataDir(), "images/1.png").length(), cached.length());
    }

    @Test
    public void dialogContentThatIsNoImageOrComesOverPlainHttpEndsItsTaskQuietly() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog's tasks take their context from App, so it is set before the dialog is
        // created.
        App.call().setContext(activity.getApplicationContext());
        // As on a device, data that is no image decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        BeaconActionDetail detail = new BeaconActionDetail();
        // Action ID 9 makes the dialog's cached movie file 9.mp4.
        detail.setActionId(9);
        TGRWebViewDialog dialog = TGRWebViewDialog.call();
        ReflectionHelpers.setField(dialog, "mActionDetail", detail);

        // The same JSON endpoint as above, sent through the dialog's image task, must also give
        // null.
        assertNull(dialog.new GetContentImageTask(activity, server.url() + "/2/AppSDK/GetInitParamsApp", null).doInBackground());
        // A movie kept from before, with no hash-change flag, is fetched again.
        File movie = new File(activity.getFilesDir(), "9.mp4");
        // createNewFile returns true only for a new, empty file. The length check below then
        // proves that the task wrote the downloaded content.
        assertTrue(movie.createNewFile());
        assertEquals(movie.getPath(), dialog.new GetVideoTask(activity, server.url() + "/content/1.png").doInBackground());
        assertTrue(movie.length() > 0);
    }

    private boolean notificationLogged(long beaconId) {
        // True once the server has a NOTIFICATION beacon log for the given beacon ID.
        return server.logs("SetLogBeacon").stream().anyMatch(log -> "NOTIFICATION".equals(log.get("logType").getAsString())
                && log.get("beaconID").getAsLong() == beaconId);
    }
}
