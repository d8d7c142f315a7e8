/*
 * Two retention choices for an action: debug runs only, or always.
 */
package com.sap.xmii.bls.sdk;

public enum ActionRetention {

	DEBUG_ONLY,
	
	ALWAYS;
	
}
