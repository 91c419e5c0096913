/*
 * Assembles a beacon action log from an area event, an action detail and the current device state,
 * then posts it to SetLogBeacon on a new thread. sendActionLog does all the gathering on the
 * caller's thread and does not wait for the network. In the background, sendBeaconLog fetches a
 * fresh token through AuthRepository, adds the stored credentials, posts the log and turns any bad
 * result into an IOException, which sendBeaconLogInBackground only logs.
 */
package io.tangerine.beaconreceiver.android.sdk.repository;

import android.content.Context;
import android.content.SharedPreferences;

import io.tangerine.beaconreceiver.android.sdk.App;
import io.tangerine.beaconreceiver.android.sdk.TGRException;
import io.tangerine.beaconreceiver.android.sdk.application.HandsetId;
import io.tangerine.beaconreceiver.android.sdk.application.TGRSystemInfo;
import io.tangerine.beaconreceiver.android.sdk.request.SetLogBeaconRequest;
import io.tangerine.beaconreceiver.android.sdk.response.AuthAppResponse;
import io.tangerine.beaconreceiver.android.sdk.response.SetLogBeaconResponse;
import io.tangerine.beaconreceiver.android.sdk.response.StatusCode;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionDetail;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconProximity;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;
import io.tangerine.beaconreceiver.android.sdk.utils.Util;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class LogRepository {
	private static final String TAG = "LogRepository";

	/**
	 * event, detail and floorId may be null, but logType must not be, because equals is called on
	 * it.
	 */
	public static void sendActionLog(BeaconAreaEvent event, BeaconActionDetail detail, Integer beaconId, Long floorId, long siteId, String logType, String actionTime) {

		String tsActionExec;
		// A null actionTime stamps the action with the current UTC time, including milliseconds.
		if (actionTime == null) {
			tsActionExec = TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC();
		} else {
			tsActionExec = actionTime;
		}

		// 0 means no action and keeps actionID off the request. A detail whose actionId is -1
		// falls back to its LjActionID, so actionId -1 with LjActionID 42 logs 42.
		long actionId = 0L;
		if (detail != null) {
			actionId = detail.getActionId();
			if (actionId == -1L) {
				actionId = detail.getLjActionID();
			}
		}
		if (logType.equals("")) {
			logType = "BEACON";
		}

		// This is the same private preference file that PreferencesRepository reads, and its ADID
		// entry, or an empty string, is the default adID.
		SharedPreferences prefs = App.getAppContext().getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);


		String appState = TGRSystemInfo.getAppState(Util.isMe(App.getAppContext()));

		String androidVer = TGRSystemInfo.getAndroidVersion();
		String modelName = TGRSystemInfo.getModelName();
		String deviceId = prefs.getString("ADID", "");
		if (detail != null) {
			if (detail.getAdID() != null) {
				if (!detail.getAdID().equals("")) {
					deviceId = detail.getAdID();
				}
			}
		}
		String ip = Util.ipAddress();
		String bundleID = TGRSystemInfo.getBundleId(App.getAppContext());
		String scs = Util.screenSize();
		String wifi;
		if (Util.wifiCheck()) {
			wifi = "ON";
		} else {
			wifi = "OFF";
		}
		String gps = Util.locStatus(App.getAppContext());
		String bt;
		if (Util.bluetoothCheck()) {
			bt = "ON";
		} else {
			bt = "OFF";
		}
		String wifiName = Util.getWifiName(App.getAppContext());

		// Device coordinates are always sent as zero, formatted with %f in the default locale.
		String latDevice = String.format("%f", 0.0D);
		String longDevice = String.format("%f", 0.0D);

		// tsDevice is the moment the request is built, while tsActionExec is the action's own
		// time, so the two differ when actionTime was given.
		SetLogBeaconRequest request = new SetLogBeaconRequest()
				.setLogType(logType)
				.setApplicationVersion(App.getAppVer())
				.setAppUserID(App.appUserID())
				.setTsDevice(TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC())
				.setLatDevice(latDevice)
				.setLongDevice(longDevice)
				.setOsType("Android")
				.setTangerineSDK(TGRSystemInfo.getTangerineSDKVer())
				.setOsVersion(androidVer)
				.setPhoneType(modelName)
				.setPhonePlatform(modelName)
				.setAdID(deviceId)
				.setIp(ip)
				.setBundleID(bundleID)
				.setScreenSize(scs)
				.setWifi(wifi)
				.setBt(bt)
				.setGPS(gps)
				.setSSID(wifiName)
				.setTsActionExec(tsActionExec)
				.setAppState(appState)
				.setSiteId(siteId)
				.setLogType(logType);


		// Without an event only the beacon ID is set, and the trigger distance, UUID, major and
		// minor stay unset.
		if (event != null) {
			BeaconProximity proximity = event.getTo();
			String beaconUUID = event.getIdentity().getUUID().toString();
			int major = event.getIdentity().getMajor();
			int minor = event.getIdentity().getMinor();
			request
					.setTriggerDistance(Util.convertProximityName(proximity))
					.setUuid(beaconUUID)
					.setMajor(String.valueOf(major))
					.setMinor(String.valueOf(minor))
					.setBeaconID(beaconId);
		} else {
			request.setBeaconID(beaconId);
		}

		if (floorId != null) {
			request.setFloorID(floorId);
		}

		if (actionId != 0) {
			request.setActionID(actionId);
		}

		sendBeaconLogInBackground(request);
	}

	/**
	 * Authenticates before every send, so each log carries a newly issued token, and a rejected
	 * auth becomes an IOException so the thread handles a single exception type.
	 */
	private static void sendBeaconLog(SetLogBeaconRequest request) throws IOException {
		AuthAppResponse authResponse;
		try {
			authResponse = AuthRepository.auth();
		} catch (TGRException e) {
			throw new IOException("Failed to refresh the access token.");
		}

		request.setAccessToken(authResponse.getAccessToken());
		request.setDeveloperID(PreferencesRepository.getDeveloperId());
		request.setAppID(PreferencesRepository.getApplicationId());
		request.setServiceID(PreferencesRepository.getServiceId());
		request.setHandsetID(HandsetId.getGuid(HandsetId.Type.Guid, App.getAppContext()));

		IApi api = Api.call();
		Call<SetLogBeaconResponse> call = api.setLogBeacon(request);
		Response<SetLogBeaconResponse> response = call.execute();
		SetLogBeaconResponse body = response.body();
		// A missing body (an error status or an empty response) is reported as an I/O failure.
		if (body == null) {
			throw new IOException("call api:setLogBeacon,but response = null");
		}

		// An invalid token is reported on its own; any other non-OK status is also written to the
		// error log with the server's status and message.
		StatusCode statusCode = StatusCode.getByCode(body.getStatus());
		if (statusCode == StatusCode.INVALID_ACCESS_TOKEN) {
			throw new IOException("Failed to refresh the access token.");
		} else if (statusCode != StatusCode.OK) {
			String errMessage = String.format("Failed to send a beacon log. [%s] %s", body.getStatus(), body.getStatusMessage());
			TGRLog.e(TAG, errMessage);
			throw new IOException(errMessage);
		}
	}

	/**
	 * Each log gets its own thread and is not retried, and a failure is only written to the error
	 * log, never reported back to the caller.
	 */
	private static void sendBeaconLogInBackground(final SetLogBeaconRequest request) {
		new Thread() {
			@Override
			public void run() {
				try {
					sendBeaconLog(request);
				} catch (IOException e) {
					TGRLog.e(TAG, "Failed to send a beacon log.", e);
				}
			}
		}.start();
	}
}
