/*
 * Opens the store list for one search method. The kind picks the search type. A tap builds an
 * intent for StoresActivity with the row's title, that search type and, when StoreMapFragment has
 * one, the last known location. The intent is started from the fragment.
 */
package androidx.recyclerview.widget;

import android.content.Intent;
import android.location.Location;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.store.SearchType;
import app.store.StoreMapFragment;
import app.ui2.ValueListener;
import com.galletor.tabioapp.store.StoreSearchFragment;
import com.galletor.tabioapp.store.StoresActivity;

/**
 * 店舗検索の項目リスナ: 0 現在地, 1 エリア, 2 ブランド。選んだ検索方法の店舗リスト画面を開く。
 */
public final class ListItemViewListener implements ValueListener {

  public final StoreSearchFragment fragment;

  public final int kind;

  public ListItemViewListener(final StoreSearchFragment fragment, final int kind) {
    this.fragment = fragment;
    this.kind = kind;
  }

  @MainThread
  @Override
  public void onValues(@NonNull final String title, @Nullable final String value) {
    // requireActivity throws IllegalStateException if the fragment is no longer attached when the
    // row is tapped.
    final Intent intent = new Intent(fragment.requireActivity(), StoresActivity.class);
    intent.putExtra("INTENT_STORES_TITLE", title);
    // Kind 0 gives BY_LOCATION and 1 gives BY_AREA; any other value, for example 2, gives
    // BY_BRAND.
    intent.putExtra("INTENT_STORES_SEARCH_TYPE",
        kind == 0 ? SearchType.BY_LOCATION : kind == 1 ? SearchType.BY_AREA : SearchType.BY_BRAND);
    final Location location = StoreMapFragment.getLastLocation();
    // With no last location the extra is left out entirely rather than put as null.
    if (null != location) {
      intent.putExtra("INTENT_STORES_LOCATION", location);
    }
    fragment.startActivity(intent);
  }
}
