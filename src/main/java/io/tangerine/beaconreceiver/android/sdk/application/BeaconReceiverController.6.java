package io.tangerine.beaconreceiver.android.sdk.application;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.URLUtil;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import io.tangerine.beaconreceiver.android.sdk.db.TGRDatabaseHelper;
import io.tangerine.beaconreceiver.android.sdk.response.AuthAppResponse;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAction;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionDetail;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconIdentity;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconProximity;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverService;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverServiceApi;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverServiceConnection;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverServiceListener;
import io.tangerine.beaconreceiver.android.sdk.service.GeoFenceReceiverActionList;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BeaconReceiverController implements BeaconReceiverServiceListener{

    private Context mContext;
    private BeaconReceiverServiceConnection mConnection;
    private BeaconReceiverListener mBeaconReceiverApplicationListener;
    private BeaconReceiverServiceApi mApi;
    private TGRDatabaseHelper mTGRDatabaseHelper;
    private long defaultMaximumWaitTimeForDataCollect = 3;

    private void updateAndSetBulkLogJobService() {
        TGRLog.d("BeaconReceiver", "IOT_SENSOR - updateAndSetBulkLogJobService");
        try {
            SharedPreferences sp = this.mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
            if (null != this.mApi && null != this.mApi.getAuthAppResponse()) {
                TGRLog.d("BeaconReceiver", "IOT_SENSOR - updateAndSetBulkLogJobService null != mApi && null != mApi.getAuthAppResponse()");
                int interval = 3600;
                if (!TextUtils.isEmpty(this.mApi.getAuthAppResponse().getBeaconLogBulkmodeInterval())) {
                    try {
                        // The server sends the bulk-mode interval as text, so a missing or
                        // non-numeric value keeps the 3600 default instead of failing.
                        interval = Integer.parseInt(this.mApi.getAuthAppResponse().getBeaconLogBulkmodeInterval());
                    } catch (NumberFormatException e) {
                        TGRLog.printStackTrace(e);
                    }
                }

                // The stored interval is compared with the new one so the upload job is
                // rescheduled only when the interval changes; -1 as the "never stored" value
                // forces scheduling on the first run.
                int previousInterval = sp.getInt("LAST_BEACON_LOG_BULK_MODE_INTERVAL", -1);
                if (interval != previousInterval) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("LAST_BEACON_LOG_BULK_MODE_INTERVAL", interval);
                    editor.apply();
                    this.scheduleLogUploadJob(interval);
                    // On the first run no log has been sent yet, so the current time is recorded
                    // as the starting point rather than sending at once; later runs send only when
                    // needToSendBulkLog says the interval has passed.
                    long lastBulkLogSentTime = sp.getLong("LAST_BEACON_BULK_LOG_SENT_TIME", -1L);
                    if (lastBulkLogSentTime < 0L) {
                        TGRLog.d("BeaconReceiver", "IOT_SENSOR - updateAndSetBulkLogJobService lastBulkLogSentTime < 0");
                        editor.putLong("LAST_BEACON_BULK_LOG_SENT_TIME", System.currentTimeMillis());
                        editor.apply();
                    } else {
                        TGRLog.d("BeaconReceiver", "IOT_SENSOR - updateAndSetBulkLogJobService lastBulkLogSentTime < 0 else");
                        if (this.needToSendBulkLog(interval)) {
                            TGRLog.d("BeaconReceiver", "IOT_SENSOR - updateAndSetBulkLogJobService needToSendBulkLog(interval)");
                            this.sendBeaconActionBulkLog();
                        }
                    }

                    // Application logs follow the same first-run rule as the bulk beacon log, with
                    // their own timestamp key, so the two schedules advance independently.
                    long lastAppLogSentTime = sp.getLong("LAST_APP_LOG_SENT_TIME", -1L);
                    if (lastAppLogSentTime < 0L) {
                        TGRLog.d("BeaconReceiver", "IOT_SENSOR - updateAndSetBulkLogJobService lastAppLogSentTime < 0");
                        editor.putLong("LAST_APP_LOG_SENT_TIME", System.currentTimeMillis());
                        editor.apply();
                    } else {
                        TGRLog.d("BeaconReceiver", "IOT_SENSOR - updateAndSetBulkLogJobService lastAppLogSentTime < 0 else");
                        if (this.needToSendAppLog(interval)) {
                            TGRLog.d("BeaconReceiver", "IOT_SENSOR - updateAndSetBulkLogJobService needToSendAppLog(interval)");
                            this.sendApplicationBulkLog();
                        }
                    }
                } else {
                    // An unchanged interval skips rescheduling and the catch-up sends entirely.
                    TGRLog.d("BeaconReceiver", "IOT_SENSOR - updateAndSetBulkLogJobService interval == previousInterval");
                }
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }

    }

    /**
     * Converts the server's process interval from seconds to milliseconds, for example 5 becomes
     * 5000. A value of zero or less uses the 3-second default, giving 3000. Nothing is set while
     * there is no API or auth response.
     */
    private void updateMaximumWaitTime() {

        try {
            if (null != this.mApi && null != this.mApi.getAuthAppResponse()) {
                long interval = this.mApi.getAuthAppResponse().getBeaconLogProcessInterval();
                if (interval > 0L) {
                    this.setMaximumWaitTimeForDataCollect(interval * 1000L);
                } else {
                    this.setMaximumWaitTimeForDataCollect(this.defaultMaximumWaitTimeForDataCollect * 1000L);
                }
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }

    }

    private String validateUrl(String url) {
        String validUrl = "";
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                validUrl = "http://" + url;
            } else {
                validUrl = url;
            }
        } else {
            validUrl = "";
        }

        return validUrl;
    }

    /**
     * Runs in two stages: layout1 fades in over 100 ms, and only when that ends is the card made
     * visible and slid from height1 to height2 over 350 ms. Starting the slide from the fade's end
     * listener keeps the card hidden until its container is shown.
     */
    private void webViewAnimation(final LinearLayout layout1, final CardView layout2, float height1, float height2) {
        try {
            final ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(layout2, "translationY", new float[]{height1, height2});
            translationAnimator.setDuration(350L);
            translationAnimator.setInterpolator(new LinearInterpolator());
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(layout1, "alpha", new float[]{0.0F, 1.0F});
            alphaAnimator.setDuration(100L);
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // 0 is View.VISIBLE.
                    layout2.setVisibility(0);
                    translationAnimator.start();
                }
            });
            alphaAnimator.start();
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }

    }

    /**
     * True only when the active network is connected and its type name is exactly "WIFI"; no
     * connectivity service or no active network gives false.
     */
    private boolean wifiCheck() {
        ConnectivityManager connMgr = (ConnectivityManager)this.mContext.getSystemService("connectivity");
        if (connMgr != null) {
            NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
            return activeInfo != null && activeInfo.isConnected() && activeInfo.getTypeName().equals("WIFI");
        } else {
            return false;
        }
    }

    @Override
    public void checkInitParamUpdateTime(long serverUpdateTime) {
        // Non-positive server times are ignored, so a missing or unset value never triggers a
        // parameter check.
        if (null != this.mApi && serverUpdateTime > 0L) {
            this.mApi.checkInitParamUpdateTime(serverUpdateTime);
        }

    }

    /**
     * A geofence has no physical beacon, so the site's action is carried by a placeholder beacon
     * holding only the site ID, and by an area event with no proximity.
     */
    @Override
    public void executeGeoFenceAction(GeoFenceReceiverActionList.Site site) {
        // A geofence has no real beacon, so a placeholder beacon and area event carry the site's action
        BeaconAction action = new BeaconAction();
        Beacon geofenceBeacon = new Beacon("", 0, 0, 0, "", "", "", "", "");
        geofenceBeacon.setSiteId(site.siteID);
        action.setBeacon(geofenceBeacon);
        action.setName(site.actions.getName());
        BeaconIdentity beaconIdentity = new BeaconIdentity(new UUID(-1673555643092679441L, -7551214051873990303L), 0, 0);
        BeaconAreaEvent event = new BeaconAreaEvent(beaconIdentity, BeaconProximity.NONE, BeaconProximity.NONE, 0L, 0, 0);
        if (this.mTGRDatabaseHelper == null && null != this.mApi && null != this.mApi.getmService()) {
            this.mTGRDatabaseHelper = this.mApi.getmService().getmTGRDatabaseHelper();
        }

        BeaconActionDetail actionDetail = this.getGeofenceActionDetail(site);
        // Without an action detail there is nothing to log, notify or record, so processing stops
        // here.
        if (actionDetail == null) {
            return;
        }

        TGRLog.i("Geofence", "GEOFENCE ACTION DETAILS PROCESSING STARTED");
        // When gwSet is empty or "on", the repeat-interval check is skipped and the action runs
        // every time; any other value runs it only if enough time has passed since the last
        // execution at this site.
        if (!TextUtils.isEmpty(site.actions.getGwSet()) && !site.actions.getGwSet().equals("on")) {
            boolean needToExecute = this.mTGRDatabaseHelper.isOverEnoughTimeToDoAction(site.siteID, actionDetail, this.getActionExecutionInterval());
            if (!needToExecute) {
                TGRLog.i("Geofence", "GEOFENCE ACTION DETAILS PROCESSING STOPPED");
                return;
            }
        }

        // One timestamp is shared by the server log and the listener notification so both describe
        // the same execution.
        String referenceTime = TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC();
        this.sendGeofenceActionLog(action, actionDetail, referenceTime);
        this.notifyBeaconReceiverApplicationListener(event, action, actionDetail, referenceTime);
        // The local action log is written after the log is sent and the app is notified; this
        // record is what isOverEnoughTimeToDoAction reads on the next call.
        this.mTGRDatabaseHelper.processLocalActionLog(site.siteID, 0, actionDetail);
        TGRLog.i("Geofence", "GEOFENCE ACTION DETAILS PROCESSING CONTINUE");
    }

    @Override
    public void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            TGRLog.e("BeaconReceiver", "TGR OBJECT DESTROYED : ++++++++++++");
            if (null != this.mContext && null != this.mConnection) {
                BeaconReceiverService.stop(this.mContext, this.mConnection);
            }
        }

    }

    /**
     * Parses the server's action execution interval as a number; returns 0 when there is no API.
     */
    public long getActionExecutionInterval() {
        if (null != this.mApi) {
            return Long.parseLong(this.mApi.getAuthAppResponse().getActionExecutionInterval());
        }
        return 0;
    }

    /**
     * Returns 0 when the context or activity service is missing, or when the lookup throws.
     */
    public int getAppTaskCount(Context context) {
        try {
            if (context != null) {
                ActivityManager am = (ActivityManager)context.getSystemService("activity");
                if (am != null) {
                    return am.getAppTasks().size();
                }
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }

        return 0;
    }

    /**
     * Returns "" when no app user ID has been stored.
     */
    public String getAppUserId() {
        SharedPreferences sp = this.mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
        return sp.getString("appUserID", "");
    }

    public void getBeacon() {
    }

    /**
     * Returns null when there is no API or the download fails with an IOException; in the failure
     * case the listener also receives a NetworkActionDetail error.
     */
    public BeaconActionDetail getBeaconActionDetail(BeaconAction action, int logId, String identifier) {
        BeaconActionDetail actionDetail = null;

        try {
            if (null != this.mApi) {
                actionDetail = this.mApi.downloadActionDetail(action, logId, identifier);
            }
        } catch (IOException e) {
            TGRLog.printStackTrace(e);
            this.mBeaconReceiverApplicationListener.onError(ErrorType.NetworkActionDetail, e.getMessage());
        }

        return actionDetail;
    }

    /**
     * With no API the map is empty. siteId is added only when the cache holds a non-zero site, so
     * 0 means "no current site".
     */
    public Map<String, String> getCurrentSiteValuesForApp() {
        Map<String, String> siteDataMap = new HashMap<>();
        if (null != this.mApi) {
            siteDataMap.put("accessToken", this.mApi.getAccessToken());
            siteDataMap.put("handsetId", this.mApi.getHandsetId());
            siteDataMap.put("appUserId", this.getAppUserId());
            if (InStoreBeaconCacheManager.getInstance().getCurrentSiteValuesFromCache() != 0L) {
                siteDataMap.put("siteId", String.valueOf(InStoreBeaconCacheManager.getInstance().getCurrentSiteValuesFromCache()));
            }
        }

        return siteDataMap;
    }

    /**
     * A status set by the app takes priority; only when it is empty does the stored service flag
     * decide, and that flag defaults to "OFF". Any failure reads as false.
     */
    public boolean getForeGroundService() {
        boolean serviceStatus = false;

        try {
            SharedPreferences sharePrefs = this.mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
            if (TextUtils.isEmpty(sharePrefs.getString("TGR_FOREGROUND_STATUS_FROM_APP", ""))) {
                serviceStatus = "ON".equals(sharePrefs.getString("IS_FOREGROUND_SERVICE", "OFF"));
            } else {
                serviceStatus = "ON".equals(sharePrefs.getString("TGR_FOREGROUND_STATUS_FROM_APP", ""));
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }

        return serviceStatus;
    }

    /**
     * Returns null when there is no API or the download fails; an IOException is also reported to
     * the listener as a NetworkActionDetail error.
     */
    public BeaconActionDetail getGeofenceActionDetail(GeoFenceReceiverActionList.Site site) {
        BeaconActionDetail actionDetail = null;

        try {
            if (null != this.mApi) {
                actionDetail = this.mApi.downloadGeofenceActionDetail(site);
            } else {
                TGRLog.e("getGeofenceActionDetail", "Not ready. mApi is null. ");
            }
        } catch (IOException e) {
            TGRLog.printStackTrace(e);
            this.mBeaconReceiverApplicationListener.onError(ErrorType.NetworkActionDetail, e.getMessage());
        }

        return actionDetail;
    }

    public String getHandsetId() {
        return null != this.mApi ? this.mApi.getHandsetId() : "";
    }

    public String getNearbyBeacons() {
        List<BeaconInfoForWebAPI> nearbyBeaconInfoList = this.getNearbyBeaconListedInTheActionList();
        NearbyBeaconsForWebAPI nearbyBeacons = new NearbyBeaconsForWebAPI(this.getAppUserId());
        if (nearbyBeaconInfoList != null) {
            for (BeaconInfoForWebAPI beaconInfo : nearbyBeaconInfoList) {
                nearbyBeacons.addBeaconData(beaconInfo);
            }
        }

        Gson gson = (new GsonBuilder()).excludeFieldsWithoutExposeAnnotation().create();
        String response = gson.toJson(nearbyBeacons);
        return response;
    }

    public String getTangerineSDKVersion() {
        String tgrSdkVer = "";

        try {
            tgrSdkVer = TGRSystemInfo.getTangerineSDKVer();
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }

        return tgrSdkVer;
    }

    /**
     * Returns the SSID only while Wi-Fi is enabled and the supplicant state maps to CONNECTED or
     * OBTAINING_IPADDR; otherwise null.
     */
    public String getWifiName(Context context) {
        WifiManager manager = (WifiManager)context.getApplicationContext().getSystemService("wifi");
        if (manager != null && manager.isWifiEnabled()) {
            WifiInfo wifiInfo = manager.getConnectionInfo();
            if (wifiInfo != null) {
                NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
                if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    return wifiInfo.getSSID();
                }
            }
        }

        return null;
    }

    /**
     * Builds the web view header and window settings from the stored auth response. Without one,
     * nothing is shown and no error is reported.
     */
    public void inStoreMenuEventHandling(String url) throws JSONException {
        AuthAppResponse authAppResponse = this.fetchAuthAppResponseFromPreference();
        JSONObject wvHeader = new JSONObject();
        JSONObject wvWindow = new JSONObject();
        if (authAppResponse != null) {
            wvHeader.put("wvHdrHeight", authAppResponse.getWvHeader().getWvHdrHeight());
            wvHeader.put("wvHdrBgColor", authAppResponse.getWvHeader().getWvHdrBgColor());
            wvHeader.put("wvHdrObjectColor", authAppResponse.getWvHeader().getWvHdrObjectColor());
            wvHeader.put("wvHdrTitle", authAppResponse.getWvHeader().getWvHdrTitle());
            wvHeader.put("wvHdrUrlMode", authAppResponse.getWvHeader().getWvHdrUrlMode());
            wvWindow.put("wvWinBgColor", authAppResponse.getWvWindow().getWvWinBgColor());
            wvWindow.put("wvWinBgMode", authAppResponse.getWvWindow().getWvWinBgMode());
            wvWindow.put("wvWinCloseActionType", authAppResponse.getWvWindow().getWvWinCloseActionType());
            wvWindow.put("wvWinMode", authAppResponse.getWvWindow().getWvWinMode());
            wvWindow.put("wvWinTopY", authAppResponse.getWvWindow().getWvWinTopY());
            wvWindow.put("wvWinWidth", authAppResponse.getWvWindow().getWvWinWidth());
        }

        JSONObject webViewConfiguration = new JSONObject();
        webViewConfiguration.put("wvWindow", wvWindow);
        webViewConfiguration.put("wvHeader", wvHeader);
        boolean shouldCloseOnBackTap = false;
        boolean shouldHidePageControl = false;
        if (authAppResponse != null) {
            // An explicit URL takes precedence over the configured in-store URL.
            String inStoreUrl = url == null ? authAppResponse.getInStoreUrl() : url;
            if (inStoreUrl != null && !inStoreUrl.isEmpty()) {
                // A URL that URLUtil accepts opens in the in-app web view; anything else is handed
                // to the system through a VIEW intent, and a failure to start it is only logged.
                if (URLUtil.isValidUrl(inStoreUrl)) {
                    // The back and close settings are numeric flags, and only exactly 1 turns them
                    // on.
                    shouldCloseOnBackTap = authAppResponse.getBackButton() == 1.0F;
                    shouldHidePageControl = authAppResponse.getCloseButton() == 1.0F;
                    showAppWebView(inStoreUrl, shouldCloseOnBackTap, shouldHidePageControl, webViewConfiguration);
                } else {
                    try {
                        Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(inStoreUrl));
                        this.mContext.startActivity(browserIntent);
                    } catch (Exception e) {
                        TGRLog.printStackTrace(e);
                    }
                }
            } else if (this.mBeaconReceiverApplicationListener != null) {
                this.mBeaconReceiverApplicationListener.onError(ErrorType.openInStoreMenu, "InStoreUrl is null or empty.");
            }
        }

    }

    public static class BeaconInfoForWebAPI {
        @Expose
        @SerializedName("beaconId")
        public int beaconId;
        @Expose
        @SerializedName("uuid")
        public String uuid;
        @Expose
        @SerializedName("major")
        public int major;
        @Expose
        @SerializedName("minor")
        public int minor;
        @Expose
        @SerializedName("rssi")
        public int rssi;

        public BeaconInfoForWebAPI(int beaconId, String uuid, int major, int minor, int rssi) {
            this.beaconId = beaconId;
            this.uuid = uuid;
            this.major = major;
            this.minor = minor;
            this.rssi = rssi;
        }
    }

    public static class NearbyBeaconsForWebAPI {
        @Expose
        @SerializedName("appUserId")
        public String appUserId;
        @Expose
        @SerializedName("numBeacons")
        public int numBeacons;
        @Expose
        @SerializedName("beacons")
        public List<BeaconInfoForWebAPI> beacons;

        public NearbyBeaconsForWebAPI(String appUserId) {
            this.appUserId = appUserId;
            this.numBeacons = 0;
            this.beacons = new ArrayList<>();
        }

        /**
         * numBeacons is recomputed after every add so it always matches the serialized list size.
         */
        public void addBeaconData(BeaconInfoForWebAPI data) {
            this.beacons.add(data);
            this.numBeacons = this.beacons.size();
        }
    }
}
