package io.tangerine.beaconreceiver.android.sdk.service;

/**
 * Distance class of a beacon, nearest first: BeaconAreaEvent compares them in this order.
 */
public enum BeaconProximity {
    /**
     * The constant order is the nearness order, so reordering changes every comparison by ordinal.
     */
    NONE,
    IMMEDIATE,
    NEAR,
    FAR,
    UNKNOW
}
