/*
 * Shows an alert dialog whose title, message and button labels come from the fragment's arguments,
 * and reports button presses to the hosting context by tag. onAttach checks that the host
 * implements AlertDialogListener. onCreate reads the arguments, onCreateDialog builds the dialog
 * from them, and onDetach drops the listener.
 */
package app.ui2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import kotlin.jvm.internal.Intrinsics;

public final class AlertDialogFragment extends DialogFragment {

    public String tag;

    public AlertDialogListener listener;

    public static final int DEFAULT_FLAGS = 0;

    public String alertTitle;

    public String alertMessage;

    public String submitTitle;

    public String cancelTitle;

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // A context without the callback fails at attach time instead of at the first button
        // press.
        if (!(context instanceof AlertDialogListener)) {
            String contextName = context.toString();
            throw new RuntimeException(contextName + " must implement OnAlertDialogInteractionListener");
        } else {
            this.listener = (AlertDialogListener)context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = this.getArguments();
        if (arguments != null) {
            String tag_ = arguments.getString("tag");
            // The tag is required, so a missing "tag" string throws here; if no arguments bundle
            // is set at all, tag stays null.
            Intrinsics.checkNotNull(tag_);
            this.tag = tag_;
            this.alertTitle = arguments.getString("alertTitle");
            this.alertMessage = arguments.getString("alertMessage");
            this.submitTitle = arguments.getString("submitTitle");
            this.cancelTitle = arguments.getString("cancelTitle");
        }

    }


    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext());
        // Any text left null leaves that part out, so with neither button label the dialog has no
        // buttons.
        if (this.alertTitle != null) {
            builder.setTitle(this.alertTitle);
        }

        if (this.alertMessage != null) {
            builder.setMessage(this.alertMessage);
        }

        if (this.submitTitle != null) {

            builder.setPositiveButton(this.submitTitle, new DialogButtonListener(this, 0));

        }

        if (this.cancelTitle != null) {

            builder.setNegativeButton(this.cancelTitle, new DialogButtonListener(this, 1));

        }

        return builder.create();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // The button handlers check for a null listener, so a press after detach only dismisses
        // the dialog.
        this.listener = null;
    }

}
