/*
 * Handles a store-load result for StoreActivity. Kind 0 forwards a Throwable to
 * BaseActivity.handleError.
 */
package app.store

import app.ui.BaseActivity
import com.galletor.tabioapp.model.Store
import com.galletor.tabioapp.store.StoreActivity

class StoreLoadCallback(private val activity: StoreActivity, private val kind: Int) :
    (Any?) -> Unit {
    override fun invoke(e: Any?) {
        when(kind) {
            0 -> {
                BaseActivity.handleError(activity, e as Throwable)
            }
            else -> {
                val m = e as ArrayList<Store>
                // If the list is empty, the previous store is kept, but the activity still
                // refreshes.
                if (m.size > 0) {
                    activity.store = m[0]
                }
                activity.refresh()
            }
        }

    }

}
