package io.tangerine.beaconreceiver.android.sdk.request;

/**
 * Body of SetLogGeoFence: a log of a geofenced site's action.
 */
public class SetLogGeofenceRequest extends SetLogBeaconRequest<SetLogGeofenceRequest> {
    /**
     * Only geofence logs carry this field.
     */
    private String wifiCurrentSSID;

    public SetLogGeofenceRequest setWifiCurrentSSID(String wifiCurrentSSID) {
        this.wifiCurrentSSID = wifiCurrentSSID;
        return this;
    }

    /**
     * This writes the same field as setSiteId but returns the subclass type, so chaining keeps the
     * geofence setters.
     */
    public SetLogGeofenceRequest setSiteID(long siteID) {
        return setSiteId(siteID);
    }
}
