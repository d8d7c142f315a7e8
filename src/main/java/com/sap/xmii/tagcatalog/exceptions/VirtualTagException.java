/*
 * A localized virtual tag error that also records the key it was built from, when it was built
 * from one.
 */
package com.sap.xmii.tagcatalog.exceptions;

import com.sap.lhcommon.localization.LocalizedException;

public class VirtualTagException extends LocalizedException {
	
	/**
	 * Stays empty for the message and cause constructors; only the (key, Object) and (key,
	 * Object[]) constructors set it.
	 */
	private String errorKey = "";
	
	public VirtualTagException(String message) {
		super(message);
	}

	public VirtualTagException(Throwable cause) {
		super(cause);
	}

	public VirtualTagException(String message, Throwable cause) {
		super(message, cause);
	}

	public VirtualTagException(String key, Object obj) {
		super(key, obj);
		errorKey = key;
	}
	
	public VirtualTagException(String key, Object[] obj) {
		super(key, obj);
		errorKey = key;
	}
	
	public String getErrorKey() {
        return errorKey;
    }
}
