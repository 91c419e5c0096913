/*
 * Serializable record of a store event: beacon, site and floor IDs, a numeric type, a name, and
 * created and modified times in epoch milliseconds. isLeft reads the type, and toString formats
 * the modified time for logging.
 */
package io.tangerine.beaconreceiver.android.sdk.db;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.Format;
import java.text.SimpleDateFormat;

public class StoreEventData implements Serializable {
	private static final long serialVersionUID = -5717859791171349062L;

	private long beaconId;
	private long siteId;
	private long floorId;
	/**
	 * Within this class only the value 3 has a meaning, tested by isLeft. Other codes are stored
	 * unchecked.
	 */
	private short type; // 3: left
	private long modified;
	private long created;
	private String name;

	public long getBeaconId() {
		return beaconId;
	}

	public long getCreated() {
		return created;
	}

	public long getFloorId() {
		return floorId;
	}

	public long getModified() {
		return modified;
	}

	public String getName() {
		return name;
	}

	public long getSiteId() {
		return siteId;
	}

	/**
	 * Returns the type of event
	 */
	public short getType() {
		return type;
	}

	/** @return true if the event type is left */
	public boolean isLeft() {
		// Any other type, including the default 0 on a new instance, gives false.
		return type == 3;
	}

	public void setBeaconId(long beaconId) {
		this.beaconId = beaconId;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public void setFloorId(long floorId) {
		this.floorId = floorId;
	}

	public void setModified(long modified) {
		this.modified = modified;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSiteId(long siteId) {
		this.siteId = siteId;
	}

	public void setType(short type) {
		this.type = type;
	}

	/**
	 * Lint flags a SimpleDateFormat built without a locale. The warning is suppressed, so the
	 * default locale applies.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public String toString() {
		// Formats modified as MM/dd HH:mm:ss:SSS in the default time zone. name and created are
		// not printed.
		Format df = new SimpleDateFormat("MM/dd HH:mm:ss:SSS");
		return "beaconId=" + getBeaconId() + " siteId=" + getSiteId() + " floorId=" + getFloorId() + " type="
				+ getType() + " modified=" + df.format(getModified());
	}

}
