package io.tangerine.beaconreceiver.android.sdk.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import io.tangerine.beaconreceiver.android.sdk.App;
import io.tangerine.beaconreceiver.android.sdk.TGRException;
import io.tangerine.beaconreceiver.android.sdk.application.ErrorType;
import io.tangerine.beaconreceiver.android.sdk.application.TGRSystemInfo;
import io.tangerine.beaconreceiver.android.sdk.response.AuthAppResponse;
import io.tangerine.beaconreceiver.android.sdk.response.StatusCode;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.util.Date;

/**
 * Manages the access token to make Tangerine APIs.
 *
 */
class AccessTokenManager {
    // region Contants - - - - - - - - - - - - - - - - - - -

    public static final String TAG = "AccessTokenManager";

    /**
     * The margin in milliseconds to safely check the expiration.
     * The access token is treaded as expired on the SDK side in prior to the actual expiration time
     * by this margin.
     */
    protected static final int EXPIRATION_MARGIN = 300 * 1000; // 5min

    // endregion Contants - - - - - - - - - - - - - - - - - - -

    // region Fields - - - - - - - - - - - - - - - - - - -

    /** Lock object for isValid() */
    private static final Object VALIDITY_CHECK_LOCK = new Object();

    /** Lock object for access token fetch */
    private static final Object TOKEN_FETCH_LOCK = new Object();

    private final BeaconReceiverService mService;

    /**
     * The current access token.
     */
    private String mAccessToken;

    /**
     * The expiration date of the current access token.
     */
    private long mAccessTokenExpirationDate;

    /**
     * The auth response.
     */
    private AuthAppResponse authResponse;

    /**
     * The InitParams update time.
     */
    private long mInitParamsUpdateTime;

    private String handsetId;

    private Context mContext;

    // endregion Fields - - - - - - - - - - - - - - - - - - -

    // region Constructor - - - - - - - - - - - - - - - - - - -

    public AccessTokenManager(BeaconReceiverService service) {
        this.mService = service;
    }

    // endregion Constructor - - - - - - - - - - - - - - - - - - -

    // region Accessors - - - - - - - - - - - - - - - - - - -

    /**
     * Gets the access token.
     */
    public String getAccessToken() {
        return mAccessToken;
    }

    /**
     * Sets the access token.
     */
    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    /**
     * Gets the expiration date of access token.
     */
    public long getAccessTokenExpirationDate() {
        return mAccessTokenExpirationDate;
    }

    /**
     * Sets the expiration date of access token.
     */
    public void setAccessTokenExpirationDate(long accessTokenExpirationDate) {
        this.mAccessTokenExpirationDate = accessTokenExpirationDate;
    }

    /**
     * Gets the auth response.
     */
    public AuthAppResponse getAuthResponse() {
        return authResponse;
    }

    public void setAuthResponse(AuthAppResponse authResponse) {
        this.authResponse = authResponse;
    }

    public String getHandsetId() {
        return handsetId;
    }

