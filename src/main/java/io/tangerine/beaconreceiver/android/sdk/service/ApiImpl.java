/*
 * Implements the SDK's public API for the beacon receiver. Settings and getters are passed on to
 * the owning BeaconReceiverService and its token and credential managers, while this class runs
 * the network calls that send logs and fetch action details, images and dialog settings. Most
 * server calls share one path: refresh the token if needed, attach the developer, application and
 * handset IDs, and call the server API. On INVALID_ACCESS_TOKEN they refresh once and repeat, then
 * turn any other non-OK status into an IOException. Application logs are stored in a database and
 * sent in batches. Beacon and geofence logs are sent directly, or in bulk mode are buffered in
 * preferences, written to a file and uploaded gzipped by sendBulkLog. setContext is expected
 * before any method that reads preferences or checks the network.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import io.tangerine.beaconreceiver.android.sdk.App;
import io.tangerine.beaconreceiver.android.sdk.TGRHttpClient;
import io.tangerine.beaconreceiver.android.sdk.application.ActionType;
import io.tangerine.beaconreceiver.android.sdk.application.ErrorType;
import io.tangerine.beaconreceiver.android.sdk.application.TGRSystemInfo;
import io.tangerine.beaconreceiver.android.sdk.data.Image;
import io.tangerine.beaconreceiver.android.sdk.db.ApplicationActivityLogDao;
import io.tangerine.beaconreceiver.android.sdk.db.ApplicationActivityLogData;
import io.tangerine.beaconreceiver.android.sdk.db.TGRDatabaseHelper;
import io.tangerine.beaconreceiver.android.sdk.request.SetLogBeaconRequest;
import io.tangerine.beaconreceiver.android.sdk.request.SetLogGeofenceRequest;
import io.tangerine.beaconreceiver.android.sdk.response.AuthAppResponse;
import io.tangerine.beaconreceiver.android.sdk.response.GetActionDetailsAppResponse;
import io.tangerine.beaconreceiver.android.sdk.response.GetAppImageResponse;
import io.tangerine.beaconreceiver.android.sdk.response.Response;
import io.tangerine.beaconreceiver.android.sdk.response.StatusCode;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;
import io.tangerine.beaconreceiver.android.sdk.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiImpl implements BeaconReceiverServiceApi {
    public static final String TAG = "ApiImpl";

    /*
    * Lock to synchronize send log process
    * */
    private static final Object SEND_APP_LOG_SEND_LOCK = new Object();
    /**
     * Serializes inserts in saveApplicationLogInDB. It is a separate object from the send lock, so
     * saving a log does not contend with a batch upload for the same monitor.
     */
    private static final Object SAVE_APP_LOG_DB_LOCK = new Object();
    /**
     * The simple bitmap creator. This will be used as default if you don't
     * specify {@link BitmapCreator} when downloading the image.
     */
    private static final SimpleBitmapCreator sDefaultBitmapCreator = new SimpleBitmapCreator();
    /**
     * Date format for log timestamp.
     */
    private static final DateFormat TIMESTAMP_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    /**
     * The owning service. Most methods dereference it with no null check, so it must be non-null
     * even though a few methods test it.
     */
    public final BeaconReceiverService mService;

    /**
     * Beacon action details already fetched. downloadActionDetail returns one of these without a
     * server call while its hash still matches. Only details fetched for actions whose getGwSet()
     * is not "on" are added, and clearCache empties the list.
     */
    private List<BeaconActionDetail> mActionDetails = new ArrayList<>();

    //Geofence Action Details array
    private List<BeaconActionDetail> mGeoFenceActionDetails = new ArrayList<>();
    /**
     * Set only by setContext. Until then network checks report offline and getSharedPreferences
     * returns null. bulkLog, sendBulkLog and updateLastActivityLogSentTime use it directly, so
     * they need it set.
     */
    private Context mContext;
    /**
     * Image cache keyed by image ID, filled by downloadImage. Nothing in this class removes
     * entries, and clearCache leaves it as it is.
     */
    private HashMap<Integer, Bitmap> mCacheImages = new HashMap<>();
    /**
     * Lets only one sendApplicationBulkLog pass run at a time. It is cleared on each exit path
     * after it is set, including just before the recursive call, so that call can pass the guard.
     */
    private boolean isAppLogSendStart = false;
    /**
     * Count of consecutive failed batch sends. It resets to 0 on a success and when it reaches
     * LOG_MAX_RETRY_COUNT. It carries across calls when a chain ends for lack of rows.
     */
    private int logSendRetryCount = 0;
    /**
     * With a value of 2, a batch is tried at most twice in a row: the second consecutive failure
     * resets the count and stops the chain.
     */
    private final int LOG_MAX_RETRY_COUNT = 2;

    /**
     * Shared by bulkLog and the first stage of sendBulkLog, so the preference buffer, bulkCount
     * and the flush into the bulk file do not interleave.
     */
    private static final Object BEACON_BULK_LOG = new Object();
    /**
     * Records appended since the last flush to the bulk file. It lives only in memory, so after a
     * restart it starts at 0 even though the bulk_text preference keeps its text.
     */
    int bulkCount = 0;
    /**
     * Working copy of the newline-separated buffer. bulkLog reloads it from the bulk_text
     * preference on every call, so the preference is the lasting store.
     */
    String bulkText = "";
    /**
     * True while sendBulkLog owns tgrBulkLog.txt. During that time bulkLog does not write the file
     * and keeps growing the preference buffer instead, even past 30 records.
     */
    private boolean isFileUploadStart = false;

    /**
     * Keeps only the service. setContext must follow before context-dependent calls; it also
     * restores a saved interval end date.
     */
    public ApiImpl(BeaconReceiverService service) {
        this.mService = service;
    }

    /**
     * A Date object that the action detail will be fetched from the server next time when found the same beacon action.
     */
    private Date mIntervalEndDate;

    /**
     * Sends one batch as a single APPLICATION log request and, on OK, deletes exactly the rows
     * that were sent. Coordinates are formatted with %f, so 35.5 becomes "35.500000". A failed
     * refresh, a null response or a final non-OK status throws, which leaves the rows in the
     * database for a later attempt.
     */
    private void sendApplicationBulkLog(ArrayList<ApplicationActivityLogData> activityLogList) throws Exception {
        if (!mService.getAccessTokenManager().refreshIfNecessary()) {
            throw new IOException("Failed to refresh the access token.");
        }
        String accessToken = mService.getAccessTokenManager().getAccessToken();
        int developerId = mService.getCredentialsManager().getDeveloperId();
        int appId = mService.getCredentialsManager().getApplicationId();
        String handsetId = mService.getCredentialsManager().getHandsetId();
        Response response;
        // Quoted, comma-separated row IDs for the delete. For example, rows 3 and 7 give '3','7'
        // once the trailing comma is trimmed.
        StringBuilder ids=new StringBuilder();
        JSONArray array = new JSONArray();
        for(ApplicationActivityLogData data: activityLogList) {
            ids.append("'").append(data.get_id()).append("'").append(",");
            JSONObject json = new JSONObject();
            String latDevice = String.format("%f", data.getLatDevice());
            String longDevice = String.format("%f", data.getLongDevice());
            json.put("latDevice", latDevice);
            json.put("longDevice", longDevice);
            json.put("tsDevice", data.getTsDevice());
            json.put("eventData", data.getEventData());
            array.put(json);
        }
        // Drops the trailing comma. Math.max keeps an empty list at length 0, since setLength(-1)
        // would throw.
        ids.setLength(Math.max(ids.length() - 1, 0));
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("accessToken", accessToken);
        jsonObject.put("logType", "APPLICATION");
        jsonObject.put("developerID", developerId);
        jsonObject.put("applicationID", appId);
        jsonObject.put("handsetID", handsetId);
        jsonObject.put("eventLogs", array);
        response = mService.getServerApi().setLogApp(jsonObject);

        if (response == null) {
            String message = String.format("Response null");
            throw new IOException(message);
        }

        TGRLog.i(TAG, "BULK LOG SENDING RES JSON  :: " + response.getStatusMessage());

        // On an invalid token the token is refreshed once and the same JSON object is sent again
        // with only accessToken replaced. A second INVALID_ACCESS_TOKEN falls through to the
        // non-OK branch below and throws.
        StatusCode code = StatusCode.getByCode(response.getStatus());
        if (code == StatusCode.INVALID_ACCESS_TOKEN) {
            if (!mService.getAccessTokenManager().refresh()) {
                throw new IOException("Failed to refresh the access token.");
            }
            accessToken = mService.getAccessTokenManager().getAccessToken();
            jsonObject.put("accessToken", accessToken);
            response = mService.getServerApi().setLogApp(jsonObject);
            if (response == null) {
                throw new IOException("Response null");
            }
            code = StatusCode.getByCode(response.getStatus());
        }

        if (code != StatusCode.OK) {
            String message = String.format(
                    "Failed to send an application log. [%s] %s",
                    response.getStatus(),
                    response.getStatusMessage());
            if (mService.isLoggable(TAG, Log.ERROR)) {
                TGRLog.e(TAG, message);
            }
            throw new IOException(message);
        }
        // Rows are deleted only after an OK response. If the helper is gone at this point, the
        // sent rows stay and are sent again on a later pass.
        TGRDatabaseHelper helper = mService.getmTGRDatabaseHelper();
        if (helper == null) {
            TGRLog.i(TAG, "DELETE LOG PROCESS FAILED");
            return;
        }
        helper.deleteAppActivityLog(ids.toString());
    }

    /**
     * Delegates with the shared SimpleBitmapCreator.
     */
    @Override
    public Bitmap downloadImage(int imageId) throws IOException {
        return this.downloadImage(imageId, sDefaultBitmapCreator);
    }

    /**
     * Returns a cached bitmap by image ID before any token check or network call. Otherwise it
     * fetches the image with one retry on INVALID_ACCESS_TOKEN, builds the bitmap from the content
     * type and bytes, and caches it. If the creator returns null, that null is stored, but the get
     * check treats it as a miss, so the ID is fetched again next time.
     */
    @Override
    public Bitmap downloadImage(int imageId, BitmapCreator bitmapCreator)
            throws IOException {

        if (mCacheImages.get(imageId) != null) {
            return mCacheImages.get(imageId);
        }

        // A null creator falls back to the default, so callers may pass null.
        if (bitmapCreator == null) {
            bitmapCreator = sDefaultBitmapCreator;
        }

        if (!mService.getAccessTokenManager().refreshIfNecessary()) {
            throw new IOException("Failed to refresh the access token.");
        }
        String accessToken = mService.getAccessTokenManager().getAccessToken();
        int applicationId = mService.getCredentialsManager().getApplicationId();

        GetAppImageResponse response = mService.getServerApi().
                getAppImage(accessToken, applicationId, imageId);

        if (response == null) {
            throw new IOException("Response null");
        }

        StatusCode code = StatusCode.getByCode(response.getStatus());
        if (code == StatusCode.INVALID_ACCESS_TOKEN) {
            if (!mService.getAccessTokenManager().refresh()) {
                throw new IOException("Failed to refresh the access token.");
            }
            accessToken = mService.getAccessTokenManager().getAccessToken();
            response = mService.getServerApi()
                    .getAppImage(accessToken, applicationId, imageId);
            if (response == null) {
                throw new IOException("Response null");
            }
            code = StatusCode.getByCode(response.getStatus());
        }
        // A non-OK status is logged and reported; no bitmap is built or cached.
        if (code != StatusCode.OK) {
            String message = String.format(
                    "Failed to download the image (image ID = %d). [%s] %s",
                    imageId,
                    response.getStatus(),
                    response.getStatusMessage());
            if (mService.isLoggable(TAG, Log.ERROR)) {
                TGRLog.e(TAG, message);
            }
            throw new IOException(message);
        }

        Bitmap bitmap = bitmapCreator.create(response.getContentType(), response.getImageData());
        mCacheImages.put(imageId, bitmap);
        return bitmap;
    }

    /**
     * Fluent setters return this so calls can be chained. Each one forwards straight to the token
     * or credentials manager and stores nothing in this class.
     */
    @Override
    public ApiImpl setAccessToken(String accessToken) {
        mService.getAccessTokenManager().setAccessToken(accessToken);
        return this;
    }

    @Override
    public ApiImpl setAccessTokenExpirationDate(long timestamp) {
        mService.getAccessTokenManager().setAccessTokenExpirationDate(timestamp);
        return this;
    }

    @Override
    public ApiImpl setApplicationId(int applicationId) {
        mService.getCredentialsManager().setApplicationId(applicationId);
        return this;
    }

    @Override
    public ApiImpl setDeveloperId(int developerId) {
        mService.getCredentialsManager().setDeveloperId(developerId);
        return this;
    }

    @Override
    public ApiImpl setServiceId(int serviceId) {
        mService.getCredentialsManager().setServiceId(serviceId);
        return this;
    }

    /**
     * Sends stored application logs batch by batch. It returns at once when offline, before
     * touching the flag, or when a pass is already running. With no stored rows it only records
     * the send time. Example: a first failure sets the retry count to 1, and if enough rows remain
     * the recursive call tries again. A second failure raises it to 2, which resets it to 0 and
     * ends the chain without recording a send time.
     */
    @Override
    public void sendApplicationBulkLog() {
        if (!isNetworkAvailable(mContext)) {
            TGRLog.i(TAG, "SEND LOG PROCESS FAILED NW NOT AVAILABLE");
            return;
        }
        if (isAppLogSendStart) {
            return;
        }
        // Set before the lock is taken, so a second caller returns instead of waiting on the lock.
        isAppLogSendStart = true;
        try {
            TGRDatabaseHelper helper = mService.getmTGRDatabaseHelper();
            if (helper == null) {
                isAppLogSendStart = false;
                TGRLog.i(TAG, "SEND LOG PROCESS FAILED");
                return;
            }
            // Reading and sending happen under the lock, so one batch is read, sent and deleted
            // before another sender reads.
            synchronized (SEND_APP_LOG_SEND_LOCK) {
                //Do not send request if no log is found.
                ArrayList<ApplicationActivityLogData> logList = helper.
                        getApplicationActivityLog();
                if (logList == null || logList.isEmpty()) {
                    updateLastActivityLogSentTime();
                    isAppLogSendStart = false;
                    return;
                }

                try {
                    sendApplicationBulkLog(logList);
                    // Any success ends the failure streak.
                    logSendRetryCount = 0;
                } catch (Exception exception) {
                    logSendRetryCount = logSendRetryCount + 1;
                    if (mService.isLoggable(TAG, Log.ERROR)) {
                        TGRLog.e(TAG, "Failed to send an application log.", exception);
                    }
                }
                // Cleared before the recursive call below; otherwise that call would see the flag
                // and return at once.
                isAppLogSendStart = false;
                if (logSendRetryCount >= LOG_MAX_RETRY_COUNT) {
                    //Don't retry if it's failed for max retries
                    logSendRetryCount = 0;
                    return;
                }
            }
            //In case if there are records in db and api fails.
            int logCount = helper.getApplicationActivityLogCount();
            if (logCount >= ApplicationActivityLogDao.DATA_SEND_MINIMUM_COUNT) {
                sendApplicationBulkLog();
            } else {
                updateLastActivityLogSentTime();
            }
        } catch (Exception exception) {
            isAppLogSendStart = false;
            if (mService.isLoggable(TAG, Log.ERROR)) {
                TGRLog.e(TAG, "Failed to send an application log.", exception);
            }
        }
    }
    /**
     * Read-through getters: each value comes from the managers on every call and is not cached
     * here.
     */
    @Override
    public String getAccessToken() {
        return mService.getAccessTokenManager().getAccessToken();
    }

    @Override
    public long getAccessTokenExpirationDate() {
        return mService.getAccessTokenManager().getAccessTokenExpirationDate();
    }

    @Override
    public TGRHttpClient getServerApi() {
        return mService.getServerApi();
    }

    @Override
    public int getApplicationId() {
        return mService.getCredentialsManager().getApplicationId();
    }

    @Override
    public String getApiKey() {
        return mService.getCredentialsManager().getApiKey();
    }

    @Override
    public int getDeveloperId() {
        return mService.getCredentialsManager().getDeveloperId();
    }

    @Override
    public int getServiceId() {
        return mService.getCredentialsManager().getServiceId();
    }

    @Override
    public String getHandsetId() {
        return mService.getCredentialsManager().getHandsetId();
    }


    /**
     * When offline it returns without calling the listener at all. Otherwise it refreshes only if
     * needed and reports the current token and expiration through onAccessTokenRefreshed. On
     * failure it reports a NetworkAuth error with the exception message. The listener may be null.
     */
    @Override
    public void refreshAuthToken(final AuthTokenUpdateListener authTokenUpdateListener) {
        if (!isNetworkAvailable(mContext)) {
            TGRLog.i(TAG, "TOKEN REFRESH PROCESS FAILED NW NOT AVAILABLE");
            return;
        }
        try {
            if (!mService.getAccessTokenManager().refreshIfNecessary()) {
                throw new IOException("Failed to refresh the access token.");
            }
            //If not null then notify the listener with access token details
            if (authTokenUpdateListener != null) authTokenUpdateListener.onAccessTokenRefreshed(mService.getAccessTokenManager().getAccessToken (),mService.getAccessTokenManager().getAccessTokenExpirationDate());
        } catch(Exception exception) {
            if (mService.isLoggable(TAG, Log.ERROR)) {
                TGRLog.e(TAG, "Failed to send an application log.", exception);
            }
            //Notify the failure
            if (authTokenUpdateListener != null) authTokenUpdateListener.onError(ErrorType.NetworkAuth, exception.getMessage());
        }
    }

    /**
     * Stores one application log row with the current UTC timestamp under the save lock. Failures,
     * including a missing helper, are only logged, so the caller gets no signal. The token refresh
     * runs after the lock is released and only when a listener is given, so a plain save makes no
     * network call.
     */
    @Override
    public void saveApplicationLogInDB(String eventData,double lat,double lng, AuthTokenUpdateListener authTokenUpdateListener) {
        synchronized (SAVE_APP_LOG_DB_LOCK) {
            try {
                String timestamp = TGRSystemInfo.getNowTimesatmpUTC();
                TGRDatabaseHelper helper = mService.getmTGRDatabaseHelper();
                if (helper == null) {
                    TGRLog.i(TAG, "INSERT LOG PROCESS FAILED ");
                    return;
                }
                helper.insertApplicationLog(eventData, lat, lng, 1, timestamp);
            } catch (Exception ex) {
                TGRLog.printStackTrace(ex);
            }
        }
        if(authTokenUpdateListener != null)
            refreshAuthToken(authTokenUpdateListener);
    }


    /**
     * Starts a new thread per call. Errors inside sendBatteryLog reach the service listener, not
     * the caller.
     */
    @Override
    public void sendBatteryLogInBackground(final SetLogBeaconRequest request) {
        Thread sendBatteryLogThread = new Thread(){
            @Override
            public void run() {
                sendBatteryLog(request);
            }
        };
        sendBatteryLogThread.start();
    }

    /**
     * we can sent battery log in some interval defined by authentication API.
     */
    private boolean isNeedSendBatteryLog(Date beaconInfo) {
        // No recorded send for this beacon means the log is due now.
        if (beaconInfo == null) {
            return true;
        }

        // The interval is a string of seconds from the auth response. Example: a last send at time
        // T with "300" makes the next send due once the clock passes T plus 300000 ms. A
        // non-numeric value throws NumberFormatException, which sendBatteryLog catches and
        // reports.
        long logInterval = Long.parseLong(mService.getAccessTokenManager().getAuthResponse().getSensorLogInterval());
        Date currentDate = new Date();
        // Works on a clone so the date stored in the map is not shifted.
        Date needSendDate = (Date) beaconInfo.clone();
        needSendDate.setTime(beaconInfo.getTime() + logInterval * 1000);
        if (currentDate.after(needSendDate) == true) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Last battery-log send time per beacon ID. It is read and written from the threads started by
     * sendBatteryLogInBackground.
     */
    private Map<Long, Date> beaconIdAndSendBatteryLogTime = new ConcurrentHashMap<>();

    /**
     * Throttles per beacon, then fills the request with the token, a millisecond UTC timestamp and
     * the IDs. It then either buffers the request for bulk upload or sends it directly. Only the
     * direct path records a send time, so sends made in bulk mode leave the beacon's recorded time
     * unchanged.
     */
    private void sendBatteryLog(SetLogBeaconRequest rawLog) {
        try {
            boolean isNeedToSendBatteryLog = isNeedSendBatteryLog(beaconIdAndSendBatteryLogTime.get(rawLog.getBeaconID()));
            if(!isNeedToSendBatteryLog){
                return;
            }

            /*
            * Refresh the access token if it is no longer valid.
            * */
            if (!mService.getAccessTokenManager().isValid()) mService.getAccessTokenManager().refresh();
            String accessToken = mService.getAccessTokenManager().getAccessToken();
            rawLog.setAccessToken(accessToken);
            String timestamp = TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC();
            rawLog.setTsDevice(timestamp);
            int developerId = mService.getCredentialsManager().getDeveloperId();
            rawLog.setDeveloperID(developerId);
            int appId = mService.getCredentialsManager().getApplicationId();
            rawLog.setAppID(appId);
            String handsetId = mService.getCredentialsManager().getHandsetId();
            rawLog.setHandsetID(handsetId);

            // Bulk mode applies only when the auth response value is exactly "ON". Any other
            // value, or null, sends directly.
            if (mService.getAccessTokenManager().getAuthResponse().getBeaconLogBulkMode() != null && mService.getAccessTokenManager().getAuthResponse().getBeaconLogBulkMode().equals("ON")) {
                bulkLog(rawLog);
                return ;
            } else {
                // The response of the direct send is not examined here; only thrown exceptions
                // reach the listener.
                mService.getServerApi().sendBatteryLog(rawLog);
            }

            // Recorded only after a direct send returns without an exception, so a send that
            // throws leaves the beacon due on its next detection.
            Date currentDate = new Date();
            beaconIdAndSendBatteryLogTime.put(rawLog.getBeaconID(), currentDate);
        } catch (Exception exception) {
            // Every failure in this method, from parsing the interval, the token or the send, is
            // reported to the registered listener as NetworkLogApp. It is dropped when no listener
            // is registered.
            if (mService.getBeaconReceiverServiceListener() != null) {
                mService.getBeaconReceiverServiceListener()
                        .onException(ErrorType.NetworkLogApp,exception);
            }
        }
    }
    /**
     * Attaches the token and IDs, then either buffers the log in bulk mode or sends it with one
     * retry on INVALID_ACCESS_TOKEN. A null first response returns quietly, while a null retry
     * response throws, and a final non-OK status throws IOException. Unlike sendBatteryLog, it has
     * no per-beacon throttle and sets no device timestamp.
     */
    @Override
    public void sendBeaconLog(SetLogBeaconRequest rawLog) throws IOException {
        if (!mService.getAccessTokenManager().refreshIfNecessary()) {
            throw new IOException("Failed to refresh the access token.");
        }
        String accessToken = mService.getAccessTokenManager().getAccessToken();
        rawLog.setAccessToken(accessToken);
        int developerId = mService.getCredentialsManager().getDeveloperId();
        rawLog.setDeveloperID(developerId);
        int appId = mService.getCredentialsManager().getApplicationId();
        rawLog.setAppID(appId);
        String handsetId = mService.getCredentialsManager().getHandsetId();
        rawLog.setHandsetID(handsetId);

        if (mService.getAccessTokenManager().getAuthResponse().getBeaconLogBulkMode() != null && mService.getAccessTokenManager().getAuthResponse().getBeaconLogBulkMode().equals("ON")) {
            bulkLog(rawLog);
            return ;
        }

        Response response = mService.getServerApi().setLogBeacon(rawLog);

        // A null first response is treated as nothing to check and returns without an error.
        if (response == null) {
            return;
        }
        StatusCode code = StatusCode.getByCode(response.getStatus());
        if (code == StatusCode.INVALID_ACCESS_TOKEN) {
            if (!mService.getAccessTokenManager().refresh()) {
                throw new IOException("Failed to refresh the access token.");
            }
            accessToken = mService.getAccessTokenManager().getAccessToken();
            rawLog.setAccessToken(accessToken);
            response = mService.getServerApi().setLogBeacon(rawLog);
            if (response == null) {
                throw new IOException("Response null");
            }
            code = StatusCode.getByCode(response.getStatus());
        }
        if (code != StatusCode.OK) {
            String message = String.format(
                    "Failed to send a beacon log. [%s] %s",
                    response.getStatus(),
                    response.getStatusMessage());
            if (mService.isLoggable(TAG, Log.ERROR)) {
                TGRLog.e(TAG, message);
            }
            throw new IOException(message);
        }


    }
    /**
     * Records the wall-clock time in milliseconds under LAST_APP_LOG_SENT_TIME. apply writes in
     * the background. It uses mContext directly, unlike getSharedPreferences, which returns null
     * instead.
     */
    private void updateLastActivityLogSentTime() {
        SharedPreferences preferences = mContext.
                getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("LAST_APP_LOG_SENT_TIME",
                System.currentTimeMillis());
        editor.apply();
    }

    /**
     * True only when an active network exists and is connected. A null context, a missing
     * ConnectivityManager or any exception counts as offline.
     */
    private boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        boolean isNetworkAvailable = false;
        ConnectivityManager cm = null;
        try {
            cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null && cm.getActiveNetworkInfo() != null
                    && cm.getActiveNetworkInfo().isConnected()) {
                isNetworkAvailable = true;
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
        return isNetworkAvailable;
    }

    /**
     * One thread per log. IOExceptions are only logged, and only when ERROR logging is enabled;
     * other exceptions propagate out of the thread.
     */
    @Override
    public void sendBeaconLogInBackground(final SetLogBeaconRequest request) {
        // send a beacon log.
        Thread sendLogThread = new Thread() {
            @Override
            public void run() {
                try {
                    sendBeaconLog(request);
                } catch (IOException e) {
                    if (mService.isLoggable(TAG, Log.ERROR)) {
                        TGRLog.e(TAG, "Failed to send a beacon log.", e);
                    }
                }
            }
        };
        sendLogThread.start();
    }

    /**
     * Sends device and carrier details in one call. setUserInfoApp takes the arguments in an order
     * different from this method's parameters, so a new field must be placed by position in both.
     * There is no retry on INVALID_ACCESS_TOKEN; any non-OK status, that one included, throws.
     */
    @Override
    public void sendUserInfoApp(String tsDevice, String osVersion, String phoneType, String adId, String ip, String bundleID, String screenSize,
                                String wifi, String gps, String bt, String ssid,
                                String appUserId, String carrierName, String carrierCountryCode, String carrierNetworkCode, String carrierIsoCountryCode, String carrierAllowVOIP) throws IOException {

        if (!mService.getAccessTokenManager().refreshIfNecessary()) {
            throw new IOException("Failed to refresh the access token.");
        }

        String accessToken = mService.getAccessTokenManager().getAccessToken();
        int developerID = mService.getCredentialsManager().getDeveloperId();
        int applicationID = mService.getCredentialsManager().getApplicationId();
        String handsetID = mService.getCredentialsManager().getHandsetId();

        Response response = mService.getServerApi().setUserInfoApp(accessToken, developerID, applicationID, handsetID, tsDevice,
                appUserId, osVersion, phoneType, adId, ip, bundleID, screenSize,
                carrierName, carrierCountryCode, carrierNetworkCode, carrierIsoCountryCode, carrierAllowVOIP, wifi,
                bt, gps, ssid);

        if (response == null) {
            throw new IOException("Response null");
        }
        StatusCode code = StatusCode.getByCode(response.getStatus());

        if (code != StatusCode.OK) {
            String message = String.format(
                    "Failed to send a user Info. [%s] %s",
                    response.getStatus(),
                    response.getStatusMessage());
            if (mService.isLoggable(TAG, Log.ERROR)) {
                TGRLog.e(TAG, message);
            }
            throw new IOException(message);
        }
    }

    /**
     * Returns the detail to show for a detected beacon action, or null when nothing should be
     * shown. Actions whose getGwSet() is "on" pass a shared time window first; others may reuse a
     * cached detail with the same hash. Otherwise it fetches from the server with one token retry
     * and accepts both NO_ACTION_FOUND and OK. A response with no display title yields null, and a
     * new detail gets a fresh notify ID.
     */
    @Override
    public BeaconActionDetail downloadActionDetail(BeaconAction action, int rssi, String detectionTime) throws IOException {

        int interval;

        boolean hasInterval = false;

        if (action.getGwSet().equals("on")) {
            // The interval is in seconds; multiplying by 1000L keeps the arithmetic in long.
            interval = mService.getAccessTokenManager().getAuthResponse().getActionDetailInterval();
            long currentDate = System.currentTimeMillis();
            // The window is shared with downloadGeofenceActionDetail, so an open window from
            // either path also blocks fetches on the other.
            long endDate = mIntervalEndDate == null ? 0l : mIntervalEndDate.getTime();

            // A new window opens when none exists, when the old one has passed, or when the stored
            // end lies more than one interval ahead. Example with interval 60: a call at T sets
            // the end to T+60 s and fetches. A call at T+30 s finds the window open and returns
            // null. A call at T+61 s opens a new window.
            if (endDate == 0l || ((currentDate > endDate) || ((currentDate + (interval * 1000L)) < endDate))) {
                mIntervalEndDate = new Date();
                mIntervalEndDate.setTime(mIntervalEndDate.getTime() + (interval * 1000L));

                //The interval end date is stored in the NVM to keep consistency between app reboot.
                saveIntervalEndDateToNVM(mIntervalEndDate);

                // Marks this result so it is not added to mActionDetails.
                hasInterval = true;
            } else {
                // Inside an open window nothing is fetched and nothing is shown.
                return null;
            }
        }

        BeaconActionDetail mainActionDetail = null;

        // At most one cached entry per action ID is examined, and the loop breaks after it, so
        // removing inside the for-each does not disturb iteration. Same hash with no frequency
        // string: the entry is returned with isHashChange "false". Same hash with a frequency time
        // still ahead: null. Frequency time passed or unparsable, or hash changed: the entry is
        // dropped and a fresh fetch follows.
        for (BeaconActionDetail actionInfo : mActionDetails) {
            if (actionInfo.getActionId() == action.getActionId()) {

                if (actionInfo.getActionDetailHash().equals(action.getActionDetailHash())) {
                    String frequencyValue = actionInfo.getFreqeuncyAETX();
                    if (frequencyValue == null || frequencyValue.equals("")) {
                        actionInfo.setIsHashChange("false");
                        return actionInfo;
                    } else {
                        try {
                            // The current UTC timestamp string and the frequency string are parsed
                            // with the same pattern and zone, so they are compared as values of
                            // the same form.
                            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Calendar currentTime = Calendar.getInstance();
                            Calendar frequencyTime = Calendar.getInstance();
                            currentTime.setTime(dateFormat.parse(TGRSystemInfo.getNowTimesatmpUTC()));
                            frequencyTime.setTime(dateFormat.parse(frequencyValue));
                            if (currentTime.before(frequencyTime)) {
                                return null;
                            }
                            mActionDetails.remove(actionInfo);
                        } catch (ParseException ex) {
                            mActionDetails.remove(actionInfo);
                        }
                    }
                } else {
                    mActionDetails.remove(actionInfo);
                }
                break;
            }
        }

        long actionId = action.getActionId();
        // The token is refreshed only after the cache check, so a cache hit or an open window
        // needs no valid token.
        if (!mService.getAccessTokenManager().refreshIfNecessary()) {
            throw new IOException("Failed to refresh the access token.");
        }
        String accessToken = mService.getAccessTokenManager().getAccessToken();
        int applicationId = mService.getCredentialsManager().getApplicationId();
        String handsetId = mService.getCredentialsManager().getHandsetId();
        ActionType actionType = action.getActionType();
        // Empty string when no user ID is stored or no context is set.
        String appUserID = getAppUserId();

        GetActionDetailsAppResponse response = mService.getServerApi()
                .getActionDetailsApp(
                        accessToken,
                        Util.getUserLanguage(),
                        actionId,
                        actionType,
                        handsetId,
                        action.getBeacon().getBeaconId(),
                        appUserID,
                        rssi,
                        detectionTime);
        if (response == null) {
            throw new IOException("Response null");
        }
        StatusCode code = StatusCode.getByCode(response.getStatus());

        if (code == StatusCode.INVALID_ACCESS_TOKEN) {
            if (!mService.getAccessTokenManager().refresh()) {
                throw new IOException("Failed to refresh the access token.");
            }
            accessToken = mService.getAccessTokenManager().getAccessToken();
            response = mService.getServerApi()
                    .getActionDetailsApp(
                            accessToken,
                            Util.getUserLanguage(),
                            actionId,
                            actionType,
                            handsetId,
                            action.getBeacon().getBeaconId(),
                            appUserID,
                            rssi,
                            detectionTime);

            if (response == null) {
                throw new IOException("Response null");
            }
            code = StatusCode.getByCode(response.getStatus());
        }

        // NO_ACTION_FOUND is not treated as an error; the result then depends on the title check
        // below.
        if (code != StatusCode.NO_ACTION_FOUND && code != StatusCode.OK) {
            String message = String.format(
                    "Failed to download the action detail (action ID = %d)." +
                            " [%s] %s",
                    actionId,
                    response.getStatus(),
                    response.getStatusMessage());
            if (mService.isLoggable(TAG, Log.ERROR)) {
                TGRLog.e(TAG, message);
            }
            throw new IOException(message);
        }

        // A detail with no display title counts as nothing to show and is not cached.
        if (TextUtils.isEmpty(response.getDisplayTitle())) {
            return null;
        }

        mainActionDetail = convertToBeaconActionDetail(response, action);
        mainActionDetail.setIsHashChange("true");
        // nextInt(100000) gives 0 to 99999, so the notify ID is a string from 100000 to 199999.
        // For example, 42 gives "100042".
        Random random = new Random();
        int randomValue = random.nextInt(100000);
        mainActionDetail.setNotifyId(""+(100000+randomValue));

        // Details fetched inside a window are not cached, so the first call after the window ends
        // fetches again.
        if (!hasInterval) {
            mActionDetails.add(mainActionDetail);
        }

        return mainActionDetail;
    }

    /**
     * Geofence counterpart of downloadActionDetail, with the same window, cache and status rules,
     * keyed on site.actions with its own cache list. The fetch uses the site ID and sends no RSSI
     * or detection time. The result is converted without fallbacks from a local action.
     */
    @Override
    public BeaconActionDetail downloadGeofenceActionDetail(GeoFenceReceiverActionList.Site site) throws IOException {


        int interval;

        boolean hasInterval = false;
        BeaconActionDetail mainActionDetail = null;

        // Uses the same mIntervalEndDate window and persisted end time as the beacon path.
        if (site.actions.getGwSet().equals("on")) {
            interval = mService.getAccessTokenManager().getAuthResponse().getActionDetailInterval();
            long currentDate = System.currentTimeMillis();
            long endDate = mIntervalEndDate == null ? 0l : mIntervalEndDate.getTime();

            if (endDate == 0l || ((currentDate > endDate) || ((currentDate + (interval * 1000L)) < endDate))) {
                mIntervalEndDate = new Date();
                mIntervalEndDate.setTime(mIntervalEndDate.getTime() + (interval * 1000L));

                //The interval end date is stored in the NVM to keep consistency between app reboot.
                saveIntervalEndDateToNVM(mIntervalEndDate);

                hasInterval = true;
            } else {
                return null;
            }
        }

        // Same cache rules as the beacon path, applied to mGeoFenceActionDetails.
        for (BeaconActionDetail actionInfo : mGeoFenceActionDetails) {
            if (actionInfo.getActionId() == site.actions.getActionId()) {
                if (actionInfo.getActionDetailHash().equals(site.actions.getActionDetailHash())) {
                    String frequencyValue = actionInfo.getFreqeuncyAETX();
                    if (frequencyValue == null || frequencyValue.equals("")) {
                        actionInfo.setIsHashChange("false");
                        return actionInfo;
                    } else {
                        try {
                            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Calendar currentTime = Calendar.getInstance();
                            Calendar frequencyTime = Calendar.getInstance();
                            currentTime.setTime(dateFormat.parse(TGRSystemInfo.getNowTimesatmpUTC()));
                            frequencyTime.setTime(dateFormat.parse(frequencyValue));
                            if (currentTime.before(frequencyTime)) {
                                return null;
                            }
                            mGeoFenceActionDetails.remove(actionInfo);
                        } catch (ParseException ex) {
                            mGeoFenceActionDetails.remove(actionInfo);
                        }
                    }
                } else {
                    mGeoFenceActionDetails.remove(actionInfo);
                }
                break;
            }
        }

        long actionId = site.actions.getActionId();
        if (!mService.getAccessTokenManager().refreshIfNecessary()) {
            throw new IOException("Failed to refresh the access token.");
        }
        String accessToken = mService.getAccessTokenManager().getAccessToken();
        String handsetId = mService.getCredentialsManager().getHandsetId();
        String appUserID = getAppUserId();

        GetActionDetailsAppResponse response = mService.getServerApi()
                .getActionDetailsForGeoFenceApp(
                        accessToken,
                        Util.getUserLanguage(),
                        actionId,
                        handsetId,
                        site.siteID,
                        appUserID);
        if (response == null) {
            TGRLog.e("Geofence", "Response null");
            throw new IOException("Response null");
        }
        StatusCode code = StatusCode.getByCode(response.getStatus());

        if (code == StatusCode.INVALID_ACCESS_TOKEN) {
            if (!mService.getAccessTokenManager().refresh()) {
                throw new IOException("Failed to refresh the access token.");
            }
            accessToken = mService.getAccessTokenManager().getAccessToken();
            response = mService.getServerApi()
                    .getActionDetailsForGeoFenceApp(
                            accessToken,
                            Util.getUserLanguage(),
                            actionId,
                            handsetId,
                            site.siteID,
                            appUserID);


            if (response == null) {
                throw new IOException("Response null");
            }
            code = StatusCode.getByCode(response.getStatus());
        }

        if (code != StatusCode.NO_ACTION_FOUND && code != StatusCode.OK) {
            String message = String.format(
                    "Failed to download the action detail (action ID = %d)." +
                            " [%s] %s",
                    actionId,
                    response.getStatus(),
                    response.getStatusMessage());
            if (mService.isLoggable(TAG, Log.ERROR)) {
                TGRLog.e(TAG, message);
            }
            throw new IOException(message);
        }

        if (TextUtils.isEmpty(response.getDisplayTitle())) {
            return null;
        }

        // No local action is passed, so trigger timing and distance stay unset when the response
        // lacks them.
        mainActionDetail = convertToGeoFenceActionDetail(response);
        mainActionDetail.setIsHashChange("true");
        Random random = new Random();
        int randomValue = random.nextInt(100000);
        mainActionDetail.setNotifyId(""+(100000+randomValue));
        if (!hasInterval) {
            mGeoFenceActionDetails.add(mainActionDetail);
        }
        return mainActionDetail;
    }

    /**
     * Reads appUserID from preferences. A missing context or any exception yields the empty
     * string.
     */
    private String getAppUserId() {
        String appuserId = "";
        try {
            SharedPreferences preferences = getSharedPreferences();
            if (preferences != null) {
                appuserId = preferences.getString("appUserID", "");
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
        return appuserId;
    }

    /**
     * Returns null until setContext has been called; each caller here checks for that.
     */
    private SharedPreferences getSharedPreferences() {
        if (mContext != null) {
            return mContext.getSharedPreferences("preference_beacon_receiver",
                    Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * Maps battery buckets to server codes: UNKNOWN gives "0", PERCENTAGE_025 to PERCENTAGE_100
     * give "1" to "4", and FEED gives "5". A null argument throws NullPointerException at the
     * switch.
     */
    private String convertBatteryLevelToServerValue(BeaconBattery battery) {
        String value = "0";
        switch (battery) {
            case UNKNOWN:
                break;
            case PERCENTAGE_025:
                value = "1";
                break;
            case PERCENTAGE_050:
                value = "2";
                break;
            case PERCENTAGE_075:
                value = "3";
                break;
            case PERCENTAGE_100:
                value = "4";
                break;
            case FEED:
                value = "5";
                break;
            default:
                return "0";
        }
        return value;
    }

    /**
     * Maps NOT_PROVISIONED to "0" and PROVISIONED through IBEACONCOMPATIBLEMODE to "1" through "9"
     * in the order of the cases. The default branch, for any constant not listed, also gives "0".
     */
    private String convertBeaconStatusToServerValue(BeaconStatus status) {
        String value = "0";
        switch (status) {
            case NOT_PROVISIONED:
                break;
            case PROVISIONED:
                value = "1";
                break;
            case INITIALIZED:
                value = "2";
                break;
            case REINITIALIZED:
                value = "3";
                break;
            case ACTIVE:
                value = "4";
                break;
            case INACTIVE:
                value = "5";
                break;
            case REMOVED:
                value = "6";
                break;
            case TERMINATED:
                value = "7";
                break;
            case UNKNOWN:
                value = "8";
                break;
            case IBEACONCOMPATIBLEMODE:
                value = "9";
                break;
            default:
                return "0";
        }
        return value;
    }

    /**
     * Null and the NONE constant both become "UNKNOWN"; any other constant is sent by its name.
     */
    private String convertProximityName(BeaconProximity proximity) {
        if (proximity != null && !"NONE".equals(proximity.name())) {
            return proximity.name();
        }
        return "UNKNOWN";
    }

    /**
     * Replaces every comma with a space, so "a,b,c" becomes "a b c" and the text adds no fields
     * when joined by combineLog. Null or empty text is returned as given.
     */
    private String removeCommaCharacter(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return text.contains(",") ? text.replaceAll(",", " ") : text;
    }

    /**
     * Copies the response into a new detail. Trigger timing and distance fall back to the local
     * action when the response has none. The hash is copied from the local action, because the
     * cache in downloadActionDetail compares it with the action's hash on later detections.
     */
    private BeaconActionDetail convertToBeaconActionDetail(GetActionDetailsAppResponse response, BeaconAction action) {

        BeaconActionDetail bad = new BeaconActionDetail();
        bad.setName(response.getName());
        bad.setActionId(response.getActionID());
        bad.setCampaignId(response.getCampaignId());
        bad.setJourneyRuleId(response.getJourneyRuleId());
        if (!TextUtils.isEmpty(response.getSound())) {
            bad.setSound(response.getSound());
        }
        if(response.getTriggerTiming()!=null){
            bad.setTriggerTiming(response.getTriggerTiming());
        }else if(action != null){
            bad.setTriggerTiming(action.getTriggerTiming());
        }

        if(response.getTriggerDistance()!=null){
            bad.setTriggerDistance(response.getTriggerDistance());
        }else if(action != null){
            bad.setTriggerDistance(action.getTriggerDistance());
        }

        if (action != null) {
            bad.setActionDetailHash(action.getActionDetailHash());
        }

        if (action != null) {
            bad.setActionDetailHash(action.getActionDetailHash());
        }

        bad.setTriggerCondition(response.getTriggerCondition());
        bad.setDisplayTitle(response.getDisplayTitle());
        bad.setDisplayText(response.getDisplayText());
        bad.setActive(response.getActive());
        if (response.getActionType() != null) {
            // A null type string leaves the detail's action type unset.
            ActionType type = ActionType.getEnumByString(response.getActionType());
            bad.setActionType(type);
        }
        bad.setEventId(response.getEventID());
        bad.setParameter(response.getParameter());
        bad.setParameter2(response.getParameter2());
        bad.setParameter3(response.getParameter3());
        bad.setParameter4(response.getParameter4());
        bad.setUrl(response.getUrl());
        // A null or empty image list gives a null array, not an empty one.
        bad.setImageEntries(convertToImageEntries(response.getImages()));
        // The action frequency becomes the time string the cache checks before the detail can be
        // returned again.
        bad.setFrequunsyAETX(response.getActionFrequency());
        bad.setNotificationBannerPosition(response.getNotificationBannerPosition());
        bad.setNotificationWindowBySDK(response.getNotificationWindowBySDK());
        bad.setAdID(response.getAdID());
        // for Interstitial Window
        bad.setNotificationWindowType(response.getNotificationWindowType());
        bad.setContentUrl(response.getContentUrl());
        bad.setContenType(response.getContenType());

        // Button flags are stored as the strings "true" or "false".
        String isBackButton = response.getBackButton() ? "true" : "false";
        String isCloseButton = response.getCloseButton() ? "true" : "false";
        bad.setBackButton(isBackButton);
        bad.setCloseButton(isCloseButton);
        bad.setDetailButtonCaption(response.getDetailButtonCaption());
        bad.setCloseButtonCaption(response.getCloseButtonCaption());

        bad.setLjActionID(response.getLjActionID());

        bad.setWvWindow(response.getWvWindow());
        bad.setWvHeader(response.getWvHeader());

        // URL scheme support
        bad.setUrlSchemeAndroid(response.getUrlSchemeAndroid());

        return bad;
    }

    /**
     * The same mapping as convertToBeaconActionDetail without a local action, so the campaign ID,
     * journey rule ID and detail hash are not set.
     */
    private BeaconActionDetail convertToGeoFenceActionDetail(GetActionDetailsAppResponse response) {

        BeaconActionDetail bad = new BeaconActionDetail();
        bad.setName(response.getName());
        bad.setActionId(response.getActionID());
        if (!TextUtils.isEmpty(response.getSound())) {
            bad.setSound(response.getSound());
        }
        if(response.getTriggerTiming()!=null){
            bad.setTriggerTiming(response.getTriggerTiming());
        }

        if(response.getTriggerDistance()!=null){
            bad.setTriggerDistance(response.getTriggerDistance());
        }

        bad.setTriggerCondition(response.getTriggerCondition());
        bad.setDisplayTitle(response.getDisplayTitle());
        bad.setDisplayText(response.getDisplayText());
        bad.setActive(response.getActive());
        if (response.getActionType() != null) {
            ActionType type = ActionType.getEnumByString(response.getActionType());
            bad.setActionType(type);
        }
        bad.setEventId(response.getEventID());
        bad.setParameter(response.getParameter());
        bad.setParameter2(response.getParameter2());
        bad.setParameter3(response.getParameter3());
        bad.setParameter4(response.getParameter4());
        bad.setUrl(response.getUrl());
        bad.setImageEntries(convertToImageEntries(response.getImages()));
        bad.setFrequunsyAETX(response.getActionFrequency());
        bad.setNotificationBannerPosition(response.getNotificationBannerPosition());
        bad.setNotificationWindowBySDK(response.getNotificationWindowBySDK());
        bad.setAdID(response.getAdID());
        // for Interstitial Window
        bad.setNotificationWindowType(response.getNotificationWindowType());
        bad.setContentUrl(response.getContentUrl());
        bad.setContenType(response.getContenType());

        String isBackButton = response.getBackButton() ? "true" : "false";
        String isCloseButton = response.getCloseButton() ? "true" : "false";
        bad.setBackButton(isBackButton);
        bad.setCloseButton(isCloseButton);
        bad.setDetailButtonCaption(response.getDetailButtonCaption());
        bad.setCloseButtonCaption(response.getCloseButtonCaption());

        bad.setLjActionID(response.getLjActionID());

        bad.setWvWindow(response.getWvWindow());
        bad.setWvHeader(response.getWvHeader());

        // URL scheme support
        bad.setUrlSchemeAndroid(response.getUrlSchemeAndroid());
        return bad;
    }

    /**
     * Converts in order; a null element becomes a null entry at the same index.
     */
    private static BeaconActionImageEntry[] convertToImageEntries(List<Image> imageEntries) {
        if (imageEntries == null || imageEntries.size() == 0) return null;
        int size = imageEntries.size();
        BeaconActionImageEntry[] entries = new BeaconActionImageEntry[size];
        for (int i = 0; i < size; i++) {
            entries[i] = convertToImageEntry(imageEntries.get(i));
        }
        return entries;
    }

    private static BeaconActionImageEntry convertToImageEntry(Image imageEntry) {
        if (imageEntry == null) return null;
        BeaconActionImageEntry entry = new BeaconActionImageEntry();
        entry.setImageId(imageEntry.getImageID());
        entry.setFileName(imageEntry.getFilename());
        entry.setOrder(imageEntry.getOrder());
        return entry;
    }

    /**
     * @param seconds number of seconds to add to the current time.
     * @return timestamp format string.
     */
    public static String getNowDate(Integer seconds) {
        // Adds the seconds to now in the default zone and formats with the shared pattern. For
        // example, 90 gives the time 1 minute 30 seconds ahead, and a negative value gives a past
        // time. A null argument fails when unboxed.
        Date now = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.add(Calendar.SECOND, seconds);
        now = calendar.getTime();
        return TIMESTAMP_FORMAT.format(now);
    }

    /**
     * Passes the server's init-param update time to the token manager; any failure is only logged.
     */
    @Override
    public void checkInitParamUpdateTime(long timestampUTC) {
        if (mService != null) {
            try {
                mService.getAccessTokenManager().refreshInitParams(timestampUTC);
            } catch (Exception e) {
                TGRLog.printStackTrace(e);
            }
        }
    }

    /**
     * @return LogLevel of the tag
     */
    @Override
    public int getLogLevel(String tag) {
        return mService.getLogLevel(tag);
    }

    /**
     * set LogLevel for the tag
     */

    @Override
    public boolean setLogLevel(String tag, int level) {
        return mService.setLogLevel(tag, level);
    }

    /**
     * Besides storing the context, it hands it to the token manager and reloads a still-future
     * interval end date from preferences. A window opened before a restart therefore keeps
     * blocking fetches for actions whose getGwSet() is "on".
     */
    @Override
    public void setContext(Context context) {
        mContext = context;
        mService.getAccessTokenManager().setContext(mContext);
        restoreIntervalEndDateFromNVM();
    }

    @Override
    public BeaconReceiverServiceApi setApiKey(String apiKey) {
        mService.getCredentialsManager().setApiKey(apiKey);
        return this;
    }

    @Override
    public void setNeedCollectBeaconDataCount(long count) {
        mService.setNeedCollectBeaconDataCount(count);
    }

    @Override
    public void setMaximumWaitTimeForDataCollect(long time) {
        mService.setMaximumWaitTimeForDataCollect(time);
    }

    /**
     * Installs a new auth response: the response itself, its access token (in both the token
     * manager and the App singleton), and its init-param update time. The expiration comes from
     * the preference TGR_AUTH_TOKEN_EXPIRATION_DATE, default 0, not from the response. Without a
     * context that step is skipped and the previous expiration stays.
     */
    @Override
    public void setAuthResponse(AuthAppResponse authAppResponse) {
        if (mService != null && authAppResponse != null) {
            mService.getAccessTokenManager().setAuthResponse(authAppResponse);
            mService.getAccessTokenManager().setAccessToken(authAppResponse.getAccessToken());
            App.getInstance().setApiAccessToken(authAppResponse.getAccessToken());
            mService.getAccessTokenManager().setInitParamsUpdateTime(authAppResponse.getInitParamsUpdateTime());

            //Fetching the access token expiration date from NVM
            SharedPreferences preferences = getSharedPreferences();
            if (preferences != null) {
                long accessTokenExpirationDate = preferences.getLong("TGR_AUTH_TOKEN_EXPIRATION_DATE", 0);
                mService.getAccessTokenManager().setAccessTokenExpirationDate(accessTokenExpirationDate);
            }
        }
    }

    /**
     * Both foreground calls need the context and the service; without either they do nothing.
     */
    @Override
    public void startServiceAsForeground() {
        if (mService != null && mContext != null) {
            mService.startServiceAsForeground(mContext);
        }
    }

    @Override
    public void stopServiceAsForeground() {
        if (mService != null && mContext != null) {
            mService.stopForeground(mContext,false);
        }
    }
    @Override
    public void setNotifyIcon(int iconRes) {
        if (mService != null) {
            mService.setNotifyIcon(iconRes);
        }
    }

    @Override
    public void setNotifyTitle(String title) {
        if (mService != null) {
            mService.setNotifyTitle(title);
        }
    }

    @Override
    public void setNotifyText(String text) {
        if (mService != null) {
            mService.setNotifyText(text);
        }
    }

    /**
     * Defaults to showing the dialog. It returns false only when refresh(false) succeeds and the
     * flag is non-empty and not "ON". A failed refresh, an exception or a null service all give
     * true.
     */
    @Override
    public boolean getBluetoothEnableDialogStatus() {
        boolean isShow = true;
        if (mService != null) {
            try {
                if (mService.getAccessTokenManager().refresh(false)) {
                    String btOffDialogShow = mService.getAccessTokenManager().getAuthResponse()
                            .getBtOffDialogShow();
                    if (!TextUtils.isEmpty(btOffDialogShow) && !"ON".equals(btOffDialogShow)) {
                        isShow = false;
                    }
                    return isShow;
                }
            } catch (Exception e) {
                TGRLog.printStackTrace(e);
            }
        }
        return true;
    }

    /**
     * Text and title getters return null when refresh(false) reports failure or throws.
     */
    @Override
    public String getBluetoothEnableDialogText() {
        try {
            if (mService.getAccessTokenManager().refresh(false)) {
                return mService.getAccessTokenManager().getAuthResponse().getBtOffDialogText();
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
        return null;
    }

    @Override
    public String getBluetoothEnableDialogTitle() {
        try {
            if (mService.getAccessTokenManager().refresh(false)) {
                return mService.getAccessTokenManager().getAuthResponse().getBtOffDialogTitle();
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
        return null;
    }

    /**
     * The opposite default to the enable dialog: true only when refresh(false) succeeds and the
     * flag is exactly "ON".
     */
    @Override
    public boolean getBluetoothUnsupportedDialogStatus() {
        boolean isShow = false;
        if (mService != null) {
            try {
                if (mService.getAccessTokenManager().refresh(false)) {
                    String btUnsupportedDialogShow = mService.getAccessTokenManager().getAuthResponse()
                            .getBtUnsupportedDialogShow();
                    if (!TextUtils.isEmpty(btUnsupportedDialogShow) && "ON".equals(btUnsupportedDialogShow)) {
                        isShow = true;
                    }
                    return isShow;
                }
            } catch (Exception e) {
                TGRLog.printStackTrace(e);
            }
        }
        return false;
    }

    @Override
    public String getBluetoothUnsupportedDialogText() {
        try {
            if (mService.getAccessTokenManager().refresh(false)) {
                return mService.getAccessTokenManager().getAuthResponse().getBtUnsupportedDialogText();
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
        return null;
    }

    @Override
    public String getBluetoothUnsupportedDialogTitle() {
        try {
            if (mService.getAccessTokenManager().refresh(false)) {
                return mService.getAccessTokenManager().getAuthResponse().getBtUnsupportedDialogTitle();
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
        return null;
    }

    /**
     * Same rule as the unsupported-Bluetooth dialog, using the camera flag.
     */
    @Override
    public boolean getCameraEnableDialogStatus() {
        boolean isShow = false;
        if (mService != null) {
            try {
                if (mService.getAccessTokenManager().refresh(false)) {
                    String cameraNotAllowForAppDialogShow = mService.getAccessTokenManager().getAuthResponse()
                            .getCameraNotAllowForAppDialogShow();
                    if (!TextUtils.isEmpty(cameraNotAllowForAppDialogShow)
                            && "ON".equals(cameraNotAllowForAppDialogShow)) {
                        isShow = true;
                    }
                    return isShow;
                }
            } catch (Exception e) {
                TGRLog.printStackTrace(e);
            }
        }
        return false;
    }

    @Override
    public String getCameraEnableDialogText() {
        try {
            if (mService.getAccessTokenManager().refresh(false)) {
                return mService.getAccessTokenManager().getAuthResponse().getCameraNotAllowForAppDialogText();
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
        return null;
    }

    @Override
    public String getCameraEnableDialogTitle() {
        try {
            if (mService.getAccessTokenManager().refresh(false)) {
                return mService.getAccessTokenManager().getAuthResponse().getCameraNotAllowForAppDialogTitle();
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
        return null;
    }

    /**
     * Starts scanning on a new thread. IllegalStateException is only logged, so the caller gets no
     * signal.
     */
    @Override
    public void startScanning() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    mService.startScanning(mContext);
                } catch (IllegalStateException e) {
                    TGRLog.printStackTrace(e);
                }
            }
        };
        thread.start();
    }

    @Override
    public void stopScanning() {
        if (mService != null && mContext != null) {
            mService.stopScanning(mContext);
        }
    }

    @Override
    public BeaconReceiverService getmService() {
        return mService;
    }

    /**
     * Both managers receive the handset ID; the credentials manager supplies it to the requests
     * built in this class.
     */
    @Override
    public BeaconReceiverServiceApi setHandsetId(String handsetId) {
        mService.getCredentialsManager().setHandsetId(handsetId);
        mService.getAccessTokenManager().setHandsetId(handsetId);
        return this;
    }

    @Override
    public void setOnlyFireEventClosest(boolean isOnlyFireClosestEvent) {
        mService.setOnlyFireEventClosest(isOnlyFireClosestEvent);
    }

    /**
     * Errors are printed, not thrown.
     */
    @Override
    public void updateUUIDs() {
        try {
            if (mService != null) {
                mService.getTGRUUIDManager().updateUUIDs();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setScanPeriod(long period) {
        mService.setScanPeriod(period);
    }

    @Override
    public void setBetweenScanPeriod(long period) {
        mService.setBetweenScanPeriod(period);
    }

    @Override
    public void setReceiveBeaconDataPeriod(long period) {
        mService.setReceiveBeaconDataPeriod(period);
    }

    @Override
    public AuthAppResponse getAuthAppResponse() {
        return mService.getAccessTokenManager().getAuthResponse();
    }

    @Override
    public boolean isScanning() {
        return mService.isScanning();
    }

    /**
     * I save interval date to NVM because if I save this info to memory, it will be lost when app is completed.
     */
    private void saveIntervalEndDateToNVM(Date date) {
        // Stores epoch milliseconds under IntervalEndDate. Without a context, or on error, nothing
        // is stored and the window lives only in memory.
        try {
            SharedPreferences preferences = getSharedPreferences();
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("IntervalEndDate", date.getTime());
                editor.apply();
            }
        } catch (Exception e) {

        }
    }

    /**
     * I get interval date from NVM and set value to memory variable
     */
    private void restoreIntervalEndDateFromNVM() {
        try {
            SharedPreferences preferences = getSharedPreferences();
            if (preferences != null) {
                long time = preferences.getLong("IntervalEndDate", 0);
                // A missing value reads as 0 and, like any end already in the past, leaves
                // mIntervalEndDate as it was.
                if (time < (System.currentTimeMillis())) {
                    return;
                }
                mIntervalEndDate = new Date();
                mIntervalEndDate.setTime(time);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Empties both action detail caches here and in the two list managers. The image cache and the
     * interval window are kept, so an open window still blocks fetches after clearing.
     */
    @Override
    public void clearCache() {
        try {
            mActionDetails.clear();
            mGeoFenceActionDetails.clear();
            if(mService != null){
                mService.getActionListManager().clearCache();
                mService.getGeoFenceActionListManager().clearCache();
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }
    /**
     * The timeout is a string of seconds converted to milliseconds. For example, "30" gives
     * 30000.0 for both the connection and socket timeouts. A non-numeric value throws
     * NumberFormatException to the caller.
     */
    @Override
    public void setApiTimeOut(AuthAppResponse authAppResponse) {
        mService.getServerApi().setConnectionTimeout(Double.parseDouble(authAppResponse.getApiTimeout()) * 1000);
        mService.getServerApi().setSoTimeout(Double.parseDouble(authAppResponse.getApiTimeout()) * 1000);
    }

    /**
     * Parses the pattern "yyyy-MM-dd HH:mm:ss" in the default zone; a string that does not match
     * gives null. It uses the same static formatter as getNowDate.
     */
    @Override
    public Date stringToDate(String dateString) {
        Date date = null;
        try {
            date = TIMESTAMP_FORMAT.parse(dateString);
        } catch (ParseException e) {
            TGRLog.printStackTrace(e);
        }
        return date;
    }

    public void registerListener(BeaconReceiverServiceListener listener) {
        mService.registerListener(listener);
    }
    public void unregisterListener(BeaconReceiverServiceListener listener) {
        mService.unregisterListener(listener);
    }

    /**
     * One thread per geofence log; only IOExceptions are caught and logged.
     */
    @Override
    public void sendGeofenceLogInBackground(final SetLogGeofenceRequest geofenceRequest) {
        Thread sendLogThread = new Thread() {
            @Override
            public void run() {
                try {
                    sendGeofenceLog(geofenceRequest);
                } catch (IOException e) {
                    if (mService.isLoggable(TAG, Log.ERROR)) {
                        TGRLog.e(TAG, "Failed to send a geofence log.", e);
                    }

                }
            }
        };
        sendLogThread.start();
    }

    /**
     * Same flow as sendBeaconLog for a geofence request. A null first response returns quietly,
     * and there is one retry after a token refresh. A null retry response or a non-OK status
     * throws IOException. In bulk mode the request goes to bulkLog instead of the server.
     */
    @Override
    public void sendGeofenceLog(SetLogGeofenceRequest request) throws IOException {
        if (!mService.getAccessTokenManager().refreshIfNecessary()) {
            throw new IOException("Failed to refresh the access token.");
        }
        String accessToken = mService.getAccessTokenManager().getAccessToken();
        request.setAccessToken(accessToken);

        int developerId = mService.getCredentialsManager().getDeveloperId();
        request.setDeveloperID(developerId);
        int appId = mService.getCredentialsManager().getApplicationId();
        request.setAppID(appId);
        String handsetId = mService.getCredentialsManager().getHandsetId();
        request.setHandsetID(handsetId);

        if (mService.getAccessTokenManager().getAuthResponse().getBeaconLogBulkMode() != null && mService.getAccessTokenManager().getAuthResponse().getBeaconLogBulkMode().equals("ON")) {
            bulkLog(request);
            return;
        }

        Response response = null;
        response = mService.getServerApi().SetLogGeoFence(request);

        if (response == null) {
            return;
        }
        StatusCode code = StatusCode.getByCode(response.getStatus());
        if (code == StatusCode.INVALID_ACCESS_TOKEN) {
            if (!mService.getAccessTokenManager().refresh()) {
                throw new IOException("Failed to refresh the access token.");
            }
            accessToken = mService.getAccessTokenManager().getAccessToken();
            request.setAccessToken(accessToken);
            response = mService.getServerApi().SetLogGeoFence(request);
            if (response == null) {
                throw new IOException("Response null");
            }
            code = StatusCode.getByCode(response.getStatus());
        }
        if (code != StatusCode.OK) {
            String message = String.format(
                    "Failed to send a geofence log. [%s] %s",
                    response.getStatus(),
                    response.getStatusMessage());
            if (mService.isLoggable(TAG, Log.ERROR)) {
                TGRLog.e(TAG, message);
            }
            throw new IOException(message);
        }

    }


    /**
     * Appends one record to the newline-separated buffer in the bulk_text preference and counts
     * it. At 30 records, if no upload holds the file, the buffer is appended to tgrBulkLog.txt in
     * the app files directory and cleared; otherwise the grown buffer is saved back. If the file
     * write fails, the preference keeps its previous text and the count stays at 30 or more, so
     * the next call tries the file again.
     */
    public void bulkLog(SetLogBeaconRequest raw){
        synchronized (BEACON_BULK_LOG) {

        // Reloading from preferences on each call makes the stored text, not the field, the source
        // across calls and restarts.
        SharedPreferences preferences = mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
        bulkText = preferences.getString("bulk_text","");
        SharedPreferences.Editor editor = preferences.edit();

        // A newline separates records; the first record after a flush has none before it.
        if (!bulkText.equals("")) bulkText += "\n";
        bulkText += raw.getBulkStr();
        bulkCount++;

        if (bulkCount >= 30 && !isFileUploadStart) {
            String file = mContext.getFilesDir().getPath() + "/tgrBulkLog.txt";
            java.io.FileWriter fileWriter = null;
            try {
                // Append mode keeps records from earlier flushes that sendBulkLog has not yet
                // uploaded.
                fileWriter = new java.io.FileWriter(file,true);
                fileWriter.write(bulkText);
                bulkCount = 0;
                bulkText = "";
                editor.putString("bulk_text","");
                editor.apply();
            } catch (IOException e) {
                TGRLog.printStackTrace(e);
            } finally {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                        TGRLog.printStackTrace(e);
                    }
                }
            }
        } else {
            editor.putString("bulk_text",bulkText);
            editor.apply();
        }

        }
    }

    /**
     * Joins the parts with commas. For example, ("a","b","c") gives "a,b,c"; no arguments give an
     * empty string and one argument gives itself.
     */
    public String combineLog(String... logs) {
        String combined = "";
        for (int index = 0; index < logs.length; index++) {
            combined = combined + logs[index];
            if (index != logs.length - 1) {
                combined = combined + ",";
            }
        }
        return combined;
    }

    /**
     * Gzips file1 into file2 in 1024-byte chunks and returns true once the whole input has been
     * copied. A missing input or an error while copying returns false. Closing the gzip stream in
     * finally writes its trailer, so file2 is complete only after that.
     */
    public boolean compress(String file1, String file2) {
        final int BUF_SIZE = 1024;
        InputStream in = null;
        GZIPOutputStream out = null;
        try {
            in = new FileInputStream(file1);
            out = new GZIPOutputStream(new FileOutputStream(file2));
            byte[] buf = new byte[BUF_SIZE];
            int size;
            while ((size = in.read(buf)) != -1) {
                out.write(buf, 0, size);
            }
            return true;
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    TGRLog.printStackTrace(e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    TGRLog.printStackTrace(e);
                }
            }
        }
        return false;
    }

    /**
     * Uploads the bulk log in two stages. Under the lock it claims the file with isFileUploadStart
     * and appends any text left in preferences. Outside the lock it gzips the file to
     * handsetId_stamp.gzip and uploads it with the current token; on OK it records the send time
     * and deletes the text file. The gzip copy is deleted whether or not the upload worked, so a
     * failure leaves only the text file for the next call.
     */
    @Override
    public void sendBulkLog(String handsetId) {
        SharedPreferences preferences = mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String file = mContext.getFilesDir().getPath() + "/tgrBulkLog.txt";

        synchronized (BEACON_BULK_LOG) {
            // An upload in progress owns the file until it deletes it, so a second call leaves the
            // pending text in preferences for the next upload. The flag is tested and set under
            // the lock, so bulkLog and a second call see it before this upload reads the file.
            if (isFileUploadStart) return;
            isFileUploadStart = true;
            // Text still below the 30-record flush point is moved into the file here, so the
            // upload includes it.
            bulkText = preferences.getString("bulk_text","");

            if (!bulkText.equals("")) {
                java.io.FileWriter fileWriter = null;
                try {
                    fileWriter = new java.io.FileWriter(file,true);
                    fileWriter.write(bulkText);
                    bulkCount = 0;
                    bulkText = "";
                    editor.putString("bulk_text","");
                    editor.apply();
                } catch (IOException e) {
                    TGRLog.printStackTrace(e);
                    // A failed write releases the claim and returns, leaving the text in
                    // preferences for a later call.
                    isFileUploadStart = false;
                    return;
                } finally {
                    if (fileWriter != null) {
                        try {
                            fileWriter.close();
                        } catch (IOException e) {
                            TGRLog.printStackTrace(e);
                        }
                    }
                }
            }
        }

        try {
            File tmp = new File(file);
            // No file means nothing is pending; the send time is still recorded and the claim
            // released.
            if (!tmp.exists()) {
                editor.putLong("LAST_BEACON_BULK_LOG_SENT_TIME", System.currentTimeMillis());
                editor.apply();
                isFileUploadStart = false;
                return;
            }

            // The token is read without a refresh, and there is no retry on INVALID_ACCESS_TOKEN;
            // a non-OK status just keeps the text file for a later call.
            String accessToken = mService.getAccessTokenManager().getAccessToken();

            // The archive name starts with the handset ID passed in, not the stored one.
            String compressFile = handsetId + "_" + TGRSystemInfo.getNowZipNamestamp() + ".gzip";
            file = mContext.getFilesDir().getPath() + "/" + compressFile;
            if (compress(mContext.getFilesDir().getPath() + "/tgrBulkLog.txt", file)) {
                File setBulkFile = new File(mContext.getFilesDir(), compressFile);

                try {
                    Response response = mService.getServerApi().setLogBeaconFile(setBulkFile, accessToken);
                    if (response == null) {
                       throw new IOException("Response null");
                    }
                    StatusCode code = StatusCode.getByCode(response.getStatus());
                    // bulkLog does not write the file while the flag is set, so the file deleted
                    // here holds only what was compressed.
                    if (code == StatusCode.OK) {
                        editor.putLong("LAST_BEACON_BULK_LOG_SENT_TIME", System.currentTimeMillis());
                        editor.apply();
                        new File(mContext.getFilesDir().getPath() + "/tgrBulkLog.txt").delete();
                    }
                } catch (Exception e) {
                    TGRLog.printStackTrace(e);
                }

                try {
                    if (setBulkFile.exists()) {
                        setBulkFile.delete();
                    }
                } catch (Exception e) {
                    TGRLog.printStackTrace(e);
                }

            }
            // The flag is cleared on every path after it was set, so a new upload can start next
            // time.
            isFileUploadStart = false;
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
            // Errors outside the inner tries, such as a failed token read, also release the claim.
            isFileUploadStart = false;
        }
    }
}
