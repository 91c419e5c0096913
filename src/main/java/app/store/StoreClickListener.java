/*
 * Click handler for the store detail screen whose behaviour is fixed at construction by an integer
 * mode. Mode 0 opens directions to the fragment's store in the maps app, 1 opens the dialer with
 * its phone number, and 2 opens the store's web page in WebActivity. Any other value handles the
 * favorite button. Every mode does nothing while the fragment has no store.
 */
package app.store;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.galletor.tabioapp.model.Store;
import com.galletor.tabioapp.web.WebActivity;

import api.ApiClient;
import app.model.UserAccount;
import text.StringUtils;
import io.realm.Realm;

import java.util.Objects;

/**
 * 店舗アクションリスナ
 */
@SuppressLint("CheckResult")
public final class StoreClickListener implements View.OnClickListener {

  /**
   * モード選択
   */
  public final int action;

  /**
   * 親Fragment
   */
  public final StoreFragment detailFragment;

  /**
   * コンストラクタ
   *
   * @param fragment  親Fragment
   * @param mode  モード選択
   */
  public StoreClickListener(final StoreFragment fragment, final int mode) {
    this.action = mode;
    this.detailFragment = fragment;
  }

  /**
   * リスナ処理
   *
   * @param v 対象View
   */
  @Override
  public void onClick(final View v) {
    // Each case reads detailFragment.store when the click happens, not at construction, so the
    // listener can be attached before the store is set.
    switch (action) {
      case 0: {
        if (null != detailFragment.store) {
          final Intent intent = new Intent();
          intent.setAction(Intent.ACTION_VIEW);
          intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
          // The daddr query gives the store's latitude and longitude joined by a comma as the
          // destination, e.g. daddr=35.68,139.76.
          intent.setData(Uri.parse("http://maps.google.com/maps?daddr=" + detailFragment.store.latitude + "," + detailFragment.store.longitude));
          detailFragment.startActivity(intent);
        }
      }
      break;
      case 1: {
        if (null != detailFragment.store) {
          // ACTION_DIAL only fills the number into the dialer; the user still places the call, so
          // no call permission is needed.
          final Uri num = Uri.parse("tel:" + detailFragment.store.tel);
          final Intent intent = new Intent(Intent.ACTION_DIAL, num);
          detailFragment.startActivity(intent);
        }
      }
      break;
      case 2: {
        if (null != detailFragment.store) {
          // The store name and URL become the web screen's title and address extras, and the
          // logged-in-user extra is set to true.
          final Intent intent = new Intent(detailFragment.requireActivity(), WebActivity.class);
          intent.putExtra("INTENT_WEBVIEW_TITLE", null != detailFragment.store ? detailFragment.store.name : null);
          intent.putExtra("INTENT_WEBVIEW_URL", null != detailFragment.store ? detailFragment.store.url : null);
          intent.putExtra("INTENT_WEBVIEW_AS_LOGGED_IN_USER", true);
          detailFragment.startActivity(intent);
        }
      }
      break;
      default: {
        if (null != detailFragment.store) {
          final Realm realm = Realm.getDefaultInstance();
          // Nothing happens when no user is signed in. If the user's favorite is this store,
          // updateFavorite(true) is called. If another favorite with a non-blank name is stored,
          // only a confirmation dialog tagged "favorite" is shown and nothing is changed here.
          // Otherwise updateFavorite(false) is called.
          final UserAccount user = ApiClient.currentUser(realm);
          if (null != user) {
            final Store store = Objects.requireNonNull(detailFragment.store);
            final Number favoriteStoreId = user.favoriteStoreId;
            // favoriteStoreId is a Number compared through intValue, e.g. a stored 12 matches a
            // store whose storeId is 12.
            if (null != favoriteStoreId && favoriteStoreId.intValue() == store.storeId) {
              // 既にお気に入り店舗に登録済み。
              detailFragment.updateFavorite(true);
            } else if (Objects.nonNull(user.favoriteStoreId) && Objects.nonNull(user.favoriteStoreName) && !StringUtils.isBlank(user.favoriteStoreName)) {
              // 選択した店舗ではないが何か登録済み。
              ApiClient.createDialog(
                  "すでに他の店舗をお気に入り\n登録しております",
                  "この店舗をお気に入り店舗に\n登録しますか？",
                  "はい", "いいえ", "favorite")
                  .show(detailFragment.requireActivity().getSupportFragmentManager(), "favorite");
            } else {
              // 何も登録されていない
              detailFragment.updateFavorite(false);
            }
          }
          // The Realm opened for the user lookup is closed here whether or not a user was found.
          realm.close();
        }
      }
      break;
    }
  }
}
