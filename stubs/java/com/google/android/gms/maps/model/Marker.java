// Stand-in for Google Play services' Marker (maps need the Play services app): an icon on the
// GoogleMap stand-in's view that opens its info window when tapped. Called members only.
package com.google.android.gms.maps.model;

import android.widget.ImageView;

public final class Marker {
    private final LatLng position;
    /** The icon on the map; the map shows the info window through the listener it sets. */
    public final ImageView view;
    private final Runnable showInfoWindow;

    public Marker(LatLng position, ImageView view, Runnable showInfoWindow) {
        this.position = position;
        this.view = view;
        this.showInfoWindow = showInfoWindow;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        view.setImageResource(icon.resourceId);
    }

    public void showInfoWindow() {
        showInfoWindow.run();
    }
}
