/*
 * Handles three map-screen events for a StoreMapFragment. A tap on a store's info window opens
 * StoreActivity for the matching store, and closing an info window resets the selected marker. The
 * location permission result updates the stored authorization status and last location. On grant,
 * it asks the fused location client for one high-accuracy fix and stores it, or stores null when
 * no fix comes back. On denial, it stores null at once.
 */
package app.store;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.activity.result.ActivityResultCallback;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.Priority;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.galletor.tabioapp.R;
import com.galletor.tabioapp.model.Store;
import com.galletor.tabioapp.store.StoreActivity;

import kotlin.jvm.functions.Function1;
import logging.DebugLogger;

import java.util.Map;

// マップ関係リスナ
public final class StoreMapInfoWindowListener
    implements
    GoogleMap.OnInfoWindowClickListener,
    GoogleMap.OnInfoWindowCloseListener,
    ActivityResultCallback<Map<String, Boolean>> {

  /**
   * 親Fragment
   */
  public final StoreMapFragment storeMapFragment;

  /**
   * コンストラクタ
   *
   * @param fragment 親Fragment
   */
  public StoreMapInfoWindowListener(final StoreMapFragment fragment) {
    this.storeMapFragment = fragment;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onInfoWindowClick(@NonNull final Marker marker) {
    // Stores never passed to showStoreList cannot be found, so info window taps are ignored until
    // the list is set.
    if (null != storeMapFragment.stores) {
      final Store store = StoreMapFragment.findStoreByMarker(marker, storeMapFragment.stores);
      if (null != store) {
        final Intent intent = new Intent(storeMapFragment.requireActivity(), StoreActivity.class);
        intent.putExtra("INTENT_STORE", store);
        storeMapFragment.startActivity(intent);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onInfoWindowClose(@NonNull final Marker marker) {
    // Restores the default icon and clears selectedMarker, so the next onMarkerClick has no
    // earlier marker to reset.
    if (null != storeMapFragment.selectedMarker) {
      storeMapFragment.selectedMarker.setIcon(BitmapDescriptorFactory
          .fromResource(R.drawable.store_marker_default));
    }
    storeMapFragment.selectedMarker = null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onActivityResult(final Map<String, Boolean> map) {
    // ログ出力
    map.toString();
    DebugLogger.log(new Object[0]);

    final Boolean coarseLocation = map.get(Manifest.permission.ACCESS_COARSE_LOCATION);
    // Only the coarse entry decides the outcome, and a missing entry counts as refused. E.g.
    // {coarse: true, fine: false}, the approximate-location choice, still takes the granted path.
    final boolean isAuthorized = coarseLocation != null && coarseLocation;

    if (isAuthorized) {
      // 許可された
      com.bumptech.glide.d_2.D().authorizationStatus = PackageManager.PERMISSION_GRANTED;

      // Both functions end in setLastLocation, one with the fix and one with null, so after any
      // outcome the stored location reflects the latest attempt.
      final Function1<Location, Void> callback = location -> {
        storeMapFragment.setLastLocation(location);
        return null;
      };
      final Function1<Exception, Void> errback = exception -> {
        // 現在位置が取得できない
        storeMapFragment.setLastLocation(null);
        return null;
      };
      final CancellationTokenSource tokenSource = new CancellationTokenSource();
      // getCurrentLocation requires at least one location permission to be held, so with neither
      // held the errback stores null and no request is made.
      if (ContextCompat.checkSelfPermission(storeMapFragment.requireActivity(),
          Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
          ContextCompat.checkSelfPermission(storeMapFragment.requireActivity(),
              Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        // 何らかの方法で権限がないことをErrback側に伝え、処理を中断させる
        errback.invoke(new SecurityException("GPS:Location permission not granted"));
      } else {
        // 権限が確認できた場合のみ取得を開始する
        // 取得結果に応じて成功側・失敗側へ振り分ける
        final Function1<Location, Void> onLocation = location -> {
          // getCurrentLocation can succeed with a null Location when no fix is available, so that
          // case is sent to the errback to store null as well.
          if (null != location) {
            callback.invoke(location);
          } else {
            errback.invoke(new IllegalStateException());
          }
          return null;
        };
        // PRIORITY_HIGH_ACCURACY asks for the most precise fix available. Each
        // FunctionCallbackListener passes the Location or the Exception straight to the wrapped
        // function.
        final Task<Location> locationTask = storeMapFragment.locationClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, tokenSource.getToken());
        locationTask.addOnSuccessListener(new FunctionCallbackListener(onLocation))
            .addOnFailureListener(new FunctionCallbackListener(errback));
      }
    } else {
      // 許可されなかった
      com.bumptech.glide.d_2.D().authorizationStatus = PackageManager.PERMISSION_DENIED;
      // The denied path skips any location request and clears the stored location.
      storeMapFragment.setLastLocation(null);
    }
  }
}
