package db;

import app.model.UserAccount;
import app.store.StoreFragment;

import io.realm.v_2;
import io.realm.w_2;

/**
 * お気に入り店舗の保存: the server took the change, so the stored user gets the screen's store as
 * its favourite, or none when it was removed.
 */
public final class FavoriteTransaction implements v_2 {

  public final boolean removed;

  public final UserAccount user;

  public final StoreFragment fragment;

  public FavoriteTransaction(final boolean removed, final UserAccount user, final StoreFragment fragment) {
    this.removed = removed;
    this.user = user;
    this.fragment = fragment;
  }

  /**
   * Id and name are always set or cleared together, so they never disagree.
   */
  @Override
  public void d(final w_2 realm) {
    if (removed) {
      user.setFavoriteStoreId(null);
      user.setFavoriteStoreName(null);
    } else {
      // Reads the fragment's store when the transaction runs, so that store must not be null then.
      user.setFavoriteStoreId(fragment.store.storeId);
      user.setFavoriteStoreName(fragment.store.name);
    }
  }
}
