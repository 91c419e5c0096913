/*
 * Checks that a scan started with the foreground service on resumes after ACTION_BOOT_COMPLETED.
 * The SDK is initialized, authenticated and set scanning. Then a second service is bound and the
 * boot broadcast is sent. The test expects a different BeaconReceiver instance and the second
 * service scanning.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverService;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.beaconserver.BeaconServer;

@RunWith(RobolectricTestRunner.class)
public class ResumeAfterBootTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BeaconServer server;
    private BeaconReceiverService service;

    @After
    public void tearDown() {
        SdkTestSupport.stop(server, service);
    }

    @Test
    public void bootResumesTheScanThatWasOnWithTheForegroundService() throws Exception {
        server = SdkTestSupport.startServer();
        service = SdkTestSupport.bindService();
        SdkTestSupport.readyDevice();
        BeaconReceiver receiver = BeaconReceiver.getInstance(app, new BeaconReceiverSetUpTest.HostListener());
        receiver.initialize(10, 1, 100, false, false);
        SdkTestSupport.waitFor("authenticated", () -> !server.logs("SetLogApp").isEmpty());
        assertTrue(receiver.setForeGroundService(true));
        assertTrue(receiver.startScanning());

        // bindService clears the BeaconReceiver singleton, so the getInstance() wait below passes
        // only once boot handling has created a new instance.
        BeaconReceiverService afterBoot = SdkTestSupport.bindService();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        SdkTestSupport.waitFor("SDK created again", () -> BeaconReceiver.getInstance() != null);
        SdkTestSupport.waitFor("scanning again", afterBoot::isScanning);
        assertTrue(receiver != BeaconReceiver.getInstance());
        // Destroyed here because tearDown ends only the first service.
        afterBoot.onDestroy();
    }
}
