package com.sap.xmii.xacute.valuemapping.exception;

import com.sap.lhcommon.localization.LocalizedException;

/**
 * Thrown when a value map entry cannot be written as CSV, for example because one of its values
 * contains the separator. The message is a key with its substitution arguments.
 */
public class ExportException extends LocalizedException {

	private static final long serialVersionUID = 1L;

	public ExportException(String key, Object[] arg) {
		super(key, arg);
	}
}
