/*
 * Localized exception for KPI validation failures, built from a message key with an optional
 * argument or exception, or from a cause alone, all handed to LocalizedException.
 */
package com.sap.xmii.kpi.core;

import com.sap.lhcommon.localization.LocalizedException;

public class KPIValidationException extends LocalizedException {

	public KPIValidationException(String key) {
		super(key);
	}

	public KPIValidationException(String key, Object ob) {
		super(key, ob);
	}

	public KPIValidationException(String key, Exception ob) {
		super(key, ob);
	}
	
	public KPIValidationException(Throwable cause) {
		super(cause);
	}	
}
