package io.tangerine.beaconreceiver.android.sdk.application;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.PersistableBundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import org.json.JSONObject;

import io.tangerine.beaconreceiver.android.sdk.App;
import io.tangerine.beaconreceiver.android.sdk.request.SetLogBeaconRequest;
import io.tangerine.beaconreceiver.android.sdk.request.SetLogGeofenceRequest;
import io.tangerine.beaconreceiver.android.sdk.response.AuthAppResponse;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAction;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionDetail;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconProximity;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverService;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverServiceApi;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverServiceListener;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;
import java.io.IOException;
import java.math.BigInteger;

// Controller handling beacon, geofence and in-store logging, scheduled log uploads,
// web view callbacks and user information reporting.
public class BeaconReceiverController implements BeaconReceiverServiceListener {

    private BeaconReceiverServiceApi mApi;

    private Context mContext;
    private LocationManager mLocationManager;

    private int mServiceId;

    private BeaconReceiverListener mBeaconReceiverApplicationListener;
    private JobScheduler mJobScheduler;
    private InStoreBeaconCacheManager.InStoreMode inStoreMode;

    private WebView myWebView;

    private void removeNotificationFromStackForTypeNone(BeaconActionDetail mBeaconActionDetail, boolean isArrival) {
        try {
            // The notification is taken off the stack only for windows of type "NONE" and only on
            // the non-arrival path. A null window type throws here and is just logged.
            if (mBeaconActionDetail.getNotificationWindowType().equals("NONE") && !isArrival) {
                removeLatestNotificationStack();
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }

    }

    private void saveInitParams(final int applicationId, final int developerId, final int serviceId, final boolean enable_adid, final boolean enable_notify) {
        try {
            // All state is shared through the "preference_beacon_receiver" file. The log senders
            // read the "ADID" key from the same file, so renaming the file or its keys breaks
            // them.
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putInt("APPLICATION_ID", applicationId);
            edit.putInt("DEVELOPER_ID", developerId);
            edit.putInt("SERVICE_ID", serviceId);
            edit.putBoolean("enable_adid", enable_adid);
            edit.putBoolean("enable_notify", enable_notify);
            // apply() writes to disk in the background, so a read straight after sees the
            // in-memory values, but a crash right away can lose the write.
            edit.apply();
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    private void saveScanStatus(final boolean isScanStart) {
        try {
            SharedPreferences.Editor edit = getEditSharedPreference().edit();
            edit.putBoolean("IS_SCAN_START", isScanStart);
            edit.apply();
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    private void scheduleLogUploadJob(int timeWindow) {
        TGRLog.d("BeaconReceiver", "IOT_SENSOR - scheduleLogUploadJob");
        try {
            // Without a scheduler no upload job is ever queued, and the method returns quietly
            // with only a debug log.
            if (mJobScheduler == null) {
                TGRLog.d("BeaconReceiver", "IOT_SENSOR - scheduleLogUploadJob mJobScheduler == null");
                return;
            }
            final int LOGUPLOAD_JOB_ID = TGRLogJobService.getJobTagForApplicationLog();
            TGRLog.i("LogManager", "Cancelling previous job schedule " + LOGUPLOAD_JOB_ID);
            // Cancelling the previous job under the same id first keeps only one log upload
            // schedule alive, so calling this again replaces the period and does not add a second
            // job.
            mJobScheduler.cancel(LOGUPLOAD_JOB_ID);

            String packageName = mContext.getApplicationContext().getPackageName();
            ComponentName componentName = new ComponentName(packageName, TGRLogJobService.class.getName());
            JobInfo.Builder builder = new JobInfo.Builder(LOGUPLOAD_JOB_ID, componentName)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setBackoffCriteria(60 * 1000, JobInfo.BACKOFF_POLICY_EXPONENTIAL); // retry with exponential backoff starting at 1 min
            // timeWindow is in seconds and is turned into milliseconds, so 900 gives a 900000 ms
            // period. The int multiply overflows above about 2147483 seconds. JobScheduler also
            // raises a period below its own minimum up to that minimum, so small windows do not
            // upload more often.
            builder.setPeriodic((timeWindow * 1000), JobInfo.getMinFlexMillis());
            TGRLog.i("LogManager", "Scheduling job " + LOGUPLOAD_JOB_ID + " in time window " + timeWindow);

            PersistableBundle persistableBundle = new PersistableBundle();
            // The scheduling time travels with the job as an extra, so the job service can read
            // when it was queued.
            persistableBundle.putLong("SCHEDULE_TIME", System.currentTimeMillis());
            builder.setExtras(persistableBundle);
            int newId = mJobScheduler.schedule(builder.build());
            TGRLog.i("LogManager", "New job scheduled :: + " + newId);
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    private String screenSize() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        String size = "(" + metrics.widthPixels + ":" + metrics.heightPixels + ")";
        return size;
    }

    private void sendActionLog(final BeaconAreaEvent arrivalEvent, final BeaconAction mBeaconAction, final BeaconActionDetail mBeaconActionDetail, final String tsActionExec) {
        // With no service API nothing is sent, and the log is dropped without notice.
        if (mApi == null) {
            return;
        } else {
            AuthAppResponse authAppResponse = mApi.getAuthAppResponse();
            // Putting the constant first keeps a null action log flag from throwing.
            // authAppResponse itself is not null-checked, so it must already be loaded once mApi
            // exists.
            if("ON".equals(authAppResponse.getActionLog())){
                sendActionLogToTGRServer(arrivalEvent, mBeaconAction, mBeaconActionDetail, TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC(), "", tsActionExec);
            }
        }
    }

    private void sendActionLogToTGRServer(final BeaconAreaEvent arrivalEvent, final BeaconAction eventAction, final BeaconActionDetail mBeaconActionDetail, String tsDevice, final String logType, final String tsActionExec) {
        sendLogToTGRServer(arrivalEvent, eventAction, mBeaconActionDetail, tsDevice, false, logType, tsActionExec);
    }

    private void sendBarcodeToWebView(final String barcode) {
        try {
            if (myWebView != null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // JSONObject.quote turns the barcode into a quoted, escaped JavaScript
                            // string literal, so quotes or backslashes in it cannot end the call
                            // early.
                            myWebView.evaluateJavascript("javascript: barcodeFromSDK(" + JSONObject.quote(barcode) + ")", null);
                        } catch (Exception e) {
                            TGRLog.printStackTrace(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    private void sendBeaconLogToTGRServer(final BeaconAreaEvent arrivalEvent, final BeaconAction mBeaconAction, String tsDevice, final boolean isArrival) {
        sendLogToTGRServer(arrivalEvent, mBeaconAction, null, tsDevice, isArrival, "", "");
    }

    private void sendCurrentSiteToWebView(final String siteValues) {
        try {
            if (myWebView != null) {

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // siteValues goes into the script as it is, with no quoting, so the
                            // caller must pass text that is already a valid JavaScript argument,
                            // such as a JSON object.
                            myWebView.evaluateJavascript("javascript: currentSiteFromSDK(" + siteValues + ")", null);
                        } catch (Exception e) {
                            TGRLog.printStackTrace(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    private void sendGeofenceActionLog(final BeaconAction mBeaconAction, final BeaconActionDetail mBeaconActionDetail, final String tsActionExec) {
        if (mApi == null) {
            return;
        } else {
            AuthAppResponse authAppResponse = mApi.getAuthAppResponse();
            if ("ON".equals(authAppResponse.getActionLog())) {
                sendGeofenceActionLogToTGRServer(mBeaconAction, mBeaconActionDetail, TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC(), "", tsActionExec);
            }
        }
    }

    private void sendGeofenceActionLogToTGRServer(final BeaconAction eventAction, final BeaconActionDetail mBeaconActionDetail, String tsDevice, final String logType, final String tsActionExec) {
        sendGeofenceLogToTGRServer(eventAction, mBeaconActionDetail, tsDevice, false, logType, tsActionExec);
    }

    private void sendGeofenceLogToTGRServer(final BeaconAction eventAction, BeaconActionDetail mBeaconActionDetail, String tsDevice, boolean isArrival, final String logType, String tsActionExec) {

        long logSiteId = eventAction.getBeacon().getSiteId();
        long actionId = 0L;
        if (mBeaconActionDetail != null) {
            actionId = mBeaconActionDetail.getActionId();
            // -1: no matching action block, use the journey action id instead
            if (actionId == -1L) {
                actionId = mBeaconActionDetail.getLjActionID();
            }
        }

        String appState = TGRSystemInfo.getAppState(isMe(mContext));

        String postLog = null;
        // A missing location manager is reported to the app listener but does not stop the send;
        // the log then goes out with coordinates 0,0. The listener must be set, or this line
        // throws.
        if (mLocationManager == null) {
            mBeaconReceiverApplicationListener.onError(ErrorType.Location, "Cannot send the Beacon Log because the location manager is not connected.");
        }

        // The location is attached only when the server's auth response sets the flag to "ON".
        // This dereference also assumes mApi and its response are not null.
        if (mLocationManager != null && mApi.getAuthAppResponse().getUpdatingLocationWhenSendLog().equals("ON")) {
            postLog = String.format("latitude=%f, longitude=%f",
                    mLocationManager.getLatitude(),
                    mLocationManager.getLongitude()
            );
        } else
            postLog = String.format("[Geofence Log]", 0);
        String mPhoneType, mPhonePlatform;
        {
            mPhoneType = TGRSystemInfo.getAndroidVersion();
            mPhonePlatform = TGRSystemInfo.getModelName();
        }
        String deviceId;
        {
            // The stored advertising id is the fallback; a non-empty id on the action detail
            // always wins over it.
            deviceId = mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE).getString("ADID", "");

            String adid = mBeaconActionDetail != null ? mBeaconActionDetail.getAdID() : "";
            if (adid != null && !adid.equals("")) {
                deviceId = adid;
            }
        }
        String ip = ipAddress();
        String bundleId = TGRSystemInfo.getBundleId(mContext);
        String mScreenSize = screenSize();
        String mWifi = wifiCheck() ? "ON" : "OFF";
        String mGPS = gpsCheck(mContext) ? "ON" : "OFF";
        String mBt = bluetoothCheck() ? "ON" : "OFF";
        String mSSID = getWifiName(mContext);
        String osType = "Android";
        String sdkVersion = TGRSystemInfo.getTangerineSDKVer();

        double latitude = 0;
        double longitude = 0;

        String requestLogType = logType;
        // The log type is decided from actionId. A non-zero id with an empty logType becomes
        // "ACTION", a non-empty logType is kept, and a zero id always forces "GEOFENCE" whatever
        // the caller passed.
        if (actionId != 0L) {
            if (logType.equals("")) {
                requestLogType = "ACTION";
            }
        } else {
            requestLogType = "GEOFENCE";
        }

        // Coordinates default to "0.000000" when location is not sent. String.format without a
        // locale uses the device locale, so some locales write a comma as the decimal mark.
        String keylatDevice = String.format("%f", latitude);
        String keylongDevice = String.format("%f", longitude);

        if (mLocationManager != null && mApi.getAuthAppResponse().getUpdatingLocationWhenSendLog().equals("ON")) {
            latitude = mLocationManager.getLatitude();
            longitude = mLocationManager.getLongitude();
            keylatDevice = String.format("%f", latitude);
            keylongDevice = String.format("%f", longitude);

        }

        SetLogGeofenceRequest req = new SetLogGeofenceRequest()
                .setLogType(requestLogType)
                .setSiteID(logSiteId)
                .setIp(ip)
                .setWifiCurrentSSID(mSSID)
                .setTsDevice(tsDevice)
                .setLatDevice(keylatDevice)
                .setLongDevice(keylongDevice)
                .setOsType(osType)
                .setTangerineSDK(sdkVersion)
                .setOsVersion(mPhoneType)
                .setPhoneType(mPhonePlatform)
                .setPhonePlatform(mPhonePlatform)
                .setAdID(deviceId)
                .setBundleID(bundleId)
                .setScreenSize(mScreenSize)
                .setWifi(mWifi)
                .setBt(mBt)
                .setGPS(mGPS)
                .setTsActionExec(tsActionExec)
                .setAppState(appState);

        mApi.sendGeofenceLogInBackground(req);
    }

    private void sendInStoreMenuAction(String switchOn) {
        try {
            Intent intent = null;
            AuthAppResponse authAppResponse = null;
            if (mApi != null)
                authAppResponse = mApi.getAuthAppResponse();
            if (mContext == null || authAppResponse == null)
                return;
            // The ALWAYS and IN_STORE branches do the same work: a broadcast goes out only when
            // the cache map exists. Any other mode sends nothing.
            if (inStoreMode == InStoreBeaconCacheManager.InStoreMode.ALWAYS) {
                if (InStoreBeaconCacheManager.getInstance().mInStoreBeaconCacheMap != null) {
                    TGRLog.i("VIEW ENABLE", "send InStore MenuAction");
                    intent = new Intent();
                    // Only "ON" adds the button image, radar color and visibility flags. Any other
                    // value sends the same action with no extras, and receivers treat that as the
                    // menu being off.
                    if (switchOn.equals("ON")) {
                        intent.putExtra("InStoreButtonImage", authAppResponse.getInStoreButtonImage());
                        intent.putExtra("inStoreRadarColor", authAppResponse.getInStoreRadarColor());
                        intent.putExtra("store_menu_visibility", true);
                        intent.putExtra("store_menu_ripple_visibility", true);
                    }
                    intent.setAction(InStoreMenu.getAction(mContext, ".sdk.IN_STORE_ACTION"));
                    // The broadcast goes through the application context, so it does not depend on
                    // the lifetime of the current activity.
                    mContext.getApplicationContext().sendBroadcast(intent);
                }
            } else if (inStoreMode == InStoreBeaconCacheManager.InStoreMode.IN_STORE) {
                if (InStoreBeaconCacheManager.getInstance().mInStoreBeaconCacheMap != null) {
                    TGRLog.i("VIEW ENABLE", "send InStore MenuAction");
                    intent = new Intent();
                    if (switchOn.equals("ON")) {
                        intent.putExtra("InStoreButtonImage", authAppResponse.getInStoreButtonImage());
                        intent.putExtra("inStoreRadarColor", authAppResponse.getInStoreRadarColor());
                        intent.putExtra("store_menu_visibility", true);
                        intent.putExtra("store_menu_ripple_visibility", true);
                    }
                    intent.setAction(InStoreMenu.getAction(mContext, ".sdk.IN_STORE_ACTION"));
                    mContext.getApplicationContext().sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    private void sendLogToTGRServer(final BeaconAreaEvent eventArrival, final BeaconAction eventAction, BeaconActionDetail mBeaconActionDetail, String tsDevice, boolean isArrival, final String logType, String tsActionExec) {
        BeaconProximity distance = eventArrival.getTo();
        String uuid = eventArrival.getIdentity().getUUID().toString();
        int major = eventArrival.getIdentity().getMajor();
        int minor = eventArrival.getIdentity().getMinor();
        BeaconAction beaconAction = eventAction;
        // When no action is given, it is looked up by the beacon identity. An unknown beacon ends
        // the send with no log. If the service itself is null, beaconAction stays null and the
        // beaconId lookup below throws.
        if (eventAction == null && mApi != null) {
            BeaconReceiverService mService = mApi.getmService();
            if (mService != null) {
                // no action given: look it up by the beacon identity
                beaconAction = mService.getActionListManager().getActionByIdentifyWoWebAccess(eventArrival.getIdentity());
                if (beaconAction == null) {
                    return;
                }
            }
        }

        int rssi = eventArrival.getRssi();
        //set default param

        long actionId = 0;
        String campainId = null;
        String journeyRuleId = null;
        // Campaign and journey rule ids are read only from the detail. A plain arrival or exit
        // log, which has no detail, leaves them null, and they are then left out of the request.
        if (mBeaconActionDetail != null) {
            actionId = mBeaconActionDetail.getActionId();
            // -1: no matching action block, use the journey action id instead
            if (actionId == -1L) {
                actionId = mBeaconActionDetail.getLjActionID();
            }
            campainId = mBeaconActionDetail.getCampaignId();
            journeyRuleId = mBeaconActionDetail.getJourneyRuleId();
        }

        String requestLogType = logType;
        // Same rule as geofence logs, except that a zero actionId forces "BEACON".
        if (actionId != 0) {
            if (logType.equals("")) {
                requestLogType = "ACTION";
            }
        } else {
            requestLogType = "BEACON";
        }

        SharedPreferences pref = mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
        // beaconId is held as a BigInteger only so that the %d format below accepts it. The
        // request uses the int directly.
        BigInteger beaconId = new BigInteger(Integer.toString(beaconAction.getBeacon().getBeaconId()));
        String appState = TGRSystemInfo.getAppState(isMe(mContext));

        String postLog = null;
        if (mLocationManager == null) {
            mBeaconReceiverApplicationListener.onError(ErrorType.Location, "Cannot send the Beacon Log because the location manager is not connected.");
        }

        // Only the "ON" flag from the server adds coordinates to the log text. The format without
        // coordinates ignores the two trailing zero arguments.
        if (mLocationManager != null && mApi.getAuthAppResponse().getUpdatingLocationWhenSendLog().equals("ON")) {
            postLog = String.format("[Beacon Log] distance=%s, uuid=%s, major=%d, minor=%d, beaconId=%d, rssi=%d, latitude=%f, longitude=%f",
                    name(distance),
                    uuid,
                    major,
                    minor,
                    beaconId,
                    rssi,
                    mLocationManager.getLatitude(),
                    mLocationManager.getLongitude()
            );
        } else
            postLog = String.format("[Beacon Log] distance=%s, uuid=%s, major=%d, minor=%d, beaconId=%d, rssi=%d",
                    name(distance),
                    uuid,
                    major,
                    minor,
                    beaconId,
                    rssi,
                    0,
                    0
            );

        String mPhoneType, mPhonePlatform;
        {
            mPhoneType = TGRSystemInfo.getAndroidVersion();
            mPhonePlatform = TGRSystemInfo.getModelName();
        }

        String deviceId;
        {
            deviceId = pref.getString("ADID", "");

            String adid = mBeaconActionDetail != null ? mBeaconActionDetail.getAdID() : "";
            if (adid != null && !adid.equals("")) {
                deviceId = adid;
            }
        }
        String ip = ipAddress();
        String bundleId = TGRSystemInfo.getBundleId(mContext);
        String mScreenSize = screenSize();
        String mWifi = wifiCheck() ? "ON" : "OFF";
        // GPS here comes from locStatus, not from gpsCheck as in geofence logs, so the two log
        // kinds may report this field in different forms.
        String mGPS = locStatus(mContext);
        String mBt = bluetoothCheck() ? "ON" : "OFF";
        String mSSID = getWifiName(mContext);
        String osType = "Android";
        String sdkVersion = TGRSystemInfo.getTangerineSDKVer();
        String appUserID = App.appUserID();
        String appVer = App.getAppVer();

        SetLogBeaconRequest req = new SetLogBeaconRequest();
        double latitude = 0;
        double longitude = 0;
        String keylatDevice = String.format("%f", latitude);
        String keylongDevice = String.format("%f", longitude);

        if (mLocationManager != null && mApi.getAuthAppResponse().getUpdatingLocationWhenSendLog().equals("ON")) {
            latitude = mLocationManager.getLatitude();
            longitude = mLocationManager.getLongitude();
            keylatDevice = String.format("%f", latitude);
            keylongDevice = String.format("%f", longitude);

        }

        req.setLogType(requestLogType)
                .setApplicationVersion(appVer)
                .setAppUserID(appUserID)
                .setTriggerDistance(convertProximityName(distance))
                .setUuid(uuid)
                .setMajor(String.valueOf(major))
                .setMinor(String.valueOf(minor))
                .setBeaconID(beaconAction.getBeacon().getBeaconId())
                .setRssi(String.valueOf(rssi))
                .setTsDevice(tsDevice)
                .setLatDevice(keylatDevice)
                .setLongDevice(keylongDevice)
                .setOsType(osType)
                .setTangerineSDK(sdkVersion)
                .setOsVersion(mPhoneType)
                .setPhoneType(mPhonePlatform)
                .setPhonePlatform(mPhonePlatform)
                .setAdID(deviceId)
                .setIp(ip)
                .setBundleID(bundleId)
                .setScreenSize(mScreenSize)
                .setWifi(mWifi)
                .setBt(mBt)
                .setGPS(mGPS)
                .setSSID(mSSID)
                .setTsActionExec(tsActionExec)
                .setAppState(appState)
                .setServiceID(mServiceId)
                .setLogType(requestLogType);

        req.setFloorID(beaconAction.getBeacon().getFloorId())
                .setSiteId(beaconAction.getBeacon().getSiteId());
        // The action id is set only when it is non-zero, so a BEACON log carries no action id
        // field at all.
        if (actionId != 0)
            req.setActionID(actionId);
        if (campainId != null)
            req.setCampaignId(campainId);
        if (journeyRuleId != null)
            req.setJourneyRuleId(journeyRuleId);

        // send BeaconLog to TGR server
        BeaconReceiverServiceApi api = mApi;
        api.sendBeaconLogInBackground(req);
    }

    private void sendUserInfoApp(String appUserID) {
        SharedPreferences pref = mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
        String phoneType = TGRSystemInfo.getAndroidVersion();
        String phonePlatform = TGRSystemInfo.getModelName();
        String deviceID = appUserID;

        // An explicit appUserID is used as the device id. With none, the stored ADID is used only
        // when ad ids were enabled at init; otherwise the device id is empty.
        if(deviceID == null) {
            boolean isAdId = pref.getBoolean("enable_adid", false);
            if (isAdId) {
                deviceID = pref.getString("ADID", "");
            } else {
                deviceID = "";
            }
        }
        String ip = ipAddress();
        String bundleID = TGRSystemInfo.getBundleId(mContext);
        String screenSize = screenSize();
        String appUserID2 = pref.getString("appUserID", "");
        String mWifi = wifiCheck() ? "ON" : "OFF";
        String mGPS = locStatus(mContext);
        String mBt = bluetoothCheck() ? "ON" : "OFF";
        String mSSID = getWifiName(mContext);
        String tsDevice = TGRSystemInfo.getNowTimesatmpUTC();

        // Telephony values are read on the calling thread before the mApi check, so they are
        // gathered even when the send is then refused.
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = tm.getNetworkOperatorName();
        String carrierCountryCode = "";
        String carrierNetworkCode = "";
        String networkOperator = tm.getNetworkOperator();
        if (networkOperator != null) {
            // The network operator string is MCC followed by MNC, and the MCC is always 3 digits.
            // "44010" splits into 440 and 10. Strings of 3 characters or fewer leave both codes
            // empty.
            if (networkOperator.length() > 3) {
                String mcc = networkOperator.substring(0, 3);
                carrierCountryCode = mcc;
                String mnc = networkOperator.substring(3, networkOperator.length());
                carrierNetworkCode = mnc;
            }
        }
        String carrierIsoCountryCode = tm.getSimCountryIso();// Get network country iso
        String voipCapable = (tm.isVoiceCapable()) ? "YES" : "NO";

        if (mApi == null) {
            mBeaconReceiverApplicationListener.onError(ErrorType.SetUserINFO, "Not ready. mApi is null");
            return;
        } else {
            // send UserInfo to TGR server
            final String fappUserID2 = appUserID2;
            final String fcarrierName = carrier;
            final String fcarrierCountryCode = carrierCountryCode;
            final String fcarrierNetworkCode = carrierNetworkCode;
            final String fcarrierIsoCountryCode = carrierIsoCountryCode;
            final String fdeviceID = deviceID;
            final String fip = ip;
            final String fbundleID = bundleID;
            final String fscreenSize = screenSize;
            final String fmWifi = mWifi;
            final String fmGPS = mGPS;
            final String fmBt = mBt;
            final String fmSSID = mSSID;
            final String ftsDevice = tsDevice;
            final String fphoneType = phoneType;
            final String fvoipCapable = voipCapable;
            final String fphonePlatform = phonePlatform;
            new Thread() {
                @Override
                public void run() {
                    try {
                        mApi.sendUserInfoApp(ftsDevice, fphoneType, fphonePlatform, fdeviceID, fip, fbundleID,
                                fscreenSize, fmWifi, fmGPS, fmBt,
                                fmSSID, fappUserID2, fcarrierName, fcarrierCountryCode, fcarrierNetworkCode, fcarrierIsoCountryCode, fvoipCapable);
                    } catch (IOException ex) {
                        TGRLog.printStackTrace(ex);
                        // Failures are sent to the listener from the worker thread, not from the
                        // main thread. Only IOException is caught; any other exception ends the
                        // thread with no report.
                        mBeaconReceiverApplicationListener.onError(ErrorType.SetUserINFO, ex.getMessage());
                    }
                }
            }.start();
        }
    }
}
