/*
 * Handles both buttons of AlertDialogFragment. The stored which value, not the button id Android
 * passes, chooses whether onSubmit or onCancel is forwarded with the fragment's tag to its
 * listener, and the dialog is then dismissed.
 */
package app.ui2;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    // 0 handles the submit button, any other value the cancel button
    public final int which;
    public final AlertDialogFragment dialog;

    public DialogButtonListener(AlertDialogFragment dialog, int which) {
        this.which = which;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int buttonId) {
        // buttonId is ignored; AlertDialogFragment passes 0 for the positive button and 1 for the
        // negative one.
        switch (this.which) {
            case 0 :
                AlertDialogFragment dialog = this.dialog;

                AlertDialogListener listener = dialog.listener;
                // With no listener attached the press is not reported, but the dialog still
                // closes.
                if (listener != null) {
                    String tag_ = dialog.tag;
                    // A null tag throws here instead of reaching the listener.
                    if (tag_ == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("argTag");
                        return;
                    }
                    listener.onSubmit(tag_);
                }

                dialog.dismiss();
                break;

            default:
                dialog = this.dialog;

                listener = dialog.listener;
                if (listener != null) {
                    String tag_ = dialog.tag;
                    if (tag_ == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("argTag");
                        return;
                    }

                    listener.onCancel(tag_);
                }

                dialog.dismiss();
        }
    }
}
