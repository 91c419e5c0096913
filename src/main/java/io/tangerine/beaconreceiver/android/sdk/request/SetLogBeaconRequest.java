/*
 * Holds the fields of one log record as nullable values, filled through chained setters and turned
 * into JSON with Gson. The self-referencing type parameter lets each setter return T. A subclass
 * such as SetLogGeofenceRequest therefore keeps its own type along a chain and can call its own
 * setters at the end. The unchecked cast in each setter erases to SetLogBeaconRequest, so a raw
 * instance also works. Unset fields stay null, and a default Gson omits null fields, so each log
 * type sends only what it sets.
 */
package io.tangerine.beaconreceiver.android.sdk.request;

import com.google.gson.Gson;

/**
 * Body of SetLogBeacon (beacon, action and IoT sensor logs), sent as JSON; SetLogGeofenceRequest
 * shares its fields. Setters return the request, typed as the subclass when called on one.
 */
@SuppressWarnings("unchecked")
public class SetLogBeaconRequest<T extends SetLogBeaconRequest<T>> {
    private String accessToken;
    /**
     * Ids are boxed (Integer or Long) so that an id never set stays null and is left out of the
     * JSON rather than sent as 0. The setters take primitives, so once a field is set it cannot go
     * back to null.
     */
    private Integer developerID;
    private Integer appID;
    private Integer serviceID;
    private String handsetID;
    private String logType;
    private String applicationVersion;
    private String appUserID;
    private String tsDevice;
    private String latDevice;
    private String longDevice;
    private String osType;
    private String tangerineSDK;
    private String osVersion;
    private String phoneType;
    private String phonePlatform;
    private String adID;
    private String ip;
    private String bundleID;
    private String screenSize;
    private String wifi;
    private String bt;
    private String GPS;
    private String SSID;
    private String tsActionExec;
    private String appState;
    /**
     * Site, floor, beacon and action ids are Long, while the developer, app and service ids are
     * Integer.
     */
    private Long siteID;
    private Long floorID;
    private Long beaconID;
    private Long actionID;
    private String triggerDistance;
    /**
     * The iBeacon identity and the signal strength are held as strings, not numbers, and are sent
     * that way.
     */
    private String uuid;
    private String major;
    private String minor;
    private String rssi;
    private String campaignId;
    private String journeyRuleId;
    private String batteryStatus;
    private String batteryLevel;
    private String sensorData;
    private Long txPower;
    /**
     * Gson uses the field name as the JSON key, so this key is spelled "frequncy". Renaming the
     * field would change the key the server receives; the same holds for GPS, SSID and isFlx.
     */
    private Long frequncy;
    private Long firmwareVersion;
    private Long beaconMode;
    private Long lineBeaconFrequency;
    private String fwVersion;
    private Long isSecure;
    private String locStat;
    private Boolean isFlx;

