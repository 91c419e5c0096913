package app.store;

import android.content.Intent;

import androidx.annotation.MainThread;

import com.galletor.tabioapp.store.StoreActivity;

/**
 * 店舗の項目リスナ
 */
public final class StoreItemListenerBinding implements OnStoreItemViewListener {

  /**
   * fragment
   */
  public final StoresFragment owner;

  /**
   * 選択カテゴリ
   */
  public final Object payload;

  /**
   * コンストラクタ
   *
   * @param owner fragment
   * @param payload  選択カテゴリ
   */
  public StoreItemListenerBinding(final StoresFragment owner, final Object payload) {
    // Holds the fragment and the store of the row.
    this.owner = owner;
    this.payload = payload;
  }

  /**
   * クリックイベント
   *
   * @param view 選択要素
   */
  @MainThread
  @Override
  public void onStoreItemViewClick(final StoreItemView view) {
    // Opens the tapped store, as the map's info window does.
    final Intent intent = new Intent(owner.requireActivity(), StoreActivity.class);
    intent.putExtra("INTENT_STORE", view.getStore());
    owner.startActivity(intent);
  }
}
