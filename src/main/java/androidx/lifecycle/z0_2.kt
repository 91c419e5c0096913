/*
 * Bundles several unrelated one-argument callbacks into one class: kind, fixed at construction,
 * picks the branch, and first and second hold the values that branch needs. The Any? entry point
 * casts its argument per kind: 0 maps a value into a MutableLiveData, 1 sets up navigation
 * options, 3 shows an update dialog, and 6 routes a Location to a success or failure callback.
 * Kinds 2, 4, 5 and any other value forward to the Throwable overload. That overload completes a
 * future from a Deferred, handles errors on the login or terms screens, or hands second to first.
 * Any mismatch between kind, first, second and the argument fails with ClassCastException.
 */
package androidx.lifecycle

import android.location.Location
import android.widget.Button
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavOptionsBuilder
import api.ApiErrorCode
import api.ApiException
import app.ui.UpdateClickListener
import app.ui.BaseActivity
import logging.DebugLogger as ErrorLogger
import com.galletor.tabioapp.AppController
import com.galletor.tabioapp.auth.LoginActivity
import com.galletor.tabioapp.auth.TosAgreementActivity
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.Deferred

/** 複数のコールバックをまとめたクラス。[kind] で処理を切り替える。 */
class z0_2(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?) : Lambda<Unit>(1), (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        when (kind) {
            // The function's result is stored through setValue, which MutableLiveData requires to
            // run on the main thread.
            0 -> (first as MutableLiveData<Any?>).value = (second as androidx.arch.core.util.Function<Any?, Any?>).apply(p1)
            1 -> {
                val navOptions = p1 as NavOptionsBuilder
                // Zero for enter and exit means no animation resource, so the switch happens
                // without a transition.
                navOptions.anim { enter = 0; exit = 0 }
                val destination = first as NavDestination
                // Only a graph target gets the pop logic; a plain destination is reached with the
                // no-animation options alone.
                if (destination is NavGraph) {
                    val navController = second as NavController
                    // 現在の画面の親グラフが階層に含まれない場合のみ、開始画面まで戻る
                    var changingGraphs = true
                    // Walks from the target up through its parents until null. For example, if
                    // target B sits in root R and the current screen's parent is B, the match
                    // stops the pop; if that parent is some other graph A, which is not in B→R,
                    // changingGraphs stays true.
                    for (hierarchyDestination in generateSequence<NavDestination>(destination) { it.parent }) {
                        if (hierarchyDestination == navController.currentDestination?.parent) {
                            changingGraphs = false
                            break
                        }
                    }
                    if (changingGraphs) {
                        // Pops back to the root graph's start destination, and saveState keeps the
                        // popped entries' state so they can be restored later.
                        navOptions.popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                    }
                }
            }
            2 -> invoke(p1 as Throwable?)
            // A false argument does nothing, so the dialog appears only when the flag is true.
            3 -> if (p1 as Boolean) {
                val builder = androidx.appcompat.app.AlertDialog.Builder(first as androidx.appcompat.app.AppCompatActivity)
                // Back presses and outside touches cannot close the dialog, so its single update
                // button is the only way out.
                builder.setCancelable(false)
                builder.setTitle("アプリのバージョンが新しくなりました。")
                builder.setMessage("新しいバージョンのアプリがリリースされました。アップデートしてご利用ください。")
                builder.setPositiveButton("アップデート", UpdateClickListener(second as AppController, 0))
                builder.create().show()
            }
            4 -> invoke(p1 as Throwable?)
            5 -> {
                invoke(p1 as Throwable?)
            }
            6 -> {
                // A null fix is reported to the failure callback as a NullPointerException with a
                // message; any real Location goes to the success callback.
                val location = p1 as Location?
                if (location != null) (second as (Location) -> Unit).invoke(location)
                else (first as (Throwable) -> Unit).invoke(NullPointerException("GPS:Location is null"))
            }
            else -> invoke(p1 as Throwable?)
        }
    }

    /**
     * Also reached from the Any? overload for kinds 2, 4, 5 and every unlisted kind.
     */
    fun invoke(p1: Throwable?) {
        when (kind) {
            2 -> {
                val future = first as CallbackToFutureAdapter.Completer<Any?>
                val deferred = second as Deferred<Any?>
                if (p1 == null) {
                    // Null means normal completion; getCompleted throws if the Deferred has not
                    // finished, so this must only run after completion.
                    future.set(deferred.getCompleted())
                } else if (p1 is CancellationException) {
                    // Cancellation cancels the future instead of failing it; any other error is
                    // passed through as the future's exception.
                    future.setCancelled()
                } else {
                    future.setException(p1)
                }
            }
            // Whatever p1 is, the progress indicator is hidden and the button re-enabled at the
            // end; a null p1 skips error handling entirely.
            4 -> {
                ErrorLogger.log()
                // Invalid or suspended users get the login dialog; other errors go to handleError.
                if (p1 is ApiException) when (p1.code) {
                    ApiErrorCode.INVALID_USER, ApiErrorCode.SUSPENDED_USER -> (first as LoginActivity).showDialog("アカウント情報がありません", null, "login")
                    else -> BaseActivity.handleError(first as LoginActivity, p1)
                } else if (p1 != null) BaseActivity.handleError(first as LoginActivity, p1)
                (first as LoginActivity).hideProgress()
                (second as Button).isEnabled = true
            }
            5 -> {
                ErrorLogger.log()
                val activity = first as TosAgreementActivity
                // Here p1 must be non-null: the !! throws before the progress is hidden or the
                // button re-enabled.
                BaseActivity.handleError(activity, p1!!)
                activity.hideProgress()
                (second as Button).isEnabled = true
            }
            else -> (first as r6.d_2).e(second)
        }
    }
}
