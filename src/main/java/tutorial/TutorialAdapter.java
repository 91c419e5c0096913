/*
 * Feeds a RecyclerView with tutorial pages, where each element of the supplied list is a
 * TutorialItem shown as one row with its image and description. RecyclerView first calls
 * onCreateViewHolder, which inflates the tutorial_view layout and caches its image and text views
 * in a TutorialViewHolder. It then calls onBindViewHolder to copy the item at a position into
 * those cached views. The row count is read from the list on every call.
 */
package tutorial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galletor.tabioapp.R;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class TutorialAdapter extends RecyclerView.Adapter {

    /**
     * Kept as the caller's own list, so later changes to it alter what getItemCount and
     * onBindViewHolder see.
     */
    public final ArrayList items;

    public TutorialAdapter(Context context, ArrayList items) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.items = items;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TutorialViewHolder tutorialViewHolder = (TutorialViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(tutorialViewHolder, "holder");
        // A null element fails the following check, and an element that is not a TutorialItem
        // fails the cast; both end in an exception.
        Object obj = this.items.get(position);
        Intrinsics.checkNotNullExpressionValue(obj, "items[position]");
        TutorialItem tutorialItem = (TutorialItem) obj;
        tutorialViewHolder.imageView.setImageResource(tutorialItem.imageResId);
        tutorialViewHolder.descriptionView.setText(tutorialItem.description);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // The parent is passed so the row gets its layout parameters, but attachToRoot is false
        // because RecyclerView attaches row views itself.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tutorial_view, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "view");
        View findViewById = inflate.findViewById(R.id.image_view);
        Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.image_view)");
        ImageView imageView = (ImageView) findViewById;
        View findViewById2 = inflate.findViewById(R.id.description);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.description)");
        TextView textView = (TextView) findViewById2;
        TutorialViewHolder tutorialViewHolder = new TutorialViewHolder(inflate);
        tutorialViewHolder.imageView = imageView;
        tutorialViewHolder.descriptionView = textView;
        return tutorialViewHolder;
    }
}
