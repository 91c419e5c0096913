/*
 * Fetches the action details for a beacon with a single blocking request through the shared API
 * client, sending the caller's access token along with the device language, handset GUID and app
 * user ID.
 */
package io.tangerine.beaconreceiver.android.sdk.repository;

import io.tangerine.beaconreceiver.android.sdk.App;
import io.tangerine.beaconreceiver.android.sdk.application.HandsetId;
import io.tangerine.beaconreceiver.android.sdk.response.GetActionDetailsAppResponse;
import io.tangerine.beaconreceiver.android.sdk.utils.Util;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class ActionDetailRepository {

    public static GetActionDetailsAppResponse getActionDetailsApp(String accessToken, long beaconId) throws IOException {
        IApi api = Api.call();
        // Passes -1 for actionID and null for rssi, and Retrofit leaves a null query argument out
        // of the URL.
        Call<GetActionDetailsAppResponse> call = api.getActionDetailsApp(
                accessToken, Util.getUserLanguage(), -1L, HandsetId.getGuid(HandsetId.Type.Guid, App.getAppContext()), beaconId,
                App.appUserID(), null
        );
        // execute() blocks the calling thread, so on Android this must run off the main thread;
        // body() is null for a non-2xx response, and the status inside the body is not checked
        // here.
        Response<GetActionDetailsAppResponse> response = call.execute();
        return response.body();
    }

}
