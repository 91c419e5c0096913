/*
 * Checks under Robolectric what the first initialize call of the receiver does against a local
 * beacon server. The call must post an install log under the given application and developer IDs,
 * store an install flag in the SDK's shared preferences, and send a user profile. It must also
 * report no error to the host listener. The test starts the server and binds the service itself,
 * and the @After method stops both, even when an assertion fails.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import com.google.gson.JsonObject;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAction;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionDetail;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.beaconserver.BeaconServer;

@RunWith(RobolectricTestRunner.class)
public class BeaconReceiverSetUpTest {
    private BeaconServer server;
    private BeaconReceiverService service;

    /** The host app's listener: it keeps the errors the SDK reports. */
    static class HostListener implements BeaconReceiverListener {
        /**
         * Each entry joins the error type and message with ": ". The last assertion compares this
         * list with an empty one, so any reported error fails the test and shows up in the failure
         * message.
         */
        final List<String> errors = new ArrayList<>();

        @Override public void onError(ErrorType type, String message) { errors.add(type + ": " + message); }
        @Override public void onEnterAction(HashMap<String, Object> params, int index) { }
        @Override public void onExitAction(HashMap<String, Object> params, int index) { }
        @Override public void tappedNotificationWithParam(BeaconAreaEvent e, BeaconActionDetail d, BeaconAction a, HashMap<String, Object> p) { }
        @Override public void receiveNotificationParam(BeaconAreaEvent e, BeaconActionDetail d, BeaconAction a, HashMap<String, Object> p) { }
        @Override public void getURLSchemeinWebview(BeaconAreaEvent e, BeaconActionDetail d, BeaconAction a, HashMap<String, Object> p, String url) { }
    }

    @After
    public void stopServer() {
        // Runs after each test, so the server and service the test started never carry over into
        // the next test.
        SdkTestSupport.stop(server, service);
    }

    @Test
    public void firstInitializeAuthenticatesAndSendsTheInstallLog() throws Exception {
        server = SdkTestSupport.startServer();
        service = SdkTestSupport.bindService();
        Context context = RuntimeEnvironment.getApplication();
        HostListener listener = new HostListener();

        BeaconReceiver receiver = BeaconReceiver.getInstance(context, listener);
        // The arguments 10 and 1 come back below as applicationID and developerID in the install
        // log. This test does not check the other three arguments.
        receiver.initialize(10, 1, 100, false, false);

        // Authentication and logging finish asynchronously. The test therefore polls the server's
        // record of SetLogApp posts instead of reading it right after initialize.
        SdkTestSupport.waitFor("install log sent", () -> !server.logs("SetLogApp").isEmpty());
        JsonObject log = server.logs("SetLogApp").get(0);
        assertEquals(10, log.get("applicationID").getAsInt());
        assertEquals(1, log.get("developerID").getAsInt());
        assertEquals("{\"eventID\":\"INSTALL\"}",
                log.getAsJsonArray("eventLogs").get(0).getAsJsonObject().get("eventData").getAsString());
        // The flag is read with an empty default, so this assertion fails if initialize never
        // wrote it.
        assertEquals("just_a_place_holder", context.getSharedPreferences("preference_beacon_receiver",
                Context.MODE_PRIVATE).getString("TGR_INSTALL_FLAG", ""));
        SdkTestSupport.waitFor("user info sent", () -> !server.logs("SendUserProfileApp").isEmpty());
        // The profile post must carry the string ON in its wifi field.
        assertEquals("ON", server.logs("SendUserProfileApp").get(0).get("wifi").getAsString());
        assertEquals(new ArrayList<String>(), listener.errors);
    }
}
