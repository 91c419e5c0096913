package io.tangerine.beaconreceiver.android.sdk.application;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.tangerine.beaconreceiver.android.sdk.App;
import io.tangerine.beaconreceiver.android.sdk.request.SetLogBeaconRequest;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAction;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverActionList;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverServiceApi;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverServiceListener;
import io.tangerine.beaconreceiver.android.sdk.service.IBeaconPacket;
import io.tangerine.beaconreceiver.android.sdk.service.ServiceTask;
import io.tangerine.beaconreceiver.android.sdk.service.TGRPacket;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconBattery;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

public class BeaconReceiverController implements BeaconReceiverServiceListener  {

    private long lastbeaconId;

    private BeaconAction mBeaconAction;

    private int mDeveloperId;
    private int mApplicationId;
    private int mServiceId;
    private HandsetId.Type mHandsetIdMode;

    private BeaconReceiverServiceApi mApi;

    private JobScheduler mJobScheduler;

    private long scanPeriod = ((long) 5000);

    private long betweenScanPeriod = ((long) 1000);

    private boolean isOnlyFireEventClosest = false;

    private long receiveBeaconDataPeriod = ((long) 2000);

    private long needCollectBeaconDataCount = ((long) 1);

    private long maximumWaitTimeForDataCollect = 3 * 1000;


    private Thread mInitializeThread;

    private Thread mBluetoothConfigThread;
    private Thread mCameraConfigThread;

    private Thread mStartScanningThread;

    private Thread mStopScanningThread;

    private Thread mUpdateActionListThread;

    private Thread mUpdateUuidListThread;

    private BeaconReceiverListener mBeaconReceiverApplicationListener;

    private Context mContext;

    private String mSync;

    private String mNotificationId;

    private boolean mStarting;

    private static UpdateReceiver receiver;

    private LocationManager mLocationManager;

    private InStoreBeaconCacheManager.InStoreMode inStoreMode;


    public boolean initialize(int applicationId,
                              int developerId,
                              int serviceId,
                              boolean useCloudSync,
                              boolean useArea) {

        // Nothing can be set up without a context, so initialization fails immediately.
        if(mContext == null)
        {
            return false;
        }
        App.call().setContext(mContext.getApplicationContext());

        saveInitParams(applicationId, developerId, serviceId, useCloudSync, useArea);

        setUpNotificationChannel(mContext);

        //region Initialize

        mDeveloperId = developerId;
        mApplicationId = applicationId;
        mServiceId = serviceId;

        //Stop Scanning if already scanning start.
        if (mApi != null && mApi.isScanning())
            mApi.stopScanning();

        mJobScheduler = (JobScheduler) mContext.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // The initialize thread is started and recorded under the shared lock so other code sees a
        // consistent reference.
        synchronized (mSync) {
            Thread thread = new InitializeThread();
            thread.start();
            mInitializeThread = thread;
        }

        //endregion


        if(receiver != null)
        {
            try {
                App.getAppContext().unregisterReceiver(receiver);
                TGRLog.i("BeaconReceiver", "receiver unregistered");
            }
            catch (IllegalArgumentException e)
            {
                TGRLog.i("BeaconReceiver", "unregisterReceiver is failed");
            }
            receiver = null;
        }

        receiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("DO_ACTION");
        filter.addAction(InStoreMenu.getAction(mContext, ".sdk.ACTION_IN_STORE_MENU_EVENT"));
        // From Android 13 a context-registered receiver must declare its export state; it is
        // registered as not exported so only this app can send these broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED );
        }
        else{
            mContext.registerReceiver(receiver, filter );
        }


