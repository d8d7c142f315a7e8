/*
 * A localized validation error that carries the key it was built from and a flag saying whether it
 * is meant for display in the UI.
 */
package com.sap.xmii.tagcatalog.exceptions;

import com.sap.lhcommon.localization.LocalizedException;

public class ETCValidationException extends LocalizedException {
	/**
	 * Empty unless one of the three key constructors was used.
	 */
	private String errorKey = "";
	/**
	 * False unless the three-argument constructor set it. The setter is private, so the flag
	 * cannot change after construction.
	 */
	private boolean forUIDisplay;

	public ETCValidationException(String message) {
		super(message);
	}

	public ETCValidationException(Throwable cause) {
		super(cause);
	}

	public ETCValidationException(String message, Throwable cause) {
		super(message, cause);
	}

	public ETCValidationException(String key, Object obj) {
		super(key, obj);
		errorKey = key;
	}
	
	public ETCValidationException(String key, Object[] obj) {
		super(key, obj);
		errorKey = key;
	}
	
	public ETCValidationException(String key, Object[] obj, boolean forUIDisplay) {
		super(key, obj);
		errorKey = key;
		this.setForUIDisplay(forUIDisplay);
	}
	
	public String getErrorKey() {
        return errorKey;
    }

	public boolean isForUIDisplay() {
		return forUIDisplay;
	}

	private void setForUIDisplay(boolean forDisplay) {
		this.forUIDisplay = forDisplay;
	}

}
