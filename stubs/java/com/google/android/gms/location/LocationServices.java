// Stand-in for Google Play services' LocationServices (not usable without the Play services app):
// hands out the location and geofencing stand-ins. Called members only.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    private static GeofencingClient geofencingClient;

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    /** One client for the process, as the geofences live in Play services, not in a client. */
    public static synchronized GeofencingClient getGeofencingClient(Context context) {
        // Later calls ignore their context.
        if (geofencingClient == null) geofencingClient = new GeofencingClient(context);
        return geofencingClient;
    }
}