    public void setHandsetId(String handsetId) {
        this.handsetId = handsetId;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Gets the init params update time.
     */
    public long getInitParamsUpdateTime() {
        return mInitParamsUpdateTime;
    }

    /**
     * Sets the init params update time.
     */
    public void setInitParamsUpdateTime(long initParamsUpdateTime) {
        this.mInitParamsUpdateTime = initParamsUpdateTime;
    }
    // endregion Accessors - - - - - - - - - - - - - - - - - - -

    // region Auth & Refresh - - - - - - - - - - - - - - - - - - -

    /**
     * Obtains the access token.
     */
    public boolean refresh(boolean ifForce) {
        // requests new token
        if (ifForce) {
            return refresh();
        } else {
            return refreshIfNecessary();
        }
    }

    /**
     * Refreshes the acccess token.
     */
    public boolean refresh() {
        // The token the caller has, which the server may just have refused.
        String callerToken = mAccessToken;

        // Only one thread at a time may talk to the auth server. A caller that waited here
        // re-checks validity first, so a burst of expired-token callers triggers a single authApp
        // request.
        synchronized (TOKEN_FETCH_LOCK) {

            // isValid() takes VALIDITY_CHECK_LOCK inside TOKEN_FETCH_LOCK. Always take the two
            // locks in this order so that no thread ever holds them the other way round.
            if (isValid() && !TextUtils.equals(mAccessToken, callerToken)) { // check once more inside the lock
                // someone got the access token and refreshed
                return true;
            }

            // Being offline only reports an error to the listener. The request below is still
            // attempted, and its failure is reported again through the catch block.
            if (!Net.isConnected(mService)) {
                // network is not connected
                pushExceptionToListener(new TGRException("Cannot refresh the access token because the network is not connected."));
            }

            try {
                int developerId = mService.getCredentialsManager().getDeveloperId();
                int applicationId = mService.getCredentialsManager().getApplicationId();
                int serviceId = mService.getCredentialsManager().getServiceId();

                AuthAppResponse authResponse;
                // With a handset id, the request also carries the client's current UTC timestamp.
                // Without one, the shorter authApp overload is used.
                if (getHandsetId() != null) {
                    String clientTime = TGRSystemInfo.getNowTimesatmpUTC();
                    authResponse = mService.getServerApi().authApp(developerId, applicationId, serviceId, getHandsetId(), clientTime, mContext);
                } else {
                    authResponse = mService.getServerApi().authApp(developerId, applicationId, serviceId, mContext);
                }
                setAuthResponse(authResponse);

                // The server gives the API timeout in seconds as a string, for example "30"
                // becomes 30000 ms. A missing or non-numeric value throws here, before any token
                // field is updated, so refresh() returns false and the old token stays in place.
                double timeout = Double.parseDouble(getAuthResponse().getApiTimeout());
                mService.getServerApi().setConnectionTimeout(timeout * 1000); //ms
                mService.getServerApi().setSoTimeout(timeout * 1000); //ms

                String token = getAuthResponse().getAccessToken();
                // The TTL is treated as milliseconds. The expiry below is moved forward by
                // EXPIRATION_MARGIN: a TTL of 3600000 gives an expiry 55 minutes from now, not 60.
                int expiresIn = getAuthResponse().getAccessTokenttl(); // ms

                // subtract the expiration margin
                long expiration = (System.currentTimeMillis() + expiresIn) - EXPIRATION_MARGIN;
                if (mService.isLoggable(TAG, Log.DEBUG)) {
                    String.format("Access token refreshed\n  access token = %s\n  ttl = %d\n  expiration date = %s", token, expiresIn, new Date(expiration));
                }

                // Cached beacon data is cleared before the new token is stored, so that data
                // fetched with the old token is not reused.
                App.getInstance().clearBeaconDataForNearbyBeaconAPI();

                // update the fields
                this.mAccessToken = token;
                // The expiry is persisted next to the token data so that setUpAuthData() can
                // restore it after a restart. When no Context has been set, nothing is persisted
                // and the listener is not notified.
                this.mAccessTokenExpirationDate = expiration;
                this.mInitParamsUpdateTime = getAuthResponse().getInitParamsUpdateTime();

                // get current foreground service setting
                SharedPreferences sp = getSharedPreferences();
                // "OFF" is the default for both the stored setting and a server value that is
                // empty or missing.
                String previousSetting = "OFF";
                String newSetting = "OFF";

                if (sp != null) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong("TGR_AUTH_TOKEN_EXPIRATION_DATE", this.mAccessTokenExpirationDate);

                    // store current foreground service setting
                    previousSetting = sp.getString("IS_FOREGROUND_SERVICE", "OFF");

                    // retrieve new foreground service setting
                    if (!TextUtils.isEmpty(getAuthResponse().getForeGroundService())) {
                        newSetting = getAuthResponse().getForeGroundService();
                    }

                    // store new foreground service setting
                    editor.putString("IS_FOREGROUND_SERVICE", newSetting);
                    editor.apply();

                    // notify access token and foreground service settings change
                    if (mService.getBeaconReceiverServiceListener() != null) {
                        // Listeners are called while TOKEN_FETCH_LOCK is still held. A listener
                        // that calls refresh() on the same thread re-enters the lock, because Java
                        // monitors are reentrant.
                        mService.getBeaconReceiverServiceListener().onAccessTokenRefreshed(token, expiration);
                        mService.getBeaconReceiverServiceListener().onForegroundServiceChange(previousSetting, newSetting, getAuthResponse().getForegroundServiceTitle(), getAuthResponse().getForegroundServiceText());
                    }
                }

                return true;
            } catch (Exception e) {
                // generic exception
                pushExceptionToListener(new TGRException(e));
            }

        }

        // Reached only when an exception was caught. Every successful path returns true inside the
        // lock.
        return false;
    }

