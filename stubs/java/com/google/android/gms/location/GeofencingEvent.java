// Stand-in for Google Play services' GeofencingEvent (not usable without the Play services app):
// reads the transition and geofences that the GeofencingClient stand-in put in the intent.
// Called members only.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    private final int transition;
    private final List<Geofence> geofences = new ArrayList<>();

    private GeofencingEvent(Intent intent) {
        transition = intent.getIntExtra(GeofencingClient.EXTRA_TRANSITION, -1);
        ArrayList<String> ids = intent.getStringArrayListExtra(GeofencingClient.EXTRA_REQUEST_IDS);
        if (ids != null) {
            for (String id : ids) geofences.add(new Geofence.Builder().setRequestId(id).build());
        }
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return transition == -1;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return geofences;
    }
}
