/*
 * Defines the callbacks through which beacon actions, notification taps and errors reach the host
 * app; the three notification callbacks each get the area event, action detail and action along
 * with a params map.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import io.tangerine.beaconreceiver.android.sdk.service.BeaconAction;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionDetail;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent;

import java.util.HashMap;

/**
 * The host app's callbacks: actions fired by beacons, taps on their notifications, errors.
 */
public interface BeaconReceiverListener {
    void onError(ErrorType type, String message);

    /**
     * onEnterAction and onExitAction carry only the action's params map, keyed by String, and an
     * index.
     */
    void onEnterAction(HashMap<String, Object> params, int index);

    void onExitAction(HashMap<String, Object> params, int index);

    void tappedNotificationWithParam(BeaconAreaEvent event, BeaconActionDetail actionDetail,
                                     BeaconAction action, HashMap<String, Object> params);

    void receiveNotificationParam(BeaconAreaEvent event, BeaconActionDetail actionDetail,
                                  BeaconAction action, HashMap<String, Object> params);

    /**
     * The url comes as its own argument, next to the same four values the notification callbacks
     * get.
     */
    void getURLSchemeinWebview(BeaconAreaEvent event, BeaconActionDetail actionDetail,
                               BeaconAction action, HashMap<String, Object> params, String url);
}
