package app.auth

import app.ui.BaseActivity
import api.ApiClient
import com.galletor.tabioapp.auth.LoginActivity
import logging.DebugLogger
import api.ApiErrorCode
import api.ApiException
import api.ErrorKind

class LoginSuccessHandler(val activity: LoginActivity, val kind: Int) : Function1<Any?, Unit> {

    override fun invoke(value: Any?) {
        val e = value
        // Kind 0 handles success and shows a login or linking message; other kinds handle an
        // error.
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
                val throwable = e as Throwable
                DebugLogger.clear()
                // An error that is not the API's is shown as a failed connection, as the feeds do.
                (throwable as? ApiException ?: ApiException(null).apply { kind = ErrorKind.NETWORK }).let {
                    when (it.code) {
                        // Both codes share one dialog.
                        ApiErrorCode.INVALID_USER, ApiErrorCode.SUSPENDED_USER -> activity.showDialog("アカウント情報がありません", null, "login")
                        else -> BaseActivity.handleError(activity, it)
                    }
                }
                activity.updateViews()
                activity.hideProgress()
            }
        }
    }
}
