package io.tangerine.beaconreceiver.android.sdk.data;

/**
 * Fields are public and mutable, so callers may change counts and timestamps directly without
 * going through the constructor.
 */
public class InStoreBeacon {

	/** beacon ID */
	public int beaconId;
	/** site ID */
	public long siteId;
	/** Floor ID */
	public long floorId;
	/** The last detected timestamp */
	public long lastDetected;
	/** The detection count */
	public int detectCount;
	/** The RS value */
	public long rssValue;

	/**
	 * Parameter order is beaconId, floorId, siteId, which differs from the field declaration
	 * order; swapping the two longs compiles silently.
	 */
	public InStoreBeacon(int beaconId, long floorId, long siteId, long lastDetected, int detectCount, long rssValue) {
		this.beaconId = beaconId;
		this.floorId = floorId;
		this.siteId = siteId;
		this.lastDetected = lastDetected;
		this.detectCount = detectCount;
		this.rssValue = rssValue;
	}
}
