/*
 * Builds the Retrofit client that every repository uses and keeps it for the life of the process.
 * It combines an OkHttp client (10 s connect timeout, retries on connection failure), a lenient
 * Gson converter and the base URL from TGRSystemInfo. Callers get the client through call(), which
 * creates it on first use and returns the same instance after that.
 */
package io.tangerine.beaconreceiver.android.sdk.repository;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.tangerine.beaconreceiver.android.sdk.application.TGRSystemInfo;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Api {
    private static IApi api;

    /**
     * Because creation is lazy, the base URL is read only on the first call, and later changes to
     * it do not reach the cached client.
     */
    public static IApi call() {
        if (api == null) {
            api = createApi();
        }
        return api;
    }

    private static OkHttpClient createHttpClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Requests carry access tokens, so their contents are not logged.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true);
        return builder.build();
    }

    private static IApi createApi() {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        Retrofit retrofit = new Retrofit
                .Builder()
                .baseUrl(TGRSystemInfo.getURL() + "/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(Api.createHttpClient())
                .build();
        return retrofit.create(IApi.class);

    }
}
