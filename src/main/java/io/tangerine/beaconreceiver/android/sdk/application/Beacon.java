/*
 * Holds one beacon's identifiers and the site and floor it belongs to; most values are fixed at
 * construction, while inStore, siteId and floorId can change later.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

/**
 * A beacon of the action list with the site and floor it stands in.
 */
public class Beacon {
    private final String uuid;
    /**
     * beaconId, major and minor are ints; uuid is kept as the string given, not parsed.
     */
    private final int beaconId;
    private final int major;
    private final int minor;
    private final String siteName;
    private final String siteAddress;
    private final String sectionName;
    private final String siteGPS;
    /**
     * inStore is the one constructor value with a setter; any string, null included, is stored.
     */
    private String inStore;
    /**
     * siteId and floorId are not constructor arguments, so they stay 0 until their setters run.
     */
    private long siteId;
    private long floorId;

    /**
     * @param building  the site's name
     * @param city      the site's address
     * @param floorName the floor's name
     * @param position  the site's "latitude:longitude"
     */
    public Beacon(String uuid, int beaconId, int major, int minor, String building, String city,
                  String floorName, String position, String inStore) {
        this.uuid = uuid;
        this.beaconId = beaconId;
        this.major = major;
        this.minor = minor;
        this.siteName = building;
        this.siteAddress = city;
        this.sectionName = floorName;
        this.siteGPS = position;
        this.inStore = inStore;
    }

    public String getUuid() {
        return uuid;
    }

    public int getBeaconId() {
        return beaconId;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getSiteAddress() {
        return siteAddress;
    }

    public String getSectionName() {
        return sectionName;
    }

    /**
     * The position text is returned as stored, with no parsing into numbers.
     */
    public String getSiteGPS() {
        return siteGPS;
    }

    public String getInStore() {
        return inStore;
    }

    public void setInStore(String inStore) {
        this.inStore = inStore;
    }

    public long getSiteId() {
        return siteId;
    }

    public void setSiteId(long siteId) {
        this.siteId = siteId;
    }

    public long getFloorId() {
        return floorId;
    }

    public void setFloorId(long floorId) {
        this.floorId = floorId;
    }
}
