/*
 * Shows a list of feed items in a RecyclerView. Each row is inflated from the layout given to the
 * constructor, loads the item picture with Glide, and shows the title and a date reformatted to
 * yyyy.MM.dd. The item list starts out null and is filled from outside (FeedConsumer appends each
 * loaded page to it), so row counting and binding both treat null as empty. Each row's root view
 * gets one click listener, built from the adapter and its holder.
 */
package app.feed;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.model.FeedSection;
import app.ui.click.ClickDispatcher;

import app.callback.ItemClickCallback;

import com.bumptech.glide.Glide;
import com.galletor.tabioapp.R;
import com.galletor.tabioapp.model.FeedItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import util.DateUtil;

// RecyclerView Adapter
public final class FeedAdapter extends RecyclerView.Adapter {

    public final int layoutRes;

    /**
     * Null until the first page arrives. FeedConsumer creates and grows it, and the adapter only
     * reads it.
     */
    public ArrayList<FeedItem> items;

    public final ItemClickCallback clickHandler;

    public FeedAdapter(Fragment fragment, @LayoutRes int layoutRes, FeedItemClickCallback clickHandler) {
        this.layoutRes = layoutRes;
        this.items = null;
        this.clickHandler = clickHandler;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so nothing is shown before the first load.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int idx) {
        var holder = (FeedViewHolder) viewHolder;
        if (items != null) {
            FeedItem item = items.get(idx);
            // Null entries are left unbound.
            if (item != null) {
                ImageView imageView = holder.imageView;
                Glide.with(imageView.getContext())
                        .load(item.pictureUrl)
                        .fitCenter()
                        .into(imageView)
                        .waitForLayout();

                holder.titleView.setText(item.title);

                // topics carry RFC-822 style dates, other feeds a local timestamp
                if (item.type == FeedSection.TOPICS) {
                    // Topic dates come from the feed's pubDate and are parsed with the English
                    // locale as day name, day, month abbreviation, year, time and zone. Only
                    // year.month.day is kept for display.
                    Date date = DateUtil.parse(item.createdDateStr, "EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
                    String dateStr;
                    if (date != null) {
                        dateStr = DateUtil.format("yyyy.MM.dd", date);
                        if (dateStr == null)
                            dateStr = "";
                    } else {
                        // A missing or unparseable date shows empty text rather than the text left
                        // over from the row's previous item.
                        dateStr = "";
                    }
                    holder.dateView.setText(dateStr);
                } else {
                    // Other sections carry slash-separated local timestamps, parsed with the
                    // Japanese locale. The time part is dropped on display.
                    Date date = DateUtil.parse(item.createdDateStr, "yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
                    String dateStr;
                    if (date != null) {
                        dateStr = DateUtil.format("yyyy.MM.dd", date);
                        if (dateStr == null)
                            dateStr = "";
                    } else {
                        dateStr = "";
                    }
                    holder.dateView.setText(dateStr);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView attaches the row itself, while the parent
        // still supplies the layout parameters.
        var view = LayoutInflater.from(parent.getContext())
                .inflate(layoutRes, parent, false);

        ImageView imageView = view.findViewById(R.id.image_view);
        TextView titleView = view.findViewById(R.id.title);
        TextView dateView = view.findViewById(R.id.date);
        FeedViewHolder holder = new FeedViewHolder(
                view,
                imageView,
                titleView,
                dateView
        );

        // The listener is created once per holder, not on each bind, so it stays with the holder
        // as the holder is recycled to other positions.
        holder.rootView.setOnClickListener(new ClickDispatcher(
                4,
                FeedAdapter.this,
                holder
        ));
        return holder;
    }
}
