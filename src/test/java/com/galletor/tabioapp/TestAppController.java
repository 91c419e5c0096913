package com.galletor.tabioapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.location.LocationServices;

import io.tangerine.beaconreceiver.android.sdk.App;
import io.tangerine.beaconreceiver.android.sdk.application.BeaconReceiver;
import io.tangerine.beaconreceiver.android.sdk.repository.Api;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverService;
import io.tangerine.beaconreceiver.android.sdk.service.ServiceTask;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.beaconserver.BeaconServer;

/**
 * The app as Robolectric starts it (it picks Test + the manifest's Application name): the device's
 * part is done first, which Android does on a phone. The beacon SDK's service is bound to a real
 * service object (Robolectric's bindService hands a null binder otherwise) and the device is on Wi-Fi,
 * with the type name Android gives it. The SDK talks to the stand-in beacon server.
 */
public class TestAppController extends AppController implements TestLifecycleApplication {
    /**
     * The SDK service bound for this process; afterTest destroys it.
     */
    private BeaconReceiverService service;
    /** One stand-in beacon server for the test JVM, up like the real one: calls left over from an earlier test get an answer. */
    private static BeaconServer beaconServer;
    /**
     * True only when this app set the URL property, so afterTest clears only what it set and
     * leaves a URL the test chose.
     */
    private boolean pointedAtBeaconServer;

    @Override
    public void onCreate() {
        // The SDK's calls go to the stand-in beacon server, unless the test has pointed them already.
        if (System.getProperty("tgr.server.url") == null) {
            try {
                if (beaconServer == null) {
                    // Made once per JVM and never stopped, so every later app start in the same
                    // JVM reuses it.
                    beaconServer = new BeaconServer(BeaconServer.findDataDir()).start(0);
                }
            } catch (IOException e) {
                // onCreate cannot declare IOException, so the failure is rethrown unchecked and
                // the app's start fails.
                throw new UncheckedIOException(e);
            }
            System.setProperty("tgr.server.url", beaconServer.url());
            pointedAtBeaconServer = true;
        }
        // A new process: no SDK instance or SDK state (token, readings, RSSI calibration), no geofencing client of the last
        // process's app, and the SDK's HTTP client is made again for the server's URL.
        ReflectionHelpers.setStaticField(BeaconReceiver.class, "instance", null);
        ReflectionHelpers.setStaticField(LocationServices.class, "geofencingClient", null);
        ReflectionHelpers.setStaticField(App.class, "app", null);
        for (String calibration : new String[] {"receiveOffset", "receiveMinRssi", "receiveMaxRssi"}) {
            ReflectionHelpers.setStaticField(ServiceTask.class, calibration, null);
        }
        // Cleared after the URL property is set, so the next client is made for that URL.
        ReflectionHelpers.setStaticField(Api.class, "api", null);
        // Set before super.onCreate so the app's start already sees a connected network.
        onWifi(this);
        service = Robolectric.setupService(BeaconReceiverService.class);
        // Registered before super.onCreate, so a bind made during the app's start gets this
        // service's binder.
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, BeaconReceiverService.class),
                service.onBind(new Intent(this, BeaconReceiverService.class)));
        super.onCreate();
    }

    /** The device on Wi-Fi, as Android names it ("WIFI"). */
    public static void onWifi(Context context) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // newInstance takes no type name, so the field is set directly.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /** The process ends with the test: its SDK service stops, as the system stops it. */
    @Override
    public void afterTest(Method method) {
        // Always called, so a test that replaces the service must leave the field pointing at one
        // that can still be destroyed.
        service.onDestroy();
        if (pointedAtBeaconServer) {
            // Only a URL this app set is cleared; a test's own URL stays.
            System.clearProperty("tgr.server.url");
        }
    }
}
