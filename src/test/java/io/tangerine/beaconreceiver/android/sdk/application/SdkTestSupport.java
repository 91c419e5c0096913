package io.tangerine.beaconreceiver.android.sdk.application;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverService;
import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;
import stubs.beaconserver.BeaconServer;

/** The stand-in beacon server on a free local port, and the SDK's service bound as on a device. */
final class SdkTestSupport {
    private SdkTestSupport() {
    }

    static BeaconServer startServer() throws Exception {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (!new File(dir, "stubs/beacon-server").isDirectory()) dir = dir.getParentFile();
        BeaconServer server = new BeaconServer(new File(dir, "stubs/beacon-server")).start(0);
        System.setProperty("tgr.server.url", server.url());
        return server;
    }

    /** Ends the SDK's service (its scan task with it) and the stand-in server. */
    static void stop(BeaconServer server, BeaconReceiverService service) {
        service.onDestroy();
        server.stop();
        System.clearProperty("tgr.server.url");
    }

    /** The device on Wi-Fi, as Android names it ("WIFI"). */
    static void onWifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    /** A new SDK service bound as on a device, and no SDK instance left from an earlier test. */
    static BeaconReceiverService bindService() {
        ReflectionHelpers.setStaticField(BeaconReceiver.class, "instance", null);
        onWifi();
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        BeaconReceiverService service = Robolectric.setupService(BeaconReceiverService.class);
        IBinder binder = service.onBind(new Intent(app, BeaconReceiverService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BeaconReceiverService.class), binder);
        return service;
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(what, condition.getAsBoolean());
    }
}
