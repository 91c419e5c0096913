/*
 * The store field is the state shared by both paths. If the intent carries the store it is shown
 * at once. Otherwise the store is fetched by id on an IO thread, and StoreLoadCallback kinds 0 and
 * 1 take the result on the main thread. refresh builds a StoreFragment from the field and does
 * nothing while it is null. onSubmit forwards a favorite confirmation to that fragment.
 */
package com.galletor.tabioapp.store

import android.os.Bundle
import androidx.core.content.IntentCompat
import api.ApiClient
import app.auth.ActionRunner
import app.store.StoreFragment
import app.store.StoreListParser
import app.store.StoreLoadCallback
import app.ui.BaseActivity
import com.galletor.tabioapp.R
import com.galletor.tabioapp.model.Store
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * 店舗詳細画面: shows StoreFragment for the store in INTENT_STORE, or first loads the store whose
 * id is in INTENT_STORE_ID (the favourite store of the membership menu).
 */
class StoreActivity : BaseActivity() {

    var store: Store? = null
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store)
        progressBar = findViewById(R.id.progress)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        store = IntentCompat.getParcelableExtra(intent, "INTENT_STORE", Store::class.java)
        if (store != null) {
            refresh()
            return
        }
        // The query asks for one result from the first page, keyed by store id; a missing
        // INTENT_STORE_ID sends 0.
        val params = hashMapOf<String, Any>("search" to 0, "index" to 1, "count" to 1,
            "store_id" to intent.getIntExtra("INTENT_STORE_ID", 0))
        showProgress()
        // FIRST_STORE_PARSER maps the reply, and ActionRunner kind 6 runs after either outcome.
        // The subscription goes into disposables, so onDestroy can drop a late reply.
        ApiClient.request("/apps/search_store_info_v2.php", "post", params)
            .subscribeOn(Schedulers.io())
            .map(StoreListParser.FIRST_STORE_PARSER)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(ActionRunner(this, 6))
            .subscribeBy(StoreLoadCallback(this, 0), StoreLoadCallback(this, 1))
            .addTo(disposables)
    }

    /** Shows the store, its name as the title. */
    fun refresh() {
        val store = store ?: return
        title = store.name
        val fragment = StoreFragment()
        fragment.arguments = Bundle().apply { putParcelable("ARG_STORE", store) }
        // replace rather than add, so a second refresh swaps the fragment instead of stacking
        // another.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    /** The "favorite" confirm dialog of StoreClickListener: this store becomes the favourite. */
    override fun onSubmit(message: String?) {
        // Other messages are ignored. When the container holds no StoreFragment, the as? cast
        // yields null and nothing happens.
        if (message == "favorite") {
            (supportFragmentManager.findFragmentById(R.id.container) as? StoreFragment)?.updateFavorite(false)
        }
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    companion object {
        const val defaultCode = 0
    }
}
