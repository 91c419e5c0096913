/*
 * Drives the receiver and its bound service through scanning under Robolectric, with a local
 * beacon server answering the SDK's calls. The tests feed scan results straight into the service's
 * LE scan callback. They then watch what comes out: host listener calls, preference flags, the App
 * data list of held readings, and logs the server recorded. Most tests first call readyDevice and
 * initializedReceiver, so that startScanning can pass its checks. Several tests reach private
 * fields by reflection: the scan callback, the packet thread group and the task's result pool.
 * They also use waitFor, because the SDK answers on its own threads.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import com.galletor.tabioapp.TestAppController;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.tangerine.beaconreceiver.android.sdk.App;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAction;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionDetail;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconIdentity;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverService;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverServiceListener;
import io.tangerine.beaconreceiver.android.sdk.service.ServiceTask;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import stubs.beaconserver.BeaconServer;

@RunWith(RobolectricTestRunner.class)
public class BeaconScanningTest {
    /** An iBeacon advertisement of beacon 1001 in the stand-in server's data (major 1, minor 500). */
    private static final byte[] BEACON_1001 = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15,
            (byte) 0xe2, (byte) 0xc5, 0x6d, (byte) 0xb5, (byte) 0xdf, (byte) 0xfb, 0x48, (byte) 0xd2,
            (byte) 0xb0, 0x60, (byte) 0xd0, (byte) 0xf5, (byte) 0xa7, 0x10, (byte) 0x96, (byte) 0xe0,
            0x00, 0x01, 0x01, (byte) 0xf4, (byte) 0xc5};

    /** A TGR sensor packet of beacon 1001 (older firmware): status active, battery 75 %. */
    private static final byte[] TGR_1001 = {0x02, 0x01, 0x06, 0x1b, (byte) 0xff, 0x4e, 0x01, 0x00, 0x00,
            0x00, 0x00, 0x01, 0x02, 0x00, 0x00, 0x03, (byte) 0xe9,
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, (byte) 0xb4, 0x72, 0x12, 0x34};

    private final Application app = RuntimeEnvironment.getApplication();
    private BeaconServer server;
    private BeaconReceiverService service;
    /**
     * Copy-on-write lists, because the SDK calls the listener from its own threads while the test
     * thread reads these lists.
     */
    private final List<String> errors = new CopyOnWriteArrayList<>();
    private final List<HashMap<String, Object>> params = new CopyOnWriteArrayList<>();

    /**
     * Keeps only the error message, without its type, so the scanning test can compare against
     * plain strings. Of the notification callbacks, only receiveNotificationParam records
     * anything.
     */
    private final BeaconReceiverListener listener = new BeaconReceiverListener() {
        @Override public void onError(ErrorType type, String message) { errors.add(message); }
        @Override public void onEnterAction(HashMap<String, Object> p, int index) { }
        @Override public void onExitAction(HashMap<String, Object> p, int index) { }
        @Override public void tappedNotificationWithParam(BeaconAreaEvent e, BeaconActionDetail d, BeaconAction a, HashMap<String, Object> p) { }
        @Override public void receiveNotificationParam(BeaconAreaEvent e, BeaconActionDetail d, BeaconAction a, HashMap<String, Object> p) { params.add(p); }
        @Override public void getURLSchemeinWebview(BeaconAreaEvent e, BeaconActionDetail d, BeaconAction a, HashMap<String, Object> p, String url) { }
    };

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        service = SdkTestSupport.bindService();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stop(server, service);
    }

    /**
     * A SetLogApp post on the server shows that authentication is done. Without this wait,
     * startScanning could run before there is a token.
     */
    private BeaconReceiver initializedReceiver() throws Exception {
        BeaconReceiver receiver = BeaconReceiver.getInstance(app, listener);
        receiver.initialize(10, 1, 100, false, false);
        SdkTestSupport.waitFor("authenticated", () -> !server.logs("SetLogApp").isEmpty());
        return receiver;
    }

    /**
     * The SDK stores IS_SCAN_START in its preferences. The default of false means a flag that was
     * never written counts as not started.
     */
    private boolean scanStarted() {
        return app.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE).getBoolean("IS_SCAN_START", false);
    }

    @Test
    public void startScanningChecksNetworkPermissionLocationAndBluetoothInOrder() throws Exception {
        BeaconReceiver receiver = initializedReceiver();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Network, both location providers and Bluetooth are all switched off. Each later call
        // then turns on one more prerequisite, so each call fails at exactly one check.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

        assertFalse(receiver.startScanning());
        // With a network present, the next call gets past the token step and fails on permission,
        // which gives the second message.
        TestAppController.onWifi(app);
        assertFalse(receiver.startScanning());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        assertFalse(receiver.startScanning());
        // Only the network provider is enabled and GPS stays off. The next message is about
        // Bluetooth, so one enabled provider is enough for the location check.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertFalse(receiver.startScanning());
        assertFalse(scanStarted());
        // Exactly four messages arrive, one per failed call, in this order. This shows that each
        // call stops at its first failed check and that the checks run network, permission,
        // location, Bluetooth.
        assertEquals(List.of("Failed to get an access token from the server on startScanning().",
                "Location permission is not granted", "Location not enabled", "Bluetooth is not available."), errors);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertTrue(receiver.startScanning());
        assertTrue(scanStarted());
        SdkTestSupport.waitFor("service scanning", service::isScanning);
    }

    @Test
    public void foregroundServiceShowsItsNotificationWhileOnAndDropsItWhenOff() throws Exception {
        SdkTestSupport.readyDevice();
        BeaconReceiver receiver = initializedReceiver();
        assertTrue(receiver.startScanning());
        SdkTestSupport.waitFor("service scanning", service::isScanning);

        // setForeGroundService only requests a service start. Robolectric records the start intent
        // but does not deliver it.
        assertTrue(receiver.setForeGroundService(true));
        Intent start = null;
        // Drains every recorded start intent and keeps the last one, which is the one that carries
        // the foreground request.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) start = next;
        // Delivers that intent by hand, so the service posts its foreground notification.
        service.onStartCommand(start, 0, 1);
        // The title comes from the SDK's own string resource, so the test does not depend on its
        // wording.
        assertEquals(app.getString(io.tangerine.beaconreceiver.android.sdk.R.string.str_channel_notification_title),
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
        assertTrue(receiver.getForeGroundService());

        assertTrue(receiver.setForeGroundService(false));
        // Turning the mode off must take the service out of the foreground, not just clear the
        // setting.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void scannedBeaconRunsItsActionAndLogsIt() throws Exception {
        SdkTestSupport.readyDevice();
        BeaconReceiver receiver = initializedReceiver();
        assertTrue(errors.toString(), receiver.startScanning());
        SdkTestSupport.waitFor("service scanning", service::isScanning);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Looks for the scanner callback that is the same object as the service's
        // mAdvancedScanCallback field. This proves the service registered that callback with the
        // shadow LE scanner.
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().stream()
                .filter(c -> c == ReflectionHelpers.getField(service, "mAdvancedScanCallback")).findFirst().get();
        ScanResult result = result(adapter, BEACON_1001);
        // Each poll feeds one more reading of beacon 1001. This keeps going until the SDK has
        // collected enough readings to run the beacon's action and hand the host its parameters.
        SdkTestSupport.waitFor("action parameters received", () -> {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            return !params.isEmpty();
        });

        HashMap<String, Object> action = params.get(0);
        assertEquals("coupon=WELCOME10", action.get("parameter"));
        assertEquals("1001", action.get("beaconID"));
        // getNearbyBeacons returns a JSON string, so it is parsed before its beacons array is
        // read.
        JsonObject nearby = JsonParser.parseString(receiver.getNearbyBeacons()).getAsJsonObject();
        assertEquals(1001, nearby.getAsJsonArray("beacons").get(0).getAsJsonObject().get("beaconId").getAsInt());
        assertEquals("1", receiver.getCurrentSite().get("siteId"));
        // Waits for the ACTION log of action 1 in particular. The server may record BEACON logs
        // for the same reading first.
        SdkTestSupport.waitFor("action log sent", () -> server.logs("SetLogBeacon").stream()
                .anyMatch(log -> "ACTION".equals(string(log, "logType")) && log.get("actionID").getAsLong() == 1));
        JsonObject log = server.logs("SetLogBeacon").stream().filter(l -> "ACTION".equals(string(l, "logType"))).findFirst().get();
        assertEquals(1001, log.get("beaconID").getAsLong());
        assertEquals(11, log.get("floorID").getAsLong());
        assertTrue(server.logs("SetLogBeacon").stream().anyMatch(l -> "BEACON".equals(string(l, "logType"))));
    }

    @Test
    public void collectCountOfSixFiresOnSixReadingsAlsoHeldOverAScanRestartAndStopsAtOnce() throws Exception {
        SdkTestSupport.readyDevice();
        BeaconReceiver receiver = initializedReceiver();
        // With six readings needed and a one-minute limit, only the count can trigger the batch
        // during this test, not the timer.
        receiver.setNeedCollectBeaconDataCount(6);
        receiver.setMaximumWaitTimeForDataCollect(60000);
        assertTrue(receiver.startScanning());
        SdkTestSupport.waitFor("service scanning", service::isScanning);
        // The first scan is stopped before any reading arrives. The readings below then come in
        // while no scan runs.
        receiver.stopScanning();
        SdkTestSupport.waitFor("scanning stopped", () -> !service.isScanning());
        // Late readings of the stopped scan are held, so the next scan's task starts with them.
        ScanResult beacon = result(BluetoothAdapter.getDefaultAdapter(), BEACON_1001);
        // The callback is called directly here, so these three readings reach the SDK even though
        // the service is no longer scanning.
        scan(beacon, 3);
        // At least three readings held in the App data list means the stop kept them and did not
        // drop them.
        SdkTestSupport.waitFor("readings held", () -> App.getInstance().getDataList().size() >= 3);
        assertTrue(receiver.startScanning());
        // Moves Robolectric's main-looper clock forward three seconds, so any delayed work the
        // restart posted to that looper runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        SdkTestSupport.waitFor("service scanning again", service::isScanning);

        // Three new readings plus the three held ones make six, the collect count, so the action
        // fires.
        scan(beacon, 3);
        SdkTestSupport.waitFor("action parameters received", () -> !params.isEmpty());
        // The stop must take effect right after the action, without waiting out the collect limit.
        receiver.stopScanning();
        SdkTestSupport.waitFor("scanning stopped at once", () -> !service.isScanning());
    }

    @Test
    public void timerForcedBatchWaitsForTheTasksMonitorAndTheTaskEndsWithItsPool() throws Exception {
        SdkTestSupport.readyDevice();
        BeaconReceiver receiver = initializedReceiver();
        receiver.setNeedCollectBeaconDataCount(6);
        // A 100 ms limit lets the timer force a batch long before six readings arrive.
        receiver.setMaximumWaitTimeForDataCollect(100);
        assertTrue(receiver.startScanning());
        SdkTestSupport.waitFor("service scanning", service::isScanning);
        ServiceTask task = service.getServiceTask();
        // Exactly one reading is held, so a forced batch would take that single reading.
        scan(result(BluetoothAdapter.getDefaultAdapter(), BEACON_1001), 1);
        SdkTestSupport.waitFor("reading held", () -> App.getInstance().getDataList().size() == 1);
        synchronized (task) {
            // Held as handleIBeaconPacket holds it while it adds a reading; the timer fires meanwhile.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // The real-time sleep gives the blocked timer work a chance to run. If the monitor did
            // not block it, it would empty the list before the next assertion.
            Thread.sleep(500);
            assertEquals(1, App.getInstance().getDataList().size());
        }
        // Once the monitor is released, the timer's batch takes the single reading and empties the
        // list, although six readings were needed.
        SdkTestSupport.waitFor("forced batch taken", () -> App.getInstance().getDataList().isEmpty());

        task.requestDestory();
        // Waits up to five seconds for the task thread to end after the destroy request.
        task.join(5000);
        assertFalse(task.isAlive());
        ExecutorService pool = ReflectionHelpers.getField(task, "mResultProcessorThreadPool");
        // awaitTermination returns true only after the pool has been shut down and its work has
        // finished. This checks that the task closed its pool when it ended.
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
    }

    @Test
    public void twoBeaconsInRangeAreBothTakenAndForwardedFromOneBatch() throws Exception {
        SdkTestSupport.readyDevice();
        BeaconReceiver receiver = initializedReceiver();
        // A collect count of 2 and a receive period of 0 make every pair of readings a batch, with
        // no wait between batches.
        receiver.setNeedCollectBeaconDataCount(2);
        receiver.setReceiveBeaconDataPeriod(0);
        assertTrue(receiver.startScanning());
        SdkTestSupport.waitFor("service scanning", service::isScanning);
        Set<BeaconIdentity> forwarded = ConcurrentHashMap.newKeySet();
        // Wraps the SDK's own service listener in a dynamic proxy. The proxy records the identity
        // of each onReceiveBeaconData call and then passes every call on, so the SDK keeps working
        // as before.
        BeaconReceiverServiceListener sdk = service.getBeaconReceiverServiceListener();
        service.registerListener((BeaconReceiverServiceListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BeaconReceiverServiceListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onReceiveBeaconData")) forwarded.add(((ServiceTask.Data) args[0]).identity);
                    return method.invoke(sdk, args);
                }));
        ScanResult near = SdkTestSupport.iBeacon(1, 500);
        ScanResult far = SdkTestSupport.iBeacon(2, 500);
        // Rebuilds the result of beacon (2, 500) with RSSI -80 and the same device and record. It
        // is then the weaker of the two signals.
        far = new ScanResult(far.getDevice(), far.getScanRecord(), -80, 0L);
        // The packet handlers of the scan callback run in this thread group. Its active count
        // shows whether a reading is still being handled.
        ThreadGroup packets = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "mAdvancedScanCallback"), "group");
        long end = System.currentTimeMillis() + 15000;
        // Rounds of far-then-near readings keep coming for up to 15 seconds, until both identities
        // have been forwarded. A set ignores repeats, so two means two different beacons.
        while (forwarded.size() < 2 && System.currentTimeMillis() < end) {
            // One reading at a time, the two beacons in turn.
            for (ScanResult beacon : new ScanResult[]{far, near}) {
                scan(beacon, 1);
                while (packets.activeCount() > 0) Thread.sleep(5);
            }
            // Runs any work the SDK posted to the main looper during the round.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, forwarded.size());
    }

    @Test
    public void actionListGivesEachActionOfTheStoreOnceAlsoForAnUpperCaseUuid() throws Exception {
        initializedReceiver();
        // UUID.fromString gives a lowercase string form. The second lookup therefore finds beacon
        // 2001 only if the comparison ignores case.
        UUID uuid = UUID.fromString("e2c56db5-dffb-48d2-b060-d0f5a71096e0");
        // Beacon 1001 on site 1's first floor has actions 1 and 2, beacon 1002 on its second floor action 2.
        assertEquals(3, service.getActionListManager().getActionsByIdentityFromServer(new BeaconIdentity(uuid, 1, 500)).size());
        // The server sends beacon 2001's UUID in upper case.
        assertEquals(1, service.getActionListManager().getActionsByIdentityFromServer(new BeaconIdentity(uuid, 2, 500)).size());
    }

    @Test
    public void scannerThatCannotStartHoldsNoWakeLock() throws Exception {
        SdkTestSupport.readyDevice();
        initializedReceiver();
        // Bluetooth stays on, but in airplane mode its LE scanner is not available.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        // Calls the service's startScanning directly, bypassing the receiver's checks, so only the
        // service's own handling of a missing scanner is tested.
        service.startScanning(app);
        assertFalse(service.isScanning());
        // The last wake lock created must not be held, so a failed start leaves the device free to
        // sleep.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void scanCyclesKeepNoMoreThanTheirTwoTimerThreads() throws Exception {
        SdkTestSupport.readyDevice();
        BeaconReceiver receiver = initializedReceiver();
        // Periods of 20 each give cycles of about 40 ms, so the one-second sleep below covers
        // about 25 scan cycles.
        receiver.setScanPeriod(20);
        receiver.setBetweenScanPeriod(20);
        // A baseline count, because other tests or libraries may already have Timer threads
        // running.
        long before = timerThreads();
        assertTrue(receiver.startScanning());
        SdkTestSupport.waitFor("service scanning", service::isScanning);
        Thread.sleep(1000);
        // The limit of four new threads stays the same however many cycles ran, so creating a
        // thread per cycle would go over it.
        assertTrue("timer threads: " + (timerThreads() - before), timerThreads() - before <= 4);
    }

    private static long timerThreads() {
        // java.util.Timer names its unnamed threads "Timer-" followed by a number. Counting by
        // that prefix catches every such timer in the process.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    private void scan(ScanResult beacon, int times) {
        // Calls the service's callback directly on the test thread, bypassing the shadow scanner.
        // This also works while the service is not scanning.
        ScanCallback callback = ReflectionHelpers.getField(service, "mAdvancedScanCallback");
        for (int i = 0; i < times; i++) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, beacon);
        }
    }

    @Test
    public void sensorPacketOfAScannedBeaconIsLogged() throws Exception {
        SdkTestSupport.readyDevice();
        BeaconReceiver receiver = initializedReceiver();
        assertTrue(receiver.startScanning());
        SdkTestSupport.waitFor("service scanning", service::isScanning);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().stream()
                .filter(c -> c == ReflectionHelpers.getField(service, "mAdvancedScanCallback")).findFirst().get();
        ScanResult beacon = result(adapter, BEACON_1001);
        ScanResult sensor = result(adapter, TGR_1001);
        // Each poll feeds the iBeacon packet and then the sensor packet. The sensor log must be
        // tied to beacon 1001, the ID the iBeacon packet carries.
        SdkTestSupport.waitFor("sensor log sent", () -> {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, beacon);
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, sensor);
            return server.logs("SetLogBeacon").stream().anyMatch(l -> "IOT_SENSOR".equals(string(l, "logType")));
        });

        JsonObject log = server.logs("SetLogBeacon").stream().filter(l -> "IOT_SENSOR".equals(string(l, "logType"))).findFirst().get();
        assertEquals(1001, log.get("beaconID").getAsLong());
        // Battery status and level are compared as the strings the log carries, and the firmware
        // version as a number.
        assertEquals("4", log.get("batteryStatus").getAsString());
        assertEquals("3", log.get("batteryLevel").getAsString());
        assertEquals(0x1234, log.get("firmwareVersion").getAsLong());
    }

    private static ScanResult result(BluetoothAdapter adapter, byte[] bytes) {
        // parseFromBytes is a hidden platform method, so it is called through reflection. It
        // builds a ScanRecord from the raw advertisement bytes.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, bytes));
        // Every result uses the same device address, RSSI -60 and timestamp 0. Only the record
        // sets the beacons apart.
        return new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), record, -60, 0L);
    }

    private static String string(JsonObject json, String key) {
        // Returns null when the key is missing. Filters that call equals on a literal then simply
        // skip logs without that field.
        return json.has(key) ? json.get(key).getAsString() : null;
    }
}
