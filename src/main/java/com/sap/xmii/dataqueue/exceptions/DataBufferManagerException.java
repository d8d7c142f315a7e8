/*
 * Checked exception whose four constructors hand message and cause to Exception unchanged, adding
 * nothing of its own.
 */
package com.sap.xmii.dataqueue.exceptions;

public class DataBufferManagerException extends Exception {

	public DataBufferManagerException() {
		super();
	}

	public DataBufferManagerException(String message) {
		super(message);
	}

	public DataBufferManagerException(Throwable cause) {
		super(cause);
	}

	public DataBufferManagerException(String message, Throwable cause) {
		super(message, cause);
	}

}
