/*
 * List row view for one store, built entirely in its constructor. It inflates the store_item
 * layout into itself, then fills in the name, operating time and a distance with its unit. The top
 * divider is always hidden, and the bottom one follows the caller's flag. A tap on the inner self
 * view is forwarded to the listener set later through setOnStoreItemViewListener; taps before one
 * is set are dropped.
 */
package app.store;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.galletor.tabioapp.R;
import com.galletor.tabioapp.model.Store;

import text.StringUtils;

/**
 * 店舗項目
 */
@SuppressLint("ViewConstructor")
public final class StoreItemView extends FrameLayout {

  /**
   * 店舗
   */
  public final Store store;
  /**
   * 上の区切り線表示有無
   */
  public final boolean showTopDivider;
  /**
   * 下の区切り線表示有無
   */
  public final boolean showBottomDivider;
  /**
   * リスナ
   */
  public OnStoreItemViewListener listener;

  /**
   * コンストラクタ
   *
   * @param store      店舗
   * @param context    コンテキスト
   * @param dividerFlg 区切り線表示有無
   */
  @MainThread
  public StoreItemView(@NonNull final Store store,
                       @NonNull final FragmentActivity context,
                       final boolean dividerFlg) {
    // A null attribute set is passed because this view is only created in code.
    super(context, null);

    this.store = store;
    showTopDivider = false;
    showBottomDivider = dividerFlg;

    final LayoutInflater inflater = LayoutInflater.from(context);
    // attachToRoot true places the inflated views under this FrameLayout, which is what lets the
    // findViewById calls below find them.
    inflater.inflate(R.layout.store_item, this, true);
    setClickable(true);
    setFocusable(true);

    // 子View
    ((FrameLayout) findViewById(R.id.self)).setOnClickListener(v -> {
      // The field is read at tap time, so a listener assigned after construction still receives
      // clicks.
      if (null != listener) {
        listener.onStoreItemViewClick(this);
      }
    });

    // 各項目
    final TextView label = findViewById(R.id.name_label);
    final TextView statusLabel = findViewById(R.id.sub_label);
    final View distance = findViewById(R.id.distance_view);
    final TextView distanceLabel = findViewById(R.id.distance_label);
    final TextView distanceUnit = findViewById(R.id.distance_unit_label);
    final View topDivider = findViewById(R.id.top_divider);
    final View bottomDivider = findViewById(R.id.bottom_divider);

    // 値の反映
    label.setText(this.store.brandAndName());
    statusLabel.setText(this.store.operationTime);
    // 距離
    // 距離が計算されない店舗もあるため、その場合は表示しない。
    distance.setVisibility(null != this.store.distance && !StringUtils.isBlank(this.store.distance) ? VISIBLE : GONE);
    // 距離単位を考慮する。
    String distanceText = null;
    // The distance string is parsed only when it is non-blank, since the row is hidden otherwise.
    if (distance.getVisibility() == VISIBLE) {
      // Distances are in metres.
      final double calcDistance = Double.parseDouble(this.store.distance);
      // Values over 1000 metres switch to km. E.g. 2345.6 rounds to 2346, and 2346/1000 = 2.346
      // casts to 2, which is not over 100, so "2.3" is shown. 150400 gives 150 and shows "150".
      // 850.4 shows "850" in m, and exactly 1000 shows "1000" m.
      if (calcDistance > 1000.0) {
        // Kmを表示
        final int kmDistance = (int) (Math.rint(calcDistance) / 1000.0);
        if (kmDistance > 100) {
          // 整数表示
          distanceText = String.valueOf(kmDistance);
        } else {
          // 小数点以下1桁で表示
          distanceText = String.format("%.01f", (float) (calcDistance / 1000.0));
        }
      } else {
        // mを表示
        final int mDistance = (int) Math.rint(calcDistance);
        distanceText = String.valueOf(mDistance);
      }
    }
    distanceLabel.setText(distanceText);

    String distanceUnitText = null;
    // The unit uses the same over-1000 test as the number, so "km" or "m" always matches the value
    // above. When the distance row is hidden, both labels are set to null.
    if (distance.getVisibility() == VISIBLE) {
      distanceUnitText = (Double.parseDouble(this.store.distance) > 1000.0) ?
          "km" :
          "m";
    }
    distanceUnit.setText(distanceUnitText);

    // 区切り線の表示有無を設定する。
    topDivider.setVisibility(showTopDivider ? VISIBLE : GONE);
    // showBottomDivider holds the constructor's dividerFlg.
    bottomDivider.setVisibility(showBottomDivider ? VISIBLE : GONE);
  }

  /**
   * リスナ設定
   *
   * @param listener リスナ
   */
  @MainThread
  public void setOnStoreItemViewListener(@NonNull final OnStoreItemViewListener listener) {
    // Only one listener is kept; a new call replaces the earlier one.
    this.listener = listener;
  }

  /**
   * 店舗
   */
  @AnyThread
  @NonNull
  public Store getStore() {
    return store;
  }

  /**
   * セルの上部の区切り線の有無設定をもつか否か
   */
  @AnyThread
  public boolean getShowTopDivider() {
    return showTopDivider;
  }

  /**
   * セルの下部の区切り線の有無設定をもつか否か
   */
  @AnyThread
  public boolean getShowBottomDivider() {
    return showBottomDivider;
  }
}
