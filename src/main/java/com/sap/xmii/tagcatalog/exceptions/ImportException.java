/*
 * A checked import error that can carry a separate localized text alongside its plain message.
 */
package com.sap.xmii.tagcatalog.exceptions;

public class ImportException extends Exception {
	private static final long serialVersionUID = 1L;
	private String localizedMessage;
	
	public ImportException(String message, String localizedMessage, Throwable cause) {
		super(message, cause);
		this.localizedMessage = localizedMessage;
	}

	public ImportException(String message) {
		super(message);
	}

	/**
	 * Returns the localized text when one was given, otherwise Throwable's default, which is the
	 * message. The one-argument constructor always takes the fallback.
	 */
	public String getLocalizedMessage() {
		if (localizedMessage == null)
			return super.getLocalizedMessage();
		
		else
			return localizedMessage;
	}
}
