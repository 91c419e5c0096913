/*
 * Serializable row object for the application activity log. Its fields mirror the columns _id,
 * eventData, latDevice, longDevice, status and tsDevice defined in
 * ApplicationActivityLogDao.TableSchema. It can be built empty and filled through setters, or
 * built with every field except _id.
 */
package io.tangerine.beaconreceiver.android.sdk.db;

import java.io.Serializable;

/**
 * Application Activity Log Data
 *
 */
public class ApplicationActivityLogData implements Serializable {

	private static final long serialVersionUID = 3668083512991541485L;

	/**
	 * No constructor sets _id, so it stays 0 until set_id assigns it. The matching table column is
	 * an autoincrement primary key.
	 */
	private long _id;
	private String eventData;
	private double latDevice;
	private double longDevice;
	private int status;
	/**
	 * Kept as a string to match the TEXT column, and no format is checked.
	 */
	private String tsDevice;

	public ApplicationActivityLogData() {}

	/**
	 * Coordinates are stored as given, with no range check on latitude or longitude.
	 */
	public ApplicationActivityLogData(String eventData, double latDevice, double longDevice, int status, String tsDevice) {
		this.eventData = eventData;
		this.latDevice = latDevice;
		this.longDevice = longDevice;
		this.status = status;
		this.tsDevice = tsDevice;
	}

	public String getEventData() {
		return this.eventData;
	}

	public double getLatDevice() {
		return this.latDevice;
	}

	public double getLongDevice() {
		return this.longDevice;
	}

	public int getStatus() {
		return this.status;
	}

	public String getTsDevice() {
		return this.tsDevice;
	}

	public long get_id() {
		return this._id;
	}

	public void setEventData(String eventData) {
		this.eventData = eventData;
	}

	public void setLatDevice(double latDevice) {
		this.latDevice = latDevice;
	}

	public void setLongDevice(double longDevice) {
		this.longDevice = longDevice;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTsDevice(String tsDevice) {
		this.tsDevice = tsDevice;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

}