    /**
     * Checks if access token is expired.
     */
    public boolean isExpired() {
        // The stored date already has EXPIRATION_MARGIN subtracted, so this reports expired about
        // five minutes before the server would. A date of 0, never set, always counts as expired.
        return mAccessTokenExpirationDate < System.currentTimeMillis(); // expired
    }

    /**
     * Refreshes the acccess token if the current one is already expired or about to expire.
     */
    public boolean refreshIfNecessary() {
        if (isValid()) {
            // still valid
            return true;
        }

        return refresh();
    }

    private void setUpAuthData() {
        // Lazy restore: runs only while no token is held in memory. It loads the last persisted
        // auth response and its stored expiry. When the JSON or the Context is missing, the fields
        // stay empty.
        if (TextUtils.isEmpty(mAccessToken)) {
            authResponse = fetchAuthAppResponseFromPreference();
            if (authResponse != null) {
                // update access token and ttl
                mAccessToken = authResponse.getAccessToken();
                // update client settings
                mInitParamsUpdateTime = authResponse.getInitParamsUpdateTime();
                SharedPreferences sp = getSharedPreferences();
                if(sp!=null) {
                    // If the expiry key is absent, the default of 0 makes the restored token count
                    // as expired at once.
                    mAccessTokenExpirationDate = sp.getLong("TGR_AUTH_TOKEN_EXPIRATION_DATE", 0);
                }
            }
        }
    }

