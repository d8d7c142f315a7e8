/*
 * Localized exception for KPI runtime errors; each constructor passes a message key, with an
 * optional argument, cause or argument array, to LocalizedException.
 */
package com.sap.xmii.kpi.core;

import com.sap.lhcommon.localization.LocalizedException;

public class KPIRuntimeException extends  LocalizedException{

	public KPIRuntimeException(String key) {
		super(key);
	}

	public KPIRuntimeException(String key, Object ob) {
		super(key, ob);
	}
	
	public KPIRuntimeException(String key, Exception ob) {
		super(key, ob);
	}
	
	public KPIRuntimeException(String key, Object []ob) {
		super(key, ob);
	}

	
	

}
