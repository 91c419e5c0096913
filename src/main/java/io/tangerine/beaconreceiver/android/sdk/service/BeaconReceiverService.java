/*
 * Runs Bluetooth LE scanning for beacon advertisements in repeating cycles of scanning and
 * pausing, and hosts the managers and settings that the rest of the SDK reads through this
 * service's getters. Clients bind through the static start and stop methods, and onBind hands each
 * binding a ServiceBinder that wraps a fresh ApiImpl. startScanning checks the context, adapter
 * and UUIDs, then may promote the service to the foreground, takes a wake lock, starts the scan
 * and hands off to chained Timers that stop and restart it. stopScanning undoes those steps in
 * order. The mScanning flag is the shared state: it is written under the service's lock and read
 * from the Timer threads.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import io.tangerine.beaconreceiver.android.sdk.R;
import io.tangerine.beaconreceiver.android.sdk.TGRHttpClient;
import io.tangerine.beaconreceiver.android.sdk.application.TGRReceiver;
import io.tangerine.beaconreceiver.android.sdk.db.TGRDatabaseHelper;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * This service shows how to set up and use Android OS's beacon scanning feature.
 *
 */

public class BeaconReceiverService extends Service {
    /**
     * Title and text set by the app through setNotifyTitle and setNotifyText; when empty, the
     * getForegroundService methods fall back to the auth response and then to string resources.
     */
    public String notifyTitleFromApp;
    public String notifyTextFromApp;
    /**
     * Stays 0 until setNotifyIcon is called, which maps 0 to the sample drawable.
     */
    public int notifyIcon = 0;

    private static final String TAG = "BeaconReceiverService";
    /**
     * Delay in milliseconds before the single run of RestartScannerTask; it is passed to a
     * one-shot schedule, not a repeating one.
     */
    private static final long RESTART_SCANNER_PERIOD = 1000;
    /**
     * These three values are only stored and returned here, for other classes to read.
     */
    private long maximumWaitTimeForDataCollect;
    private long needCollectBeaconDataCount;
    private boolean isOnlyFireEventClosest;
    /**
     * Minimum log level per tag, built in onCreate; while it is null, isLoggable allows every
     * level.
     */
    private Map<String, Integer> mLogLevels;
    private BluetoothAdapter mBluetoothAdapter;
    private Timer mRestartScannerTimer;

    /**
     * True only while a scan started successfully and has not been stopped; set from
     * callStartLeScanSafely under synchronized(this) and cleared in stopScanningIfDoing.
     */
    private boolean mScanning;
    private boolean mRestartScannerPeriodically;
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    private android.bluetooth.le.ScanCallback mAdvancedScanCallback;
    private BeaconReceiverServiceListener mListener;

    private CredentialsManager mCredentialsManager;
    private AccessTokenManager mAccessTokenManager;
    private ActionListManager mActionListManager;
    private GeoFenceActionListManager mGeoFenceActionListManager;
    private TGRUUIDManager mTGRUUIDManager;
    private ServiceTask mServiceTask;
    private TGRHttpClient mServerApi;
    private TGRDatabaseHelper mTGRDatabaseHelper;

    /**
     * Timers of the current cycle: stopTimer ends the scan after scanPeriod ms and startTimer
     * resumes it after betweenScanPeriod ms. Both periods are 0 unless set before startScanning,
     * and then each task fires at once.
     */
    private Timer stopTimer;
    private Timer startTimer;
    private long scanPeriod;
    private long betweenScanPeriod;

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    /**
     * Stored for other classes to read through getReceiveBeaconDataPeriod.
     */
    private long receiveBeaconDataPeriod;

    /**
     * The channel id, name and description are used by manageNotificationChannel; NOTIFICATION_ID
     * identifies the ongoing notification passed to startForeground.
     */
    public static final String NOTIFICATION_CHANNEL_NAME = "Tangerine";
    public static final String NOTIFICATION_CHANNEL_DESCRIPTION = "Tangerine notification";
    public static final String NOTIFICATION_CHANNEL_ID = "tangerine-sdk-scan";
    public static final int NOTIFICATION_ID = 1021 ;

