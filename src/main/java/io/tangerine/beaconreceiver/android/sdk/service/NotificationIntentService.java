/*
 * Cancels a posted notification on request. An intent with action "cancel" carries the
 * notification id in the "tgr_notify" extra, and the cancel is posted to the main thread. Other
 * actions do nothing.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * This class is for Android notification.
 */
public class NotificationIntentService extends IntentService {
	public NotificationIntentService() {
		super("notificationIntentService");
	}

    @Override
	public void onHandleIntent(Intent intent) {

		// handle intent, touched from caller.
		if ("cancel".equals(intent.getAction())) {
			// If the extra is absent the id defaults to 0, so notification 0 is cancelled.
			final int notifyId = intent.getIntExtra("tgr_notify", 0);
			// onHandleIntent runs on the IntentService worker thread, and the cancel is handed to
			// the main looper.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					manager.cancel(notifyId);
				}
			});
		}
	}
}
