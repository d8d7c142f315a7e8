package com.sap.xmii.tagcatalog.exceptions;

import com.sap.lhcommon.localization.LocalizedException;

/**
 * A web service client of the catalog could not be connected to its service. The message is a
 * localization key with its arguments.
 */
public class ConnectionException extends LocalizedException {

	private static final long serialVersionUID = 1L;

	public ConnectionException(String key, Object[] args) {
		super(key, args);
	}
}
