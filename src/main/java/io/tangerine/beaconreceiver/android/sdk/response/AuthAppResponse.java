/*
 * Holds the reply to AuthApp and GetInitParamsApp: the access token and its lifetime, plus the
 * settings that drive scanning, logging, geofencing, the in-store screen, the web view and the
 * warning dialogs. Setters exist only for the token, its lifetime, the UUID list and the inherited
 * status; everything else is read-only. Many settings that look like numbers or flags are strings,
 * so each reader must parse them and handle null. Primitive fields read as 0 until set. The web
 * view header and window reuse the nested types of GetActionDetailsAppResponse.
 */
package io.tangerine.beaconreceiver.android.sdk.response;

/**
 * AuthApp and GetInitParamsApp: the access token (its lifetime in ms) and the SDK's settings from the server.
 */
public class AuthAppResponse extends Response {
  private String accessToken;
  /**
   * An int of milliseconds can hold at most 2147483647 ms, which is about 24.8 days.
   */
  private int accessTokenttl;
  /**
   * A string, so the caller converts it to a number before using it as a timeout.
   */
  private String apiTimeout;
  private long initParamsUpdateTime;
  /**
   * Null until set. getUuids returns this same array, not a copy, so changes a caller makes show
   * up here.
   */
  private String[] uuids;
  private String foreGroundService;
  private String foregroundServiceTitle;
  private String foregroundServiceText;
  private String scannable;
  private String beaconLog;
  /**
   * These bulk-mode and interval settings are strings, unlike beaconLogProcessInterval below.
   */
  private String beaconLogScanInterval;
  private String beaconLogMinRssi;
  private String beaconLogBulkMode;
  private String beaconLogBulkmodeInterval;
  /**
   * One of the few numeric intervals; reads 0 if the value was never set.
   */
  private long beaconLogProcessInterval;
  private String actionLog;
  private String actionDetailMinRssi;
  /**
   * An int, whereas the other action interval settings are strings.
   */
  private int actionDetailInterval;
  private String actionExecutionInterval;
  /**
   * Two separate action-list request intervals, both kept as strings.
   */
  private String actionListRequestInterval1;
  private String actionListRequestInterval2;
  private String actionListFrequency;
  private String executeAreaInActionOnChange;
  private String sensorLogInterval;
  private String updatingLocationWhenSendLog;
  private String geoFenceFlag;
  /**
   * A float radius that reads 0.0 until set; each Site in GetActionListForGeoAppResponse carries
   * its own radius as well.
   */
  private float geoFenceRadius;
  /**
   * An int, while the neighbouring in-store settings are strings or longs.
   */
  private int inStoreMode;
  private String inStoreButtonImage;
  /**
   * A string, whereas RippleBackground.setRippleColor takes an int colour, so it must be converted
   * before use.
   */
  private String inStoreRadarColor;
  /**
   * The in-store timer and timeout are longs, so unlike most settings here they need no parsing.
   */
  private long inStoreTimerInterval;
  private long inStoreOutTimeout;
  private String inStoreRangeLevel;
  private String inStoreUrl;
  /**
   * The back and close button settings are floats.
   */
  private float backButton;
  private float closeButton;
  private GetActionDetailsAppResponse.WVHeader wvHeader;
  private GetActionDetailsAppResponse.WVWindow wvWindow;
  /**
   * Each of the three dialogs has a show setting, a title and a text, all strings.
   */
  private String btOffDialogShow;
  private String btOffDialogTitle;
  private String btOffDialogText;
  private String btUnsupportedDialogShow;
  private String btUnsupportedDialogTitle;
  private String btUnsupportedDialogText;
  private String cameraNotAllowForAppDialogShow;
  private String cameraNotAllowForAppDialogTitle;
  private String cameraNotAllowForAppDialogText;

