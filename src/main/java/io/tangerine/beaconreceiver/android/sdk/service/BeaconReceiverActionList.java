/*
 * Plain data holder with public fields and no behaviour of its own. The nested records point at
 * each other by id rather than by reference: a beacon names its floor through floorId and its
 * actions through actionIds, a floor names its site through siteID, and a site its service through
 * serviceID.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

/**
 * The action list of the current store, as ActionListManager builds it from GetActionListForStoreApp.
 */
public class BeaconReceiverActionList {
    public Beacon[] beacons;
    public Action[] actions;
    public Service[] services;
    public Site[] sites;
    public Floor[] floors;
    public String lastCheckDate;

    public static class Beacon {
        public int beaconId;
        public String uuid;
        public int major;
        public int minor;
        public long floorId;
        /**
         * Values to match against Action.actionID; no map is kept, so resolving them means
         * scanning the actions array.
         */
        public long[] actionIds;
    }

    public static class Action {
        public String name;
        public long actionID;
        public String triggerTiming;
        public String triggerDistance;
        public String actionDetailHash;
        public String triggerCondition;
        public String actionType;
        public String gwSet;
        public long rssi;
    }

    public static class Service {
        public int serviceID;
        public String name;
    }

    public static class Site {
        public int siteID;
        public String name;
        public String address;
        /**
         * Coordinates are held as text, so a caller must parse them before doing any arithmetic
         * with them.
         */
        public String latitude;
        public String longitude;
        public int serviceID;
        public String inStore;
    }

    public static class Floor {
        public int floorID;
        public String name;
        public int siteID;
    }
}
