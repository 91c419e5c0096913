package io.tangerine.beaconreceiver.android.sdk.application;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;
import androidx.core.app.NotificationCompat;
import com.google.gson.Gson;
import io.tangerine.beaconreceiver.android.sdk.R;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAction;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionDetail;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionImageEntry;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverService;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverServiceApi;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverServiceListener;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;
import io.tangerine.beaconreceiver.android.sdk.utils.Util;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BeaconReceiverController
implements BeaconReceiverServiceListener {
	private static int notifyIcon = 0;

	private BeaconReceiverServiceApi mApi;

	// フラグ
	private boolean isShowingBanner;

	private Context mContext;

	// 表示するUI関係
	private BeaconAreaEvent mEvent;
	private BeaconActionDetail mActionDetail;
	private BeaconAction mBeaconAction;
	private HashMap<String, Object> mParams;

	// 機種情報取得方法
	private HandsetId.Type mHandsetIdMode;

	/**
	 * The mode is persisted by ordinal, so reordering HandsetId.Type constants changes what a
	 * stored value maps to. The field is updated even when the write fails, so memory and storage
	 * can disagree.
	 */
	private void setHandsetIdMode(final HandsetId.Type mode){
		try {
			final SharedPreferences.Editor editor = mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE).edit();
			editor.putInt("HAND_SET_ID_MODE", mode.ordinal());
			editor.apply();
		} catch (Exception e) {
			TGRLog.printStackTrace(e);
		}
		mHandsetIdMode = mode;
	}

	/**
	 * Only the first image entry is downloaded. A null or empty array, or an image id of 0,
	 * returns null without a network call; a failed download also returns null.
	 */
	private Bitmap setImage(final BeaconActionDetail actionDetail) {
		final BeaconActionImageEntry[] imageEntries = actionDetail.getImageEntries();

		if (imageEntries == null) {
			return null;
		}

		if (imageEntries.length == 0) {
			return null;
		}

		final int imageId = imageEntries[0].getImageId();
		if (imageId == 0) {
			return null;
		}

		Bitmap bitmap = null;
		try {
			bitmap = mApi.downloadImage(imageId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	//{{{ notification

	/**
	 * 通知のチャンネルを設定する。iOSがない
	 *
	 * @param channelName 端末の設定で表示されるチャンネル名
	 * @param channelDescription 端末の設定で表示されるチャンネルの詳細
	 */
	private void setNotificationChannel(final String channelName, final String channelDescription) {
		final SharedPreferences sharedPreferences = mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("preference_channel_name", channelName);
		editor.putString("preference_channel_description", channelDescription);
		editor.apply();

		// The channel name and description are persisted before the scan channel is checked, so
		// the service sees the new values.
		BeaconReceiverService.hasNotificationChannel(mContext, "tangerine-sdk-scan");
	}

	private void setNotificationStack(
		final BeaconAreaEvent event, final BeaconActionDetail actionDetail, final BeaconAction action, final HashMap<String, Object> params
	) {
		final Gson gson = getGson();
		final SharedPreferences.Editor editor = getSharedPreferences().edit();

		// The four lists are parallel: index i in each holds one event's data. Every append must
		// add to all four so the indexes stay aligned. Each call reads and rewrites the whole JSON
		// arrays.
		List<BeaconAreaEvent> events = getEventsFromNotificationStack();
		List<BeaconActionDetail> actionDetails = getActionDetailsFromNotificationStack();
		List<BeaconAction> actions = getActionsFromNotificationStack();
		List<HashMap<String, Object>> paramsList = getParamsFromNotificationStack();
		events.add(event);
		actionDetails.add(actionDetail);
		actions.add(action);
		paramsList.add(params);

		editor.putString("events", gson.toJson(events));
		editor.putString("actionDetails", gson.toJson(actionDetails));
		editor.putString("actions", gson.toJson(actions));
		editor.putString("params", gson.toJson(paramsList));
		editor.apply();
	}

	public static void setTopApp(Context context) {
		try {
			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			if (am != null) {
				// Only the first task returned is brought to front; an empty list leaves the app
				// where it is.
				List<ActivityManager.AppTask> rtasks = am.getAppTasks();
				if (rtasks.iterator().hasNext()) {
					ActivityManager.AppTask at = rtasks.iterator().next();
					at.moveToFront();
				}
			}
		} catch (Exception e) {
			TGRLog.printStackTrace(e);
		}
	}

	/**
	 * 通知チャンネルを作成する。
	 */
	private void setUpNotificationChannel(final Context context) {
		if (context == null) {
			return;
		}
		try {
			final NotificationManager notificationManager =
				(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

			if (notificationManager == null) {
				return;
			}

			final SharedPreferences sharedPreferences = getSharedPreferences();

			//旧通知チャンネルを削除する
			if (sharedPreferences != null && !sharedPreferences.getBoolean("is_notification_channel_updated", false)) {
				deleteNotificationChannel(notificationManager, context.getString(R.string.str_notification_channel_id_old));
				deleteNotificationChannel(notificationManager, context.getString(R.string.str_notification_channel_id_without_sound_old));

				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("is_notification_channel_updated", true);
				editor.apply();
			}

			NotificationChannel notificationChannel =
				createNotificationChannel(
					false,
					context.getString(R.string.str_notification_channel_name),
					context.getString(R.string.str_notification_channel_id)
				);
			if (notificationChannel != null) {
				notificationManager.createNotificationChannel(notificationChannel);
			}

			// This call reads strings from mContext rather than the context parameter, so mContext
			// must already be set even when a different context is passed.
			notificationChannel =
				createNotificationChannel(
					true,
					mContext.getString(R.string.str_notification_channel_name_without_sound),
					mContext.getString(R.string.str_notification_channel_id_without_sound)
				);
			if (notificationChannel != null) {
				notificationManager.createNotificationChannel(notificationChannel);
			}
		} catch (Exception e) {
			TGRLog.printStackTrace(e);
		}
	}

	private void showBackgroundNotify() {
	    try {
	        // 通知 ON/OFF
	        final SharedPreferences sharedPreferences = mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
	        // Notifications are off unless "enable_notify" has been explicitly stored as true.
	        boolean enable_notify = sharedPreferences.getBoolean("enable_notify", false);
	        if (!enable_notify) {
	            return;
	        }

	        final NotificationManager notificationManager =
		        (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);

	        if (notificationManager == null) {
	            return;
	        }

	        final int sdkVersion = Build.VERSION.SDK_INT;
	        NotificationChannel notificationChannel = null;
	        // Only the exact value "ON" (any case) selects the sound channel; null, empty or any
	        // other value falls to the silent channel, and the same test below decides the sound
	        // itself.
	        if (!TextUtils.isEmpty(mActionDetail.getSound()) && "ON".equalsIgnoreCase(mActionDetail.getSound())) {
	            notificationChannel =
	                    createNotificationChannel(
	                            false,
	                            mContext.getString(R.string.str_notification_channel_name),
	                            mContext.getString(R.string.str_notification_channel_id)
	                    );
	        } else {
	            notificationChannel =
	                    createNotificationChannel(
	                            true,
	                            mContext.getString(R.string.str_notification_channel_name_without_sound),
	                            mContext.getString(R.string.str_notification_channel_id_without_sound)
	                    );
	        }
	        // notificationChannel is assumed non-null here; if createNotificationChannel returns
	        // null this throws NullPointerException, which the NumberFormatException catch does
	        // not handle.
	        notificationManager.createNotificationChannel(notificationChannel);

	        final NotificationCompat.Builder notificationBuilder =
		        new NotificationCompat.Builder(mContext.getApplicationContext(), notificationChannel.getId());
	        // Notification fields are written directly on the builder, bypassing its setters; the
	        // values assigned here are the only source of priority, category and defaults for the
	        // notification.
	        notificationBuilder.q = 1;
	        notificationBuilder.n = "alarm";
	        notificationBuilder.j = 1;
	        // The static icon is filled lazily, so a value already set for notifyIcon is kept and
	        // the sample launcher icon is only the fallback.
	        if (notifyIcon == 0) {
	            notifyIcon = R.drawable.ic_launcher_sample;
	        }
	        notificationBuilder.u.icon = notifyIcon;
	        notificationBuilder.e = NotificationCompat.Builder.limitCharSequenceLength(mActionDetail.getDisplayTitle()); // タイトル
	        notificationBuilder.d(mActionDetail.getDisplayText()); // コンテンツ
	        notificationBuilder.c(true);
	        notificationBuilder.e(-1);
	        if (!TextUtils.isEmpty(mActionDetail.getSound()) && "ON".equalsIgnoreCase(mActionDetail.getSound())) {
	            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
	        } else {
	            notificationBuilder.setSound(null);
	        }

	        if (sdkVersion >= 31) {
	            Intent activityIntent = new Intent(mContext, NotificationActivity.class);
		        // getNotifyId() is parsed as an integer here and three more times below; a
		        // non-numeric id throws NumberFormatException, which the outer catch logs, so no
		        // notification is posted at all.
		        activityIntent.putExtra("tgr_notify", Integer.parseInt(mActionDetail.getNotifyId())); // pushIdを渡す
		        // Request code 0 is shared by every notification on this path; with
		        // FLAG_UPDATE_CURRENT a newer notification replaces the extras of an older pending
		        // intent, so tapping an earlier notification opens the activity with the latest
		        // notify id.
		        PendingIntent pendingIntent = PendingIntent.getActivity(
			        mContext,0,  activityIntent,
			        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
		        );

		        notificationBuilder.g = pendingIntent;
		        notificationBuilder.c(true);
			    Notification notification = notificationBuilder.build();

	            // Push送信
	            notificationManager.notify(Integer.parseInt(mActionDetail.getNotifyId()), notification);

	            TGRLog.i("Notification", "Notification support Android 12");
	        } else {
	            Intent receiverIntent = new Intent(mContext, TGRReceiver.class);
	            receiverIntent.setAction("io.tangerine.beaconreceiver.android.sdk.Notification");
			    receiverIntent.putExtra("tgr_notify", Integer.parseInt(mActionDetail.getNotifyId())); // pushIdを渡す
			    // The notify id is used as the request code, so each notification keeps its own
			    // broadcast intent and extras instead of overwriting another one's.
			    PendingIntent notificationIntent = PendingIntent.getBroadcast(
				    mContext, Integer.parseInt(mActionDetail.getNotifyId()), receiverIntent,
				    PendingIntent.FLAG_UPDATE_CURRENT
			    );
			    notificationBuilder.g = notificationIntent;
			    notificationBuilder.c(true);
			    Notification notification = notificationBuilder.build();

	            // Push送信
	            notificationManager.notify(Integer.parseInt(mActionDetail.getNotifyId()), notification);

	            TGRLog.i("Notification", "Notification support below Android 12");
	        }
        } catch (NumberFormatException e) {
            TGRLog.printStackTrace(e);
        }
	}
	//}}}

	private void showDialogIfNeed(BeaconAreaEvent event, BeaconActionDetail actionDetail, BeaconAction action, HashMap<String, Object> params, boolean isFromNotificationStack) {
		// The fields are set before any branch, so later UI and background-notification code read
		// this event's data even when the call returns early.
		mEvent = event;
		mActionDetail = actionDetail;
		mBeaconAction = action;
		mParams = params;

		// Entries replayed from the stack are removed first and then passed to the delegate
		// without showing a banner.
		if (isFromNotificationStack) {
			removeLatestNotificationStack();
			callDelegateMethodAndLogFiredEvent(mEvent, mActionDetail, mBeaconAction, mParams, true);
			return;
		}

		if (actionDetail.getActionType() == ActionType.URLScheme
			|| actionDetail.getActionType() == ActionType.LaunchBrowser
			|| actionDetail.getActionType() == ActionType.LaunchOtherAPP
			|| actionDetail.getActionType() == ActionType.LaunchMicroService)
		{
			closeTGRBanner();
			isShowingBanner = true;

			String tsActionExec = "";
			if (params != null && params.containsKey("tsActionExec")) {
				tsActionExec = (String) params.get("tsActionExec");
				// An action carrying a tsActionExec from an earlier day is dropped: its stack
				// entry is removed and the next stacked entry is tried in its place.
				Date time = TGRSystemInfo.parseTimestampWithMillisecond(tsActionExec);
				Date today = new Date();

				if (!Util.isSameDay(time, today)) {
					TGRLog.i("BeaconReceiver",
						String.format(
							"前日以前のイベント beaconId:%d",
							event.getBeaconId()
						)
					);
					removeLatestNotificationStack();
					showDialogFromNotificationStackIfExist();
					return;
				}
			}

			if ("BannerStandard".equals(actionDetail.getNotificationWindowType())) {
				// A beacon id of 0 marks a geofence-triggered event, which is logged through the
				// geofence endpoint instead.
				if (this.mEvent.getBeaconId() != 0) {
					sendActionLogToTGRServer(
						mEvent,
						mBeaconAction,
						actionDetail,
						TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC(),
						"NOTIFICATION",
						tsActionExec
					);
				} else {
					sendGeofenceActionLogToTGRServer(
						mBeaconAction,
						actionDetail,
						TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC(),
						"NOTIFICATION",
						tsActionExec
					);
				}
				showStandardIOSAlertUI();

			} else if ("BannerTop".equals(actionDetail.getNotificationWindowType())) {
				if (this.mEvent.getBeaconId() != 0) {
					sendActionLogToTGRServer(
						mEvent,
						mBeaconAction,
						actionDetail,
						TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC(),
						"NOTIFICATION",
						tsActionExec
					);
				} else {
					sendGeofenceActionLogToTGRServer(
						mBeaconAction,
						actionDetail,
						TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC(),
						"NOTIFICATION",
						tsActionExec
					);
				}
				String url = actionDetail.getContentUrl();
				// getContenType() is compared by calling equals on it, so a null content type
				// throws here.
				if (actionDetail.getContenType().equals("Image")
						|| actionDetail.getContenType().equals("image_full_size_banner")
						|| actionDetail.getContenType().equals("image_small_size_banner")) {
					// Image content is loaded asynchronously and returns early, which also skips
					// the background notification below.
					new GetContentImageTask(url, "top").execute();
					return;
				} else {
					showTGRDialogBanner("top", null);
				}
			} else if ("BannerBottom".equals(actionDetail.getNotificationWindowType())) {
				if (this.mEvent.getBeaconId() != 0) {
					sendActionLogToTGRServer(
						mEvent,
						mBeaconAction,
						actionDetail,
						TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC(),
						"NOTIFICATION",
						tsActionExec
					);
				} else {
					sendGeofenceActionLogToTGRServer(
						mBeaconAction,
						actionDetail,
						TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC(),
						"NOTIFICATION",
						tsActionExec
					);
				}
				String url = actionDetail.getContentUrl();
				if (actionDetail.getContenType().equals("Image")
						|| actionDetail.getContenType().equals("image_full_size_banner")
						|| actionDetail.getContenType().equals("image_small_size_banner")) {
					new GetContentImageTask(url, "bottom").execute();
					return;
				} else {
					showTGRDialogBanner("bottom", null);
				}
			} else if ("BannerMid".equals(actionDetail.getNotificationWindowType())) {
				if (this.mEvent.getBeaconId() != 0) {
					sendActionLogToTGRServer(
						mEvent,
						mBeaconAction,
						actionDetail,
						TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC(),
						"NOTIFICATION",
						tsActionExec
					);
				} else {
					sendGeofenceActionLogToTGRServer(
						mBeaconAction,
						actionDetail,
						TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC(),
						"NOTIFICATION",
						tsActionExec
					);
				}
				String url = actionDetail.getContentUrl();
				if (actionDetail.getContenType().equals("Image")) {
					new GetContentImageTask(url, null).execute();
					return;
				} else if (actionDetail.getContenType().equals("Movie")) {
					// Movie content does not return, so it still reaches the background
					// notification check; Map and Image do return.
					new GetVideoTask(url).execute();
				} else if (actionDetail.getContenType().equals("Map")) {
					new GetImageTask(action.getBeacon().getSiteGPS()).execute();
					return;
				} else {
					showTGRDialog(null, null);
				}
			} else {
				callDelegateMethodAndLogFiredEvent(mEvent, mActionDetail, mBeaconAction, mParams, false);
			}

			// The system notification is posted only when isMe reports false for the context.
			if(!isMe(mContext)){
				showBackgroundNotify();
			}

		} else {
			// Action types other than the four launch types never show a banner; any banner open
			// now is closed and the event goes straight to the delegate.
			closeTGRBanner();
			callDelegateMethodAndLogFiredEvent(event, actionDetail, action, params, false);
		}
	}

}
