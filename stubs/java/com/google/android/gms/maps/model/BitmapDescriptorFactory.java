// Stand-in for Google Play services' BitmapDescriptorFactory (maps need the Play services app).
// Called members only.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
