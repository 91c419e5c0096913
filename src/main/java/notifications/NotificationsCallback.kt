/*
 * One callback for the notifications screen, where kind picks the behavior. Kind 0 takes a
 * Throwable, 1 checks whether the list is empty, and any other kind takes a Notification and acts
 * on its detail URL.
 */
package notifications

import api.ApiException
import com.galletor.tabioapp.model.Notification
import com.galletor.tabioapp.notifications.NotificationsActivity
import kotlin.jvm.internal.Lambda

class NotificationsCallback(@JvmField val activity: NotificationsActivity, @JvmField val kind: Int) : Lambda<Unit>(1), (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        // Kinds other than 0 and 1 use the else branch; a Notification without a detailUrl does
        // nothing because of the safe calls.
        when (kind) {
            0 -> {
                val exception = (p1 as Throwable)
                activity.handleError(exception)
                // An ApiException shows its own message; any other error shows the fixed no-data
                // text.
                activity.showMessage(if (exception is ApiException) exception.message() else "データがありません")
            }
            // The argument is ignored; the text appears only when the adapter holds zero items.
            1 -> if (activity.adapter.itemCount <= 0) activity.showMessage("データがありません")
            else -> ((p1 as Notification).detailUrl)?.let { com.bumptech.glide.d_2.G(it) }?.perform(activity)
        }
    }

}
