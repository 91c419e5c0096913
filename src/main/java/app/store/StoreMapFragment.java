/*
 * Base fragment for map screens that show stores as markers. onCreate sets up the location client,
 * a permission launcher whose results go to StoreMapInfoWindowListener, and a
 * StoreMapReadyCallback that stores the map in googleMap when it is ready. The stores list is
 * shared by marker lookup, info window building and info window clicks. The last known location is
 * kept in the lastLocation field of the object d_2.D() returns. Subclasses hook in through
 * onMapConfigured, which runs after the map is wired.
 */
package app.store;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.AnyThread;
import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.ui.BaseFragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galletor.tabioapp.R;
import com.galletor.tabioapp.model.Store;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import logging.DebugLogger;

import java.util.List;

/**
 * 店舗マップ画面Fragment
 */
@SuppressWarnings({"unchecked"})
public abstract class StoreMapFragment extends BaseFragment implements GoogleMap.InfoWindowAdapter,
    GoogleMap.OnMarkerClickListener {

  /**
   * 位置情報取得クライアント
   */
  public FusedLocationProviderClient locationClient;

  /**
   * 位置許可要求用ランチャ
   */
  public ActivityResultLauncher<String[]> locationPermissionLauncher;

  /**
   * イベント管理
   */
  public final CompositeDisposable disposables = new CompositeDisposable();

  /**
   * Googleマップ
   */
  public GoogleMap googleMap;

  // Created in onCreate. When it runs, it stores the map in googleMap, wires this fragment's
  // marker and info window handlers, and moves the camera.
  public OnMapReadyCallback mapReadyCallback;

  /**
   * マップ上のマーカ選択中情報
   */
  public Marker selectedMarker;

  /**
   * 検索中の店舗リスト
   */
  public List<Store> stores;

  /**
   * {@inheritDoc}
   */
  @Override
  @CallSuper
  public void onCreate(@Nullable final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Both the location client and the permission launcher are set up here.
    // registerForActivityResult must run before the fragment is started, so the launcher cannot be
    // registered lazily when permission is first requested.
    locationClient = LocationServices.getFusedLocationProviderClient(requireActivity());

    // Listeners
    locationPermissionLauncher =
        registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
            new StoreMapInfoWindowListener(this));
    mapReadyCallback = new StoreMapReadyCallback(this);
  }

  /**
   * マーカをクリックした時
   *
   * @param marker マーカ
   * @return true/false
   */
  @Override
  public final boolean onMarkerClick(@NonNull final Marker marker) {
    // ログ出力
    marker.toString();
    DebugLogger.log(new Object[0]);

    // 現在のマーカを解除。
    if (null != selectedMarker) {
      // Only one marker is highlighted at a time: the previous selection gets the default icon
      // back before the tapped marker gets the selected one.
      selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.store_marker_default));
    }
    // 選択したマーカ反映。
    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.store_marker_selected));
    // 表示分も反映。
    marker.showInfoWindow();
    selectedMarker = marker;

    // Returning false lets the map also run its default click behaviour, which centres the camera
    // on the marker and shows its info window.
    return false;
  }

  /**
   * マップが作成されたら呼ばれる。
   *
   * @param googleMap GoogleMap
   */
  @UiThread
  public void onMapConfigured(@NonNull final GoogleMap googleMap) {
  }

  // Never supplies contents. When getInfoWindow also returns null, the map falls back to its
  // default window.
  @Nullable
  @Override
  public final View getInfoContents(@NonNull final Marker marker) {
    return null;
  }

  // Builds the whole info window from store_info_window, showing the brand and name of the store
  // found by the marker's position. It returns null when there is no list, no matching store, or
  // no attached activity.
  @Nullable
  @Override
  public final View getInfoWindow(@NonNull final Marker marker) {
    if (null == stores) {
      return null;
    }

    final Store store = findStoreByMarker(marker, stores);
    if (null != store && null != getActivity()) {
      final LayoutInflater inflater = LayoutInflater.from(requireActivity());
      // The view is inflated without a parent because the map draws the returned view itself.
      final View rootView = inflater.inflate(R.layout.store_info_window, null);

      final TextView label = rootView.findViewById(R.id.name_label);
      label.setText(store.brandAndName());

      return rootView;
    }
    return null;
  }

  /**
   * 位置取得許可を要求する。
   */
  @MainThread
  public final void requestLocationPermission() {
    // 無条件に両方を要求する
    locationPermissionLauncher.launch(new String[]{
        android.Manifest.permission.ACCESS_COARSE_LOCATION,
        android.Manifest.permission.ACCESS_FINE_LOCATION,
    });
  }

  /**
   * 検索した店舗リストを保持し、マップ上にマーカを反映する。
   *
   * @param stores 店舗リスト
   */
  @MainThread
  public final void showStoreList(@NonNull final List<Store> stores) {
    // The list is kept even before the map is ready, so later lookups work. Markers are added only
    // if googleMap is already set, because StoreMapReadyCallback does not add them itself. This
    // method does not remove earlier markers.
    this.stores = stores;
    if (null != googleMap) {
      addStoreMarkers(this, googleMap, stores);
    }
  }

  // ---------------------------------------------------------------------------------------------
  // static
  // ---------------------------------------------------------------------------------------------

  @AnyThread
  @Nullable
  public static Location getLastLocation() {
    // setLastLocation writes the same field this reads.
    return com.bumptech.glide.d_2.D().lastLocation;
  }

  /**
   * マーカに対応する店舗を見つける。
   *
   * @param marker マーカ
   * @param stores 一覧リスト
   * @return 該当店舗
   */
  @AnyThread
  @Nullable
  public static Store findStoreByMarker(@NonNull final Marker marker, @NonNull final List<Store> stores) {
    // Matching is by exact LatLng equality between the store's coordinates and the marker
    // position. If two stores share coordinates, the first one in the list wins.
    for (Store object : stores) {
      final LatLng location = new LatLng(object.latitude, object.longitude);
      if (location.equals(marker.getPosition())) {
        return object;
      }
    }
    return null;
  }

  /**
   * 最後に取得した位置情報を反映する。
   *
   * @param location 位置情報
   */
  @AnyThread
  public void setLastLocation(@Nullable final Location location) {
    com.bumptech.glide.d_2.D().lastLocation = location;
  }

  /**
   * マップ上にマーカを反映する。
   *
   * @param googleMap マップ
   * @param stores    店舗リスト
   */
  @MainThread
  public static void addStoreMarkers(@NonNull final StoreMapFragment fragment,
                                     @NonNull final GoogleMap googleMap,
                                     @NonNull final List<Store> stores) {
    // 店舗ごとのマーカを表示
    for (Store object : stores) {
      // Every marker starts with the default icon, which is the state that onMarkerClick and
      // onInfoWindowClose restore.
      final MarkerOptions options = new MarkerOptions()
          .position(new LatLng(object.latitude, object.longitude))
          .icon(BitmapDescriptorFactory.fromResource(R.drawable.store_marker_default));
      final Marker marker = googleMap.addMarker(options);
      if (null != marker) {
        // The map shows only one info window at a time, so calling showInfoWindow on each new
        // marker leaves only the last one added open.
        marker.showInfoWindow();
      }
    }
  }

  /**
   * カメラ位置を移動させる。<br/>
   * 即時移動で、アニメーション処理しない。
   *
   * @param googleMap マップ
   * @param location  位置情報
   */
  @MainThread
  public static void moveCameraTo(@NonNull final GoogleMap googleMap, @NonNull final Location location) {
    // Zoom level 16 with zero tilt and bearing gives a flat, north-up view, and moveCamera jumps
    // there without animation.
    final CameraUpdate cameraUpdate = CameraUpdateFactory
        .newCameraPosition(new CameraPosition(new LatLng(
            location.getLatitude(),
            location.getLongitude()),
            16.0f,
            0.0f,
            0.0f));
    googleMap.moveCamera(cameraUpdate);
  }
}
