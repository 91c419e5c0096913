/*
 * Checks a beacon action that opens walking directions. An activity in the maps package is
 * registered for http VIEW intents, and beacon major 3 minor 502 is fed until some activity is
 * started. The test then checks the actionID passed to onEnterAction, and the started intent's
 * package and URL.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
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
import stubs.beaconserver.BeaconServer;

@RunWith(RobolectricTestRunner.class)
public class TapDispatchTest {
    private BeaconServer server;
    private BeaconReceiverService service;
    /**
     * The params map of each onEnterAction call, added by the listener while the test thread reads
     * the list.
     */
    private final List<HashMap<String, Object>> entered = new CopyOnWriteArrayList<>();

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
    public void mapActionOpensWalkingDirectionsToTheStoreInTheMapsApp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers an activity with an http VIEW filter in the maps package, so that an intent
        // aimed at that package resolves in Robolectric's package manager.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(maps, filter);
        BeaconReceiver receiver = SdkTestSupport.scanningReceiver(server, service, new BeaconReceiverSetUpTest.HostListener() {
            @Override public void onEnterAction(HashMap<String, Object> params, int rssi) { entered.add(params); }
        });
        receiver.updateContext(activity);

        SdkTestSupport.scanUntil(service, SdkTestSupport.iBeacon(3, 502), "map action dispatched",
                () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("6", entered.get(0).get("actionID"));
        // The host hears of the action first; the maps app is started right after, on the same worker.
        SdkTestSupport.waitFor("maps app started", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", directions.getPackage());
        // daddr gives the destination as latitude,longitude with four decimals, and dirflg=w gives
        // the walking mode the test expects.
        assertEquals("http://maps.google.com/maps?daddr=35.6900,139.7000&dirflg=w", directions.getDataString());
    }
}
