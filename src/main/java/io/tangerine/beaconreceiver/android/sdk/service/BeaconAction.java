/*
 * Holds the settings of one beacon-triggered action: its name, id, the area event and proximity
 * that trigger it, a detail hash, a condition string, its action type and the mGwSet string. The
 * beacon and signal strength are attached later through setters. Several getters turn a missing
 * value into a default: an empty string, ActionNull or "off". The String overloads of the trigger
 * setters parse an enum constant name and store null when parsing fails.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

import io.tangerine.beaconreceiver.android.sdk.application.ActionType;
import io.tangerine.beaconreceiver.android.sdk.application.Beacon;

public class BeaconAction {
    private String mName;
    private long mActionId;
    private BeaconAreaEventType mTriggerTiming;
    private BeaconProximity mTriggerDistance;
    private String mActionDetailHash;
    private String mTriggerCondition;
    private ActionType mActionType;
    private String mGwSet;
    private Beacon mBeacon;
    /**
     * Starts at 0 and is changed only by setrssi, because neither constructor sets it.
     */
    private long mRssi=0;

    public BeaconAction() {
    }

    /**
     * mBeacon and mRssi are not set here, so callers must set them afterwards.
     */
    public BeaconAction(String name, long actionId,
                        BeaconAreaEventType triggerTiming,
                        BeaconProximity triggerDistance,
                        String actionDetailHash,
                        String triggerCondition,
                        ActionType actionType,
                        String gwSet) {
        mName = name;
        mActionId = actionId;
        mTriggerTiming = triggerTiming;
        mTriggerDistance = triggerDistance;
        mActionDetailHash = actionDetailHash;
        mTriggerCondition = triggerCondition;
        mActionType = actionType;
        mGwSet = gwSet;
    }

    public String getActionDetailHash() {
        if (mActionDetailHash == null) {
            return "";
        }
        return mActionDetailHash;
    }

    public long getActionId() {
        return mActionId;
    }

    public ActionType getActionType() {
        if (mActionType == null) {
            return ActionType.ActionNull;
        }
        return mActionType;
    }

    public Beacon getBeacon() {
        return mBeacon;
    }

    /**
     * Unlike the other defaulting getters, this one writes "off" back into the field, so the
     * stored value stays "off" until setGwSet-style assignment through the constructor on a new
     * instance.
     */
    public String getGwSet() {
        if (mGwSet == null) {
            mGwSet = "off";
        }
        return mGwSet;
    }

    public String getName() {
        if (mName == null) {
            return "";
        }
        return mName;
    }

    /**
     * This getter and the two trigger getters below return null when unset, with no default.
     */
    public String getTriggerCondition() {
        return mTriggerCondition;
    }

    public BeaconProximity getTriggerDistance() {
        return mTriggerDistance;
    }

    public BeaconAreaEventType getTriggerTiming() {
        return mTriggerTiming;
    }

    public void setActionDetailHash(String actionDetailHash) {
        mActionDetailHash = actionDetailHash;
    }

    public void setActionId(long actionId) {
        mActionId = actionId;
    }

    public void setBeacon(Beacon beacon) {
        mBeacon = beacon;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setTriggerCondition(String triggerCondition) {
        mTriggerCondition = triggerCondition;
    }

    public void setTriggerDistance(BeaconProximity triggerDistance) {
        mTriggerDistance = triggerDistance;
    }

    /**
     * Enum.valueOf throws for a null or unknown name, and both exceptions are RuntimeExceptions,
     * so any unparsable input clears the field. For example, "unknow" gives null, because valueOf
     * is case-sensitive.
     */
    public void setTriggerDistance(String triggerDistance) {

        BeaconProximity tempTriggerDistance;
        try {
            tempTriggerDistance = BeaconProximity.valueOf(triggerDistance);
        } catch (RuntimeException e) {
            tempTriggerDistance = null;
        }
        mTriggerDistance = tempTriggerDistance;
    }

    public void setTriggerTiming(BeaconAreaEventType triggerTiming) {
        mTriggerTiming = triggerTiming;
    }

    /**
     * Parses the same way as the distance overload: "AREA_IN" maps to the constant, while
     * "area_in" or null leaves mTriggerTiming null.
     */
    public void setTriggerTiming(String triggerTiming) {

        BeaconAreaEventType tempTriggerTiming;
        try {
            tempTriggerTiming = BeaconAreaEventType.valueOf(triggerTiming);
        } catch (RuntimeException e) {
            tempTriggerTiming = null;
        }
        mTriggerTiming = tempTriggerTiming;
    }

    public long getrssi() {
        return mRssi;
    }

    public void setrssi(long rssi) {
        this.mRssi = rssi;
    }
}
