/*
 * Records a beacon's move from one proximity level to another, together with its identity,
 * timestamp, RSSI and beacon id. Every field is final and set once in the constructor. A null from
 * or to value is stored as NONE. getType classifies the move as AREA_IN or AREA_OUT using isAreaIn
 * and isAreaOut, which compare proximities by their enum declaration order.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

public class BeaconAreaEvent {
    private final BeaconIdentity mIdentity;
    private final BeaconProximity mFrom;
    private final BeaconProximity mTo;
    private final long mTimestamp;
    private final int mBeaconId;
    private  final int mRssi;

    public BeaconAreaEvent(BeaconIdentity identity,
                           BeaconProximity from,
                           BeaconProximity to,
                           long timestamp,
                            int rssi,int beaconId) {

        mIdentity = identity;
        mTimestamp = timestamp;
        mRssi = rssi;
        mBeaconId = beaconId;

        // Replacing null with NONE means mFrom and mTo are never null. The identity checks and the
        // compareTo calls below depend on this.
        if (from == null) {
            mFrom = BeaconProximity.valueOf("NONE");
        } else {
            mFrom = from;
        }

        if (to == null) {
            mTo = BeaconProximity.valueOf("NONE");
        } else {
            mTo = to;
        }
    }

    public int getBeaconId(){
        return  mBeaconId;
    }

    public BeaconProximity getFrom() {
        return mFrom;
    }

    public BeaconIdentity getIdentity() {
        return mIdentity;
    }

    public int getRssi() {
        return mRssi;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public BeaconProximity getTo() {
        return mTo;
    }

    public BeaconAreaEventType getType() {
        if (isAreaIn()) {
            return BeaconAreaEventType.AREA_IN;
        }
        else if (isAreaOut()) {
            return BeaconAreaEventType.AREA_OUT;
        }

        return null;
    }

    /**
     * Checks are made in order. A move from NONE is always an entry. A move to UNKNOW is otherwise
     * an exit. Otherwise, compareTo uses declaration order: if from is declared before to, the
     * move is not an entry, and if it is the same as or after to, it is an entry. For example, a
     * move from NONE to UNKNOW counts as an entry.
     */
    public boolean isAreaIn() {
        if (mFrom == BeaconProximity.NONE) {
            return true;
        }
        if (mTo == BeaconProximity.UNKNOW) {
            return false;
        }

        if (mFrom.compareTo(mTo) < 0) {
            return false;
        }

        return true;
    }

    /**
     * Applies the same three checks with opposite answers, so for every from and to pair, exactly
     * one of isAreaIn and isAreaOut is true.
     */
    public boolean isAreaOut() {
        if (mFrom == BeaconProximity.NONE) {
            return false;
        }

        if (mTo == BeaconProximity.UNKNOW) {
            return true;
        }

        if (mFrom.compareTo(mTo) < 0) {
            return true;
        }

        return false;
    }
}
