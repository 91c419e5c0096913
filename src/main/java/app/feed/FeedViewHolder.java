/*
 * Keeps the root, image, title and date views of one feed row so the adapter can bind a row
 * without looking views up again. The root also becomes the ViewHolder's itemView.
 */
package app.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of one feed row.
 */
public final class FeedViewHolder extends RecyclerView.ViewHolder {
    public final View rootView;
    public final ImageView imageView;
    public final TextView titleView;
    public final TextView dateView;

    public FeedViewHolder(View rootView, ImageView imageView, TextView titleView, TextView dateView) {
        super(rootView);
        this.rootView = rootView;
        this.imageView = imageView;
        this.titleView = titleView;
        this.dateView = dateView;
    }
}
