package com.sap.xmii.dao;

/**
 * Checked exception for failures of the data access layer: a failed SQL statement, an
 * unreachable data source or an object that cannot be mapped to its table.
 */
public class DAOException extends Exception {

	private static final long serialVersionUID = 1L;

	public DAOException(String message) {
		super(message);
	}

	public DAOException(Throwable cause) {
		super(cause);
	}

	public DAOException(String message, Throwable cause) {
		super(message, cause);
	}
}
