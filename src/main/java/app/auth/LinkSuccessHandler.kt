/*
 * Success callback that hides progress, refreshes the login views and shows an OK dialog whose
 * message depends on the login type and on kind.
 */
package app.auth

import api.ApiClient
import com.galletor.tabioapp.auth.LoginActivity

class LinkSuccessHandler(val activity: LoginActivity, val kind: Int) : Function1<Any?, Unit> {

    override fun invoke(value: Any?) {
        activity.hideProgress()
        // The result of updateViews is not used. Outside LOGIN, kind 2 picks the linked message
        // and any other kind picks the unlinked one.
        val message = activity.updateViews().let {
            when (activity.loginType) {
                LoginType.LOGIN -> "ログインしました"
                else -> when (kind) {
                    2 -> "連携しました"
                    else -> "連携を解除しました"
                }
            }
        }
        ApiClient.createDialog(message, null, "OK", null, "login").show(activity.supportFragmentManager, "login")
    }
}
