/*
 * Serializable record of one action log entry: action ID and type, a distance, the beacon ID and a
 * creation time in epoch milliseconds, with helpers that format that time as text.
 */
package io.tangerine.beaconreceiver.android.sdk.db;

import java.io.Serializable;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActionLogData implements Serializable {
	private static final long serialVersionUID = 2550472589670423464L;

	public long actionId;
	public short actionType;
	public short distance;
	public long beaconId;
	private long created;

	public ActionLogData(long actionId, short actionType, short distance, long beaconId, long created) {
		this.actionId = actionId;
		this.actionType = actionType;
		this.distance = distance;
		this.beaconId = beaconId;
		// The creation time goes through the setter, so any logic added to setCreated also applies
		// at construction.
		setCreated(created);
	}

	public long getCreated() {
		return created;
	}

	public String getCreatedDate(String format) {
		// Reads created as milliseconds since the epoch and formats it with the caller's pattern
		// in the default time zone and locale. A fresh SimpleDateFormat is built on every call.
		Date date = new Date(getCreated());
		return new SimpleDateFormat(format).format(date);
	}

	public void setCreated(long created) {
		this.created = created;
	}

	@Override
	public String toString() {
		// Prints only beaconId, actionId and a year-less time with milliseconds. actionType and
		// distance are left out.
		Format df = new SimpleDateFormat("MM/dd HH:mm:ss:SSS");
		return "beaconId=" + beaconId + " actionId=" + actionId + " created="
				+ df.format(created);
	}

}
