/*
 * Checked exception declared by the submitForExecution methods, whose four constructors pass
 * message and cause to Exception unchanged.
 */
package com.sap.xmii.dataqueue.exceptions;

public class DataBufferEntrySubmitterException extends Exception {

	public DataBufferEntrySubmitterException() {
		super();
	}

	public DataBufferEntrySubmitterException(String message) {
		super(message);
	}

	public DataBufferEntrySubmitterException(Throwable cause) {
		super(cause);
	}

	public DataBufferEntrySubmitterException(String message, Throwable cause) {
		super(message, cause);
	}

}
