/*
 * Starts the SDK against the beacon test server and checks what reaches the server's logs. setUp
 * initializes the receiver and waits for the first SetLogApp entry, so every test starts with
 * exactly one app log recorded. The tests cover an app event uploaded after the server dropped its
 * tokens, and user info that carries the ad id and the app's user id until logout. They also cover
 * a raw JSON POST through TGRUrlConnection, using a token fetched by GET.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.google.gson.JsonObject;
import io.tangerine.beaconreceiver.android.sdk.TGRUrlConnection;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverService;
import java.net.URL;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.beaconserver.BeaconServer;

@RunWith(RobolectricTestRunner.class)
public class BeaconReceiverLogsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BeaconServer server;
    private BeaconReceiverService service;
    private BeaconReceiver receiver;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        service = SdkTestSupport.bindService();
        receiver = BeaconReceiver.getInstance(app, new BeaconReceiverSetUpTest.HostListener());
        receiver.initialize(10, 1, 100, true, false);
        // Waiting here means later counts start from one, so a size of 2 means one more log
        // arrived.
        SdkTestSupport.waitFor("install log sent", () -> server.logs("SetLogApp").size() == 1);
    }

    @After
    public void tearDown() {
        SdkTestSupport.stop(server, service);
    }

    @Test
    public void appDataIsUploadedWithANewTokenOnceTheServerDroppedTheOldOne() throws Exception {
        // Once the server's tokens expire, the upload below can only succeed if the SDK gets a new
        // token.
        server.expireTokens();
        receiver.sendAppData(new JSONObject().put("eventID", "PURCHASE"));
        // The half-second pause lets sendAppData finish before sendApplicationBulkLog runs.
        Thread.sleep(500);
        receiver.sendApplicationBulkLog();

        SdkTestSupport.waitFor("app log sent", () -> server.logs("SetLogApp").size() == 2);
        JsonObject log = server.logs("SetLogApp").get(1);
        // eventData holds the event's JSON as a string, not as a nested object.
        assertEquals("{\"eventID\":\"PURCHASE\"}",
                log.getAsJsonArray("eventLogs").get(0).getAsJsonObject().get("eventData").getAsString());
    }

    @Test
    public void userInfoCarriesTheAdIdAndTheAppUserIdUntilLogout() throws Exception {
        SdkTestSupport.waitFor("user info with the ad id", () -> !server.logs("SendUserProfileApp").isEmpty());
        String adId = server.logs("SendUserProfileApp").get(0).get("adID").getAsString();
        // 36 characters is the hyphenated text length of a UUID.
        assertEquals(36, adId.length());

        receiver.setAppUserId("member-42");
        SdkTestSupport.waitFor("user info with the user id", () -> server.logs("SendUserProfileApp").size() == 2);
        assertEquals("member-42", receiver.getAppUserId());
        assertEquals("member-42", server.logs("SendUserProfileApp").get(1).get("appUserID").getAsString());

        BeaconReceiver.logout();
        SdkTestSupport.waitFor("user info after logout", () -> server.logs("SendUserProfileApp").size() == 3);
        List<JsonObject> infos = server.logs("SendUserProfileApp");
        // After logout the profile is sent again with the user id cleared but the same ad id.
        assertEquals("", infos.get(2).get("appUserID").getAsString());
        assertEquals(adId, infos.get(2).get("adID").getAsString());
    }

    @Test
    public void aJsonBodyPostedThroughTheUrlConnectionReachesTheServer() throws Exception {
        TGRUrlConnection auth = new TGRUrlConnection();
        // A null body with GET makes this a plain query request, carrying its parameters in the
        // URL.
        auth.setParameter(null, "GET");
        String token = new JSONObject(auth.doInBackground(new URL(server.url() + "/2/AppSDK/AuthApp?developerID=1&appID=10&serviceID=100")))
                .getString("accessToken");

        TGRUrlConnection post = new TGRUrlConnection();
        post.setParameter(new JSONObject().put("accessToken", token).put("eventID", "VISIT").toString(), "POST");
        // The response's status is compared as the string "200".
        assertEquals("200", new JSONObject(post.doInBackground(new URL(server.url() + "/2/AppSDK/SetLogApp"))).getString("status"));
        List<JsonObject> logs = server.logs("SetLogApp");
        // The last entry is the one just posted, since the install log from setUp comes first.
        assertEquals("VISIT", logs.get(logs.size() - 1).get("eventID").getAsString());
    }
}
