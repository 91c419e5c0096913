/*
 * Declares the internal service contract of the beacon receiver SDK. It groups text and on/off
 * settings for the Bluetooth and camera dialogs, scan control and timing, foreground notification
 * settings, and the credentials used for server calls. It also covers log uploads, which come in
 * blocking variants that throw IOException and background variants that declare none, plus
 * downloads of action details and images. Credential setters return the interface itself, so
 * configuration calls can be chained.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

import android.content.Context;
import android.graphics.Bitmap;

import io.tangerine.beaconreceiver.android.sdk.TGRHttpClient;
import io.tangerine.beaconreceiver.android.sdk.request.SetLogBeaconRequest;
import io.tangerine.beaconreceiver.android.sdk.request.SetLogGeofenceRequest;
import io.tangerine.beaconreceiver.android.sdk.response.AuthAppResponse;

import java.io.IOException;
import java.util.Date;

/**
 * 内部API
 * 
 */
public interface BeaconReceiverServiceApi {

    /**
     * Each dialog has a status flag plus a title and a text, read together when deciding whether
     * and how to show it.
     */
    boolean getBluetoothEnableDialogStatus();
    String getBluetoothEnableDialogTitle();
    String getBluetoothEnableDialogText();

    boolean getBluetoothUnsupportedDialogStatus();
    String getBluetoothUnsupportedDialogTitle();
    String getBluetoothUnsupportedDialogText();

    boolean getCameraEnableDialogStatus();
    String getCameraEnableDialogTitle();
    String getCameraEnableDialogText();

    /**
     * Gives access to the concrete BeaconReceiverService behind this interface.
     */
    BeaconReceiverService getmService();




    /** UUIDを更新する */
    void updateUUIDs();

    TGRHttpClient getServerApi();

    /**
     * The argument is in milliseconds, as its name states.
     */
    void setBetweenScanPeriod(long betweenScanPeriodMillis);

    String getAccessToken();

    /**
     * Bluetoothをスキャンする
     */
    void startScanning();
    void stopScanning();

    /**
     * スキャン要求がのこっている場合Trueを返す
     * @return Bluetooth読み込みがんばっている場合True
     */
    boolean isScanning();

    /** Beaconの受信データを処理する間隔を設定する */
    void setReceiveBeaconDataPeriod(long period);

    /* foregroundモードに移行します */
    void startServiceAsForeground();

    /** バックグラウンドモードに戻す */
    void stopServiceAsForeground();

    /** 通知タイトルの設定 */
    void setNotifyTitle(String notifyTitle);
    /** 説明文の表示 */
    void setNotifyText(String notifyText);
    /** 通知アイコン　*/
    void setNotifyIcon(int notifyIcon);
    /** 最も近いBeaconのイベントのみ発火させるかの設定 */
    void setOnlyFireEventClosest(boolean onlyFireEventClosest);
    /** Scan時間　*/
    void setScanPeriod(long period);

    /** iBeaconの処理間隔を設定する */
    void setNeedCollectBeaconDataCount(long needCollectBeaconCount); //何個Beaconを集めてからまとめて処理を行うか

    void setMaximumWaitTimeForDataCollect(long maximumWaitTimeForDataCollect); //何個Beaconが集まらなくても、最大何msまで待つか

    void setContext(Context context);

    /**
     * Blocking senders throw IOException, so callers must handle network failure; the InBackground
     * variants declare no checked exception.
     */
    void sendBulkLog(String handsetId);
    void sendBeaconLogInBackground(SetLogBeaconRequest request);
    void sendBeaconLog(SetLogBeaconRequest request) throws IOException;

    void sendGeofenceLogInBackground(SetLogGeofenceRequest request);
    void sendGeofenceLog(SetLogGeofenceRequest request) throws IOException;

    void sendBatteryLogInBackground(SetLogBeaconRequest request);
    /**
     * The detection time is passed as a String, not a Date, so callers format it before the call.
     */
    BeaconActionDetail downloadActionDetail(final BeaconAction action, final int rssi, final String detectionTime) throws IOException;

    Bitmap downloadImage(int imageId) throws IOException;
    /**
     * Overload that takes a BitmapCreator for building the bitmap from the resized image id.
     */
    Bitmap downloadImage(int resizeImageId, BitmapCreator creator) throws IOException;

    void clearCache();

    /**
     * Returns the interface so setters chain, e.g.
     * setApiKey(key).setApplicationId(1).setServiceId(2).
     */
    BeaconReceiverServiceApi setApiKey(String apiKey);

    BeaconReceiverServiceApi setApplicationId(int applicationId);

    BeaconReceiverServiceApi setDeveloperId(int developerId);

    BeaconReceiverServiceApi setServiceId(int serviceId);

    BeaconReceiverServiceApi setAccessToken(String accessToken);

    /**
     * The expiration date is a long, unlike the Date produced by stringToDate.
     */
    BeaconReceiverServiceApi setAccessTokenExpirationDate(long accessTokenExpirationDate);

    BeaconReceiverServiceApi setHandsetId(String handsetId);

    void setApiTimeOut(AuthAppResponse authAppResponse);

    void sendApplicationBulkLog();

    void setAuthResponse(AuthAppResponse authAppResponse);

    int getLogLevel(String tag);
    /**
     * Returns a boolean result rather than throwing.
     */
    boolean setLogLevel(String tag, int level);

    void refreshAuthToken(final AuthTokenUpdateListener listener);
    /**
     * All seventeen parameters are Strings, so swapped arguments still compile; keep the order
     * exactly as declared.
     */
    void sendUserInfoApp(String tsDevice, String osVersion, String phoneType, String adId, String ip, String bundleID, String screenSize, String wifi, String gps, String bt, String ssid, String appUserId, String carrierName, String carrierCountryCode, String carrierNetworkCode, String carrierIsoCountryCode, String carrierAllowVOIP) throws IOException;

    BeaconActionDetail downloadGeofenceActionDetail(GeoFenceReceiverActionList.Site site)throws IOException;

    void checkInitParamUpdateTime(long applicationInitParamUpdateTime);
    void saveApplicationLogInDB(String key, double latitude, double longitude, AuthTokenUpdateListener listener);

    int getDeveloperId();

    int getApplicationId();

    int getServiceId();

    String getApiKey();

    AuthAppResponse getAuthAppResponse();

    long getAccessTokenExpirationDate();

    String getHandsetId();
    /**
     * Converts a date string to a Date.
     */
    Date stringToDate(String date_str);
}
