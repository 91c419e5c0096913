package app.common

import android.content.Intent
import app.ui.BaseFragment
import com.galletor.tabioapp.MainActivity
import com.galletor.tabioapp.auth.TosAgreementActivity

/**
 * Kind 6: the registration of TosAgreementActivity went through, so the main screen opens in a
 * new task. Other kinds are the error handler of a fragment's request (kind 9: the favourite
 * store of StoreFragment): the error goes to BaseFragment.handleError, which shows its message.
 */
class FavoriteSuccessCallback(private val owner: Any, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            6 -> {
                val activity = owner as TosAgreementActivity
                activity.hideProgress()
                activity.startActivity(Intent(activity, MainActivity::class.java).apply {
                    // CLEAR_TASK with NEW_TASK removes every activity below, so back does not
                    // return to the agreement screen.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                })
            }
            else -> BaseFragment.handleError(owner as BaseFragment, value as Throwable)
        }
    }
}