        // This method always returns false, including after a successful setup; the only early
        // exit is when no context is set.
        return false;
    }

    /**
     * Starts the host app's launcher activity; does nothing when the package has no launch intent,
     * and exceptions are only logged.
     */
    public void launchApplication(Context context) {
        if (context == null) {
            return;
        }
        try {
            String packageName = TGRSystemInfo.getBundleId(context);
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            TGRLog.i( "FOR_TEST","BUNDLE ID INTENT FOR TGR : " + packageName);
            if (launchIntent != null) {
                TGRLog.i( "FOR_TEST","BUNDLE ID INTENT NOT NULL : " + packageName);
                context.startActivity(launchIntent);
            } else {
                TGRLog.i( "FOR_TEST","BUNDLE ID INTENT  NULL : " + packageName);
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }


    //region Receivers

    public class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Broadcasts without an action are ignored.
            if(TextUtils.isEmpty(action))
                return;

            if ("DO_ACTION".equals(action)) {
                BaseBundle bundle = intent.getExtras();
                // A missing extras bundle leaves the notification id empty rather than null.
                String notificationId = "";
                if(bundle != null)
                    notificationId = bundle.getString("message", "");
                closeTGRBanner();
                showDialogFromNotificationStackIfExistByNum(notificationId);
            }
            else if(InStoreMenu.getAction(mContext, ".sdk.ACTION_IN_STORE_MENU_EVENT").equals(action))
            {
                try {
                    inStoreMenuEventHandling(null);
                } catch (JSONException e) {
                    TGRLog.printStackTrace(e);
                }
            }
        }
    }

    //endregion

    //region Implements

    @Override
    public void onStartScanning(boolean status, String message) {

        TGRLog.i("BeaconReceiver", "onStartScanning scan status : " + status + " Message : " + message);

        // A failed scan start is reported to the app listener as a beacon error.
        if (status == false && mBeaconReceiverApplicationListener != null) {
            mBeaconReceiverApplicationListener.onError(ErrorType.Beacon, message);
        }

        // Location updates start only when the server config asks for location with logs.
        if (mApi != null &&
                "ON".equals(mApi.getAuthAppResponse().getUpdatingLocationWhenSendLog())) {
            mLocationManager.requestLocationUpdates();
        }

    }

    private long beaconReceive;

    private boolean time;

    @Override
    public void onAreaEvent(BeaconAreaEvent beaconAreaEvent, BeaconAction beaconAction) {
    }

    @Override
    public void onBeaconReceiverConnected(BeaconReceiverServiceApi beaconReceiverServiceApi) {
        if (beaconReceiverServiceApi == null) {
            return;
        }

        try {

            mApi = beaconReceiverServiceApi;
            mApi.setDeveloperId(mDeveloperId);
            mApi.setApplicationId(mApplicationId);
            mApi.setServiceId(mServiceId);

            mApi.setContext(mContext);

            mApi.getServerApi().setHost(TGRSystemInfo.getURL());
            try {
                // Obtaining the handset id may need a runtime permission; without it the
                // connection setup stops here and the waiting threads are never notified.
                mApi.setHandsetId(HandsetId.getGuid(mHandsetIdMode, mContext));
            }
            catch (SecurityException e)
            {
                mBeaconReceiverApplicationListener.onError(ErrorType.OSPermissionException, "turn on the permission for android.permission.READ_PHONE_STATE");
                return;
            }

            mApi.setScanPeriod(scanPeriod);

            mApi.setBetweenScanPeriod(betweenScanPeriod);

            mApi.setOnlyFireEventClosest(isOnlyFireEventClosest);

            mApi.setReceiveBeaconDataPeriod(receiveBeaconDataPeriod);

            mApi.setNeedCollectBeaconDataCount(needCollectBeaconDataCount);

            mApi.setMaximumWaitTimeForDataCollect(maximumWaitTimeForDataCollect);

            // Everything below wakes any worker threads that were waiting on their own monitor for
            // the service connection, so the API must be fully configured before they are
            // notified.
            mStarting = false;

            //region Notify
            if (mInitializeThread != null) {
                synchronized (mInitializeThread) {
                    mInitializeThread.notify();
                }
            }

            if (mBluetoothConfigThread != null) {
                synchronized (mBluetoothConfigThread) {
                    mBluetoothConfigThread.notify();
                }
            }

            if (mCameraConfigThread != null) {
                synchronized (mCameraConfigThread) {
                    mCameraConfigThread.notify();
                }
            }

            if (mStartScanningThread != null) {
                synchronized (mStartScanningThread) {
                    mStartScanningThread.notify();
                }
            }

            if (mStopScanningThread != null) {
                synchronized (mStopScanningThread) {
                    mStopScanningThread.notify();
                }
            }

            if (mUpdateActionListThread != null) {
                synchronized (mUpdateActionListThread) {
                    mUpdateActionListThread.notify();
                }
            }

            if (mUpdateUuidListThread != null) {
                synchronized (mUpdateUuidListThread) {
                    mUpdateUuidListThread.notify();
                }
            }

            // The pending notification dialog is shown on the main thread 250 ms after connecting,
            // using the stored notification id when one is set.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (TextUtils.isEmpty(mNotificationId)) {
                            showDialogFromNotificationStackIfExist();
                        } else {
                            showDialogFromNotificationStackIfExistByNum(mNotificationId);
                        }
                    } catch (Exception e) {
                       TGRLog.printStackTrace(e);
                    }
                }
            }, 250);

            //endregion

        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }



    @Override
    public void onBeaconReceiverDisconnected() {

    }

    @Override
    public void onReceiveBeaconData(ServiceTask.Data data) {

    }

    @Override
    public void onDetectBeacon(BeaconAreaEvent beacon, boolean finishScan, String err) {

    }

    @Override
    public void onDetectBeacons(List<BeaconAreaEvent> info,
                                String err) {
        if (mApi != null && "ALL".equals(mApi.getAuthAppResponse().getBeaconLog())) {

            /**
             * beaconLogScanInterval 만큼 beacon 로그를 비콘로그를 무시한다.(전송하지 않음)
             */
            long scanIntervalSec = Long.parseLong(mApi.getAuthAppResponse().getBeaconLogScanInterval());
            SharedPreferences pref = mContext.getSharedPreferences("preference_beacon_receiver", Activity.MODE_PRIVATE);
            String lastSentTime = pref.getString("beaconLogScanIntervalLastSendTime", "");
            if(!"".equals(lastSentTime))
            {
                // Elapsed time is in whole seconds, e.g. 4500 ms since the last send gives 4,
                // which is below an interval of 5 and so skips the batch.
                long passSec = (Calendar.getInstance().getTimeInMillis() - Long.parseLong(lastSentTime))/1000;
                // beaconLogScanInterval 만큼 무시해라
                if(passSec < scanIntervalSec) {
                    return;
                }
            }

            for (BeaconAreaEvent event : info) {

                int beaconLogMinRSSI = Integer.parseInt(mApi.getAuthAppResponse().getBeaconLogMinRssi());

                int rssi = event.getRssi();

                // An RSSI of 0 is treated as no reading; readings at or below the server minimum
                // are also skipped.
                if (rssi == 0 || rssi <= beaconLogMinRSSI) {
                    continue;
                }

                String timeStamp = TGRSystemInfo.changeLongTimestampToString(event.getTimestamp());
                sendBeaconLogToTGRServer(event, mBeaconAction, timeStamp, true);
            }

            /**
             *  beaonLog를 보낸시간 저장.
             */
            SharedPreferences.Editor edt = pref.edit();
            // The send time is stored even if every event in the batch was filtered out, so an
            // all-filtered batch still starts a new throttle window.
            edt.putString("beaconLogScanIntervalLastSendTime", ""+Calendar.getInstance().getTimeInMillis());
            edt.apply();

        }
    }

    @Override
    public void onException(ErrorType type, Exception exception) {
        mBeaconReceiverApplicationListener.onError(type, exception.getMessage());
    }

    @Override
    public void onInitParamRefreshed() {

        TGRLog.d("BeaconReceiver", "IOT_SENSOR - onInitParamRefreshed");

        updateMaximumWaitTime();
        updateAndSetBulkLogJobService();
        inStoreButtonAfterInitUpdate();
    }

    @Override
    public void onActionListRefreshed(BeaconReceiverActionList actionList) {

    }

    @Override
    public void onAccessTokenRefreshed(String newToken, long refreshToken) {

        TGRLog.d("BeaconReceiver", "IOT_SENSOR - onAccessTokenRefreshed");

        // A new token triggers a UUID refresh before dependent settings are updated.
        if (mApi != null) mApi.updateUUIDs();

        updateMaximumWaitTime();
        updateAndSetBulkLogJobService();

        if(mApi != null) {
            onInStoreButtonShow(mApi.getAuthAppResponse());
        }

    }

    @Override
    public void onIBeaconPacketScanned(BluetoothDevice device,
                                       int rssi,
                                       IBeaconPacket iBeaconPacket) {

    }

    @Override
    public void onTGRPacketScanned(BluetoothDevice device,
                                   int rssi,
                                   TGRPacket tgrPacket,
                                   BeaconAction action) {

        TGRLog.d("BeaconReceiver", "IOT_SENSOR - onTGRPacketScanned");

        final String sensorData = tgrPacket.getmSensorData();
        final long firmwareVersion = tgrPacket.getmFirmwareVersion();
        final long txPower = tgrPacket.getmTxPower().ordinal();
        final long frequncy = tgrPacket.getBeaconFrequency().ordinal();
        final long beaconMode = tgrPacket.getBeaconMode();
        final long lineBeaconFrequency = tgrPacket.getLineBeaconFrequency().ordinal();
        final String fwVersion  = tgrPacket.getFwVersion();
        final long isSecure = (tgrPacket.getIsSecure()) ? 1:0;


        // The server interval is in seconds and compared against milliseconds, so a value of 60
        // means a repeat packet from the same beacon is sent at most once every 60000 ms. A
        // non-numeric value throws NumberFormatException out of this callback.
        long sensorLogInterval = Long.parseLong(mApi.getAuthAppResponse().getSensorLogInterval());
        long time3 = Calendar.getInstance().getTimeInMillis();
        long diff = time3 - beaconReceive;
        if (diff >= sensorLogInterval * 1000) {
           // Setting the flag here only arms a send; it is consumed and cleared below when the
           // same beacon is seen again.
           beaconReceive =  Calendar.getInstance().getTimeInMillis();
           time = true;
        }

        String batteryLevel = "";
        // Firmware above 41073 reports a numeric battery value directly; older firmware reports a
        // battery enum that must be mapped to the server's value.
        if(tgrPacket.getmFirmwareVersion()>41073) {
            batteryLevel = tgrPacket.getNewBattery()+"";
        } else {
            BeaconBattery battery = tgrPacket.getBeaconBattery();
            batteryLevel = convertBatteryLevelToServerValue(battery);
        }
        SharedPreferences pref = mContext.getSharedPreferences("preference_beacon_receiver", Activity.MODE_PRIVATE);
        final String osVersion = TGRSystemInfo.getAndroidVersion();
        final String modelName = TGRSystemInfo.getModelName();
        final String adid = pref.getString("ADID", "");
        final String ip = ipAddress();
        final String bundleId = TGRSystemInfo.getBundleId(mContext);
        final String screenSize = screenSize();
        String wifi = "OFF";

        if(wifiCheck()) wifi = "ON";
        String locStatus = locStatus(mContext);
        final String locStat = locStatus;
        String gps = locStatus;
        String bt = "OFF";
        if(bluetoothCheck()) bt = "ON";
        String ssid = getWifiName(mContext);
        final String tsDevice = TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC();
        // Coordinates default to 0.0 and are replaced only when the server asks for location with
        // logs and a location manager exists.
        String latDevice = String.format("%f", 0.0);
        String longDevice = String.format("%f", 0.0);

        if (mLocationManager != null &&
                mApi.getAuthAppResponse().getUpdatingLocationWhenSendLog().equals("ON")) {
            latDevice = String.format("%f", mLocationManager.getLatitude());
            longDevice = String.format("%f", mLocationManager.getLongitude());
        }

        String batteryStatus = convertBeaconStatusToServerValue(tgrPacket.getBeaconStatus());
        SetLogBeaconRequest request = new SetLogBeaconRequest()
                .setLogType("IOT_SENSOR")
                .setOsType("Android")
                .setOsVersion(osVersion)
                .setApplicationVersion(App.getAppVer())
                .setAppUserID(App.appUserID())
                .setTriggerDistance("UNKNOWN")
                .setBeaconID(action.getBeacon().getBeaconId())
                .setBatteryStatus(batteryStatus)
                .setBatteryLevel(batteryLevel)
                .setSensorData(sensorData)
                .setTxPower(txPower)
                .setFrequncy(frequncy)
                .setFirmwareVersion(firmwareVersion)
                .setBeaconMode(beaconMode)
                .setLineBeaconFrequency(lineBeaconFrequency)
                .setFwVersion(fwVersion)
                .setIsSecure(isSecure)
                .setBundleID(bundleId)
                .setAdID(adid)
                .setIp(ip)
                .setLatDevice(latDevice)
                .setLongDevice(longDevice)
                .setPhoneType(modelName)
                .setPhonePlatform(modelName)
                .setLocStat(locStat)
                .setAppState(TGRSystemInfo.getAppState(isMe(mContext)))
                .setWifi(wifi)
                .setGPS(gps)
                .setBt(bt)
                .setSSID(ssid)
                .setTsDevice(tsDevice)
                .setScreenSize(screenSize)
                .setRssi(String.valueOf(rssi))
                .setFlx(true)
                .setServiceID(mServiceId)
                .setFloorID(action.getBeacon().getFloorId())
                .setUuid(action.getBeacon().getUuid())
                .setSiteId(action.getBeacon().getSiteId()
                );

        // A repeat of the last beacon is sent only once the sensor log interval has elapsed and
        // set the flag; a different beacon is sent at once and restarts the interval timer, so
        // switching between two beacons sends every packet.
        if(tgrPacket.getBeaconId()==(lastbeaconId)){
            if(time){
                mApi.sendBatteryLogInBackground(request);
                time=false;
            }
        } else {
            mApi.sendBatteryLogInBackground(request);
            beaconReceive = Calendar.getInstance().getTimeInMillis();
            time = false;
        }
        // Remembered after sending so the next packet can be compared with this beacon.
        lastbeaconId = tgrPacket.getBeaconId();
    }

    @Override
    public void onInStoreActionProcess(BeaconAreaEvent beaconAreaEvent, BeaconAction beaconAction) {
        if(beaconAreaEvent == null || beaconAction == null)
        {
            return;
        }
        try {

            // In-store beacons are cached and their menu action sent only in the ALWAYS or
            // IN_STORE modes.
            if(inStoreMode == InStoreBeaconCacheManager.InStoreMode.ALWAYS || inStoreMode == InStoreBeaconCacheManager.InStoreMode.IN_STORE) {
                InStoreBeaconCacheManager.getInstance().pushInStoreBeaconToCache(beaconAction, beaconAreaEvent);
                TGRLog.i("siteInStore","siteInStore value "+beaconAction.getBeacon().getInStore());

                sendInStoreMenuAction(beaconAction.getBeacon().getInStore());
            }
        }
        catch (Exception e)
        {
           TGRLog.printStackTrace(e);
        }
    }

    @Override
    public void onForegroundServiceChange(String oldValue,
                                          String newValue,
                                          String title,
                                          String text) {
        try {
            SharedPreferences prefs = getSharedPreferences();
            // Foreground service state changes only while scanning is enabled; the title and text
            // are saved either way.
            if (TGRReceiver.isScanEnabled(mContext)) {

                // If the switch value is unchanged and the saved title and text match, the service
                // is left as it is.
                if (oldValue.equalsIgnoreCase(newValue) && prefs != null) {
                    String prefsTitle = prefs.getString("FGS_TITLE", "");
                    String prefsText = prefs.getString("FGS_TEXT", "");
                    if (prefsTitle != null && prefsTitle.equals(title) &&
                            prefsText != null && prefsText.equals(text)) {
                        return;
                    }
                }

                String switchValue = newValue;
                // Any value other than "ON", compared ignoring case, stops the foreground service.
                if ("ON".equalsIgnoreCase(switchValue)) {
                    startForegroundService();
                }else{
                    stopForegroundService();
                }
            }

            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("FGS_TITLE", title);
                edit.putString("FGS_TEXT", text);
                edit.apply();
            }
        }
        catch (Exception e)
        {
            TGRLog.printStackTrace(e);
        }
    }

    //endregion

}
