// Stand-in for Google Play services' GoogleMap (maps need the Play services app): keeps the camera
// and the markers, shows each marker's icon at its place around the camera target and one info
// window at a time, and calls the listeners as a map does. Called members only.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }

    final FrameLayout view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnInfoWindowCloseListener infoWindowCloseListener;
    private Marker infoWindowMarker;
    private View infoWindow;

    GoogleMap(Context context) {
        view = new FrameLayout(context);
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        infoWindowCloseListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView icon = new ImageView(view.getContext());
        if (options.icon != null) icon.setImageResource(options.icon.resourceId);
        Marker[] marker = new Marker[1];
        marker[0] = new Marker(options.position, icon, () -> showInfoWindow(marker[0]));
        // A tap selects the marker: unless the listener takes it, its window opens and the camera
        // centres on it.
        icon.setOnClickListener(v -> {
            if (markerClickListener != null && markerClickListener.onMarkerClick(marker[0])) return;
            marker[0].showInfoWindow();
            moveCamera(new CameraUpdate(new CameraPosition(options.position, camera.zoom, camera.tilt, camera.bearing)));
        });
        view.addView(icon, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        markers.add(marker[0]);
        place(icon, options.position, 0);
        return marker[0];
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        for (Marker marker : markers) place(marker.view, marker.getPosition(), 0);
        if (infoWindow != null) place(infoWindow, infoWindowMarker.getPosition(), 48);
    }

    /** Closes the open window (telling the close listener) and opens the marker's own; its own stays. */
    private void showInfoWindow(Marker marker) {
        if (infoWindow != null && infoWindowMarker == marker) return;
        if (infoWindow != null) {
            view.removeView(infoWindow);
            infoWindow = null;
            if (infoWindowCloseListener != null) infoWindowCloseListener.onInfoWindowClose(infoWindowMarker);
        }
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) window = infoWindowAdapter.getInfoContents(marker);
        // Without an adapter no window opens, whereas the real map shows a default window with the
        // marker's title.
        if (window == null) return;
        window.setOnClickListener(v -> {
            if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
        });
        view.addView(window, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        infoWindow = window;
        infoWindowMarker = marker;
        place(window, marker.getPosition(), 48);
    }

    /** Offsets a view from the centre by its distance from the camera target, in dp at the zoom. */
    private void place(View child, LatLng position, int aboveDp) {
        float density = view.getResources().getDisplayMetrics().density;
        // Linear in latitude, unlike the real map's Mercator projection, so markers drift
        // vertically away from the equator. At zoom 2 and density 1 this is 256 * 4 / 360 ≈ 2.84
        // px per degree.
        double pxPerDegree = 256 * Math.pow(2, camera.zoom) / 360 * density;
        child.setTranslationX((float) ((position.longitude - camera.target.longitude) * pxPerDegree));
        child.setTranslationY((float) ((camera.target.latitude - position.latitude) * pxPerDegree - aboveDp * density));
    }
}
