package com.sap.xmii.Illuminator.gui.irpt;

//Callbackhandler to handle the callbacks for a custom connection 
public interface ICallbackHandler {
	/**
	 * Implementations store the resolved value of paramName and return nothing meaningful.
	 */
	public String callback(String ConnName, String paramName, String paramValue);
}
