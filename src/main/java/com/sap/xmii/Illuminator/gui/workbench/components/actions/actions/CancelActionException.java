package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

/**
 * Signals that a chain of actions was cancelled.
 */
public class CancelActionException extends RuntimeException {

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Throwable#getMessage()
	 */
	public String getMessage() {
		// The message is fixed and does not depend on any constructor argument.
		return "Cancelled";
	}

}
