/*
 * Checked exception that carries only a message.
 */
package com.sap.xmii.xacute.core;

public class TerminationException extends Exception
{
  public TerminationException(String sMessage)
  {
    super(sMessage);
  }
}
