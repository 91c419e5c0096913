// Stand-in for Google Play services' BitmapDescriptor (maps need the Play services app): the
// drawable resource of a marker icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
