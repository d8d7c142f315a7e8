package com.sap.xmii.storage.connections;

/**
 * Thrown when an FTP connection, transfer or directory operation fails.
 */
public class FTPException extends Exception {

	private static final long serialVersionUID = 1L;

	public FTPException(String message) {
		super(message);
	}

	public FTPException(Throwable cause) {
		super(cause);
	}

	public FTPException(String message, Throwable cause) {
		super(message, cause);
	}
}
