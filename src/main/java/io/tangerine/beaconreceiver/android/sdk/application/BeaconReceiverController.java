/*
 * Connects the host app to the beacon receiver service and turns the service's beacon, geofence
 * and sensor callbacks into server logs, banners, dialogs, web views and system notifications.
 * start binds the service, and onBeaconReceiverConnected stores the API, pushes the cached ids and
 * scan settings, and wakes the helper threads, which wait up to THREAD_TIMEOUT while mStarting is
 * set. Notifications waiting to be shown are kept as four parallel JSON lists (events,
 * actionDetails, actions, params) in the "preference_beacon_receiver" preferences;
 * setNotificationStack and removeLatestNotificationStack read and rewrite all four together, so
 * one index names one entry in each. The entry on screen is also held in mEvent, mActionDetail,
 * mBeaconAction and mParams, which the button handlers read back. UI methods cast mContext to
 * Activity and post their work to its UI thread.
 */
package io.tangerine.beaconreceiver.android.sdk.application;
import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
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
import com.google.gson.ToNumberPolicy;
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

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import io.tangerine.beaconreceiver.android.sdk.App;
import io.tangerine.beaconreceiver.android.sdk.R;
import io.tangerine.beaconreceiver.android.sdk.barcode.BarcodeScanView;
import io.tangerine.beaconreceiver.android.sdk.db.StoreEventData;
import io.tangerine.beaconreceiver.android.sdk.request.SetLogBeaconRequest;
import io.tangerine.beaconreceiver.android.sdk.request.SetLogGeofenceRequest;
import io.tangerine.beaconreceiver.android.sdk.response.GetActionDetailsAppResponse;
import io.tangerine.beaconreceiver.android.sdk.service.ActionDetailAdapter;
import io.tangerine.beaconreceiver.android.sdk.service.AuthTokenUpdateListener;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionImageEntry;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconIdentity;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverActionList;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverService;
import io.tangerine.beaconreceiver.android.sdk.service.IBeaconPacket;
import io.tangerine.beaconreceiver.android.sdk.service.NotificationIntentService;
import io.tangerine.beaconreceiver.android.sdk.service.ServiceTask;
import io.tangerine.beaconreceiver.android.sdk.service.TGRPacket;
import io.tangerine.beaconreceiver.android.sdk.utils.Util;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import org.json.JSONObject;

public class BeaconReceiverController implements BeaconReceiverServiceListener {
    public static final int NOTIFICATION_ID = 1021;
    /**
     * Channel id handed to BeaconReceiverService.hasNotificationChannel by setNotificationChannel;
     * the channels this class creates itself take their ids from string resources.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "tangerine-sdk-scan";
    /**
     * Upload period in seconds (3600 is one hour). It is used when the auth response has no
     * beaconLogBulkmodeInterval or has one that does not parse as an int.
     */
    protected static final int DEFAULT_BULK_LOG_SENT_SCHEDULE_TIME = 3600;
    private static final Gson sGson = new GsonBuilder().setPrettyPrinting().create();
    private static final String ACTION_NET_AVAILABLE = "com.tgr.NET_AVAILABLE";
    /**
     * Milliseconds a helper thread waits on its own monitor while mStarting is true.
     * onBeaconReceiverConnected calls notify on each stored thread, so a thread usually wakes
     * before the timeout once the service binds.
     */
    private static final int THREAD_TIMEOUT = 3000;
    /**
     * The notification text, title and icon are static, so values set through one controller are
     * still there for a later instance; ScanStartThread passes them to the service before every
     * scan start.
     */
    private static String notifyText;
    private static String notifyTitle;
    /**
     * Static so that initialize, even on a new controller, can unregister the receiver registered
     * by an earlier call before it registers a fresh one.
     */
    private static UpdateReceiver receiver;
    /**
     * 0 means unset; notifyBeaconReceiverApplicationListener and showBackgroundNotify replace it
     * with ic_launcher_sample before use.
     */
    private static int notifyIcon = 0;
    private final String TAG = "BeaconReceiver";
    /**
     * Set by start or setContext. Every UI method casts it to Activity, so it must be an Activity
     * whenever banners, dialogs, web views or barcode scanning are used.
     */
    private Context mContext;

    /**
     * Null until onBeaconReceiverConnected runs; most methods check it and skip their work while
     * it is null.
     */
    private BeaconReceiverServiceApi mApi;

    private BeaconReceiverServiceConnection mConnection;
    private HashMap<String, Object> mParams;
    /**
     * Monitor guarding the creation and start of helper threads, so two callers cannot interleave
     * while the thread fields are replaced.
     */
    private String mSync = "BeaconReceiverControllerSync";
    private LocationManager mLocationManager;

    private BeaconReceiverListener mBeaconReceiverApplicationListener;

    /**
     * True from a successful service start until onBeaconReceiverConnected clears it; while it is
     * true, each helper thread waits before using mApi.
     */
    private boolean mStarting = false;
    /**
     * Set by closeTGRWebBanner when it dismisses the web dialog, so the dismiss listener skips the
     * cleanup it would otherwise repeat; the listener resets it to false.
     */
    private boolean isWebViewFinished;

    /**
     * Set by stopScanning; the next startScanning then starts the scan thread only after a three
     * second delay and clears the flag.
     */
    private boolean isStopped = false;

    private boolean isDebugEnable;
    private boolean isShowingBanner;
    /**
     * Beacon id of the previous TGR packet. onTGRPacketScanned sends a sensor log at once for a
     * new id and rate-limits packets repeating the same id; clearCache sets it to -1 so the next
     * packet counts as new.
     */
    private long lastbeaconId;
    /**
     * mEvent, mActionDetail, mBeaconAction and mParams describe the notification currently shown.
     * showDialogIfNeed sets all four, and the dialog, banner and web view handlers read them when
     * the user taps.
     */
    private BeaconActionDetail mActionDetail;
    private int mApplicationId;
    private BeaconAction mBeaconAction;
    /**
     * Each thread field keeps the most recent helper thread of its kind so
     * onBeaconReceiverConnected can notify it and end its startup wait early.
     */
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
    /**
     * Scan settings are cached here as well as in preferences so onBeaconReceiverConnected can
     * push them to a service that connects after they were set. Periods are in milliseconds.
     */
    private long scanPeriod = 5000L;
    private long betweenScanPeriod = 1000L;
    private boolean isOnlyFireEventClosest = false;
    private long receiveBeaconDataPeriod = 2000L;
    private long needCollectBeaconDataCount = 1L;
    private long defaultMaximumWaitTimeForDataCollect = 3L;
    /**
     * Three seconds in milliseconds. updateMaximumWaitTime replaces it with the server's
     * beaconLogProcessInterval times 1000, or with defaultMaximumWaitTimeForDataCollect times 1000
     * when that interval is not positive.
     */
    private long maximumWaitTimeForDataCollect = 3L * 1000L;
    private HandsetId.Type mHandsetIdMode;
    /**
     * Start, in milliseconds, of the current sensor-log window. Together with isSensorLogDue it
     * limits how often onTGRPacketScanned sends IOT_SENSOR logs for a beacon that keeps repeating.
     */
    private long beaconReceive;
    private boolean isSensorLogDue;
    /**
     * Drawable id for the dialog icons and the custom notification. 0 means unset and
     * notifyBeaconReceiverApplicationListener falls back to white_icon.
     */
    private int iconInt;
    /**
     * Stack index of the entry opened by notify id, or -1 meaning the newest entry.
     * removeLatestNotificationStack removes the entry it names and then resets it to -1.
     */
    private int showingIndex;
    /**
     * In-store cache settings. They start at defaults, UNKNOWN and OFF, and are replaced from the
     * auth response by InitializeThread and inStoreButtonAfterInitUpdate; inStoreMode also decides
     * whether in-store button broadcasts and cache pushes happen at all.
     */
    private long inStoreTimerInterval;
    private long inStoreOutTimeout;
    private InStoreBeaconCacheManager.InStoreRangeLevel inStoreRangeLevel;
    private InStoreBeaconCacheManager.InStoreMode inStoreMode;

    /**
     * Defaults are assigned before start is called, because start binds the service and its
     * callbacks read these fields. The listener set to null here is replaced by start.
     */
    public BeaconReceiverController(Context context, BeaconReceiverListener listener) {
        mHandsetIdMode = HandsetId.Type.Guid;
        mBeaconReceiverApplicationListener = null;
        beaconReceive = Calendar.getInstance().getTimeInMillis();
        isSensorLogDue = false;
        iconInt = 0;
        showingIndex = -1;
        inStoreTimerInterval = InStoreBeaconCacheManager.DEFAULT_IN_STORE_TIMER_INTERVAL;
        inStoreOutTimeout = InStoreBeaconCacheManager.DEFAULT_IN_STORE_OUT_TIMEOUT;
        inStoreRangeLevel = InStoreBeaconCacheManager.InStoreRangeLevel.UNKNOWN;
        inStoreMode = InStoreBeaconCacheManager.InStoreMode.OFF;
        start(context, listener);
    }

    /**
     * Handles the two actions registered in initialize. DO_ACTION carries a notify id in its
     * "message" extra and opens that stacked notification after closing any open banner; the
     * in-store menu action opens the in-store page from the stored auth response.
     */
    public class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An intent with no action can match neither branch, so it is dropped here.
            if (TextUtils.isEmpty(action)) {
                return;
            }

