package app.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.z0_2;

import api.ApiErrorCode;
import api.ApiException;
import api.ErrorKind;

import com.galletor.tabioapp.AppController;

import app.ui2.AlertDialogListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.kotlin.DisposableKt;
import io.reactivex.rxjava3.kotlin.SubscribersKt;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.realm.w_2;

import logging.DebugLogger;

import api.ApiClient;

import runtime.Checks;

public abstract class BaseActivity extends AppCompatActivity implements AlertDialogListener {
    public static final int $stable = 0;
    public ProgressBar progressBar;

    /**
     * API errors reach the dialog or the other handler; any other error is shown as a failed
     * connection.
     */
    public static void handleError(BaseActivity activity, Throwable error) {
        ApiException apiException;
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
            if (code != ApiErrorCode.INVALID_GALLETOR_ID && code != ApiErrorCode.INVALID_TOKEN && code != ApiErrorCode.SUSPENDED_USER && code != ApiErrorCode.INVALID_USER) {
                activity.showDialog(message, null, "error");
            } else {
                // Uses the activity's own handler with 18; the fragment version passes 19.
                w_2.L().K(new androidx.core.app.LogoutTransaction(activity, 18));
            }
        }
    }

    public static void bindInStoreButton(ImageButton button) {
        if (button != null) {
            button.setOnClickListener(new InStoreClickListener());
        }
    }

    @Override // app.ui2.AlertDialogListener
    public void onSubmit(String message) {
    }

    @Override // app.ui2.AlertDialogListener
    public void onCancel(String message) {
    }

    @Override
    public final void finish() {
        super.finish();
    }

    public final void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override // androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            // The portrait lock is best-effort
        }
    }

    @Override // android.app.Activity
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home/up button closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override // android.app.Activity
    public final void onPause() {
        super.onPause();
        // Full brightness set by a screen is undone on pause; no override hands control back to
        // the system setting.
        if (getWindow().getAttributes().screenBrightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            getWindow().setAttributes(attributes);
        }
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onResume() {
        super.onResume();
        // Turns night mode off and re-applies that to every live delegate
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        AppController controller = com.bumptech.glide.d_2.D();
        // The update check runs on every resume; the result is mapped off the main thread and
        // delivered on it.
        Single single = ApiClient.request("/updates.json", "get", null).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(UpdateCheckMapper.mapper).observeOn(AndroidSchedulers.mainThread());
        // Tying the subscription to the controller's disposables lets it be disposed together with
        // the others.
        DisposableKt.addTo(SubscribersKt.subscribeBy(single, UpdateCheckErrorHandler.INSTANCE, new z0_2(3, this, controller)), controller.disposables);
    }

    public final void showDialog(String message, String str, String tag) {
        try {
            // When message is null, str must be non-null and becomes the message; str is also
            // passed as the second dialog argument.
            if (message == null) {
                Checks.checkNotNull(str);
                message = str;
            }
            // The tag names both the dialog kind and the fragment transaction tag.
            ApiClient.createDialog(message, str, null, "OK", tag).show(getSupportFragmentManager(), tag);
        } catch (Exception e) {
            DebugLogger.logError();
        }
    }

    public final void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            // animate() only gets the view's animator; it starts no animation.
            progressBar.animate();
        }
    }
}
