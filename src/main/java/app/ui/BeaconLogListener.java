/*
 * Receives the beacon SDK's callbacks for area entry and exit, notifications, web view URL schemes
 * and errors. It answers each one with a DebugLogger.log call that carries no arguments. No state
 * is kept, and no event is passed on to other code.
 */
package app.ui;

import io.tangerine.beaconreceiver.android.sdk.application.BeaconReceiverListener;
import io.tangerine.beaconreceiver.android.sdk.application.ErrorType;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAction;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionDetail;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent;

import java.util.HashMap;
import java.util.Objects;

import logging.DebugLogger;

public final class BeaconLogListener implements BeaconReceiverListener {
    /**
     * Gets the area event, the action detail, the action, a parameter map and a string, and reads
     * none of them for its result.
     */
    @Override // io.tangerine.beaconreceiver.android.sdk.application.BeaconReceiverListener
    public void getURLSchemeinWebview(BeaconAreaEvent beaconAreaEvent, BeaconActionDetail beaconActionDetail, BeaconAction beaconAction, HashMap<String, Object> hashMap, String str) {
        DebugLogger.log(new Object[0]);
    }

    /**
     * The entry and exit callbacks get the area's parameter map and an index, and neither changes
     * what happens beyond the log call.
     */
    @Override // io.tangerine.beaconreceiver.android.sdk.application.BeaconReceiverListener
    public void onEnterAction(HashMap<String, Object> hashMap, int index) {
        Objects.toString(hashMap);
        DebugLogger.log(new Object[0]);
    }

    /**
     * Errors reported by the SDK are not rethrown or shown to the user; they only reach the log
     * call.
     */
    @Override // io.tangerine.beaconreceiver.android.sdk.application.BeaconReceiverListener
    public void onError(ErrorType errorType, String str) {
        Objects.toString(errorType);
        DebugLogger.log(new Object[0]);
    }

    @Override // io.tangerine.beaconreceiver.android.sdk.application.BeaconReceiverListener
    public void onExitAction(HashMap<String, Object> hashMap, int index) {
        Objects.toString(hashMap);
        DebugLogger.log(new Object[0]);
    }

    /**
     * The notification callbacks, whether the notification was received or tapped, open no screen
     * and post no event here.
     */
    @Override // io.tangerine.beaconreceiver.android.sdk.application.BeaconReceiverListener
    public void receiveNotificationParam(BeaconAreaEvent beaconAreaEvent, BeaconActionDetail beaconActionDetail, BeaconAction beaconAction, HashMap<String, Object> hashMap) {
        DebugLogger.log(new Object[0]);
    }

    @Override // io.tangerine.beaconreceiver.android.sdk.application.BeaconReceiverListener
    public void tappedNotificationWithParam(BeaconAreaEvent beaconAreaEvent, BeaconActionDetail beaconActionDetail, BeaconAction beaconAction, HashMap<String, Object> hashMap) {
        DebugLogger.log(new Object[0]);
    }
}
