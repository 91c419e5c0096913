/*
 * Feeds a RecyclerView with either product items or notifications from one untyped list, with the
 * mode fixed per adapter by viewType. onCreateViewHolder inflates the matching row layout, looks
 * up its child views once and wraps them in a holder whose root gets a ClickDispatcher carrying
 * this adapter. onBindViewHolder then casts the list entry at the position to Item or Notification
 * and fills that holder. The list can be replaced or appended to from outside, so getItemCount
 * reads it afresh on every call.
 */
package app.items;

import app.callback.ItemClickCallback;
import app.ui.click.ClickDispatcher;
import app.util.AppUtils;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.galletor.tabioapp.R;
import com.galletor.tabioapp.model.Item;
import com.galletor.tabioapp.model.Notification;

import java.util.ArrayList;

import items.ItemViewHolder;
import notifications.NotificationViewHolder;
import text.StringUtils;
import util.DateUtils;

public final class ItemAdapter extends RecyclerView.Adapter {
  // 0 shows items, any other value shows notifications.
  public int viewType;

  /**
   * Entries must match viewType: Item objects when viewType is 0, Notification objects otherwise,
   * or the cast in onBindViewHolder fails. Null is allowed and counts as an empty list.
   */
  public ArrayList items;

  public final ItemClickCallback listener;

  /**
   * Requires a non-null context but does not keep it; obj may be null and is stored as the list by
   * reference.
   */
  public ItemAdapter(int viewType, Context context, ArrayList obj, ItemClickCallback itemClickCallback) {
        this.viewType = viewType;
        if (viewType != 1) {
            AppUtils.checkNotNullParameter(context, "context");
            this.items = obj;
            this.listener = itemClickCallback;
        } else {
            AppUtils.checkNotNullParameter(context, "context");
            this.items = obj;
            this.listener = itemClickCallback;
        }
    }

  /**
   * Item mode with no data yet: the list starts null, so getItemCount reports 0 until
   * ItemsConsumer creates the list on the first loaded page.
   */
  public ItemAdapter(FragmentActivity activity, ItemListCallback itemListCallback) {
        this(0, activity, null, itemListCallback);
    }

  @Override
public final int getItemCount() {
        // Both modes count the same way; a null list gives 0 rows instead of failing.
        switch (viewType) {
            case 0:
                {
                    ArrayList list = items;
                    return list != null ? list.size() : 0;
                }
            default:
                {
                    ArrayList list = items;
                    return list != null ? list.size() : 0;
                }
        }
    }

