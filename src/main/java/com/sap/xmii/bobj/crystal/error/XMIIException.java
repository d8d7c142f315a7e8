package com.sap.xmii.bobj.crystal.error;

/**
 * The error of the report driver when the server cannot be reached, answers with an error, or a
 * statement cannot be run (for example a join, or no FROM clause). It is unchecked, so it passes
 * through the JDBC methods, which wrap it into an SQLException where they catch it.
 */
public class XMIIException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public XMIIException(String message) {
		super(message);
	}

	public XMIIException(String message, Throwable cause) {
		super(message, cause);
	}
}
