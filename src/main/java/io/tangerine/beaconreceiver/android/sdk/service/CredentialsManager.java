/*
 * Mutable holder of the ids the service authenticates with. It has plain getters and setters and
 * checks no value it is given.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

/**
 * The ids the service authenticates with.
 */
public class CredentialsManager {
    /**
     * -1 marks a numeric id that has not been set yet; the two string ids start as null instead.
     */
    private int mDeveloperId = -1;
    private int mApplicationId = -1;
    private int mServiceId = -1;
    private String mHandsetId;
    private String mApiKey;

    public int getDeveloperId() {
        return mDeveloperId;
    }

    public void setDeveloperId(int developerId) {
        mDeveloperId = developerId;
    }

    public int getApplicationId() {
        return mApplicationId;
    }

    public void setApplicationId(int applicationId) {
        mApplicationId = applicationId;
    }

    public int getServiceId() {
        return mServiceId;
    }

    public void setServiceId(int serviceId) {
        mServiceId = serviceId;
    }

    public String getHandsetId() {
        return mHandsetId;
    }

    public void setHandsetId(String handsetId) {
        mHandsetId = handsetId;
    }

    public String getApiKey() {
        return mApiKey;
    }

    public void setApiKey(String apiKey) {
        mApiKey = apiKey;
    }
}
