package com.sap.xmii.bls.gui;

import com.sap.lhcommon.common.BinaryData;

/**
 * Extended Data Object for TransactionLog which includes binary and log data.
 */
public class TransactionLogData extends TransactionLogInfo {
	
	private BinaryData instanceOutput;
	private String log;

	/**
	 * @return The instance output.
	 */
	public BinaryData getInstanceOutput() {
		return instanceOutput;
	}

	/**
	 * @param value the value to set
	 */
	public void setInstanceOutput(final BinaryData value) {
		this.instanceOutput = value;
	}

	/**
	 * @return The log.
	 */
	public String getLog() {
		return log;
	}

	/**
	 * @param value the value to set
	 */
	public void setLog(final String value) {
		this.log = value;
	}
}
