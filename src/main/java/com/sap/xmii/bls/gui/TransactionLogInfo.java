package com.sap.xmii.bls.gui;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.bls.sdk.TransactionStates;

import java.sql.Timestamp;

/**
 * Simple data object for transaction log information.
 */
public class TransactionLogInfo {
	
	private long id;
	private String name;
	private int runtimeMode;
	private String server;
	private String runningUser;
	private Timestamp startTime;
	private Timestamp endTime;
	private long duration;
	private Timestamp expiration;
	private TransactionStates status;
	private String statusDetails;
	
	private String managedThreadName;
	private String trxThreadName;
	private String actionThreadName;

	/**
	 * @return The ID.
	 */
	public long getID() {
		return id;
	}

	/**
	 * @param value the value to set
	 */
	public void setID(final long value) {
		this.id = value;
	}

	/**
	 * @return The name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param value the value to set.
	 */
	public void setName(final String value) {
		this.name = value;
	}

	/**
	 * @return The runtime mode.
	 */
	public int getRuntimeMode() {
		return runtimeMode;
	}

	public void setRuntimeMode(final int value) {
		this.runtimeMode = value;
	}

	/**
	 * @return The server name.
	 */
	public String getServer() {
		return server;
	}

	/**
	 * @param value the value to set
	 */
	public void setServer(final String value) {
		this.server = value;
	}

	/**
	 * @return The running user.
	 */
	public String getRunningUser() {
		return runningUser;
	}

	/**
	 * @param value the runningUser to set
	 */
	public void setRunningUser(final String value) {
		this.runningUser = value;
	}

	/**
	 * @return The start time.
	 */
	public Timestamp getStartTime() {
		return startTime;
	}

	/**
	 * @param value the startTime to set
	 */
	public void setStartTime(final Timestamp value) {
		this.startTime = value;
	}

	/**
	 * @return The end time.
	 */
	public Timestamp getEndTime() {
		return endTime;
	}

	/**
	 * @param value the endTime to set
	 */
	public void setEndTime(final Timestamp value) {
		this.endTime = value;
	}

	/**
	 * @return The duration.
	 */
	public long getDuration() {
		return duration;
	}

	/**
	 * @param value the duration to set
	 */
	public void setDuration(final long value) {
		this.duration = value;
	}

	/**
	 * @return The expiration time.
	 */
	public Timestamp getExpiration() {
		return expiration;
	}

	/**
	 * @param value the expiration to set
	 */
	public void setExpiration(final Timestamp value) {
		this.expiration = value;
	}

	/**
	 * @return The status.
	 */
	public TransactionStates getStatus() {
		return status;
	}

	/**
	 * @param value the status to set
	 */
	public void setStatus(final TransactionStates value) {
		this.status = value;
	}

	/**
	 * @return The status details.
	 */
	public String getStatusDetails() {
		return statusDetails;
	}

	/**
	 * @param value the statusDetails to set
	 */
	public void setStatusDetails(final String value) {
		this.statusDetails = value;
	}

  /**
   * @return the trxThreadName
   */
  public String getTrxThreadName () {
    return trxThreadName;
  }

  /**
   * @param trxThreadName the trxThreadName to set
   */
  public void setTrxThreadName (String trxThreadName) {
    this.trxThreadName = trxThreadName;
  }


  /**
   * @param actionThreadName the actionThreadName to set
   */
  public void setActionThreadName (String actionThreadName) {
    this.actionThreadName = actionThreadName;
  }

  /**
   * @return the actionThreadName
   */
  public String getActionThreadName () {
    return actionThreadName;
  }

  /**
   * @return the managedThreadName
   */
  public String getManagedThreadName () {
    return managedThreadName;
  }

  /**
   * @param managedThreadName the managedThreadName to set
   */
  public void setManagedThreadName (String managedThreadName) {
    this.managedThreadName = managedThreadName;
  }
  
  /**
   * @return String to visualize the managed thread to trx thread to action thread hierarchy.
   */
  public String getThreadTree () {
    StringBuilder sb = new StringBuilder();
    
    if (StringUtil.isNullOrEmpty (managedThreadName)) {
      sb.append ("<unknown managed thread>");
    } else {
      sb.append (managedThreadName);
    }
    
    if (!StringUtil.isNullOrEmpty (trxThreadName)) {
      sb.append (" -> ");
      sb.append (trxThreadName);
    }
    
    if (!StringUtil.isNullOrEmpty (actionThreadName)) {
      sb.append (" -> ");
      sb.append(actionThreadName);
    }
    
    return sb.toString();
  }
}
