/*
 * Checked exception carrying a message, thrown when an input value fails validation.
 */
package com.sap.xmii.bls.sdk;

public class InvalidVariableValueException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidVariableValueException(String error) {
		super(error);
	}
}
