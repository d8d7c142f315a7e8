/*
 * Outcome a configuration dialog reports: confirmed, cancelled, or failed.
 */
package com.sap.xmii.bls.sdk;

public enum ActionDialogResult {

	OK,
	
	CANCEL,
	
	ERROR;
	
}
