/*
 * Collects the device and user profile that SendUserProfileApp sends. Every setter stores its
 * argument and returns this for chaining; nothing is validated or converted.
 * UserProfileRepository.setUserInfoApp fills the token, developer, application and handset ids
 * just before sending, so a caller needs to set only the rest. Fields never set stay null.
 */
package io.tangerine.beaconreceiver.android.sdk.request;

/**
 * Body of SendUserProfileApp: the device and user profile.
 */
public class SetLogUserInfoRequest {
    /**
     * Overwritten by UserProfileRepository.setUserInfoApp, so a value set here beforehand does not
     * survive.
     */
    private String accessToken;
    /**
     * Boxed, so the id stays null until set; the setter takes an int, so once set it cannot be
     * cleared.
     */
    private Integer developerID;
    /**
     * Named applicationID here, whereas the beacon log body uses appID for its application id.
     */
    private Integer applicationID;
    private String handsetID;
    /**
     * A string, like every field after the three ids; no numeric or date form is enforced.
     */
    private String tsDevice;
    private String appUserID;
    private String applicationVersion;
    private String osType;
    private String tangerineSDK;
    private String osVersion;
    private String phoneType;
    private String phonePlatform;
    private String adID;
    private String ip;
    private String bundleID;
    private String screenSize;
    /**
     * The carrier fields appear only in this profile body, not in the beacon log body.
     */
    private String carrierName;
    private String carrierCountryCode;
    private String carrierNetworkCode;
    private String carrierIsoCountryCode;
    /**
     * Held as a string rather than a boolean, so the caller chooses its textual form.
     */
    private String carrierAllowVOIP;
    private String wifi;
    private String bt;
    /**
     * Upper-case field names, which become the keys if the body is serialised by field name.
     */
    private String GPS;
    private String SSID;

    public SetLogUserInfoRequest setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    /**
     * Autoboxes the int into the Integer field.
     */
    public SetLogUserInfoRequest setDeveloperID(int developerID) {
        this.developerID = developerID;
        return this;
    }

    /**
     * Written by UserProfileRepository from PreferencesRepository.getApplicationId().
     */
    public SetLogUserInfoRequest setApplicationID(int applicationID) {
        this.applicationID = applicationID;
        return this;
    }

    /**
     * Written by UserProfileRepository with the GUID from HandsetId.
     */
    public SetLogUserInfoRequest setHandsetID(String handsetID) {
        this.handsetID = handsetID;
        return this;
    }

    public SetLogUserInfoRequest setTsDevice(String tsDevice) {
        this.tsDevice = tsDevice;
        return this;
    }

    public SetLogUserInfoRequest setAppUserID(String appUserID) {
        this.appUserID = appUserID;
        return this;
    }

    public SetLogUserInfoRequest setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
        return this;
    }

    public SetLogUserInfoRequest setOsType(String osType) {
        this.osType = osType;
        return this;
    }

    public SetLogUserInfoRequest setTangerineSDK(String tangerineSDK) {
        this.tangerineSDK = tangerineSDK;
        return this;
    }

    public SetLogUserInfoRequest setOsVersion(String osVersion) {
        this.osVersion = osVersion;
        return this;
    }

    public SetLogUserInfoRequest setPhoneType(String phoneType) {
        this.phoneType = phoneType;
        return this;
    }

    public SetLogUserInfoRequest setPhonePlatform(String phonePlatform) {
        this.phonePlatform = phonePlatform;
        return this;
    }

    public SetLogUserInfoRequest setAdID(String adID) {
        this.adID = adID;
        return this;
    }

    public SetLogUserInfoRequest setIp(String ip) {
        this.ip = ip;
        return this;
    }

    public SetLogUserInfoRequest setBundleID(String bundleID) {
        this.bundleID = bundleID;
        return this;
    }

    public SetLogUserInfoRequest setScreenSize(String screenSize) {
        this.screenSize = screenSize;
        return this;
    }

    public SetLogUserInfoRequest setCarrierName(String carrierName) {
        this.carrierName = carrierName;
        return this;
    }

    public SetLogUserInfoRequest setCarrierCountryCode(String carrierCountryCode) {
        this.carrierCountryCode = carrierCountryCode;
        return this;
    }

    public SetLogUserInfoRequest setCarrierNetworkCode(String carrierNetworkCode) {
        this.carrierNetworkCode = carrierNetworkCode;
        return this;
    }

    public SetLogUserInfoRequest setCarrierIsoCountryCode(String carrierIsoCountryCode) {
        this.carrierIsoCountryCode = carrierIsoCountryCode;
        return this;
    }

    public SetLogUserInfoRequest setCarrierAllowVOIP(String carrierAllowVOIP) {
        this.carrierAllowVOIP = carrierAllowVOIP;
        return this;
    }

    public SetLogUserInfoRequest setWifi(String wifi) {
        this.wifi = wifi;
        return this;
    }

    public SetLogUserInfoRequest setBt(String bt) {
        this.bt = bt;
        return this;
    }

    public SetLogUserInfoRequest setGPS(String GPS) {
        this.GPS = GPS;
        return this;
    }

    public SetLogUserInfoRequest setSSID(String SSID) {
        this.SSID = SSID;
        return this;
    }


}
