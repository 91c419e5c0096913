/*
 * Declares the SDK's HTTP endpoints for Retrofit, which turns each method into a Call against the
 * base URL configured in Api. AuthApp issues the access token that the other calls carry.
 * GetActionDetailsApp takes its inputs as query parameters. SetLogBeacon and SendUserProfileApp
 * post a request object, which the Gson converter serialises as the JSON body.
 */
package io.tangerine.beaconreceiver.android.sdk.repository;

import io.tangerine.beaconreceiver.android.sdk.request.SetLogBeaconRequest;
import io.tangerine.beaconreceiver.android.sdk.request.SetLogUserInfoRequest;
import io.tangerine.beaconreceiver.android.sdk.response.AuthAppResponse;
import io.tangerine.beaconreceiver.android.sdk.response.GetActionDetailsAppResponse;
import io.tangerine.beaconreceiver.android.sdk.response.SetLogBeaconResponse;
import io.tangerine.beaconreceiver.android.sdk.response.SetLogUserInfoResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface IApi {

    @GET("2/AppSDK/AuthApp")
    Call<AuthAppResponse> auth(
            @Query("developerID") int developerID,
            @Query("appID") int appID,
            @Query("serviceID") int serviceID,
            @Query("handsetID") String handsetID,
            @Query("tsDevice") String tsDevice);


    /**
     * Retrofit leaves any null argument here, such as a null rssi or appUserID, out of the query
     * string, while the primitive actionID and beaconID are always sent.
     */
    @GET("2/AppSDK/GetActionDetailsApp")
    Call<GetActionDetailsAppResponse> getActionDetailsApp(
            @Query("accessToken") String accessToken,
            @Query("language") String language,
            @Query("actionID") long actionID,
            @Query("handsetID") String handsetID,
            @Query("beaconID") long beaconID,
            @Query("appUserID") String appUserID,
            @Query("rssi") Integer rssi);

    @POST("2/AppSDK/SetLogBeacon")
    Call<SetLogBeaconResponse> setLogBeacon(
            @Body SetLogBeaconRequest request
    );

    @POST("2/AppSDK/SendUserProfileApp")
    Call<SetLogUserInfoResponse> sendUserProfile(
            @Body SetLogUserInfoRequest request
    );


}
