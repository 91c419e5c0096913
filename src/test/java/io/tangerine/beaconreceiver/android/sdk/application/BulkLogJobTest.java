package io.tangerine.beaconreceiver.android.sdk.application;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.PersistableBundle;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverService;
import java.lang.reflect.Constructor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        SdkTestSupport.scanUntil(service, SdkTestSupport.iBeacon(1, 500), "beacon log kept for the bulk upload",
                () -> !app.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE).getString("bulk_text", "").isEmpty());

        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(10701);
        PersistableBundle extras = new PersistableBundle(job.getExtras());
        extras.putLong("SCHEDULE_TIME", System.currentTimeMillis() - job.getIntervalMillis());
        Robolectric.setupService(TGRLogJobService.class).onStartJob(parameters(extras));

        SdkTestSupport.waitFor("bulk log uploaded", () -> server.logs("SetLogBeaconBulk").stream()
                .anyMatch(bulk -> bulk.getAsJsonArray("logs").toString().contains("\"beaconID\":1001")));
    }

    /** The parameters the system hands a job: its extras, the rest empty. */
    private static JobParameters parameters(PersistableBundle extras) throws Exception {
        Constructor<?> constructor = java.util.Arrays.stream(JobParameters.class.getDeclaredConstructors())
                .max(java.util.Comparator.comparingInt(Constructor::getParameterCount)).get();
        Object[] args = new Object[constructor.getParameterCount()];
        Class<?>[] types = constructor.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            args[i] = types[i] == int.class ? 0 : types[i] == boolean.class ? false
                    : types[i] == PersistableBundle.class ? extras : null;
        }
        constructor.setAccessible(true);
        return (JobParameters) constructor.newInstance(args);
    }
}