  /**
   * The field viewType, not the holder, picks the branch, so the holder must come from this
   * adapter's own onCreateViewHolder; a null list or a null entry skips binding altogether.
   */
  @Override
public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (viewType) {
            case 0:
                {
                    ItemViewHolder itemHolder = (ItemViewHolder) holder;
                    AppUtils.checkNotNullParameter(itemHolder, "holder");
                    ArrayList list = items;
                    if (list != null) {
                        Item item = (Item) list.get(position);
                        if (item != null) {
                            // Holders are recycled, so the rank row is hidden first and shown
                            // again only when this item has a rank; otherwise a ranked item's
                            // badge would stay on an unranked row.
                            View rankView = itemHolder.rankView;
                            rankView.setVisibility(View.GONE);
                            Integer rank = item.rank;
                            if (rank != null) {
                                rankView.setVisibility(View.VISIBLE);
                            }
                            if (rank != null) {
                                int place = rank;
                                ImageView rankIcon = itemHolder.rankIcon;
                                rankIcon.setVisibility(View.VISIBLE);
                                // Drawables for the first three ranks
                                if (place != 1) {
                                    if (place != 2) {
                                        if (place != 3) {
                                            rankIcon.setVisibility(View.GONE);
                                        } else {
                                            rankIcon.setImageResource(R.drawable.rank_third);
                                        }
                                    } else {
                                        rankIcon.setImageResource(R.drawable.rank_second);
                                    }
                                } else {
                                    rankIcon.setImageResource(R.drawable.rank_first);
                                }
                            }
                            if (rank != null) {
                                int place = rank;
                                TextView rankLabel = itemHolder.rankLabel;
                                // The label is the complement of the icon: it shows the number
                                // only when no drawable was set, so no rank shows both.
                                if (place != 1 && place != 2 && place != 3) {
                                    rankLabel.setText(String.valueOf(place));
                                    rankLabel.setVisibility(View.VISIBLE);
                                } else {
                                    rankLabel.setVisibility(View.GONE);
                                }
                            }
                            AppCompatImageView imageView = itemHolder.imageView;
                            // Glide loads the image asynchronously into the view, with corners
                            // rounded by 2 dp converted to pixels.
                            Glide.with(imageView.getContext()).load(item.imageUrl)
                                    .transform(new RoundedCorners(AppUtils.dpToPx(2))).into(imageView);
                            int newBadgeVisibility = item.isNew ? View.VISIBLE : View.GONE;
                            itemHolder.newBadgeImageView.setVisibility(newBadgeVisibility);
                            itemHolder.nameLabel.setText(item.name);
                            int priceTo = item.priceTo;
                            int priceFrom = item.priceFrom;
                            boolean isSale = item.isSale;
                            String priceStr;
                            // On sale the main label shows the sale range, otherwise the regular
                            // range; "~" is added only when the lower bound is below the upper
                            // one. For example priceFrom 1100 and priceTo 1650 give "¥", the
                            // formatted 1100, then "~", while equal bounds give no tilde.
                            if (isSale) {
                                int salePriceFrom = item.salePriceFrom;
                                priceStr = "\u00a5".concat(AppUtils.formatPrice(salePriceFrom));
                                if (salePriceFrom < item.salePriceTo) {
                                    priceStr = priceStr + "~";
                                }
                            } else {
                                priceStr = "\u00a5".concat(AppUtils.formatPrice(priceFrom));
                                if (priceFrom < priceTo) {
                                    priceStr = priceStr + "~";
                                }
                            }
                            itemHolder.priceLabel.setText(priceStr);
                            int saleVisibility = isSale ? View.VISIBLE : View.GONE;
                            itemHolder.saleBadge.setVisibility(saleVisibility);
                            // The regular price is built the same way for every item, but the
                            // struck-through label showing it is visible only for sale items,
                            // beside the sale price in priceLabel.
                            String regularPriceStr = "\u00a5".concat(AppUtils.formatPrice(priceFrom));
                            String regularPriceText = priceFrom < priceTo ? regularPriceStr + "~" : regularPriceStr;
                            TextView itemTextView = itemHolder.negativePriceLabel;
                            itemTextView.setText(regularPriceText);
                            // The strike-through flag is OR-ed in so the other paint flags stay set.
                            itemTextView.setPaintFlags(itemTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            itemTextView.setVisibility(isSale ? View.VISIBLE : View.GONE);
                            String function = item.function;
                            TextView functionLabel = itemHolder.functionPriceLabel;
                            // function is optional text; null hides the label, so a recycled row
                            // does not keep the previous item's text.
                            if (function != null) {
                                functionLabel.setVisibility(View.VISIBLE);
                                functionLabel.setText(function);
                            } else {
                                functionLabel.setVisibility(View.GONE);
                            }
                        }
                    }
                    return;
                }
            default:
                {
                    NotificationViewHolder notificationHolder = (NotificationViewHolder) holder;
                    AppUtils.checkNotNullParameter(notificationHolder, "holder");
                    ArrayList list = items;
                    if (list != null) {
                        Notification notification = (Notification) list.get(position);
                        if (notification != null) {
                            notificationHolder.messageLabel.setText(notification.message);
                            String date = DateUtils.formatDate(notification.date, "yyyy.MM.dd", 2);
                            notificationHolder.dateLabel.setText(date);
                            String detailUrl = notification.detailUrl;
                            // The right icon appears only when there is a detail link: a null
                            // detailUrl, or one that StringUtils.isBlank accepts, hides it.
                            int iconVisibility = detailUrl != null && !StringUtils.isBlank(detailUrl) ? View.VISIBLE : View.GONE;
                            notificationHolder.rightIcon.setVisibility(iconVisibility);
                        }
                    }
                    return;
                }
        }
    }

