package io.tangerine.beaconreceiver.android.sdk.service;

/**
 * Whether an action fires on entering or leaving a beacon's area (server "triggerTiming").
 */
public enum BeaconAreaEventType {
    AREA_IN,
    /**
     * Chosen by the action's triggerTiming, as is AREA_IN.
     */
    AREA_OUT
}