    /**
     * Each setter stores its argument and returns this, cast to T, so calls can be chained.
     */
    public T setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return (T) this;
    }

    public T setDeveloperID(int developerID) {
        this.developerID = developerID;
        return (T) this;
    }

    public T setAppID(int appID) {
        this.appID = appID;
        return (T) this;
    }

    public T setServiceID(int serviceID) {
        this.serviceID = serviceID;
        return (T) this;
    }

    public T setHandsetID(String handsetID) {
        this.handsetID = handsetID;
        return (T) this;
    }

    public T setLogType(String logType) {
        this.logType = logType;
        return (T) this;
    }

    public T setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
        return (T) this;
    }

    public T setAppUserID(String appUserID) {
        this.appUserID = appUserID;
        return (T) this;
    }

    public T setTsDevice(String tsDevice) {
        this.tsDevice = tsDevice;
        return (T) this;
    }

    public T setLatDevice(String latDevice) {
        this.latDevice = latDevice;
        return (T) this;
    }

    public T setLongDevice(String longDevice) {
        this.longDevice = longDevice;
        return (T) this;
    }

    public T setOsType(String osType) {
        this.osType = osType;
        return (T) this;
    }

    public T setTangerineSDK(String tangerineSDK) {
        this.tangerineSDK = tangerineSDK;
        return (T) this;
    }

    public T setOsVersion(String osVersion) {
        this.osVersion = osVersion;
        return (T) this;
    }

    public T setPhoneType(String phoneType) {
        this.phoneType = phoneType;
        return (T) this;
    }

    public T setPhonePlatform(String phonePlatform) {
        this.phonePlatform = phonePlatform;
        return (T) this;
    }

    public T setAdID(String adID) {
        this.adID = adID;
        return (T) this;
    }

    public T setIp(String ip) {
        this.ip = ip;
        return (T) this;
    }

    public T setBundleID(String bundleID) {
        this.bundleID = bundleID;
        return (T) this;
    }

    public T setScreenSize(String screenSize) {
        this.screenSize = screenSize;
        return (T) this;
    }

    public T setWifi(String wifi) {
        this.wifi = wifi;
        return (T) this;
    }

    public T setBt(String bt) {
        this.bt = bt;
        return (T) this;
    }

    public T setGPS(String GPS) {
        this.GPS = GPS;
        return (T) this;
    }

    public T setSSID(String SSID) {
        this.SSID = SSID;
        return (T) this;
    }

    public T setTsActionExec(String tsActionExec) {
        this.tsActionExec = tsActionExec;
        return (T) this;
    }

    public T setAppState(String appState) {
        this.appState = appState;
        return (T) this;
    }

    /**
     * The lower-case "Id" in this name differs from the other setters; SetLogGeofenceRequest adds
     * setSiteID, which forwards here.
     */
    public T setSiteId(long siteID) {
        this.siteID = siteID;
        return (T) this;
    }

    public T setFloorID(long floorID) {
        this.floorID = floorID;
        return (T) this;
    }

    public T setBeaconID(long beaconID) {
        this.beaconID = beaconID;
        return (T) this;
    }

    public T setActionID(long actionID) {
        this.actionID = actionID;
        return (T) this;
    }

    public T setTriggerDistance(String triggerDistance) {
        this.triggerDistance = triggerDistance;
        return (T) this;
    }

    public T setUuid(String uuid) {
        this.uuid = uuid;
        return (T) this;
    }

    public T setMajor(String major) {
        this.major = major;
        return (T) this;
    }

    public T setMinor(String minor) {
        this.minor = minor;
        return (T) this;
    }

    public T setRssi(String rssi) {
        this.rssi = rssi;
        return (T) this;
    }

    public T setCampaignId(String campaignId) {
        this.campaignId = campaignId;
        return (T) this;
    }

    public T setJourneyRuleId(String journeyRuleId) {
        this.journeyRuleId = journeyRuleId;
        return (T) this;
    }

    public T setBatteryStatus(String batteryStatus) {
        this.batteryStatus = batteryStatus;
        return (T) this;
    }

    public T setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
        return (T) this;
    }

    public T setSensorData(String sensorData) {
        this.sensorData = sensorData;
        return (T) this;
    }

    public T setTxPower(long txPower) {
        this.txPower = txPower;
        return (T) this;
    }

    public T setFrequncy(long frequncy) {
        this.frequncy = frequncy;
        return (T) this;
    }

    public T setFirmwareVersion(long firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
        return (T) this;
    }

    public T setBeaconMode(long beaconMode) {
        this.beaconMode = beaconMode;
        return (T) this;
    }

    public T setLineBeaconFrequency(long lineBeaconFrequency) {
        this.lineBeaconFrequency = lineBeaconFrequency;
        return (T) this;
    }

    public T setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
        return (T) this;
    }

    public T setIsSecure(long isSecure) {
        this.isSecure = isSecure;
        return (T) this;
    }

    public T setLocStat(String locStat) {
        this.locStat = locStat;
        return (T) this;
    }

    /**
     * The setter name drops the "is", but the value is written to the JSON key isFlx.
     */
    public T setFlx(boolean isFlx) {
        this.isFlx = isFlx;
        return (T) this;
    }

    public long getBeaconID() {
        // An unset beaconID reads as 0 here, although it is absent from the JSON.
        return beaconID == null ? 0 : beaconID;
    }

    public String getAppState() {
        return appState;
    }

    /**
     * One line of the bulk beacon log (SetLogBeaconBulk): this request as JSON.
     */
    public String getBulkStr() {
        // Gson serialises the runtime class, so a SetLogGeofenceRequest also includes its own
        // fields, such as wifiCurrentSSID. A new Gson is built on each call.
        return new Gson().toJson(this);
    }
}
