// Stand-in for Google Play services' map UiSettings (maps need the Play services app): keeps the
// settings. Called members only.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean compassEnabled = true;
    boolean zoomControlsEnabled;
    boolean zoomGesturesEnabled = true;
    boolean mapToolbarEnabled = true;
    boolean tiltGesturesEnabled = true;
    boolean myLocationButtonEnabled = true;

    public void setCompassEnabled(boolean enabled) { compassEnabled = enabled; }

    public void setZoomControlsEnabled(boolean enabled) { zoomControlsEnabled = enabled; }

    public void setZoomGesturesEnabled(boolean enabled) { zoomGesturesEnabled = enabled; }

    public void setMapToolbarEnabled(boolean enabled) { mapToolbarEnabled = enabled; }

    public void setTiltGesturesEnabled(boolean enabled) { tiltGesturesEnabled = enabled; }

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButtonEnabled = enabled; }
}
