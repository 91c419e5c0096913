/*
 * Dialog click listener that sets the profile activity's gender from the label in the row held by
 * selectedRow, then refreshes the activity's fields.
 */
package app.auth

import android.content.DialogInterface
import com.galletor.tabioapp.auth.ProfileActivity
import kotlin.jvm.internal.Ref

class GenderDialogClickListener(val activity: ProfileActivity, val items: Array<String>, val selectedRow: Ref.IntRef) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, index: Int) {
        activity.apply {
            // The row comes from selectedRow, not from the clicked index, and the cast lets the
            // gender be null.
            gender = Gender.byLabel[items[selectedRow.element]] as Gender?
        }.populateFields()
    }
}
