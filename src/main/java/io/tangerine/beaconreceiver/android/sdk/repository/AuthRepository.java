/*
 * Requests a fresh access token from the AuthApp endpoint. It sends the developer, application and
 * service IDs stored in preferences, the handset GUID and the current UTC timestamp. A network
 * error, a missing body and a non-200 status each end in an exception, so a returned response
 * always carries status "200".
 */
package io.tangerine.beaconreceiver.android.sdk.repository;

import io.tangerine.beaconreceiver.android.sdk.App;
import io.tangerine.beaconreceiver.android.sdk.TGRException;
import io.tangerine.beaconreceiver.android.sdk.application.HandsetId;
import io.tangerine.beaconreceiver.android.sdk.application.TGRSystemInfo;
import io.tangerine.beaconreceiver.android.sdk.response.AuthAppResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit2.Call;
import retrofit2.Response;

public class AuthRepository {
    private static final String TAG = "AuthRepository";

    public static AuthAppResponse auth() throws IOException, TGRException {
        String tsDevice;
        try {
            // UTF-8 is always available on the JVM, so this checked exception cannot occur in
            // practice and is rethrown unchecked.
            tsDevice = URLEncoder.encode(TGRSystemInfo.getNowTimesatmpUTC(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        IApi api = Api.call();
        Call<AuthAppResponse> call = api.auth(
                PreferencesRepository.getDeveloperId(),
                PreferencesRepository.getApplicationId(),
                PreferencesRepository.getServiceId(),
                HandsetId.getGuid(HandsetId.Type.Guid, App.getAppContext()),
                tsDevice
        );
        Response<AuthAppResponse> response = call.execute();
        AuthAppResponse body = response.body();
        // Retrofit gives a null body for a non-2xx HTTP response as well as for an empty one.
        if (body == null) {
            throw new IOException("call api:auth,but response = null");
        } else if (!"200".equals(body.getStatus())) {
            throw new TGRException(body.getStatusMessage());
        }
        return body;
    }

}
