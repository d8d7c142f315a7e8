/*
 * Localized runtime error for the KPI monitor. Only the two key-based constructors record the
 * message key; the others leave errorKey empty, so getErrorKey returns "" rather than null.
 */
package com.sap.xmii.kpi.core;

import com.sap.lhcommon.localization.LocalizedException;

/**
 * Localized runtime error of the KPI monitor, optionally carrying its message key.
 */
public class KPIMonitorRuntimeException extends LocalizedException {

	private String errorKey="";

	public KPIMonitorRuntimeException(String message) {
		super(message);
	}

	public KPIMonitorRuntimeException(Throwable cause) {
		super(cause);
	}

	public KPIMonitorRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public KPIMonitorRuntimeException(String key, Object arg) {
		super(key,arg);
		errorKey = key;
	}

	public KPIMonitorRuntimeException(String key, Object[] arg) {
		super(key, arg);
		errorKey = key;
	}

	public String getErrorKey(){
		return errorKey;
	}


}
