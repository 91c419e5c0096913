/*
 * Checks the SDK's geofence actions. The receiver scans with a host listener that records
 * notification parameters, and simulated GPS readings near site 1 are sent until the site's action
 * runs. The first test then expects the action's parameter, the site ID and a SetLogGeoFence post
 * for site 1. The second removes actionExecutionInterval from the server's app settings before
 * setup, and expects the action to run anyway.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import com.google.gson.JsonArray;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import stubs.beaconserver.BeaconServer;

@RunWith(RobolectricTestRunner.class)
public class GeofencingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BeaconServer server;
    private BeaconReceiverService service;
    private final List<HashMap<String, Object>> params = new CopyOnWriteArrayList<>();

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
    public void enteringAStoreGeofenceRunsTheSiteActionAndLogsIt() throws Exception {
        enterTheShibuyaStoreUntilItsActionRuns();
        assertEquals("store=nearby", params.get(0).get("parameter"));
        // The site ID arrives in the map as a Long, so the expected value is 1L. An Integer 1
        // would not count as equal.
        assertEquals(1L, params.get(0).get("siteId"));
        SdkTestSupport.waitFor("geofence action logged", () -> server.logs("SetLogGeoFence").stream()
                .anyMatch(log -> log.get("siteID").getAsLong() == 1));
    }

    @Test
    public void siteActionRunsWhenTheServerSetsNoActionExecutionInterval() throws Exception {
        // Edits the server's app data through reflection before the receiver starts, so the SDK
        // receives settings without the interval.
        JsonArray apps = ReflectionHelpers.getField(server, "apps");
        apps.get(0).getAsJsonObject().getAsJsonObject("settings").remove("actionExecutionInterval");
        enterTheShibuyaStoreUntilItsActionRuns();
        assertEquals("store=nearby", params.get(0).get("parameter"));
    }

    /** The SDK scanning for a host that keeps each action's parameters, and the device near site 1 until one comes. */
    private void enterTheShibuyaStoreUntilItsActionRuns() throws Exception {
        // The receiver is set up and scanning first, so a location update can trigger the geofence
        // action.
        SdkTestSupport.scanningReceiver(server, service, new BeaconReceiverSetUpTest.HostListener() {
            @Override public void receiveNotificationParam(BeaconAreaEvent e, BeaconActionDetail d, BeaconAction a, HashMap<String, Object> p) {
                params.add(p);
            }
        });
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location nearShibuya = new Location(LocationManager.GPS_PROVIDER);
        nearShibuya.setLatitude(35.6600);
        nearShibuya.setLongitude(139.7000);
        SdkTestSupport.waitFor("geofence action run", () -> {
            // Each poll stamps the reading with the current time and sends it again. The device
            // position is repeated until the geofence action arrives.
            nearShibuya.setTime(System.currentTimeMillis());
            shadowOf(locationManager).simulateLocation(nearShibuya);
            return !params.isEmpty();
        });
    }
}
