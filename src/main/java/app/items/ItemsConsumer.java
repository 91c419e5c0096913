/*
 * Handles two stages of an RxJava item-list request for ItemListFragment, chosen by kind. Kind 0
 * runs with the subscription's Disposable and stops the swipe-refresh spinner if it is spinning.
 * Any other kind receives a loaded page of items, appends it to the fragment's adapter list and
 * advances the fragment's paging state.
 */
package app.items;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.model.SortOrder;
import app.util.AppUtils;

import com.galletor.tabioapp.databinding.FragmentItemsBinding;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

public final class ItemsConsumer implements Consumer {

    // 0 handles a new subscription, any other value appends a loaded page.
    public final int kind;

    public final ItemListFragment host;

    public ItemsConsumer(ItemListFragment host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
public final void accept(Object obj) {
        ItemListFragment host = this.host;
        switch (kind) {
            case 0:
                {
                // The Disposable is only checked for null and is not kept; a null binding skips
                // the spinner update.
                AppUtils.checkNotNullParameter((Disposable) obj, "it");
                FragmentItemsBinding binding2 = host.binding;
                if (binding2 != null) {
                    SwipeRefreshLayout refreshLayout = binding2.swipeRefresh;
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }
                return;
                }
            default:
                {
                final ArrayList it = (ArrayList) obj;
                AppUtils.checkNotNullParameter(it, "it");
                final ItemAdapter itemAdapter = host.adapter;
                if (itemAdapter == null) {
                    AppUtils.throwUninitializedProperty("adapter");
                    throw null;
                }
                // The adapter may start with a null list, so the first page creates it; later
                // pages add to the end, keeping earlier pages in order.
                if (itemAdapter.items == null) {
                    itemAdapter.items = new ArrayList<>();
                }
                final ArrayList items2 = itemAdapter.items;
                if (items2 != null) {
                    items2.addAll(it);
                }
                // page counts loaded pages and is increased even when the page is empty.
                host.page++;
                final SortOrder listType = host.type;
                if (listType == null) {
                    AppUtils.throwUninitializedProperty("type");
                    throw null;
                }
                // hasMore stays true only for non-ranked lists whose page brought items: a page of
                // 20 keeps it true, while an empty page or any RANKED list sets it false.
                host.hasMore = listType != SortOrder.RANKED && it.size() > 0;
                return;
                }
        }
    }
}
