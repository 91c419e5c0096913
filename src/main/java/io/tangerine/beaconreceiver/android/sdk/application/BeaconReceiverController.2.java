package io.tangerine.beaconreceiver.android.sdk.application;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import androidx.core.content.ContextCompat;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import io.tangerine.beaconreceiver.android.sdk.App;
import io.tangerine.beaconreceiver.android.sdk.R;
import io.tangerine.beaconreceiver.android.sdk.db.StoreEventData;
import io.tangerine.beaconreceiver.android.sdk.db.TGRDatabaseHelper;
import io.tangerine.beaconreceiver.android.sdk.response.AuthAppResponse;
import io.tangerine.beaconreceiver.android.sdk.service.ActionDetailAdapter;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAction;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionDetail;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconProximity;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverService;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverServiceApi;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverServiceListener;
import io.tangerine.beaconreceiver.android.sdk.service.ServiceTask;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class BeaconReceiverController implements BeaconReceiverServiceListener {

    private static int notifyIcon = 0;
    private Context mContext = null;
    private boolean isDebugEnable = false;
    private BeaconReceiverServiceApi mApi = null;
    private boolean isShowingBanner;
    private int iconInt;
    private long inStoreTimerInterval;
    private long inStoreOutTimeout;
    private InStoreBeaconCacheManager.InStoreMode inStoreMode;
    private InStoreBeaconCacheManager.InStoreRangeLevel inStoreRangeLevel;

    public static class BeaconInfoForWebAPI {
        @SerializedName("uuid")
        @Expose
        public String uuid;
        @SerializedName("major")
        @Expose
        public int major;
        @SerializedName("minor")
        @Expose
        public int minor;
        @SerializedName("beaconId")
        @Expose
        public int beaconId = 0;
        @SerializedName("rssi")
        @Expose
        public int rssi;

        public BeaconInfoForWebAPI(int beaconId, String uuid, int major, int minor, int rssi) {
            this.beaconId = beaconId;
            this.uuid = uuid;
            this.major = major;
            this.minor = minor;
            this.rssi = rssi;
        }
    }

    public static void moveTaskToFront(Context context) {
        setTopApp(context);
    }

    /**
     * Returns true only when this process's own pid is listed with IMPORTANCE_FOREGROUND. Any
     * exception, such as a null process list, is logged and gives false, so callers treat an
     * unknown state as background.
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
     * Sends only when more than three quarters of the interval (in seconds) has passed since the
     * last send. The quarter uses integer division: interval 60 gives 60000 - 15000 = 45000 ms,
     * while interval 3 gives 3000 - 0 = 3000 ms. With no stored time, the default is "now", so the
     * elapsed time is about zero and nothing is sent until a send time has been stored.
     */
    private boolean needToSendAppLog(int interval) {
        SharedPreferences preferences = mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
        long lastSent = preferences.getLong("LAST_APP_LOG_SENT_TIME", System.currentTimeMillis());
        return (System.currentTimeMillis() - lastSent) > (((1000 * interval) - ((interval / 4) * 1000)));
    }


    /**
     * Same three-quarter threshold as needToSendAppLog, but tracked under its own preference key,
     * so bulk logs and app logs are timed independently.
     */
    private boolean needToSendBulkLog(int interval) {
        SharedPreferences preferences = mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
        long lastSent = preferences.getLong("LAST_BEACON_BULK_LOG_SENT_TIME", System.currentTimeMillis());
        return (System.currentTimeMillis() - lastSent) > (((1000 * interval) - ((interval / 4) * 1000)));
    }

    /**
     * The ActionDetailAdapter registration is what lets stored BeaconActionDetail JSON be read
     * back by the notification stack getters. A plain Gson would not use it.
     */
    private Gson getGson() {
        return new GsonBuilder()
                .setPrettyPrinting()
                .registerTypeAdapter(BeaconActionDetail.class, new ActionDetailAdapter())
                .create();
    }


    /**
     * Only a NEAR, area-in transition counts. With no record for the site and floor, a first-enter
     * row is created. A record marked as left becomes a re-enter. Any other record is treated as a
     * continued stay.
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
                    // The elapsed minutes and hours are computed but not passed on; the stay
                    // update gets only the record and the event.
                    long millis = Calendar.getInstance().getTimeInMillis() - storeEventData.getModified();
                    int minutes = (int) (millis / 1000 / 60);
                    int hours = minutes / 60;
                    databaseHelper.updateStoreEventDataForStay(storeEventData, event);
                }
            }
        }
    }

    /**
     * Only a transition from some proximity to NONE is treated as leaving. No stored record means
     * there is nothing to close.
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
                // Records of type 3 are never marked as left here. For other types, the leave
                // applies only when the beacon that left is the one recorded on entry.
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
     * The nearby-beacon buffer in App is cleared on every call, even when the service chain is
     * missing and null is returned. Each batch is therefore offered at most once.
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

    /**
     * The menu is made visible only in ALWAYS mode. IN_STORE and OFF broadcast visibility false,
     * and any other mode, including an unmapped one, sends no broadcast.
     */
    private void onInStoreButtonShow(AuthAppResponse authAppResponse) {
        // Broadcasts whether the in-store button is to be shown, based on the in-store mode

        try {
            if (mContext != null && authAppResponse != null) {
                inStoreMode = InStoreBeaconCacheManager.InStoreMode.
                        getInStoreMode(authAppResponse.getInStoreMode());

                if (inStoreMode == InStoreBeaconCacheManager.InStoreMode.ALWAYS) {
                    // 'in_store_mode' = 'always' -> InStoreMenu button
                    // is displayed on the screen
                    Intent instoreIntent = new Intent();
                    instoreIntent.putExtra("InStoreButtonImage", authAppResponse.getInStoreButtonImage());
                    instoreIntent.putExtra("inStoreRadarColor", authAppResponse.getInStoreRadarColor());
                    instoreIntent.putExtra("store_menu_visibility", true);
                    instoreIntent.setAction(InStoreMenu.getAction(mContext, ".sdk.IN_STORE_ACTION"));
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
     * The timer, timeout and range fields are updated even when the cache is not initialized. The
     * cache is set up before the button broadcast, so a receiver of that broadcast sees it ready
     * in ALWAYS and IN_STORE modes.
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
     * Returns null when there is no Wi-Fi manager or connection info, and "" when conversion
     * fails. Callers must handle both.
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
            // The siteId key is added only when the cache holds a nonzero site, so the web view
            // sees no siteId rather than 0.
            if (InStoreBeaconCacheManager.getInstance().getCurrentSiteValuesFromCache() != 0) {
                deviceInfo.put("siteId", String.valueOf(InStoreBeaconCacheManager.getInstance().getCurrentSiteValuesFromCache()));
            }
            Gson gson = new Gson();
            String data = gson.toJson(deviceInfo);
            sendCurrentSiteToWebView(data);
        }

    }

    /**
     * Maps both null and NONE to "UNKNOWN"; every other proximity is returned as its enum name.
     */
    private String name(BeaconProximity proximity) {
        if (proximity != null) {
            if (proximity.name() != "NONE") {
                return proximity.name();
            }
        }
        return "UNKNOWN";
    }

    /**
     * True if either the GPS provider or the network provider is on. Exceptions from the provider
     * checks are ignored and count as off.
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
     * Each stack getter returns an empty mutable list, never null, when the preference key is
     * absent, so callers can append to it and save it back.
     */
    private List<HashMap<String, Object>> getParamsFromNotificationStack() {
        Gson gson = getGson();
        SharedPreferences preferences = getSharedPreferences();

        Type type = new TypeToken<Collection<HashMap<String, Object>>>() {
        }.getType();

        List<HashMap<String, Object>> params = gson.fromJson(preferences.getString("params", null), type);
        if (null == params) {
            params = new ArrayList<>();
        }

        return params;
    }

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
     * Both icons get defaults when unset. A null detail ends processing before the action or event
     * is touched.
     */
    private void notifyBeaconReceiverApplicationListener(BeaconAreaEvent event, BeaconAction action, BeaconActionDetail mActionDetail, String tsActionExec) {
        if (iconInt == 0)
            iconInt = R.drawable.white_icon;

        if (notifyIcon == 0) {
            notifyIcon = R.drawable.ic_launcher_sample;
        }
        BeaconActionDetail aDetail = mActionDetail;
        if (aDetail == null)
            return;

        Long mActionID = aDetail.getActionId();
        String mActioNaame = action.getName();
        String mActionDispTitle = aDetail.getDisplayTitle();
        String mActionDispText = aDetail.getDisplayText();
        String mTriggerTiming = aDetail.getTriggerTiming().name();
        String actionType = mActionDetail.getActionType().toString();
        String backButton = mActionDetail.getBackButton();

        // Reassigns the same value that was read on the line above, so a null back button is still
        // put into the parameters as null.
        if (mActionDetail.getBackButton() != null) {
            backButton = mActionDetail.getBackButton();
        }
        String SiteName = "";
        String SiteAddress = "";
        String SectionName = "";
        String SiteGPS = "";
        // The site address, section and GPS are taken only when a site name is present; otherwise
        // all four fields stay "".
        if (action.getBeacon().getSiteName() != null) {
            SiteName = action.getBeacon().getSiteName();
            SiteAddress = action.getBeacon().getSiteAddress();
            SectionName = action.getBeacon().getSectionName();
            SiteGPS = action.getBeacon().getSiteGPS();

        }

        HashMap<String, Object> parameters = new HashMap<>();

        parameters.put("actionType", actionType);
        // Distance and timing are sent as enum ordinals, so reordering those enums changes the
        // values sent.
        parameters.put("distance", mActionDetail.getTriggerDistance().ordinal());
        if (event.getBeaconId() != 0)
            parameters.put("beaconID", String.valueOf(event.getBeaconId()));
        parameters.put("siteGPS", SiteGPS);
        parameters.put("actionID", String.valueOf(mActionID));
        parameters.put("ljActionID", String.valueOf(mActionDetail.getLjActionID()));
        parameters.put("title", mActioNaame);
        parameters.put("displayTitle", mActionDispTitle);
        parameters.put("displayText", mActionDispText);
        parameters.put("eventId", mActionDetail.getEventId());
        parameters.put("parameter", mActionDetail.getParameter());
        parameters.put("url", mActionDetail.getUrl());
        parameters.put("siteName", SiteName);
        parameters.put("siteAddress", SiteAddress);
        parameters.put("sectionName", SectionName);
        parameters.put("image", setImage(mActionDetail));
        parameters.put("floorId", action.getBeacon().getFloorId());
        parameters.put("siteId", action.getBeacon().getSiteId());
        parameters.put("timing", mActionDetail.getTriggerTiming().ordinal());
        parameters.put("backButton", backButton);
        parameters.put("sound", mActionDetail.getSound());
        parameters.put("tsActionExec", tsActionExec);
        parameters.put("detailButtonCaption", TextUtils.isEmpty(mActionDetail.getDetailButtonCaption()) ? mContext.getString(R.string.str_detail_btn_caption) : mActionDetail.getDetailButtonCaption());
        parameters.put("closeButtonCaption", TextUtils.isEmpty(mActionDetail.getCloseButtonCaption()) ? mContext.getString(R.string.str_close_btn_caption) : mActionDetail.getCloseButtonCaption());
        parameters.put("urlSchemeAndroid", mActionDetail.getUrlSchemeAndroid());


        // These external-launch types are queued on the persisted notification stack and then
        // shown from it. All other types go straight to showDialogIfNeed.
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
     * Stricter than isLocationEnabled: both the GPS provider and the network provider must be on.
     * A failed check counts as off.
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
     * Status codes: "PRE-" means fine location is granted. On Android Q and later, a "-APP" suffix
     * means background location is not granted. "OFF" means neither fine nor coarse location is
     * granted.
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
     * A null or empty time means the action has no start time and runs at once. An unparsable time
     * gives false. The action can run from the exact start time onward, because equal times are
     * not "before".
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
            // Both timestamps are parsed with the same pattern and default zone, so their order is
            // compared consistently, provided the stored time is UTC like the current-time string.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(dateFormat.parse(TGRSystemInfo.getNowTimesatmpUTC()));
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(dateFormat.parse(actionExecutableTime));
            canProcessed = !calendar1.before(calendar2);
        } catch (ParseException pe) {
            return canProcessed;
        }
        return canProcessed;
    }

}
