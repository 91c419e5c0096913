// Stand-in for Google Play services' fused location client (not usable without the Play services
// app): answers from Android's LocationManager providers. Called members only.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.core.os.CancellationSignal;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FusedLocationProviderClient {
    private final Context context;
    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        this.context = context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** One fresh fix from GPS for high accuracy (when enabled), else from the network provider. */
    @SuppressLint("MissingPermission")
    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>(token);
        String provider = priority == Priority.PRIORITY_HIGH_ACCURACY
                && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        CancellationSignal signal = new CancellationSignal();
        token.onCanceledRequested(signal::cancel);
        LocationManagerCompat.getCurrentLocation(manager, provider, signal,
                ContextCompat.getMainExecutor(context), source::trySetResult);
        return source.getTask();
    }
}
