package com.galletor.tabioapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverService;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as Robolectric starts it (it picks Test + the manifest's Application name): the device's
 * part is done first, which Android does on a phone. The beacon SDK's service is bound to a real
 * service object (Robolectric's bindService hands a null binder otherwise) and the device is on Wi-Fi,
 * with the type name Android gives it.
 */
public class TestAppController extends AppController implements TestLifecycleApplication {
    private BeaconReceiverService service;

    @Override
    public void onCreate() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        service = Robolectric.setupService(BeaconReceiverService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, BeaconReceiverService.class),
                service.onBind(new Intent(this, BeaconReceiverService.class)));
        super.onCreate();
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
        service.onDestroy();
    }
}
