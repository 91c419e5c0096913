/*
 * Each test readies the device for the beacon SDK, then reads the application's private "service"
 * field by reflection to watch the BeaconReceiverService scan. The first test signs in through the
 * login screen, checks the member's site from a beacon, and logs out again; the second stores a
 * signed-in member and replays the app's start after BOOT_COMPLETED.
 */
package com.galletor.tabioapp.auth;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.galletor.tabioapp.R;

import app.auth.LoginType;
import io.realm.w_2;
import io.tangerine.beaconreceiver.android.sdk.application.BeaconReceiver;
import io.tangerine.beaconreceiver.android.sdk.application.SdkTestSupport;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The app's beacon SDK scans while a member is signed in: from a login or the app's start, until a logout. */
@RunWith(RobolectricTestRunner.class)
public class MemberScanningTest extends SignInTestSupport {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aLoginStartsTheScanAStoresBeaconPutsTheMemberInItsSiteAndALogoutStopsIt() throws Exception {
        SdkTestSupport.readyDevice();
        setUser(null, null, null, null);
        LoginActivity activity = LoginActivityTest.open(LoginType.LOGIN);
        ((EditText) activity.findViewById(R.id.email_field)).setText("hanako@example.com");
        ((EditText) activity.findViewById(R.id.password_field)).setText("1234");
        activity.binding.loginButton.performClick();
        await(() -> dialog(activity, "login") != null);
        press(activity, "login", AlertDialog.BUTTON_POSITIVE);

        BeaconReceiverService service = ReflectionHelpers.getField(app, "service");
        SdkTestSupport.waitFor("scanning", service::isScanning);
        // The store's beacon puts the member in its site, which the in-store page is handed.
        BeaconReceiver receiver = BeaconReceiver.getInstance();
        // Feeds the service beacon sightings until the receiver's current site has siteId "3";
        // that site also carries the signed-in member as appUserId, checked next.
        SdkTestSupport.scanUntil(service, SdkTestSupport.iBeacon(3, 500), "in the store's site",
                () -> "3".equals(receiver.getCurrentSite().get("siteId")));
        // The member id is the one the login above stored.
        assertEquals("1000000000001", receiver.getCurrentSite().get("appUserId"));

        // The logout made on the stored user is what must stop the scan awaited below.
        w_2.L().J(realm -> user().logout(activity));
        SdkTestSupport.waitFor("scan stopped", () -> !service.isScanning());
    }

    @Test
    public void theAppsStartAfterARebootScansForTheSignedInMember() throws Exception {
        SdkTestSupport.readyDevice();
        setUser("1000000000001", "token-hanako", null, null);
        BeaconReceiverService before = ReflectionHelpers.getField(app, "service");
        // Stops the service from the earlier start, so any scan awaited below can only come from
        // the restarted app.
        before.onDestroy();

        // The reboot's BOOT_COMPLETED starts the app's process again.
        app.onCreate();
        // Calling onCreate again and then sending BOOT_COMPLETED replays a start after a reboot,
        // with the member already stored by setUser.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Read again rather than reusing before, since the restart may have put a new service in
        // the field.
        BeaconReceiverService service = ReflectionHelpers.getField(app, "service");
        SdkTestSupport.waitFor("scanning again", service::isScanning);
    }
}
