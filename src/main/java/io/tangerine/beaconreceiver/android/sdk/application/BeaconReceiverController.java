package io.tangerine.beaconreceiver.android.sdk.application;
import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import io.tangerine.beaconreceiver.android.sdk.db.TGRDatabaseHelper;
import io.tangerine.beaconreceiver.android.sdk.response.AuthAppResponse;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAction;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionDetail;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEventType;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconBattery;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconProximity;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverServiceApi;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverServiceConnection;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverServiceListener;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconStatus;
import io.tangerine.beaconreceiver.android.sdk.service.GeoFenceReceiverActionList;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;
import java.io.IOException;
import java.net.Socket;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;

import compat.PermissionCompat;

public class BeaconReceiverController implements BeaconReceiverServiceListener {
    public static final int NOTIFICATION_ID = 1021;
    public static final String NOTIFICATION_CHANNEL_ID = "tangerine-sdk-scan";
    /**
     * Schedule interval for bulk log sending, 3600 (one hour if read as seconds).
     */
    protected static final int DEFAULT_BULK_LOG_SENT_SCHEDULE_TIME = 3600;
    private static final Gson sGson = new GsonBuilder().setPrettyPrinting().create();
    private static final String ACTION_NET_AVAILABLE = "com.tgr.NET_AVAILABLE";
    private static final int THREAD_TIMEOUT = 3000;
    private static String notifyText;
    private static String notifyTitle;
    private static UpdateReceiver receiver;
    private static int notifyIcon = 0;
    private final String TAG = "BeaconReceiver";
    private Context mContext;

    private BeaconReceiverServiceApi mApi;

    private BeaconReceiverServiceConnection mConnection;
    private HashMap<String, Object> mParams;
    private String mSync = "BeaconReceiverControllerSync";
    private LocationManager mLocationManager;

    private BeaconReceiverListener mBeaconReceiverApplicationListener;

    private boolean mStarting = false;
    private boolean isWebViewFinished;

    private boolean isStopped = false;

    private boolean isDebugEnable;
    private boolean isShowingBanner;
    private long lastbeaconId;
    private BeaconActionDetail mActionDetail;
    private int mApplicationId;
    private BeaconAction mBeaconAction;
    private Thread mBluetoothConfigThread;
    private Thread mCameraConfigThread;
    private int mDeveloperId;
    private BeaconAreaEvent mEvent;
    private GeoFenceReceiverActionList.Site mGeofenceListEvent;
    private Thread mInitializeThread;
    private JobScheduler mJobScheduler;
    private String mNotificationId;
    private Thread mSaveApplicationLogThread;
    private Thread mSendApplicationBulkLogThread;
    private Thread mSendBeaconActionBulkLogThread;
    private int mServiceId;
    private Thread mStartScanningThread;
    private Thread mStopScanningThread;
    private TGRDatabaseHelper mTGRDatabaseHelper;
    private Thread mUpdateActionListThread;
    private Thread mUpdateUuidListThread;
    private WebView myWebView;
    private Socket socket;
    Dialog tgrDialog;
    Dialog tgrWebViewDialog;
    private long scanPeriod = 5000L;
    private long betweenScanPeriod = 1000L;
    private boolean isOnlyFireEventClosest = false;
    private long receiveBeaconDataPeriod = 2000L;
    private long needCollectBeaconDataCount = 1L;
    private long defaultMaximumWaitTimeForDataCollect = 3L;
    /**
     * Three seconds expressed in milliseconds: 3 × 1000 = 3000.
     */
    private long maximumWaitTimeForDataCollect = 3L * 1000L;
    private HandsetId.Type mHandsetIdMode;
    private long beaconReceive;
    private boolean time;
    private int iconInt;
    private int showingIndex;
    private long inStoreTimerInterval;
    private long inStoreOutTimeout;
    private InStoreBeaconCacheManager.InStoreRangeLevel inStoreRangeLevel;
    private InStoreBeaconCacheManager.InStoreMode inStoreMode;

