/*
 * Caches one row's image and text views; both fields stay null until the adapter assigns them
 * after construction.
 */
package tutorial;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TutorialViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;
    public TextView descriptionView;

    public TutorialViewHolder(View view) {
        super(view);
    }
}
