/*
 * A checked export error that can carry a separate localized text alongside its plain message.
 */
package com.sap.xmii.tagcatalog.exceptions;

public class ExportException extends Exception {
	private static final long serialVersionUID = 1L;
	private String localizedMessage;
	
	public ExportException(String message, String localizedMessage, Throwable cause) {
		super(message, cause);
		this.localizedMessage = localizedMessage;
	}

	public ExportException(String message) {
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
