package com.sap.xmii.mdo.core;

import com.sap.lhcommon.localization.LocalizedException;

/**
 * Thrown when an MDO definition or a query on it fails a check, such as a missing table, an
 * attribute without a valid type or length, or a data provider of the wrong kind. The message is
 * the key of the error text.
 */
public class MDOValidationException extends LocalizedException {

	public MDOValidationException(String key) {
		super(key);
	}

	public MDOValidationException(String key, Object ob) {
		super(key, ob);
	}

	public MDOValidationException(String key, Exception ob) {
		super(key, ob);
	}

	public MDOValidationException(Throwable cause) {
		super(cause);
	}
}
