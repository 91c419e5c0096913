/*
 * A singleton that asks the fused location provider for high-accuracy updates after a minimum
 * movement. For each location delivered, it looks up geofence actions through the service's action
 * list manager on a new thread and passes any match to GeofenceReceiverController.
 * startSignificantLocationMonitoring stores the service and context those lookups use, so it must
 * run before updates can arrive.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import io.tangerine.beaconreceiver.android.sdk.TGRException;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverService;
import io.tangerine.beaconreceiver.android.sdk.service.GeoFenceReceiverActionList;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

public class LocationRequestManager {

    private static final String TAG = "LocationRequest";
    private static final LocationRequestManager _instance = new LocationRequestManager();
    private static int notifyIcon = 0;
    LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private BeaconReceiverService mService;
    private FusedLocationProviderClient fusedLocationClient;
    private Context mContext;


    public static LocationRequestManager getInstance() {
        return _instance;
    }

    /**
     * Zero intervals ask for updates as often as they are available, so the smallest displacement
     * is the real throttle; with 50 m, no update comes until the device has moved 50 m.
     */
    public void createLocationRequest(float smallestDisplacementInMeters) {
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(0);
        locationRequest.setSmallestDisplacement(smallestDisplacementInMeters);
        locationRequest.setFastestInterval(0);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Each call replaces the client, callback, context and service; this method does not remove a
     * callback registered by an earlier call.
     */
    public void startSignificantLocationMonitoring(Context context, float smallestDisplacementInMeters, BeaconReceiverService mService) {
        this.mService = mService;
        mContext = context;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        createLocationRequest(smallestDisplacementInMeters);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                for (Location location : locationResult.getLocations()) {
                    TGRLog.i(TAG, "location updated");
                    sigLocationUpdateCallBack(location);
                }
            }
        };
        startLocationUpdates(context);
    }

    private void startLocationUpdates(Context context) {
        // Without fine location permission nothing is requested and no error is raised. Updates
        // are delivered on the main looper.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedLocationClient.requestLocationUpdates(locationRequest,
                    locationCallback,
                    Looper.getMainLooper());
        }
    }

    /**
     * Removal matches the callback instance, so only updates tied to the latest callback stop.
     */
    private void stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    private void sigLocationUpdateCallBack(Location location) {
        TGRLog.i(TAG, "location updated " + location.getLatitude() + " " + location.getLongitude());
        // Each location gets its own thread, which keeps the geofence lookup off the main looper.
        // The threads are not ordered, so two close updates may be handled in either order.
        Thread locationMonitorThread = new Thread(() -> {
            handleLocationUpdate(location);
        });
        locationMonitorThread.start();
    }

    private void handleLocationUpdate(Location location) {
        try {
            // An update whose latitude or longitude is exactly 0 is skipped, as is any update
            // before a service has been stored. TGRException is logged, while any other exception
            // ends the thread.
            if (location.getLatitude() != 0 && location.getLongitude() != 0) {

                if (mService != null) {

                    GeoFenceReceiverActionList geoFenceReceiverActionList = mService.getGeoFenceActionListManager().getActionListForGeoAppWithLatitude(location.getLatitude(), location.getLongitude());
                    if (geoFenceReceiverActionList != null) {
                        GeofenceReceiverController
                                .getInstance()
                                .geoFenceActionListCallBack(mContext, geoFenceReceiverActionList, mService);
                    }

                }
            }
        } catch (TGRException error) {
            error.printStackTrace();
            TGRLog.e(TAG, error.getLocalizedMessage());
        }
    }

}
