package com.sap.xmii.rpco.exceptions;

import com.sap.lhcommon.localization.LocalizedException;

public class RemotePCoValidationException extends LocalizedException {
	
	/**
	 * Empty unless built from a properties key, so the message-only and nested-cause constructors
	 * leave it as an empty string.
	 */
	private String errorKey = "";
	
	/**
	 * No parameters
	 */
	public RemotePCoValidationException(String msg) {
		super(msg);
	}

	
	public RemotePCoValidationException(Throwable nested) {
		super(nested);
	}
	
	/**
	 * Using Error message from Properties File with Non-null parameter
	 */
	public RemotePCoValidationException(String key, Object arg) {
		
		super(key,arg);
		// Kept so callers can tell which properties entry produced the message.
		errorKey = key;
		
	}
	
	/**
	 * Using Error message from Properties File with Parameters
	 */
	public RemotePCoValidationException(String key, Object[] arg) {
		
		super(key,arg);
		errorKey = key;
		
	}
	
	public RemotePCoValidationException(String msg, java.lang.Throwable nested) {
      super(msg, nested);
    }

	public String getErrorKey() {
		return errorKey;
	}
	
}
