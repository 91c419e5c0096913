/*
 * Handles geofence broadcasts. It first points the shared App at the application context. For each
 * triggering geofence of an enter transition, it asks GeofenceReceiverController to fetch that
 * site's action details. Error events produce nothing.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import io.tangerine.beaconreceiver.android.sdk.App;

import java.util.List;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "Geofence";

    @Override
    public void onReceive(Context context, Intent intent) {

        // 1. Initailization
        App.call().setContext(context.getApplicationContext());

        // 2. Receive the geofencing transitions on the PendingIntent.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // Error events end here with no action.
        if (geofencingEvent.hasError()) {
            // 3. When you receive a geofence error do not send notification
        } else {
            List<Geofence> geoFenceList = geofencingEvent.getTriggeringGeofences();

            int transition = geofencingEvent.getGeofenceTransition();

            for (Geofence geofence: geoFenceList) {
                geofence.toString();

                // Only enter transitions act. The request id is the site id that
                // GeofenceReceiverController registered via String.valueOf, so parseInt turns it
                // back into the site number. A non-numeric id would throw NumberFormatException.
                if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) { // GEOFENCE_TRANSITION_ENTER
                    // 4. Get the location details to pass to notification class
                    GeofenceReceiverController.getInstance().getGeoFenceActionDetails(
                            Integer.parseInt(geofence.getRequestId()));
                }
            }
        }
    }
}
