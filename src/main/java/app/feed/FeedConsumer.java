/*
 * Handles events from a FeedFragment's loading stream, with behavior chosen by kind. Kind 0
 * receives the subscription's Disposable and stops a running swipe-refresh spinner. Any other kind
 * receives a parsed page of FeedItems, advances the fragment's page counter, appends the page to
 * the adapter's list and decides whether more pages may be requested.
 */
package app.feed;

import app.model.FeedSection;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galletor.tabioapp.model.FeedItem;

import databinding.FragmentBinding;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

// kind 0 handles a new subscription, any other kind appends a loaded page
public final class FeedConsumer implements Consumer {

    public final int kind;
    public final FeedFragment fragment;

    public FeedConsumer(FeedFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void accept(Object o) {
        switch (kind) {
            case 0: {
                Disposable it = (Disposable) o;
                FragmentBinding binding = fragment.binding;
                // The binding may be null, so the spinner is only touched when it exists.
                if (binding != null) {
                    SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) binding.refreshLayout;
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }
                break;
            }
            default: {
                var it = (ArrayList<FeedItem>) o;
                // The counter advances for every delivered page, including an empty one.
                fragment.page++;
                FeedAdapter adapter = fragment.adapter;
                // The list is created on the first page, which ends the adapter's null-means-empty
                // state.
                if (adapter.items == null) {
                    adapter.items = new ArrayList<>();
                }
                ArrayList<FeedItem> items = adapter.items;
                if (items != null) {
                    items.addAll(it);
                }
                // Topics never request another page. Other sections go on while pages still return
                // items, so a page with 0 items sets hasMore to false.
                fragment.hasMore = fragment.type != FeedSection.TOPICS && it.size() > 0;
                break;
            }
        }
    }
}
