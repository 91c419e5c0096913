/*
 * Wraps the SDK's HTTP endpoints under /2/AppSDK. GET calls build a query string, POST calls send
 * a Gson-serialized body, and all go through the request helpers inherited from CommonHttpClient.
 * Replies are decoded with Gson into typed response objects. Many methods then check the result: a
 * null parse raises IOException, a status other than "200" raises TGRException, and anything else
 * is returned. Other methods return the parsed object without checking it. Query values are joined
 * in as they are, except the date values, which go through URLEncoder. Both authApp overloads also
 * store the raw auth JSON in shared preferences.
 */
package io.tangerine.beaconreceiver.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.tangerine.beaconreceiver.android.sdk.application.ActionType;
import io.tangerine.beaconreceiver.android.sdk.application.TGRSystemInfo;
import io.tangerine.beaconreceiver.android.sdk.request.SetLogBeaconRequest;
import io.tangerine.beaconreceiver.android.sdk.request.SetLogUserInfoRequest;
import io.tangerine.beaconreceiver.android.sdk.response.AuthAppResponse;
import io.tangerine.beaconreceiver.android.sdk.response.GetActionDetailsAppResponse;
import io.tangerine.beaconreceiver.android.sdk.response.GetActionListAppResponse;
import io.tangerine.beaconreceiver.android.sdk.response.GetActionListForGeoAppResponse;
import io.tangerine.beaconreceiver.android.sdk.response.GetActionListRefreshIntervalAppResponse;
import io.tangerine.beaconreceiver.android.sdk.response.GetAppImageResponse;
import io.tangerine.beaconreceiver.android.sdk.response.GetCalibrationAppResponse;
import io.tangerine.beaconreceiver.android.sdk.response.GetUuidListAppResponse;
import io.tangerine.beaconreceiver.android.sdk.response.SetLogAppResponse;
import io.tangerine.beaconreceiver.android.sdk.response.SetLogBeaconResponse;
import io.tangerine.beaconreceiver.android.sdk.response.SetLogUserInfoResponse;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class TGRHttpClient extends CommonHttpClient {

    /**
     * Uses the Gson instance from getGson(). The url argument only labels the error message; it is
     * never requested.
     */
    private <TResponse> TResponse parseJson(String url, String json, Class<TResponse> clazz) throws IOException {
        return parseJson(getGson(), url, json, clazz);
    }

    /*
        Authentication API
     */

    public AuthAppResponse authApp(
            int developerId,
            int applicationId,
            int serviceId,
            Context context
    ) throws IOException, TGRException {
        // For example, developerId 3, applicationId 7 and serviceId 1 give
        // "/2/AppSDK/AuthApp?developerID=3&appID=7&serviceID=1".
        String path = "/2/AppSDK/AuthApp?" +
                "developerID=" + developerId + "&" +
                "appID=" + applicationId + "&" +
                "serviceID=" + serviceId;
        String json = requestGetString(path);
        // The error label is the bare endpoint, so a parse failure message does not include the
        // query string.
        AuthAppResponse response = parseJson("/2/AppSDK/AuthApp", json, AuthAppResponse.class);
        // Gson returns null for an empty body, so an empty reply ends up here rather than in the
        // JSON error.
        if (response == null) {
            throw new IOException("call api:/2/AppSDK/AuthApp,but response = null");
        } else if (!"200".equals(response.getStatus())) {
            throw new TGRException(response.getStatusMessage());
        } else {
            // Only a successful reply is saved. The raw server text is stored, not a re-serialized
            // copy of the parsed object.
            saveAuthResponse(context, json);
            return response;
        }

    }

    /**
     * Turns JsonSyntaxException into IOException carrying the url and the full response text.
     * Callers therefore handle malformed JSON as an I/O failure.
     */
    private <TResponse> TResponse parseJson(Gson gson, String url, String json, Class<TResponse> clazz) throws IOException {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            throw new IOException("The response from '" + url + "' failed to be parsed as JSON.\ncontent = " + json, e);
        }
    }
    /**
     * Same flow as the overload above, plus the handset ID and a device timestamp in the query.
     */
    public AuthAppResponse authApp(
            int developerId,
            int applicationId,
            int serviceId,
            String handsetID,
            String date,
            Context context
    ) throws IOException, TGRException {
        String path = "/2/AppSDK/AuthApp?" +
                "developerID=" + developerId + "&" +
                "appID=" + applicationId + "&" +
                "serviceID=" + serviceId+ "&" +
                "handsetID=" + handsetID+ "&" +
                "tsDevice=" + URLEncoder.encode(date, "UTF-8");
        String json = requestGetString(path);
        AuthAppResponse response = parseJson("/2/AppSDK/AuthApp", json, AuthAppResponse.class);
        if (response == null) {
            throw new IOException("call api:/2/AppSDK/AuthApp,but response = null");
        } else if (!"200".equals(response.getStatus())) {
            throw new TGRException(response.getStatusMessage());
        } else {
            saveAuthResponse(context, json);
            return response;
        }

    }

    /**
     * Writes to the private "preference_beacon_receiver" file under a fixed key, overwriting any
     * earlier value. Any exception is printed and swallowed, so authApp still returns its response
     * even if saving fails.
     */
    private void saveAuthResponse(Context context, String responseJson) {
        try {
            SharedPreferences sp = context.getSharedPreferences("preference_beacon_receiver",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("TGR_AUTH_RESPONSE_JSON", responseJson);
            // apply() queues the write asynchronously. A read made right after this call still
            // sees the new value through the same SharedPreferences instance.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the serialized request and returns the parsed reply without checking its status. The
     * result can be null for an empty body.
     */
    public SetLogBeaconResponse SetLogGeoFence(SetLogBeaconRequest request) throws IOException {
        String path;
        String json;
        String response;
        Gson gson = getGson();
        path = "/2/AppSDK/SetLogGeoFence";
        json = gson.toJson(request);
        response = requestPostString(path, json);

        // The request body is logged after the POST has already completed.
        TGRLog.i("geofence log","geofence log:"+ json);

        return parseJson(gson, path, response, SetLogBeaconResponse.class);
    }


    /**
     * Sends fixed values isFlx=0 and osType=Android, and takes osVersion from the device API
     * level. Only the detection timestamp is encoded. The reply's status is not checked.
     */
    public GetActionDetailsAppResponse getActionDetailsApp(String authToken, String locale, long tgrActionId, ActionType actionType, String handsetId, int tgrBeaconId, String developerUserId,int rssi,String date) throws IOException {
        String path = "/2/AppSDK/GetActionDetailsApp?accessToken=" + authToken +
                "&language=" + locale +
                "&actionID=" + tgrActionId +
                "&handsetID=" + handsetId +
                "&beaconID=" + tgrBeaconId +
                "&appUserID=" + developerUserId +
                "&rssi=" + rssi +
                "&isFlx=" + 0 +
                "&osType=" + "Android" +
                "&osVersion=" + Build.VERSION.SDK_INT +
                "&tsBeaconDetection=" + URLEncoder.encode(date,"UTF-8");

        String json = requestGetString(path);
        // Logs the whole raw response at debug level.
        TGRLog.d("debug", "getStrings" +json);

        return parseJson("/2/AppSDK/GetActionDetailsApp",json,GetActionDetailsAppResponse.class);
    }

    /**
     * The beaconId argument is sent as the siteID parameter. The parsed reply is returned without
     * a status check.
     */
    public GetActionDetailsAppResponse getActionDetailsForGeoFenceApp(String authToken, String locale, long tgrActionId, String handsetId, int beaconId, String developerUserId) throws IOException {
        String path;
        String json;
        path = "/2/AppSDK/GetActionDetailsForGeoFenceApp?accessToken=" + authToken +
                "&language=" + locale +
                "&actionID=" + tgrActionId +
                "&handsetID=" + handsetId +
                "&siteID=" + beaconId +
                "&appUserID=" + developerUserId;
        json = requestGetString(path);
        return parseJson("/2/AppSDK/GetActionDetailsForGeoFenceApp",json,GetActionDetailsAppResponse.class);
    }

    /**
     * Returns the parsed list without a status check, so it may be null or carry an error status.
     */
    public GetActionListAppResponse getActionListApp(String authToken, int applicationId) throws IOException {
        String path;
        String json;
        path = "/2/AppSDK/GetActionListApp?accessToken=" + authToken +
                "&appID=" + applicationId;
        json = requestGetString(path);
        return parseJson("/2/AppSDK/GetActionListApp",json,GetActionListAppResponse.class);
    }

    /**
     * The coordinates are appended using Java's default double-to-string form. For example 35.5
     * becomes "35.5", but a value below 0.001 in magnitude, such as 0.0001, becomes "1.0E-4".
     */
    public GetActionListForGeoAppResponse getActionListForGeoAppWithLatitude(
            String authToken,
            double latitude,
            double longitude
    ) throws IOException, TGRException {
        String path = "/2/AppSDK/GetActionListForGeoFenceApp";
        String json = requestGetString(path + "?accessToken=" + authToken +
                "&lat=" + latitude +
                "&long=" + longitude);
        GetActionListForGeoAppResponse response = parseJson(path, json, GetActionListForGeoAppResponse.class);
        if (response == null) {
            throw new IOException("call api:" + path + ",but response = null");
        } else if (!"200".equals(response.getStatus())) {
            // Logs before throwing so the failing call is recorded even if the caller drops the
            // exception.
            TGRLog.e("getActionList", "getActionListForGeoAppWithLatitude");
            throw new TGRException(response.getStatusMessage());
        } else {
            return response;
        }
    }

    /**
     * Declares TGRException but never throws it. The parsed reply is returned unchecked.
     */
    public GetActionListRefreshIntervalAppResponse getActionListRefreshIntervalApp(
            String authToken
    ) throws IOException, TGRException {
        String path = "/2/AppSDK/GetActionListRefreshIntervalApp";
        String json = requestGetString(path + "?accessToken=" + authToken);
        return parseJson(path, json, GetActionListRefreshIntervalAppResponse.class);
    }

    /**
     * The beacon is identified by uuid, major and minor; the uuid string is inserted unencoded.
     */
    public GetActionListAppResponse getAppActionListWithUUID(
            String authToken,
            String beaconUUID,
            int major,
            int minor
    ) throws IOException, TGRException {
        String path = "/2/AppSDK/GetAppActionList";
        String json = requestGetString(path + "?accessToken=" + authToken +
                "&uuid=" + beaconUUID + "&major=" + major + "&minor=" + minor);
        GetActionListAppResponse response = parseJson(path, json, GetActionListAppResponse.class);
        if (response == null) {
            throw new IOException("call api:" + path + ",but response = null");
        } else if (!"200".equals(response.getStatus())) {
            throw new TGRException(response.getStatusMessage());
        } else {
            return response;
        }
    }

    /**
     * Uses the raw requestGet instead of requestGetString because a successful reply is binary
     * image data, not JSON.
     */
    public GetAppImageResponse getAppImage(
            String authToken,
            int applicationId,
            int imageId
    ) throws IOException {
        String path = "/2/AppSDK/GetAppImage?" +
                "appID=" + applicationId +
                "&accessToken=" + authToken +
                "&imageID=" + imageId;
        HttpResponse response = requestGet(path);
        int statusCode = response.getStatusLine().getStatusCode();
        // On HTTP 200 there is no JSON to parse. The response object is built by hand with status
        // "200", the body bytes and the Content-Type header value.
        if (statusCode == HttpStatus.SC_OK) {
            GetAppImageResponse result = new GetAppImageResponse();
            result.setStatus("200");
            result.setStatusMessage("OK");
            result.setImageData(EntityUtils.toByteArray(response.getEntity()));
            result.setContentType(response.getFirstHeader("Content-Type").getValue());
            return result;
        } else {
            // Any other HTTP status is expected to carry a JSON error body. It is decoded and
            // returned without throwing.
            String json = EntityUtils.toString(response.getEntity(), "UTF8");
            return parseJson("/2/AppSDK/GetAppImage", json, GetAppImageResponse.class);
        }
    }

    /**
     * Same request shape as getAppActionListWithUUID, but two server codes are remapped before the
     * normal success check.
     */
    public GetActionListAppResponse getGetActionListForStoreApp(
            String authToken,
            String beaconUUID,
            int major,
            int minor
    ) throws IOException, TGRException {
        String path = "/2/AppSDK/GetActionListForStoreApp";
        String json = requestGetString(path + "?accessToken=" + authToken +
                "&uuid=" + beaconUUID + "&major=" + major + "&minor=" + minor);
        GetActionListAppResponse response = parseJson(path, json, GetActionListAppResponse.class);
        if (response == null) {
            throw new IOException("call api:" + path + ",but response = null");
        }
        // Status 30002 is treated as success by rewriting it to "200". It must happen before the
        // check below, or it would throw.
        if ("30002".equals(response.getStatus())) {
            response.setStatus("200");
        }
        // Status 30001 with exactly this message is rewritten to "400" and returned rather than
        // thrown. Callers must therefore inspect the status themselves. Any other 30001 message
        // still throws.
        if ("30001".equals(response.getStatus()) && "No beacon found for beaconID".equals(response.getStatusMessage())) {
            response.setStatus("400");
            return response;
        }
        if (!"200".equals(response.getStatus())) {
            throw new TGRException(response.getStatusMessage());
        } else {
            return response;
        }
    }

    /**
     * The same request as getGetActionListForStoreApp against the Secure endpoint, but with no
     * status remapping: any status other than "200" throws.
     */
    public GetActionListAppResponse getGetActionListForStoreAppSecure(
            String authToken,
            String beaconUUID,
            int major,
            int minor
    ) throws IOException, TGRException {
        String path = "/2/AppSDK/GetActionListForStoreAppSecure";
        String json = requestGetString(path + "?accessToken=" + authToken +
                "&uuid=" + beaconUUID + "&major=" + major + "&minor=" + minor);
        GetActionListAppResponse response = parseJson(path, json, GetActionListAppResponse.class);
        if (response == null) {
            throw new IOException("call api:" + path + ",but response = null");
        } else if (!"200".equals(response.getStatus())) {
            throw new TGRException(response.getStatusMessage());
        } else {
            return response;
        }
    }

    /**
     * Reuses the AuthAppResponse type. Unlike authApp, the result is not saved to preferences.
     */
    public AuthAppResponse getInitParamsApp(String authToken) throws IOException, TGRException {
        String path = "/2/AppSDK/GetInitParamsApp";
        String json = requestGetString(path + "?accessToken=" + authToken);
        AuthAppResponse response = parseJson(path, json, AuthAppResponse.class);
        if (response == null) {
            throw new IOException("call api:" + path + ",but response = null");
        } else if (!"200".equals(response.getStatus())) {
            throw new TGRException(response.getStatusMessage());
        } else {
            return response;
        }
    }

    /**
     * A status other than "200" returns null instead of throwing, so callers must handle a null
     * result as "no calibration".
     */
    public GetCalibrationAppResponse getRSSICalibration(
            String authToken,
            String model
    ) throws IOException, TGRException {
        String path = "/2/AppSDK/GetRSSICalibrationApp";
        String json = requestGetString(path + "?accessToken=" + authToken + "&deviceModel=" + model);
        GetCalibrationAppResponse response = parseJson(path, json, GetCalibrationAppResponse.class);
        if (response == null) {
            throw new IOException("call api:" + path + ",but response = null");
        } else if (!"200".equals(response.getStatus())) {
            return null;
        } else {
            return response;
        }
    }

    /**
     * Standard checked call: null raises IOException, a status other than "200" raises
     * TGRException.
     */
    public GetUuidListAppResponse getUuidListApp(
            String authToken
    ) throws IOException, TGRException {
        String path = "/2/AppSDK/GetUuidListApp";
        String json = requestGetString(path + "?accessToken=" + authToken);
        GetUuidListAppResponse response = parseJson(path, json, GetUuidListAppResponse.class);
        if (response == null) {
            throw new IOException("call api:" + path + ",but response = null");
        } else if (!"200".equals(response.getStatus())) {
            throw new TGRException(response.getStatusMessage());
        } else {
            return response;
        }
    }

    /**
     * Posts to the same SetLogBeacon endpoint as setLogBeacon. Unlike that method, it logs the app
     * state and enforces status "200".
     */
    public SetLogBeaconResponse sendBatteryLog(
            SetLogBeaconRequest request
    ) throws IOException, TGRException {
        String path;
        String json;
        String response;
        Gson gson = getGson();
        path = "/2/AppSDK/SetLogBeacon";
        json = gson.toJson(request);
        TGRLog.i("TGR_LOG", "TGR_LOG logType : IOT_SENSOR  app status : " + request.getAppState());
        response = requestPostString(path, json);
        SetLogBeaconResponse ret = parseJson(gson, path, response, SetLogBeaconResponse.class);
        if (ret == null) {
            throw new IOException("call api:" + path + ",but response = null");
        } else if (!"200".equals(ret.getStatus())) {
            throw new TGRException(ret.getStatusMessage());
        } else {
            return ret;
        }
    }

    /**
     * The body is the JSONObject's own string form, not Gson output. The raw reply is logged and
     * parsed without a status check.
     */
    public SetLogAppResponse setLogApp(JSONObject json) throws IOException {
        String path;
        String response;
        Gson gson = getGson();
        path = "/2/AppSDK/SetLogApp";
        response = requestPostString(path, json.toString());
        TGRLog.i("HTTP", "API RES : " + response);
        return parseJson(gson, path, response, SetLogAppResponse.class);
    }

    /**
     * Plain POST of the serialized request. The reply is returned unchecked and may be null.
     */
    public SetLogBeaconResponse setLogBeacon(SetLogBeaconRequest request) throws IOException {
        String path;
        String json;
        String response;
        Gson gson = getGson();
        path = "/2/AppSDK/SetLogBeacon";
        json = gson.toJson(request);
        response = requestPostString(path, json);
        return parseJson(gson, path, response, SetLogBeaconResponse.class);
    }

    /**
     * Uploads the given file to SetLogBeaconBulk through requestPostsFile with the auth token. The
     * parsed reply is returned unchecked.
     */
    public SetLogBeaconResponse setLogBeaconFile(File request, String authToken) throws IOException {
        String path;
        String response;
        SetLogUserInfoRequest dataRequest = new SetLogUserInfoRequest().setAccessToken(authToken);
        Gson gson = getGson();
        path = "/2/AppSDK/SetLogBeaconBulk";
        gson.toJson(dataRequest);
        response = requestPostsFile(path, request, authToken);
        return parseJson(gson, path, response, SetLogBeaconResponse.class);
    }

    /**
     * Collects device, carrier and radio details into one profile request. The reply is returned
     * without a status check.
     */
    public SetLogUserInfoResponse setUserInfoApp(String authToken, int developerId, int appId, String handsetID,
                                                 String date, String appUserId, String osVersion,
                                                 String phoneType,
                                                 String adId,
                                                 String ip,
                                                 String bundleID,
                                                 String screenSize,
                                                 String carrierName,
                                                 String carrierCountryCode,
                                                 String carrierNetworkCode,
                                                 String carrierIsoCountryCode,
                                                 String carrierAllowVOIP,
                                                 String wifi, String bt, String gps,String ssid) throws IOException {
        // Logs only the three radio-state strings before the request is built.
        TGRLog.d("debug", " wifi:" + wifi + " bt:" + bt + " gps:" + gps);
        // phoneType fills both phoneType and phonePlatform. osType is always "Android", and the
        // SDK version comes from TGRSystemInfo.
        SetLogUserInfoRequest request = new SetLogUserInfoRequest()
                .setAccessToken(authToken)
                .setDeveloperID(developerId)
                .setApplicationID(appId)
                .setHandsetID(handsetID)
                .setTsDevice(date)
                .setAppUserID(appUserId)
                .setOsType("Android")
                .setTangerineSDK(TGRSystemInfo.getTangerineSDKVer())
                .setOsVersion(osVersion)
                .setPhoneType(phoneType)
                .setPhonePlatform(phoneType)
                .setAdID(adId)
                .setIp(ip)
                .setBundleID(bundleID)
                .setScreenSize(screenSize)
                .setCarrierName(carrierName)
                .setCarrierCountryCode(carrierCountryCode)
                .setCarrierNetworkCode(carrierNetworkCode)
                .setCarrierIsoCountryCode(carrierIsoCountryCode)
                .setCarrierAllowVOIP(carrierAllowVOIP)
                .setWifi(wifi)
                .setBt(bt)
                .setGPS(gps)
                .setSSID(ssid);

        String path;
        String json;
        String response;
        Gson gson = getGson();
        // The request type is SetLogUserInfoRequest, but the endpoint is SendUserProfileApp.
        path = "/2/AppSDK/SendUserProfileApp";
        json = gson.toJson(request);
        response = requestPostString(path, json);
        return parseJson(gson, path, response, SetLogUserInfoResponse.class);
    }

}
