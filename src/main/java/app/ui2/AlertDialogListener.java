/*
 * Callbacks a dialog host receives, with the dialog's tag, for each button.
 */
package app.ui2;

public interface AlertDialogListener {

    void onSubmit(String tag);

    void onCancel(String tag);

}
