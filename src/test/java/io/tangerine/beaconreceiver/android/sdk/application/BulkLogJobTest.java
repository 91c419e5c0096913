/*
 * Tests the SDK's bulk beacon-log upload against a local beacon server. The first test scans until
 * a beacon log lands in the bulk_text preference. It then backdates the pending upload job and
 * runs it, and expects a SetLogBeaconBulk post that contains beacon 1001. The second test holds
 * the server's monitor so that one upload stays in progress while a new line is logged and a
 * second send is tried. It then checks that the line goes out with a later upload. The job
 * parameters come from a helper that calls the platform's hidden constructor through reflection.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.PersistableBundle;
import io.tangerine.beaconreceiver.android.sdk.request.SetLogBeaconRequest;
import io.tangerine.beaconreceiver.android.sdk.service.ApiImpl;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverService;
import java.lang.reflect.Constructor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import stubs.beaconserver.BeaconServer;

@RunWith(RobolectricTestRunner.class)
public class BulkLogJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BeaconServer server;
    private BeaconReceiverService service;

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
    public void scheduledJobUploadsTheBeaconLogsKeptInBulkMode() throws Exception {
        SdkTestSupport.readyDevice();
        BeaconReceiver receiver = BeaconReceiver.getInstance(app, new BeaconReceiverSetUpTest.HostListener());
        receiver.initialize(11, 1, 100, false, false);
        SdkTestSupport.waitFor("authenticated", () -> !server.logs("SetLogApp").isEmpty());
        assertTrue(receiver.startScanning());
        SdkTestSupport.waitFor("service scanning", service::isScanning);
        // Feeds iBeacon (1, 500) until the SDK has written a beacon log into bulk_text. The upload
        // is then held back for the scheduled job instead of being sent at once.
        SdkTestSupport.scanUntil(service, SdkTestSupport.iBeacon(1, 500), "beacon log kept for the bulk upload",
                () -> !app.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE).getString("bulk_text", "").isEmpty());

        // Reads back the job the SDK scheduled under ID 10701, with its extras and interval.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(10701);
        PersistableBundle extras = new PersistableBundle(job.getExtras());
        // Moves SCHEDULE_TIME back by one full job interval, so the run below looks like a regular
        // periodic run and not an early one.
        extras.putLong("SCHEDULE_TIME", System.currentTimeMillis() - job.getIntervalMillis());
        // Creates the job service and calls onStartJob directly, because Robolectric does not run
        // scheduled jobs itself.
        Robolectric.setupService(TGRLogJobService.class).onStartJob(parameters(extras));

        SdkTestSupport.waitFor("bulk log uploaded", () -> server.logs("SetLogBeaconBulk").stream()
                .anyMatch(bulk -> bulk.getAsJsonArray("logs").toString().contains("\"beaconID\":1001")));
    }

    @Test
    public void linesLoggedWhileAnUploadIsSentGoWithTheNextUpload() throws Exception {
        BeaconReceiver receiver = BeaconReceiver.getInstance(app, new BeaconReceiverSetUpTest.HostListener());
        receiver.initialize(11, 1, 100, false, false);
        SdkTestSupport.waitFor("authenticated", () -> !server.logs("SetLogApp").isEmpty());
        // The SDK's API object is private to the receiver, so it is read through reflection to
        // call bulkLog and sendBulkLog directly.
        ApiImpl api = ReflectionHelpers.getField(receiver, "mApi");
        api.bulkLog(new SetLogBeaconRequest().setBeaconID(1001));
        // The first upload runs on its own thread, because it stays blocked until the server
        // monitor is released.
        Thread first = new Thread(() -> api.sendBulkLog(api.getHandsetId()));
        // The stand-in server answers nothing while its monitor is held, so the first upload stays in progress.
        synchronized (server) {
            first.start();
            long end = System.currentTimeMillis() + 15000;
            // A .gzip file in the files directory shows that the first upload has packed its
            // lines. Waiting for it makes sure the next line is logged while that upload is
            // underway.
            while (app.getFilesDir().list((dir, name) -> name.endsWith(".gzip")).length == 0 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            api.bulkLog(new SetLogBeaconRequest().setBeaconID(1002));
            // This second send starts while the first is still in progress.
            api.sendBulkLog(api.getHandsetId());
        }
        // Leaving the synchronized block lets the server answer the first upload. The join then
        // waits for it to finish.
        first.join(15000);
        // A third send after the first has finished. The assertion below needs beacon 1002 to have
        // gone out with this or an earlier send.
        api.sendBulkLog(api.getHandsetId());

        assertTrue(server.logs("SetLogBeaconBulk").stream()
                .anyMatch(bulk -> bulk.getAsJsonArray("logs").toString().contains("\"beaconID\":1002")));
    }

    /** The parameters the system hands a job: its extras, the rest empty. */
    private static JobParameters parameters(PersistableBundle extras) throws Exception {
        // Picks whichever declared constructor has the most parameters. Each argument is then
        // filled by type: 0 for int, false for boolean, the extras for the PersistableBundle slot,
        // and null for anything else.
        Constructor<?> constructor = java.util.Arrays.stream(JobParameters.class.getDeclaredConstructors())
                .max(java.util.Comparator.comparingInt(Constructor::getParameterCount)).get();
        Object[] args = new Object[constructor.getParameterCount()];
        Class<?>[] types = constructor.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            args[i] = types[i] == int.class ? 0 : types[i] == boolean.class ? false
                    : types[i] == PersistableBundle.class ? extras : null;
        }
        // The constructor is hidden from apps, so it must be made accessible before newInstance.
        constructor.setAccessible(true);
        return (JobParameters) constructor.newInstance(args);
    }
}
