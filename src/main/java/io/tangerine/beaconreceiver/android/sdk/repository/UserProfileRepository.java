/*
 * Fills a user-profile request with the token from an auth response, the stored developer and
 * application ids, and the device GUID, then sends it synchronously. Returning normally means
 * success. An empty body or any status other than OK is thrown as an IOException that carries the
 * server's status and message.
 */
package io.tangerine.beaconreceiver.android.sdk.repository;

import io.tangerine.beaconreceiver.android.sdk.App;
import io.tangerine.beaconreceiver.android.sdk.application.HandsetId;
import io.tangerine.beaconreceiver.android.sdk.request.SetLogUserInfoRequest;
import io.tangerine.beaconreceiver.android.sdk.response.AuthAppResponse;
import io.tangerine.beaconreceiver.android.sdk.response.SetLogUserInfoResponse;
import io.tangerine.beaconreceiver.android.sdk.response.StatusCode;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import retrofit2.Response;

public class UserProfileRepository {

	/**
	 * Sends the user profile (SendUserProfileApp) with the token of the given auth response and
	 * the ids stored in preferences.
	 */
	public static void setUserInfoApp(AuthAppResponse authResponse, SetLogUserInfoRequest request)
			throws UnsupportedEncodingException, IOException {
		// These four setters overwrite whatever the caller put in the same fields; only the
		// remaining profile fields come from the caller.
		request.setAccessToken(authResponse.getAccessToken());
		request.setDeveloperID(PreferencesRepository.getDeveloperId());
		request.setApplicationID(PreferencesRepository.getApplicationId());
		request.setHandsetID(HandsetId.getGuid(HandsetId.Type.Guid, App.getAppContext()));

		// execute() runs the request synchronously on the calling thread and returns only once the
		// reply or a failure arrives.
		Response<SetLogUserInfoResponse> response = Api.call().sendUserProfile(request).execute();
		SetLogUserInfoResponse body = response.body();
		// Retrofit's body() is also null for a non-2xx HTTP reply, so HTTP errors take this branch
		// too.
		if (body == null) {
			throw new IOException("call api:sendUserProfile,but response = null");
		} else if (StatusCode.getByCode(body.getStatus()) != StatusCode.OK) {
			throw new IOException(String.format("Failed to send the user profile. [%s] %s", body.getStatus(), body.getStatusMessage()));
		}
	}
}
