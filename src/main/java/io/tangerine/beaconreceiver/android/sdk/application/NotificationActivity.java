/*
 * Handles a tap on a beacon notification: onCreate shows a layout and routes the tap right away,
 * and the activity then finishes itself. When it is the only activity in its task, the
 * notification id is stored on a newly obtained BeaconReceiver and the package's launch intent is
 * started. Otherwise the existing task is moved to the front and the BeaconReceiver singleton
 * shows the action for that id. The id arrives as the int extra tgr_notify and is turned into a
 * string before either call.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.tangerine.beaconreceiver.android.sdk.R;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAction;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionDetail;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.util.HashMap;

public class NotificationActivity extends Activity implements BeaconReceiverListener {

    /**
     * Read once when the activity is constructed and null when no BeaconReceiver singleton exists
     * yet, in which case the background branch shows nothing; launchApplication replaces it with
     * the instance it obtains.
     */
    BeaconReceiver instance = BeaconReceiver.getInstance();

    private void checkNotification(Context context) {

        try {

            Bundle bundle = getIntent().getExtras();

            // isTaskRoot is true when no other activity of the app sits below this one in its
            // task; finish() only schedules the close, so the calls after it in both branches
            // still run.
            if(isTaskRoot()) {
                finish();
                launchApplication(context);
                TGRLog.i("isTaskRoot", "THIS IS THE FIRST ACTIVITY RELAUNCH THE APPLICATION");
            } else {
                finish();
                if(instance != null && bundle != null) {
                    // A missing tgr_notify extra reads as 0 and is passed on as the string "0".
                    int notifyId = bundle.getInt("tgr_notify");
                    BeaconReceiverController.moveTaskToFront(context.getApplicationContext());
                    instance.showActionFromNotification(context, notifyId + "");
                }
                TGRLog.i("isTaskRoot", "APPLICATION RUNNING ON THE BACKGROUND");
            }

        } catch(Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    public void launchApplication(Context context) {

        try {
            Bundle bundle = getIntent().getExtras();
            // Obtains the singleton with this activity as its listener and records the tapped
            // notification id on it before the app is started.
            instance = BeaconReceiver.getInstance(context.getApplicationContext(), this);
            instance.updateNotificationId(bundle.getInt("tgr_notify") + "");

            // The launch intent is looked up by the given context's own package name, so the app's
            // launcher activity is what starts.
            String packageName = TGRSystemInfo.getBundleId(context);
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

            this.startActivity(launchIntent);
        } catch(Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * These listener callbacks are left empty; the activity only needs to supply itself as a
     * listener when it obtains the BeaconReceiver.
     */
    @Override
    public void onError(ErrorType errorType, String errorMessage) {

    }

    @Override
    public void onEnterAction(HashMap<String, Object> targetMap, int observationCount) {

    }

    @Override
    public void onExitAction(HashMap<String, Object> targetMap, int observationCount) {

    }

    @Override
    public void receiveNotificationParam(BeaconAreaEvent areaEvent,
                                         BeaconActionDetail detail,
                                         BeaconAction action,
                                         HashMap<String, Object> targetMap) {

    }

    @Override
    public void tappedNotificationWithParam(BeaconAreaEvent areaEvent,
                                            BeaconActionDetail detail,
                                            BeaconAction action,
                                            HashMap<String, Object> targetMap) {

    }

    @Override
    public void getURLSchemeinWebview(BeaconAreaEvent areaEvent, BeaconActionDetail detail, BeaconAction action, HashMap<String, Object> properties, String javascriptCode) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notification_activity);

        checkNotification(NotificationActivity.this);
    }
}
