/*
 * Shows one store's details and its spot on the map, using the Store passed in the fragment
 * arguments. onCreate reads the store and wraps it as a single-entry stores list for the inherited
 * map code. onViewCreated binds the labels and click listeners, and onMapConfigured places markers
 * and centers the camera. setLastLocation caches location results app-wide and asks the map again.
 * updateFavorite sends an insert or delete request and reports the result on the main thread.
 */
package app.store

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import api.ApiClient
import app.auth.ActionRunner
import app.common.FavoriteSuccessCallback
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.galletor.tabioapp.AppController
import com.galletor.tabioapp.R
import com.galletor.tabioapp.databinding.FragmentStoreBinding
import com.galletor.tabioapp.model.Store
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import io.realm.Realm

class StoreFragment : StoreMapFragment() {

    @JvmField
    var store: Store? = null
    private var binding: FragmentStoreBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.run {
            // If the arguments lack ARG_STORE, store!! throws here. The one-element list lets the
            // shared marker code treat this store like a search result.
            store = BundleCompat.getParcelable(this, "ARG_STORE", Store::class.java)
            stores = listOf(store!!)
        }
    }

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val b = FragmentStoreBinding.inflate(inflater, container, false)
        binding = b
        return b.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is non-null here because onCreateView sets binding just before onViewCreated runs.
        val binding = this.binding!!

        progressBar = binding.progress

        // All four views share the listener class, and each instance gets a distinct index from 0
        // to 3.
        binding.addressView.setOnClickListener(StoreClickListener(this, 0))
        binding.telView.setOnClickListener(StoreClickListener(this, 1))
        binding.detailView.setOnClickListener(StoreClickListener(this, 2))
        binding.favoriteButton.setOnClickListener(StoreClickListener(this, 3))

        requestLocationPermission()
        bindStoreInfo()
    }

    override fun onMapConfigured(map: GoogleMap) {
        // With no arguments, store stays null, so no markers are added and the camera does not
        // move.
        val store = store ?: return // return while store data is null
        val stores = stores ?: return
        addStoreMarkers(this, map, stores)

        // The Location only carries the store's coordinates to moveCameraTo.
        val loc = Location("").apply {
            latitude = store.latitude
            longitude = store.longitude
        }
        moveCameraTo(map, loc)
    }

    override fun setLastLocation(location: Location?) {
        AppController.instance.lastLocation = location

        // The location is cached even when detached. Past this point childFragmentManager is used,
        // and it throws if the fragment is not attached.
        if (!isAdded) return // return if fragment not added

        val fragmentManager = childFragmentManager
        // The cast fails if the layout has no SupportMapFragment under map_fragment.
        val mapFragment =  fragmentManager.findFragmentById(R.id.map_fragment) as SupportMapFragment

        mapFragment.getMapAsync(mapReadyCallback)
    }

    fun updateFavorite(removed: Boolean) {
        // Example: when removed is true, params become search=0 and delete=[{store: storeId}].
        // Otherwise the key is insert.
        val storeId = store!!.storeId

        val params = HashMap<String, Any>()
        params["search"] = DEFAULT_ID

        val key = if (removed) "delete" else "insert"
        params[key] = listOf(
            mapOf("store" to storeId)
        )

        showProgress()
        // The request and the FavoriteUpdateFunction mapping run on the io scheduler. The
        // callbacks and doFinally run on the main thread. Adding the subscription to disposables
        // lets it be disposed with the fragment's other subscriptions.
        ApiClient.request("/apps/registrate_favorite_store_v2.php", "post", params)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map(FavoriteUpdateFunction(removed, this))
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(ActionRunner(this, 7))
            .subscribeBy(
                FavoriteSuccessCallback(this, 9),
                FavoriteResultCallback(removed, this)
            ).addTo(disposables)
    }

    fun bindStoreInfo() {
        val binding = binding ?: return

        val store = store

        // If store is null, every label's text is set to null, which leaves the fields empty.
        val name = store?.run { brandAndName() }
        binding.nameLabel.text = name

        binding.addressLabel.text = store?.run { address }

        binding.operationTimeLabel.text = store?.run { operationTime }
        binding.regularHolidayLabel.text = store?.run { this.operationDate }

        binding.telLabel.text = store?.run { tel }

        // The Realm instance is opened only for this read and closed at the end. The account is
        // used only while the instance is still open.
        val realm = Realm.getDefaultInstance()
        val account = ApiClient.currentUser(realm)
        // the favorite state is only updated when a user account exists
        if (account != null) {
            store?.apply {
                val favoriteId = account.favoriteStoreId
                // The button is selected only when favoriteId is non-null and its toInt() value
                // equals storeId. For example, a favorite id equal to 12 with storeId 12 selects
                // it.
                val isFavorite = favoriteId != null && favoriteId.toInt() == storeId
                binding.favoriteButton.isSelected = isFavorite
            }
        }
        realm.close()
    }

    companion object {

        const val DEFAULT_ID = 0

    }

}
