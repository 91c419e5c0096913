// Stand-in for Google Play services' SupportMapFragment (maps need the Play services app): a
// fragment showing one GoogleMap stand-in, handed to callers once its view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(inflater.getContext());
        return map.view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        for (OnMapReadyCallback callback : pending) view.post(() -> callback.onMapReady(map));
        pending.clear();
    }

    /** Calls back on the main thread once the map is ready. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null && getView() != null) {
            getView().post(() -> callback.onMapReady(map));
        } else {
            pending.add(callback);
        }
    }
}