    @SuppressLint("WakelockTimeout")
    private void acquireWakeLock() {
        try {
            // Failures such as a missing wake-lock permission are caught and logged, so scanning
            // still goes ahead without a lock.
            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TGR_BEACON_SCAN::WAKE_LOCK_TAG");
            // A partial wake lock keeps the CPU running while the screen is off and is acquired
            // with no timeout. Each call creates and acquires a new lock but keeps only the latest
            // one in wakeLock, so stopScanning and a failed start release it before the next call.
            wakeLock.acquire();
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Returns the scanner start result. Any exception, for example from a null adapter, becomes
     * false. startScanning stores this value in mScanning, but the Timer callers ignore it.
     */
    private boolean callStartLeScanSafely() {

        try {
            TGRLog.e(TAG, "TGR OBJECT SCAN START IN TIMER");
            TGRLog.e(TAG, "TGR TIMER START : " + System.currentTimeMillis());
            return startAdvancedLeScan();
        } catch (Exception e) {
            if (isLoggable(TAG, Log.WARN)) {
                TGRLog.w(TAG, "startLeScan() failed.", e);
            }
            return false;
        }
    }

    /**
     * stopAdvancedLeScan already catches its own exceptions; this outer catch only adds a warning
     * if anything else escapes.
     */
    private void callStopLeScanSafely() {
        try {
            TGRLog.e(TAG, "TGR TIMER STOP : " + System.currentTimeMillis());
            stopAdvancedLeScan();
        } catch (Exception e) {
            if (isLoggable(TAG, Log.WARN)) {
                TGRLog.w(TAG, "stopLeScan() failed.", e);
            }
        }
    }

    /**
     * Get BluetoothAdapter instance.
     */
    private BluetoothAdapter getBluetoothAdapter() {

        // Returns null when either the manager or the adapter is unavailable, and startScanning
        // then reports that the Bluetooth adapter is not available.
        BluetoothManager bluetoothManager = getBluetoothManager();
        if (bluetoothManager == null) {
            isLoggable(TAG, Log.ERROR);
            return null;
        }

        BluetoothAdapter
                bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            isLoggable(TAG, Log.ERROR);
            return null;
        }

        return bluetoothAdapter;
    }

    /**
     * Get BluetoothManager instance.
     */
    private BluetoothManager getBluetoothManager() {

        return (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
    }


    /**
     * Get default log levels per tag.
     */
    private Map<String, Integer> getLogLevels() {
        // Every listed tag starts at WARN. setLogLevel only changes tags already present, so this
        // key set is fixed for the life of the service.
        Map<String, Integer>
                map = new HashMap<String, Integer>();
        map.put(AccessTokenManager.TAG, Log.WARN);
        map.put(ActionListManager.TAG, Log.WARN);
        map.put(ApiImpl.TAG, Log.WARN);
        map.put(TAG, Log.WARN);
        map.put(ScanCallback.TAG, Log.WARN);
        map.put(ServiceTask.TAG, Log.WARN);
        return map;
    }


    /**
     * Any exception is logged and yields false, and startServiceAsForeground then skips
     * startForegroundService.
     */
    public static boolean hasNotificationChannel(Context context, String channelId) {
        try {
            NotificationManager notificationManager = context.getSystemService(
                    NotificationManager.class);
            if (notificationManager != null && notificationManager.getNotificationChannel(channelId) != null) {
                return true;
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
        return false;
    }

    /**
     * The app-set key takes precedence and the SDK key is consulted only when the app key is empty
     * or absent. For example, app "" with SDK "ON" gives true, while app "OFF" with SDK "ON" gives
     * false.
     */
    private boolean isForeGroundServiceEnabled(Context context) {
        boolean isForegroundServiceEnabled = false;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("preference_beacon_receiver", MODE_PRIVATE);
            if (TextUtils.isEmpty(sharedPreferences.getString("TGR_FOREGROUND_STATUS_FROM_APP", ""))) {
                if ("ON".equals(sharedPreferences.getString("IS_FOREGROUND_SERVICE", "OFF"))) {
                    isForegroundServiceEnabled = true;
                }
            } else {
                if ("ON".equals(sharedPreferences.getString("TGR_FOREGROUND_STATUS_FROM_APP", ""))) {
                    isForegroundServiceEnabled = true;
                }
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
        return isForegroundServiceEnabled;
    }

    /**
     * Always true, so every check that combines it with isForeGroundServiceEnabled depends only on
     * the preference.
     */
    public static boolean requireStartAsForegroundService() {
        return true;
    }

    /**
     * Called before each foreground start. Creating a channel whose id already exists keeps the
     * existing channel rather than adding another.
     */
    public static void manageNotificationChannel(Context context) {
        try {

                NotificationManager notificationManager =
                        context.getSystemService(NotificationManager.class);
                if (notificationManager != null) {
                    NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                            NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                    channel.setDescription(NOTIFICATION_CHANNEL_DESCRIPTION);
                    channel.setShowBadge(false);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    notificationManager.createNotificationChannel(channel);
                }

        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    private void notifyStartScanning(boolean result, String description) {
        // Notify.
        try {
            // The listener is copied to a local so a concurrent unregisterListener cannot null it
            // between the check and the call. Anything the listener throws is swallowed so
            // startScanning continues.
            BeaconReceiverServiceListener
                    listener = mListener;
            if (listener != null) {
                listener.onStartScanning(result, description);
            }
        } catch (Throwable t) {
            // Ignore.
        }
    }

    /**
     * Prepare scan filter list for background beacon scanning for Android Lollipop or above.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ArrayList<ScanFilter> prepareScanFilters() {
        // The two filters match advertisements carrying either manufacturer id. An empty data
        // array places no constraint on the payload bytes.
        ArrayList<ScanFilter>
                filters = new ArrayList<ScanFilter>();
        // iBeacon manufacturerID = 76
        ScanFilter.Builder filterBuilder = new ScanFilter.Builder();
        filterBuilder.setManufacturerData(76, new byte[]{});
        ScanFilter filter = filterBuilder.build();
        filters.add(filter);

        // manufacturerID = 334
        filterBuilder = new ScanFilter.Builder();
        filterBuilder.setManufacturerData(0x014E, new byte[]{});
        filter = filterBuilder.build();
        filters.add(filter);
        return filters;
    }

    /**
     * Create scan setting object.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ScanSettings prepareScanSettings() {
        BluetoothManager
                bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter
                bluetoothAdapter = bluetoothManager.getAdapter();
        bluetoothAdapter.isOffloadedScanBatchingSupported();

        // A report delay of 0 delivers each result to the callback as it arrives instead of
        // batching.
        return new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                .setReportDelay(0)
                .build();
    }

    /**
     * Each call arms one cycle. The scan stops after scanperiod ms, restarts betweenScan ms later,
     * and the restart task calls this method again. For example, with 5000 and 2000 the scan stops
     * at 5 s, restarts at 7 s and stops again at 12 s.
     */
    private void registerTimerForPeriodRestartScan(long scanperiod, long betweenScan) {
        try {


            // The chain ends here: once mScanning is false at re-entry, the scan and both timers
            // are stopped and nothing new is scheduled.
            if (!mScanning) {
                callStopLeScanSafely();
                stopPeriodTimer();
                return;
            }
            // Timer(false) creates a non-daemon thread. A new Timer is made on every cycle, so the
            // previous cycle's two, whose tasks have run, are cancelled first to end their threads.
            stopPeriodTimer();
            stopTimer = new Timer(false);

            long stopScanDelay = scanperiod;
            final long startScanDelay = betweenScan;
            stopTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    callStopLeScanSafely();
                    startTimer = new Timer(false);
                    startTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            callStartLeScanSafely();

                            registerTimerForPeriodRestartScan(scanperiod, betweenScan);

                        }
                    }, startScanDelay);
                }
            }, stopScanDelay);
        } catch (Exception ee) {
            TGRLog.printStackTrace(ee);
        }
    }

    /**
     * Wake locks are reference-counted by default, so releasing one that is already released
     * throws. That exception is caught here, which lets stopScanning and onDestroy both call this
     * method.
     */
    private void releaseWakeLock() {
        try {
            if (wakeLock != null) {
                wakeLock.release();
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Sends an explicit broadcast with the RestartScanService action to TGRReceiver, which hands
     * the decision to restart scanning back to the SDK's receiver.
     */
    private void resumeScanAfterOsTermination(Context context) {
        try {
            Intent intent = new Intent(context, TGRReceiver.class);
            intent.setAction("io.tangerine.beaconreceiver.android.sdk.RestartScanService");
            context.getApplicationContext().sendBroadcast(intent);
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    private void setUpScanCallback() {
        // One callback instance is kept because stopScan only stops the scan that was started with
        // the same callback object.
        mAdvancedScanCallback = new ScanCallbackAdvanced(this);
    }

    /**
     * Start this service.
     */
    public static BeaconReceiverServiceConnection start(Context context,
                                                        BeaconReceiverServiceListener listener) {

        if (context == null) {
            throw new IllegalArgumentException(
                    "context is null.");
        }
        if (listener == null) {
            throw new IllegalArgumentException(
                    "listener is null.");
        }

        BeaconReceiverServiceConnection
                conn = new BeaconReceiverServiceConnection(listener);

        Intent intent = new Intent(context, BeaconReceiverService.class);

        context.getApplicationContext().bindService(intent, conn,
                Context.BIND_AUTO_CREATE);
        return conn;
    }

    /**
     * Start background beacon scanning using Android Lollipop beacon scanning feature.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean startAdvancedLeScan() {

        // getBluetoothLeScanner returns null when Bluetooth is off, which yields false. A null
        // adapter throws instead, and callStartLeScanSafely catches it.
        BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (bluetoothLeScanner != null) {
            bluetoothLeScanner.startScan(prepareScanFilters(), prepareScanSettings(),
                    mAdvancedScanCallback);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Start background beacon scanning using old beacon scanning feature.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private boolean startDeprecatedLeScan() {

        return mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    /**
     * Only runs when the preference enables the foreground mode. onStartCommand calls it so that a
     * service launched by startForegroundService promotes itself as the system requires.
     */
    private void startForeground(Context context) {
        try {
            if (requireStartAsForegroundService() && isForeGroundServiceEnabled(context)) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
                builder.setContentTitle(getForegroundServiceTitle(notifyTitleFromApp));
                builder.setContentText(getForegroundServiceText(notifyTextFromApp));
                builder.setSmallIcon(notifyIcon);
                builder.setOngoing(true);
                startForeground(NOTIFICATION_ID, builder.build());
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Schedules one RestartScannerTask after RESTART_SCANNER_PERIOD. The new Timer becomes the one
     * onDestroy cancels.
     */
    private void startRestartScannerTask() {
        mRestartScannerTimer = new Timer(false);
        mRestartScannerTimer
                .schedule(new RestartScannerTask(), RESTART_SCANNER_PERIOD);
    }

    /**
     * Unbinds through the application context, matching the context that start bound with. Passing
     * a connection that is not bound makes unbindService throw.
     */
    public static void stop(Context context, BeaconReceiverServiceConnection conn) {
        TGRLog.e(TAG, "TGR OBJECT DESTROYED STOP");
        if (context == null) {
            throw new IllegalArgumentException(
                    "context is null.");
        }
        if (conn == null) {
            throw new IllegalArgumentException(
                    "conn is null.");
        }

        context.getApplicationContext().unbindService(conn);
    }

    /**
     * Stop Android Lollipop or above version beacon scanning.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void stopAdvancedLeScan() {
        try {
            if (mBluetoothAdapter != null) {
                BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                if (bluetoothLeScanner != null) {
                    bluetoothLeScanner.stopScan(mAdvancedScanCallback);
                }
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Stop old version beacon scanning.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void stopDeprecatedLeScan() {
        try {
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        } catch (Exception e) {
            if (isLoggable(TAG, Log.WARN)) {
                TGRLog.w(TAG, "stopLeScan() failed.", e);
            }
        }
    }


    /**
     * Cancelling discards pending tasks, but a task that is already running still completes.
     * Cancelling a timer twice has no further effect.
     */
    private void stopPeriodTimer() {
        if (startTimer != null) {
            startTimer.cancel();
        }

        if (stopTimer != null) {
            stopTimer.cancel();
        }
    }

    private void stopScanningIfDoing() {
        // The flag is tested and cleared under the lock so only one caller goes on to stop the
        // scan; the stop itself runs outside the lock.
        synchronized (this) {
            if (!mScanning) {
                return;
            }

            mScanning = false;
        }

        callStopLeScanSafely();
    }

    public AccessTokenManager getAccessTokenManager() {
        return mAccessTokenManager;
    }

    public ActionListManager getActionListManager() {
        return mActionListManager;
    }

    public BeaconReceiverServiceListener getBeaconReceiverServiceListener() {
        return mListener;
    }

    public CredentialsManager getCredentialsManager() {
        return mCredentialsManager;
    }

    /**
     * Precedence is the app text, then the auth response text, then the string resource. A
     * non-empty app text is returned without touching the auth response, and any exception, such
     * as a null auth response, falls back to the resource.
     */
    public String getForegroundServiceText(String curNotificationMessage) {
        try {
            if (TextUtils.isEmpty(curNotificationMessage) && TextUtils.isEmpty(mAccessTokenManager.getAuthResponse().getForegroundServiceText())) {
                curNotificationMessage = getString(R.string.str_channel_notification_message);
            } else if (TextUtils.isEmpty(curNotificationMessage) && !TextUtils.isEmpty(mAccessTokenManager.getAuthResponse().getForegroundServiceText())) {
                curNotificationMessage = mAccessTokenManager.getAuthResponse().getForegroundServiceText();
            }
        } catch (Exception e) {
            curNotificationMessage = getString(R.string.str_channel_notification_message);
        }
        return curNotificationMessage;
    }

    /**
     * Uses the same precedence and fallback as getForegroundServiceText, applied to the title.
     */
    public String getForegroundServiceTitle(String curNotificationTitle) {
        try {
            if (TextUtils.isEmpty(curNotificationTitle) && TextUtils.isEmpty(mAccessTokenManager.getAuthResponse().getForegroundServiceTitle())) {
                curNotificationTitle = getString(R.string.str_channel_notification_title);
            } else if (TextUtils.isEmpty(curNotificationTitle) && !TextUtils.isEmpty(mAccessTokenManager.getAuthResponse().getForegroundServiceTitle())) {
                curNotificationTitle = mAccessTokenManager.getAuthResponse().getForegroundServiceTitle();
            }
        } catch (Exception e) {
            curNotificationTitle = getString(R.string.str_channel_notification_title);
        }
        return curNotificationTitle;
    }

    public GeoFenceActionListManager getGeoFenceActionListManager() {
        return mGeoFenceActionListManager;
    }

    /**
     * Returns 0 for a null name or a tag that is not in the map.
     */
    public int getLogLevel(String name) {
        if (name == null) {
            return 0;
        }

        Integer level = mLogLevels.get(name);
        if (level == null) {
            return 0;
        }

        return level.intValue();
    }

    public long getMaximumWaitTimeForDataCollect() {
        return maximumWaitTimeForDataCollect;
    }

    public long getNeedCollectBeaconDataCount() {
        return needCollectBeaconDataCount;
    }

    public long getReceiveBeaconDataPeriod() {
        return receiveBeaconDataPeriod;
    }

    public TGRHttpClient getServerApi() {
        return mServerApi;
    }

    public ServiceTask getServiceTask() {
        return mServiceTask;
    }

    public TGRUUIDManager getTGRUUIDManager() {
        return mTGRUUIDManager;
    }

    public TGRDatabaseHelper getmTGRDatabaseHelper() {
        return mTGRDatabaseHelper;
    }

    /**
     * Allows a message when the map is not built yet, when the tag is unknown, or when the
     * requested level is at or above the tag's setting. For example, with TAG at WARN (5), DEBUG
     * (3) is rejected and ERROR (6) is allowed.
     */
    public boolean isLoggable(String name, int level) {
        if (mLogLevels == null) {
            return true;
        }
        Integer reqLevel = mLogLevels.get(name);
        if (reqLevel == null) {
            return true;
        }

        if (reqLevel.intValue() <= level) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isOnlyFireEventClosest() {
        return isOnlyFireEventClosest;
    }

    public boolean isScanning() {
        return mScanning;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each binding gets its own ApiImpl wrapping this service.
        ApiImpl api = new ApiImpl(
                this);
        return new ServiceBinder(api);
    }

    @Override
    public void onCreate() {
        // The log levels are built first because getBluetoothAdapter and every later logging check
        // consult them. The managers receive this service as their context.
        mLogLevels = getLogLevels();

        //Get BluetoothAdapter interface
        mBluetoothAdapter = getBluetoothAdapter();

        //set scan callback (scan result receiver)
        setUpScanCallback();

        mCredentialsManager = new CredentialsManager();
        mAccessTokenManager = new AccessTokenManager(this);
        mActionListManager = new ActionListManager(this);
        mGeoFenceActionListManager = new GeoFenceActionListManager(this);
        mTGRUUIDManager = new TGRUUIDManager(this);
        mTGRDatabaseHelper = new TGRDatabaseHelper(this);
        mServerApi = new TGRHttpClient();

        //Create Timer Object
        mRestartScannerTimer = new Timer(false);
        //Set Restart Scan by timer flag
        mRestartScannerPeriodically = true;
    }

    @Override
    public void onDestroy() {
        TGRLog.e(TAG, "TGR OBJECT DESTROYED : SERVICE");
        stopScanningIfDoing();
        releaseWakeLock();
        if (mServiceTask != null) {
            mServiceTask.requestDestory();
        }
        mRestartScannerTimer.cancel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // START_STICKY lets the system recreate a killed service and call this method again.
            // In a fresh instance mScanning is false, so the broadcast asks TGRReceiver to resume
            // scanning.
            startForeground(getApplicationContext());
            if (!isScanning()) {
                resumeScanAfterOsTermination(getApplicationContext());
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    /**
     * Holds a single listener. unregisterListener ignores its argument and clears whichever
     * listener is registered.
     */
    public void registerListener(BeaconReceiverServiceListener listener) {
        mListener = listener;
    }

    public void setBetweenScanPeriod(long betweenScanPeriod) {
        this.betweenScanPeriod = betweenScanPeriod;
    }

    /**
     * Returns false for null or for tags outside the default map, so no new tags can be added.
     */
    public boolean setLogLevel(String name, int level) {
        if (name == null) {
            return false;
        }
        if (!mLogLevels.containsKey(name)) {
            return false;
        }

        mLogLevels.put(name, level);
        return true;
    }

    public void setMaximumWaitTimeForDataCollect(long maximumWaitTimeForDataCollect) {
        this.maximumWaitTimeForDataCollect = maximumWaitTimeForDataCollect;
    }

    public void setNeedCollectBeaconDataCount(long needCollectBeaconDataCount) {
        this.needCollectBeaconDataCount = needCollectBeaconDataCount;
    }

    public void setNotifyIcon(int notifyIcon) {
        // 0 stands for "no icon chosen" and is replaced by the SDK's sample drawable.
        if (notifyIcon == 0) {
            this.notifyIcon = R.drawable.ic_launcher_sample;
        } else {
            this.notifyIcon = notifyIcon;
        }
    }

    public void setNotifyText(String notifyMsg) {
        notifyTextFromApp = notifyMsg;
    }

    public void setNotifyTitle(String title) {
        notifyTitleFromApp = title;
    }

    public void setOnlyFireEventClosest(boolean onlyFireEventClosest) {
        isOnlyFireEventClosest = onlyFireEventClosest;
    }

    public void setReceiveBeaconDataPeriod(long receiveBeaconDataPeriod) {
        this.receiveBeaconDataPeriod = receiveBeaconDataPeriod;
    }

    public void setScanPeriod(long scanPeriod) {
        this.scanPeriod = scanPeriod;
    }

    public void startScanning(Context context) {

        /* Check all the conditions for starting scan of beacon(s) */
        if (context == null) {
            // Log.
            if (isLoggable(TAG, Log.DEBUG)) {
                TGRLog.d(TAG, "startScanning() failed: Context is null.");
            }

            // Notify.
            notifyStartScanning(false, "Context is null");
            return;
        }
        // A new ServiceTask is created and started on every call, even when scanning is already
        // running or a later check fails and returns early; the previous one is ended.
        if (mServiceTask != null) {
            mServiceTask.requestDestory();
        }
        mServiceTask = new ServiceTask(this);
        mServiceTask.start();

        // Already scanning counts as success, so the listener gets true without a second scan or
        // cycle.
        if (mScanning) {
            // Log.
            if (isLoggable(TAG, Log.DEBUG)) {
                TGRLog.d(TAG, "startScanning(): Already scanning.");
            }

            // Notify.
            notifyStartScanning(true, "Already scanning.");
            return;
        }

        if (mBluetoothAdapter == null) {
            // Log.
            if (isLoggable(TAG, Log.ERROR)) {
                TGRLog.e(TAG,
                        "startScanning(): Bluetooth adapter is not available.");
            }

            // Notify.
            notifyStartScanning(false, "Bluetooth adapter is not available.");
            return;
        }

        if (!mBluetoothAdapter.isEnabled()) {
            // Log.
            if (isLoggable(TAG, Log.ERROR)) {
                TGRLog.e(TAG,
                        "startScanning(): Bluetooth is not enabled.");
            }

            // Notify.
            notifyStartScanning(false, "Bluetooth is not enabled.");
            return;
        }

        // A null or empty UUID array stops the start before any foreground promotion or wake lock
        // happens.
        UUID[] uuids = getTGRUUIDManager().getTGRUUID();
        if (uuids == null) {
            // Log.
            if (isLoggable(TAG, Log.ERROR)) {
                TGRLog.e(TAG,
                        "startScanning(): Failed to get target UUIDs.");
            }

            // Notify.
            notifyStartScanning(false, "Failed to get target UUIDs.");
            return;
        }
        if (uuids.length == 0) {
            // Notify.
            notifyStartScanning(false, "Failed to get target UUIDs.");
            return;
        }

        /* start service in foreground */
        startServiceAsForeground(context);
        /* Acquire a WAKE LOCK (CPU) */
        acquireWakeLock();

        /* Start scan of beacons with default scan settings */
        boolean started;
        synchronized (this) {
            // mScanning is assigned under the same lock that RestartScannerTask and
            // stopScanningIfDoing use.
            started = mScanning = callStartLeScanSafely();
        }

        if (!started) {
            // Log.
            if (isLoggable(TAG, Log.ERROR)) {
                TGRLog.e(TAG,
                        "startScanning(): BluetoothAdapter.startLeScan() failed.");
            }

            // Notify.
            notifyStartScanning(false, "BluetoothAdapter.startLeScan() failed.");
            releaseWakeLock();
            return;
        }

        // Log.
        if (isLoggable(TAG, Log.INFO)) {
            TGRLog.i(TAG,
                    "startScanning(): Scanning started.");
        }
        if (isLoggable(TAG, Log.INFO)) {
            for (int i = 0; i < uuids.length; ++i) {
                TGRLog.i(TAG,
                        String.format("UUID [%d/%d] %s",
                                i + 1, uuids.length, uuids[i].toString()));
            }
        }

        // Notify.
        notifyStartScanning(true, "Scanning started.");
        // The stop and restart cycle is armed only after a successful start.
        registerTimerForPeriodRestartScan(scanPeriod, betweenScanPeriod);
    }

    /**
     * startForegroundService obliges the service to call startForeground soon afterwards, and
     * onStartCommand does this through startForeground(Context). If the channel is still missing,
     * the service is not started at all.
     */
    public void startServiceAsForeground(Context context) {
        Intent serviceIntent = new Intent(context, BeaconReceiverService.class);
        if (requireStartAsForegroundService() && isForeGroundServiceEnabled(context)) {
            manageNotificationChannel(context);
            if (hasNotificationChannel(context, NOTIFICATION_CHANNEL_ID)) {
                context.startForegroundService(serviceIntent);
            }
        } else {
            context.startService(serviceIntent);
        }
    }

    /**
     * With removeNotification true, or with the preference off, the service leaves the foreground
     * and drops its notification. Otherwise it is started in the foreground again to keep the
     * notification.
     */
    public void stopForeground(Context context, boolean removeNotification) {
        try {
            TGRLog.e(TAG, "TGR OBJECT DESTROYED : STOP FOREGROUND");
            if (requireStartAsForegroundService() && (!isForeGroundServiceEnabled(context) || removeNotification)) {
                stopForeground(true);
            } else if (requireStartAsForegroundService() && isForeGroundServiceEnabled(context)) {
                startServiceAsForeground(context);
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * mServiceTask is non-null whenever mScanning is true, because startScanning creates the task
     * before it sets the flag.
     */
    public void stopScanning(Context context) {

        TGRLog.e(TAG, "TGR OBJECT DESTROYED :STOP SCAN API");

        if (mScanning) {
            mServiceTask.requestStopScan();
        }

        // The period timers are cancelled before the scan stops so that a pending restart task
        // cannot start it again.
        stopPeriodTimer();
        stopScanningIfDoing();
        stopForeground(context, true);
        releaseWakeLock();
    }

    public void unregisterListener(BeaconReceiverServiceListener listener) {
        mListener = null;
    }

    /**
     * Restart scanner periodically.
     */
    public class RestartScannerTask extends TimerTask {
        private RestartScannerTask() {
        }

        @Override
        public void run() {
            synchronized (BeaconReceiverService.this) {
                if (mScanning) {
                    // Stop Beacon scanning.
                    callStopLeScanSafely();

                    // Start Beacon scanning again.
                    callStartLeScanSafely();
                }
            }
        }
    }
}
