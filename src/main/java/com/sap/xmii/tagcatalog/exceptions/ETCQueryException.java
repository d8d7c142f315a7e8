/*
 * A localized tag catalog query error that also records the key it was built from, when it was
 * built from one.
 */
package com.sap.xmii.tagcatalog.exceptions;

import com.sap.lhcommon.localization.LocalizedException;

public class ETCQueryException extends LocalizedException {
	
	/**
	 * Stays empty for the message and cause constructors; only the two key constructors set it.
	 */
	private String errorKey = "";

	public ETCQueryException(String message) {
		super(message);
	}

	public ETCQueryException(Throwable cause) {
		super(cause);
	}

	public ETCQueryException(String message, Throwable cause) {
		super(message, cause);
	}

	public ETCQueryException(String key, Object obj) {
		super(key, obj);
		errorKey = key;
	}
	public ETCQueryException(String key, Object[] obj) {
		super(key, obj);
		errorKey = key;
	}
	public String getErrorKey() {
        return errorKey;
    }

}
