/*
 * Checked exception that carries the missing action's name but passes no message to Exception.
 */
package com.sap.xmii.bls.sdk;

public class ActionNotFoundException extends Exception {

	private final String action;
	private static final long serialVersionUID = 1L;
	
	public ActionNotFoundException(String action) {
		this.action = action;
	}
	
	public String getAction() {
		return action;
	}
	
}
