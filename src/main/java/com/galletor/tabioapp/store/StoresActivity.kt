/*
 * Copies the INTENT_STORES_* extras into ARG_* arguments for a new StoresFragment. The fragment is
 * placed straight into android.R.id.content, with no layout of the activity's own.
 */
package com.galletor.tabioapp.store

import android.location.Location
import android.os.Bundle
import androidx.core.content.IntentCompat
import app.store.SearchType
import app.store.StoresFragment
import app.ui.BaseActivity

/**
 * 店舗リスト画面: hosts StoresFragment for the search given in the INTENT_STORES_* extras, under
 * the title given with them.
 */
class StoresActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("INTENT_STORES_TITLE")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // On recreation the FragmentManager restores the fragment with its arguments, so one is
        // built only on first creation.
        if (savedInstanceState == null) {
            val fragment = StoresFragment()
            fragment.arguments = Bundle().apply {
                // The search type extra must be present, because the as cast throws on a null
                // value.
                putSerializable("ARG_SEARCH_TYPE", intent.getSerializableExtra("INTENT_STORES_SEARCH_TYPE") as SearchType)
                putParcelable("ARG_LOCATION", IntentCompat.getParcelableExtra(intent, "INTENT_STORES_LOCATION", Location::class.java))
                // An absent area id arrives as -1.
                putInt("ARG_AREA_ID", intent.getIntExtra("INTENT_STORES_AREA_ID", -1))
                putString("ARG_BRAND_ID", intent.getStringExtra("INTENT_STORES_BRAND_ID"))
                putString("ARG_KEYWORD", intent.getStringExtra("INTENT_STORES_KEYWORD"))
            }
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
        }
    }
}
