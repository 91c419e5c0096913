/*
 * Fetches the geofence sites near a latitude and longitude and turns the server response into a
 * GeoFenceReceiverActionList. getActionListForGeoAppWithLatitude drives the flow: it downloads
 * with a valid access token, checks the status code, copies each site into the receiver structure,
 * and stores the result in mActionList before returning it. Download errors, a non-OK status and a
 * missing or empty site list are all reported as TGRException. clearCache resets the stored list
 * to an empty one.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

import io.tangerine.beaconreceiver.android.sdk.TGRException;
import io.tangerine.beaconreceiver.android.sdk.response.GetActionListForGeoAppResponse;
import io.tangerine.beaconreceiver.android.sdk.response.StatusCode;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.util.List;

public class GeoFenceActionListManager {
    private final BeaconReceiverService mService;
    /**
     * Holds the last list that passed every check, or an empty list after clearCache.
     */
    private GeoFenceReceiverActionList mActionList;

    public GeoFenceActionListManager(BeaconReceiverService service) {
        mService = service;
    }

    private static GeoFenceReceiverActionList buildActionList(final GetActionListForGeoAppResponse geoAppResponse) {
        final GeoFenceReceiverActionList actionList = new GeoFenceReceiverActionList();
        setupActions(actionList, geoAppResponse);
        return actionList;
    }

    /**
     * Refreshes the token first when the token manager reports it invalid, so the request goes out
     * with a current token. Any exception from the refresh or the request is rethrown as
     * TGRException carrying only the message, so the original cause and stack trace are lost.
     */
    private GetActionListForGeoAppResponse downloadGeofenceActionListWithRetry(final double latitude, final double longitude)
        throws TGRException {

        try {
            if (!mService.getAccessTokenManager().isValid()) {
                mService.getAccessTokenManager().refresh();
            }

            final String token = mService.getAccessTokenManager().getAccessToken();
            return mService.getServerApi().getActionListForGeoAppWithLatitude(token, latitude, longitude);

        }catch (Exception e){
            throw new TGRException(e.getMessage());
        }

    }

    /**
     * Copies the sites in response order, so sites[i] matches sites.get(i). When the response has
     * no site list, actionList.sites stays null, which the caller rejects.
     */
    private static void setupActions(final GeoFenceReceiverActionList actionList, final GetActionListForGeoAppResponse geoAppResponse) {
        final List<GetActionListForGeoAppResponse.Site> sites = geoAppResponse.getSites();
        if (sites == null) return;
        actionList.sites = new GeoFenceReceiverActionList.Site[sites.size()];

        for (int i = 0; i < sites.size(); i++) {
            final GetActionListForGeoAppResponse.Site response = sites.get(i);
            final GeoFenceReceiverActionList.Site siteInfo = new GeoFenceReceiverActionList.Site();
            actionList.sites[i] = siteInfo;

            siteInfo.actions = response.getActions();
            siteInfo.geoFenceRadius = response.getGeoFenceRadius();
            siteInfo.latitude = response.getLatitude();
            siteInfo.longitude = response.getLongitude();
            siteInfo.siteID = response.getSiteID();
            siteInfo.distance = response.getDistance();


        }
    }

    /**
     * Replaces the cache with a fresh empty list rather than null; any exception is only logged.
     */
    public void clearCache() {
        try {
            mActionList = new GeoFenceReceiverActionList();

        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * APIを使い取得して返す.
     *
     * @return GEOAppで動作させるActionList
     */
    public GeoFenceReceiverActionList getActionListForGeoAppWithLatitude(final double latitude, final double longitude)
            throws TGRException {
        final GetActionListForGeoAppResponse response = downloadGeofenceActionListWithRetry(latitude, longitude);
        if (response != null) {
            // A non-OK status is rejected before any site is read, so the cache keeps its previous
            // value.
            final StatusCode statusCode = StatusCode.getByCode(response.getStatus());
            if (statusCode != StatusCode.OK) {
                throw new TGRException("Can not get site data from GetActionListForGeoAppResponse.");
            }
        }
        final GeoFenceReceiverActionList geoFenceReceiverActionList = buildActionList(response);
        // A null array means the response carried no site list at all; the length check below
        // covers a list with zero entries and gives a different message.
        if (geoFenceReceiverActionList.sites == null) {
            throw new TGRException("Can not get site data from GetActionListForGeoAppResponse.");
        }

        if (geoFenceReceiverActionList.sites.length == 0) {
            throw new TGRException("Can not get geoFence data from GeoFenceAction. check service ID");
        }

        // キャッシュもアップデートする
        mActionList = geoFenceReceiverActionList;
        // The cache is assigned only after all checks pass, and the caller receives the same
        // object that is now cached.
        return geoFenceReceiverActionList;
    }


}
