package app.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galletor.tabioapp.AppController;

import logging.DebugLogger;

/**
 * The update dialog's button: opens the app's page in the store app.
 */
public final class UpdateClickListener implements DialogInterface.OnClickListener {
    public final AppController app;
    public final int kind;

    public UpdateClickListener(AppController app, int kind) {
        this.app = app;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        try {
            // An application context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed
            // to start an activity from it.
            app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            DebugLogger.logError(e);
        }
    }
}
