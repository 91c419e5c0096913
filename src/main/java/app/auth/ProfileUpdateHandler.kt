/*
 * Handles the result of a profile update, where kind picks the case. Kind 0 treats the value as an
 * error: it clears the debug log, reports the error and re-enables the submit button for a retry.
 * Any other kind records the update in private preferences and finishes the activity with
 * RESULT_OK.
 */
package app.auth

import android.app.Activity
import android.content.Context
import androidx.core.content.edit
import app.ui.BaseActivity
import com.galletor.tabioapp.auth.ProfileActivity
import logging.DebugLogger

class ProfileUpdateHandler(val activity: ProfileActivity, val kind: Int) : Function1<Any?, Unit> {

    override fun invoke(value: Any?) {
        val e = value
        when (kind) {
            0 -> {
                val throwable = e as Throwable
                DebugLogger.clear()
                BaseActivity.handleError(activity, throwable)
                activity.binding.submitButton.isEnabled = true
            }
            else -> {
                activity.getSharedPreferences("com.galletor.tabioapp", Context.MODE_PRIVATE)
                    .edit {
                        // By default the edit extension applies the change asynchronously, so
                        // finish() does not wait for the write to reach disk.
                        putBoolean("alreadyUpdateGenderAndBirthday", true)
                    }
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
        }
    }
}