            if ("DO_ACTION".equals(action)) {
                BaseBundle extras = intent.getExtras();
                // A missing extras bundle gives an empty id instead of null, so the lookup below
                // compares against "" rather than failing.
                String message = extras != null ? extras.getString("message", "") : "";
                // クリック時にバナーは閉じる
                closeTGRBanner();
                showDialogFromNotificationStackIfExistByNum(message);
            } else if(InStoreMenu.getAction(mContext, ".sdk.ACTION_IN_STORE_MENU_EVENT").equals(action)) {
                try {
                    // A null URL makes inStoreMenuEventHandling use the in-store URL from the
                    // stored auth response.
                    inStoreMenuEventHandling(null);
                } catch (JSONException e) {
                    TGRLog.printStackTrace(e);
                }
            }
        }
    }


    /**
     * True only when the device has an adapter and it is switched on, whereas isBluetoothAvailable
     * only checks that an adapter exists. No adapter gives false.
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
        // Only the coarse permission is checked; startScanning refuses to scan without it.
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);
    }
    /**
     * Runs when the user acts on a shown notification, or directly for action types that show no
     * window. It first logs a CLICK unless the window type is NONE, then branches on the action
     * type: listener callbacks, opening a URL or directions, a micro-service web view, or
     * parameter hand-off. isRemovedFromDrawer is passed on as the isArrival flag of
     * removeNotificationFromStackForTypeNone. Any exception is logged and swallowed, so a failing
     * branch leaves the rest undone.
     */
    private void callDelegateMethodAndLogFiredEvent(BeaconAreaEvent event, BeaconActionDetail actionDetail, BeaconAction beaconAction, HashMap<String, Object> params, boolean isRemovedFromDrawer) {
        try {
            String event_name = actionDetail.getTriggerTiming().name();
            String tsActionExec = "";
            // A NONE window had nothing on screen to click, so no CLICK log is sent for it.
            if(!actionDetail.getNotificationWindowType().equals("NONE")) {
                // tsActionExec is the timestamp stored in params when the action fired; it ties
                // this CLICK log to the earlier NOTIFICATION and ACTION logs.
                if (params != null && params.containsKey("tsActionExec")) {
                    tsActionExec = (String) params.get("tsActionExec");
                }
                // The log uses the current-notification fields set by showDialogIfNeed. A beacon
                // id of 0 marks a geofence event, which goes to the geofence log instead of the
                // beacon log.
                if (mEvent.getBeaconId() != 0) {
                    sendActionLogToTGRServer(mEvent, mBeaconAction, mActionDetail, TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC(), "CLICK", tsActionExec);
                } else {
                    sendGeofenceActionLogToTGRServer(mBeaconAction, mActionDetail, TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC(), "CLICK", tsActionExec);
                }
            }

            // URLScheme and Event actions leave the handling to the app: enter or exit callbacks
            // by trigger timing, then tappedNotificationWithParam with all four values.
            if ( actionDetail.getActionType() == ActionType.URLScheme ||  actionDetail.getActionType() == ActionType.Event) {
                // AREA_IN timing calls onEnterAction and AREA_OUT calls onExitAction; other
                // timings call neither. Geofence events (beacon id 0) report an RSSI of 0.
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
                // LaunchBrowser reports enter or exit like the other types, then opens the
                // detail's URL with a view intent.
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

                // An empty URL only skips the launch; the stack entry is still cleared below.
                if (!TextUtils.isEmpty(actionDetail.getUrl())) {
                    try {
                        // FLAG_ACTIVITY_NEW_TASK lets the view intent start even when the calling
                        // context is not an Activity; a launch failure is only logged.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(actionDetail.getUrl()));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
                // LaunchOtherAPP either opens walking directions to the site for Map content or
                // opens the detail's URL with a view intent.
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

                // Map content reads the site GPS as "latitude:longitude"; for example "35.1:139.2"
                // becomes daddr=35.1,139.2. An empty site GPS shows the next stacked entry and
                // returns without clearing this one.
                if (actionDetail.getContenType().equals("Map")) {
                    String siteGPS = beaconAction.getBeacon().getSiteGPS();
                    if (TextUtils.isEmpty(siteGPS)) {
                        // 通知ウィンドウのスタックから受け取った場合、バナーの表示/非表示の判定をここで行う
                        showDialogFromNotificationStackIfExist();
                        return;
                    }
                    // Only the first two ':' parts are used.
                    String[] gpsPart = siteGPS.split(":");
                    final String latitude = gpsPart[0];
                    final String longitude = gpsPart[1];
                    // To build both the intent uri
                    String uriBegin = "http://maps.google.com/maps?daddr=";
                    // dirflg=w asks for walking directions.
                    String uriEnd = "&dirflg=w";
                    String getDirectionAppUri = uriBegin + latitude + "," + longitude + uriEnd;

                    Uri uri = Uri.parse(getDirectionAppUri);

                    Intent gMapIntent = new Intent(Intent.ACTION_VIEW, uri);
                    // Pinning the maps app package means the intent resolves only when that app is
                    // installed.
                    gMapIntent.setPackage("com.google.android.apps.maps");
                    gMapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // resolveActivity guards startActivity, which throws when no activity handles
                    // the intent; with no handler nothing opens.
                    if (gMapIntent.resolveActivity(mContext.getPackageManager()) != null) {
                        mContext.startActivity(gMapIntent);
                    }

                } else if (!TextUtils.isEmpty(actionDetail.getUrl())) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(actionDetail.getUrl()));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
                // LaunchMicroService fills the URL's placeholders and shows it in the SDK web
                // view. The stack entry is not removed here; the web view's close, dismiss, error
                // and scheme handlers do that.
                if (event_name.equals(BeaconAreaEventType.AREA_IN.name())) {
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
                    // Handset id in the encoded form for the current handset id mode; the user id
                    // and advertising id come from preferences and default to empty.
                    String handsetId = HandsetId.getEncodeGuid(mHandsetIdMode, mContext);
                    SharedPreferences pref = mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
                    String uuid = pref.getString("ADID", "");
                    String userId = pref.getString("appUserID", "");
                    String beaconGroupId = "";
                    // Beacon events also fill %beaconID%, while geofence URLs keep that
                    // placeholder as written. %beaconGroupID% is always replaced with an empty
                    // string, and a missing params key becomes the text "null" through
                    // String.valueOf.
                    if (event.getBeaconId() != 0) {
                        // For example "…?s=%siteId%&f=%floorId%" with siteId 12 and floorId 3
                        // becomes "…?s=12&f=3"; each placeholder is replaced everywhere it
                        // appears.
                        url = url.replace("%handsetID%", handsetId)
                                .replace("%beaconGroupID%", beaconGroupId)
                                .replace("%beaconID%", String.valueOf(event.getBeaconId()))
                                .replace("%beaconLocation%", String.valueOf(params.get("siteGPS")))
                                .replace("%siteId%", String.valueOf(params.get("siteId")))
                                .replace("%siteName%", String.valueOf(params.get("siteName")))
                                .replace("%siteAddress%", String.valueOf(params.get("siteAddress")))
                                .replace("%floorId%", String.valueOf(params.get("floorId")))
                                .replace("%floorName%", String.valueOf(params.get("sectionName")))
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
                                .replace("%floorName%", String.valueOf(params.get("sectionName")))
                                .replace("%appUserID%", userId)
                                .replace("%appName%", TGRSystemInfo.getApplicationName(mContext))
                                .replace("%udid%", uuid);

                    }

                    // isFromApp is false, so the web view treats this as a notification: back and
                    // close buttons follow the action detail, and closing clears the stack entry.
                    showTGRWebView(url, false, true, true, actionDetail.getWvWindow(), actionDetail.getWvHeader(), isRemovedFromDrawer);
                }

            } else if (actionDetail.getActionType() == ActionType.ActionParam) {
                // ActionParam reports enter or exit and then passes the data to
                // receiveNotificationParam; it does not touch the notification stack.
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
     * Dismisses the current banner or dialog and clears isShowingBanner; with nothing on screen
     * only the flag is cleared.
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

    private void closeTGRWebBanner() {
        try {
            if (tgrWebViewDialog != null) {
                tgrWebViewDialog.dismiss();
                // Set before the dismiss listener runs, so that listener sees the cleanup is
                // handled by the caller and does not repeat it.
                isWebViewFinished = true;
                tgrWebViewDialog = null;
            }
        } catch (Exception ce) {
            TGRLog.printStackTrace(ce);
        }
    }

    // AdvertisingIdを取得してユーザー情報を送信する。取得失敗した場合は""を送信
    private void checkAndSendUserInfo(SharedPreferences preferences) {
        // With enable_adid on, the advertising id is fetched off the main thread, stored as ADID
        // and then sent. Otherwise user info goes out with a null id and sendUserInfoApp chooses
        // the device id itself.
        if (preferences != null) {
            try {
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
     * Fetches the advertising id in the background; Play services and IO failures leave it empty.
     * onPostExecute stores the id as ADID, even when empty, and sends user info with it.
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
                // getAdvertisingIdInfo blocks on Play services, which is why it runs in
                // doInBackground.
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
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
            editor.apply();
            sendUserInfoApp(adId);
        }
    }

    // 保存済みの認証レスポンスを読み込む。ない場合や解析に失敗した場合はnull
    private AuthAppResponse fetchAuthAppResponseFromPreference() {
        try {
            Gson gson = getGson();
            SharedPreferences sharedPrefs = getSharedPreferences();

            // An empty or missing value returns null here; malformed JSON is caught below and also
            // returns null.
            String json = sharedPrefs.getString("TGR_AUTH_RESPONSE_JSON", "");

            if (TextUtils.isEmpty(json)) {
                return null;
            }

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

        // Objects.equals accepts a null flag, which counts as off. The radius and service come
        // from the same live API.
        if (authAppResponse != null &&
                Objects.equals(authAppResponse.getGeoFenceFlag(), "ON")) {
            LocationRequestManager.getInstance().startSignificantLocationMonitoring(
                    mContext,
                    authAppResponse.getGeoFenceRadius(),
                    mApi.getmService());
        }


    }

    /**
     * Deletes the channel only when it exists; a null manager or empty id does nothing, and errors
     * are only logged.
     */
    private void deleteNotificationChannel(NotificationManager manager, String channelID) {
        try {
            if (manager != null && ! TextUtils.isEmpty(channelID) && manager.getNotificationChannel(channelID) != null) {
                manager.deleteNotificationChannel(channelID);
            }
        }catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Despite their names, contentText becomes the channel's visible name and taskName its id.
     * Mute channels get no sound, and the method returns null if building the channel throws.
     */
    private NotificationChannel createNotificationChannel(boolean isMute, String contentText, String taskName) {
        NotificationChannel channel = null;
        try {
            channel = new NotificationChannel(taskName, contentText, NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (isMute) {
                channel.setSound(null, null);
            }
        }catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
        return channel;
    }

    /**
     * For example 50 dp at a density of 2.0 gives 100 px; the fractional part is cut off, and any
     * error gives 0.
     */
    private int convertDpToPx(Context context, float dp) {
        try
        {
            return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
        }
        catch (Exception e)
        {
            TGRLog.printStackTrace(e);
            return 0;
        }

    }

    /**
     * Restarts sensor-log rate limiting: the window starts now, nothing is due, and the last
     * beacon id is -1 so the next packet counts as new. The service cache is cleared only when
     * connected.
     */
    private void clearCache() {
        try {
            beaconReceive = Calendar.getInstance().getTimeInMillis();
            isSensorLogDue = false;
            lastbeaconId=-1;
            if (mApi != null) {
                mApi.clearCache();
            }
        } catch (final Exception ex){
            TGRLog.printStackTrace(ex);
        }
    }

    /**
     * Server code for the beacon status, e.g. ACTIVE gives "4" and IBEACONCOMPATIBLEMODE gives
     * "9"; NOT_PROVISIONED and any unlisted value give "0".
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
     * Server code for the battery level: UNKNOWN 0, the 25 to 100 percent levels 1 to 4, FEED 5.
     * For example PERCENTAGE_050 gives "2".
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
     * Null or NONE becomes "UNKNOWN"; other proximities are sent by their enum name.
     */
    private String convertProximityName(BeaconProximity proximity) {
        if (proximity == null || proximity.name() == "NONE") {
            return "UNKNOWN";
        } else {
            return proximity.name();
        }
    }

    public static void moveTaskToFront(Context context) {
        setTopApp(context);
    }

    /**
     * True when this process is listed among running processes with foreground importance; any
     * failure counts as background. Callers use a false result to also post a system notification.
     */
    public static boolean isMe(Context context) {
        boolean ret = false;
        try {
            int pid = android.os.Process.myPid();

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {

                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (appProcess.pid == pid) {
                        ret = true;
                    }
                }
            }
            TGRLog.i("APP_STATUS", (ret ? "Activity is in Forground" : "Activity is in background"));
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }

        return ret;
    }


    private SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
    }

    /**
     * Due once three quarters of the interval has passed since the last app log send. With
     * interval 3600 the threshold is 3600000 - 900*1000 = 2700000 ms (45 minutes); with 10 it is
     * 10000 - 2000 = 8000 ms. A missing timestamp defaults to now, so it is not due.
     */
    private boolean needToSendAppLog(int interval) {
        SharedPreferences preferences = mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
        long lastSent = preferences.getLong("LAST_APP_LOG_SENT_TIME", System.currentTimeMillis());
        return (System.currentTimeMillis() - lastSent) > (((1000 * interval) - ((interval / 4) * 1000)));
    }


    /**
     * Same three-quarter rule as needToSendAppLog, but measured from the last beacon bulk log
     * send.
     */
    private boolean needToSendBulkLog(int interval) {
        SharedPreferences preferences = mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
        long lastSent = preferences.getLong("LAST_BEACON_BULK_LOG_SENT_TIME", System.currentTimeMillis());
        return (System.currentTimeMillis() - lastSent) > (((1000 * interval) - ((interval / 4) * 1000)));
    }

    /**
     * A new Gson per call. The action detail adapter and the LONG_OR_DOUBLE policy make stack JSON
     * read back with whole numbers as Long, so a stored siteId of 12 comes back as 12 and not
     * 12.0.
     */
    private Gson getGson() {
        return new GsonBuilder()
                .setPrettyPrinting()
                .registerTypeAdapter(BeaconActionDetail.class, new ActionDetailAdapter())
                .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                .create();
    }


    /**
     * Records store visits for NEAR area-in events only. The first visit to a site and floor
     * creates a row, a visit after the row was marked left updates it as an enter, and any other
     * visit updates it as a stay.
     */
    private void processEnterAndStayStoreEventWithBeacon(BeaconAreaEvent event, long siteId, long floorId, String tsDetect, String gcpAppFile, Bitmap bmp, Long beaconId) {
        if (event.getTo() == BeaconProximity.NEAR && event.isAreaIn()) {
            TGRDatabaseHelper databaseHelper = new TGRDatabaseHelper(mContext);

            StoreEventData storeEventData = databaseHelper.getStoreEvent(siteId, floorId);
            if (null == storeEventData) {
                databaseHelper.saveStoreEventDataForFirstTimeEnter(event, siteId, floorId);
            } else {
                if (isDebugEnable) {
                    storeEventData.toString();
                }
                if (storeEventData.isLeft()) {
                    databaseHelper.updateStoreEventDataForEnter(storeEventData, event);
                } else {
                    long millis = Calendar.getInstance().getTimeInMillis() - storeEventData.getModified();
                    int minutes = (int) (millis / 1000 / 60);
                    int hours = minutes / 60;
                    databaseHelper.updateStoreEventDataForStay(storeEventData, event);
                }
            }
        }
    }

    /**
     * Handles a move from any proximity to NONE. The row for the site and floor is marked left
     * only when its type is not 3 and it belongs to this same beacon; no row means nothing to
     * update.
     */
    private void processLeaveStoreEventWithBeacon(BeaconAreaEvent event, long siteId, long floorId, String tsDetect, String gcpAppFile, Bitmap bmp, Long beaconId) {
        if (isDebugEnable) {
            event.getBeaconId();
            Objects.toString(event.getFrom());
            Objects.toString(event.getTo());
        }
        if ((event.getFrom() != BeaconProximity.NONE) && (event.getTo() == BeaconProximity.NONE)) {
            TGRDatabaseHelper databaseHelper = new TGRDatabaseHelper(mContext);
            StoreEventData storeEvent = databaseHelper.getStoreEvent(siteId, floorId);

            if (null != storeEvent) {
                if (isDebugEnable) {
                    storeEvent.toString();
                }
                if (storeEvent.getType() != 3) {
                    // Beacon Id are not same return from here.
                    if (storeEvent.getBeaconId() != event.getBeaconId())
                        return;
                    databaseHelper.updateStoreEventDataForLeave(siteId, floorId);
                }
            } else {
                return;
            }
        }
    }

    /**
     * Filters the app-wide nearby beacon buffer down to beacons that appear in the action list.
     * The buffer is cleared whether or not the service was reachable, so each call reports only
     * beacons seen since the previous call.
     */
    private List<BeaconInfoForWebAPI> getNearbyBeaconListedInTheActionList() {
        List<BeaconInfoForWebAPI> beaconInfoForWebAPI = null;
        if (mApi != null) {
            BeaconReceiverService mBeaconService = mApi.getmService();
            if (mBeaconService != null) {
                ServiceTask serviceTask = mBeaconService.getServiceTask();
                if (serviceTask != null) {
                    beaconInfoForWebAPI = serviceTask.filterActionListBeacons(App.getInstance().getBeaconDataArrayForNearbyBeaconsAPI());
                }
            }
        }
        App.getInstance().clearBeaconDataForNearbyBeaconAPI();
        return beaconInfoForWebAPI;
    }

    private void onInStoreButtonShow(AuthAppResponse authAppResponse) {
        // Broadcasts whether the in-store button is to be shown, based on the in-store mode

        try {
            if (mContext != null && authAppResponse != null) {
                inStoreMode = InStoreBeaconCacheManager.InStoreMode.
                        getInStoreMode(authAppResponse.getInStoreMode());

                // ALWAYS shows the in-store button; IN_STORE and OFF broadcast it hidden. For
                // IN_STORE, sendInStoreMenuAction later broadcasts it visible when an in-store
                // beacon reports "ON".
                if (inStoreMode == InStoreBeaconCacheManager.InStoreMode.ALWAYS) {
                    // 'in_store_mode' = 'always' -> InStoreMenu button
                    // is displayed on the screen
                    Intent instoreIntent = new Intent();
                    instoreIntent.putExtra("InStoreButtonImage", authAppResponse.getInStoreButtonImage());
                    instoreIntent.putExtra("inStoreRadarColor", authAppResponse.getInStoreRadarColor());
                    instoreIntent.putExtra("store_menu_visibility", true);
                    instoreIntent.setAction(InStoreMenu.getAction(mContext, ".sdk.IN_STORE_ACTION"));
                    // Sent through the application context; the action name comes from
                    // InStoreMenu.getAction, which the in-store menu receiver listens for.
                    mContext.getApplicationContext().sendBroadcast(instoreIntent);
                } else if (inStoreMode == InStoreBeaconCacheManager.InStoreMode.IN_STORE || inStoreMode == InStoreBeaconCacheManager.InStoreMode.OFF) {
                    Intent instoreIntent = new Intent();
                    instoreIntent.putExtra("InStoreButtonImage", authAppResponse.getInStoreButtonImage());
                    instoreIntent.putExtra("inStoreRadarColor", authAppResponse.getInStoreRadarColor());
                    instoreIntent.putExtra("store_menu_visibility", false);
                    instoreIntent.setAction(InStoreMenu.getAction(mContext, ".sdk.IN_STORE_ACTION"));
                    mContext.getApplicationContext().sendBroadcast(instoreIntent);
                }

            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Called after init parameters refresh: reloads the in-store settings, reinitializes the cache
     * only for ALWAYS or IN_STORE, and rebroadcasts the button state. Nothing happens without an
     * auth response.
     */
    private void inStoreButtonAfterInitUpdate() {
        AuthAppResponse authAppResponse = null;
        if (mApi != null) {
            authAppResponse = mApi.getAuthAppResponse();
        }
        if (authAppResponse != null) {
            inStoreTimerInterval = authAppResponse.getInStoreTimerInterval();
            inStoreOutTimeout = authAppResponse.getInStoreOutTimeout();
            inStoreRangeLevel = InStoreBeaconCacheManager.InStoreRangeLevel.
                    getInStoreRangeLevel(authAppResponse.getInStoreRangeLevel());
            inStoreMode = InStoreBeaconCacheManager.InStoreMode.
                    getInStoreMode(authAppResponse.getInStoreMode());

            // The in-store cache is only needed in 'always' and 'in store' modes
            if (inStoreMode == InStoreBeaconCacheManager.InStoreMode.ALWAYS
                    || inStoreMode == InStoreBeaconCacheManager.InStoreMode.IN_STORE) {
                InStoreBeaconCacheManager.getInstance().initializeCache(mContext, inStoreTimerInterval,
                        inStoreOutTimeout, inStoreRangeLevel, inStoreMode);
                TGRLog.i("BeaconReceiverController", " Initializing InStoreBeaconCache with 'inStoreMode' : " + inStoreMode
                        + ", 'inStoreTimerInterval' : " + inStoreTimerInterval + ", 'inStoreOutTimeout' : "
                        + inStoreOutTimeout + ", 'inStoreRangeLevel' : " + inStoreRangeLevel.getValue());
            } else {
                TGRLog.i("BeaconReceiverController", " InStoreBeaconCache is not initialized");
            }
            onInStoreButtonShow(authAppResponse);
        }
    }

    /**
     * Returns the Wi-Fi IPv4 address as dotted text, "" when converting it throws, or null when
     * the Wi-Fi manager or its connection info is missing.
     */
    private String ipAddress() {
        String ipAddress = "";
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
            try {
                int ip = wifiManager.getConnectionInfo().getIpAddress();

                // The Wi-Fi address is little endian on little endian devices
                if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
                    ip = Integer.reverseBytes(ip);
                }

                byte[] ipByteArray = BigInteger.valueOf(ip).toByteArray();

                // getByAddress accepts only 4 or 16 bytes; any other length throws, and the catch
                // returns "".
                ipAddress = InetAddress.getByAddress(ipByteArray).getHostAddress();
            } catch (Exception ex) {
                ipAddress = "";
            }
        } else {
            ipAddress = null;
        }

        return ipAddress;
    }


    /*
     * Collects the access token, handset id, app user id and the cached site id
     * and sends them to the web view
     */

    private void getCurrentSiteValues() {
        String accessToken;
        String handsetId;
        String appUserId;
        if (mApi != null) {
            accessToken = mApi.getAccessToken();
            handsetId = mApi.getHandsetId();
            appUserId = getAppUserId();
            HashMap<String, String> deviceInfo = new HashMap<>();
            deviceInfo.put("accessToken", accessToken);
            deviceInfo.put("handsetId", handsetId);
            deviceInfo.put("appUserId", appUserId);
            // A cached site id of 0 means there is no current site, so the siteId key is left out.
            if (InStoreBeaconCacheManager.getInstance().getCurrentSiteValuesFromCache() != 0) {
                deviceInfo.put("siteId", String.valueOf(InStoreBeaconCacheManager.getInstance().getCurrentSiteValuesFromCache()));
            }
            Gson gson = new Gson();
            String data = gson.toJson(deviceInfo);
            sendCurrentSiteToWebView(data);
        }

    }

    /**
     * Same mapping as convertProximityName: null or NONE gives "UNKNOWN"; it is used for the text
     * of the beacon log.
     */
    private String proximityName(BeaconProximity proximity) {
        if (proximity != null) {
            if (proximity.name() != "NONE") {
                return proximity.name();
            }
        }
        return "UNKNOWN";
    }

    /**
     * True when either the GPS or the network provider is on; exceptions leave both false.
     */
    private boolean isLocationEnabled(Context context) {
        boolean gps_enabled = false;
        boolean network_enabled = false;
        android.location.LocationManager lm = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            try {
                gps_enabled = lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
                network_enabled = lm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }
        }
        return (gps_enabled || network_enabled);
    }

    /**
     * Each stack getter reads one of four parallel JSON lists. A missing key parses to null and is
     * replaced by an empty list, so callers never get null; malformed JSON throws from fromJson.
     */
    private List<HashMap<String, Object>> getParamsFromNotificationStack() {
        Gson gson = getGson();
        SharedPreferences preferences = getSharedPreferences();

        Type type = new TypeToken<Collection<HashMap<String, Object>>>() {
        }.getType();

        // Map values come back as Gson's JSON types, with numbers as Long or Double through
        // getGson's policy.
        List<HashMap<String, Object>> params = gson.fromJson(preferences.getString("params", null), type);
        if (null == params) {
            params = new ArrayList<>();
        }

        return params;
    }

    /**
     * Actions list, aligned by index with events, actionDetails and params.
     */
    private List<BeaconAction> getActionsFromNotificationStack() {
        Gson gson = getGson();
        SharedPreferences preferences = getSharedPreferences();

        Type type = new TypeToken<Collection<BeaconAction>>() {
        }.getType();

        List<BeaconAction> actions = gson.fromJson(preferences.getString("actions", null), type);
        if (null == actions) {
            actions = new ArrayList<>();
        }

        return actions;
    }

    /**
     * Events list; its size is the first thing the removal and show methods check.
     */
    private List<BeaconAreaEvent> getEventsFromNotificationStack() {
        Gson gson = getGson();
        SharedPreferences preferences = getSharedPreferences();

        Type type = new TypeToken<Collection<BeaconAreaEvent>>() {
        }.getType();

        List<BeaconAreaEvent> events = gson.fromJson(preferences.getString("events", null), type);
        if (null == events) {
            events = new ArrayList<>();
        }

        return events;
    }

    /**
     * Action details, read through the ActionDetailAdapter registered in getGson.
     */
    private List<BeaconActionDetail> getActionDetailsFromNotificationStack() {
        Gson gson = getGson();
        SharedPreferences preferences = getSharedPreferences();

        Type type = new TypeToken<Collection<BeaconActionDetail>>() {
        }.getType();
        List<BeaconActionDetail> list = gson.fromJson(preferences.getString("actionDetails", null), type);

        if (null == list) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Geofence params are a separate key that setNotificationStack and
     * removeLatestNotificationStack do not write.
     */
    private List<HashMap<String, Object>> getGeofenceParamsFromNotificationStack() {
        Gson gson = getGson();
        SharedPreferences preferences = getSharedPreferences();

        Type type = new TypeToken<Collection<HashMap<String, Object>>>() {
        }.getType();

        List<HashMap<String, Object>> params = gson.fromJson(preferences.getString("paramsGeofence", null), type);
        if (null == params) {
            params = new ArrayList<>();
        }

        return params;
    }

    private SharedPreferences getEditSharedPreference() {
        return mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
    }

    private void initTGRBannerRoot() {
        isShowingBanner = true;
    }

    /**
     * Builds the parameter map for a fired action and routes it. URLScheme, LaunchBrowser,
     * LaunchOtherAPP and LaunchMicroService entries go on the notification stack and the newest
     * entry is shown; every other type goes straight to showDialogIfNeed without being stacked.
     */
    private void notifyBeaconReceiverApplicationListener(BeaconAreaEvent event, BeaconAction action, BeaconActionDetail mActionDetail, String tsActionExec) {
        if (iconInt == 0)
            iconInt = R.drawable.white_icon;

        if (notifyIcon == 0) {
            notifyIcon = R.drawable.ic_launcher_sample;
        }
        // Without a detail there is nothing to show; the icon defaults above are still applied.
        if (mActionDetail == null)
            return;

        Long mActionID = mActionDetail.getActionId();
        String mActionName = action.getName();
        String mActionDispTitle = mActionDetail.getDisplayTitle();
        String mActionDispText = mActionDetail.getDisplayText();
        String mTriggerTiming = mActionDetail.getTriggerTiming().name();
        String actionType = mActionDetail.getActionType().toString();
        String backButton = mActionDetail.getBackButton();

        if (mActionDetail.getBackButton() != null) {
            backButton = mActionDetail.getBackButton();
        }
        String SiteName = "";
        String SiteAddress = "";
        String SectionName = "";
        String SiteGPS = "";
        if (action.getBeacon().getSiteName() != null) {
            SiteName = action.getBeacon().getSiteName();
            SiteAddress = action.getBeacon().getSiteAddress();
            SectionName = action.getBeacon().getSectionName();
            SiteGPS = action.getBeacon().getSiteGPS();

        }

        HashMap<String, Object> parameters = new HashMap<>();

        parameters.put("actionType", actionType);
        // distance and timing are stored as enum ordinals rather than names.
        parameters.put("distance", mActionDetail.getTriggerDistance().ordinal());
        if (event.getBeaconId() != 0)
            parameters.put("beaconID", String.valueOf(event.getBeaconId()));
        parameters.put("siteGPS", SiteGPS);
        parameters.put("actionID", String.valueOf(mActionID));
        parameters.put("ljActionID", String.valueOf(mActionDetail.getLjActionID()));
        parameters.put("title", mActionName);
        parameters.put("displayTitle", mActionDispTitle);
        parameters.put("displayText", mActionDispText);
        parameters.put("eventId", mActionDetail.getEventId());
        parameters.put("parameter", mActionDetail.getParameter());
        parameters.put("url", mActionDetail.getUrl());
        parameters.put("siteName", SiteName);
        parameters.put("siteAddress", SiteAddress);
        parameters.put("sectionName", SectionName);
        // setImage downloads the first image on the calling thread, so building the map waits on
        // the network when the detail has an image.
        parameters.put("image", setImage(mActionDetail));
        parameters.put("floorId", action.getBeacon().getFloorId());
        parameters.put("siteId", action.getBeacon().getSiteId());
        parameters.put("timing", mActionDetail.getTriggerTiming().ordinal());
        parameters.put("backButton", backButton);
        parameters.put("sound", mActionDetail.getSound());
        // tsActionExec later links the NOTIFICATION and CLICK logs to this firing, and lets
        // showDialogIfNeed drop entries that did not fire today.
        parameters.put("tsActionExec", tsActionExec);
        // Empty captions fall back to string resources.
        parameters.put("detailButtonCaption", TextUtils.isEmpty(mActionDetail.getDetailButtonCaption()) ? mContext.getString(R.string.str_detail_btn_caption) : mActionDetail.getDetailButtonCaption());
        parameters.put("closeButtonCaption", TextUtils.isEmpty(mActionDetail.getCloseButtonCaption()) ? mContext.getString(R.string.str_close_btn_caption) : mActionDetail.getCloseButtonCaption());
        parameters.put("urlSchemeAndroid", mActionDetail.getUrlSchemeAndroid());


        // After the push, this entry is the newest, so the show call below displays it unless the
        // list sizes disagree.
        if (mActionDetail.getActionType() == ActionType.URLScheme
                || mActionDetail.getActionType() == ActionType.LaunchBrowser
                || mActionDetail.getActionType() == ActionType.LaunchOtherAPP
                || mActionDetail.getActionType() == ActionType.LaunchMicroService) {
            setNotificationStack(event, mActionDetail, action, parameters);
            showDialogFromNotificationStackIfExist();
        } else {
            showDialogIfNeed(event, mActionDetail, action, parameters, false);
        }
    }

    /**
     * Unlike isLocationEnabled, both the GPS and the network provider must be on. A provider check
     * that throws counts as off. The result fills the geofence log's GPS field.
     */
    private boolean gpsCheck(Context context) {
        android.location.LocationManager locationManager = (android.location.LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = false;
        boolean network_enabled = false;

        try {
            isGPSEnabled = locationManager
                    .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            isGPSEnabled = false;
            TGRLog.e("GPS_PROVIDER", "GPS_PROVIDER NOT GRANTED");
        }
        try {
            network_enabled = locationManager
                    .isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            network_enabled = false;
            TGRLog.e("NETWORK_PROVIDER", "NETWORK_PROVIDER NOT GRANTED");

        }
        if (isGPSEnabled && network_enabled) {
            TGRLog.i("gpsCheck", "DEVICE LOCATION PERMISSION AND NETWORK ARE ON");
            return true;
        } else {
            TGRLog.e("gpsCheck", "DEVICE LOCATION PERMISSION NOT GRANTED");
            return false;
        }


    }

    /**
     * Any error in the check counts as not granted.
     */
    private boolean isCameraPermissionGranted() {
        try {
            int permission = ContextCompat.checkSelfPermission(mContext,
                    android.Manifest.permission.CAMERA);

            if (permission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            TGRLog.printStackTrace(ex);
            return false;
        }
    }

    /**
     * Only checks that an adapter exists, not whether it is switched on.
     */
    private boolean isBluetoothAvailable() {
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                return false;
            } else {
                return true;
            }
        } catch (Exception ex) {
            TGRLog.printStackTrace(ex);
            return false;
        }
    }

    /**
     * Encodes the location permission state: PRE- means fine (precise) location was granted, -APP
     * means no background permission on Android 10 and later. For example fine without background
     * on Android 10 gives PRE-ON-APP, coarse with background gives ON, and nothing gives OFF.
     * Before Android 10 background permission is not considered.
     */
    private String locStatus(Context context) {
        int permissionLocation = ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        boolean hasPrecise = permissionLocation == PackageManager.PERMISSION_GRANTED;

        permissionLocation = ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean hasCoarse = permissionLocation == PackageManager.PERMISSION_GRANTED;

        String status = "OFF";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionLocation = ContextCompat.checkSelfPermission(context,
                    android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            boolean hasBackground = permissionLocation == PackageManager.PERMISSION_GRANTED;

            if (!hasBackground) {
                if (hasPrecise) {
                    status = "PRE-ON-APP";
                } else {
                    if (hasCoarse) {
                        status = "ON-APP";
                    }
                }
            } else {
                if (hasPrecise) {
                    status = "PRE-ON";
                } else if (hasCoarse) {
                    status = "ON";
                }
            }
        } else {
            if (hasPrecise) {
                status = "PRE-ON";
            } else if (hasCoarse) {
                status = "ON";

            }
        }
        return status;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().isConnected();
    }


    /**
     * True when no time is given or the current UTC time is at or after it. A yyyy-MM-dd HH:mm:ss
     * time later than now gives false, and an unparseable one also gives false.
     */
    private boolean isActionCanBeProcessWith(String actionExecutableTime) {
        if (null == actionExecutableTime) {
            return true;
        }
        if (actionExecutableTime.equals("")) {
            return true;
        }

        boolean canProcessed = false;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(dateFormat.parse(TGRSystemInfo.getNowTimesatmpUTC()));
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(dateFormat.parse(actionExecutableTime));
            // Both values are parsed with the same default-zone format, so they are compared as
            // written wall-clock times.
            canProcessed = !calendar1.before(calendar2);
        } catch (ParseException pe) {
            return canProcessed;
        }
        return canProcessed;
    }

    /**
     * Removes the newest (or showingIndex) entry only for NONE windows, and only when isArrival is
     * false; showDialogIfNeed passes true when it has already removed the entry itself.
     */
    private void removeNotificationFromStackForTypeNone(BeaconActionDetail mBeaconActionDetail, boolean isArrival) {
        try {
            if (mBeaconActionDetail.getNotificationWindowType().equals("NONE") && !isArrival) {
                removeLatestNotificationStack();
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }

    }

    private void saveInitParams(final int applicationId, final int developerId, final int serviceId, final boolean enable_adid, final boolean enable_notify) {
        try {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putInt("APPLICATION_ID", applicationId);
            edit.putInt("DEVELOPER_ID", developerId);
            edit.putInt("SERVICE_ID", serviceId);
            edit.putBoolean("enable_adid", enable_adid);
            edit.putBoolean("enable_notify", enable_notify);
            edit.apply();
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    private void saveScanStatus(final boolean isScanStart) {
        try {
            SharedPreferences.Editor edit = getEditSharedPreference().edit();
            edit.putBoolean("IS_SCAN_START", isScanStart);
            edit.apply();
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Replaces the periodic upload job: cancels any job with the same id, then schedules
     * TGRLogJobService every timeWindow seconds on any network, retrying with exponential backoff
     * from one minute. The schedule time goes into the extras. Returns early when initialize has
     * not set mJobScheduler yet.
     */
    private void scheduleLogUploadJob(int timeWindow) {
        TGRLog.d("BeaconReceiver", "IOT_SENSOR - scheduleLogUploadJob");
        try {
            if (mJobScheduler == null) {
                TGRLog.d("BeaconReceiver", "IOT_SENSOR - scheduleLogUploadJob mJobScheduler == null");
                return;
            }
            final int LOGUPLOAD_JOB_ID = TGRLogJobService.getJobTagForApplicationLog();
            TGRLog.i("LogManager", "Cancelling previous job schedule " + LOGUPLOAD_JOB_ID);
            mJobScheduler.cancel(LOGUPLOAD_JOB_ID);

            String packageName = mContext.getApplicationContext().getPackageName();
            ComponentName componentName = new ComponentName(packageName, TGRLogJobService.class.getName());
            JobInfo.Builder builder = new JobInfo.Builder(LOGUPLOAD_JOB_ID, componentName)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setBackoffCriteria(60 * 1000, JobInfo.BACKOFF_POLICY_EXPONENTIAL); // retry with exponential backoff starting at 1 min
            // For example timeWindow 3600 gives a period of 3600000 ms with the platform's minimum
            // flex; the system raises periods below its own minimum.
            builder.setPeriodic((timeWindow * 1000), JobInfo.getMinFlexMillis());
            TGRLog.i("LogManager", "Scheduling job " + LOGUPLOAD_JOB_ID + " in time window " + timeWindow);

            PersistableBundle persistableBundle = new PersistableBundle();
            persistableBundle.putLong("SCHEDULE_TIME", System.currentTimeMillis());
            builder.setExtras(persistableBundle);
            int newId = mJobScheduler.schedule(builder.build());
            TGRLog.i("LogManager", "New job scheduled :: + " + newId);
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Size of the whole display from system resources, formatted like "(1080:1920)".
     */
    private String screenSize() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        String size = "(" + metrics.widthPixels + ":" + metrics.heightPixels + ")";
        return size;
    }

    /**
     * An ACTION log is sent only when the server's actionLog setting is "ON"; with no API nothing
     * is sent.
     */
    private void sendActionLog(final BeaconAreaEvent arrivalEvent, final BeaconAction mBeaconAction, final BeaconActionDetail mBeaconActionDetail, final String tsActionExec) {
        if (mApi == null) {
            return;
        } else {
            AuthAppResponse authAppResponse = mApi.getAuthAppResponse();
            if("ON".equals(authAppResponse.getActionLog())){
                sendActionLogToTGRServer(arrivalEvent, mBeaconAction, mBeaconActionDetail, TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC(), "", tsActionExec);
            }
        }
    }

    private void sendActionLogToTGRServer(final BeaconAreaEvent arrivalEvent, final BeaconAction eventAction, final BeaconActionDetail mBeaconActionDetail, String tsDevice, final String logType, final String tsActionExec) {
        sendLogToTGRServer(arrivalEvent, eventAction, mBeaconActionDetail, tsDevice, false, logType, tsActionExec);
    }

    /**
     * Delivered on the UI thread because evaluateJavascript must run there.
     */
    private void sendBarcodeToWebView(final String barcode) {
        try {
            if (myWebView != null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // JSONObject.quote wraps the code in quotes and escapes it, so quotes
                            // or backslashes in a barcode stay inside the string argument.
                            myWebView.evaluateJavascript("javascript: barcodeFromSDK(" + JSONObject.quote(barcode) + ")", null);
                        } catch (Exception e) {
                            TGRLog.printStackTrace(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * No action detail is passed, so the action id stays 0 and the log type becomes BEACON.
     */
    private void sendBeaconLogToTGRServer(final BeaconAreaEvent arrivalEvent, final BeaconAction mBeaconAction, String tsDevice, final boolean isArrival) {
        sendLogToTGRServer(arrivalEvent, mBeaconAction, null, tsDevice, isArrival, "", "");
    }

    /**
     * siteValues is Gson JSON, inserted as an object literal argument of currentSiteFromSDK.
     */
    private void sendCurrentSiteToWebView(final String siteValues) {
        try {
            if (myWebView != null) {

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            myWebView.evaluateJavascript("javascript: currentSiteFromSDK(" + siteValues + ")", null);
                        } catch (Exception e) {
                            TGRLog.printStackTrace(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    private void sendGeofenceActionLog(final BeaconAction mBeaconAction, final BeaconActionDetail mBeaconActionDetail, final String tsActionExec) {
        if (mApi == null) {
            return;
        } else {
            AuthAppResponse authAppResponse = mApi.getAuthAppResponse();
            if ("ON".equals(authAppResponse.getActionLog())) {
                sendGeofenceActionLogToTGRServer(mBeaconAction, mBeaconActionDetail, TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC(), "", tsActionExec);
            }
        }
    }

    private void sendGeofenceActionLogToTGRServer(final BeaconAction eventAction, final BeaconActionDetail mBeaconActionDetail, String tsDevice, final String logType, final String tsActionExec) {
        sendGeofenceLogToTGRServer(eventAction, mBeaconActionDetail, tsDevice, false, logType, tsActionExec);
    }

    /**
     * Builds a geofence log with device state and sends it in the background. The site id comes
     * from the placeholder beacon; the log type is the given one, ACTION when an action id exists
     * and no type was given, or GEOFENCE when there is no action id.
     */
    private void sendGeofenceLogToTGRServer(final BeaconAction eventAction, BeaconActionDetail mBeaconActionDetail, String tsDevice, boolean isArrival, final String logType, String tsActionExec) {

        long logSiteId = eventAction.getBeacon().getSiteId();
        long actionId = 0L;
        if (mBeaconActionDetail != null) {
            actionId = mBeaconActionDetail.getActionId();
            // -1: no matching action block, use the journey action id instead
            if (actionId == -1L) {
                actionId = mBeaconActionDetail.getLjActionID();
            }
        }

        String appState = TGRSystemInfo.getAppState(isMe(mContext));

        String postLog = null;
        if (mLocationManager == null) {
            // A missing location manager is reported to the app, but the log is still sent with
            // zero coordinates.
            mBeaconReceiverApplicationListener.onError(ErrorType.Location, "Cannot send the Beacon Log because the location manager is not connected.");
        }

        if (mLocationManager != null && mApi.getAuthAppResponse().getUpdatingLocationWhenSendLog().equals("ON")) {
            postLog = String.format("latitude=%f, longitude=%f",
                    mLocationManager.getLatitude(),
                    mLocationManager.getLongitude()
            );
        } else
            postLog = String.format("[Geofence Log]", 0);
        String mPhoneType, mPhonePlatform;
        {
            mPhoneType = TGRSystemInfo.getAndroidVersion();
            mPhonePlatform = TGRSystemInfo.getModelName();
        }
        String deviceId;
        {
            // The stored advertising id is used unless the action detail carries its own non-empty
            // one.
            deviceId = mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE).getString("ADID", "");

            String adid = mBeaconActionDetail != null ? mBeaconActionDetail.getAdID() : "";
            if (adid != null && !adid.equals("")) {
                deviceId = adid;
            }
        }
        String ip = ipAddress();
        String bundleId = TGRSystemInfo.getBundleId(mContext);
        String mScreenSize = screenSize();
        String mWifi = wifiCheck() ? "ON" : "OFF";
        String mGPS = gpsCheck(mContext) ? "ON" : "OFF";
        String mBt = bluetoothCheck() ? "ON" : "OFF";
        String mSSID = getWifiName(mContext);
        String osType = "Android";
        String sdkVersion = TGRSystemInfo.getTangerineSDKVer();

        double latitude = 0;
        double longitude = 0;

        // For example an action id with logType "" gives ACTION, with "CLICK" keeps CLICK, and
        // actionId 0 gives GEOFENCE whatever was passed.
        String requestLogType = logType;
        if (actionId != 0L) {
            if (logType.equals("")) {
                requestLogType = "ACTION";
            }
        } else {
            requestLogType = "GEOFENCE";
        }

        // Coordinates default to "0.000000" when location is not sent. Locale.US keeps the
        // decimal mark a point whatever the device locale.
        String keylatDevice = String.format(Locale.US, "%f", latitude);
        String keylongDevice = String.format(Locale.US, "%f", longitude);

        if (mLocationManager != null && mApi.getAuthAppResponse().getUpdatingLocationWhenSendLog().equals("ON")) {
            latitude = mLocationManager.getLatitude();
            longitude = mLocationManager.getLongitude();
            keylatDevice = String.format(Locale.US, "%f", latitude);
            keylongDevice = String.format(Locale.US, "%f", longitude);

        }

        SetLogGeofenceRequest req = new SetLogGeofenceRequest()
                .setLogType(requestLogType)
                .setSiteID(logSiteId)
                .setIp(ip)
                .setWifiCurrentSSID(mSSID)
                .setTsDevice(tsDevice)
                .setLatDevice(keylatDevice)
                .setLongDevice(keylongDevice)
                .setOsType(osType)
                .setTangerineSDK(sdkVersion)
                .setOsVersion(mPhoneType)
                .setPhoneType(mPhonePlatform)
                .setPhonePlatform(mPhonePlatform)
                .setAdID(deviceId)
                .setBundleID(bundleId)
                .setScreenSize(mScreenSize)
                .setWifi(mWifi)
                .setBt(mBt)
                .setGPS(mGPS)
                .setTsActionExec(tsActionExec)
                .setAppState(appState);

        mApi.sendGeofenceLogInBackground(req);
    }

    /**
     * Only ALWAYS and IN_STORE with an existing cache map broadcast. With switchOn "ON" the intent
     * carries the button image, radar color and visibility flags; otherwise it is sent with no
     * extras.
     */
    private void sendInStoreMenuAction(String switchOn) {
        try {
            Intent intent = null;
            AuthAppResponse authAppResponse = null;
            if (mApi != null)
                authAppResponse = mApi.getAuthAppResponse();
            if (mContext == null || authAppResponse == null)
                return;
            if (inStoreMode == InStoreBeaconCacheManager.InStoreMode.ALWAYS) {
                if (InStoreBeaconCacheManager.getInstance().mInStoreBeaconCacheMap != null) {
                    TGRLog.i("VIEW ENABLE", "send InStore MenuAction");
                    intent = new Intent();
                    if (switchOn.equals("ON")) {
                        intent.putExtra("InStoreButtonImage", authAppResponse.getInStoreButtonImage());
                        intent.putExtra("inStoreRadarColor", authAppResponse.getInStoreRadarColor());
                        intent.putExtra("store_menu_visibility", true);
                        intent.putExtra("store_menu_ripple_visibility", true);
                    }
                    intent.setAction(InStoreMenu.getAction(mContext, ".sdk.IN_STORE_ACTION"));
                    mContext.getApplicationContext().sendBroadcast(intent);
                }
            } else if (inStoreMode == InStoreBeaconCacheManager.InStoreMode.IN_STORE) {
                if (InStoreBeaconCacheManager.getInstance().mInStoreBeaconCacheMap != null) {
                    TGRLog.i("VIEW ENABLE", "send InStore MenuAction");
                    intent = new Intent();
                    if (switchOn.equals("ON")) {
                        intent.putExtra("InStoreButtonImage", authAppResponse.getInStoreButtonImage());
                        intent.putExtra("inStoreRadarColor", authAppResponse.getInStoreRadarColor());
                        intent.putExtra("store_menu_visibility", true);
                        intent.putExtra("store_menu_ripple_visibility", true);
                    }
                    intent.setAction(InStoreMenu.getAction(mContext, ".sdk.IN_STORE_ACTION"));
                    mContext.getApplicationContext().sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Builds and sends a beacon log. When no action is passed it is looked up by beacon identity.
     * Log type follows the same rule as geofence logs but falls back to BEACON. Floor and site
     * come from the action's beacon, and action, campaign and journey ids are added only when
     * present.
     */
    private void sendLogToTGRServer(final BeaconAreaEvent eventArrival, final BeaconAction eventAction, BeaconActionDetail mBeaconActionDetail, String tsDevice, boolean isArrival, final String logType, String tsActionExec) {
        BeaconProximity distance = eventArrival.getTo();
        String uuid = eventArrival.getIdentity().getUUID().toString();
        int major = eventArrival.getIdentity().getMajor();
        int minor = eventArrival.getIdentity().getMinor();
        BeaconAction beaconAction = eventAction;
        // When no action is given, it is looked up by the beacon identity. An unknown beacon, or
        // no service to look it up in, ends the send with no log.
        if (eventAction == null && mApi != null) {
            BeaconReceiverService mService = mApi.getmService();
            if (mService != null) {
                // no action given: look it up by the beacon identity
                beaconAction = mService.getActionListManager().getActionByIdentifyWoWebAccess(eventArrival.getIdentity());
            }
        }
        if (beaconAction == null) {
            return;
        }

        int rssi = eventArrival.getRssi();
        //set default param

        long actionId = 0;
        String campainId = null;
        String journeyRuleId = null;
        if (mBeaconActionDetail != null) {
            actionId = mBeaconActionDetail.getActionId();
            // -1: no matching action block, use the journey action id instead
            if (actionId == -1L) {
                actionId = mBeaconActionDetail.getLjActionID();
            }
            campainId = mBeaconActionDetail.getCampaignId();
            journeyRuleId = mBeaconActionDetail.getJourneyRuleId();
        }

        // For example actionId 0 gives BEACON, an action id with "" gives ACTION, and with
        // "NOTIFICATION" keeps NOTIFICATION.
        String requestLogType = logType;
        if (actionId != 0) {
            if (logType.equals("")) {
                requestLogType = "ACTION";
            }
        } else {
            requestLogType = "BEACON";
        }

        SharedPreferences pref = mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
        // Boxed as BigInteger so it can feed the %d of the log text below.
        BigInteger beaconId = new BigInteger(Integer.toString(beaconAction.getBeacon().getBeaconId()));
        String appState = TGRSystemInfo.getAppState(isMe(mContext));

        String postLog = null;
        if (mLocationManager == null) {
            mBeaconReceiverApplicationListener.onError(ErrorType.Location, "Cannot send the Beacon Log because the location manager is not connected.");
        }

        if (mLocationManager != null && mApi.getAuthAppResponse().getUpdatingLocationWhenSendLog().equals("ON")) {
            postLog = String.format("[Beacon Log] distance=%s, uuid=%s, major=%d, minor=%d, beaconId=%d, rssi=%d, latitude=%f, longitude=%f",
                    proximityName(distance),
                    uuid,
                    major,
                    minor,
                    beaconId,
                    rssi,
                    mLocationManager.getLatitude(),
                    mLocationManager.getLongitude()
            );
        } else
            postLog = String.format("[Beacon Log] distance=%s, uuid=%s, major=%d, minor=%d, beaconId=%d, rssi=%d",
                    proximityName(distance),
                    uuid,
                    major,
                    minor,
                    beaconId,
                    rssi,
                    0,
                    0
            );

        String mPhoneType, mPhonePlatform;
        {
            mPhoneType = TGRSystemInfo.getAndroidVersion();
            mPhonePlatform = TGRSystemInfo.getModelName();
        }

        String deviceId;
        {
            deviceId = pref.getString("ADID", "");

            String adid = mBeaconActionDetail != null ? mBeaconActionDetail.getAdID() : "";
            if (adid != null && !adid.equals("")) {
                deviceId = adid;
            }
        }
        String ip = ipAddress();
        String bundleId = TGRSystemInfo.getBundleId(mContext);
        String mScreenSize = screenSize();
        String mWifi = wifiCheck() ? "ON" : "OFF";
        // Beacon logs report the permission-based locStatus here, whereas geofence logs use
        // gpsCheck's ON/OFF.
        String mGPS = locStatus(mContext);
        String mBt = bluetoothCheck() ? "ON" : "OFF";
        String mSSID = getWifiName(mContext);
        String osType = "Android";
        String sdkVersion = TGRSystemInfo.getTangerineSDKVer();
        String appUserID = App.appUserID();
        String appVer = App.getAppVer();

        SetLogBeaconRequest req = new SetLogBeaconRequest();
        double latitude = 0;
        double longitude = 0;
        String keylatDevice = String.format(Locale.US, "%f", latitude);
        String keylongDevice = String.format(Locale.US, "%f", longitude);

        if (mLocationManager != null && mApi.getAuthAppResponse().getUpdatingLocationWhenSendLog().equals("ON")) {
            latitude = mLocationManager.getLatitude();
            longitude = mLocationManager.getLongitude();
            keylatDevice = String.format(Locale.US, "%f", latitude);
            keylongDevice = String.format(Locale.US, "%f", longitude);

        }

        req.setLogType(requestLogType)
                .setApplicationVersion(appVer)
                .setAppUserID(appUserID)
                .setTriggerDistance(convertProximityName(distance))
                .setUuid(uuid)
                .setMajor(String.valueOf(major))
                .setMinor(String.valueOf(minor))
                .setBeaconID(beaconAction.getBeacon().getBeaconId())
                .setRssi(String.valueOf(rssi))
                .setTsDevice(tsDevice)
                .setLatDevice(keylatDevice)
                .setLongDevice(keylongDevice)
                .setOsType(osType)
                .setTangerineSDK(sdkVersion)
                .setOsVersion(mPhoneType)
                .setPhoneType(mPhonePlatform)
                .setPhonePlatform(mPhonePlatform)
                .setAdID(deviceId)
                .setIp(ip)
                .setBundleID(bundleId)
                .setScreenSize(mScreenSize)
                .setWifi(mWifi)
                .setBt(mBt)
                .setGPS(mGPS)
                .setSSID(mSSID)
                .setTsActionExec(tsActionExec)
                .setAppState(appState)
                .setServiceID(mServiceId)
                .setLogType(requestLogType);

        req.setFloorID(beaconAction.getBeacon().getFloorId())
                .setSiteId(beaconAction.getBeacon().getSiteId());
        // Absent ids are left unset on the request instead of being sent as 0 or null.
        if (actionId != 0)
            req.setActionID(actionId);
        if (campainId != null)
            req.setCampaignId(campainId);
        if (journeyRuleId != null)
            req.setJourneyRuleId(journeyRuleId);

        // send BeaconLog to TGR server
        mApi.sendBeaconLogInBackground(req);
    }

    /**
     * Gathers device, network and carrier details on the calling thread and sends them from a new
     * thread. An IO failure is reported as SetUserINFO; without mApi it reports an error and sends
     * nothing.
     */
    private void sendUserInfoApp(String adId) {
        SharedPreferences pref = mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
        String phoneType = TGRSystemInfo.getAndroidVersion();
        String phonePlatform = TGRSystemInfo.getModelName();
        String deviceID = adId;

        // An explicit adId is used as the device id. With none, the stored ADID is used only
        // when ad ids were enabled at init; otherwise the device id is empty.
        if(deviceID == null) {
            boolean isAdId = pref.getBoolean("enable_adid", false);
            if (isAdId) {
                deviceID = pref.getString("ADID", "");
            } else {
                deviceID = "";
            }
        }
        String ip = ipAddress();
        String bundleID = TGRSystemInfo.getBundleId(mContext);
        String screenSize = screenSize();
        String appUserID = pref.getString("appUserID", "");
        String mWifi = wifiCheck() ? "ON" : "OFF";
        String mGPS = locStatus(mContext);
        String mBt = bluetoothCheck() ? "ON" : "OFF";
        String mSSID = getWifiName(mContext);
        String tsDevice = TGRSystemInfo.getNowTimesatmpUTC();

        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = tm.getNetworkOperatorName();
        String carrierCountryCode = "";
        String carrierNetworkCode = "";
        String networkOperator = tm.getNetworkOperator();
        if (networkOperator != null) {
            // The operator string is the 3-digit country code followed by the network code, e.g.
            // "31026" gives "310" and "26"; strings of three characters or fewer leave both empty.
            if (networkOperator.length() > 3) {
                String mcc = networkOperator.substring(0, 3);
                carrierCountryCode = mcc;
                String mnc = networkOperator.substring(3, networkOperator.length());
                carrierNetworkCode = mnc;
            }
        }
        String carrierIsoCountryCode = tm.getSimCountryIso();// Get network country iso
        String voipCapable = (tm.isVoiceCapable()) ? "YES" : "NO";

        if (mApi == null) {
            mBeaconReceiverApplicationListener.onError(ErrorType.SetUserINFO, "Not ready. mApi is null");
            return;
        } else {
            // send UserInfo to TGR server
            final String fappUserID = appUserID;
            final String fcarrierName = carrier;
            final String fcarrierCountryCode = carrierCountryCode;
            final String fcarrierNetworkCode = carrierNetworkCode;
            final String fcarrierIsoCountryCode = carrierIsoCountryCode;
            final String fdeviceID = deviceID;
            final String fip = ip;
            final String fbundleID = bundleID;
            final String fscreenSize = screenSize;
            final String fmWifi = mWifi;
            final String fmGPS = mGPS;
            final String fmBt = mBt;
            final String fmSSID = mSSID;
            final String ftsDevice = tsDevice;
            final String fphoneType = phoneType;
            final String fvoipCapable = voipCapable;
            final String fphonePlatform = phonePlatform;
            // The send runs on its own thread because it makes a network call.
            new Thread() {
                @Override
                public void run() {
                    try {
                        mApi.sendUserInfoApp(ftsDevice, fphoneType, fphonePlatform, fdeviceID, fip, fbundleID,
                                fscreenSize, fmWifi, fmGPS, fmBt,
                                fmSSID, fappUserID, fcarrierName, fcarrierCountryCode, fcarrierNetworkCode, fcarrierIsoCountryCode, fvoipCapable);
                    } catch (IOException ex) {
                        TGRLog.printStackTrace(ex);
                        mBeaconReceiverApplicationListener.onError(ErrorType.SetUserINFO, ex.getMessage());
                    }
                }
            }.start();
        }
    }

	/**
	 * Stores the mode's ordinal, so saved values depend on the order of HandsetId.Type's
	 * constants.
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
	 * Downloads only the first image entry, on the calling thread. No entries, or an image id of
	 * 0, give null, and download failures also give null.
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

		BeaconReceiverService.hasNotificationChannel(mContext, NOTIFICATION_CHANNEL_ID);
	}

	/**
	 * Appends one entry to each of the four lists and writes them back together, keeping their
	 * lengths equal and indexes aligned; the newest entry is always last.
	 */
	private void setNotificationStack(
		final BeaconAreaEvent event, final BeaconActionDetail actionDetail, final BeaconAction action, final HashMap<String, Object> params
	) {
		final Gson gson = getGson();
		final SharedPreferences.Editor editor = getSharedPreferences().edit();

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

	/**
	 * Moves the first of this app's tasks to the front; with no tasks nothing changes.
	 */
	public static void setTopApp(Context context) {
		try {
			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			if (am != null) {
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
		// On first run the two old channel ids are deleted and a flag stops that from repeating;
		// after that the sound and silent channels are created, and creating a channel id that
		// exists does not duplicate it.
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

	/**
	 * Posts a system notification for mActionDetail when enable_notify is on. The sound setting
	 * chooses the channel, and the notify id serves as notification id and request code. A
	 * non-numeric notify id throws NumberFormatException, which is caught, and nothing is posted.
	 */
	private void showBackgroundNotify() {
	    try {
	        // 通知 ON/OFF
	        final SharedPreferences sharedPreferences = mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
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
	        notificationManager.createNotificationChannel(notificationChannel);

	        final NotificationCompat.Builder notificationBuilder =
		        new NotificationCompat.Builder(mContext.getApplicationContext(), notificationChannel.getId());
	        // The values set here are the only source of priority, category and defaults for the
	        // notification.
	        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
	        notificationBuilder.setCategory(NotificationCompat.CATEGORY_ALARM);
	        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
	        if (notifyIcon == 0) {
	            notifyIcon = R.drawable.ic_launcher_sample;
	        }
	        notificationBuilder.setSmallIcon(notifyIcon);
	        notificationBuilder.setContentTitle(mActionDetail.getDisplayTitle()); // タイトル
	        notificationBuilder.setContentText(mActionDetail.getDisplayText()); // コンテンツ
	        notificationBuilder.setAutoCancel(true);
	        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
	        if (!TextUtils.isEmpty(mActionDetail.getSound()) && "ON".equalsIgnoreCase(mActionDetail.getSound())) {
	            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
	        } else {
	            notificationBuilder.setSound(null);
	        }

	        // From Android 12, an activity may not be started from a receiver opened by a
	        // notification tap, so the tap opens NotificationActivity directly; older versions
	        // broadcast to TGRReceiver.
	        if (sdkVersion >= Build.VERSION_CODES.S) {
	            Intent activityIntent = new Intent(mContext, NotificationActivity.class);
		        activityIntent.putExtra("tgr_notify", Integer.parseInt(mActionDetail.getNotifyId())); // pushIdを渡す
		        // The notify id is used as the request code, so each notification keeps its own
		        // pending intent and extras instead of overwriting another one's.
		        PendingIntent pendingIntent = PendingIntent.getActivity(
			        mContext, Integer.parseInt(mActionDetail.getNotifyId()), activityIntent,
			        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
		        );

		        notificationBuilder.setContentIntent(pendingIntent);
		        notificationBuilder.setAutoCancel(true);
			    Notification notification = notificationBuilder.build();

	            // Push送信
	            notificationManager.notify(Integer.parseInt(mActionDetail.getNotifyId()), notification);

	            TGRLog.i("Notification", "Notification support Android 12");
	        } else {
	            Intent receiverIntent = new Intent(mContext, TGRReceiver.class);
	            receiverIntent.setAction("io.tangerine.beaconreceiver.android.sdk.Notification");
			    receiverIntent.putExtra("tgr_notify", Integer.parseInt(mActionDetail.getNotifyId())); // pushIdを渡す
			    PendingIntent notificationIntent = PendingIntent.getBroadcast(
				    mContext, Integer.parseInt(mActionDetail.getNotifyId()), receiverIntent,
				    PendingIntent.FLAG_UPDATE_CURRENT
			    );
			    notificationBuilder.setContentIntent(notificationIntent);
			    notificationBuilder.setAutoCancel(true);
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
		// Central entry for showing one notification. It records the four values as current;
		// entries opened from the stack are removed and handled as a click; the four stacked
		// action types get their window, and any other type goes straight to the click handler.
		mEvent = event;
		mActionDetail = actionDetail;
		mBeaconAction = action;
		mParams = params;

		if (isFromNotificationStack) {
			// Removal uses showingIndex, set by showDialogFromNotificationStackIfExistByNum to the
			// opened entry.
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
			// Marked as showing before the window is built, since image windows appear only after
			// their download.
			isShowingBanner = true;

			String tsActionExec = "";
			if (params != null && params.containsKey("tsActionExec")) {
				tsActionExec = (String) params.get("tsActionExec");
				// An entry that did not fire today is removed without showing and the next newest
				// is tried, so old entries drain one after another.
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

			// BannerStandard uses a plain AlertDialog; each window type first logs a NOTIFICATION,
			// to the geofence log when the beacon id is 0.
			if ("BannerStandard".equals(actionDetail.getNotificationWindowType())) {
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
				// Image banners appear when GetContentImageTask finishes, and its onPostExecute
				// posts the background notification, so this path returns before the check below.
				String url = actionDetail.getContentUrl();
				if (actionDetail.getContenType().equals("Image")
						|| actionDetail.getContenType().equals("image_full_size_banner")
						|| actionDetail.getContenType().equals("image_small_size_banner")) {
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
				// Image and Map return early because their tasks show the dialog and handle the
				// background notification; Movie falls through, so the notification is posted now
				// while GetVideoTask shows the dialog later.
				if (actionDetail.getContenType().equals("Image")) {
					new GetContentImageTask(url, null).execute();
					return;
				} else if (actionDetail.getContenType().equals("Movie")) {
					new GetVideoTask(url).execute();
				} else if (actionDetail.getContenType().equals("Map")) {
					new GetImageTask(action.getBeacon().getSiteGPS()).execute();
					return;
				} else {
					showTGRDialog(null, null);
				}
			} else {
				// Any other window type shows nothing and is handled as an immediate click.
				callDelegateMethodAndLogFiredEvent(mEvent, mActionDetail, mBeaconAction, mParams, false);
			}

			// When the app is in the background a system notification is posted as well.
			if(!isMe(mContext)){
				showBackgroundNotify();
			}

		} else {
			// Types that are not stacked close any banner and are handled as a click at once.
			closeTGRBanner();
			callDelegateMethodAndLogFiredEvent(event, actionDetail, action, params, false);
		}
	}

    /**
     * Exposed to page JavaScript under the name AndroidBarcodeJSBridge. Its methods run on a
     * WebView binder thread, so results go back with evaluateJavascript posted to the UI thread:
     * barcodes through barcodeFromSDK, site values through currentSiteFromSDK and nearby beacons
     * through nearbyBeaconsFromSDK.
     */
    public class AndroidBarcodeJSBridge {
        Context mContext;

        public AndroidBarcodeJSBridge(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void startBarcodeScan() {
            // fromApp false routes detected codes to the web view instead of an app listener.
            scanBarcode(false, false, null);
        }

        @JavascriptInterface
        public void stopBarcodeScan() {
        }

        @JavascriptInterface
        public void getCurrentSite() {
            getCurrentSiteValues();
        }

        @JavascriptInterface
        public void getNearbyBeacons(){
            // Built on the binder thread; only the evaluateJavascript call needs the UI thread.
            String jsonStringOfNearbyBeacons = BeaconReceiverController.this.getNearbyBeacons();
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myWebView.evaluateJavascript("javascript: nearbyBeaconsFromSDK(" + jsonStringOfNearbyBeacons + ")", null);
                }
            });
        }

    }

    /**
     * Shows a URL in a full-width dialog on the UI thread after closing any previous web dialog.
     * With isFromApp true, isBackButton and isCloseButton decide the header; with false,
     * mActionDetail decides it and closing clears the stack entry and shows the next one.
     * isFromNotification is passed on as the isArrival flag of
     * removeNotificationFromStackForTypeNone.
     */
    private void showTGRWebView(final String url, final boolean isFromApp, final boolean isBackButton, final boolean isCloseButton,
                                final GetActionDetailsAppResponse.WVWindow webviewWindow, final GetActionDetailsAppResponse.WVHeader webviewHeader, final boolean isFromNotification) {
        try {
            if (mContext == null) return;
            final String validUrl = validateUrl(url);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        closeTGRWebBanner();
                        isShowingBanner = true;
                        int wvWinTopY = 0;
                        tgrWebViewDialog = new Dialog(mContext);
                        tgrWebViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        tgrWebViewDialog.setContentView(R.layout.custom_dialog_tgr);

                        Window window = tgrWebViewDialog.getWindow();
                        if (null == window) return;

                        window.setDimAmount(0f);
                        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                        wlp.copyFrom(window.getAttributes());

                        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);

                        Window win = ((Activity) mContext).getWindow();
                        Rect rect = new Rect();
                        win.getDecorView().getWindowVisibleDisplayFrame(rect);

                        wlp.width = size.x;
                        // For example a 2280 px tall display with a 66 px status bar gives a
                        // dialog 2214 px tall.
                        wlp.height = size.y - rect.top;  // Added height after subtracting the top status bar
                        window.setAttributes(wlp);

                        RelativeLayout headerView = tgrWebViewDialog.findViewById(R.id.header_view);
                        final ImageButton dialogButton = tgrWebViewDialog.findViewById(R.id.dialogButtonOK);
                        final TextView mTitleText = tgrWebViewDialog.findViewById(R.id.title_txt_view);
                        final ImageButton dialogBackButton = tgrWebViewDialog.findViewById(R.id.dialogButtonBack);
                        myWebView = tgrWebViewDialog.findViewById(R.id.tgr_webview);
                        LinearLayout rootView = tgrWebViewDialog.findViewById(R.id.root_view);
                        CardView contentCardView = tgrWebViewDialog.findViewById(R.id.content_card_view);

                        // Set header bar properties
                        if (webviewHeader != null) {
                            // Set header height
                            headerView.getLayoutParams().height = convertDpToPx(mContext, Math.max(webviewHeader.getWvHdrHeight(), 50));

                            // Set header background color
                            String bgColor = TextUtils.isEmpty(webviewHeader.getWvHdrBgColor()) ? "#FFFFFF" : webviewHeader.getWvHdrBgColor();
                            // The header height set above is at least 50 dp; an empty or
                            // unparseable color falls back to white.
                            try {
                                headerView.setBackgroundColor(Color.parseColor(bgColor));
                            } catch (Exception e) {
                                // Default color
                                headerView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                TGRLog.printStackTrace(e);
                            }

                            // Set header title
                            int urlMode = webviewHeader.getWvHdrUrlMode() > 0 ? webviewHeader.getWvHdrUrlMode() : 2;
                            // A URL mode of 0 or less becomes 2; only mode 1 shows the URL, any
                            // other mode shows the configured title when it is non-empty.
                            String headerTitle = webviewHeader.getWvHdrTitle();

                            // Url mode 1 shows the URL itself, otherwise the configured title is shown
                            if (urlMode == 1 && !TextUtils.isEmpty(url)) {
                                mTitleText.setText(url);
                            } else if (!TextUtils.isEmpty(headerTitle)){
                                mTitleText.setText(headerTitle);
                            }

                            // Set header object color
                            String objectColor = TextUtils.isEmpty(webviewHeader.getWvHdrObjectColor()) ? "#000000" : webviewHeader.getWvHdrObjectColor();
                            try {
                                dialogButton.setColorFilter(Color.parseColor(objectColor));
                                mTitleText.setTextColor(Color.parseColor(objectColor));
                                dialogBackButton.setColorFilter(Color.parseColor(objectColor));
                            } catch (Exception e) {
                                // Default color
                                dialogButton.setColorFilter(Color.parseColor("#000000"));
                                mTitleText.setTextColor(Color.parseColor("#000000"));
                                dialogBackButton.setColorFilter(Color.parseColor("#000000"));
                                TGRLog.printStackTrace(e);
                            }

                            headerView.requestLayout();
                        }

                        if (webviewWindow != null) {
                            // Only window mode 2 sizes and positions the card; other modes keep
                            // the layout's defaults.
                            if (webviewWindow.getWvWinMode() > 0 && webviewWindow.getWvWinMode() == 2) {

                                // Set Background Mode
                                int bgMode = webviewWindow.getWvWinBgMode() > 0 ? webviewWindow.getWvWinBgMode() : 2;
                                // A background mode of 0 or less becomes 2 (translucent), and an
                                // empty color becomes black.
                                String bgColor = TextUtils.isEmpty(webviewWindow.getWvWinBgColor()) ? "#000000" : webviewWindow.getWvWinBgColor();
                                try {
                                    rootView.setBackgroundColor(Color.parseColor(bgColor));
                                } catch (Exception e) {
                                    // Default color
                                    rootView.setBackgroundColor(Color.parseColor("#000000"));
                                    TGRLog.printStackTrace(e);
                                }

                                // Show transparent if Mode = 1, translucent if Mode = 2 and opaque otherwise
                                if (bgMode == 1) {
                                    rootView.getBackground().setAlpha(0);
                                } else if (bgMode == 2) {
                                    // 127 out of 255 gives about half opacity.
                                    rootView.getBackground().setAlpha(127);
                                } else {
                                    rootView.getBackground().setAlpha(255);
                                }

                                // Set Window position
                                int contentTopMargin = convertDpToPx(mContext, webviewWindow.getWvWinTopY() <= 0 ? 50 : webviewWindow.getWvWinTopY());

                                // Without a width setting the card spans the display. A top offset
                                // of 0 or less became 50 dp above.
                                int windowWidth = size.x;
                                LinearLayout.LayoutParams cardLayoutParams = (LinearLayout.LayoutParams) contentCardView.getLayoutParams();
                                // Width is a percentage of the display, capped at full width and
                                // centered: 80 on a 1080 px display gives 864 px at x = 108.
                                if (webviewWindow.getWvWinWidth() > 0) {
                                    windowWidth = Math.round((webviewWindow.getWvWinWidth()/100.0f) * size.x);
                                    windowWidth = windowWidth > size.x? size.x: windowWidth;
                                }
                                int xPos = 0;
                                if(size.x != windowWidth) {
                                    xPos = Math.round((float)(size.x - windowWidth)/2);
                                }
                                // A top margin beyond the visible height falls back to no margin
                                if (contentTopMargin > (size.y - rect.top)) {
                                    contentTopMargin = 0;
                                }
                                wvWinTopY = contentTopMargin;
                                // The card fills the rest of the visible height, e.g. 2214 px
                                // visible with a 150 px offset leaves 2064 px.
                                int contentHeight = (size.y - rect.top - contentTopMargin);
                                // Set window position and size
                                contentCardView.setX(xPos);
                                contentCardView.setY(contentTopMargin);
                                if(windowWidth > 0 && windowWidth <= size.x-xPos){
                                    cardLayoutParams.width = windowWidth;
                                } else {
                                    cardLayoutParams.width = size.x - xPos;
                                }
                                cardLayoutParams.height = contentHeight;
                            }

                            // Set Close action type values
                            if (webviewWindow.getWvWinCloseActionType() <= 0 || webviewWindow.getWvWinCloseActionType() > 1 ) {
                                // Close action type 1 leaves taps outside the card without effect;
                                // any other value makes them press the close button.
                                rootView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialogButton.performClick();
                                    }
                                });
                            }

                            contentCardView.requestLayout();
                        }

                        // Never allow mixed content
                        myWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                        // The default chrome client handles page dialogs and progress without
                        // extra behaviour.
                        myWebView.setWebChromeClient(new WebChromeClient());
                        myWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                            }

                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                super.onPageStarted(view, url, favicon);
                                try {
                                    // The back button looks active only when the page has history;
                                    // any error in coloring falls back to black.
                                    if (view.canGoBack()) {
                                        dialogBackButton.setImageAlpha(255);
                                        if (webviewHeader != null && !TextUtils.isEmpty(webviewHeader.getWvHdrObjectColor())) {
                                            dialogBackButton.setColorFilter(Color.parseColor(webviewHeader.getWvHdrObjectColor()));
                                        } else {
                                            dialogBackButton.setColorFilter(Color.parseColor("#000000"));
                                        }
                                    } else {
                                        dialogBackButton.setImageAlpha(127);
                                    }
                                } catch (Exception ex) {
                                    if (view.canGoBack()) {
                                        dialogBackButton.setImageAlpha(255);
                                        dialogBackButton.setColorFilter(Color.parseColor("#000000"));
                                    } else {
                                        dialogBackButton.setColorFilter(Color.parseColor("#000000"));
                                        dialogBackButton.setImageAlpha(127);
                                    }
                                    TGRLog.printStackTrace(ex);
                                }
                            }

                            @Override
                            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                // A load error on a notification's page clears its entry and shows
                                // the next, but leaves this dialog open.
                                if (!isFromApp) {
                                    removeNotificationFromStackForTypeNone(mActionDetail, isFromNotification);
                                    showDialogFromNotificationStackIfExist();
                                }
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                if (url.contains("openbrowser:///")) {
                                    url = url.replaceAll("openbrowser:///", "");
                                    Intent tgrIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    try {
                                        mContext.startActivity(tgrIntent);
                                    } catch (ActivityNotFoundException e) {
                                        TGRLog.printStackTrace(e);
                                    }
                                    return true;
                                }
                                if (url.contains("tgr-scheme://")) {
                                    closeTGRWebBanner();
                                    url = url.replaceAll("tgr-scheme://", "");
                                    if (!isFromApp) {
                                        mBeaconReceiverApplicationListener.getURLSchemeinWebview(mEvent, mActionDetail, mBeaconAction, mParams, url);
                                        removeNotificationFromStackForTypeNone(mActionDetail, isFromNotification);
                                        showDialogFromNotificationStackIfExist();
                                    } else {
                                        mBeaconReceiverApplicationListener.getURLSchemeinWebview(null, null, null, null, url);
                                    }
                                    return true;
                                }
                                Uri uri = Uri.parse(url);
                                // Non-http schemes are offered to an external app; when none
                                // handles them the load is cancelled. After a successful start the
                                // method still returns false, leaving the URL to the web view as
                                // well.
                                if (!uri.getScheme().startsWith("http")) {
                                    try {
                                        Intent proxyIntent = new Intent(Intent.ACTION_VIEW, uri);
                                        mContext.startActivity(proxyIntent);
                                    } catch (Exception e) {
                                        //if no activity can open the url
                                        e.getMessage();
                                        return true;
                                    }
                                }
                                return false;
                            }
                        });
                        // JavaScript is on because the bridge below and the SDK callbacks rely on
                        // it.
                        WebSettings webSettings = myWebView.getSettings();
                        webSettings.setJavaScriptEnabled(true);

                        //JavaScript bridge for barcode scanning and beacon data
                        myWebView.addJavascriptInterface(new AndroidBarcodeJSBridge(mContext), "AndroidBarcodeJSBridge");

                        // Loaded before the button handlers are set; they are in place before the
                        // dialog is shown.
                        myWebView.loadUrl(validUrl);
                        // Check if need to close the webview via the close button
                        dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                closeTGRWebBanner();
                                if (!isFromApp) {
                                    removeNotificationFromStackForTypeNone(mActionDetail, isFromNotification);
                                    showDialogFromNotificationStackIfExist();
                                }
                            }
                        });

                        // Check if need to remove the back button
                        if (isFromApp) {
                            if (!isBackButton) {
                                dialogBackButton.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            // A backButton value of "false" hides the back button; null keeps it.
                            String backButton = mActionDetail.getBackButton();
                            if (backButton != null && backButton.equals("false")) {
                                dialogBackButton.setVisibility(View.INVISIBLE);
                            }
                        }

                        // Check if need to hide the header bar when the back and close are set to false
                        if (isFromApp) {
                            if (!isBackButton && !isCloseButton) {
                                headerView.setVisibility(View.GONE);
                            }
                        } else if (mActionDetail.getCloseButton().equals("false") && mActionDetail.getBackButton().equals("false")) {
                            headerView.setVisibility(View.GONE);
                        }

                        dialogBackButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (myWebView.canGoBack()) {
                                    myWebView.goBack();
                                }
                            }
                        });

                        // Dismissal by system back or an outside tap runs the same cleanup as the
                        // close button; when closeTGRWebBanner caused the dismissal,
                        // isWebViewFinished makes this skip.
                        tgrWebViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (!isWebViewFinished) {
                                    closeTGRWebBanner();
                                    if (!isFromApp) {
                                        removeNotificationFromStackForTypeNone(mActionDetail, isFromNotification);
                                        showDialogFromNotificationStackIfExist();
                                    }
                                }
                                isWebViewFinished = false;
                            }
                        });

                        tgrWebViewDialog.show();

                        // The card slides from the bottom of the visible area to its top offset
                        // after the root fades in.
                        webViewAnimation(rootView, contentCardView, size.y - rect.top, wvWinTopY);
                        rootView.setVisibility(View.VISIBLE);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Foreground mode changes only with a connected service and TGRReceiver reporting scanning
     * enabled.
     */
    private void startForegroundService() {
        try {
            if (mApi != null) {
                if (!TGRReceiver.isScanEnabled(mContext)) return;
                mApi.startServiceAsForeground();
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    private void stopForegroundService() {
        try {
            if (mApi != null) {
                if (!TGRReceiver.isScanEnabled(mContext)) return;
                mApi.stopServiceAsForeground();
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    private void startNewActivity(Context context, String packageName) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                // We found the activity now start the activity
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                // Bring user to the market or let them choose an app
                intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=" + packageName));
                context.startActivity(intent);
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Reschedules the upload job only when the server interval differs from the stored one. On a
     * change, a first run only records now as the last bulk and app send times; later runs send
     * whichever log needToSendBulkLog or needToSendAppLog says is due. An unparseable interval
     * falls back to 3600 seconds.
     */
    private void updateAndSetBulkLogJobService() {
        TGRLog.d("BeaconReceiver", "IOT_SENSOR - updateAndSetBulkLogJobService");
        try {
            SharedPreferences sp = this.mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
            if (null != this.mApi && null != this.mApi.getAuthAppResponse()) {
                TGRLog.d("BeaconReceiver", "IOT_SENSOR - updateAndSetBulkLogJobService null != mApi && null != mApi.getAuthAppResponse()");
                int interval = DEFAULT_BULK_LOG_SENT_SCHEDULE_TIME;
                if (!TextUtils.isEmpty(this.mApi.getAuthAppResponse().getBeaconLogBulkmodeInterval())) {
                    try {
                        interval = Integer.parseInt(this.mApi.getAuthAppResponse().getBeaconLogBulkmodeInterval());
                    } catch (NumberFormatException e) {
                        TGRLog.printStackTrace(e);
                    }
                }

                // -1 means no interval was stored, so the first call always schedules.
                int previousInterval = sp.getInt("LAST_BEACON_LOG_BULK_MODE_INTERVAL", -1);
                if (interval != previousInterval) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("LAST_BEACON_LOG_BULK_MODE_INTERVAL", interval);
                    editor.apply();
                    this.scheduleLogUploadJob(interval);
                    long lastBulkLogSentTime = sp.getLong("LAST_BEACON_BULK_LOG_SENT_TIME", -1L);
                    if (lastBulkLogSentTime < 0L) {
                        TGRLog.d("BeaconReceiver", "IOT_SENSOR - updateAndSetBulkLogJobService lastBulkLogSentTime < 0");
                        // The editor was applied once already; reusing it with another apply
                        // writes this key as well.
                        editor.putLong("LAST_BEACON_BULK_LOG_SENT_TIME", System.currentTimeMillis());
                        editor.apply();
                    } else {
                        TGRLog.d("BeaconReceiver", "IOT_SENSOR - updateAndSetBulkLogJobService lastBulkLogSentTime < 0 else");
                        if (this.needToSendBulkLog(interval)) {
                            TGRLog.d("BeaconReceiver", "IOT_SENSOR - updateAndSetBulkLogJobService needToSendBulkLog(interval)");
                            this.sendBeaconActionBulkLog();
                        }
                    }

                    long lastAppLogSentTime = sp.getLong("LAST_APP_LOG_SENT_TIME", -1L);
                    if (lastAppLogSentTime < 0L) {
                        TGRLog.d("BeaconReceiver", "IOT_SENSOR - updateAndSetBulkLogJobService lastAppLogSentTime < 0");
                        editor.putLong("LAST_APP_LOG_SENT_TIME", System.currentTimeMillis());
                        editor.apply();
                    } else {
                        TGRLog.d("BeaconReceiver", "IOT_SENSOR - updateAndSetBulkLogJobService lastAppLogSentTime < 0 else");
                        if (this.needToSendAppLog(interval)) {
                            TGRLog.d("BeaconReceiver", "IOT_SENSOR - updateAndSetBulkLogJobService needToSendAppLog(interval)");
                            this.sendApplicationBulkLog();
                        }
                    }
                } else {
                    TGRLog.d("BeaconReceiver", "IOT_SENSOR - updateAndSetBulkLogJobService interval == previousInterval");
                }
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }

    }

    private void updateMaximumWaitTime() {

        try {
            if (null != this.mApi && null != this.mApi.getAuthAppResponse()) {
                // Seconds become milliseconds, e.g. 5 gives 5000 while 0 or less gives the default
                // 3 seconds, i.e. 3000.
                long interval = this.mApi.getAuthAppResponse().getBeaconLogProcessInterval();
                if (interval > 0L) {
                    this.setMaximumWaitTimeForDataCollect(interval * 1000L);
                } else {
                    this.setMaximumWaitTimeForDataCollect(this.defaultMaximumWaitTimeForDataCollect * 1000L);
                }
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }

    }

    private String validateUrl(String url) {
        String validUrl = "";
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                validUrl = "http://" + url;
            } else {
                validUrl = url;
            }
        } else {
            validUrl = "";
        }

        return validUrl;
    }

    /**
     * Runs in two stages: rootLayout fades in over 100 ms, and only when that ends is the card made
     * visible and slid from fromY to toY over 350 ms. Starting the slide from the fade's end
     * listener keeps the card hidden until its container is shown.
     */
    private void webViewAnimation(final LinearLayout rootLayout, final CardView contentCard, float fromY, float toY) {
        try {
            final ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(contentCard, "translationY", fromY, toY);
            translationAnimator.setDuration(350L);
            translationAnimator.setInterpolator(new LinearInterpolator());
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rootLayout, "alpha", 0.0F, 1.0F);
            alphaAnimator.setDuration(100L);
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    contentCard.setVisibility(View.VISIBLE);
                    translationAnimator.start();
                }
            });
            alphaAnimator.start();
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }

    }

    private boolean wifiCheck() {
        // Only an active, connected network named "WIFI" counts; any other network type gives
        // false.
        ConnectivityManager connMgr = (ConnectivityManager)this.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
            return activeInfo != null && activeInfo.isConnected() && activeInfo.getTypeName().equals("WIFI");
        } else {
            return false;
        }
    }

    @Override
    public void checkInitParamUpdateTime(long serverUpdateTime) {
        // Only positive server times are passed on; 0 or less is ignored.
        if (null != this.mApi && serverUpdateTime > 0L) {
            this.mApi.checkInitParamUpdateTime(serverUpdateTime);
        }

    }

    @Override
    public void executeGeoFenceAction(GeoFenceReceiverActionList.Site site) {
        // A geofence has no real beacon, so a placeholder beacon and area event carry the site's action
        BeaconAction action = new BeaconAction();
        Beacon geofenceBeacon = new Beacon("", 0, 0, 0, "", "", "", "", "");
        geofenceBeacon.setSiteId(site.siteID);
        action.setBeacon(geofenceBeacon);
        action.setName(site.actions.getName());
        BeaconIdentity beaconIdentity = new BeaconIdentity(new UUID(-1673555643092679441L, -7551214051873990303L), 0, 0);
        BeaconAreaEvent event = new BeaconAreaEvent(beaconIdentity, BeaconProximity.NONE, BeaconProximity.NONE, 0L, 0, 0);
        // The database helper comes from the service the first time one is needed.
        if (this.mTGRDatabaseHelper == null && null != this.mApi && null != this.mApi.getmService()) {
            this.mTGRDatabaseHelper = this.mApi.getmService().getmTGRDatabaseHelper();
        }

        BeaconActionDetail actionDetail = this.getGeofenceActionDetail(site);
        if (actionDetail == null) {
            return;
        }

        TGRLog.i("Geofence", "GEOFENCE ACTION DETAILS PROCESSING STARTED");
        // gwSet "on" or empty skips throttling; any other value requires the action interval to
        // have passed since this site's last run.
        if (!TextUtils.isEmpty(site.actions.getGwSet()) && !site.actions.getGwSet().equals("on")) {
            boolean needToExecute = this.mTGRDatabaseHelper.isOverEnoughTimeToDoAction(site.siteID, actionDetail, this.getActionExecutionInterval());
            if (!needToExecute) {
                TGRLog.i("Geofence", "GEOFENCE ACTION DETAILS PROCESSING STOPPED");
                return;
            }
        }

        // One timestamp is shared by the action log and the notification, so the later
        // NOTIFICATION and CLICK logs carry the same tsActionExec.
        String referenceTime = TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC();
        this.sendGeofenceActionLog(action, actionDetail, referenceTime);
        this.notifyBeaconReceiverApplicationListener(event, action, actionDetail, referenceTime);
        // Records this run so isOverEnoughTimeToDoAction can throttle the next one for the site.
        this.mTGRDatabaseHelper.processLocalActionLog(site.siteID, 0, actionDetail);
        TGRLog.i("Geofence", "GEOFENCE ACTION DETAILS PROCESSING CONTINUE");
    }

    @Override
    public void finalize() throws Throwable {
        // The service is stopped in finally, so it runs even if the superclass finalizer throws.
        try {
            super.finalize();
        } finally {
            TGRLog.e("BeaconReceiver", "TGR OBJECT DESTROYED : ++++++++++++");
            if (null != this.mContext && null != this.mConnection) {
                BeaconReceiverService.stop(this.mContext, this.mConnection);
            }
        }

    }

    /**
     * Parses the server's action execution interval as a number; returns 0 when there is no API,
     * no auth response, or no numeric interval in it.
     */
    public long getActionExecutionInterval() {
        if (null != this.mApi && null != this.mApi.getAuthAppResponse()) {
            try {
                return Long.parseLong(this.mApi.getAuthAppResponse().getActionExecutionInterval());
            } catch (NumberFormatException e) {
                TGRLog.printStackTrace(e);
            }
        }
        return 0;
    }

    /**
     * showActionFromNotification treats 0 as the app not running, so it launches the app instead
     * of showing the entry.
     */
    public int getAppTaskCount(Context context) {
        try {
            if (context != null) {
                ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null) {
                    return am.getAppTasks().size();
                }
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }

        return 0;
    }

    public String getAppUserId() {
        SharedPreferences sp = this.mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
        return sp.getString("appUserID", "");
    }

    public void getBeacon() {
    }

    /**
     * Downloads on the calling thread. An IO failure is reported as NetworkActionDetail and
     * returns null, as does a missing API.
     */
    public BeaconActionDetail getBeaconActionDetail(BeaconAction action, int logId, String identifier) {
        BeaconActionDetail actionDetail = null;

        try {
            if (null != this.mApi) {
                actionDetail = this.mApi.downloadActionDetail(action, logId, identifier);
            }
        } catch (IOException e) {
            TGRLog.printStackTrace(e);
            this.mBeaconReceiverApplicationListener.onError(ErrorType.NetworkActionDetail, e.getMessage());
        }

        return actionDetail;
    }

    /**
     * Same values as getCurrentSiteValues, returned to the app instead of sent to the web view;
     * empty without an API.
     */
    public Map<String, String> getCurrentSiteValuesForApp() {
        Map<String, String> siteDataMap = new HashMap<>();
        if (null != this.mApi) {
            siteDataMap.put("accessToken", this.mApi.getAccessToken());
            siteDataMap.put("handsetId", this.mApi.getHandsetId());
            siteDataMap.put("appUserId", this.getAppUserId());
            if (InStoreBeaconCacheManager.getInstance().getCurrentSiteValuesFromCache() != 0L) {
                siteDataMap.put("siteId", String.valueOf(InStoreBeaconCacheManager.getInstance().getCurrentSiteValuesFromCache()));
            }
        }

        return siteDataMap;
    }

    /**
     * The app's own choice (TGR_FOREGROUND_STATUS_FROM_APP) wins; the server's
     * IS_FOREGROUND_SERVICE is read only when the app never set one.
     */
    public boolean getForeGroundService() {
        boolean serviceStatus = false;

        try {
            SharedPreferences sharePrefs = this.mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
            if (TextUtils.isEmpty(sharePrefs.getString("TGR_FOREGROUND_STATUS_FROM_APP", ""))) {
                serviceStatus = "ON".equals(sharePrefs.getString("IS_FOREGROUND_SERVICE", "OFF"));
            } else {
                serviceStatus = "ON".equals(sharePrefs.getString("TGR_FOREGROUND_STATUS_FROM_APP", ""));
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }

        return serviceStatus;
    }

    /**
     * Downloads on the calling thread; an IO failure is reported as NetworkActionDetail and
     * returns null.
     */
    public BeaconActionDetail getGeofenceActionDetail(GeoFenceReceiverActionList.Site site) {
        BeaconActionDetail actionDetail = null;

        try {
            if (null != this.mApi) {
                actionDetail = this.mApi.downloadGeofenceActionDetail(site);
            } else {
                TGRLog.e("getGeofenceActionDetail", "Not ready. mApi is null. ");
            }
        } catch (IOException e) {
            TGRLog.printStackTrace(e);
            this.mBeaconReceiverApplicationListener.onError(ErrorType.NetworkActionDetail, e.getMessage());
        }

        return actionDetail;
    }

    public String getHandsetId() {
        return null != this.mApi ? this.mApi.getHandsetId() : "";
    }

    /**
     * Produces JSON shaped like
     * {"appUserId":"u1","numBeacons":1,"beacons":[{"beaconId":7,"uuid":"…","major":1,"minor":2,"rssi":-60}]}.
     * Each call empties the nearby buffer.
     */
    public String getNearbyBeacons() {
        List<BeaconInfoForWebAPI> nearbyBeaconInfoList = this.getNearbyBeaconListedInTheActionList();
        NearbyBeaconsForWebAPI nearbyBeacons = new NearbyBeaconsForWebAPI(this.getAppUserId());
        if (nearbyBeaconInfoList != null) {
            for (BeaconInfoForWebAPI beaconInfo : nearbyBeaconInfoList) {
                nearbyBeacons.addBeaconData(beaconInfo);
            }
        }

        // Only @Expose fields are written, so the field names come from @SerializedName.
        Gson gson = (new GsonBuilder()).excludeFieldsWithoutExposeAnnotation().create();
        String response = gson.toJson(nearbyBeacons);
        return response;
    }

    public String getTangerineSDKVersion() {
        String tgrSdkVer = "";

        try {
            tgrSdkVer = TGRSystemInfo.getTangerineSDKVer();
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }

        return tgrSdkVer;
    }

    /**
     * SSID of the connected Wi-Fi, which the platform usually wraps in double quotes; null when
     * Wi-Fi is off, disconnected or still associating without obtaining an address.
     */
    public String getWifiName(Context context) {
        WifiManager manager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (manager != null && manager.isWifiEnabled()) {
            WifiInfo wifiInfo = manager.getConnectionInfo();
            if (wifiInfo != null) {
                NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
                if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    return wifiInfo.getSSID();
                }
            }
        }

        return null;
    }

    /**
     * Opens the in-store page, or the given url, with header and window settings from the stored
     * auth response. A valid URL opens in the app web view; any other non-empty string goes to a
     * view intent; an empty URL is reported as openInStoreMenu. Without a stored response nothing
     * is opened.
     */
    public void inStoreMenuEventHandling(String url) throws JSONException {
        AuthAppResponse authAppResponse = this.fetchAuthAppResponseFromPreference();
        JSONObject wvHeader = new JSONObject();
        JSONObject wvWindow = new JSONObject();
        if (authAppResponse != null) {
            wvHeader.put("wvHdrHeight", authAppResponse.getWvHeader().getWvHdrHeight());
            wvHeader.put("wvHdrBgColor", authAppResponse.getWvHeader().getWvHdrBgColor());
            wvHeader.put("wvHdrObjectColor", authAppResponse.getWvHeader().getWvHdrObjectColor());
            wvHeader.put("wvHdrTitle", authAppResponse.getWvHeader().getWvHdrTitle());
            wvHeader.put("wvHdrUrlMode", authAppResponse.getWvHeader().getWvHdrUrlMode());
            wvWindow.put("wvWinBgColor", authAppResponse.getWvWindow().getWvWinBgColor());
            wvWindow.put("wvWinBgMode", authAppResponse.getWvWindow().getWvWinBgMode());
            wvWindow.put("wvWinCloseActionType", authAppResponse.getWvWindow().getWvWinCloseActionType());
            wvWindow.put("wvWinMode", authAppResponse.getWvWindow().getWvWinMode());
            wvWindow.put("wvWinTopY", authAppResponse.getWvWindow().getWvWinTopY());
            wvWindow.put("wvWinWidth", authAppResponse.getWvWindow().getWvWinWidth());
        }

        JSONObject webViewConfiguration = new JSONObject();
        webViewConfiguration.put("wvWindow", wvWindow);
        webViewConfiguration.put("wvHeader", wvHeader);
        boolean shouldCloseOnBackTap = false;
        boolean shouldHidePageControl = false;
        if (authAppResponse != null) {
            // A non-null url argument overrides the stored in-store URL.
            String inStoreUrl = url == null ? authAppResponse.getInStoreUrl() : url;
            if (inStoreUrl != null && !inStoreUrl.isEmpty()) {
                if (URLUtil.isValidUrl(inStoreUrl)) {
                    // Server values of 1 enable the back and close buttons; anything else hides
                    // them.
                    shouldCloseOnBackTap = authAppResponse.getBackButton() == 1.0F;
                    shouldHidePageControl = authAppResponse.getCloseButton() == 1.0F;
                    showAppWebView(inStoreUrl, shouldCloseOnBackTap, shouldHidePageControl, webViewConfiguration);
                } else {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(inStoreUrl));
                        this.mContext.startActivity(browserIntent);
                    } catch (Exception e) {
                        TGRLog.printStackTrace(e);
                    }
                }
            } else if (this.mBeaconReceiverApplicationListener != null) {
                this.mBeaconReceiverApplicationListener.onError(ErrorType.openInStoreMenu, "InStoreUrl is null or empty.");
            }
        }

    }

    public static class BeaconInfoForWebAPI {
        @Expose
        @SerializedName("beaconId")
        public int beaconId;
        @Expose
        @SerializedName("uuid")
        public String uuid;
        @Expose
        @SerializedName("major")
        public int major;
        @Expose
        @SerializedName("minor")
        public int minor;
        @Expose
        @SerializedName("rssi")
        public int rssi;

        public BeaconInfoForWebAPI(int beaconId, String uuid, int major, int minor, int rssi) {
            this.beaconId = beaconId;
            this.uuid = uuid;
            this.major = major;
            this.minor = minor;
            this.rssi = rssi;
        }
    }

    /**
     * Wrapper for the nearby-beacons JSON; numBeacons always equals the size of beacons because
     * addBeaconData is the only way entries are added.
     */
    public static class NearbyBeaconsForWebAPI {
        @Expose
        @SerializedName("appUserId")
        public String appUserId;
        @Expose
        @SerializedName("numBeacons")
        public int numBeacons;
        @Expose
        @SerializedName("beacons")
        public List<BeaconInfoForWebAPI> beacons;

        public NearbyBeaconsForWebAPI(String appUserId) {
            this.appUserId = appUserId;
            this.numBeacons = 0;
            this.beacons = new ArrayList<>();
        }

        public void addBeaconData(BeaconInfoForWebAPI data) {
            this.beacons.add(data);
            this.numBeacons = this.beacons.size();
        }
    }


    /**
     * Saves the ids to preferences and fields, passes them to a connected service, stops any
     * running scan, starts InitializeThread and re-registers the broadcast receiver. Returns false
     * only when there is no context.
     */
    public boolean initialize(int applicationId,
                              int developerId,
                              int serviceId,
                              boolean enableAdId,
                              boolean enableNotify) {

        if(mContext == null)
        {
            return false;
        }
        // The application-wide context is set before anything else uses App.
        App.call().setContext(mContext.getApplicationContext());

        saveInitParams(applicationId, developerId, serviceId, enableAdId, enableNotify);

        setUpNotificationChannel(mContext);

        //region Initialize

        mDeveloperId = developerId;
        mApplicationId = applicationId;
        mServiceId = serviceId;
        // A service connected before this call has the earlier ids; the connection hands them on otherwise.
        if (mApi != null) {
            mApi.setDeveloperId(developerId);
            mApi.setApplicationId(applicationId);
            mApi.setServiceId(serviceId);
        }

        //Stop Scanning if already scanning start.
        if (mApi != null && mApi.isScanning())
            mApi.stopScanning();

        // scheduleLogUploadJob, which InitializeThread calls, needs this, so it is set before the
        // thread starts.
        mJobScheduler = (JobScheduler) mContext.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);

        synchronized (mSync) {
            Thread thread = new InitializeThread();
            thread.start();
            mInitializeThread = thread;
        }

        //endregion


        if(receiver != null)
        {
            // The receiver from an earlier initialize is unregistered first so broadcasts are not
            // handled twice; IllegalArgumentException means it was not registered.
            try {
                App.getAppContext().unregisterReceiver(receiver);
                TGRLog.i("BeaconReceiver", "receiver unregistered");
            }
            catch (IllegalArgumentException e)
            {
                TGRLog.i("BeaconReceiver", "unregisterReceiver is failed");
            }
            receiver = null;
        }

        receiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("DO_ACTION");
        filter.addAction(InStoreMenu.getAction(mContext, ".sdk.ACTION_IN_STORE_MENU_EVENT"));
        // From Android 13 a flag is required, and RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED );
        }
        else{
            mContext.registerReceiver(receiver, filter );
        }


        // Only the early exit without a context reports false.
        return true;
    }

    /**
     * Starts the launch intent of this app's own bundle id; without one nothing is started.
     */
    public void launchApplication(Context context) {
        if (context == null) {
            return;
        }
        try {
            String packageName = TGRSystemInfo.getBundleId(context);
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            TGRLog.i( "FOR_TEST","BUNDLE ID INTENT FOR TGR : " + packageName);
            if (launchIntent != null) {
                TGRLog.i( "FOR_TEST","BUNDLE ID INTENT NOT NULL : " + packageName);
                context.startActivity(launchIntent);
            } else {
                TGRLog.i( "FOR_TEST","BUNDLE ID INTENT  NULL : " + packageName);
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    //endregion

    //region Implements

    @Override
    public void onStartScanning(boolean status, String message) {

        TGRLog.i("BeaconReceiver", "onStartScanning scan status : " + status + " Message : " + message);

        if (status == false && mBeaconReceiverApplicationListener != null) {
            mBeaconReceiverApplicationListener.onError(ErrorType.Beacon, message);
        }

        // Location updates start only when logs are set to carry the device position.
        if (mApi != null &&
                "ON".equals(mApi.getAuthAppResponse().getUpdatingLocationWhenSendLog())) {
            mLocationManager.requestLocationUpdates();
        }

    }

    @Override
    public void onAreaEvent(BeaconAreaEvent beaconAreaEvent, BeaconAction beaconAction) {
    }

    /**
     * Called when the service binds. It stores the API, passes ids, host, handset id and the
     * cached scan settings, clears mStarting and wakes every waiting helper thread. A
     * SecurityException for the handset id reports a permission error and stops the rest of the
     * setup.
     */
    @Override
    public void onBeaconReceiverConnected(BeaconReceiverServiceApi beaconReceiverServiceApi) {
        if (beaconReceiverServiceApi == null) {
            return;
        }

        try {

            mApi = beaconReceiverServiceApi;
            mApi.setDeveloperId(mDeveloperId);
            mApi.setApplicationId(mApplicationId);
            mApi.setServiceId(mServiceId);

            mApi.setContext(mContext);

            mApi.getServerApi().setHost(TGRSystemInfo.getURL());
            try {
                mApi.setHandsetId(HandsetId.getGuid(mHandsetIdMode, mContext));
            }
            catch (SecurityException e)
            {
                mBeaconReceiverApplicationListener.onError(ErrorType.OSPermissionException, "turn on the permission for android.permission.READ_PHONE_STATE");
                return;
            }

            // Settings changed before the connection existed are applied now from the cached
            // fields.
            mApi.setScanPeriod(scanPeriod);

            mApi.setBetweenScanPeriod(betweenScanPeriod);

            mApi.setOnlyFireEventClosest(isOnlyFireEventClosest);

            mApi.setReceiveBeaconDataPeriod(receiveBeaconDataPeriod);

            mApi.setNeedCollectBeaconDataCount(needCollectBeaconDataCount);

            mApi.setMaximumWaitTimeForDataCollect(maximumWaitTimeForDataCollect);

            // Cleared before notifying, so threads started from now on do not wait at all.
            mStarting = false;

            //region Notify
            if (mInitializeThread != null) {
                // notify needs the thread's monitor; each helper thread waits on itself inside its
                // synchronized run.
                synchronized (mInitializeThread) {
                    mInitializeThread.notify();
                }
            }

            if (mBluetoothConfigThread != null) {
                synchronized (mBluetoothConfigThread) {
                    mBluetoothConfigThread.notify();
                }
            }

            if (mCameraConfigThread != null) {
                synchronized (mCameraConfigThread) {
                    mCameraConfigThread.notify();
                }
            }

            if (mStartScanningThread != null) {
                synchronized (mStartScanningThread) {
                    mStartScanningThread.notify();
                }
            }

            if (mStopScanningThread != null) {
                synchronized (mStopScanningThread) {
                    mStopScanningThread.notify();
                }
            }

            if (mUpdateActionListThread != null) {
                synchronized (mUpdateActionListThread) {
                    mUpdateActionListThread.notify();
                }
            }

            if (mUpdateUuidListThread != null) {
                synchronized (mUpdateUuidListThread) {
                    mUpdateUuidListThread.notify();
                }
            }

            // After 250 ms on the main looper, a notify id received before launch is shown first;
            // otherwise the newest stacked entry.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (TextUtils.isEmpty(mNotificationId)) {
                            showDialogFromNotificationStackIfExist();
                        } else {
                            showDialogFromNotificationStackIfExistByNum(mNotificationId);
                        }
                    } catch (Exception e) {
                       TGRLog.printStackTrace(e);
                    }
                }
            }, 250);

            //endregion

        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }



    @Override
    public void onBeaconReceiverDisconnected() {

    }

    @Override
    public void onReceiveBeaconData(ServiceTask.Data data) {

    }

    @Override
    public void onDetectBeacon(BeaconAreaEvent beacon, boolean finishScan, String err) {

    }

    @Override
    public void onDetectBeacons(List<BeaconAreaEvent> info,
                                String err) {
        if (mApi != null && "ALL".equals(mApi.getAuthAppResponse().getBeaconLog())) {

            /**
             * beaconLogScanInterval 만큼 beacon 로그를 비콘로그를 무시한다.(전송하지 않음)
             */
            long scanIntervalSec = Long.parseLong(mApi.getAuthAppResponse().getBeaconLogScanInterval());
            SharedPreferences pref = mContext.getSharedPreferences("preference_beacon_receiver", Activity.MODE_PRIVATE);
            String lastSentTime = pref.getString("beaconLogScanIntervalLastSendTime", "");
            if(!"".equals(lastSentTime))
            {
                // For example a 30 second interval with the last send 12 seconds ago gives passSec
                // 12, which is below 30, so this batch is skipped.
                long passSec = (Calendar.getInstance().getTimeInMillis() - Long.parseLong(lastSentTime))/1000;
                // beaconLogScanInterval 만큼 무시해라
                if(passSec < scanIntervalSec) {
                    return;
                }
            }

            // The batch is dropped as a whole when the interval has not passed; otherwise every
            // event is checked.
            for (BeaconAreaEvent event : info) {

                int beaconLogMinRSSI = Integer.parseInt(mApi.getAuthAppResponse().getBeaconLogMinRssi());

                // RSSI 0 means no reading. With a minimum of -80, -70 is logged and -85 is
                // skipped.
                int rssi = event.getRssi();

                if (rssi == 0 || rssi <= beaconLogMinRSSI) {
                    continue;
                }

                String timeStamp = TGRSystemInfo.changeLongTimestampToString(event.getTimestamp());
                // mBeaconAction is the last shown notification's action; when null,
                // sendLogToTGRServer looks the action up by identity.
                sendBeaconLogToTGRServer(event, mBeaconAction, timeStamp, true);
            }

            /**
             *  beaonLog를 보낸시간 저장.
             */
            SharedPreferences.Editor edt = pref.edit();
            // Stored as a millisecond string, which the interval check parses back with
            // Long.parseLong.
            edt.putString("beaconLogScanIntervalLastSendTime", ""+Calendar.getInstance().getTimeInMillis());
            edt.apply();

        }
    }

    @Override
    public void onException(ErrorType type, Exception exception) {
        mBeaconReceiverApplicationListener.onError(type, exception.getMessage());
    }

    @Override
    public void onInitParamRefreshed() {

        TGRLog.d("BeaconReceiver", "IOT_SENSOR - onInitParamRefreshed");

        // Refreshed init parameters can change the wait time, the bulk log interval and the
        // in-store settings.
        updateMaximumWaitTime();
        updateAndSetBulkLogJobService();
        inStoreButtonAfterInitUpdate();
    }

    @Override
    public void onActionListRefreshed(BeaconReceiverActionList actionList) {

    }

    @Override
    public void onAccessTokenRefreshed(String newToken, long refreshToken) {

        TGRLog.d("BeaconReceiver", "IOT_SENSOR - onAccessTokenRefreshed");

        // A new token refreshes the UUID list, then the same settings as an init refresh, and
        // rebroadcasts the in-store button.
        if (mApi != null) mApi.updateUUIDs();

        updateMaximumWaitTime();
        updateAndSetBulkLogJobService();

        if(mApi != null) {
            onInStoreButtonShow(mApi.getAuthAppResponse());
        }

    }

    @Override
    public void onIBeaconPacketScanned(BluetoothDevice device,
                                       int rssi,
                                       IBeaconPacket iBeaconPacket) {

    }

    /**
     * Builds an IOT_SENSOR log from a TGR packet. A packet from a different beacon than the
     * previous one is sent at once and restarts the window; a repeat of the same beacon is sent
     * only once sensorLogInterval seconds have passed since the window start.
     */
    @Override
    public void onTGRPacketScanned(BluetoothDevice device,
                                   int rssi,
                                   TGRPacket tgrPacket,
                                   BeaconAction action) {

        TGRLog.d("BeaconReceiver", "IOT_SENSOR - onTGRPacketScanned");

        final String sensorData = tgrPacket.getmSensorData();
        final long firmwareVersion = tgrPacket.getmFirmwareVersion();
        final long txPower = tgrPacket.getmTxPower().ordinal();
        final long frequncy = tgrPacket.getBeaconFrequency().ordinal();
        final long beaconMode = tgrPacket.getBeaconMode();
        final long lineBeaconFrequency = tgrPacket.getLineBeaconFrequency().ordinal();
        final String fwVersion  = tgrPacket.getFwVersion();
        final long isSecure = (tgrPacket.getIsSecure()) ? 1:0;


        long sensorLogInterval = Long.parseLong(mApi.getAuthAppResponse().getSensorLogInterval());
        long now = Calendar.getInstance().getTimeInMillis();
        long diff = now - beaconReceive;
        // For example an interval of 60: a repeat 65 seconds after the window start marks a log
        // due and restarts the window.
        if (diff >= sensorLogInterval * 1000) {
           beaconReceive =  Calendar.getInstance().getTimeInMillis();
           isSensorLogDue = true;
        }

        String batteryLevel = "";
        // Firmware versions above this threshold report a numeric battery value; older ones report
        // a level mapped by convertBatteryLevelToServerValue.
        if(tgrPacket.getmFirmwareVersion()>41073) {
            batteryLevel = tgrPacket.getNewBattery()+"";
        } else {
            BeaconBattery battery = tgrPacket.getBeaconBattery();
            batteryLevel = convertBatteryLevelToServerValue(battery);
        }
        SharedPreferences pref = mContext.getSharedPreferences("preference_beacon_receiver", Activity.MODE_PRIVATE);
        final String osVersion = TGRSystemInfo.getAndroidVersion();
        final String modelName = TGRSystemInfo.getModelName();
        final String adid = pref.getString("ADID", "");
        final String ip = ipAddress();
        final String bundleId = TGRSystemInfo.getBundleId(mContext);
        final String screenSize = screenSize();
        String wifi = "OFF";

        if(wifiCheck()) wifi = "ON";
        String locStatus = locStatus(mContext);
        final String locStat = locStatus;
        String gps = locStatus;
        String bt = "OFF";
        if(bluetoothCheck()) bt = "ON";
        String ssid = getWifiName(mContext);
        final String tsDevice = TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC();
        String latDevice = String.format(Locale.US, "%f", 0.0);
        String longDevice = String.format(Locale.US, "%f", 0.0);

        if (mLocationManager != null &&
                mApi.getAuthAppResponse().getUpdatingLocationWhenSendLog().equals("ON")) {
            latDevice = String.format(Locale.US, "%f", mLocationManager.getLatitude());
            longDevice = String.format(Locale.US, "%f", mLocationManager.getLongitude());
        }

        // The beacon status code is what fills the request's battery status field.
        String batteryStatus = convertBeaconStatusToServerValue(tgrPacket.getBeaconStatus());
        SetLogBeaconRequest request = new SetLogBeaconRequest()
                .setLogType("IOT_SENSOR")
                .setOsType("Android")
                .setOsVersion(osVersion)
                .setApplicationVersion(App.getAppVer())
                .setAppUserID(App.appUserID())
                .setTriggerDistance("UNKNOWN")
                .setBeaconID(action.getBeacon().getBeaconId())
                .setBatteryStatus(batteryStatus)
                .setBatteryLevel(batteryLevel)
                .setSensorData(sensorData)
                .setTxPower(txPower)
                .setFrequncy(frequncy)
                .setFirmwareVersion(firmwareVersion)
                .setBeaconMode(beaconMode)
                .setLineBeaconFrequency(lineBeaconFrequency)
                .setFwVersion(fwVersion)
                .setIsSecure(isSecure)
                .setBundleID(bundleId)
                .setAdID(adid)
                .setIp(ip)
                .setLatDevice(latDevice)
                .setLongDevice(longDevice)
                .setPhoneType(modelName)
                .setPhonePlatform(modelName)
                .setLocStat(locStat)
                .setAppState(TGRSystemInfo.getAppState(isMe(mContext)))
                .setWifi(wifi)
                .setGPS(gps)
                .setBt(bt)
                .setSSID(ssid)
                .setTsDevice(tsDevice)
                .setScreenSize(screenSize)
                .setRssi(String.valueOf(rssi))
                .setFlx(true)
                .setServiceID(mServiceId)
                .setFloorID(action.getBeacon().getFloorId())
                .setUuid(action.getBeacon().getUuid())
                .setSiteId(action.getBeacon().getSiteId()
                );

        // A repeat of the same beacon sends only when due; a new beacon always sends and starts a
        // fresh window.
        if(tgrPacket.getBeaconId()==(lastbeaconId)){
            if(isSensorLogDue){
                mApi.sendBatteryLogInBackground(request);
                isSensorLogDue=false;
            }
        } else {
            mApi.sendBatteryLogInBackground(request);
            beaconReceive = Calendar.getInstance().getTimeInMillis();
            isSensorLogDue = false;
        }
        // Updated after every packet, sent or not.
        lastbeaconId = tgrPacket.getBeaconId();
    }

    @Override
    public void onInStoreActionProcess(BeaconAreaEvent beaconAreaEvent, BeaconAction beaconAction) {
        if(beaconAreaEvent == null || beaconAction == null)
        {
            return;
        }
        try {

            // Beacons are cached and the button updated only in ALWAYS and IN_STORE modes.
            if(inStoreMode == InStoreBeaconCacheManager.InStoreMode.ALWAYS || inStoreMode == InStoreBeaconCacheManager.InStoreMode.IN_STORE) {
                InStoreBeaconCacheManager.getInstance().pushInStoreBeaconToCache(beaconAction, beaconAreaEvent);
                TGRLog.i("siteInStore","siteInStore value "+beaconAction.getBeacon().getInStore());

                // The beacon's in-store flag decides whether the broadcast carries the visible
                // button extras.
                sendInStoreMenuAction(beaconAction.getBeacon().getInStore());
            }
        }
        catch (Exception e)
        {
           TGRLog.printStackTrace(e);
        }
    }

    @Override
    public void onForegroundServiceChange(String oldValue,
                                          String newValue,
                                          String title,
                                          String text) {
        try {
            SharedPreferences prefs = getSharedPreferences();
            if (TGRReceiver.isScanEnabled(mContext)) {

                // A repeat with the same value, title and text is ignored; a changed title or text
                // re-applies the current value.
                if (oldValue.equalsIgnoreCase(newValue) && prefs != null) {
                    String prefsTitle = prefs.getString("FGS_TITLE", "");
                    String prefsText = prefs.getString("FGS_TEXT", "");
                    if (prefsTitle != null && prefsTitle.equals(title) &&
                            prefsText != null && prefsText.equals(text)) {
                        return;
                    }
                }

                String switchValue = newValue;
                if ("ON".equalsIgnoreCase(switchValue)) {
                    startForegroundService();
                }else{
                    stopForegroundService();
                }
            }

            // Title and text are stored even when scanning is off, for the next comparison.
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("FGS_TITLE", title);
                edit.putString("FGS_TEXT", text);
                edit.apply();
            }
        }
        catch (Exception e)
        {
            TGRLog.printStackTrace(e);
        }
    }

    //endregion



    @Override
    public void onTakeAction(BeaconAreaEvent event, final BeaconAction action, final boolean fireEvent) {

        // Handles an action fired by a beacon. It needs a non-zero RSSI above actionDetailMinRssi
        // (or no minimum), sends a beacon log when beaconLog is RANGE, downloads the action
        // detail, then logs and notifies. With executeAreaInActionOnChange OFF the action is
        // throttled by the execution interval; otherwise it is always logged but shown only when
        // fireEvent is true.
        if (event == null) {
            mBeaconReceiverApplicationListener.onError(ErrorType.Beacon, "Event type is empty.");
            return;
        }

        if (action == null) {
            mBeaconReceiverApplicationListener.onError(ErrorType.Beacon, "Action is empty.");
            return;
        }

        String actionDetailMinRssi = mApi.getAuthAppResponse().getActionDetailMinRssi();
        // For example a minimum of "-75": RSSI -70 passes and -80 is skipped; RSSI 0 never passes.
        if (event.getRssi() != 0 && ((actionDetailMinRssi == null) || (event.getRssi() > Integer.parseInt(actionDetailMinRssi)))) {

            if (mApi != null && Arrays.asList("RANGE").contains(mApi.getAuthAppResponse().getBeaconLog()) && fireEvent) {
                String timestamp = TGRSystemInfo.changeLongTimestampToString(event.getTimestamp());
                sendBeaconLogToTGRServer(event, action, timestamp, false);
            }

            // The database helper comes from the service the first time it is needed.
            if (mTGRDatabaseHelper == null) {
                if (mApi != null && mApi.getmService() != null) {
                    mTGRDatabaseHelper = mApi.getmService().getmTGRDatabaseHelper();
                }
            }

            String timeStamp = TGRSystemInfo.changeLongTimestampToString(event.getTimestamp());
            BeaconActionDetail actionDetail = getBeaconActionDetail(action, event.getRssi(), timeStamp);

            if (actionDetail == null) { return; }

            // OFF means throttling decides; any other value means fireEvent decides whether to
            // show.
            if (mApi != null && "OFF".equals(mApi.getAuthAppResponse().getExecuteAreaInActionOnChange())) {

                if (!(TextUtils.isEmpty(action.getGwSet())) && !("on".equals(action.getGwSet()))) {
                    // ビーコンデータ直後のアクションでない場合(gwSet != "on")、アクション時間間隔を制限する
                    boolean needToExecute = mTGRDatabaseHelper.isOverEnoughTimeToDoAction(
                            event.getBeaconId(), actionDetail ,getActionExecutionInterval());
                    if (!needToExecute) {
                        // 実行間隔が経過していなければ何もせずreturn
                        return;
                    }
                }

                // One timestamp links the action log and the notification's later logs.
                String openedAt = TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC();
                sendActionLog(event, action, actionDetail, openedAt);
                notifyBeaconReceiverApplicationListener(event, action, actionDetail, openedAt);
                // Stores this run with the proximity ordinal so the interval check can throttle
                // the next one.
                mTGRDatabaseHelper.processLocalActionLog(event.getBeaconId(), event.getTo().ordinal(), actionDetail);

            } else {

                // 行動のログ自体は取っておく。
                String openedAt = TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC();
                sendActionLog(event, action, actionDetail, openedAt);

                // The action log above is sent either way; showing and recording need fireEvent.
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
            // The checked JSON error becomes unchecked, so it reaches the caller.
            throw new RuntimeException(e);
        }
    }

    /**
     * Unregisters the receiver, stops the service and closes any banner and web view; does nothing
     * without a context or a connection.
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
                receiver = null;
            }
        }

        BeaconReceiverService.stop(mContext, mConnection);
        closeTGRBanner();
        closeTGRWebBanner();
    }

    /**
     * Removes one entry from all four lists: the one at showingIndex, or the newest when it is -1.
     * It cancels that entry's system notification, resets showingIndex and writes all four lists
     * back. An empty events list leaves everything as is.
     */
    public void removeLatestNotificationStack() {
        Gson gson = getGson();
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        List<BeaconAreaEvent> events = getEventsFromNotificationStack();
        List<BeaconActionDetail> actionDetails = getActionDetailsFromNotificationStack();
        List<BeaconAction> actions = getActionsFromNotificationStack();
        List<HashMap<String, Object>> params = getParamsFromNotificationStack();
        BeaconActionDetail notifyActionDetail;

        if (events.size() == 0) { return; }

        // Since events is not empty here, the size checks always pick the last index.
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
        // The notify id was also the id used when posting the system notification.
        notificationManager.cancel(Integer.parseInt(notifyActionDetail.getNotifyId()));
        showingIndex = -1;

        editor.putString("events", gson.toJson(events));
        editor.putString("actionDetails", gson.toJson(actionDetails));
        editor.putString("actions", gson.toJson(actions));
        editor.putString("params", gson.toJson(params));
        editor.apply();
    }

    /**
     * The save runs on a helper thread so it can wait for the service to connect.
     */
    public void saveApplicationLog(String log) {
        synchronized (mSync) {
            mSaveApplicationLogThread = new SaveApplicationLogThread(log);
            mSaveApplicationLogThread.start();
        }
    }

    /**
     * Without camera permission it reports failure to the listener, starts a thread that may show
     * a settings dialog and returns false. Otherwise it posts the scan view to the UI thread and
     * returns true; codes go to the listener when fromApp is true, else to the web view.
     */
    public boolean scanBarcode(
            final boolean isRepeatScan, final boolean fromApp,
            final BarcodeReceiverListener barcodeReceiverListener) {

        try {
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
                                if (fromApp) {
                                    if (barcodeReceiverListener != null) {
                                        barcodeReceiverListener.onBarcodeDetected(code);
                                    }

                                } else {
                                    sendBarcodeToWebView(code);
                                }
                            }

                            @Override
                            public void onBarcodeScanFailed(ErrorType errorType, String errorStr) {
                                TGRLog.e("BARCODE", "BARCODE FAILED " + errorStr);
                                if (barcodeReceiverListener != null) {
                                    barcodeReceiverListener.onBarcodeScanFailed(errorType, errorStr);
                                }
                            }
                        });

                        barcodeScanView.show();
                    } catch (Exception e1) {
                        TGRLog.printStackTrace(e1);
                    }
                }
            });
            // True only means the scan view was posted, not that a code was read.
            return true;

        } catch (Exception e) {
            TGRLog.printStackTrace(e);
            return false;
        }

    }

    /**
     * Runs on a helper thread so it can wait for the service to connect.
     */
    public void sendApplicationBulkLog() {
        TGRLog.d("BeaconReceiver", "IOT_SENSOR - sendApplicationBulkLog");
        synchronized (mSync) {
            mSendApplicationBulkLogThread = new SendApplicationBulkLogThread();
            mSendApplicationBulkLogThread.start();
        }
    }

    /**
     * Runs on a helper thread; it sends only when bulk mode is ON.
     */
    public void sendBeaconActionBulkLog() {
        TGRLog.d("BeaconReceiver", "IOT_SENSOR - sendBeaconActionBulkLog");
        synchronized (mSync) {
            TGRLog.d("BeaconReceiver", "IOT_SENSOR - sendBeaconActionBulkLog　synchronized (mSync)");
            mSendBeaconActionBulkLogThread = new SendBeaconActionBulkLogThread();
            mSendBeaconActionBulkLogThread.start();
        }
    }

    public void setAppUserID(String appUserId) {
        SharedPreferences sp = mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        Calendar cal = Calendar.getInstance();
        cal.getTimeInMillis();

        editor.putString("appUserID", appUserId);
        editor.apply();
        // User info is resent at once so the server receives the new id.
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
            // Also kept in the field so a service connecting later gets it.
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
        // TGRLog follows the same flag.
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
            // Stored under the key getForeGroundService prefers over the server value.
            editor.putString("TGR_FOREGROUND_STATUS_FROM_APP", serviceOn ? "ON" : "OFF");
            editor.apply();
            // The change takes effect only while scanning is enabled; the saved value still
            // applies later.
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
        // Returns the icon it was given.
        this.iconInt = icon;
        return icon;
    }

    /**
     * LocationManager を設定
     *
     * @param locationManager 設定する LocationManager
     */
    public void setLocationManager(LocationManager locationManager) {
        // Used for coordinates in logs and for starting and stopping location updates.
        mLocationManager = locationManager;
    }

    /**
     * Not persisted, unlike the other scan settings; kept in the field and passed to a connected
     * service.
     */
    public void setMaximumWaitTimeForDataCollect(long maximumWaitTime) {
        try {
            this.maximumWaitTimeForDataCollect = maximumWaitTime;
            if (mApi != null) {
                mApi.setMaximumWaitTimeForDataCollect(maximumWaitTime);
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Persisted, kept in the field and passed to a connected service.
     */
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

    /**
     * Static field, preferences and service all get the icon; notifications use it as the small
     * icon.
     */
    @Override
    public void setNotifyIcon(int icon) {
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

    /**
     * The static text reaches the service again on each scan start.
     */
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

    /**
     * The static title reaches the service again on each scan start.
     */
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

    /**
     * Not persisted; kept in the field so a later connection receives it.
     */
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

    /**
     * Persisted, kept in the field and passed to a connected service.
     */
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
        // Persisted, kept in the field and passed to a connected service; the value is in
        // milliseconds.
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
            // A running app shows the entry for this id now.
            if (getAppTaskCount(context) > 0) {
                closeTGRBanner();
                showDialogFromNotificationStackIfExistByNum(notificationId);
            } else {
                // Otherwise the id is kept and the app launched; onBeaconReceiverConnected shows
                // the entry once the service connects.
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

        // An empty URL is reported as InvalidInput and nothing is shown.
        if (TextUtils.isEmpty(appUrl)) {
            if (mBeaconReceiverApplicationListener != null) {
                mBeaconReceiverApplicationListener.onError(ErrorType.InvalidInput, "Invalid url");
            }
            return;
        }

        GetActionDetailsAppResponse.WVWindow wvWindow = null;
        GetActionDetailsAppResponse.WVHeader wvHeader = null;
        // A missing or malformed wvWindow or wvHeader leaves that part null, so the web view uses
        // its defaults.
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

        // isFromApp is true; showBanner becomes the back button flag and bannerMode the close
        // button flag.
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
                                                // OK asks the system to enable Bluetooth with
                                                // request code 1001; without
                                                // isEnableBluetoothSetting, OK only closes the
                                                // dialog.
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
        /**
         * Waits on itself up to THREAD_TIMEOUT while the service is starting, then sends the app
         * bulk log when connected.
         */
        @Override
        public synchronized void run() {
            super.run();

            TGRLog.d("BeaconReceiver", "IOT_SENSOR - SendApplicationBulkLogThread#run");

            try {

                if (mStarting) {
                    TGRLog.d("BeaconReceiver", "IOT_SENSOR - SendApplicationBulkLogThread#run mStarting");
                    // wait releases this thread's monitor; notify from onBeaconReceiverConnected
                    // or the timeout wakes it.
                    wait(THREAD_TIMEOUT);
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

    /**
     *アプリ設定画面へ誘導するアラートダイアログ表示
     * @param title
     * @param message
     */
    public void showCameraPermissionDialog(String title, String message) {

        try {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    try {

                        new AlertDialog.Builder(mContext)
                                .setTitle(title)
                                .setMessage(message)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Opens this app's system settings page, where the
                                            // user can grant camera access.
                                            Intent manageOverlayPermission = new Intent(
                                                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            manageOverlayPermission.setData(
                                                    Uri.fromParts(
                                                            "package",
                                                            mContext.getPackageName(),
                                                            null
                                                    )
                                            );
                                            manageOverlayPermission.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            manageOverlayPermission.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            manageOverlayPermission.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                            mContext.startActivity(manageOverlayPermission);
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
		// Shows the newest entry, but only when all four lists are non-empty and of equal length;
		// a size mismatch shows nothing.
		List<BeaconAreaEvent> event_stack = getEventsFromNotificationStack();
		List<BeaconActionDetail> actionDetail_stack = getActionDetailsFromNotificationStack();
		List<BeaconAction> action_stack = getActionsFromNotificationStack();
		List<HashMap<String, Object>> params_stack = getParamsFromNotificationStack() ;
		int eventSize = event_stack.size();
		int actionDetailSize = actionDetail_stack.size();
		int actionSize = action_stack.size();
		int paramSize = params_stack.size();

		if(eventSize > 0 && eventSize == actionDetailSize && actionDetailSize==actionSize && actionSize==paramSize){
			BeaconAreaEvent event = event_stack.get(eventSize-1);
			BeaconActionDetail actionDetail = actionDetail_stack.get(actionDetailSize-1);
			BeaconAction action = action_stack.get(actionSize-1);
			showDialogIfNeed(event, actionDetail, action, params_stack.get(paramSize-1), false);
		}
	}


	/******************************************************/
    /** 選択されたNotificationの表示                         */
	/*******************************************************/

	public void showDialogFromNotificationStackIfExistByNum(String notifyId) {

		// Opens the entry with the given notify id as if chosen from the stack, which removes it
		// and handles it as a click.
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
		// With several entries sharing an id the last one wins.
		for(BeaconActionDetail detail : actionDetail_stack) {
			if(detail.getNotifyId().equals(notifyId)){
				num = index;
			}
			index ++;
		}

		// An id that matches nothing shows nothing.
		if(eventSize > 0 && eventSize == actionDetailSize && actionDetailSize==actionSize && actionSize==paramSize && num != -1){
			showingIndex = num;
			showDialogIfNeed(event_stack.get(num), actionDetail_stack.get(num), action_stack.get(num), params_stack.get(num), true);
		}
		// Cleared in every case so the connection callback does not reopen it.
		mNotificationId = "";
	}


	/******************************************************/
    /** カスタムレイアウト通知の表示                          */
	/******************************************************/

	public void showMidBackgroundNotify(Bitmap icon, String[] geo) {
		// Posts a custom-layout notification for mActionDetail. With geo, show-more opens walking
		// directions; without, it opens the main pending intent. The close button sends a cancel
		// action to NotificationIntentService. A non-numeric notify id is caught and nothing is
		// posted.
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
            intent.putExtra("tgr_notify", Integer.parseInt(mActionDetail.getNotifyId()));
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // setClassName replaces the service component set above, so the pending intent opens
            // the activity class of mContext.
            intent.setClassName(mContext.getApplicationContext().getPackageName(), mContext.getClass().getName());
            // The notify id is the request code, so FLAG_CANCEL_CURRENT replaces only an earlier
            // pending intent of the same notification and other notifications keep theirs.
            // FLAG_IMMUTABLE is required for new pending intents on recent Android versions.
            pIntent = PendingIntent.getActivity(mContext, Integer.parseInt(mActionDetail.getNotifyId()), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// アクションボタン
			if (geo != null) {
				// geo holds latitude then longitude, formatted as daddr=latitude,longitude with
				// walking directions.
				String latitude = geo[0];
				String longitude = geo[1];
				String mapUrl = String.format(Locale.US, "http://maps.google.com/maps?daddr=%s,%s&dirflg=w", latitude, longitude);
				Uri geoUri = Uri.parse("geo:35.000000,139.000000");
				geoUri = Uri.parse(mapUrl);
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, geoUri);
				mapIntent.setPackage("com.google.android.apps.maps");

				PendingIntent mapPendingIntent = PendingIntent.getActivity(mContext, 0, mapIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				contentView.setOnClickPendingIntent(R.id.show_more, mapPendingIntent);
			} else {
				contentView.setOnClickPendingIntent(R.id.show_more, pIntent);
			}

            /**
             * Close Pendingintent
             */
            Intent close = null;

            // The close intent targets the service with the cancel action and this notification's
            // id.
            close = new Intent(mContext, NotificationIntentService.class);
            close.setAction("cancel");
            close.putExtra("tgr_notify", Integer.parseInt(mActionDetail.getNotifyId()));
            close.putExtra("tgr_notify", Integer.parseInt(mActionDetail.getNotifyId()));
            // The notify id is the request code, so each notification's close button keeps its
            // own service intent carrying its own id.
            PendingIntent closePendingIntent = PendingIntent.getService(mContext, Integer.parseInt(mActionDetail.getNotifyId()), close, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            contentView.setOnClickPendingIntent(R.id.close, closePendingIntent);

            // The app's label is the title in both layouts.
            String title = mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();

            contentView.setTextViewText(R.id.title, title);
            simpleContentView.setTextViewText(R.id.n_title, title);

            String text = mActionDetail.getDisplayTitle();
            String text2 = mActionDetail.getDisplayText();
            contentView.setTextViewText(R.id.text, text);
            contentView.setTextViewText(R.id.text2, text2);

            contentView.setImageViewBitmap(R.id.icons, icon);
            // iconInt is the app icon in both layouts; the downloaded bitmap goes in the large
            // image slot.
            contentView.setImageViewResource(R.id.app_icon, iconInt);

			simpleContentView.setImageViewResource(R.id.n_image, iconInt);
            simpleContentView.setTextViewText(R.id.n_text, text);
            simpleContentView.setTextViewText(R.id.n_text2, text2);

            /**
             * Creating notification channel.
             */
            NotificationChannel channel;

            // Sound ON picks the sound channel; anything else picks the silent one.
            if ((!TextUtils.isEmpty(mActionDetail.getSound())) && ("ON".equalsIgnoreCase(mActionDetail.getSound()))) {
                channel = createNotificationChannel(false, mContext.getString(R.string.str_notification_channel_name), mContext.getString(R.string.str_notification_channel_id));
            } else {
                channel = createNotificationChannel(true, mContext.getString(R.string.str_notification_channel_name_without_sound), mContext.getString(R.string.str_notification_channel_id_without_sound));
            }

            manager.createNotificationChannel(channel);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext.getApplicationContext(), channel.getId());

            /**
             * Setting notification sound.
             */
            if ((!TextUtils.isEmpty(mActionDetail.getSound())) && ("ON".equalsIgnoreCase(mActionDetail.getSound()))) {
                mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            mBuilder.setSmallIcon(notifyIcon);
            mBuilder.setContentTitle(text);
            mBuilder.setContentText(text2);
            // The extra action button uses the same pending intent as a tap on the notification.
            mBuilder.addAction(new NotificationCompat.Action(notifyIcon, "tes", pIntent));
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(pIntent);
            mBuilder.setCustomContentView(contentView);
            Notification notification = mBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            int notifyId = Integer.parseInt(mActionDetail.getNotifyId());
            // Posted with a fresh build of the same builder.
            manager.notify(notifyId, mBuilder.build());

        } catch (NumberFormatException e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     *標準UIアラートダイアログ表示
     */
    public void showStandardIOSAlertUI() {

        // Alert with detail and close captions from mActionDetail. Detail removes the entry and
        // runs the click handler; close removes it and shows the next.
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
                                        // The dialog dismisses itself on a button tap, so only the
                                        // banner flag needs clearing.
                                        removeLatestNotificationStack();
                                        isShowingBanner = false;
                                        callDelegateMethodAndLogFiredEvent(mEvent, mActionDetail, mBeaconAction, mParams, false);
                                    }
                                })
                                .setNegativeButton(mActionDetail.getCloseButtonCaption(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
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

	/******************************************************/
    /** Tangerine Dialog 表示                               */
	/*******************************************************/

	public void showTGRDialog(String video, Bitmap image) {
		// Full-screen custom dialog for mid banners. A non-empty video path shows the video;
		// otherwise a given image is shown. Nothing is shown when the activity is finishing or
		// destroyed.
		try {
			initTGRBannerRoot();
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					closeTGRBanner();
					isShowingBanner = true;
					// Dialogs cannot be attached to a finishing or destroyed activity.
					if(!((Activity) mContext).isFinishing() && !((Activity) mContext).isDestroyed()) {
						try {
							tgrDialog = new Dialog(mContext);
							tgrDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							tgrDialog.setContentView(R.layout.custome_dialog2_tgr);
							tgrDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // フルスクリーンでも背景の透明色を設定
							WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
							Window window = tgrDialog.getWindow();
							layoutParams.copyFrom(window.getAttributes());
							Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
							Point size = new Point();
							display.getSize(size);
							layoutParams.width = size.x;
							layoutParams.height = size.y;
							window.setAttributes(layoutParams);

							TextView title = (TextView) tgrDialog.findViewById(R.id.title);
							TextView message = (TextView) tgrDialog.findViewById(R.id.message2);
							title.setText(mActionDetail.getDisplayTitle());
							message.setText(mActionDetail.getDisplayText());

							RelativeLayout centerView = (RelativeLayout) tgrDialog.findViewById(R.id.centerView);
							ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) centerView.getLayoutParams();
							// With no message text the message view is removed and the center
							// view's margins are zeroed.
							if (mActionDetail.getDisplayText() == null || mActionDetail.getDisplayText().equals("")) {
								message.setVisibility(View.GONE);
								marginLayoutParams.setMargins(0 , 0, 0, 0);
							}

							ImageView imageview = (ImageView) tgrDialog.findViewById(R.id.image);

							ImageView iconImageView = (ImageView) tgrDialog.findViewById(R.id.icon_image_view);
							// iconInt is the dialog's icon image.
							iconImageView.setImageResource(iconInt);

							TextView headTitle= (TextView) tgrDialog.findViewById(R.id.tgr_alert_title_label);

							Button okButton = (Button) tgrDialog.findViewById(R.id.positive_button);
							okButton.setText(mActionDetail.getDetailButtonCaption());

							okButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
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

							// Video takes precedence over the image.
							if (video != null && (!video.equals("")))	{
								tgrDialog.findViewById(R.id.video_rap_view).setVisibility(View.VISIBLE);
								final VideoView videoView = (VideoView) tgrDialog.findViewById(R.id.tgr_video_view);
								videoView.setVideoPath(video);

								videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
									@Override
									public void onPrepared(MediaPlayer mp) {
										mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
											@Override
											public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
												// The controller is created once the video size is
												// known and moved into the dialog's wrapper so it
												// appears inside the dialog.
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
										// Starting then pausing shows the first frame without
										// playing.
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

    /**
     * Banner at the top ("top") or bottom (anything else). Its content depends on the bitmap and
     * content type: image with title, small image with text, image only, or title only when there
     * is neither image nor text; otherwise title and message.
     */
    public void showTGRDialogBanner(String position, Bitmap bmp) {
        try {

            initTGRBannerRoot();

            ((Activity) mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {

                        //Show TGR Banner
                        closeTGRBanner();
                        isShowingBanner = true;
                        tgrDialog = new Dialog(mContext);
                        tgrDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        if (position.equals("top")) {
                            tgrDialog.setContentView(R.layout.custom_dialog1_tgr);
                        } else {
                            tgrDialog.setContentView(R.layout.custom_dialog3_tgr);
                        }
                        tgrDialog.getWindow().setBackgroundDrawable(
                                new ColorDrawable(Color.TRANSPARENT)
                        );
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        Window window = tgrDialog.getWindow();
                        lp.copyFrom(window.getAttributes());
                        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        lp.width = size.x;
                        lp.height = size.y;
                        window.setAttributes(lp);
                        tgrDialog.show();
                        TextView header = (TextView) tgrDialog.findViewById(R.id.title);
                        TextView text = (TextView) tgrDialog.findViewById(R.id.message);
                        header.setText(mActionDetail.getDisplayTitle());
                        text.setText(mActionDetail.getDisplayText());
                        ImageView imageView = (ImageView) tgrDialog.findViewById(R.id.dialogButtonOK);
                        imageView.setImageResource(iconInt);
                        Button button = (Button) tgrDialog.findViewById(R.id.positive_button);
                        // An image banner with a non-empty title uses the image-with-title layout;
                        // a missing image with empty text uses the title-only layout.
                        if (bmp != null
                                && (mActionDetail.getContenType().equals("image_full_size_banner") || mActionDetail.getContenType().equals("Image"))
                                && !mActionDetail.getDisplayTitle().equals("")) {
                            //Image with title
                            ImageView imageView2 = (ImageView) tgrDialog.findViewById(R.id.banner_only_image2);
                            imageView2.setImageBitmap(bmp);
                            imageView2.setVisibility(View.VISIBLE);
                            // In the image-with-title layout the second button is the one wired up
                            // below.
                            button = (Button) tgrDialog.findViewById(R.id.positive_button2);
                            button.setVisibility(View.VISIBLE);
                            text.setVisibility(View.INVISIBLE);
                            View relativeLayout = tgrDialog.findViewById(R.id.relativeLayout2);
                            relativeLayout.setBackgroundColor(Color.TRANSPARENT);
                        } else if (bmp != null && mActionDetail.getContenType().equals("image_small_size_banner")) {
                            //Small image with text

                            ImageView imageView2 = (ImageView) tgrDialog.findViewById(R.id.small_image_view);
                            imageView2.setVisibility(View.VISIBLE);
                            imageView2.setImageBitmap(bmp);
                            TextView textView2 = (TextView) tgrDialog.findViewById(R.id.message2);
                            textView2.setText(mActionDetail.getDisplayText());
                            textView2.setVisibility(View.VISIBLE);
                            text.setVisibility(View.INVISIBLE);
                        } else if (bmp != null && mActionDetail.getContenType().equals("image_full_size_banner")) {
                            //Only image

                            ImageView imageView2 = (ImageView) tgrDialog.findViewById(R.id.banner_only_image);
                            imageView2.setImageBitmap(bmp);
                            imageView2.setVisibility(View.VISIBLE);
                            text.setVisibility(View.INVISIBLE);
                            header.setVisibility(View.INVISIBLE);
                            View relativeLayout = tgrDialog.findViewById(R.id.none);
                            relativeLayout.setVisibility(View.INVISIBLE);
                            relativeLayout = tgrDialog.findViewById(R.id.cardView1);
                            relativeLayout.setVisibility(View.INVISIBLE);
                            relativeLayout = tgrDialog.findViewById(R.id.relativeLayout2);
                            relativeLayout.setBackgroundColor(Color.TRANSPARENT);
                        } else if (bmp == null && mActionDetail.getDisplayText()
                                .equals("")) {
                            //Only Title
                            View titleOnlyView = tgrDialog.findViewById(R.id.title_only_view);
                            titleOnlyView.setVisibility(View.VISIBLE);
                            ImageView imageView2 = (ImageView) tgrDialog.findViewById(R.id.dialogButtonOK4);
                            imageView2.setImageResource(iconInt);
                            TextView textView2 = (TextView) tgrDialog.findViewById(R.id.only_title_text_view);
                            textView2.setText(mActionDetail.getDisplayTitle());
                            header.setVisibility(View.GONE);
                            text.setVisibility(View.GONE);
                            imageView.setVisibility(View.INVISIBLE);
                            View relativeLayout = tgrDialog.findViewById(R.id.none);
                            relativeLayout.setVisibility(View.INVISIBLE);
                            relativeLayout = tgrDialog.findViewById(R.id.cardView1);
                            relativeLayout.setVisibility(View.INVISIBLE);
                            relativeLayout = tgrDialog.findViewById(R.id.relativeLayout2);
                            relativeLayout.setBackgroundColor(Color.TRANSPARENT);
                        }

                        // The close button removes the entry and shows the next.
                        ImageButton imageButton = (ImageButton) tgrDialog.findViewById(R.id.close_image_button);
                        imageButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeTGRBanner();
                                removeLatestNotificationStack();
                                showDialogFromNotificationStackIfExist();
                            }
                        });

                        // The main button removes the entry and handles it as a click.
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeTGRBanner();
                                removeLatestNotificationStack();
                                // send log
                                callDelegateMethodAndLogFiredEvent(mEvent, mActionDetail, mBeaconAction, mParams, false);
                            }

                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    public void start(Context context, final BeaconReceiverListener listener) {
        mContext = context;
        mBeaconReceiverApplicationListener = listener;
        try {
            // Binds the service with this controller as listener. A start failure is reported as
            // NetworkAuth and leaves mConnection and mStarting unchanged.
            mConnection = BeaconReceiverService.start(context, this);
            mStarting = true;
        } catch (Exception e) {
            mBeaconReceiverApplicationListener.onError(ErrorType.NetworkAuth, e.getMessage());
            return;
        }
    }

    /**
     * Checks, in order: server scannable OFF, network, coarse location permission, location
     * services and Bluetooth. Each failure saves scan status false and returns false; Bluetooth
     * also starts a thread that may offer a dialog. A scan already running returns true; otherwise
     * it saves true, clears the nearby buffer and starts ScanStartThread.
     */
    public boolean startScanning() {

        if (mApi != null && mApi.getAuthAppResponse() != null) {
            String scannable = mApi.getAuthAppResponse().getScannable();

            // if it is OFF then we are not scanning
            if (scannable != null) {
                if (scannable.equals("OFF")) {
                    saveScanStatus(false);
                    return false;
                }
            }

        }

        // check network availability
        if (isNetworkAvailable() == false) {
            // No network is reported under NetworkAuth like the other failures.
            mBeaconReceiverApplicationListener.onError(ErrorType.NetworkAuth, "Failed to get an access token from the server on startScanning().");
            saveScanStatus(false);
            return false;
        }

        // check location permission
        if (checkLocationPermission(mContext) == false) {
            mBeaconReceiverApplicationListener.onError(ErrorType.NetworkAuth, "Location permission is not granted");
            saveScanStatus(false);
            return false;
        }

        // check location enabled
        if (isLocationEnabled(mContext) == false) {
            mBeaconReceiverApplicationListener.onError(ErrorType.NetworkAuth, "Location not enabled");
            saveScanStatus(false);
            return false;
        }
        // check bluetooth availability
        if (bluetoothCheck() == false) {
            mBeaconReceiverApplicationListener.onError(ErrorType.NetworkAuth, "Bluetooth is not available.");

            saveScanStatus(false);

            // Kept so the connection callback can end its wait.
            Thread bluetoothConfigThread = new BluetoothConfigThread();
            bluetoothConfigThread.start();
            mBluetoothConfigThread = bluetoothConfigThread;
            return false;
        }

        // An active scan returns true without starting another.
        if (mApi != null) {
            if (mApi.isScanning()) {
                return true;
            }
        }

        saveScanStatus(true);

        // The nearby buffer restarts empty for the new scan.
        App.getInstance().clearBeaconDataForNearbyBeaconAPI();

        // After a stopScanning call the scan starts three seconds later and the flag is cleared
        // then.
        if (isStopped) {
            // start scanning after a delay when it was stopped before
            Handler postMessage = new Handler();
            // Handler() uses the calling thread's looper, so this path needs a looper thread such
            // as the main thread.
            postMessage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (mSync) {
                        Thread scanStartThread = new ScanStartThread();
                        scanStartThread.start();
                        mStartScanningThread = scanStartThread;
                    }
                    isStopped = false;
                }
            }, 3000);
        } else {
            synchronized (mSync) {
                Thread scanStartThread = new ScanStartThread();
                scanStartThread.start();
                mStartScanningThread = scanStartThread;
            }
        }
        return true;
    }

    public void stopScanning() {
        // Set before the checks, so the next start is delayed even when nothing was scanning.
        isStopped = true;

        if (mApi != null) {
            if (mApi.isScanning() == false) {
                return;
            }

            // Location updates stop before the scan is stopped.
            if (mApi != null && mLocationManager != null) {
                mLocationManager.removeLocationUpdates();
            }

            synchronized (mSync) {
                Thread scanStopThread = new StopScanningThread();
                scanStopThread.start();
                mStopScanningThread = scanStopThread;
            }
        }
    }

    /**
     * The id is read by onBeaconReceiverConnected to show that entry after connecting.
     */
    public void updateNotificationId(String id) {
        mNotificationId = id;
    }

    public class InitializeThread extends Thread {
        /**
         * After waiting for the service, the first run logs INSTALL and, once the token refreshes,
         * sets the install flag, sends user info and the app bulk log and starts geofencing. Later
         * runs clear caches, restore the stored auth response, start geofencing when on, send user
         * info, schedule uploads and send a due bulk log. Both then set up the in-store cache and
         * button.
         */
        @Override
        public synchronized void run() {
            super.run();
            TGRLog.d("BeaconReceiver", "IOT_SENSOR - InitializeThread#run");
            try {
                // Waits up to THREAD_TIMEOUT; the connection callback's notify may end it sooner.
                if (mStarting) {
                    TGRLog.d("BeaconReceiver", "IOT_SENSOR - InitializeThread#run mStarting");
                    wait(THREAD_TIMEOUT);
                }
                if (mApi == null) {
                    TGRLog.d("BeaconReceiver", "IOT_SENSOR - InitializeThread#run mApi == null");
                } else {
                    TGRLog.d("BeaconReceiver", "IOT_SENSOR - InitializeThread#run else");
                    SharedPreferences preferences =
                            mContext.getSharedPreferences(
                                    "preference_beacon_receiver", Context.MODE_PRIVATE
                            );
                    // An empty flag means the INSTALL log has not succeeded yet.
                    String installFlag = preferences.getString("TGR_INSTALL_FLAG", "");
                    if ("".equals(installFlag)) {
                        TGRLog.d("BeaconReceiver", "IOT_SENSOR - InitializeThread#run \"\".equals(installFlag)");
                        // TGR Send log for INSTALL (install flag not set yet)
                        if (isNetworkAvailable() == false && null != mBeaconReceiverApplicationListener) {
                            // Without network the INSTALL log is not tried and the flag stays
                            // empty, so the next initialize tries again; the in-store setup below
                            // is skipped too.
                            TGRLog.d("BeaconReceiver", "IOT_SENSOR - InitializeThread#run !isNetworkAvailable() && null != mBeaconReceiverApplicationListener");
                            mBeaconReceiverApplicationListener.onError(ErrorType.NetworkAuth, "Network is not available.");
                            return;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("eventID", "INSTALL");
                            // The follow-up steps run in the token callback, after the install log
                            // has an access token.
                            mApi.saveApplicationLogInDB(jsonObject.toString(), 0.0d, 0.0d, new AuthTokenUpdateListener() {
                                @Override
                                public void onAccessTokenRefreshed(String accessToken, long expiresIn) {
                                    TGRLog.d("BeaconReceiver", "IOT_SENSOR - onAccessTokenRefreshed");
                                    SharedPreferences preferences =
                                            mContext.getSharedPreferences(
                                                    "preference_beacon_receiver", Context.MODE_PRIVATE
                                            );
                                    SharedPreferences.Editor editor = preferences.edit();
                                    // Any non-empty value marks install done; only emptiness is
                                    // checked.
                                    editor.putString("TGR_INSTALL_FLAG", "just_a_place_holder");
                                    editor.apply();

                                    // User info, app logs and geofencing start only after install,
                                    // in this callback.
                                    checkAndSendUserInfo(preferences);

                                    //// TGR Send log for APPLICATION_LOG if available;
                                    sendApplicationBulkLog();

                                    //// TGR GeoFence related changes;
                                    geoFenceRequestLocation();
                                }

                                @Override
                                public void onError(ErrorType errorType, String errorMessage) {
                                    if (mBeaconReceiverApplicationListener != null) {
                                        mBeaconReceiverApplicationListener.onError(errorType, errorMessage);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        TGRLog.d("BeaconReceiver", "IOT_SENSOR - InitializeThread#run \"\".equals(installFlag) else");
                        // TGR Clear cache during every startup
                        clearCache();

                        // The stored response lets the API work before a new auth completes.
                        AuthAppResponse authResponse = fetchAuthAppResponseFromPreference();
                        if (null != authResponse) {
                            TGRLog.d("BeaconReceiver", "IOT_SENSOR - InitializeThread#run null != authResponse");
                            mApi.setAuthResponse(authResponse);
                            mApi.setApiTimeOut(authResponse);
                            inStoreTimerInterval = authResponse.getInStoreTimerInterval();
                            inStoreOutTimeout = authResponse.getInStoreOutTimeout();
                            inStoreRangeLevel = InStoreBeaconCacheManager.InStoreRangeLevel.getInStoreRangeLevel(authResponse.getInStoreRangeLevel());
                            inStoreMode = InStoreBeaconCacheManager.InStoreMode.getInStoreMode(authResponse.getInStoreMode());
                            updateMaximumWaitTime();
                            if (Objects.equals(authResponse.getGeoFenceFlag(), "ON")) {
                                TGRLog.d("BeaconReceiver", "IOT_SENSOR - InitializeThread#run Objects.equals(authResponse.getGeoFenceFlag(), \"ON\")");
                                // Geofencing starts only once the service task exists; otherwise
                                // it is only logged.
                                if (mApi.getmService().getServiceTask() != null) {
                                    TGRLog.d("BeaconReceiver", "IOT_SENSOR - InitializeThread#run null != mApi.getmService().getServiceTask()");
                                    LocationRequestManager.getInstance().startSignificantLocationMonitoring(mContext, authResponse.getGeoFenceRadius(), mApi.getmService());
                                } else {
                                    TGRLog.d(" mApi", "getServiceTask() is null.");
                                }
                            }
                        }
                        checkAndSendUserInfo(preferences);

                        int interval = DEFAULT_BULK_LOG_SENT_SCHEDULE_TIME; // 1 Hour
                        if (mApi.getAuthAppResponse() != null && !TextUtils.isEmpty(mApi.getAuthAppResponse().getBeaconLogBulkmodeInterval())) {
                            try {
                                interval = Integer.parseInt(mApi.getAuthAppResponse().getBeaconLogBulkmodeInterval());
                            } catch (NumberFormatException e) {
                                TGRLog.printStackTrace(e);
                            }
                        }
                        // The job is rescheduled on every later start, whatever interval is
                        // stored.
                        scheduleLogUploadJob(interval);

                        // Send Bulk logs for BEACON_ACTION if exists;
                        if (needToSendBulkLog(interval)) {
                            sendBeaconActionBulkLog();
                        }
                    }
                }
                AuthAppResponse authAppResponse = fetchAuthAppResponseFromPreference();
                // Values from the stored response fill in when the range level is still UNKNOWN or
                // the mode is OFF.
                if (((inStoreRangeLevel == InStoreBeaconCacheManager.InStoreRangeLevel.UNKNOWN) || (inStoreMode == InStoreBeaconCacheManager.InStoreMode.OFF)) && authAppResponse != null) {
                    inStoreTimerInterval = authAppResponse.getInStoreTimerInterval();
                    inStoreOutTimeout = authAppResponse.getInStoreOutTimeout();
                    inStoreRangeLevel = InStoreBeaconCacheManager.InStoreRangeLevel.getInStoreRangeLevel(authAppResponse.getInStoreRangeLevel());
                    inStoreMode = InStoreBeaconCacheManager.InStoreMode.getInStoreMode(authAppResponse.getInStoreMode());
                }

                boolean isInStoreModeWithAlways = inStoreMode == InStoreBeaconCacheManager.InStoreMode.ALWAYS;
                // Bitwise | on two booleans gives the same result as ||.
                boolean isGlobalInStoreBeaconCacheAllowed = isInStoreModeWithAlways | inStoreMode == InStoreBeaconCacheManager.InStoreMode.IN_STORE;
                //Initialize InStoreBeaconCacheManager singleton class
                if (isGlobalInStoreBeaconCacheAllowed) {
                    InStoreBeaconCacheManager.getInstance().initializeCache(mContext, inStoreTimerInterval, inStoreOutTimeout, inStoreRangeLevel, inStoreMode);
                    TGRLog.i("BeaconReceiverController", " Initializing InStoreBeaconCache with 'inStoreMode' : " + inStoreMode
                            + ", 'inStoreTimerInterval' : " + inStoreTimerInterval + ", 'inStoreOutTimeout' : " + inStoreOutTimeout
                            + ", 'inStoreRangeLevel' : " + inStoreRangeLevel.getValue());
                } else {
                    TGRLog.i("BeaconReceiverController", " InStoreBeaconCache is not initialized");
                }
                // The button state is broadcast whenever a stored response exists, even without a
                // cache.
                if (null != authAppResponse) {
                    onInStoreButtonShow(authAppResponse);
                }
            } catch (Exception e) {
                TGRLog.printStackTrace(e);
            }
        }
    }

    // Asynchronous Start Scanning Thread
    public class ScanStartThread extends Thread {
        /**
         * Starts scanning once connected, handing the static notification text, title and icon to
         * the service first; skips when not connected or already scanning.
         */
        public synchronized void run() {
            super.run();
            try {
                if (mStarting) {
                    TGRLog.e("Scanning:", "THREAD_TIMEOUT");
                    // Not in the main thread, so it's safe to trigger a timeout
                    wait(THREAD_TIMEOUT);
                }

                if (null == mApi) {
                    return;
                }
                if(null == mConnection) {
                    return;
                }

                if (mApi.isScanning()) {
                    return;
                }

                // The service needs the foreground notification details before the scan starts.
                mApi.setNotifyIcon(notifyIcon);
                mApi.setNotifyText(notifyText);
                mApi.setNotifyTitle(notifyTitle);

                mApi.startScanning();

            } catch (Exception e) {
                TGRLog.printStackTrace(e);
            }
        }
    }

    // Asynchronous Stop Scanning Thread
    public class StopScanningThread extends Thread {
        /**
         * Waits while the service is starting, then stops an active scan and saves scan status
         * false.
         */
        public synchronized void run() {
            super.run();
            try {
                if (mStarting) {
                    wait(THREAD_TIMEOUT);
                }

                if (mApi != null && mApi.isScanning()) {
                    mApi.stopScanning();
                    saveScanStatus(false);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public class BluetoothConfigThread extends Thread {
        /**
         * With a connected service: no adapter shows the unsupported dialog if the server allows
         * it; an adapter that is off offers to enable it if allowed. Server titles and texts fall
         * back to string resources.
         */
        public synchronized void run() {
            super.run();
            try {
                if (mStarting) {
                    wait(THREAD_TIMEOUT);
                }

                if (null != mApi && null != mConnection){
                    if (!isBluetoothAvailable()) {
                        if(mApi.getBluetoothUnsupportedDialogStatus()){
                            showBluetoothDialog(false, TextUtils.isEmpty(mApi.getBluetoothUnsupportedDialogTitle()) ? mContext.getString(R.string.str_ble_not_supported_title) : mApi.getBluetoothUnsupportedDialogTitle(),
                                    TextUtils.isEmpty(mApi.getBluetoothUnsupportedDialogText()) ? mContext.getString(R.string.str_ble_not_supported_text) : mApi.getBluetoothUnsupportedDialogText());
                        }
                    } else {
                        if (!bluetoothCheck() && mApi.getBluetoothEnableDialogStatus()) {
                            showBluetoothDialog(true, TextUtils.isEmpty(mApi.getBluetoothEnableDialogTitle()) ? mContext.getString(R.string.str_ble_enable_title) : mApi.getBluetoothEnableDialogTitle(),
                                    TextUtils.isEmpty(mApi.getBluetoothEnableDialogText()) ? mContext.getString(R.string.str_ble_enable_text) : mApi.getBluetoothEnableDialogText());
                            }
                        }
                }else{
                    // Without a connected service only the enable offer is shown, with resource
                    // texts.
                    if (isBluetoothAvailable() && !bluetoothCheck()) {
                        showBluetoothDialog(true, mContext.getString(R.string.str_ble_enable_title),
                                mContext.getString(R.string.str_ble_enable_text));
                    }
                }

            } catch (Exception e) {
                TGRLog.printStackTrace(e);
            }
        }
    }

    public class CameraConfigThread extends Thread {
        /**
         * After the startup wait, shows the camera settings dialog when permission is missing and
         * the server enables it; empty server texts fall back to resources.
         */
        public synchronized void run() {
            super.run();
            try {
                if (mStarting) {
                    wait(THREAD_TIMEOUT);
                }

                if (null != mApi && null != mConnection){
                    if (!isCameraPermissionGranted() && mApi.getCameraEnableDialogStatus()) {
                        showCameraPermissionDialog(TextUtils.isEmpty(mApi.getCameraEnableDialogTitle()) ? mContext.getString(R.string.str_camera_enable_title) : mApi.getCameraEnableDialogTitle(),
                                TextUtils.isEmpty(mApi.getCameraEnableDialogText()) ? mContext.getString(R.string.str_camera_enable_text) : mApi.getCameraEnableDialogText());
                    }
                }

            } catch (Exception e) {
                TGRLog.printStackTrace(e);
            }
        }
    }

    // Asynchronous Save Application Log Thread
    public class SaveApplicationLogThread extends Thread {

        /**
         * Event JSON saved as given; coordinates come from the location manager when there is one,
         * else 0,0.
         */
        private String mEventData;

        public SaveApplicationLogThread(String eventData){
            this.mEventData = eventData;
        }

        public synchronized void run() {
            super.run();
            try {
                if (mStarting) {
                    wait(THREAD_TIMEOUT);
                }

                if (null != mApi) {
                    if (null != mLocationManager) {
                        mApi.saveApplicationLogInDB(mEventData, mLocationManager.getLatitude(), mLocationManager.getLongitude(), null);
                    } else {
                        mApi.saveApplicationLogInDB(mEventData, 0.0d, 0.0d, null);
                    }
                }

            } catch (InterruptedException e) {
                TGRLog.printStackTrace(e);
            }
        }
    }

    public class SendBeaconActionBulkLogThread extends Thread {
        /**
         * Sends the beacon bulk log only when beaconLogBulkMode is "ON"; otherwise it only logs.
         */
        public synchronized void run() {
            super.run();
            TGRLog.d("BeaconReceiver", "IOT_SENSOR - SendBeaconActionBulkLogThread#run");
            try {
                if (mStarting) {
                    TGRLog.d("BeaconReceiver", "IOT_SENSOR - SendBeaconActionBulkLogThread#run mStarting");
                    wait(THREAD_TIMEOUT);
                }
                if(null != mApi && null != mApi.getAuthAppResponse() && !TextUtils.isEmpty(mApi.getAuthAppResponse().getBeaconLogBulkMode()) && mApi.getAuthAppResponse().getBeaconLogBulkMode().equals("ON")) {
                    mApi.sendBulkLog(mApi.getHandsetId());
                }else{
                    TGRLog.d("BeaconReceiver", "IOT_SENSOR - SendBeaconActionBulkLogThread#run else");
                }

            } catch (InterruptedException e) {
                TGRLog.printStackTrace(e);
            }
        }
    }

    /**
     * コンテンツの画像部分を取得するタスク。
     */
    public class GetContentImageTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * banner is "top" or "bottom" for a banner, or null for the mid dialog.
         */
        String fileURL;
        String banner;

        public GetContentImageTask(String url, String banner) {

            fileURL = url;
            this.banner = banner;

        }

        @Override
        public Bitmap doInBackground(Void... params) {

            try {
                String id = "" + mActionDetail.getActionId();
                String fileName = id + ".png";

                String filepath = mContext.getFilesDir().getPath() + "/" + fileName;

                File f = new File(filepath);

                // Cached as <actionId>.png in app files; the file is reused only when isHashChange
                // is "false".
                if (f.exists()) {

                    String hashChange = mActionDetail.getIsHashChange();

                    if (null != hashChange) {

                        if (hashChange.equals("false")) {

                            Bitmap bitmap = BitmapFactory.decodeFile(filepath);

                            return bitmap;

                        }

                    }

                }

                // Any other case downloads again and overwrites the cached file.
                URL url = new URL(fileURL);
                URLConnection conn = url.openConnection();
                InputStream is = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(is);

                is.close();
                // A body that does not decode as an image throws here, so nothing is written to
                // the cache.
                if (bitmap == null) throw new IOException("not an image: " + fileURL);

                FileOutputStream out = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);

                // PNG is lossless, so the quality value has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                out.close();

                return bitmap;

            } catch (IOException e) {
                // Network or file errors, or a body that is not an image, yield null, so
                // onPostExecute shows no dialog.
                return null;
            }

        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // A failed load shows no dialog.
            if (null != bitmap) {

                if (null == this.banner) {

                    showTGRDialog(null, bitmap);

                } else {

                    showTGRDialogBanner(this.banner, bitmap);

                }

            }

            // The background notification is posted even when the load failed.
            if (!isMe(mContext)) {
                showBackgroundNotify();
            }
        }
    }

    /**
     * サイト位置の地図画像を取得するタスク。
     */
    public class GetImageTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Site GPS split on ':' into latitude and longitude.
         */
        String[] site;

        public GetImageTask(String siteGps) {

            this.site = siteGps.split(":");

        }

        @Override
        public Bitmap doInBackground(Void... params) {

            try {

                String id = "" + mActionDetail.getActionId();
                String fileName = id + ".png";

                String filepath = mContext.getFilesDir().getPath() + "/" + fileName;

                File f = new File(filepath);

                if (f.exists()) {

                    String hashChange = mActionDetail.getIsHashChange();

                    // As in the content image task, only "false" reuses the cached map; a null
                    // flag downloads it again.
                    if ("false".equals(hashChange)) {

                        Bitmap bitmap = BitmapFactory.decodeFile(filepath);

                        return bitmap;

                    }

                }

                // Static map centered on the site at zoom 18, 400 by 225 pixels; it is cached
                // under the same action-id file name as content images.
                URL url = new URL("http://maps.google.com/maps/api/staticmap?center=" + this.site[0] + "," + this.site[1] + "&zoom=18" + "&size=400x225&sensor=false");
                URLConnection conn = url.openConnection();

                InputStream is = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(is);

                is.close();
                // A body that does not decode as an image throws here, so nothing is cached.
                if (bitmap == null) throw new IOException("not an image: " + url);

                FileOutputStream out = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                out.close();

                return bitmap;

            } catch (IOException e) {
                return null;
            }

        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // Only a loaded map shows the dialog and the background notification.
            if (null != bitmap) {
                showTGRDialog(null, bitmap);

                if (!isMe(mContext)) {
                    showBackgroundNotify();
                }
            }

        }
    }

    /**
     * コンテンツの動画部分を取得するタスク。
     */
    public class GetVideoTask extends AsyncTask<Void, Void, String> {

        /**
         * Address of the video saved as <actionId>.mp4 in app files.
         */
        String fileURL;

        public GetVideoTask(String url) {

            fileURL = url;

        }

        @Override
        public String doInBackground(Void... params) {
            String path = "";
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(fileURL);
                String id = "" + mActionDetail.getActionId();
                String name = id+".mp4";
                path = mContext.getFilesDir().getPath()
                        + "/"+name;

                File f = new File(path);
                // The cached file is reused only when isHashChange is "false".
                if(true == f.exists() && "false".equals(mActionDetail.getIsHashChange())) {
                    return path;
                }
                // Only HttpURLConnection's methods are used, so http and https URLs both work.
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();

                // Only a 200 response is saved; other codes return "".
                if (HttpURLConnection.HTTP_OK == urlConnection.getResponseCode()) {
                    InputStream in = urlConnection.getInputStream();
                    DataInputStream dis = new DataInputStream(in);

                    FileOutputStream out = mContext.openFileOutput(name,
                            Context.MODE_PRIVATE);
                    DataOutputStream dos = new DataOutputStream(out);
                    // Copies in 4 KB chunks until read returns -1.
                    byte buf[] = new byte[4096];
                    int bytesRead;
                    while (true) {
                        bytesRead = dis.read(buf);
                        if (-1 == bytesRead) {
                            break;
                        }
                        dos.write(buf, 0, bytesRead);
                    }
                    dis.close();
                    out.close();
                    dis.close();
                    in.close();
                } else {
                    return "";
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            } finally {
                if(null != urlConnection) {
                    urlConnection.disconnect();
                }

            }
            // The path of the written file, or the cached one returned earlier.
            return path;
        }

        @Override
        public void onPostExecute(String path) {
            // An empty path from a failure still opens the dialog, without a video.
            showTGRDialog(path,null);
        }


    }
}
