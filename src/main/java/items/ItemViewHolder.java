/*
 * RecyclerView row holder that keeps references to one item row's views, so an adapter can bind
 * data without looking the views up again. The caller passes every view in; the holder finds none
 * itself.
 */
package items;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of one item row (R.layout.item_list_item).
 */
public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public final View root;
    public final AppCompatImageView imageView;
    public final View rankView;
    public final TextView rankLabel;
    public final ImageView rankIcon;
    public final ImageView newBadgeImageView;
    public final TextView nameLabel;
    public final TextView priceLabel;
    public final TextView negativePriceLabel;
    public final TextView saleBadge;
    public final TextView functionPriceLabel;

    public ItemViewHolder(View root, AppCompatImageView imageView, View rankView, TextView rankLabel, ImageView rankIcon,
            ImageView newBadgeImageView, TextView nameLabel, TextView priceLabel, TextView negativePriceLabel,
            TextView saleBadge, TextView functionPriceLabel) {
        // root goes to RecyclerView.ViewHolder as its itemView and is also kept in the root field,
        // so both refer to the same view.
        super(root);
        this.root = root;
        this.imageView = imageView;
        this.rankView = rankView;
        this.rankLabel = rankLabel;
        this.rankIcon = rankIcon;
        this.newBadgeImageView = newBadgeImageView;
        this.nameLabel = nameLabel;
        this.priceLabel = priceLabel;
        this.negativePriceLabel = negativePriceLabel;
        this.saleBadge = saleBadge;
        this.functionPriceLabel = functionPriceLabel;
    }
}
