package com.sap.xmii.system;

/**
 * Thrown when an infrastructure service (data source, JMS factory or destination, transaction
 * manager, mail session) cannot be looked up in the naming context.
 */
public class ServiceLocatorException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceLocatorException(Exception cause) {
		super(cause);
	}
}
