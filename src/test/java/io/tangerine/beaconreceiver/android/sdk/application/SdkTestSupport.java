package io.tangerine.beaconreceiver.android.sdk.application;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverService;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import stubs.beaconserver.BeaconServer;

/**
 * The stand-in beacon server on a free local port, and the SDK's service bound as on a device (the test app,
 * com.galletor.tabioapp.TestAppController, has put the device on Wi-Fi already).
 */
public final class SdkTestSupport {
    private SdkTestSupport() {
    }

    static BeaconServer startServer() throws Exception {
        // Port 0 lets the system pick a free port; url() gives the one picked.
        BeaconServer server = new BeaconServer(BeaconServer.findDataDir()).start(0);
        // The SDK takes its server URL from this property.
        System.setProperty("tgr.server.url", server.url());
        // The SDK's Retrofit client reads the URL once; an earlier test's (or the app's) would stay.
        ReflectionHelpers.setStaticField(io.tangerine.beaconreceiver.android.sdk.repository.Api.class, "api", null);
        return server;
    }

    /** Ends the SDK's service (its scan task with it) and the stand-in server. */
    static void stop(BeaconServer server, BeaconReceiverService service) {
        service.onDestroy();
        server.stop();
        // The property is cleared so no later test reaches a stopped server.
        System.clearProperty("tgr.server.url");
    }

    /** A new SDK service bound as on a device, and no SDK instance left from an earlier test. */
    static BeaconReceiverService bindService() {
        // Cleared before the service is set up, so the next getInstance makes a new SDK.
        ReflectionHelpers.setStaticField(BeaconReceiver.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        // The app's process is reported in the foreground, as for an app on screen.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        BeaconReceiverService service = Robolectric.setupService(BeaconReceiverService.class);
        IBinder binder = service.onBind(new Intent(app, BeaconReceiverService.class));
        // Binding to this service now returns this binder, so the SDK talks to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BeaconReceiverService.class), binder);
        return service;
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The wait gives up after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Work the SDK posts to the main looper only runs when it is idled, and the sleep lets
            // background threads move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The condition is read once more after the loop, so its final state decides and a failure
        // names what never happened.
        assertTrue(what, condition.getAsBoolean());
    }

    /** Location granted and on, Bluetooth on: startScanning's checks pass. */
    public static void readyDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The host's start: the SDK made, initialized for the stand-in app 10 and scanning. */
    static BeaconReceiver scanningReceiver(BeaconServer server, BeaconReceiverService service,
            BeaconReceiverListener listener) throws InterruptedException {
        readyDevice();
        BeaconReceiver receiver = BeaconReceiver.getInstance(RuntimeEnvironment.getApplication(), listener);
        receiver.initialize(10, 1, 100, false, true);
        waitFor("authenticated", () -> !server.logs("SetLogApp").isEmpty());
        assertTrue(receiver.startScanning());
        waitFor("service scanning", service::isScanning);
        return receiver;
    }

    /** An iBeacon advertisement of the stand-in data's UUID with this major and minor. */
    public static ScanResult iBeacon(int major, int minor) {
        // Major and minor each go in as two big-endian bytes, dropping bits above 16: major 3
        // gives 0x00 0x03 and minor 501 gives 0x01 0xF5.
        byte[] bytes = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15,
                (byte) 0xe2, (byte) 0xc5, 0x6d, (byte) 0xb5, (byte) 0xdf, (byte) 0xfb, 0x48, (byte) 0xd2,
                (byte) 0xb0, 0x60, (byte) 0xd0, (byte) 0xf5, (byte) 0xa7, 0x10, (byte) 0x96, (byte) 0xe0,
                (byte) (major >> 8), (byte) major, (byte) (minor >> 8), (byte) minor, (byte) 0xc5};
        // parseFromBytes is not public, so it is reached by reflection.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, bytes));
        // Signal strength -60 and timestamp 0.
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), record, -60, 0L);
    }

    /** The beacon seen by the service's scan again and again until the condition holds. */
    public static void scanUntil(BeaconReceiverService service, ScanResult beacon, String what, BooleanSupplier condition)
            throws InterruptedException {
        // This is the callback the service scans with, taken from its private field, so results go
        // straight in.
        ScanCallback callback = ReflectionHelpers.getField(service, "mAdvancedScanCallback");
        waitFor(what, () -> {
            // The beacon is reported again on every poll until the condition holds or the wait
            // runs out.
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, beacon);
            return condition.getAsBoolean();
        });
    }
}
