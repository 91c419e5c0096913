/*
 * Base for fragments that show a progress bar and report request errors. handleError turns any
 * Throwable into an ApiException. For account and token codes it then starts a LogoutTransaction
 * through w_2; for any other code it shows an error dialog through showDialog. Subclasses set
 * progressBar, and showProgress and hideProgress do nothing while it is null.
 */
package app.ui;

import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import api.ApiErrorCode;
import api.ApiException;
import api.ErrorKind;

import app.ui2.AlertDialogListener;

import io.realm.w_2;

import logging.DebugLogger;

import api.ApiClient;

public abstract class BaseFragment extends Fragment implements AlertDialogListener {
    public static final int $stable = 0;
    /**
     * Stays null until a subclass assigns it.
     */
    public ProgressBar progressBar;

    public static void handleError(BaseFragment fragment, Throwable error) {
        ApiException apiException;
        DebugLogger.logError();
        // A fragment with no context is not attached to a host, so the error is only logged and
        // neither a dialog nor a logout follows.
        if (fragment.getContext() != null) {
            if (error instanceof ApiException) {
                apiException = (ApiException) error;
            } else {
                // An error that is not the API's is shown as a failed connection, as the feeds do.
                apiException = new ApiException(null);
                apiException.kind = ErrorKind.NETWORK;
            }
            if (apiException != null) {
                String message = apiException.message();
                ApiErrorCode code = apiException.code;
                // Account and token errors are handled separately; everything else is shown as a dialog
                if (code == ApiErrorCode.INVALID_GALLETOR_ID || code == ApiErrorCode.INVALID_TOKEN || code == ApiErrorCode.SUSPENDED_USER || code == ApiErrorCode.INVALID_USER) {
                    w_2.L().K(new androidx.core.app.LogoutTransaction(fragment, 19));
                } else {
                    fragment.showDialog(message, null, "error");
                }
            }
        }
    }

    @Override // app.ui2.AlertDialogListener
    public final void onSubmit(String message) {
    }

    @Override // app.ui2.AlertDialogListener
    public final void onCancel(String message) {
    }

    public final void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public final void showDialog(String message, String str, String tag) {
        try {
            // Without a host activity there is no fragment manager to show the dialog on, so
            // nothing is shown. Any exception while building or showing the dialog is only logged.
            if (getActivity() != null) {
                ApiClient.createDialog(message, null, null, "OK", tag).show(requireActivity().getSupportFragmentManager(), tag);
            }
        } catch (Exception e) {
            DebugLogger.logError();
        }
    }

    public final void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.animate();
        }
    }
}
