/*
 * Rx mapping step that ignores the Event's contents and records the favorite state given at
 * construction. It opens the default Realm, reads the current user, and hands a
 * FavoriteTransaction built from the flag, that user and the parent fragment to the realm's J
 * method. It then emits Unit.
 */
package app.store;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import api.ApiClient;
import app.model.UserAccount;

import db.FavoriteTransaction;
import io.reactivex.rxjava3.functions.Function;
import io.realm.Realm;
import kotlin.Unit;
import api.Event;

import org.json.JSONException;

/**
 * お気に入り非同期処理コールバック
 */
@SuppressLint("CheckResult")
public final class FavoriteUpdateFunction implements Function<Event, Unit> {

  /**
   * お気に入り登録状態
   */
  public final boolean favorite;

  /**
   * 親画面
   */
  public final StoreFragment detailFragment;

  /**
   * コンストラクタ
   *
   * @param favorite お気に入り登録状態
   * @param fragment 親画面
   */
  public FavoriteUpdateFunction(final boolean favorite, final StoreFragment fragment) {
    this.favorite = favorite;
    this.detailFragment = fragment;
  }

  /**
   * 処理を実行する。<br/>
   * お気に入り店舗設定情報の更新を行う。<br/>
   *
   * @param obj 通知オブジェクト
   */
  @NonNull
  @Override
  public Unit apply(@NonNull final Event obj) throws JSONException {
    // お気に入り店舗設定情報の更新
    final Realm realm = Realm.getDefaultInstance();
    // The finally block closes the Realm opened just above even when the user lookup or the J call
    // throws, so each apply call releases its own instance.
    try {
      final UserAccount user = ApiClient.currentUser(realm);
      realm.J(new FavoriteTransaction(favorite, user, detailFragment));
    } finally {
      realm.close();
    }

    return Unit.INSTANCE;
  }
}
