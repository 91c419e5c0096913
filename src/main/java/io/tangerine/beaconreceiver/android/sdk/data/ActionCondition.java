/*
 * Mutable bean holding five string conditions. Each getter returns exactly what its matching
 * setter stored, and fields left unset stay null.
 */
package io.tangerine.beaconreceiver.android.sdk.data;

public class ActionCondition {
	private String condition1;
	private String condition2;
	/**
	 * condition2From and condition2To are stored as raw strings. Nothing here parses them or
	 * checks that one comes before the other, so callers must convert and validate them.
	 */
	private String condition2From;
	private String condition2To;
	private String condition3;

	public String getCondition1() {
		return this.condition1;
	}

	public String getCondition2() {
		return this.condition2;
	}

	public String getCondition2From() {
		return this.condition2From;
	}

	public String getCondition2To() {
		return this.condition2To;
	}

	public String getCondition3() {
		return this.condition3;
	}

	public void setCondition1(String condition1) {
		this.condition1 = condition1;
	}

	public void setCondition2(String condition2) {
		this.condition2 = condition2;
	}

	public void setCondition2From(String condition2From) {
		this.condition2From = condition2From;
	}

	public void setCondition2To(String condition2To) {
		this.condition2To = condition2To;
	}

	public void setCondition3(String condition3) {
		this.condition3 = condition3;
	}
}
