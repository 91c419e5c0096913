/*
 * Reads the SDK's stored IDs from the private preference file "preference_beacon_receiver",
 * opening it through the app context on every call.
 */
package io.tangerine.beaconreceiver.android.sdk.repository;

import android.content.Context;

import io.tangerine.beaconreceiver.android.sdk.App;

public class PreferencesRepository {

    public static String getAdID() {
        return App.getAppContext().getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE)
                .getString("ADID", "");
    }

    /**
     * Each int ID reads as -1 when its key has never been stored, and getAdID returns an empty
     * string in that case.
     */
    public static int getApplicationId() {
        return App.getAppContext().getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE)
                .getInt("APPLICATION_ID", -1);
    }

    public static int getDeveloperId() {
        return App.getAppContext().getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE)
                .getInt("DEVELOPER_ID", -1);
    }

    public static int getServiceId() {
        return App.getAppContext().getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE)
                .getInt("SERVICE_ID", -1);
    }

}
