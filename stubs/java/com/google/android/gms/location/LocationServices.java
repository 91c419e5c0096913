// Stand-in for Google Play services' LocationServices (not usable without the Play services app):
// hands out the location client stand-in. Called members only.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