    /**
     * Defaults are set before start() runs, because start() may read them. The listener field is
     * cleared here, so start() is responsible for assigning it.
     */
    public BeaconReceiverController(Context context, BeaconReceiverListener listener) {
        mHandsetIdMode = HandsetId.Type.Guid;
        mBeaconReceiverApplicationListener = null;
        // beaconReceive is a wall-clock time in milliseconds; clearCache() resets it to the
        // current time.
        beaconReceive = Calendar.getInstance().getTimeInMillis();
        time = false;
        iconInt = 0;
        showingIndex = -1;
        inStoreTimerInterval = 1L;
        inStoreOutTimeout = 30L;
        inStoreRangeLevel = InStoreBeaconCacheManager.InStoreRangeLevel.UNKNOWN;
        inStoreMode = InStoreBeaconCacheManager.InStoreMode.OFF;
        start(context, listener);
    }

    /**
     * Handles the notification tap ("DO_ACTION") and in-store menu broadcasts. Any other or empty
     * action is ignored.
     */
    public class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            // "DO_ACTION" carries the stack index in the "message" extra. An absent extra is
            // passed on as "".
            if ("DO_ACTION".equals(action)) {
                BaseBundle extras = intent.getExtras();
                String message = extras != null ? extras.getString("message", "") : "";
                // クリック時にバナーは閉じる
                closeTGRBanner();
                showDialogFromNotificationStackIfExistByNum(message);
            } else if(InStoreMenu.getAction(mContext, ".sdk.ACTION_IN_STORE_MENU_EVENT").equals(action)) {
                try {
                    inStoreMenuEventHandling(null);
                } catch (JSONException e) {
                    TGRLog.printStackTrace(e);
                }
            }
        }
    }


    /**
     * Returns false both when the device has no Bluetooth adapter and when the adapter is turned
     * off.
     */
    private boolean bluetoothCheck(){
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            return false;
        } else {
            if (btAdapter.isEnabled()) {
                return true;
            } else {
                return false;
            }
        }
    }
    // パーミッションチェック
    private boolean checkLocationPermission(Context context) {
        return (PermissionCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);
    }
    /**
     * Sends the click log for a tapped action and then dispatches it by action type to the
     * listener, the browser, another app or the web view.
     */
    private void callDelegateMethodAndLogFiredEvent(BeaconAreaEvent event, BeaconActionDetail actionDetail, BeaconAction beaconAction, HashMap<String, Object> params, boolean isRemovedFromDrawer) {
        try {
            String event_name = actionDetail.getTriggerTiming().name();
            String tsActionExec = "";
            // Only notifications that were actually shown (window type other than "NONE") log a
            // "CLICK". A beacon id of 0 marks a geofence event, so that case goes to the geofence
            // log instead of the beacon log.
            if(!actionDetail.getNotificationWindowType().equals("NONE")) {
                if (params != null && params.containsKey("tsActionExec")) {
                    tsActionExec = (String) params.get("tsActionExec");
                }
                if (mEvent.getBeaconId() != 0) {
                    sendActionLogToTGRServer(mEvent, mBeaconAction, mActionDetail, TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC(), "CLICK", tsActionExec);
                } else {
                    sendGeofenceActionLogToTGRServer(mBeaconAction, mActionDetail, TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC(), "CLICK", tsActionExec);
                }
            }

            // Every action type except ActionParam and LaunchMicroService ends by removing the
            // notification from the stack and then re-checking the banner. That order lets the
            // next queued notification be shown once the current one is gone.
            if ( actionDetail.getActionType() == ActionType.URLScheme ||  actionDetail.getActionType() == ActionType.Event) {
                // A geofence event (beacon id 0) has no measured signal, so the listener receives
                // an RSSI of 0 in that case.
                if (event_name.equals(BeaconAreaEventType.AREA_IN.name())) {
                    if (event.getBeaconId() != 0) {
                        mBeaconReceiverApplicationListener.onEnterAction(params, event.getRssi());
                    } else {
                        mBeaconReceiverApplicationListener.onEnterAction(params, 0);
                    }
                }
                if (event_name.equals(BeaconAreaEventType.AREA_OUT.name())) {
                    if (event.getBeaconId() != 0) {
                        mBeaconReceiverApplicationListener.onExitAction(params, event.getRssi());
                    } else {
                        mBeaconReceiverApplicationListener.onExitAction(params, 0);
                    }
                }
                mBeaconReceiverApplicationListener.tappedNotificationWithParam(event, actionDetail, beaconAction, params);

                // 通知ウィンドウのスタックから削除する
                // バックグランドの場合は、removeNotificationFromStackForTypeNone()で処理する
                removeNotificationFromStackForTypeNone(actionDetail, isRemovedFromDrawer);
                // 通知ウィンドウのスタックから受け取った場合、バナーの表示/非表示の判定をここで行う
                showDialogFromNotificationStackIfExist();

            } else if (actionDetail.getActionType() == ActionType.Action) {
                // 通知ウィンドウのスタックから削除する
                // バックグランドの場合は、removeNotificationFromStackForTypeNone()で処理する
                removeNotificationFromStackForTypeNone(actionDetail, isRemovedFromDrawer);
                // 通知ウィンドウのスタックから受け取った場合、バナーの表示/非表示の判定をここで行う
                showDialogFromNotificationStackIfExist();

            } else if (actionDetail.getActionType() == ActionType.LaunchBrowser) {
                if (event_name.equals(BeaconAreaEventType.AREA_IN.name())) {
                    if (event.getBeaconId() != 0) {
                        mBeaconReceiverApplicationListener.onEnterAction(params, event.getRssi());
                    } else {
                        mBeaconReceiverApplicationListener.onEnterAction(params, 0);
                    }
                }
                if (event_name.equals(BeaconAreaEventType.AREA_OUT.name())) {
                    if (event.getBeaconId() != 0) {
                        mBeaconReceiverApplicationListener.onExitAction(params, event.getRssi());
                    } else {
                        mBeaconReceiverApplicationListener.onExitAction(params, 0);
                    }
                }

                if (!TextUtils.isEmpty(actionDetail.getUrl())) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(actionDetail.getUrl()));
                        mContext.startActivity(i);
                    } catch (Exception e){
                        TGRLog.printStackTrace(e);
                    }

                }
                // 通知ウィンドウのスタックから削除する
                // バックグランドの場合は、removeNotificationFromStackForTypeNone()で処理する
                removeNotificationFromStackForTypeNone(actionDetail, isRemovedFromDrawer);
                // 通知ウィンドウのスタックから受け取った場合、バナーの表示/非表示の判定をここで行う
                showDialogFromNotificationStackIfExist();

            } else if (actionDetail.getActionType() == ActionType.LaunchOtherAPP) {
                if (event_name.equals(BeaconAreaEventType.AREA_IN.name())) {
                    if (event.getBeaconId() != 0) {
                        mBeaconReceiverApplicationListener.onEnterAction(params, event.getRssi());
                    } else {
                        mBeaconReceiverApplicationListener.onEnterAction(params, 0);
                    }
                }
                if (event_name.equals(BeaconAreaEventType.AREA_OUT.name())) {
                    if (event.getBeaconId() != 0) {
                        mBeaconReceiverApplicationListener.onExitAction(params, event.getRssi());
                    } else {
                        mBeaconReceiverApplicationListener.onExitAction(params, 0);
                    }
                }

                // A "Map" content type opens walking directions to the site in the maps app. Any
                // other content type falls back to opening the action URL.
                if (actionDetail.getContenType().equals("Map")) {
                    String siteGPS = beaconAction.getBeacon().getSiteGPS();
                    // Without site coordinates there is nothing to navigate to. This path returns
                    // after re-checking the banner, without removing the notification from the
                    // stack.
                    if (TextUtils.isEmpty(siteGPS)) {
                        // 通知ウィンドウのスタックから受け取った場合、バナーの表示/非表示の判定をここで行う
                        showDialogFromNotificationStackIfExist();
                        return;
                    }
                    // siteGPS is expected as "latitude:longitude". A value with no ':' makes
                    // gpsPart[1] throw; the outer catch logs it, and the notification stays on the
                    // stack.
                    String[] gpsPart = siteGPS.split(":");
                    final String latitude = gpsPart[0];
                    final String longitude = gpsPart[1];
                    // To build both the intent uri
                    String uriBegin = "http://maps.google.com/maps?daddr=";
                    String uriEnd = "%s&dirflg=w";
                    String getDirectionAppUri = uriBegin + latitude + "," + longitude + uriEnd;

                    Uri uri = Uri.parse(getDirectionAppUri);

                    Intent gMapIntent = new Intent(Intent.ACTION_VIEW, uri);
                    gMapIntent.setPackage("com.google.android.apps.maps");
                    gMapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The intent is pinned to one package, so resolveActivity guards against
                    // startActivity failing when that app is not installed. In that case nothing
                    // is opened.
                    if (gMapIntent.resolveActivity(mContext.getPackageManager()) != null) {
                        mContext.startActivity(gMapIntent);
                    }

                } else if (!TextUtils.isEmpty(actionDetail.getUrl())) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(actionDetail.getUrl()));
                        mContext.startActivity(i);
                    } catch (Exception e){
                        TGRLog.printStackTrace(e);
                    }
                }

                // 通知ウィンドウのスタックから削除する
                // バックグランドの場合は、removeNotificationFromStackForTypeNone()で処理する
                removeNotificationFromStackForTypeNone(actionDetail, isRemovedFromDrawer);
                // 通知ウィンドウのスタックから受け取った場合、バナーの表示/非表示の判定をここで行う
                showDialogFromNotificationStackIfExist();

            } else if (actionDetail.getActionType() == ActionType.LaunchMicroService) {
                if (event_name.equals(BeaconAreaEventType.AREA_IN.name())) {
                    // The beacon/geofence decision here reads mEvent, while the RSSI comes from
                    // the event argument.
                    if (mEvent.getBeaconId() != 0) {
                        mBeaconReceiverApplicationListener.onEnterAction(params, event.getRssi());
                    } else {
                        mBeaconReceiverApplicationListener.onEnterAction(params, 0);
                    }
                }
                if (event_name.equals(BeaconAreaEventType.AREA_OUT.name())) {
                    if (mEvent.getBeaconId() != 0) {
                        mBeaconReceiverApplicationListener.onExitAction(params, event.getRssi());
                    } else {
                        mBeaconReceiverApplicationListener.onExitAction(params, 0);
                    }
                }

                if (!TextUtils.isEmpty(actionDetail.getUrl())) {
                    String url = actionDetail.getUrl();
                    // Placeholders of the form %name% in the configured URL are filled with
                    // device, user and site values before the page is loaded. Unknown placeholders
                    // stay as they are.
                    String handsetId = HandsetId.getEncodeGuid(mHandsetIdMode, mContext);
                    SharedPreferences pref = mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
                    // Both values default to "" when never stored. For example, "ADID" stays empty
                    // until AdIdTask has completed once.
                    String uuid = pref.getString("ADID", "");
                    String userId = pref.getString("appUserID", "");
                    String beaconGroupId = "";
                    // Only beacon events substitute %beaconID%. For a geofence event the
                    // placeholder is left in the URL unchanged.
                    if (event.getBeaconId() != 0) {
                        url = url.replace("%handsetID%", handsetId)
                                .replace("%beaconGroupID%", beaconGroupId)
                                .replace("%beaconID%", String.valueOf(event.getBeaconId()))
                                .replace("%beaconLocation%", String.valueOf(params.get("siteGPS")))
                                .replace("%siteId%", String.valueOf(params.get("siteId")))
                                .replace("%siteName%", String.valueOf(params.get("siteName")))
                                .replace("%siteAddress%", String.valueOf(params.get("siteAddress")))
                                .replace("%floorId%", String.valueOf(params.get("floorId")))
                                .replace("%floorName%", String.valueOf(params.get("floorName")))
                                .replace("%appUserID%", userId)
                                .replace("%appName%", TGRSystemInfo.getApplicationName(mContext))
                                .replace("%udid%", uuid);

                    } else {

                        url = url.replace("%handsetID%", handsetId)
                                .replace("%beaconGroupID%", beaconGroupId)
                                .replace("%beaconLocation%", String.valueOf(params.get("siteGPS")))
                                .replace("%siteId%", String.valueOf(params.get("siteId")))
                                .replace("%siteName%", String.valueOf(params.get("siteName")))
                                .replace("%siteAddress%", String.valueOf(params.get("siteAddress")))
                                .replace("%floorId%", String.valueOf(params.get("floorId")))
                                .replace("%floorName%", String.valueOf(params.get("floorName")))
                                .replace("%appUserID%", userId)
                                .replace("%appName%", TGRSystemInfo.getApplicationName(mContext))
                                .replace("%udid%", uuid);

                    }

                    // This branch does not remove the notification from the stack here; that is
                    // left to the web view path, which receives isRemovedFromDrawer.
                    showTGRWebView(url, false, true, true, actionDetail.getWvWindow(), actionDetail.getWvHeader(), isRemovedFromDrawer);
                }

            } else if (actionDetail.getActionType() == ActionType.ActionParam) {
                if (event_name.equals(BeaconAreaEventType.AREA_IN.name())) {
                    if (event.getBeaconId() != 0) {
                        mBeaconReceiverApplicationListener.onEnterAction(params, event.getRssi());
                    } else {
                        mBeaconReceiverApplicationListener.onEnterAction(params, 0);
                    }
                }
                if (event_name.equals(BeaconAreaEventType.AREA_OUT.name())) {
                    if (event.getBeaconId() != 0) {
                        mBeaconReceiverApplicationListener.onExitAction(params, event.getRssi());
                    } else {
                        mBeaconReceiverApplicationListener.onExitAction(params, 0);
                    }
                }

                // ActionParam only hands the data to the listener and leaves the notification
                // stack and banner untouched.
                mBeaconReceiverApplicationListener.receiveNotificationParam(event, actionDetail, beaconAction, params);

            } else {
                // その他
                // 通知ウィンドウのスタックから削除する
                // バックグランドの場合は、removeNotificationFromStackForTypeNone()で処理する
                removeNotificationFromStackForTypeNone(actionDetail, isRemovedFromDrawer);
                // 通知ウィンドウのスタックから受け取った場合、バナーの表示/非表示の判定をここで行う
                showDialogFromNotificationStackIfExist();
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Clears the banner flag even when no dialog exists, so the flag never stays true after a
     * close request.
     */
    private void closeTGRBanner() {
        try {
            if (tgrDialog != null) {
                tgrDialog.dismiss();
                tgrDialog = null;
            }
            isShowingBanner = false;
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * isWebViewFinished is set only when a dialog was actually dismissed.
     */
    private void closeTGRWebBanner() {
        try {
            if (tgrWebViewDialog != null) {
                tgrWebViewDialog.dismiss();
                isWebViewFinished = true;
                tgrWebViewDialog = null;
            }
        } catch (Exception ce) {
            TGRLog.printStackTrace(ce);
        }
    }

    // AdvertisingIdを取得してユーザー情報を送信する。取得失敗した場合は""を送信
    private void checkAndSendUserInfo(SharedPreferences preferences) {
        // With a null preferences object nothing is sent at all.
        if (preferences != null) {
            try {
                // With the advertising ID turned off, user info is sent with null; with it turned
                // on, it is sent after the asynchronous lookup finishes.
                if (preferences.getBoolean("enable_adid", false)) {
                    new AdIdTask(mContext).execute();
                } else {
                    sendUserInfoApp(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the advertising ID off the main thread. Any Play Services or I/O failure yields "".
     * The result is stored as "ADID" before the user info is sent.
     */
    public class AdIdTask extends AsyncTask<Void, Void, String> {
        private Context mActivity;
        public AdIdTask(Context activity) {
            mActivity = activity;
        }
        @Override
        public String doInBackground(Void... params){
            String adId = "";
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
                // If the lookup throws, adId stays "", so a failed lookup is stored and sent as an
                // empty ID.
                adId = adInfo.getId();
            } catch (GooglePlayServicesNotAvailableException e) {
            } catch (GooglePlayServicesRepairableException e) {
            } catch (IOException e) {
            }

            return adId;
        }
        @Override
        public void onPostExecute(String adId){
            SharedPreferences sp = mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            boolean debugEnabled = isDebugEnable;
            editor.putString("ADID",adId);
            // apply() writes asynchronously, so the value is already visible to this process's
            // readers when sendUserInfoApp runs.
            editor.apply();
            sendUserInfoApp(adId);
        }
    }

    // 保存済みの認証レスポンスを読み込む。ない場合や解析に失敗した場合はnull
    private AuthAppResponse fetchAuthAppResponseFromPreference() {
        try {
            Gson gson = getGson();
            SharedPreferences sharedPrefs = getSharedPreferences();

            // The response is stored as JSON. An empty string means nothing has been saved yet.
            String json = sharedPrefs.getString("TGR_AUTH_RESPONSE_JSON", "");

            if (TextUtils.isEmpty(json)) {
                return null;
            }

            // Malformed JSON returns null, the same as a missing response.
            return gson.fromJson(json, AuthAppResponse.class);

        } catch (JsonSyntaxException e) {
            TGRLog.printStackTrace(e);
            return null;
        }
    }



    // ジオフェンスが有効な場合、位置情報の監視を開始する
    private void geoFenceRequestLocation() {

        AuthAppResponse authAppResponse = null;
        if (mApi != null) {
            authAppResponse = mApi.getAuthAppResponse();
        }

        // Monitoring starts only when the auth response is available and its geofence flag is
        // exactly "ON". A null flag does not match.
        if (authAppResponse != null &&
                Objects.equals(authAppResponse.getGeoFenceFlag(), "ON")) {
            LocationRequestManager.getInstance().startSignificantLocationMonitoring(
                    mContext,
                    authAppResponse.getGeoFenceRadius(),
                    mApi.getmService());
        }


    }

    private void deleteNotificationChannel(NotificationManager manager, String channelID) {
        try {
            // The channel is deleted only when it exists, so an unknown or empty ID is a no-op.
            if (manager != null && ! TextUtils.isEmpty(channelID) && manager.getNotificationChannel(channelID) != null) {
                manager.deleteNotificationChannel(channelID);
            }
        }catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    private NotificationChannel createNotificationChannel(boolean isMute, String contentText, String taskName) {
        NotificationChannel mChanel = null;
        try {
            // The task name becomes the channel ID and the content text becomes the user-visible
            // channel name. Returns null if construction throws.
            mChanel = new NotificationChannel(taskName, contentText, NotificationManager.IMPORTANCE_HIGH);
            mChanel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (isMute) {
                // Clearing the sound has to happen before the channel is registered, because
                // Android fixes channel settings once it has been created.
                mChanel.setSound(null, null);
            }
        }catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
        return mChanel;
    }

    private int convertDpToPx(Context context, float dp) {
        try
        {
            // For example, 16 dp at density 2.0 gives 32 px. The value is truncated toward zero,
            // and 0 is returned on failure.
            return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
        }
        catch (Exception e)
        {
            TGRLog.printStackTrace(e);
            return 0;
        }

    }

    private void clearCache() {
        try {
            beaconReceive = Calendar.getInstance().getTimeInMillis();
            time = false;
            // -1 marks that no beacon has been seen yet.
            lastbeaconId=-1;
            if (mApi != null) {
                mApi.clearCache();
            }
        } catch (final Exception ex){
            TGRLog.printStackTrace(ex);
        }
    }

    /**
     * Maps a status to the numeric code sent to the server, from NOT_PROVISIONED = "0" through
     * IBEACONCOMPATIBLEMODE = "9". Unlisted values become "0".
     */
    private String convertBeaconStatusToServerValue(BeaconStatus beaconStatus) {
        String result = "0";
        switch (beaconStatus) {
            case NOT_PROVISIONED:
                break;
            case PROVISIONED:
                result = "1";
                break;
            case INITIALIZED:
                result = "2";
                break;
            case REINITIALIZED:
                result = "3";
                break;
            case ACTIVE:
                result = "4";
                break;
            case INACTIVE:
                result = "5";
                break;
            case REMOVED:
                result = "6";
                break;
            case TERMINATED:
                result = "7";
                break;
            case UNKNOWN:
                result = "8";
                break;
            case IBEACONCOMPATIBLEMODE:
                result = "9";
                break;
            default:
                result = "0";
                break;
        }
        return result;
    }
    /**
     * Maps battery quartiles to "1" through "4" and FEED to "5". UNKNOWN and any unlisted value
     * become "0".
     */
    private String convertBatteryLevelToServerValue(BeaconBattery batteryLevel) {
        String result = "0";
        switch (batteryLevel) {
            case UNKNOWN:
                break;
            case PERCENTAGE_025:
                result = "1";
                break;
            case PERCENTAGE_050:
                result = "2";
                break;
            case PERCENTAGE_075:
                result = "3";
                break;
            case PERCENTAGE_100:
                result = "4";
                break;
            case FEED:
                result = "5";
                break;
            default:
                result = "0";
                break;
        }
        return result;
    }

    /**
     * A null proximity is reported as "UNKNOWN".
     */
    private String convertProximityName(BeaconProximity proximity) {
        if (proximity == null || proximity.name() == "NONE") {
            return "UNKNOWN";
        } else {
            return proximity.name();
        }
    }

}
