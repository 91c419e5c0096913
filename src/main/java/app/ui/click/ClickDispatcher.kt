/*
 * Turns one View.OnClickListener class into many click handlers. The action code fixed at
 * construction picks a branch, and that branch casts target and argument to the types it expects.
 * Codes 0 to 2 drive sign-in and registration screens: they check input, disable the pressed
 * button and show progress, then start an RxJava request whose result arrives on the main thread
 * and is tied to the activity's disposables. Codes 3 to 6 map a list row click back to its item
 * through the holder's adapter position, and any other code opens the WebView's current page with
 * an ACTION_VIEW intent.
 */
package app.ui.click

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.Button
import androidx.lifecycle.z0_2
import androidx.recyclerview.widget.RecyclerView
import api.ApiClient
import app.auth.LoginResultHandler
import app.auth.LoginType
import app.auth.ResponseHandler
import app.common.FavoriteSuccessCallback
import com.bumptech.glide.d_2
import com.linecorp.linesdk.widget.LoginButton
import com.galletor.tabioapp.auth.LoginActivity
import com.galletor.tabioapp.auth.TosAgreementActivity
import com.galletor.tabioapp.model.Notification
import app.coupon.CouponAdapter
import coupon.CouponViewHolder
import app.feed.FeedAdapter
import app.feed.FeedViewHolder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import app.items.ItemAdapter
import items.ItemViewHolder
import logging.DebugLogger
import notifications.NotificationViewHolder
import text.StringUtils
import webview.WebFragment

/**
 * Callers must pair each action code with the target and argument types its branch casts to,
 * because every branch uses plain `as` casts.
 */
