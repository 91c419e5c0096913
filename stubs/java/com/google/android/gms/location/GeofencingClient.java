// Stand-in for Google Play services' GeofencingClient (not usable without the Play services app):
// watches the device position through Android's LocationManager and, when it enters a geofence,
// sends the registered PendingIntent with the transition and the geofence's request id, which
// GeofencingEvent.fromIntent reads back. Called members only.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GeofencingClient implements LocationListener {
    static final String EXTRA_TRANSITION = "gms.geofence.transition";
    static final String EXTRA_REQUEST_IDS = "gms.geofence.request_ids";
    private final Context context;
    private final List<Geofence> geofences = new ArrayList<>();
    private final Set<String> inside = new HashSet<>();
    private PendingIntent pendingIntent;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    @SuppressLint("MissingPermission")
    public synchronized Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
        // Geofences are appended, so one re-added under a known request id is kept twice, whereas
        // Play services replaces a geofence with the same id.
        geofences.addAll(request.geofences);
        pendingIntent = intent;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            manager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
        }
        return Tasks.forResult(null);
    }

    /**
     * The intent is ignored and every geofence is dropped, unlike Play services, which removes
     * only the geofences added with that PendingIntent.
     */
    public synchronized Task<Void> removeGeofences(PendingIntent intent) {
        geofences.clear();
        inside.clear();
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        return Tasks.forResult(null);
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        ArrayList<String> entered = new ArrayList<>();
        for (Geofence geofence : geofences) {
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    geofence.latitude, geofence.longitude, distance);
            if (distance[0] > geofence.radius) {
                inside.remove(geofence.requestId);
            } else if (inside.add(geofence.requestId)
                    && (geofence.transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                entered.add(geofence.requestId);
            }
        }
        if (entered.isEmpty() || pendingIntent == null) return;
        Intent fill = new Intent()
                .putExtra(EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                .putStringArrayListExtra(EXTRA_REQUEST_IDS, entered);
        try {
            pendingIntent.send(context, 0, fill);
        } catch (PendingIntent.CanceledException ignored) {
        }
    }
}
