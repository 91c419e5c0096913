/*
 * Map-ready handler that stores the new map in the fragment and fixes its UI settings. Only zoom
 * gestures and the my-location button are left on. While the fragment still has a context, it
 * enables the my-location layer if coarse permission is held, and registers the fragment and
 * StoreMapInfoWindowListener instances as map handlers. It then moves the camera to the last
 * stored location and finally calls onMapConfigured.
 */
package app.store;

import android.content.pm.PackageManager;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

// マップ生成リスナ
public final class StoreMapReadyCallback implements OnMapReadyCallback {

  /**
   * 親Fragment
   */
  public final StoreMapFragment fragment;

  /**
   * コンストラクタ
   *
   * @param fragment 親Fragment
   */
  public StoreMapReadyCallback(final StoreMapFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onMapReady(@NonNull final GoogleMap googleMap) {
    // 生成されたマップを保持する。
    fragment.googleMap = googleMap;

    // 設定値
    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    final UiSettings uiSettings = googleMap.getUiSettings();
    uiSettings.setCompassEnabled(false); // コンパスボタン
    uiSettings.setZoomControlsEnabled(false); // ズームボタン
    uiSettings.setZoomGesturesEnabled(true); // ズームタッチ
    uiSettings.setMapToolbarEnabled(false); // ツールバー
    uiSettings.setTiltGesturesEnabled(false); // 傾き
    uiSettings.setMyLocationButtonEnabled(true); // 現在位置

    // コンテキストが取れなければ処理しない。
    if (null != fragment.getContext()) {
      // 権限許可の確認
      if (ContextCompat.checkSelfPermission(fragment.requireActivity(),
          android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        // setMyLocationEnabled needs a location permission and throws a SecurityException without
        // one, so it runs only after the coarse check.
        googleMap.setMyLocationEnabled(true);
      }

      googleMap.setInfoWindowAdapter(fragment);
      googleMap.setOnMarkerClickListener(fragment);
      googleMap.setOnInfoWindowClickListener(new StoreMapInfoWindowListener(fragment));
      // Click and close get separate listener objects. They hold only the final fragment
      // reference, so this behaves the same as sharing one.
      googleMap.setOnInfoWindowCloseListener(new StoreMapInfoWindowListener(fragment));

      // 位置情報を反映
      final Location location = StoreMapFragment.getLastLocation();
      // Without a stored location, the camera stays where the map starts.
      if (null != location) {
        StoreMapFragment.moveCameraTo(googleMap, location);
      }

      // 最後にサブクラスを通す
      fragment.onMapConfigured(googleMap);
    }
  }
}
