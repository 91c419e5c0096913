/*
 * Mutable holder that pairs an execution counter with the timestamp of the last execution.
 */
package io.tangerine.beaconreceiver.android.sdk.data;

public class ExecutionHistory {
	/**
	 * Starts at 0. The setter stores any long value, so the caller must do any incrementing.
	 */
	private long currentExecutionCounter;
	/**
	 * Kept as text and null until set. No format is enforced here.
	 */
	private String lastExecutionTs;

	public long getCurrentExecutionCounter() {
		return this.currentExecutionCounter;
	}

	public String getLastExecutionTs() {
		return this.lastExecutionTs;
	}

	public void setCurrentExecutionCounter(long currentExecutionCounter) {
		this.currentExecutionCounter = currentExecutionCounter;
	}

	public void setLastExecutionTs(String lastExecutionTs) {
		this.lastExecutionTs = lastExecutionTs;
	}
}
