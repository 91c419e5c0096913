/*
 * Handles a login result, where kind picks the case. Kind 0 is success: progress is hidden and a
 * dialog shows a message that depends on the login type. Any other kind treats the value as an
 * error. It clears the debug log, then shows a no-account dialog for invalid or suspended users or
 * passes the error to BaseActivity's handler, and finally refreshes the views and hides progress.
 */
package app.auth

import app.ui.BaseActivity
import api.ApiClient
import com.galletor.tabioapp.auth.LoginActivity
import logging.DebugLogger
import api.ApiErrorCode
import api.ApiException

class LoginResultHandler(val activity: LoginActivity, val kind: Int) : Function1<Any?, Unit> {

    override fun invoke(value: Any?) {
        val e = value
        when (kind) {
            0 -> {
                activity.hideProgress()
                val message = when (activity.loginType) {
                    LoginType.LOGIN -> "ログインしました"
                    else -> "連携しました"
                }
                ApiClient.createDialog(message, null, "OK", null, "login").show(activity.supportFragmentManager, "login")
            }
            else -> {
                // A value that is not a Throwable makes this cast throw ClassCastException.
                val throwable = e as Throwable
                DebugLogger.clear()
                when ((throwable as? ApiException)?.code) {
                    ApiErrorCode.INVALID_USER, ApiErrorCode.SUSPENDED_USER -> activity.showDialog("アカウント情報がありません", null, "login")
                    // Any other error, the API's or not, goes to the activity's handler.
                    else -> BaseActivity.handleError(activity, throwable)
                }
                // On failure the views are refreshed before progress is hidden.
                activity.updateViews()
                activity.hideProgress()
            }
        }
    }
}
