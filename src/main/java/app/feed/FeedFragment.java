/*
 * Shows one feed section as a paged list whose section type comes from the fragment arguments.
 * setRefreshing loads pages into FeedAdapter, and a tapped row opens its link in WebActivity.
 * TOPICS loads through FeedLoader. The other sections call the API with index and count and parse
 * the answer with FeedItemParser. Each load is kept in disposables, which onDestroyView clears
 * together with the binding.
 */
package app.feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;

import app.auth.ActionRunner;
import app.model.FeedSection;
import app.ui.BaseFragment;

import com.galletor.tabioapp.R;
import com.galletor.tabioapp.web.WebActivity;

import databinding.FragmentBinding;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;

/**
 * One home feed: news from the RSS feed (FeedLoader), features and shop pickups from the API
 * (FeedItemParser), paged on scroll and reloaded by pull to refresh; a tap opens the page.
 */
public final class FeedFragment extends BaseFragment {
    public static final int defaultCode = 0;

    public FeedSection type;
    public FragmentBinding binding;
    public FeedAdapter adapter;
    /**
     * One-based page, sent as "index" for API sections; setRefreshing(true) sets it back to 1.
     */
    public int page = 1;
    public boolean hasMore;
    /**
     * Set at the start of every load, so the scroll listener starts no second load while one is
     * running.
     */
    public boolean loading;
    public final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when the fragment was created without arguments.
        type = (FeedSection) requireArguments().getSerializable("ARG_FEED_TYPE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentBinding.inflate(inflater, container, false);
        return binding.root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The inherited progressBar is set before the load started at the end of this method.
        progressBar = binding.progress;
        adapter = new FeedAdapter(this, R.layout.feed_list_item, item -> {
            Intent intent = new Intent(requireActivity(), WebActivity.class);
            intent.putExtra("INTENT_WEBVIEW_TITLE", type.label);
            intent.putExtra("INTENT_WEBVIEW_URL", item.linkUrl);
            startActivity(intent);
        });
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false once the list sits at its bottom, so further
                // scroll events there start nothing while a load runs or no more pages are known.
                if (hasMore && !loading && !recyclerView.canScrollVertically(1)) {
                    setRefreshing(false);
                }
            }
        });
        // FeedLoader also serves as the Single source for TOPICS in setRefreshing.
        binding.refreshLayout.setOnRefreshListener(new FeedLoader(this));
        setRefreshing(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
        // binding stays null from here until onCreateView runs again.
        binding = null;
    }

    /**
     * Loads the first page again when refresh is set, else the next page.
     */
    public void setRefreshing(boolean refresh) {
        // A refresh empties the adapter and redraws it before the first page is fetched.
        if (refresh) {
            page = 1;
            if (adapter.items != null) {
                adapter.items.clear();
            }
            adapter.notifyDataSetChanged();
        }
        loading = true;
        showProgress();
        Single source;
        if (type == FeedSection.TOPICS) {
            source = Single.create(new FeedLoader(this));
        } else {
            HashMap<String, Object> params = new HashMap<>();
            // For example, page 2 asks for index 2 with count 20.
            params.put("index", page);
            params.put("count", 20);
            // PICKUPS uses get_features_v2 with featureParser; any other non-TOPICS section uses
            // get_store_features_v2 with altFeatureParser.
            source = ApiClient.request(type == FeedSection.PICKUPS ? "/apps/get_features_v2.php" : "/apps/get_store_features_v2.php",
                    "post", params).map(type == FeedSection.PICKUPS ? FeedItemParser.featureParser : FeedItemParser.altFeatureParser);
        }
        // Work runs on an io thread and results arrive on the main thread; errors go to
        // handleError, and the disposable lets onDestroyView cancel the load.
        disposables.add(source.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new FeedConsumer(this, 0))
                .doOnSuccess(new FeedConsumer(this, 1))
                .doFinally(new ActionRunner(this, 2))
                .subscribe(items -> { }, error -> handleError(this, (Throwable) error)));
    }
}
