/*
 * Rx mapping step that turns a response Event into a list of Store objects, built from the array
 * that d_2.V returns for the event body and the key "store". Mode 0, the shared
 * FIRST_STORE_PARSER, keeps at most the first element. Any other mode, such as STORE_LIST_PARSER,
 * keeps every element in order. Both modes return an empty list, not null, when no array comes
 * back.
 */
package app.store;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.galletor.tabioapp.model.Store;

import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.Event;

/**
 * 店舗リストパーサ
 */
@SuppressWarnings("unused")
@SuppressLint("CheckResult")
public final class StoreListParser implements Function<Event, ArrayList<Store>> {

  /**
   * 最初の1レコードだけ戻す。
   */
  public static final StoreListParser FIRST_STORE_PARSER = new StoreListParser(0);

  /**
   * 検索結果配列を戻す。
   */
  public static final StoreListParser STORE_LIST_PARSER = new StoreListParser(1);

  /**
   * モード選択
   */
  public final int mode;

  /**
   * コンストラクタ
   *
   * @param mode モード
   */
  public StoreListParser(final int mode) {
    this.mode = mode;
  }

  /**
   * 処理を実行する。
   */
  @NonNull
  @Override
  public ArrayList<Store> apply(@NonNull final Event obj) throws JSONException {
    // Both branches call parseResponse, which does the real mode switch itself.
    switch (mode) {
      case 0:
        return parseResponse(obj);
      default:
        return parseResponse(obj);
    }
  }

  /**
   * レスポンスをパースする
   *
   * @param resp レスポンスEvent
   * @return 該当ArrayList
   */
  @NonNull
  public ArrayList<Store> parseResponse(@NonNull final Event resp) throws JSONException {
    final ArrayList<Store> stores = new ArrayList<>();
    switch (mode) {
      case 0: {
        final JSONArray data = com.bumptech.glide.d_2.V(resp.body, "store");
        // A missing or empty array leaves the list empty rather than failing.
        if (null != data && data.length() > 0) {
          final JSONObject jsonObject = data.getJSONObject(0);
          stores.add(new Store(jsonObject));
        }
      }
      break;
      case 1:
      default: {
        final JSONArray data = com.bumptech.glide.d_2.V(resp.body, "store");
        if (null != data) {
          for (int count = 0, size = data.length(); count < size; count++) {
            // If an element is not a JSON object, getJSONObject throws JSONException, and apply
            // passes that on to the stream.
            final JSONObject obj = data.getJSONObject(count);
            stores.add(new Store(obj));
          }
        }
      }
      break;
    }
    return stores;
  }
}
