/*
 * Turns an Enter key release in the store search box into a keyword search: it hides the soft
 * keyboard, moves focus off the field and, for a non-blank keyword, opens StoresActivity with the
 * keyword, the search type and the last known location if there is one.
 */
package app.store

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.galletor.tabioapp.store.StoreSearchFragment
import com.galletor.tabioapp.store.StoresActivity

class SearchKeyListener(val searchBox: EditText, private val fragment: StoreSearchFragment) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only the release of Enter is handled, so the Enter press itself and every other key
        // return false and keep their default handling.
        if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
            val imm = searchBox.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
            // The fragment's view binding must exist when a key arrives, or this throws.
            val binding = fragment.binding!!
            binding.focusContainer.requestFocus()
            val keyword = binding.searchField.text.toString()
            // A blank or whitespace-only keyword launches nothing, but the key is still consumed
            // below.
            if (!keyword.isBlank()) {
                val intent = Intent(fragment.requireActivity(), StoresActivity::class.java)
                intent.putExtra("INTENT_STORES_TITLE", keyword)
                intent.putExtra("INTENT_STORES_SEARCH_TYPE", SearchType.BY_KEYWORD)
                // The location extra is added only when one is known.
                StoreMapFragment.getLastLocation()?.let {
                    intent.putExtra("INTENT_STORES_LOCATION", it)
                }
                intent.putExtra("INTENT_STORES_KEYWORD", keyword)
                fragment.startActivity(intent)
            }
            return true
        }
        return false
    }
}
