/*
 * Checked exception whose four constructors hand message and cause to Exception unchanged, adding
 * nothing of its own.
 */
package com.sap.xmii.dataqueue.exceptions;

public class DataBufferDAOException extends Exception{

	public DataBufferDAOException(String message, Throwable cause) {
		super(message, cause);
		
	}

	public DataBufferDAOException(String message) {
		super(message);
	}

	public DataBufferDAOException(Throwable cause) {
		super(cause);
	}

	public DataBufferDAOException() {
		super();
	}

}
