/*
 * Localized exception for OData validation failures, built from a message key and optionally one
 * or several values to substitute.
 */
package com.sap.xmii.odatamodeller.processor.core;

import com.sap.lhcommon.localization.LocalizedException;

public class OdataValidationException extends LocalizedException {

	public OdataValidationException(String key) {
		super(key);
	}

	public OdataValidationException(String key, Object value) {
		super(key, value);
	}

	public OdataValidationException(String key, Object[] values) {
		super(key, values);
	}
}
