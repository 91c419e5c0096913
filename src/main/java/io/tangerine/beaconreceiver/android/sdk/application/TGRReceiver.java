/*
 * Broadcast receiver that resumes beacon scanning after boot or on an explicit restart action, and
 * routes background notification taps. The scan path runs only when the scan flag and the
 * foreground-service setting in the preference_beacon_receiver preferences are both on and no
 * BeaconReceiver singleton exists yet; it then creates one with this receiver as listener,
 * initializes it and resumes scanning. The notification path either shows the action through the
 * existing singleton or creates one, records the notification id and launches the app. Apart from
 * the initial context setup, the work runs inside try blocks that log exceptions instead of
 * throwing them.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import io.tangerine.beaconreceiver.android.sdk.App;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAction;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionDetail;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.util.HashMap;

public class TGRReceiver extends BroadcastReceiver implements BeaconReceiverListener {
    /**
     * Handled the same way as the boot broadcasts, by calling resumeScan.
     */
    public static final String ACTION_RESTART_SCAN_SERVICE = "io.tangerine.beaconreceiver.android.sdk.RestartScanService";
	static final String ACTION_BACKGROUND_NOTIFICATION = "io.tangerine.beaconreceiver.android.sdk.Notification";

    /**
     * Vendor-specific boot broadcasts, matched alongside ACTION_BOOT_COMPLETED.
     */
    private static final String ACTION_QUICKBOOT_POWERON = "android.intent.action.QUICKBOOT_POWERON";
    private static final String ACTION_QUICKBOOT_POWERON_HTC = "com.htc.intent.action.QUICKBOOT_POWERON";
    private static final String ACTION_QUICKBOOT_POWERON_MIUI = "android.intent.action.REBOOT";

    /**
     * The value stored under TGR_FOREGROUND_STATUS_FROM_APP wins; only when it is empty or absent
     * does IS_FOREGROUND_SERVICE (default OFF) decide. Example: "" with "ON" gives true, "OFF"
     * with "ON" gives false. Any value other than exactly "ON" counts as off, and a read failure
     * yields false.
     */
    private boolean isForeGroundServiceEnabled(Context context) {
        boolean isForegroundEnabled = false;
        try {
            SharedPreferences pref = context.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
            String fgs_state_from_app = pref.getString("TGR_FOREGROUND_STATUS_FROM_APP", "");

            if (TextUtils.isEmpty(fgs_state_from_app)) {
                String fgs_state_from_beacon = pref.getString("IS_FOREGROUND_SERVICE", "OFF");
                isForegroundEnabled = "ON".equals(fgs_state_from_beacon);
            } else {
                isForegroundEnabled = "ON".equals(fgs_state_from_app);
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
        return isForegroundEnabled;
    }

    /**
     * Reads the IS_SCAN_START flag; false when absent or when reading fails.
     */
    public static boolean isScanEnabled(Context context) {
        boolean isScanEnabled = false;
        try {
            // check if scan is enabled.
            SharedPreferences pref = context.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
            isScanEnabled = pref.getBoolean("IS_SCAN_START", false);
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }

        return isScanEnabled;
    }

    private void resumeScan(Context context) {
        try {
            // The null check on the singleton keeps an already running receiver from being created
            // and initialized a second time.
            if (isScanEnabled(context) && isForeGroundServiceEnabled(context) && BeaconReceiver.getInstance() == null) {
                // in case beacon scan is not invoked, should try to resume.
                BeaconReceiver br = BeaconReceiver.getInstance(context.getApplicationContext(), this);
                br.initialize(context.getApplicationContext());
                br.resumeScan(context.getApplicationContext());
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    private void sendNotificationBroadCaste(Context context, Intent intent) {
        try {

            BeaconReceiver instance = BeaconReceiver.getInstance();

            // With a singleton present, its task is moved to the front and the action for the
            // tapped id is shown directly.
            if(instance != null) {
                BeaconReceiverController.moveTaskToFront(context.getApplicationContext());
                instance.showActionFromNotification(context, intent.getIntExtra("tgr_notify", 0) + "");
            } else {
                // Without one, the id is stored on a new receiver before launchApplication runs; a
                // missing tgr_notify extra becomes "0".
                BeaconReceiver beaconReceiver = BeaconReceiver.getInstance(context.getApplicationContext(), this);
                beaconReceiver.updateNotificationId(intent.getIntExtra("tgr_notify", 0) + "");
                beaconReceiver.launchApplication(context);
            }

        } catch(Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    public TGRReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Sets the application context on App before any action is examined.
        App.call().setContext(context.getApplicationContext());

        try {

	        String action = intent.getAction();
	        // Broadcasts with no action or an action not listed below are ignored.
	        if (action != null) {
		        if(action.equals(Intent.ACTION_BOOT_COMPLETED) || ACTION_QUICKBOOT_POWERON.equals(action) ||
			        ACTION_QUICKBOOT_POWERON_HTC.equals(action) || ACTION_QUICKBOOT_POWERON_MIUI.equals(action) ||
			        ACTION_RESTART_SCAN_SERVICE.equals(action)) {

                    // check if foreground service is enabled.
                    resumeScan(context);

                } else if (ACTION_BACKGROUND_NOTIFICATION.equals(action)) {

		        	//ローカル通知
                    sendNotificationBroadCaste(context, intent);
		        }

	        }

        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

	/**
	 * Empty listener callbacks; the receiver only passes itself as the listener when obtaining a
	 * BeaconReceiver.
	 */
	@Override
	public void receiveNotificationParam(BeaconAreaEvent areaEvent, BeaconActionDetail detail, BeaconAction action, HashMap<String, Object> properties) {

	}

	@Override
	public void onEnterAction(HashMap<String, Object> targetMap, int observationCount) {

	}

	@Override
	public void onExitAction(HashMap<String, Object> targetMap, int observationCount) {

	}

	@Override
	public void tappedNotificationWithParam(BeaconAreaEvent areaEvent, BeaconActionDetail detail, BeaconAction action, HashMap<String, Object> properties) {

	}

    @Override
    public void getURLSchemeinWebview(BeaconAreaEvent areaEvent, BeaconActionDetail detail, BeaconAction action, HashMap<String, Object> properties, String javascriptCode) {

    }

    @Override
    public void onError(ErrorType errorType, String errorMessage) {

    }
}
