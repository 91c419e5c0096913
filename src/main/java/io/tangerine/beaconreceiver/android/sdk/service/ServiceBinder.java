package io.tangerine.beaconreceiver.android.sdk.service;

import android.os.Binder;

/**
 * The local binder BeaconReceiverService returns: it hands its ApiImpl to the bound client.
 */
public class ServiceBinder extends Binder {
    private final ApiImpl mApi;

    public ServiceBinder(ApiImpl api) {
        mApi = api;
    }

    /**
     * Always the same ApiImpl, so every client bound through this binder shares one API object.
     */
    public ApiImpl getApi() {
        return mApi;
    }
}
