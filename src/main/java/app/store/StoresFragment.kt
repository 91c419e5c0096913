/*
 * Lists stores for one search type (location, area, brand or keyword) and shows a map only for
 * location searches. onCreate reads the search type and filters from the arguments. onViewCreated
 * wires refresh, the settings button and retry. loadData starts from setLastLocation,
 * pull-to-refresh or retry: with no area or brand chosen it fills data with a local list of
 * regions or brands, and otherwise it posts a search and replaces data with the mapped response.
 * renderItems rebuilds every row from data by runtime type. Between onDestroyView and the next
 * onCreateView, binding is null, and view-touching methods then return early.
 */
package app.store

import api.ApiClient
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.galletor.tabioapp.R
import com.galletor.tabioapp.databinding.FragmentStoresBinding
import com.galletor.tabioapp.model.Store
import com.galletor.tabioapp.ui.ListItemView
import com.galletor.tabioapp.ui.NotFoundView
import com.galletor.tabioapp.ui.SectionView
import app.items.ResponseMapper
import app.model.BrandCode
import app.model.Prefecture
import app.model.Region
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.URLEncoder
import logging.DebugLogger
import androidx.core.os.BundleCompat
import api.ApiException
import app.ui2.ErrorListener
import t5.Intrinsics

class StoresFragment : StoreMapFragment() {
    /**
     * Set only from the arguments in onCreate, so a fragment created without ARG_SEARCH_TYPE fails
     * here or on first use.
     */
    lateinit var searchType: SearchType
    /**
     * Null means no area is chosen, which makes loadData show the region list instead of querying.
     */
    private var areaId: Int? = null
    private var brandId: String? = null
    private var keyword: String? = null

    /**
     * Sent as the index parameter on every request; it never changes.
     */
    private val pageIndex: Int = 1
    private var binding: FragmentStoresBinding? = null
    /**
     * A mixed list of Region, BrandCode, Prefecture and Store items; renderItems makes no row for
     * any other type.
     */
    private val data = ArrayList<Any>()
    /**
     * Non-null exactly while the not-found view is made visible by showError.
     */
    private var errorMessage: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            searchType = it.getSerializable("ARG_SEARCH_TYPE") as SearchType
            val lastLocation: Location? = BundleCompat.getParcelable(it, "ARG_LOCATION", Location::class.java)
            com.bumptech.glide.d_2.D().lastLocation = lastLocation
            // A missing key gives -1, and only positive ids are kept, so both -1 and 0 leave
            // areaId null.
            val areaId = it.getInt("ARG_AREA_ID", -1)
            if (areaId > 0) {
                this.areaId = areaId
            }
            (it.getString("ARG_BRAND_ID"))?.let { this.brandId = it }
            (it.getString("ARG_KEYWORD"))?.let { this.keyword = it }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val binding = FragmentStoresBinding.inflate(inflater, container, false).also {
            binding = it
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing the in-flight request here stops its callbacks from running against a view
        // whose binding is about to be nulled.
        disposables.clear()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onCreateView has just set this.
        val binding = binding!!
        progressBar = binding.progress

        binding.run {
            // Pull-to-refresh and the retry listener both reload from scratch.
            swipeRefresh.setOnRefreshListener {
                loadData(true)
            }

            locationSettingButton.setOnClickListener {
                val intent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivity(intent)
            }

            notFoundView.listener = ErrorListener {
                loadData(true)
            }
        }
        // Nothing is loaded here; the first load comes from setLastLocation.
        requestLocationPermission()
    }

    /**
     * Adds markers for stores that are already loaded; if the data arrives after the map, the
     * success handler in loadData adds them instead.
     */
    override fun onMapConfigured(map: GoogleMap) {
        stores?.let {
            addStoreMarkers(this, map, it)
        }
    }

    override fun setLastLocation(lastLocation: Location?) {
        com.bumptech.glide.d_2.D().lastLocation = lastLocation

        // The location is recorded above even when the view is gone.
        val binding = binding ?: return
        if (searchType == SearchType.BY_LOCATION) {
            // the request view is shown only while the stored state is -1
            val locationState = com.bumptech.glide.d_2.D().authorizationStatus
            // A null state also hides the request view.
            binding.locationRequestView.visibility = if (locationState == null || locationState != -1) View.GONE else View.VISIBLE

            // Only location searches ask for the map, and the cast fails if that id holds another
            // fragment type.
            val mapFragment = childFragmentManager.findFragmentById(R.id.map_fragment) as SupportMapFragment
            mapFragment.getMapAsync(mapReadyCallback)
        }
        // Every location update reloads the list, whatever the search type.
        loadData(true)
    }

    fun hideRefreshIndicator() {
        val binding = binding ?: return
        if (binding.swipeRefresh.isRefreshing) {
            binding.swipeRefresh.isRefreshing = false
        }
    }