class ClickDispatcher(
    val action: Int,
    val target: Any,
    val argument: Any
) : View.OnClickListener {

    /**
     * Only action 0 uses the clicked view, passing it on. All other branches ignore it.
     */
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                // target = LoginButton, argument = OnClickListener
                val button = target as LoginButton
                val listener = argument as View.OnClickListener
                LoginButton.e(button, listener, view)
            }
            1 -> {
                // target = LoginActivity, argument = button
                val activity = target as LoginActivity
                val button = argument as Button
                // currentFocus is null when nothing has focus, so a new View takes its place,
                // letting the next lines read windowToken from a non-null view.
                val focusedView = activity.currentFocus ?: View(activity)
                val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as
                    InputMethodManager
                // The keyboard is hidden before any check, so it is dismissed even when a dialog
                // below stops the login.
                inputMethodManager.hideSoftInputFromWindow(focusedView.windowToken, 0)
                // An already logged-in state skips both validation and the request. The flag is
                // set before updateViews so that refresh sees it.
                if (activity.isAlreadyLoggedIn()) {
                    activity.skipLinkCheck = true
                    activity.updateViews()
                    return
                }
                val loginId = activity.binding.emailField.text.toString()
                val password = activity.binding.passwordField.text.toString()
                // Blank checks come first. Each one shows the field's hint followed by a fixed
                // message and returns, so at most one dialog appears per click.
                if (StringUtils.isBlank(loginId)) {
                    activity.showDialog("${activity.binding.emailField.hint}\u304c\u672a\u5165\u529b\u3067\u3059", null, "")
                    return
                }
                if (StringUtils.isBlank(password)) {
                    activity.showDialog("${activity.binding.passwordField.hint}\u304c\u672a\u5165\u529b\u3067\u3059", null, "")
                    return
                }
                // Only this login type adds exact length rules. A 12-character ID or a 5-character
                // password each stops here with its own dialog, while other types accept any
                // non-blank values.
                if (activity.loginType == LoginType.LOGIN_FOR_SPECIALS) {
                    if (loginId.length != 13) {
                        activity.showDialog("\u6709\u52b9\u306aGalletor ID\u3092\n\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044", null, "")
                        return
                    }
                    if (password.length != 4) {
                        activity.showDialog("\u6709\u52b9\u306aPIN\u30b3\u30fc\u30c9\u3092\n\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044", null, "")
                        return
                    }
                }
                // Progress is shown and the button is disabled before the request, so a second tap
                // cannot start another login. This branch never re-enables the button itself; the
                // error handler receives it.
                activity.showProgress()
                button.isEnabled = false
                // The call runs on the io scheduler and is observed on the main thread, so the
                // handlers can touch views. addTo puts the subscription in the activity's
                // disposables so it is disposed along with them.
                ApiClient.login(activity, loginId, password)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = z0_2(4, activity, button),
                        onSuccess = LoginResultHandler(activity, 0)
                    ).addTo(activity.disposables)
            }
            2 -> {
                // target = TosAgreementActivity, argument = button
                val activity = target as TosAgreementActivity
                val button = argument as Button
                activity.showProgress()
                button.isEnabled = false
                // Posts to the registration path with null as the third argument. ResponseHandler
                // maps the response on an io thread, and the result then moves to the main thread
                // for the success or error handler.
                ApiClient.request("/apps/registrate_customer_v2.php", "post", null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .map(ResponseHandler(activity, 2))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = z0_2(5, activity, button),
                        onSuccess = FavoriteSuccessCallback(activity, 6)
                    ).addTo(activity.disposables)
            }
            3 -> {
                // target = CouponAdapter, argument = CouponViewHolder
                val adapter = target as CouponAdapter
                val holder = argument as CouponViewHolder
                val rowClick = adapter.coupons
                // A null list means nothing is bound yet, and no adapter position means the row is
                // being removed or rebound, so the click is ignored.
                if (rowClick != null && holder.adapterPosition != RecyclerView.NO_POSITION) {
                    // The position is read at click time, not captured when the row was bound, so
                    // a row that has moved still gives the item now in its place. For example, a
                    // holder now at position 2 passes coupons[2] to onCheckClick.
                    val couponItem = rowClick[holder.adapterPosition]
                    adapter.onCheckClick.invoke(couponItem)
                }
            }
            4 -> {
                // target = FeedAdapter, argument = FeedViewHolder
                val adapter = target as FeedAdapter
                val holder = argument as FeedViewHolder
                val rowClick = adapter.items
                if (rowClick != null && holder.adapterPosition != RecyclerView.NO_POSITION) {
                    val feedItem = rowClick[holder.adapterPosition]
                    adapter.clickHandler.invoke(feedItem)
                }
            }
            5 -> {
                // target = ItemAdapter, argument = ItemViewHolder
                val adapter = target as ItemAdapter
                val holder = argument as ItemViewHolder
                val rowClick = adapter.items
                if (rowClick != null && holder.adapterPosition != RecyclerView.NO_POSITION) {
                    val item = rowClick[holder.adapterPosition]
                    // Action 6 uses this same ItemAdapter items list and listener, but only for
                    // notification rows.
                    adapter.listener.invoke(item)
                }
            }
            6 -> {
                // target = ItemAdapter, argument = NotificationViewHolder
                val adapter = target as ItemAdapter
                val holder = argument as NotificationViewHolder
                val rowClick = adapter.items
                if (rowClick != null && holder.adapterPosition != RecyclerView.NO_POSITION) {
                    val genericItem = rowClick[holder.adapterPosition]
                    // The element is cast without a check, so rows bound to a
                    // NotificationViewHolder must hold Notification items.
                    val notificationItem = genericItem as Notification
                    val detailUrl = notificationItem.detailUrl
                    // A row whose detailUrl is null or blank does nothing when tapped. Only rows
                    // with a link reach the listener.
                    if (detailUrl != null &&
                        !StringUtils.isBlank(detailUrl)
                    ) {
                        adapter.listener.invoke(notificationItem)
                    }
                }
            }
            else -> {
                // target = WebView, argument = WebFragment
                val webView = target as WebView
                val fragment = argument as WebFragment
                try {
                    // Takes the URL the WebView shows at click time, which after navigation may
                    // differ from the page first loaded.
                    val uri = Uri.parse(webView.url)
                    val browserIntent = Intent(Intent.ACTION_VIEW, uri)
                    // A fragment detached from its activity has a null activity, and
                    // requireActivity would throw, so the click is dropped in that case.
                    if (fragment.activity != null) {
                        fragment.requireActivity().startActivity(browserIntent)
                    }
                } catch (exception: Exception) {
                    // Any exception from parsing or launching, such as no app being able to handle
                    // the intent, ends the click quietly. The exception itself is not passed to
                    // the logger.
                    DebugLogger.logError()
                }
            }
        }
    }
}