    /**
     * Switches on the field this.viewType, which the parameter of the same name shadows, so the
     * adapter's fixed mode decides the layout and the argument RecyclerView passes is not used.
     */
    @Override
public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (this.viewType) {
            case 0:
                {
                AppUtils.checkNotNullParameter(parent, "parent");
                // Inflating with attachToRoot false is required because RecyclerView attaches the
                // row view itself.
                View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_item, parent, false);
                AppUtils.checkNotNullExpressionValue(view2, "view");
                // Every child view is looked up once per holder here, so binding never repeats
                // findViewById; each result passes through checkNotNullExpressionValue before its
                // cast.
                View view = view2.findViewById(R.id.image_view);

                AppUtils.checkNotNullExpressionValue(view, "view.findViewById(R.id.image_view)");
                AppCompatImageView imageView = (AppCompatImageView) view;
                View rankView = view2.findViewById(R.id.rank_view);

                AppUtils.checkNotNullExpressionValue(rankView, "view.findViewById(R.id.rank_view)");
                view = view2.findViewById(R.id.rank_label);

                AppUtils.checkNotNullExpressionValue(view, "view.findViewById(R.id.rank_label)");
                TextView rankLabel = (TextView) view;
                view = view2.findViewById(R.id.rank_icon);

                AppUtils.checkNotNullExpressionValue(view, "view.findViewById(R.id.rank_icon)");
                ImageView rankIcon = (ImageView) view;
                view = view2.findViewById(R.id.new_badge_image_view);

                AppUtils.checkNotNullExpressionValue(view, "view.findViewById(R.id.new_badge_image_view)");
                ImageView newBadgeImageView = (ImageView) view;
                view = view2.findViewById(R.id.name_label);

                AppUtils.checkNotNullExpressionValue(view, "view.findViewById(R.id.name_label)");
                TextView nameLabel = (TextView) view;
                view = view2.findViewById(R.id.price_label);

                AppUtils.checkNotNullExpressionValue(view, "view.findViewById(R.id.price_label)");
                TextView priceLabel = (TextView) view;
                view = view2.findViewById(R.id.negative_price_label);

                AppUtils.checkNotNullExpressionValue(view, "view.findViewById(R.id.negative_price_label)");
                TextView negativePriceLabel = (TextView) view;
                view = view2.findViewById(R.id.sale_badge);

                AppUtils.checkNotNullExpressionValue(view, "view.findViewById(R.id.sale_badge)");
                TextView saleBadge = (TextView) view;
                view = view2.findViewById(R.id.function_price_label);

                AppUtils.checkNotNullExpressionValue(view, "view.findViewById(R.id.function_price_label)");
                TextView functionPriceLabel = (TextView) view;
                ItemViewHolder holder = new ItemViewHolder(view2, imageView, rankView,
                        rankLabel, rankIcon, newBadgeImageView, nameLabel,
                priceLabel, negativePriceLabel, saleBadge, functionPriceLabel);
                // The listener is set once at creation while the holder is later rebound to other
                // rows, so the dispatcher receives the adapter and the holder rather than any one
                // row's data.
                ClickDispatcher clickDispatcher = new ClickDispatcher(5, this, holder);
                holder.root.setOnClickListener(clickDispatcher);
                return holder;
                }
            default:
                {
                AppUtils.checkNotNullParameter(parent, "parent");
                // Notification rows follow the same steps: inflate unattached, look up the three
                // children once, and give the root a dispatcher holding this adapter and the
                // holder.
                View view3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item, parent, false);
                AppUtils.checkNotNullExpressionValue(view3, "view");
                TextView textView = (TextView) view3.findViewById(R.id.message_label);
                AppUtils.checkNotNullExpressionValue(textView, "view.findViewById(R.id.message_label)");
                TextView textView2 = (TextView) view3.findViewById(R.id.date_label);
                AppUtils.checkNotNullExpressionValue(textView2, "view.findViewById(R.id.date_label)");
                ImageView imageView2 = (ImageView) view3.findViewById(R.id.right_icon);
                AppUtils.checkNotNullExpressionValue(imageView2, "view.findViewById(R.id.right_icon)");
                NotificationViewHolder holder2 = new NotificationViewHolder(
                        view3,
                        imageView2,
                        textView,
                        textView2
                );
                ClickDispatcher clickDispatcher2 = new ClickDispatcher(6, this, holder2);
                holder2.root.setOnClickListener(clickDispatcher2);
                return holder2;
                }
        }
    }
}