    /**
     * The init-params response carries no token data. The token, TTL and UUIDs are copied from the
     * current auth response before the new response replaces it.
     */
    private void updateInitParamToAuthAppResponse(AuthAppResponse authResponse) {
        try {
            if (authResponse == null) return;

            authResponse.setAccessToken(getAuthResponse().getAccessToken());
            // update api access token
            App.getInstance().setApiAccessToken(getAuthResponse().getAccessToken());

            authResponse.setAccessTokenttl(getAuthResponse().getAccessTokenttl());

            App.getInstance().setAPIAccessTokenTTL(getAuthResponse().getAccessTokenttl());

            authResponse.setUuids(getAuthResponse().getUuids());
            setAuthResponse(authResponse);

            // The JSON is taken after setAuthResponse(), so the persisted copy already includes
            // the token fields copied above.
            String authResponseJsonString = getGson().toJson(authResponse);
            double timeout = Double.parseDouble(getAuthResponse().getApiTimeout());
            mService.getServerApi().setConnectionTimeout(timeout * 1000); //ms
            mService.getServerApi().setSoTimeout(timeout * 1000); //ms
            // update init params update time
            mInitParamsUpdateTime = getAuthResponse().getInitParamsUpdateTime();

            SharedPreferences sp = getSharedPreferences();
            if(sp!=null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(
                        "TGR_AUTH_RESPONSE_JSON",
                        authResponseJsonString
                );

                // store current foreground service setting
                String previousSetting = sp.getString("IS_FOREGROUND_SERVICE", "OFF");
                String newSetting = "OFF";

                // Unlike refresh(), this checks only for null. An empty string from the server is
                // stored as the new setting rather than "OFF".
                if (getAuthResponse().getForeGroundService() != null) {
                    newSetting = getAuthResponse().getForeGroundService();
                }

                editor.putString("IS_FOREGROUND_SERVICE", newSetting);
                editor.apply();

                // notify init param update
                if (mService.getBeaconReceiverServiceListener() != null) {
                    mService.getBeaconReceiverServiceListener().onInitParamRefreshed();
                    mService.getBeaconReceiverServiceListener().onForegroundServiceChange(previousSetting, newSetting, getAuthResponse().getForegroundServiceTitle(), getAuthResponse().getForegroundServiceText());
                }
            }
        } catch (Exception e) {
            // Every failure here is only logged. The caller still returns true, because the server
            // status was OK.
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Check if the current access token is valid or not.
     */
    public boolean isValid() {
        // setUpAuthData() both reads and writes the token fields, so this lock keeps concurrent
        // restores from interleaving.
        synchronized (VALIDITY_CHECK_LOCK) {
            setUpAuthData();
            return mAccessToken != null && !isExpired();
        }
    }

    /**
     * Refresh the init params.
     *
     * @return True if update was successful
     */
    public boolean refreshInitParams(long serverUpdateTime) throws TGRException {

        try {
            // With no valid token, a full refresh() is done instead. That refresh also updates
            // mInitParamsUpdateTime from the auth response.
            if (!isValid()) {
                return refresh();
            }

            StatusCode status;

            synchronized (TOKEN_FETCH_LOCK) {

                // Another thread may have updated the init params while this one waited for the
                // lock.
                if (isInitParamValid(serverUpdateTime)) {
                    // init params is still valid
                    return true;
                }

                String token = getAccessToken();
                AuthAppResponse response = mService.getServerApi().getInitParamsApp(token);

                if (response != null) {
                    status = StatusCode.getByCode(response.getStatus());
                    if (status == StatusCode.OK) {
                        // update client settings
                        updateInitParamToAuthAppResponse(response);
                        return true;
                    }
                } else {
                    throw new TGRException("Invalid init params response from server");
                }

            }

            /*
             * - Invalid access token
             * - Failed to get the expected response
             */
            if (status == StatusCode.INVALID_ACCESS_TOKEN) {
                boolean success = mService.getAccessTokenManager().refresh();
                if (!success) {
                    throw new TGRException("Failed to refresh the access token.");
                }
            } else {
                throw new TGRException("Failed to fetch init params");
            }

            return true;
        } catch (Exception e) {
            // Every exception, including the TGRException thrown above, is logged and replaced by
            // one generic TGRException. The original message is kept only in the log.
            TGRLog.printStackTrace(e);
        }
        throw new TGRException("Invalid init params response from server");
    }

    public boolean isInitParamValid(long serverUpdateTime) {
        try {
            // The parameters count as current when the stored update time is at least
            // serverUpdateTime.
            return this.mInitParamsUpdateTime >= serverUpdateTime;
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
        return false;
    }

    private Gson getGson() {
        // The custom adapter is needed so that BeaconActionDetail fields inside the stored auth
        // response are written and read under the same JSON keys as the server's format.
        return new GsonBuilder().setPrettyPrinting()
                .registerTypeAdapter(BeaconActionDetail.class, new ActionDetailAdapter())
                .create();
    }

    /**
     * Returns null when there is no Context, no stored JSON, or malformed JSON. Other exceptions
     * are not caught.
     */
    private AuthAppResponse fetchAuthAppResponseFromPreference() {
        try {
            Gson gson = getGson();
            SharedPreferences sp = getSharedPreferences();
            if(sp!=null) {
               String authResponseJsonString = sp.getString("TGR_AUTH_RESPONSE_JSON", "");
                if (TextUtils.isEmpty(authResponseJsonString)) return null;
                return gson.fromJson(authResponseJsonString, AuthAppResponse.class);

            }
        } catch (JsonSyntaxException e) {
            TGRLog.printStackTrace(e);
        }
        return null;
    }

    private SharedPreferences getSharedPreferences() {
        if(mContext != null) {
            return mContext.getSharedPreferences(
                    "preference_beacon_receiver",
                    Context.MODE_PRIVATE
            );
        }
        return null;
    }

    private void pushExceptionToListener(TGRException e) {
        if (mService.getBeaconReceiverServiceListener() != null) {
            mService.getBeaconReceiverServiceListener().onException(ErrorType.NetworkAuth, e);
        }
    }

    // endregion Auth & Refresh - - - - - - - - - - - - - - - - - - -

}
