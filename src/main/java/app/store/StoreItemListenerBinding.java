package app.store;

import androidx.annotation.MainThread;

/**
 * 都道府県の項目リスナ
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
    // Holds the fragment and the value later cast to Region by StoresLauncher, so it must be a
    // Region.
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
    // Kind 0 means an area search, so payload must be a Region.
    final StoresLauncher listener =
        new StoresLauncher(owner, payload, 0);
    // Opens the prefecture picker; the actual navigation is done by the launcher once something is
    // picked.
    final StoreItemsSelectionFragment fragment = StoreItemsSelectionFragment.newInstance(StoreItemsSelectionFragment.MODE_PREFECTURES, StoreItemsSelectionFragment.REQUEST_DISPLAY_AREA, listener);
    fragment.show(owner.getChildFragmentManager(), fragment.getTag());
  }
}
