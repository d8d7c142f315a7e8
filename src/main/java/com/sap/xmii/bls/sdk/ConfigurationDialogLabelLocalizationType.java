/*
 * Chooses whether dialog titles are looked up through the localizer or used as is.
 */
package com.sap.xmii.bls.sdk;

public enum ConfigurationDialogLabelLocalizationType {
	BUILT_IN,
	NON_LOCALIZABLE;
}