    /**
     * Search codes sent: 0 keyword, 1 location (the default), 2 area, 3 brand; e.g. a brand search
     * with brandId set posts search=3 and brand=<id> with count 300.
     */
    private fun loadData(refresh: Boolean) {
        // Clearing and re-rendering first removes the old rows before any new result arrives.
        data.clear()
        renderItems()

        val params = HashMap<String, Any>()
        params["count"] = 300
        params["search"] = 1

        // Coordinates are added for every search type when known, not only for location searches.
        val lastLocation = StoreMapFragment.getLastLocation()
        if (lastLocation != null) {
            params["latitude"] = lastLocation.latitude
            params["longitude"] = lastLocation.longitude
        }

        if (searchType == SearchType.BY_LOCATION) {
            // With no location, a location search stops before any request, leaving an empty list
            // and no error message.
            if (StoreMapFragment.getLastLocation() == null) {
                DebugLogger.log("位置情報が使用できません")
                hideRefreshIndicator()
                return
            }
        } else if (searchType == SearchType.BY_AREA) {
            val areaId = this.areaId
            if(areaId == null) {
                // The six regions are listed locally; tapping one opens StoresLauncher with that
                // region.
                data.addAll(listOf(Region.HOKKAIDO, Region.KANTO, Region.TOKAI, Region.KANSAI, Region.CHUGOKU, Region.KYUSHU))
                renderItems()
                hideRefreshIndicator()
                return
            }
            params["search"] = 2
            params["region"] = areaId
        } else if (searchType == SearchType.BY_BRAND) {
            val brandId = this.brandId
            if(brandId == null) {
                data.addAll(listOf(BrandCode.KUTSUSHITAYA, BrandCode.GALLETOR, BrandCode.GALLETOR_MEN))
                renderItems()
                hideRefreshIndicator()
                return
            }
            params["search"] = 3
            params["brand"] = brandId
        } else if (searchType == SearchType.BY_KEYWORD) {
            params["search"] = 0
            // A null keyword becomes an empty string; "a b" is sent as "a+b".
            val encodedKeyword = URLEncoder.encode(this.keyword ?: "", "UTF-8")
            params["free_word"] = encodedKeyword
        }
        // Logged before the index parameter is added.
        DebugLogger.log(params.toString())

        params["index"] = pageIndex

        // Any earlier error view is hidden before the new request.
        showError(null)
        showProgress()

        // The swipe spinner is hidden when the request is subscribed and the progress view stays
        // until doFinally. ResponseMapper runs on an io thread and the results arrive on the main
        // thread. On error, an ApiException shows its own message and anything else shows the
        // fixed no-data text.
        ApiClient.request("/apps/search_store_info_v2.php", "post", params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                hideRefreshIndicator()
            }
            .observeOn(Schedulers.io())
            .map(ResponseMapper(this, 1))
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                // Runs after success, error or disposal.
                hideProgress()
            }
            .subscribeBy(onError = { e ->
                handleError(this, e)
                val errorMessage = when (e) {
                    is ApiException->e.message()
                    else-> "データがありません"
                }
                showError(errorMessage)
                this.hideProgress()
            }, onSuccess = { retResult ->
                // receive response

                hideProgress()

                data.clear()
                data.addAll(retResult as Array<Any>)

                renderItems()

                googleMap?.let { map ->
                    stores?.let {
                        // Runs only if the map is already configured; otherwise onMapConfigured
                        // draws the markers later.
                        addStoreMarkers(this, map, it)
                    }
                }

                if (data.size < 1) {
                    // An empty result shows the not-found view with the no-data text.
                    showError("データがありません")
                }
            }).addTo(disposables)
    }

    /**
     * The message is kept even when there is no view; null hides the error view.
     */
    private fun showError(errorMessage: String?) {
        this.errorMessage = errorMessage
        val binding = binding ?: return
        val errorView = binding.notFoundView
        if (this.errorMessage != null) {
            errorView.setMessage(this.errorMessage!!)
            errorView.visibility = View.VISIBLE
        } else {
            errorView.visibility = View.GONE
        }
    }

    private fun renderItems() {
        val binding = binding ?: return

        val f = binding.mapFragment
        // Re-applied on every render, so the map is shown only for location searches.
        f.visibility = if (searchType == SearchType.BY_LOCATION) View.VISIBLE else View.GONE

        val content = binding.content
        content.removeAllViews()

        data.forEachIndexed { index, item ->

            if (item is Prefecture) {
                val view = SectionView(requireActivity(), item.label, 0, 0)
                val dp2 = Intrinsics.H(2)
                val dp14 = Intrinsics.H(14)
                // The first header gets dp2 top padding and later headers dp14, which separates
                // the groups.
                view.setPadding(0, if(index == 0) dp2 else dp14, 0, dp2)
                content.addView(view)
            }

            if (item is Store) {
                val store = item
                // The divider shows only when another item follows and it is not a Prefecture
                // header; for [Prefecture, Store, Store, Prefecture, Store], index 1 shows it,
                // while index 2 (next is a header) and index 4 (last) do not.
                val lineVisibility = index+1 < data.size && data[index+1] !is Prefecture
                val view = StoreItemView(store, requireActivity(), lineVisibility)
                view.setOnStoreItemViewListener(StoreItemListenerBinding(this, store))
                content.addView(view)
            }

            if (item is Region) {
                val region = item
                val view = ListItemView(requireActivity(), region.label, null, false, true, null, 0)
                // Region rows open StoresLauncher with 0 and brand rows with 1.
                view.setOnListItemViewListener(StoresLauncher(
                    this,
                    region,
                    0
                ))
                content.addView(view)
            }

            if (item is BrandCode) {
                val brand = item
                // Only these three brands are labelled; any other BrandCode throws
                // NoWhenBranchMatchedException.
                val view = ListItemView(requireActivity(), when (brand) {
                    BrandCode.KUTSUSHITAYA -> "靴下屋"
                    BrandCode.GALLETOR -> "Galletor"
                    BrandCode.GALLETOR_MEN -> "GalletorMEN"
                    else -> throw NoWhenBranchMatchedException()
                }, null, false, true, null, 0)

                view.setOnListItemViewListener(StoresLauncher(
                    this,
                    brand,
                    1
                ))
                content.addView(view)
            }
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
