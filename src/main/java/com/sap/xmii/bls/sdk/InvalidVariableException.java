package com.sap.xmii.bls.sdk;

import com.sap.xmii.bls.exceptions.BlsException;

/**
 * This class is used for all usual errors which may occur
 * while reading a variable from db.
 * 
 */
public class InvalidVariableException extends BlsException {

	/**
	 * Fixed at 0; changing it makes already serialized instances incompatible.
	 */
	static final long serialVersionUID = 0L;

	public InvalidVariableException(String message) {
		super(message);
	}

	public InvalidVariableException(String message, Exception ex) {
		super(message, ex);
	}
}
