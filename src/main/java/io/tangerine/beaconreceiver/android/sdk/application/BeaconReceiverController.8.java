package io.tangerine.beaconreceiver.android.sdk.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.tangerine.beaconreceiver.android.sdk.App;
import io.tangerine.beaconreceiver.android.sdk.barcode.BarcodeScanView;
import io.tangerine.beaconreceiver.android.sdk.db.TGRDatabaseHelper;
import io.tangerine.beaconreceiver.android.sdk.response.GetActionDetailsAppResponse;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAction;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionDetail;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverService;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverServiceApi;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverServiceConnection;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverServiceListener;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BeaconReceiverController implements BeaconReceiverServiceListener {

    private static String notifyText;
    private static String notifyTitle;
    static private UpdateReceiver receiver;
    private static int notifyIcon = 0;
    private boolean isDebugEnable;
    private BeaconReceiverServiceConnection mConnection;
    private BeaconReceiverServiceApi mApi;
    private BeaconReceiverListener mBeaconReceiverApplicationListener;
    private TGRDatabaseHelper mTGRDatabaseHelper;

    private long scanPeriod = 5000L;
    private long betweenScanPeriod = 1000L;
    private boolean isOnlyFireEventClosest = false;
    private long receiveBeaconDataPeriod = 2000L;
    private long needCollectBeaconDataCount = 1L;
    private long maximumWaitTimeForDataCollect = 3L * 1000L;
    private String mSync;
    private String mNotificationId;

    private Context mContext;
    private LocationManager mLocationManager;

    private Thread mSaveApplicationLogThread;
    private Thread mCameraConfigThread;
    private Thread mSendApplicationBulkLogThread;
    private Thread mSendBeaconActionBulkLogThread;

    private int showingIndex; // 何番目のIndexのデータをnotificationStackから表示したか

    private int iconInt;

    @Override
    public void onTakeAction(BeaconAreaEvent event, final BeaconAction action, final boolean fireEvent) {

        if (event == null) {
            mBeaconReceiverApplicationListener.onError(ErrorType.Beacon, "Event type is empty.");
            return;
        }

        if (action == null) {
            mBeaconReceiverApplicationListener.onError(ErrorType.Beacon, "Action is empty.");
            return;
        }

        // The RSSI gate needs a non-zero reading; 0 is treated as "no reading". A null threshold
        // lets any non-zero RSSI through, otherwise the reading must be strictly greater, e.g.
        // with threshold "-80" a reading of -75 passes and -80 does not. A non-numeric threshold
        // makes parseInt throw NumberFormatException out of this callback.
        String actionDetailMinRssi = mApi.getAuthAppResponse().getActionDetailMinRssi();
        if (event.getRssi() != 0 && ((actionDetailMinRssi == null) || (event.getRssi() > Integer.parseInt(actionDetailMinRssi)))) {

            // The beacon log goes to the server only when the configured beacon log mode is
            // exactly "RANGE" and this event is marked to fire; it is sent before any
            // action-detail lookup, so it is sent even when no detail is found below.
            if (mApi != null && Arrays.asList("RANGE").contains(mApi.getAuthAppResponse().getBeaconLog()) && fireEvent) {
                String timestamp = TGRSystemInfo.changeLongTimestampToString(event.getTimestamp());
                sendBeaconLogToTGRServer(event, action, timestamp, false);
            }

            // The database helper is fetched lazily from the running service; it stays null until
            // the service exists, and the interval check and local log calls below dereference it.
            if (mTGRDatabaseHelper == null) {
                if (mApi != null && mApi.getmService() != null) {
                    mTGRDatabaseHelper = mApi.getmService().getmTGRDatabaseHelper();
                }
            }

            String timeStamp = TGRSystemInfo.changeLongTimestampToString(event.getTimestamp());
            BeaconActionDetail actionDetail = getBeaconActionDetail(action, event.getRssi(), timeStamp);

            // Without an action detail there is nothing to log or show, so the event ends here
            // after the optional beacon log.
            if (actionDetail == null) { return; }

            // With "OFF", entering an area already inside runs the action regardless of fireEvent,
            // but rate-limited by the action execution interval unless gwSet is "on". Any other
            // value always logs the action and only notifies and records locally when fireEvent is
            // true.
            if (mApi != null && "OFF".equals(mApi.getAuthAppResponse().getExecuteAreaInActionOnChange())) {

                if (!(TextUtils.isEmpty(action.getGwSet())) && !("on".equals(action.getGwSet()))) {
                    // ビーコンデータ直後のアクションでない場合(gwSet != "on")、アクション時間間隔を制限する
                    boolean isOver10sec = mTGRDatabaseHelper.isOverEnoughTimeToDoAction(
                            event.getBeaconId(), actionDetail ,getActionExecutionInterval());
                    if (!isOver10sec) {
                        // 実行間隔が経過していなければ何もせずreturn
                        return;
                    }
                }

                // One timestamp is shared by the server log and the listener so both describe the
                // same opening.
                String openedAt = TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC();
                sendActionLog(event, action, actionDetail, openedAt);
                notifyBeaconReceiverApplicationListener(event, action, actionDetail, openedAt);
                // Recording the local log after notifying is what the next interval check reads,
                // so skipping it would let the same action repeat immediately.
                mTGRDatabaseHelper.processLocalActionLog(event.getBeaconId(), event.getTo().ordinal(), actionDetail);

            } else {

                // 行動のログ自体は取っておく。
                String openedAt = TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC();
                sendActionLog(event, action, actionDetail, openedAt);

                if (fireEvent) {
                    notifyBeaconReceiverApplicationListener(event, action, actionDetail, openedAt);
                    mTGRDatabaseHelper.processLocalActionLog(event.getBeaconId(), event.getTo().ordinal(), actionDetail);
                }

            }
        }
    }

    public void openInStoreMenuWithURL(final String url) {
        try {
            inStoreMenuEventHandling(url);
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so malformed input surfaces as a
            // RuntimeException to the caller.
            throw new RuntimeException(e);
        }
    }

    /**
     * Release is a no-op until both a context and a service connection exist.
     */
    public void release() {
        if (mContext == null) {
            return;
        }

        if (mConnection == null) {
            return;
        }

        if (receiver != null) {
            try {
                App.getAppContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                TGRLog.e("BeaconReceiver", e.getMessage());
            } finally {
                // The receiver reference is cleared even when unregistering throws, so a second
                // release never tries to unregister it again.
                receiver = null;
            }
        }

        BeaconReceiverService.stop(mContext, mConnection);
        closeTGRBanner();
        closeTGRWebBanner();
    }

    /**
     * The notification stack is four parallel lists stored as JSON under "events",
     * "actionDetails", "actions" and "params"; the same index must be removed from all four or
     * they fall out of step.
     */
    public void removeLatestNotificationStack() {
        Gson gson = getGson();
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        List<BeaconAreaEvent> events = getEventsFromNotificationStack();
        List<BeaconActionDetail> actionDetails = getActionDetailsFromNotificationStack();
        List<BeaconAction> actions = getActionsFromNotificationStack();
        List<HashMap<String, Object>> params = getParamsFromNotificationStack();
        BeaconActionDetail notifyActionDetail;

        // Only the events list is checked for emptiness; the other lists are assumed to be the
        // same length.
        if (events.size() == 0) { return; }

        // showingIndex -1 means no stacked item is being shown, so the newest (last) entry is
        // removed. After the empty check above the size guards always pick size - 1.
        if (showingIndex == -1) {
            notifyActionDetail = actionDetails.get(actionDetails.size() == 0 ? 0 : actionDetails.size() - 1);
            events.remove((events.size() == 0) ? 0 : (events.size() - 1));
            actionDetails.remove((actionDetails.size() == 0) ? 0 : actionDetails.size() - 1);
            actions.remove((actions.size() == 0) ? 0 : actions.size() - 1);
            params.remove(params.size() == 0 ? 0 : params.size() - 1);
        } else {
            notifyActionDetail = actionDetails.get(showingIndex);
            events.remove(showingIndex);
            actionDetails.remove(showingIndex);
            actions.remove(showingIndex);
            params.remove(showingIndex);
        }

        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notify id is stored as a string and must parse as an int, otherwise
        // NumberFormatException is thrown before the stack is saved.
        notificationManager.cancel(Integer.parseInt(notifyActionDetail.getNotifyId()));
        // Reset so the next removal defaults to the newest entry again.
        showingIndex = -1;

        editor.putString("events", gson.toJson(events));
        editor.putString("actionDetails", gson.toJson(actionDetails));
        editor.putString("actions", gson.toJson(actions));
        editor.putString("params", gson.toJson(params));
        editor.apply();
    }

    public void saveApplicationLog(String log) {
        // Thread creation and start are serialized on mSync so the field always refers to the last
        // started thread; mSync must be non-null or this throws.
        synchronized (mSync) {
            mSaveApplicationLogThread = new SaveApplicationLogThread(log);
            mSaveApplicationLogThread.start();
        }
    }

    public boolean scanBarcode(
            final boolean isRepeatScan, final boolean fromApp,
            final BarcodeReceiverListener barcodeReceiverListener) {

        try {
            // Without camera permission the listener gets a failure at once and a configuration
            // thread is started, and false is returned even though that thread keeps running.
            if (!isCameraPermissionGranted()) {
                if (barcodeReceiverListener != null) {
                    barcodeReceiverListener.onBarcodeScanFailed(ErrorType.CameraPermission, "Camera permission not granted");
                }

                mCameraConfigThread = new CameraConfigThread();
                mCameraConfigThread.start();
                return false;
            }


            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final BarcodeScanView barcodeScanView = new BarcodeScanView(mContext);
                        barcodeScanView.setRepeatMode(isRepeatScan);
                        barcodeScanView.setListener(new BarcodeReceiverListener() {
                            @Override
                            public void onBarcodeDetected(String code) {
                                TGRLog.i("BARCODE", "BARCODE :: " + code);
                                // Codes from an app-started scan go to the app's listener;
                                // otherwise they are forwarded to the web view.
                                if (fromApp) {
                                    BarcodeReceiverListener listener = barcodeReceiverListener;
                                    if (listener != null) {
                                        listener.onBarcodeDetected(code);
                                    }

                                } else {
                                    sendBarcodeToWebView(code);
                                }
                            }

                            @Override
                            public void onBarcodeScanFailed(ErrorType errorType, String errorStr) {
                                TGRLog.e("BARCODE", "BARCODE FAILED " + errorStr);
                                BarcodeReceiverListener listener = barcodeReceiverListener;
                                if (listener != null) {
                                    listener.onBarcodeScanFailed(errorType, errorStr);
                                }
                            }
                        });

                        barcodeScanView.show();
                    } catch (Exception e1) {
                        TGRLog.printStackTrace(e1);
                    }
                }
            });
            // True only means the scan view was queued on the UI thread; failures while showing it
            // are only logged.
            return true;

        } catch (Exception e) {
            TGRLog.printStackTrace(e);
            return false;
        }

    }

    public void sendApplicationBulkLog() {
        TGRLog.d("BeaconReceiver", "IOT_SENSOR - sendApplicationBulkLog");
        synchronized (mSync) {
            mSendApplicationBulkLogThread = new SendApplicationBulkLogThread();
            mSendApplicationBulkLogThread.start();
        }
    }

    public void sendBeaconActionBulkLog() {
        TGRLog.d("BeaconReceiver", "IOT_SENSOR - sendBeaconActionBulkLog");
        synchronized (mSync) {
            TGRLog.d("BeaconReceiver", "IOT_SENSOR - sendBeaconActionBulkLog　synchronized (mSync)");
            mSendBeaconActionBulkLogThread = new SendBeaconActionBulkLogThread();
            mSendBeaconActionBulkLogThread.start();
        }
    }

    public void setAppUserID(String appUserId) {
        // The user id is stored in "preference_beacon_receiver" and then sent with the user info.
        SharedPreferences sp = mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        Calendar cal = Calendar.getInstance();
        cal.getTimeInMillis();

        editor.putString("appUserID", appUserId);
        editor.apply();
        sendUserInfoApp(null);
    }

    /**
     * 次のBeaconの検出までの待機時間を設定
     *
     * @param period ms
     */
    public void setBetweenScanPeriod(long period) {
        try {
            SharedPreferences.Editor editor = getEditSharedPreference().edit();
            editor.putLong("BETWEEN_SCAN_PERIOD", period);
            editor.apply();
            // The field is updated only after the preference is saved, and the running API is
            // updated too so the change applies without a restart.
            this.betweenScanPeriod = period;

            if (mApi != null) {
                mApi.setBetweenScanPeriod(period);
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * コンテキストを設定
     *
     * @param context 設定するコンテキスト
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * デバッグモードを設定
     *
     * @param mode デバッグモード
     */
    public void setDebugEnable(boolean mode) {
        isDebugEnable = mode;
        TGRLog.setDebugMode(mode);
    }

    /**
     * フォアグランドサービスを設定
     *
     * @param serviceOn フォアグランドサービスのON/OFF
     */
    public boolean setForeGroundService(boolean serviceOn) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putString("TGR_FOREGROUND_STATUS_FROM_APP", serviceOn ? "ON" : "OFF");
            editor.apply();
            // The preference is always saved, but the foreground service is only started or
            // stopped while scanning is enabled.
            if(TGRReceiver.isScanEnabled(mContext)){
                if (serviceOn) {
                    startForegroundService();
                } else {
                    stopForegroundService();
                }
            }
            return true;
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
            return false;
        }
    }

    @Override
    public int setIconInt(int icon) {
        this.iconInt = icon;
        return icon;
    }

    /**
     * LocationManager を設定
     *
     * @param locationManager 設定する LocationManager
     */
    public void setLocationManager(LocationManager locationManager) {
        mLocationManager = locationManager;
    }

    public void setMaximumWaitTimeForDataCollect(long maximumWaitTime) {
        try {
            // Unlike the other scan settings, this value and the closest-only flag are not saved
            // to preferences, so they hold only for this instance.
            this.maximumWaitTimeForDataCollect = maximumWaitTime;
            if (mApi != null) {
                mApi.setMaximumWaitTimeForDataCollect(maximumWaitTime);
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    public void setNeedCollectBeaconDataCount(long needCollectDataCount) {
        try {
            SharedPreferences.Editor editor = getEditSharedPreference().edit();
            editor.putLong("NEED_COLLECT_DATA_COUNT", needCollectDataCount);
            editor.apply();
            this.needCollectBeaconDataCount = needCollectDataCount;
            if (mApi != null) {
                mApi.setNeedCollectBeaconDataCount(needCollectDataCount);
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    @Override
    public void setNotifyIcon(int icon) {
        // Notification icon, text and title are static, so they are shared by every controller
        // instance in the process.
        notifyIcon = icon;
        try {
            SharedPreferences.Editor editor = getEditSharedPreference().edit();
            editor.putInt("NOTIFY_ICON", icon);
            editor.apply();
            if (mApi != null) {
                mApi.setNotifyIcon(icon);
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    @Override
    public void setNotifyText(String text) {
        notifyText = text;
        try {
            SharedPreferences.Editor editor = getEditSharedPreference().edit();
            editor.putString("NOTIFY_TEXT_STR", text);
            editor.apply();
            if (mApi != null) {
                mApi.setNotifyText(text);
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    @Override
    public void setNotifyTitle(String title) {
        notifyTitle = title;
        try {
            SharedPreferences.Editor editor = getEditSharedPreference().edit();
            editor.putString("NOTIFY_TITLE_STR", title);
            editor.apply();
            if (mApi != null) {
                mApi.setNotifyTitle(title);
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    public void setOnlyFireEventClosest(boolean isOnlyFireEventClosest) {
        try {
            this.isOnlyFireEventClosest = isOnlyFireEventClosest;
            if (mApi != null) {
                mApi.setOnlyFireEventClosest(isOnlyFireEventClosest);
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    public void setReceiveBeaconDataPeriod(long period) {
        try {
            SharedPreferences.Editor editor = getEditSharedPreference().edit();
            editor.putLong("RECEIVED_BEACON_DATA_PERIOD", period);
            editor.apply();
            this.receiveBeaconDataPeriod = period;
            if (mApi != null) {
                mApi.setReceiveBeaconDataPeriod(period);
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * スキャン期間を設定します。
     *
     * @param period 設定するスキャン期間
     */
    public void setScanPeriod(long period) {
        try {
            SharedPreferences.Editor editor = getEditSharedPreference().edit();
            editor.putLong("SCAN_PERIOD", period);
            editor.apply();
            this.scanPeriod = period;
            if (mApi != null) {
                mApi.setScanPeriod(period);
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    public void showActionFromNotification(Context context, String notificationId) {
        try {
            // With a task running, the stacked action for this id is shown directly; otherwise the
            // id is kept and the app is launched so it can be shown after startup.
            if (getAppTaskCount(context) > 0) {
                closeTGRBanner();
                showDialogFromNotificationStackIfExistByNum(notificationId);
            } else {
                mNotificationId = notificationId;
                launchApplication(context);
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * パラメータで渡されたURLをWebviewで表示します。
     *
     * @param appUrl appUrl
     * @param showBanner boolean
     * @param bannerMode boolean
     * @param jsonObject wvWindow / wvHeader の設定
     */
    public void showAppWebView(String appUrl, boolean showBanner, boolean bannerMode, JSONObject jsonObject) {

        if (TextUtils.isEmpty(appUrl)) {
            if (mBeaconReceiverApplicationListener != null) {
                mBeaconReceiverApplicationListener.onError(ErrorType.InvalidInput, "Invalid url");
            }
            return;
        }

        GetActionDetailsAppResponse.WVWindow wvWindow = null;
        GetActionDetailsAppResponse.WVHeader wvHeader = null;
        // wvWindow and wvHeader are each optional; a parse failure is logged and leaves the
        // remaining value null, so the web view still opens with defaults.
        if (jsonObject != null) {
            try {
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                JSONObject jsonWvWindow = jsonObject.optJSONObject("wvWindow");
                wvWindow = jsonWvWindow != null ? gson.fromJson(jsonWvWindow.toString(), GetActionDetailsAppResponse.WVWindow.class) : null;

                JSONObject wvHeaderJson = jsonObject.optJSONObject("wvHeader");
                wvHeader = wvHeaderJson != null ? gson.fromJson(wvHeaderJson.toString(), GetActionDetailsAppResponse.WVHeader.class) : null;
            } catch (Exception e) {
                TGRLog.printStackTrace(e);
            }
        }

        showTGRWebView(appUrl, true, showBanner, bannerMode, wvWindow, wvHeader, false);
    }

    public void showBluetoothDialog(final boolean isEnableBluetoothSetting,
                                    final String title, final String message) {
        try {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        new AlertDialog.Builder(mContext)
                                .setTitle(title)
                                .setMessage(message)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            if (isEnableBluetoothSetting) {
                                                Intent intent = new Intent(
                                                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                                ((Activity) mContext).startActivityForResult(
                                                        intent, 1001);
                                            }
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

    /**
     * ログのバッチ送信（Android）
     */
    public class SendApplicationBulkLogThread extends Thread {
        @Override
        public synchronized void run() {
            super.run();

            TGRLog.d("BeaconReceiver", "IOT_SENSOR - SendApplicationBulkLogThread#run");

            try {

                // While the controller is starting, sending waits up to 3 seconds so the API has a
                // chance to be set up; it is not re-checked afterwards.
                if (mStarting) {
                    TGRLog.d("BeaconReceiver", "IOT_SENSOR - SendApplicationBulkLogThread#run mStarting");
                    wait(3000);
                }

                if (mApi != null) {
                    mApi.sendApplicationBulkLog();
                } else {
                    TGRLog.d("BeaconReceiver", "IOT_SENSOR - SendApplicationBulkLogThread#run mApi != null else");
                }
            } catch (InterruptedException e) {
                TGRLog.printStackTrace(e);
            }
        }
    }
}
