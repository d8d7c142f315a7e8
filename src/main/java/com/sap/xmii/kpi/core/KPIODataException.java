/*
 * Signals KPI OData failures as a LocalizedException, built from a plain message, a cause, both,
 * or a message key with arguments, each passed straight to the superclass.
 */
package com.sap.xmii.kpi.core;

import com.sap.lhcommon.localization.LocalizedException;

public class KPIODataException extends LocalizedException {

	private static final long serialVersionUID = -4595579750689136761L;

	public KPIODataException(String message) {
		super(message);
	}
	
	public KPIODataException(Throwable cause) {
		super(cause);
	}
	
	public KPIODataException(String message, Throwable cause) {
		   super(message, cause); 
	}
	
	/**
	 * A call with exactly one Object argument picks this overload over the varargs one below.
	 */
	public KPIODataException(String key, Object arg) {
		super(key,arg);
	}
 
	public KPIODataException(String key, Object... args) {
		super(key,args);
	}
}
