/*
 * Value listener that opens the store list screen for one chosen item, ignoring the title and
 * value it receives. Mode 0 treats item as a Region and starts an area search with its code and
 * label. Any other mode treats item as a BrandCode and starts a brand search with a fixed
 * per-brand title. Both paths attach the last stored location when there is one.
 */
package app.store;

import android.content.Intent;
import android.location.Location;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import kotlin.NoWhenBranchMatchedException;

import app.model.BrandCode;
import app.model.Region;
import com.galletor.tabioapp.store.StoresActivity;

import app.ui2.ValueListener;

/**
 * 店舗リスト画面呼び出しリスナ
 */
public final class StoresLauncher implements ValueListener {

  /**
   * モード
   */
  public final int kind;

  /**
   * 父画面
   */
  public final StoresFragment fragment;

  /**
   * アイテム
   */
  public final Object item;

  /**
   * コンストラクタ
   *
   * @param frag 父画面
   * @param arg  アイテム
   * @param kind モード
   */
  public StoresLauncher(final StoresFragment frag, final Object arg, final int kind) {
    this.kind = kind;
    this.fragment = frag;
    this.item = arg;
  }

  /**
   * 項目を選択する
   *
   * @param title タイトル
   * @param value 選択項目
   */
  @MainThread
  @Override
  public void onValues(@NonNull final String title, @Nullable final String value) {

    switch (kind) {
      case 0: {
        final Intent intent = new Intent(fragment.requireActivity(), StoresActivity.class);
        // For kind 0 the constructor must receive a Region; any other object throws
        // ClassCastException here.
        final Region item = (Region) this.item;
        intent.putExtra("INTENT_STORES_AREA_ID", item.code);
        intent.putExtra("INTENT_STORES_TITLE", item.getLabel());
        intent.putExtra("INTENT_STORES_SEARCH_TYPE", SearchType.BY_AREA);
        final Location location = StoreMapFragment.getLastLocation();
        // The location extra is optional, so without a stored fix the list screen gets no
        // INTENT_STORES_LOCATION extra.
        if (null != location) {
          intent.putExtra("INTENT_STORES_LOCATION", location);
        }
        fragment.startActivity(intent);
      }
      break;
      default: {
        final Intent intent = new Intent(fragment.requireActivity(), StoresActivity.class);
        final BrandCode item = (BrandCode) this.item;
        intent.putExtra("INTENT_STORES_BRAND_ID", item.code);
        // ブランドごとのタイトル
        final String brandTitle;
        // The title is picked by enum position, not by code. Ordinals 0 to 2 each have a fixed
        // title, and a BrandCode with a higher ordinal throws NoWhenBranchMatchedException.
        switch (item.ordinal()) {
          case 0:
            brandTitle = "くつした館";
            break;
          case 1:
            brandTitle = "Northfield";
            break;
          case 2:
            brandTitle = "Westbrook";
            break;
          default:
            throw new NoWhenBranchMatchedException();
        }
        intent.putExtra("INTENT_STORES_TITLE", brandTitle);
        intent.putExtra("INTENT_STORES_SEARCH_TYPE", SearchType.BY_BRAND);
        final Location location = StoreMapFragment.getLastLocation();
        if (null != location) {
          intent.putExtra("INTENT_STORES_LOCATION", location);
        }
        fragment.startActivity(intent);
      }
      break;
    }
  }
}
