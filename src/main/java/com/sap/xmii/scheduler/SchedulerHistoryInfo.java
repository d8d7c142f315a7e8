package com.sap.xmii.scheduler;

/**
 * One entry of the scheduler's history (a row of XMII_SCHED_HISTORY): when the scheduler changed
 * state, the user who changed it and the new state.
 */
public class SchedulerHistoryInfo {
	private long history;
	private String user;
	private String status;

	/**
	 * The time of the change, in milliseconds.
	 */
	public long getHistory() {
		return history;
	}

	public void setHistory(long history) {
		this.history = history;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
