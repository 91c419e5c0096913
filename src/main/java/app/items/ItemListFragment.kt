/*
 * Shows a two-column grid of items fetched page by page from a search endpoint. The sort order
 * comes from the fragment arguments, and an optional filter comes back from a separate filter
 * screen. View creation, pull-to-refresh, the not-found view's retry callback, a filter result and
 * scrolling to the end all call loadItems; each of them except the scroll passes reset = true,
 * which restarts at page 1. Each request's subscription is kept in disposeBag, which is cleared
 * both on reset and when the view is destroyed. The fields loading, hasMore and page are public so
 * that code outside this class can update them.
 */
package app.items

import app.auth.ActionRunner
import app.model.Brand
import app.model.SortOrder
import api.ApiClient
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.IntentCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galletor.tabioapp.databinding.FragmentItemsBinding
import com.galletor.tabioapp.item.ItemsFilterActivity
import com.galletor.tabioapp.model.Item
import com.galletor.tabioapp.model.ItemFilter
import com.galletor.tabioapp.ui.NotFoundView
import com.galletor.tabioapp.web.WebActivity
import logging.DebugLogger
import app.ui.BaseFragment
import api.ApiException
import t5.Intrinsics
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers

class ItemListFragment : BaseFragment() {
    /**
     * Filled in onCreate from the "ARG_ITEM_TYPE" argument, and loadItems reads it, so without
     * that argument the first load throws UninitializedPropertyAccessException.
     */
    lateinit var type: SortOrder
    private lateinit var viewManager: GridLayoutManager
    lateinit var adapter: ItemAdapter

    /**
     * A null value means no filter. It is sent to the filter screen as its starting value and
     * replaced only by that screen's result.
     */
    private var filter: ItemFilter? = null
    /**
     * Set to true when each request starts; the scroll listener asks for no further page while it
     * is true.
     */
    @JvmField var loading: Boolean = false
    /**
     * The scroll listener's gate for loading the next page; this class only reads it.
     */
    @JvmField var hasMore: Boolean = false
    private var message: String? = null
    /**
     * One-based page index, sent as "index" and set back to 1 on every reset.
     */
    @JvmField var page: Int = 1
    /**
     * The count asked for per request, except for RANKED, which asks for 20.
     */
    private val pageSize: Int = 30

