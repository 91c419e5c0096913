// Stand-in for Google Play services' LocationCallback (not usable without the Play services app).
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
