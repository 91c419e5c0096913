/*
 * Builds a store search screen on top of the map base class, with a text search field and three
 * titled list sections for nearby, area and brand search. After the view is created it requests
 * location permission. When a location reaches setLastLocation, it is stored app-wide, the map is
 * initialised, and a POST search for up to 30 stores around that point is sent. The response is
 * parsed off the main thread and shown on it. The binding exists only between onCreateView and
 * onDestroyView, so later callbacks check it for null.
 */
package com.galletor.tabioapp.store

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListItemViewListener
import api.ApiClient
import com.google.android.gms.maps.SupportMapFragment
import com.galletor.tabioapp.AppController
import com.galletor.tabioapp.R
import com.galletor.tabioapp.databinding.FragmentStoreSearchBinding
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import app.store.SearchKeyListener
import app.store.StoreListParser
import app.store.StoreMapFragment
import java.util.HashMap

class StoreSearchFragment : StoreMapFragment() {

    companion object {
        const val LOCATION_REQUEST_CODE = 0
    }

    /**
     * Non-null only while the view exists; it is cleared in onDestroyView so the destroyed view
     * hierarchy is not kept alive.
     */
    var binding: FragmentStoreSearchBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentStoreSearchBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposes any pending store request so its callbacks cannot reach a view that no longer
        // exists.
        disposables.clear()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar = binding!!.progress

        binding!!.searchField.setOnKeyListener(SearchKeyListener(binding!!.searchField, this))

        binding!!.nearbySearchView.apply {
            title = "現在地から探す"
            setBoldTitle(true)
            updateViews()
            // Each section passes a distinct index to its listener: 0 for nearby, 1 for area and 2
            // for brand.
            setOnListItemViewListener(ListItemViewListener(this@StoreSearchFragment, 0))
        }

        binding!!.areaSearchView.apply {
            title = "エリアから探す"
            setBoldTitle(true)
            updateViews()
            setOnListItemViewListener(ListItemViewListener(this@StoreSearchFragment, 1))
        }

        binding!!.brandSearchView.apply {
            title = "ブランドから探す"
            setBoldTitle(true)
            setShowBottomDivider(false)
            updateViews()
            setOnListItemViewListener(ListItemViewListener(this@StoreSearchFragment, 2))
        }

        requestLocationPermission()
    }

    override fun setLastLocation(location: Location?) {
        // The location is saved globally before the early returns below, so it is kept even when
        // the view is gone.
        AppController.instance.lastLocation = location

        if (binding == null) {
            return
        }

        if (!isAdded) {
            return
        }

        //地図を初期化
        val mapFragment = childFragmentManager.findFragmentById(R.id.map_fragment) as SupportMapFragment
        // The map is requested before the null check, so it still loads when no location is
        // available.
        mapFragment.getMapAsync(mapReadyCallback)

        if (location == null) {
            return
        }

        showProgress()

        val params = HashMap<String, Any>()
        params["latitude"] = location.latitude
        params["longitude"] = location.longitude
        params["search"] = 1
        params["index"] = 1
        params["count"] = 30

        // Parsing runs on the I/O scheduler; only the list display switches to the main thread.
        ApiClient.request("/apps/search_store_info_v2.php", "post", params)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map(StoreListParser.STORE_LIST_PARSER)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                // doFinally runs after success, error or disposal, so the progress bar is not left
                // showing.
                hideProgress()
            }
            .subscribeBy(
                onSuccess = { storeList ->
                    showStoreList(storeList)
                },
                onError = { handleError(this, it) }
            )
            .addTo(disposables)
    }

}
