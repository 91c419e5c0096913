/*
 * Exposes the app-facing beacon SDK as a single shared instance built on BeaconReceiverController.
 * Most public methods pass straight through to the controller. The others add small guards first,
 * such as dropping null input or rejecting a missing listener. getInstance(context, listener) must
 * run first to create the instance. After that, the static getInstance() and logout() reach it,
 * and initialize(context) and resumeScan(context) restore settings from the
 * "preference_beacon_receiver" shared preferences.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.util.Map;

import org.json.JSONObject;

/**
 *  Beacon Controller Class with APP Usage Interfaces
 *
 */

public class BeaconReceiver extends BeaconReceiverController {

    /**
     * Set only by getInstance(context, listener). Until then getInstance() returns null and
     * logout() does nothing.
     */
    private static BeaconReceiver instance;

    /**
     *  get SDK instance
     *
     */
    public static BeaconReceiver getInstance() {
        return instance;
    }

    /**
     *  Initializes with the values saved in the preferences
     *
     */
    public void initialize(Context context) {
        // Missing preference keys fall back to -1 for the three ids and false for both flags. Any
        // exception is logged and swallowed, so the caller gets no sign that initialization
        // failed.
        try {
            SharedPreferences preferences = context.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
            initialize(preferences.getInt("APPLICATION_ID", -1), preferences.getInt("DEVELOPER_ID", -1),
                    preferences.getInt("SERVICE_ID", -1), preferences.getBoolean("enable_adid", false),
                    preferences.getBoolean("enable_notify", false));
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     *  initialize
     *
     */
    private BeaconReceiver(Context context, BeaconReceiverListener listener) {
        super(context, listener);
    }

    public static void logout() {
        // Clears the user by setting an empty id rather than null. This only happens once the
        // instance exists.
        if (BeaconReceiver.instance != null) {
            BeaconReceiver.instance.setAppUserID("");
        }
    }

    /**
     * SDKの初期化メソッド
     *
     */
    public static BeaconReceiver getInstance(Context context, BeaconReceiverListener listener) {

        // The first call constructs the instance with this context and listener. Later calls keep
        // the same object and pass the new context and listener to start() instead.
        if (instance == null) {
            instance = new BeaconReceiver(context, listener);
        } else {
            instance.start(context, listener);
        }
        return instance;
    }

    private void setHandsetIdMode(HandsetId.Type handsetIdMode) {
    }

    private void setNotificationChannel(String id, String name) {
    }

    @Override
    public boolean initialize(int applicationId, int developerId, int userId, boolean enableAdId, boolean enableNotifyTap) {
        return super.initialize(applicationId, developerId, userId, enableAdId, enableNotifyTap);
    }

    @Override
    public void showAppWebView(String url, boolean showTimerBar, boolean showCloseButton, JSONObject headers) {
        super.showAppWebView(url, showTimerBar, showCloseButton, headers);
    }

    @Override
    public boolean startScanning() {
        return super.startScanning();
    }

    @Override
    public void stopScanning() {
        super.stopScanning();
    }

    @Override
    public void setDebugEnable(boolean enable) {
        super.setDebugEnable(enable);
    }

    @Override
    public void setNotifyIcon(int notifyIconID) {
        super.setNotifyIcon(notifyIconID);
    }

    @Override
    public void setNotifyTitle(String notifyTitle) {
        super.setNotifyTitle(notifyTitle);
    }

    @Override
    public void setNotifyText(String notifyText) {
        super.setNotifyText(notifyText);
    }

    /**
     * Service の有効化を設定
     *
     */
    @Override
    public boolean setForeGroundService(boolean enableForeGround) {
        return super.setForeGroundService(enableForeGround);
    }

    /**
     * Service の状態を取得
     *
     */
    @Override
    public boolean getForeGroundService() {
        return super.getForeGroundService();
    }

    @Override
    public String getAppUserId() {
        return super.getAppUserId();
    }

    public Map<String, String> getCurrentSite() {
        return super.getCurrentSiteValuesForApp();
    }

    public void updateContext(Context context) {
        super.setContext(context);
    }

    public void sendAppData(JSONObject jsonObject) {
        // Null input is ignored. Otherwise the JSON is handed on as its serialized string.
        if (jsonObject == null) {
            return;
        }
        super.saveApplicationLog(jsonObject.toString());
    }

    public int setIconImage(int imageId) {
        super.setIconInt(imageId);
        // Returns the id it was given unchanged, not a value from the controller.
        return imageId;
    }

    @Override
    public void setNeedCollectBeaconDataCount(long collectCount) {
        super.setNeedCollectBeaconDataCount(collectCount);
    }

    public void setAppUserId(String userId) {
        super.setAppUserID(userId);
    }

    public boolean scanBarcode(BarcodeReceiverListener listener) {
        // Returns false without starting a scan when no listener is given. Otherwise it returns
        // the controller's result.
        if (null == listener) {
            return false;
        }
        return super.scanBarcode(false, true, listener);
    }

    public void resumeScan(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
            String tmp = preferences.getString("NOTIFY_TEXT_STR", "");
            // Text and title override the current values only when stored and non-empty. The icon
            // does so only when the stored id is positive, which skips the -1 default.
            if (!TextUtils.isEmpty(tmp)) {
                setNotifyText(tmp);
            }
            tmp = preferences.getString("NOTIFY_TITLE_STR", "");
            if (!TextUtils.isEmpty(tmp)) {
                setNotifyTitle(tmp);
            }
            int iconId = preferences.getInt("NOTIFY_ICON", -1);
            if (iconId > 0) {
                setNotifyIcon(iconId);
            }
            // The scan timings and collect count are always applied, using defaults of 5000, 1000,
            // 2000 and 3 when not stored.
            setScanPeriod(preferences.getLong("SCAN_PERIOD", 5000));
            setBetweenScanPeriod(preferences.getLong("BETWEEN_SCAN_PERIOD", 1000));
            setReceiveBeaconDataPeriod(preferences.getLong("RECEIVED_BEACON_DATA_PERIOD", 2000));
            setNeedCollectBeaconDataCount(preferences.getLong("NEED_COLLECT_DATA_COUNT", 3));
        } catch (Exception ignored) {
            TGRLog.printStackTrace(ignored);
        }
        // Runs outside the try, so scanning starts even when reading the preferences threw part
        // way through.
        startScanning();
    }
}
