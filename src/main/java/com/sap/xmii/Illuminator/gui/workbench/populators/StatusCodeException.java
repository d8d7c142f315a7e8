/*
 * Exception whose message joins text and code, so ("Query failed", 5) reports "Query failed: 5".
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

public class StatusCodeException extends Exception{

	private String message = "";

  public StatusCodeException(String message, int statusCode )
  {
  	this.message = message + ": " + statusCode;
  }
  
  public String getMessage()
  {
    return message;
  }
}
