package api

import a7.d0_2
import app.auth.ResponseHandler
import app.auth.UserProvider
import app.model.UserAccount
import app.ui2.AlertDialogFragment
import io.reactivex.rxjava3.core.Single
import io.realm.w_2

/**
 * The shop API client under the one name its callers use; the bodies stay in the companion of
 * a7.d0_2.
 */
object ApiClient {
    /**
     * Every call goes to d0_2; this object holds no state of its own.
     */
    @JvmStatic
    fun request(path: String, method: String, params: HashMap<String, Any>?): Single<Event> = d0_2.request(path, method, params)

    @JvmStatic
    fun currentUser(realm: w_2): UserAccount? = d0_2.currentUser(realm)

    /**
     * Without a realm argument, the realm comes from w_2.L().
     */
    @JvmStatic
    fun currentUser(): UserAccount? = d0_2.currentUser(w_2.L())

    /**
     * Signs in with the login id (galletor id or e-mail) and password; empty ones sign in again with
     * the stored token. The answer is merged into the provider's user.
     */
    @JvmStatic
    fun login(provider: UserProvider, loginId: String, password: String): Single<Event> =
        request("/apps/login_v2.php", "post", hashMapOf("login_id" to loginId, "password" to password))
            .map { ResponseHandler(provider, 0).process(it) }

    @JvmStatic
    fun rankColor(rank: String): Int = d0_2.rankColor(rank)

    /**
     * The tag names the dialog; callers show it under the same tag on the fragment manager.
     */
    @JvmStatic
    fun createDialog(title: String?, message: String?, submitTitle: String?, cancelTitle: String?, tag: String): AlertDialogFragment =
        d0_2.createDialog(title, message, submitTitle, cancelTitle, tag)
}
