/*
 * RecyclerView holder of one notification row. The caller passes in the row and its icon, message
 * and date views, and the holder only keeps them.
 */
package notifications;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The views of one R.layout.notification_item row.
 */
public final class NotificationViewHolder extends RecyclerView.ViewHolder {
    public final View root;
    public final ImageView rightIcon;
    public final TextView messageLabel;
    public final TextView dateLabel;

    public NotificationViewHolder(View root, ImageView rightIcon, TextView messageLabel, TextView dateLabel) {
        // root becomes the ViewHolder's itemView as well as the value of the root field.
        super(root);
        this.root = root;
        this.rightIcon = rightIcon;
        this.messageLabel = messageLabel;
        this.dateLabel = dateLabel;
    }
}
