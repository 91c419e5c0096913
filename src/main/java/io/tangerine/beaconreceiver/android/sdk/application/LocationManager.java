/*
 * Keeps the newest location reported by any enabled provider once requestLocationUpdates runs, and
 * reports 0.0 for both coordinates until a first fix arrives.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Looper;

/**
 * The device position that logs carry, kept up to date from Android's location providers while
 * updates are requested. The host hands one to the SDK through setLocationManager.
 */
public class LocationManager implements LocationListener {
    private final android.location.LocationManager mManager;
    private Location mLocation;

    public LocationManager(Context context) {
        mManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public double getLatitude() {
        // Before any fix this returns 0.0, the same value as a real position on the equator.
        return mLocation == null ? 0.0 : mLocation.getLatitude();
    }

    public double getLongitude() {
        return mLocation == null ? 0.0 : mLocation.getLongitude();
    }

    @SuppressLint("MissingPermission")
    public void requestLocationUpdates() {
        // Only enabled providers are asked; each one's last fix replaces mLocation in list order,
        // and each then sends updates with no time or distance minimum, on the main thread.
        for (String provider : mManager.getProviders(true)) {
            Location last = mManager.getLastKnownLocation(provider);
            if (last != null) mLocation = last;
            mManager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
        }
    }

    public void removeLocationUpdates() {
        // Stops updates from every provider at once; mLocation keeps its last value.
        mManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
    }
}
