/*
 * Data holder for geofenced sites. Each Site carries a single action object from the geo
 * action-list response, not an array of them.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

import io.tangerine.beaconreceiver.android.sdk.response.GetActionListForGeoAppResponse;

/**
 * The geofenced sites near the device, as GeoFenceActionListManager builds them.
 */
public class GeoFenceReceiverActionList {
    public Site[] sites;

    public static class Site {
        public GetActionListForGeoAppResponse.Action actions;
        public float geoFenceRadius;
        /**
         * Latitude and longitude are text, unlike the float radius and the double distance, so
         * they need parsing before any comparison.
         */
        public String latitude;
        public String longitude;
        public int siteID;
        public double distance;
    }
}
