/*
 * Handles a scheme link such as a scanned code. execute parses the URL into a JSON object and
 * shows its final URL in a web view on the UI thread. A new thread then authenticates, optionally
 * drives the in-store menu through broadcasts, uploads the device profile and fetches action
 * details, then sends an action log. Broadcasts are posted through a Handler created on the
 * calling thread, so they run there, while the network work stays on the background thread. All
 * methods are static and share no fields.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import io.tangerine.beaconreceiver.android.sdk.App;
import io.tangerine.beaconreceiver.android.sdk.TGRException;
import io.tangerine.beaconreceiver.android.sdk.application.InStoreMenu;
import io.tangerine.beaconreceiver.android.sdk.application.TGRSystemInfo;
import io.tangerine.beaconreceiver.android.sdk.repository.ActionDetailRepository;
import io.tangerine.beaconreceiver.android.sdk.repository.AuthRepository;
import io.tangerine.beaconreceiver.android.sdk.repository.LogRepository;
import io.tangerine.beaconreceiver.android.sdk.repository.PreferencesRepository;
import io.tangerine.beaconreceiver.android.sdk.repository.UserProfileRepository;
import io.tangerine.beaconreceiver.android.sdk.request.SetLogUserInfoRequest;
import io.tangerine.beaconreceiver.android.sdk.response.AuthAppResponse;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRWebViewDialog;
import io.tangerine.beaconreceiver.android.sdk.utils.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class QRBeaconService {
    private static final String TAG = "QRBeaconService";

    /**
     * Sends the in-store action with no extras, unlike sendInStoreMenuBroadcast, which uses the
     * same action with menu extras.
     */
    private static void sendDefaultInStoreBroadcast() {
        Intent intent = new Intent();
        intent.setAction(InStoreMenu.getAction(App.getAppContext(), ".sdk.IN_STORE_ACTION"));
        App.getAppContext().sendBroadcast(intent);
    }

    /**
     * Runs on the background thread started by execute. If authentication fails it logs and
     * returns before any broadcast or upload.
     */
    private static void runBeaconActionInBackground(JSONObject responseObj, Handler handler) {
        AuthAppResponse authResponse;
        try {
            authResponse = AuthRepository.auth();
        } catch (TGRException | IOException e) {
            TGRLog.e(TAG, "Failed to refresh the access token.");
            return;
        }

        final SetLogUserInfoRequest setLogUserInfoRequest = new SetLogUserInfoRequest();

        setLogUserInfoRequest
                .setApplicationVersion(App.getAppVer())
                .setTsDevice(TGRSystemInfo.getNowTimesatmpUTC())
                .setApplicationVersion(App.getAppVer())
                .setAppUserID(App.appUserID())
                .setOsType("Android")
                .setTangerineSDK(TGRSystemInfo.getTangerineSDKVer())
                .setOsVersion(String.valueOf(Build.VERSION.SDK_INT))
                .setPhoneType(Build.MODEL)
                .setPhonePlatform(Build.MODEL);
        // show the in-store menu, then send the default broadcast after the time-out
        if (responseObj.opt("timeOut") != null) {
            // opt returns null only when "timeOut" is absent, so both broadcasts are posted only
            // when the link carried that key.
            handler.post(() -> sendInStoreMenuBroadcast(authResponse));
            int timeout = responseObj.optInt("timeOut");
            // The timeout is in seconds, so a value of 5 sends the default broadcast after 5000
            // ms. A non-numeric value makes optInt return 0, and it follows at once.
            handler.postDelayed(() -> sendDefaultInStoreBroadcast(), timeout * 1000);
        }

        // sendUserProfile wraps IOExceptions in RuntimeException, which this catch also takes. A
        // profile failure therefore skips the action-detail download and the action log, and is
        // only logged.
        try {
            sendUserProfile(authResponse);
            //Send inAppLog
            ActionDetailRepository.getActionDetailsApp(authResponse.getAccessToken(), responseObj.optInt("beaconId"));
            // Missing "beaconId", "floorId" or "siteId" keys become 0 through optInt and optLong.
            LogRepository.sendActionLog(null, null, responseObj.optInt("beaconId"), responseObj.optLong("floorId"), responseObj.optInt("siteId"), "ACTION", null);
        } catch (Exception e) {
            TGRLog.e(TAG, String.format("Failed to send log. %s", e.getMessage()));
        }
    }

    /**
     * Sends the in-store action with the button image, radar color and both visibility flags set
     * to true, through the application context.
     */
    private static void sendInStoreMenuBroadcast(AuthAppResponse authAppResponse) {
        Intent intent = new Intent();
        intent.putExtra("InStoreButtonImage", authAppResponse.getInStoreButtonImage());
        intent.putExtra("inStoreRadarColor", authAppResponse.getInStoreRadarColor());
        intent.putExtra("store_menu_ripple_visibility", true);
        intent.putExtra("store_menu_visibility", true);
        intent.setAction(InStoreMenu.getAction(App.getAppContext(), ".sdk.IN_STORE_ACTION"));
        App.getAppContext().getApplicationContext().sendBroadcast(intent);
    }

    private static void showAppWebView(Activity currentActivity, String finalURLString) {
        TGRWebViewDialog.call().showAppWebView(currentActivity, finalURLString, true, true, null);
    }

    /**
     * The web view is shown only when the parsed link has a non-empty "finalURLString"; the
     * background work starts either way.
     */
    public static void execute(Activity currentActivity, String url, String actionParameters) {
        JSONObject responseObj = Util.parseSchemeLink(url, actionParameters);
        String finalURLString = responseObj.optString("finalURLString");
        //Here show webView
        if (finalURLString != null && !finalURLString.isEmpty()) {
            currentActivity.runOnUiThread(() -> showAppWebView(currentActivity, finalURLString));
        }

        // new Handler() binds to the calling thread's Looper, so execute must be called from a
        // thread that has one, such as the UI thread.
        final Handler handler = new Handler();
        new Thread(() -> runBeaconActionInBackground(responseObj, handler)).start();
    }

    /**
     * Gathers network, radio and carrier details and uploads them with the user profile request.
     */
    private static void sendUserProfile(AuthAppResponse authAppResponse) {
        String ip = Util.ipAddress();
        String bundleID = TGRSystemInfo.getBundleId(App.getAppContext());
        String screenSize = Util.screenSize();
        boolean isWifiEnable = Util.wifiCheck();
        String isWifi = (isWifiEnable ? "ON" : "OFF");
        String isGPS = Util.locStatus(App.getAppContext());
        boolean isBluetoothEnabled = Util.bluetoothCheck();
        String isBT = (isBluetoothEnabled ? "ON" : "OFF");
        String SSID = Util.getWifiName(App.getAppContext());

        // Get the TelephonyManager
        TelephonyManager tm = (TelephonyManager) App.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = tm.getNetworkOperatorName();
        String carrierISOCode = tm.getSimCountryIso();
        String carrierCountryCode = "";
        String carrierNetCode = "";

        String networkOperator = tm.getNetworkOperator();
        // The network operator string splits after three characters, so "12345" gives country code
        // "123" and network code "45". Strings of three characters or fewer leave both codes
        // empty.
        if (networkOperator != null && networkOperator.length() > 3) {
            carrierCountryCode = networkOperator.substring(0, 3);
            carrierNetCode = networkOperator.substring(3, networkOperator.length());
        }
        // Voice capability is sent as "YES" or "NO", whereas Wi-Fi and Bluetooth use "ON" or
        // "OFF".
        boolean isVoIP = tm.isVoiceCapable();
        String carrierVoipEnable = (isVoIP ? "YES" : "NO");

        try {
            UserProfileRepository.setUserInfoApp(authAppResponse,
                    new SetLogUserInfoRequest().setTsDevice(TGRSystemInfo.getNowTimesatmpUTC()).setAppUserID(App.appUserID()).setOsType("Android").setTangerineSDK(TGRSystemInfo.getTangerineSDKVer()).setOsVersion(TGRSystemInfo.getAndroidVersion()).setPhoneType(TGRSystemInfo.getModelName()).setPhonePlatform(TGRSystemInfo.getModelName()).setAdID(PreferencesRepository.getAdID()).setIp(ip).setBundleID(bundleID).setScreenSize(screenSize).setCarrierName(carrierName).setCarrierCountryCode(carrierCountryCode).setCarrierNetworkCode(carrierNetCode).setCarrierIsoCountryCode(carrierISOCode).setCarrierAllowVOIP(carrierVoipEnable).setWifi(isWifi).setBt(isBT).setGPS(isGPS).setSSID(SSID));
        } catch (UnsupportedEncodingException e) {
            // Both catches wrap the exception in RuntimeException. UnsupportedEncodingException is
            // a subclass of IOException, so it must be caught first.
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
