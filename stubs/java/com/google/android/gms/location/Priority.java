// Stand-in for Google Play services' location Priority constants. Called members only.
package com.google.android.gms.location;

public final class Priority {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
}
