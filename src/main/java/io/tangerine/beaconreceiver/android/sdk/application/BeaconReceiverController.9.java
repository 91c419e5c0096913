package io.tangerine.beaconreceiver.android.sdk.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.core.app.NotificationCompat;
import io.tangerine.beaconreceiver.android.sdk.R;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAction;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionDetail;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverServiceListener;
import io.tangerine.beaconreceiver.android.sdk.service.NotificationIntentService;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BeaconReceiverController implements BeaconReceiverServiceListener {

    private static int notifyIcon = 0;

    private Context mContext;
    private BeaconAreaEvent mEvent;
    private BeaconActionDetail mActionDetail;
    private BeaconAction mBeaconAction;
    private HashMap<String, Object> mParams ;
    
	private boolean isShowingBanner = false;

    private int showingIndex;
    private String mNotificationId;
    private int iconInt;

    /**
     *アプリ設定画面へ誘導するアラートダイアログ表示
     * @param title
     * @param message
     */
    public void showCameraPermissionDialog(String title, String message) {

        // mContext must be an Activity. Any other Context throws ClassCastException, which is
        // logged here, and no dialog appears.
        try {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    try {

                        // The dialog is built on the UI thread because AlertDialog must be created
                        // and shown there.
                        new AlertDialog.Builder(mContext)
                                .setTitle(title)
                                .setMessage(message)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            Intent manageOverlayPermission = new Intent(
                                                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            // The "package" scheme URI points the settings screen
                                            // at this app's own detail page.
                                            manageOverlayPermission.setData(
                                                    Uri.fromParts(
                                                            "package",
                                                            ((Context) mContext).getPackageName(),
                                                            null
                                                    )
                                            );
                                            // NEW_TASK lets the settings screen start from the
                                            // listener. NO_HISTORY and EXCLUDE_FROM_RECENTS keep
                                            // it from lingering in the back stack or the recent
                                            // apps list.
                                            manageOverlayPermission.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            manageOverlayPermission.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            manageOverlayPermission.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                            (mContext).startActivity(manageOverlayPermission);
                                        } catch (Exception e) {
                                            TGRLog.printStackTrace(e);
                                        }

                                    }
                                })
                                .setCancelable(false)
                                .show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

	/******************************************************/
    /** 通知スタックの最新の通知のポップアップ表示              */
	/*******************************************************/

	public void showDialogFromNotificationStackIfExist() {
		List<BeaconAreaEvent> event_stack = getEventsFromNotificationStack();
		List<BeaconActionDetail> actionDetail_stack = getActionDetailsFromNotificationStack();
		List<BeaconAction> action_stack = getActionsFromNotificationStack();
		List<HashMap<String, Object>> params_stack = getParamsFromNotificationStack() ;
		int eventSize = event_stack.size();
		int actionDetailSize = actionDetail_stack.size();
		int actionSize = action_stack.size();
		int paramSize = params_stack.size();

		// The four stacks must be the same non-empty length. The last element of each is taken
		// together as one entry, so the lists are treated as index-aligned.
		if(eventSize > 0 && eventSize == actionDetailSize && actionDetailSize==actionSize && actionSize==paramSize){
			BeaconAreaEvent event = event_stack.get(eventSize-1);
			BeaconActionDetail actionDetail = actionDetail_stack.get(actionDetailSize-1);
			BeaconAction action = action_stack.get(actionSize-1);
			// The last argument is false because this entry came from the top of the stack, not
			// from a chosen notification.
			showDialogIfNeed(event, actionDetail, action, params_stack.get(paramSize-1), false);
		}
	}


	/******************************************************/
    /** 選択されたNotificationの表示                         */
	/*******************************************************/

	public void showDialogFromNotificationStackIfExistByNum(String notifyId) {

		List<BeaconAreaEvent>	event_stack 		= getEventsFromNotificationStack();
		List<BeaconActionDetail>actionDetail_stack 	= getActionDetailsFromNotificationStack();
		List<BeaconAction>		action_stack 		= getActionsFromNotificationStack();
		List<HashMap<String, Object>> params_stack 	= getParamsFromNotificationStack();

		int eventSize 			= event_stack.size();
		int actionDetailSize 	= actionDetail_stack.size();
		int actionSize 			= action_stack.size();
		int paramSize 			= params_stack.size();

		// NotificationIDをもとに、事前に選択したNotificationを取得する
		int index = 0;
		int num = -1;
		// The scan does not stop at the first hit, so when several details share the same notify
		// id, the last matching index wins.
		for(BeaconActionDetail detail : actionDetail_stack) {
			// A detail whose getNotifyId() returns null throws here. A null notifyId argument only
			// makes every comparison false.
			if(detail.getNotifyId().equals(notifyId)){
				num = index;
			}
			index ++;
		}

		// The four stacks are read as parallel lists, so an entry is shown only when all sizes
		// match and the notify id was found. If any size differs, or the id is absent, nothing is
		// shown, yet mNotificationId is still cleared.
		if(eventSize > 0 && eventSize == actionDetailSize && actionDetailSize==actionSize && actionSize==paramSize && num != -1){
			// showingIndex records which stack position is on screen, because this entry may not
			// be the newest one.
			showingIndex = num;
			showDialogIfNeed(event_stack.get(num), actionDetail_stack.get(num), action_stack.get(num), params_stack.get(num), true);
		}
		mNotificationId = "";
	}


	/******************************************************/
    /** カスタムレイアウト通知の表示                          */
	/******************************************************/

	public void showMidBackgroundNotify(Bitmap icon, String[] geo) {
		try {
			NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager == null) {
				return;
			}
			PendingIntent pIntent = null;

			RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.remote_view_tgr) ;
			RemoteViews simpleContentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_bar_tgr);

            Intent intent = new Intent(mContext, NotificationIntentService.class);
            intent.setAction("tgr_action");
            // The notify id must parse as an int. A non-numeric id throws NumberFormatException,
            // which the outer catch logs, and no notification is posted.
            intent.putExtra("tgr_notify", Integer.parseInt(mActionDetail.getNotifyId()));
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // setClassName overrides the component set in the constructor. The tap therefore opens
            // the current context's class in the host package, not NotificationIntentService,
            // which matches the use of PendingIntent.getActivity.
            intent.setClassName(mContext.getApplicationContext().getPackageName(), mContext.getClass().getName());
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so its
            // extras carry this notify id. FLAG_IMMUTABLE is required for new pending intents on
            // recent Android versions.
            pIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// アクションボタン
			if (geo != null) {
				// When geo is given it must hold at least two elements, latitude first and
				// longitude second. A shorter array throws ArrayIndexOutOfBoundsException, which
				// the NumberFormatException catch does not handle.
				String latitude = geo[0];
				String longitude = geo[1];
				// Locale.US keeps the format from applying locale-specific rules. For example, geo
				// {"35.68", "139.76"} yields daddr=35.68,139.76 with walking directions.
				String uriString2 = String.format(Locale.US, "http://maps.google.com/maps?daddr=%s,%s&dirflg=w", latitude, longitude);
				Uri geoUri = Uri.parse("geo:35.000000,139.000000");
				geoUri = Uri.parse(uriString2);
				Intent intent2 = new Intent(Intent.ACTION_VIEW, geoUri);
				// Restricting the intent to the maps package means the button resolves only if
				// that app is installed.
				intent2.setPackage("com.google.android.apps.maps");

				PendingIntent pIntent_double = PendingIntent.getActivity(mContext, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				contentView.setOnClickPendingIntent(R.id.show_more, pIntent_double);
			} else {
				contentView.setOnClickPendingIntent(R.id.show_more, pIntent);
			}

            /**
             * Close Pendingintent
             */
            Intent close = null;

            close = new Intent(mContext, NotificationIntentService.class);
            close.setAction("cancel");
            close.putExtra("tgr_notify", Integer.parseInt(mActionDetail.getNotifyId()));
            close.putExtra("tgr_notify", Integer.parseInt(mActionDetail.getNotifyId()));
            // This service intent shares request code 0 with the other pending intents.
            // FLAG_UPDATE_CURRENT rewrites the extras of a matching earlier intent instead of
            // creating a new one.
            PendingIntent pIntent2 = PendingIntent.getService(mContext, 0, close, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            contentView.setOnClickPendingIntent(R.id.close, pIntent2);

            String title = mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();

            contentView.setTextViewText(R.id.title, title);
            simpleContentView.setTextViewText(R.id.n_title, title);

            String text = mActionDetail.getDisplayTitle();
            String text2 = mActionDetail.getDisplayText();
            contentView.setTextViewText(R.id.text, text);
            contentView.setTextViewText(R.id.text2, text2);

            contentView.setImageViewBitmap(R.id.icons, icon);
            contentView.setImageViewResource(R.id.app_icon, iconInt);

			simpleContentView.setImageViewResource(R.id.n_image, iconInt);
            simpleContentView.setTextViewText(R.id.n_text, text);
            simpleContentView.setTextViewText(R.id.n_text2, text2);

            /**
             * Creating notification channel.
             */
            NotificationChannel channel;

            // Sound is enabled only for the exact value "ON", ignoring case. Null, empty or any
            // other value selects the silent channel.
            if ((!TextUtils.isEmpty(mActionDetail.getSound())) && ("ON".equalsIgnoreCase(mActionDetail.getSound()))) {
                // Each choice uses its own channel id, because a channel's sound setting cannot be
                // changed after the channel is created.
                channel = createNotificationChannel(false, mContext.getString(R.string.str_notification_channel_name), mContext.getString(R.string.str_notification_channel_id));
            } else {
                channel = createNotificationChannel(true, mContext.getString(R.string.str_notification_channel_name_without_sound), mContext.getString(R.string.str_notification_channel_id_without_sound));
            }

            // createNotificationChannel is idempotent for an existing id, so calling it on every
            // notification is harmless and ensures the channel exists before the builder uses it.
            manager.createNotificationChannel(channel);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext.getApplicationContext(), channel.getId());

            /**
             * Setting notification sound.
             */
            if ((!TextUtils.isEmpty(mActionDetail.getSound())) && ("ON".equalsIgnoreCase(mActionDetail.getSound()))) {
                mBuilder.h(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
            mBuilder.q = 1;
            mBuilder.u.icon = notifyIcon;
            mBuilder.e = NotificationCompat.Builder.b(text);
            mBuilder.d(text2);
            mBuilder.b.add(new NotificationCompat.Action(notifyIcon, "tes", pIntent));
            mBuilder.c(true);
            mBuilder.g = pIntent;
            mBuilder.r = contentView;
            Notification notification = mBuilder.a();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // The same parsed notify id is used for manager.notify, so a later notification with
            // the same id replaces this one rather than stacking.
            int notifyId = Integer.parseInt(mActionDetail.getNotifyId());
            manager.notify(notifyId, mBuilder.a());

        } catch (NumberFormatException e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     *標準UIアラートダイアログ表示
     */
    public void showStandardIOSAlertUI() {

        try {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    try {

                        new AlertDialog.Builder(mContext)
                                .setTitle(mActionDetail.getDisplayTitle())
                                .setMessage(mActionDetail.getDisplayText())
                                .setPositiveButton(mActionDetail.getDetailButtonCaption(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The positive button pops the entry first, then fires the
                                        // delegate for the shown event. The next stacked entry is
                                        // not shown on this path.
                                        removeLatestNotificationStack();
                                        isShowingBanner = false;
                                        callDelegateMethodAndLogFiredEvent(mEvent, mActionDetail, mBeaconAction, mParams, false);
                                    }
                                })
                                .setNegativeButton(mActionDetail.getCloseButtonCaption(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The negative button pops the shown entry and then shows
                                        // the new top of the stack, so closing walks down the
                                        // stack one entry at a time.
                                        isShowingBanner = false;
                                        removeLatestNotificationStack();
                                        showDialogFromNotificationStackIfExist();
                                    }
                                })
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }


    Dialog tgrDialog;

	/******************************************************/
    /** Tangerine Dialog 表示                               */
	/*******************************************************/

	public void showTGRDialog(String video, Bitmap image) {
		try {
			// The banner root is initialised on the calling thread, before the work moves to the
			// UI thread.
			initTGRBannerRoot();
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Any banner already on screen is closed first, so only one dialog is held in
					// tgrDialog at a time.
					closeTGRBanner();
					isShowingBanner = true;
					// Showing a dialog on a finishing or destroyed activity throws a window token
					// error, so in that case nothing is shown. isShowingBanner is still set to
					// true.
					if(!((Activity) mContext).isFinishing() && !((Activity) mContext).isDestroyed()) {
						try {
							tgrDialog = new Dialog(mContext);
							tgrDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							tgrDialog.setContentView(R.layout.custome_dialog2_tgr);
							// A transparent background lets the layout's own shape show, even at
							// full screen size.
							tgrDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // フルスクリーンでも背景の透明色を設定
							WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
							Window window = tgrDialog.getWindow();
							layoutParams.copyFrom(window.getAttributes());
							Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
							Point size = new Point();
							display.getSize(size);
							// Width and height are copied from the display size so the dialog
							// covers the whole screen.
							layoutParams.width = size.x;
							layoutParams.height = size.y;
							window.setAttributes(layoutParams);

							TextView title = (TextView) tgrDialog.findViewById(R.id.title);
							TextView message = (TextView) tgrDialog.findViewById(R.id.message2);
							title.setText(mActionDetail.getDisplayTitle());
							message.setText(mActionDetail.getDisplayText());

							RelativeLayout centerView = (RelativeLayout) tgrDialog.findViewById(R.id.centerView);
							ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) centerView.getLayoutParams();
							// Null and empty text are treated the same: the message is hidden and
							// the centre view's margins are zeroed so no gap is left.
							if (mActionDetail.getDisplayText() == null || mActionDetail.getDisplayText().equals("")) {
								message.setVisibility(View.GONE);
								marginLayoutParams.setMargins(0 , 0, 0, 0);
							}

							ImageView imageview = (ImageView) tgrDialog.findViewById(R.id.image);

							ImageView iconImageView = (ImageView) tgrDialog.findViewById(R.id.icon_image_view);
							iconImageView.setImageResource(iconInt);

							TextView headTitle= (TextView) tgrDialog.findViewById(R.id.tgr_alert_title_label);

							Button okButton = (Button) tgrDialog.findViewById(R.id.positive_button);
							okButton.setText(mActionDetail.getDetailButtonCaption());

							okButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Each button closes the dialog and pops the shown entry. Only
									// the OK button fires the delegate. The other two show the
									// next stacked entry.
									closeTGRBanner();
									removeLatestNotificationStack();
									callDelegateMethodAndLogFiredEvent(mEvent, mActionDetail, mBeaconAction, mParams, false);
								}
							});

							Button cancelButton = (Button) tgrDialog.findViewById(R.id.positive_button2);
							cancelButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									closeTGRBanner();
									removeLatestNotificationStack();
									showDialogFromNotificationStackIfExist();
								}
							});

							ImageButton closeButton = (ImageButton) tgrDialog.findViewById(R.id.close_button);
							closeButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									closeTGRBanner();
									removeLatestNotificationStack();
									showDialogFromNotificationStackIfExist();
								}
							});

							// Video takes priority over the image. When a non-empty video path is
							// given, the image is never set.
							if (video != null && (!video.equals("")))	{
								tgrDialog.findViewById(R.id.video_rap_view).setVisibility(View.VISIBLE);
								final VideoView videoView = (VideoView) tgrDialog.findViewById(R.id.tgr_video_view);
								videoView.setVideoPath(video);

								videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
									@Override
									public void onPrepared(MediaPlayer mp) {
										// The media controller is attached only once the video
										// size is known. It is then moved from its default parent
										// into the wrapper so it sits inside the dialog.
										mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
											@Override
											public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
												MediaController mediaController = new MediaController(mContext);
												videoView.setMediaController(mediaController);
												mediaController.setAnchorView(videoView);
												((ViewGroup) mediaController.getParent()).removeView(mediaController);
												FrameLayout videoViewWrapper = (FrameLayout) tgrDialog.findViewById(R.id.videoViewWrapper);
												// 前述で追加したMediaControllerを設定
												videoViewWrapper.addView(mediaController);
												mediaController.setVisibility(View.VISIBLE);
											}
										});
										// start followed at once by pause renders the first frame
										// without playing the video.
										videoView.start();
										videoView.pause();

									}
								});
							}else if (image != null){
								ImageView imageView = (ImageView) tgrDialog.findViewById(R.id.image);
								imageView.setImageBitmap(image);
							}

							tgrDialog.show();
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (Exception e) {
			TGRLog.printStackTrace(e);
		}
	}


}
