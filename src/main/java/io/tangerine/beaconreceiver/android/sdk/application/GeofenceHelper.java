/*
 * Builds single circular geofences and one-fence requests, and keeps one broadcast PendingIntent
 * that removeGeoFence can take to drop the fences tied to it.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

/**
 * Builds the geofences of the server's sites and the PendingIntent that delivers their
 * transitions to GeofenceBroadcastReceiver.
 */
public class GeofenceHelper {
    private final Context mContext;
    private PendingIntent mPendingIntent;

    public GeofenceHelper(Context context) {
        // The application context outlives any activity passed in, so neither the helper nor its
        // PendingIntent holds an activity.
        mContext = context.getApplicationContext();
    }

    public Geofence getGeofence(String id, double latitude, double longitude, float radius, int transitionTypes) {
        // radius is in meters; transitionTypes is a bitmask of Geofence transition flags, for
        // example GEOFENCE_TRANSITION_ENTER | GEOFENCE_TRANSITION_EXIT.
        return new Geofence.Builder()
                .setRequestId(id)
                .setCircularRegion(latitude, longitude, radius)
                .setTransitionTypes(transitionTypes)
                .build();
    }

    public GeofencingRequest getGeofencingRequest(Geofence geofence) {
        return new GeofencingRequest.Builder().addGeofence(geofence).build();
    }

    public PendingIntent getPendingIntent() {
        // Created once and reused; FLAG_MUTABLE lets location services add the transition data to
        // the intent they deliver.
        if (mPendingIntent == null) {
            Intent intent = new Intent(mContext, GeofenceBroadcastReceiver.class);
            mPendingIntent = PendingIntent.getBroadcast(mContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }
        return mPendingIntent;
    }

    public Task<Void> removeGeoFence(PendingIntent pendingIntent) {
        // Removes the geofences registered with that PendingIntent; the returned Task completes
        // later and reports any failure.
        return LocationServices.getGeofencingClient(mContext).removeGeofences(pendingIntent);
    }

    public String getErrorString(Exception e) {
        // Returns null when the exception has no message.
        return e.getLocalizedMessage();
    }
}
