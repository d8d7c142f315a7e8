/*
 * Localized exception for OData processing failures, built from a message key with an optional
 * value, wrapped exception or cause.
 */
package com.sap.xmii.odatamodeller.processor.core;

import com.sap.lhcommon.localization.LocalizedException;

public class OdataProcessorException extends LocalizedException {

	public OdataProcessorException(String key) {
		super(key);
	}

	public OdataProcessorException(String key, Object value) {
		super(key, value);
	}

	public OdataProcessorException(String key, Exception exception) {
		super(key, exception);
	}

	public OdataProcessorException(Throwable cause) {
		super(cause);
	}
}
