/*
 * Registers Google Play geofences for sites from a geofence action list and routes enter events
 * back to the service. geoFenceActionListCallBack stores the service, client, helper and site list
 * in the one shared instance. It then removes all existing geofences and, whether removal succeeds
 * or fails, adds one enter-only geofence per usable site on a background thread. Later,
 * getGeoFenceActionDetails finds the site with the given id and passes it to the service task. The
 * callback must run first, because the other paths read the fields it sets.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverService;
import io.tangerine.beaconreceiver.android.sdk.service.GeoFenceReceiverActionList;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import androidx.core.content.ContextCompat;

public class GeofenceReceiverController  {

    private static final String TAG = "Geofence";

    /** Service interface  */
    BeaconReceiverService mService;

    /**
     * Created eagerly. Every caller, including the broadcast receiver, shares this one object and
     * its fields.
     */
    private static final GeofenceReceiverController _instance = new GeofenceReceiverController();

    private GeofencingClient geofencingClient;

    private GeofenceHelper geofenceHelper;

    /**
     * Null until geoFenceActionListCallBack runs. Each callback replaces the previous list
     * entirely.
     */
    private GeoFenceReceiverActionList.Site[] geoFenceList;

    public static GeofenceReceiverController getInstance() {
        return _instance;
    }

    /**
     * Get ActionList from GEOFENCING
     *
     * @param context The context.
     * @param geoFenceActionList The list of geofence sites.
     * @param service The beacon receiver service.
     */
    public void geoFenceActionListCallBack(Context context, GeoFenceReceiverActionList geoFenceActionList, BeaconReceiverService service) {

        // The client and helper must be assigned before processGeofenceActionList, which
        // immediately uses geofenceHelper.
        mService = service;

        // 1. Initialize Geo-fence Client
        geofencingClient = LocationServices.getGeofencingClient(context);
        geofenceHelper = new GeofenceHelper(context);

        // 2. Get the site list
        geoFenceList = geoFenceActionList.sites;

        // 3. Process Geo-fence
        processGeofenceActionList(context);
    }

    /**
     * Remove all Geo-fence and add again
     *
     * @param mContext The context.
     */
    public void processGeofenceActionList(Context mContext) {
        // 1. Remove all Geo-fence
        PendingIntent pendingIntent = geofenceHelper.getPendingIntent();

        // Removal uses the same PendingIntent that addGeofence registers with, so it clears
        // geofences added by earlier callbacks before the new list is added.
        geofenceHelper.removeGeoFence(pendingIntent)
        .addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                TGRLog.d(TAG, "Geofence removed");
                // 3. Add Geofence regions
                addGeofenceRegions(mContext);
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // 2. Add Geofence regions even removal of GEOFENCE was failed
                addGeofenceRegions(mContext);
                TGRLog.d(TAG, "onFailure: " + geofenceHelper.getErrorString(e));
            }
        });
    }

    /**
     * Add all Geo-fence region
     *
     * @param mContext The context.
     */
    private void addGeofenceRegions(Context mContext) {
        // Adding runs on a new thread, so this returns before any geofence is registered.
        new Thread(new Runnable() {
            @Override
            public void run() {
                addGeofenceRegionsFor(GeofenceReceiverController.this, mContext);
            }
        }).start();
    }

    /**
     * Geo GeoFenceActionDetails call
     *
     * @param siteId The siteID.
     */
    public void getGeoFenceActionDetails(int siteId) {
        // Runs on its own thread, so the broadcast receiver returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchGeoFenceActionDetails(GeofenceReceiverController.this, siteId);
            }
        }).start();
    }

    public static void addGeofenceRegionsFor(GeofenceReceiverController controller, Context mContext) {
        try {
            for (GeoFenceReceiverActionList.Site site : controller.geoFenceList) {
                // Coordinates are compared as strings, so latitude "35.6" with longitude "0" is
                // skipped, but "0.0" is not. Sites with a zero radius or zero site id are also
                // skipped.
                if (!site.longitude.equals("0") && !site.latitude.equals("0")
                        && site.geoFenceRadius != 0 && site.siteID != 0) {
                    // Sites are skipped while the service has no task.
                    if (controller.mService.getServiceTask() != null) {
                        controller.addGeofence(Double.parseDouble(site.latitude), Double.parseDouble(site.longitude),
                                site.geoFenceRadius, String.valueOf(site.siteID), mContext);
                    }
                }
            }
        } catch (Exception ignored) {
            TGRLog.printStackTrace(ignored);
        }
    }

    public static void fetchGeoFenceActionDetails(GeofenceReceiverController controller, int siteId) {
        // Does nothing but log an error if no list has arrived or the service has no task. Every
        // site whose id matches is dispatched, including duplicates.
        if (controller.geoFenceList != null && controller.mService.getServiceTask() != null) {
            for (GeoFenceReceiverActionList.Site site : controller.geoFenceList) {
                if (site.siteID == siteId) {
                    controller.mService.getServiceTask().onGeoFenceService(site);
                }
            }
        } else {
            TGRLog.e("ActionDetails", "Not ready. mApi is null. ");
        }
    }

    private void addGeofence(double latitude, double longitude, float geoFenceRadius, String siteId, Context mContext) {
        try {
            // Only enter transitions are requested, which matches the single case
            // GeofenceBroadcastReceiver handles.
            Geofence geofence = geofenceHelper.getGeofence(siteId, latitude, longitude, geoFenceRadius, Geofence.GEOFENCE_TRANSITION_ENTER);
            GeofencingRequest geofencingRequest = geofenceHelper.getGeofencingRequest(geofence);
            PendingIntent pendingIntent = geofenceHelper.getPendingIntent();

            // Without fine location permission, the geofence is silently not registered.
            if (ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                // The outcome of addGeofences is only logged. A failure does not reach the caller.
                geofencingClient.addGeofences(geofencingRequest, pendingIntent)
                        .addOnSuccessListener(( newGeoFenceRequest -> TGRLog.d(TAG, "onSuccess: Geofence Added..." +
                                "\nlatitude " + latitude + "\n longitude " + longitude + "\n geoFenceRadius " + geoFenceRadius + "\n siteId " + siteId)))
                        .addOnFailureListener(e -> TGRLog.d(TAG, "onFailure: " + geofenceHelper.getErrorString(e)));
            }
        } catch (Exception ignored) {
            TGRLog.printStackTrace(ignored);
        }
    }
}