    private val disposeBag = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            type = getSerializable("ARG_ITEM_TYPE") as SortOrder
        }
    }

    /**
     * Non-null only between onCreateView and onDestroyView, so later callbacks use binding?. and
     * do nothing once the view is gone.
     */
    @JvmField var binding: FragmentItemsBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FragmentItemsBinding.inflate(inflater, container, false).apply {
            binding = this
        }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view binding must not outlive the view, so it is dropped here with the pending request.
        disposeBag.clear()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned by onCreateView, which runs just before this.
        val binding = binding!!
        progressBar = binding.progress

        adapter = ItemAdapter(requireActivity()) { item: Item ->
            val intent = Intent(requireActivity(), WebActivity::class.java).apply {
                putExtra("INTENT_WEBVIEW_TITLE", item.name)
                putExtra("INTENT_WEBVIEW_URL", "/detail/${item.numberId}")
                putExtra("INTENT_WEBVIEW_AS_LOGGED_IN_USER", true)
            }
            requireActivity().startActivity(intent)
        }

        viewManager = GridLayoutManager(requireActivity(), 2)

        binding.recyclerView.apply {
            setPadding(Intrinsics.H(8), 0, Intrinsics.H(8), 0)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (!hasMore || loading) {
                        return
                    }
                    // Lists with more pages load the next one on scroll. A diff of 0 means the last
                    // child's bottom lines up with the visible bottom, i.e. the user has scrolled
                    // to the end; ItemsConsumer moves page on when a page arrives.
                    val view = recyclerView.getChildAt(recyclerView.childCount - 1) ?: return
                    // Example: a last child with bottom 1200 in a list whose bottom is 1200 and
                    // scrollY is 0 gives a diff of 0, so the next page loads.
                    val diff = view.bottom - (recyclerView.bottom + recyclerView.scrollY)
                    if (diff == 0) {
                        loadItems(false)
                    }
                }
            })
            layoutManager = viewManager
            adapter = this@ItemListFragment.adapter
            setHasFixedSize(false)
        }
        // Pull-to-refresh and the retry action on the not-found view both reload from page 1.
        binding.swipeRefresh.setOnRefreshListener { loadItems(true) }
        binding.notFoundView.setOnErrorViewListener { loadItems(true) }
        binding.filterButton.setOnClickListener { _ ->
            val intent = Intent(requireActivity(), ItemsFilterActivity::class.java).apply {
                // Passes the current filter, which may be null, so the filter screen opens with
                // it.
                putExtra("INTENT_ITEMS_FILTER", filter)
            }
            startActivityForResult(intent, FILTER_REQUEST_CODE)
        }
        loadItems(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILTER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // An OK result with no data, or with no "filter" extra, clears the filter; the
            // button's selected state then shows whether a filter is active.
            filter = if (data != null) {
                IntentCompat.getParcelableExtra(data, "filter", ItemFilter::class.java)
            } else {
                null
            }
            binding?.apply {
                filterButton.isSelected = filter != null
            }
            loadItems(true)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun loadItems(reset: Boolean) {
        // Resetting drops a pending request and clears the adapter before the request, so new
        // results are appended to an empty list rather than mixed with old pages.
        if (reset) {
            disposeBag.clear()
            page = 1
            adapter.items?.clear()
            adapter.notifyDataSetChanged()
        }
        loading = true
        showMessage(null)
        showProgress()

        val map = hashMapOf<String, Any>()
        map["index"] = page
        // Example: RANKED sends count 20 and every other order sends 30; NEWEST sends order 1, and
        // everything else sends 2.
        map["count"] = if (type == SortOrder.RANKED) 20 else pageSize
        map["order"] = if (type == SortOrder.NEWEST) 1 else 2
        map["search"] = 0

        filter?.let { filter ->
            val brandFilter = filter.brand

            // Maison Peca items always use target "3", otherwise the target follows the gender filter
            val target = if (brandFilter == null || brandFilter != Brand.MAISON_PECA) {
                when (filter.gender?.ordinal) {
                    null -> null
                    0 -> "2"
                    1 -> "1"
                    2 -> "3"
                    else -> throw NoWhenBranchMatchedException()
                }
            } else {
                "3"
            }

            val brand = when (brandFilter?.ordinal) {
                null -> null
                // Ordinals 0 and 8 both send "01", and the codes do not follow ordinal order, so
                // this table must be kept in step with the enum.
                0, 8 -> "01"
                1 -> "02"
                2 -> "06"
                3 -> "07"
                4 -> "05"
                5 -> "10"
                6 -> "08"
                7 -> "03"
                else -> throw NoWhenBranchMatchedException()
            }

            // Each category ordinal is sent as a zero-padded two-digit code; for example, ordinal
            // 3 gives "03".
            val classify = when (filter.category?.ordinal) {
                null -> null
                0 -> "00"
                1 -> "01"
                2 -> "02"
                3 -> "03"
                4 -> "04"
                5 -> "05"
                6 -> "06"
                7 -> "07"
                8 -> "08"
                9 -> "09"
                10 -> "10"
                else -> throw NoWhenBranchMatchedException()
            }

            // Only values that resolved are added, so an empty filter field leaves its parameter
            // out of the request.
            if (target != null) {
                map["target"] = target
            }
            if (brand != null) {
                map["brand"] = brand
            }
            if (classify != null) {
                map["classify"] = classify
            }
        }

        DebugLogger.log(map.toString())

        // The request runs on an io thread, the progress bar is shown on the main thread at
        // subscription, and the response is mapped on an io thread. The consumers and the finally
        // action then run back on the main thread.
        val observable = ApiClient.request("/apps/search_products_v2.php", "post", map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showProgress() }
            .observeOn(Schedulers.io())
            .map(ResponseMapper(this, 0))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(ItemsConsumer(this, 0))
            .doOnSuccess(ItemsConsumer(this, 1))
            .doFinally(ActionRunner(this, 3))

        // On error the message is the ApiException text, with a fixed fallback for any other
        // error. On success the no-results message appears only if the adapter is still empty, so
        // appending a page never shows it.
        observable
            .subscribeBy(
                onError = {
                    handleError(this, it)
                    showMessage(if (it is ApiException) it.message() else "データがありません")
                },
                onSuccess = {
                    if (adapter.itemCount > 0) {
                        return@subscribeBy
                    }
                    showMessage("検索結果が0件です。\n検索条件を指定し直してください。")
                }
            ).addTo(disposeBag)
    }

    /**
     * Passing null hides the not-found view; any other value sets its text and shows it.
     */
    private fun showMessage(message: String?) {
        this.message = message

        binding?.notFoundView?.apply {
            if (message != null) {
                setMessage(message)
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    companion object {
        const val ERROR_CODE = 0
        /**
         * Used to match the filter screen's result in onActivityResult.
         */
        private const val FILTER_REQUEST_CODE = 1011
    }
}
