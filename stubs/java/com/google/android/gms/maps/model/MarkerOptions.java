// Stand-in for Google Play services' MarkerOptions (maps need the Play services app). Called
// members only.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    public LatLng position;
    public BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
