/*
 * An unchecked MDO failure built from a localization key plus an optional argument or cause,
 * passed to LocalizedException.
 */
package com.sap.xmii.mdo.core;

import com.sap.lhcommon.localization.LocalizedException;

/**
 * Runtime exception in MDO
 *
 */
public class MDORuntimeException extends LocalizedException {

	public MDORuntimeException(String key) {
		super(key);
	}

	public MDORuntimeException(String key, Object ob) {
		super(key, ob);
	}

	public MDORuntimeException(String key, Exception ob) {
		super(key, ob);
	}
}
