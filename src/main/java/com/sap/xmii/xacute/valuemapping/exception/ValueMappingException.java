/*
 * Exception for value mapping errors. Each constructor passes its arguments unchanged to
 * LocalizedException: a message, a cause, both, or a key with one or several arguments.
 */
package com.sap.xmii.xacute.valuemapping.exception;

import com.sap.lhcommon.localization.LocalizedException;

public class ValueMappingException extends LocalizedException {

	private static final long serialVersionUID = 1L;

	public ValueMappingException(String msg) {
		super(msg);
	}

	public ValueMappingException(Throwable throwable) {
		super(throwable);
	}

	public ValueMappingException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public ValueMappingException(String key, Object arg) {
		super(key, arg);
	}

	public ValueMappingException(String key, Object[] arg) {
		super(key, arg);
	}

}
