/*
 * Receives the StoreItemView that was tapped, so one listener serves many rows.
 */
package app.store;

/**
 * 店舗項目のクリックリスナ
 */
public interface OnStoreItemViewListener {

  void onStoreItemViewClick(StoreItemView view);
}