  public String getAccessToken() {
    return accessToken;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public int getAccessTokenttl() {
    return accessTokenttl;
  }

  public void setAccessTokenttl(int accessTokenttl) {
    this.accessTokenttl = accessTokenttl;
  }

  public String getApiTimeout() {
    return apiTimeout;
  }

  public long getInitParamsUpdateTime() {
    return initParamsUpdateTime;
  }

  /**
   * Returns the held array itself, which may be null.
   */
  public String[] getUuids() {
    return uuids;
  }

  public void setUuids(String[] uuids) {
    this.uuids = uuids;
  }

  public String getForeGroundService() {
    return foreGroundService;
  }

  public String getForegroundServiceTitle() {
    return foregroundServiceTitle;
  }

  public String getForegroundServiceText() {
    return foregroundServiceText;
  }

  public String getScannable() {
    return scannable;
  }

  public String getBeaconLog() {
    return beaconLog;
  }

  public String getBeaconLogScanInterval() {
    return beaconLogScanInterval;
  }

  public String getBeaconLogMinRssi() {
    return beaconLogMinRssi;
  }

  public String getBeaconLogBulkMode() {
    return beaconLogBulkMode;
  }

  public String getBeaconLogBulkmodeInterval() {
    return beaconLogBulkmodeInterval;
  }

  public long getBeaconLogProcessInterval() {
    return beaconLogProcessInterval;
  }

  public String getActionLog() {
    return actionLog;
  }

  public String getActionDetailMinRssi() {
    return actionDetailMinRssi;
  }

  public int getActionDetailInterval() {
    return actionDetailInterval;
  }

  public String getActionExecutionInterval() {
    return actionExecutionInterval;
  }

  public String getActionListRequestInterval1() {
    return actionListRequestInterval1;
  }

  public String getActionListRequestInterval2() {
    return actionListRequestInterval2;
  }

  public String getActionListFrequency() {
    return actionListFrequency;
  }

  public String getExecuteAreaInActionOnChange() {
    return executeAreaInActionOnChange;
  }

  public String getSensorLogInterval() {
    return sensorLogInterval;
  }

  public String getUpdatingLocationWhenSendLog() {
    return updatingLocationWhenSendLog;
  }

  public String getGeoFenceFlag() {
    return geoFenceFlag;
  }

  public float getGeoFenceRadius() {
    return geoFenceRadius;
  }

  public int getInStoreMode() {
    return inStoreMode;
  }

  public String getInStoreButtonImage() {
    return inStoreButtonImage;
  }

  public String getInStoreRadarColor() {
    return inStoreRadarColor;
  }

  public long getInStoreTimerInterval() {
    return inStoreTimerInterval;
  }

  public long getInStoreOutTimeout() {
    return inStoreOutTimeout;
  }

  public String getInStoreRangeLevel() {
    return inStoreRangeLevel;
  }

  public String getInStoreUrl() {
    return inStoreUrl;
  }

  public float getBackButton() {
    return backButton;
  }

  public float getCloseButton() {
    return closeButton;
  }

  public GetActionDetailsAppResponse.WVHeader getWvHeader() {
    return wvHeader;
  }

  public GetActionDetailsAppResponse.WVWindow getWvWindow() {
    return wvWindow;
  }

  public String getBtOffDialogShow() {
    return btOffDialogShow;
  }

  public String getBtOffDialogTitle() {
    return btOffDialogTitle;
  }

  public String getBtOffDialogText() {
    return btOffDialogText;
  }

  public String getBtUnsupportedDialogShow() {
    return btUnsupportedDialogShow;
  }

  public String getBtUnsupportedDialogTitle() {
    return btUnsupportedDialogTitle;
  }

  public String getBtUnsupportedDialogText() {
    return btUnsupportedDialogText;
  }

  public String getCameraNotAllowForAppDialogShow() {
    return cameraNotAllowForAppDialogShow;
  }

  public String getCameraNotAllowForAppDialogTitle() {
    return cameraNotAllowForAppDialogTitle;
  }

  public String getCameraNotAllowForAppDialogText() {
    return cameraNotAllowForAppDialogText;
  }
}
