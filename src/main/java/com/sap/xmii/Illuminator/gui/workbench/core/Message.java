/*
 * Text message with an optional detail text and an error flag; the main text is never null, and
 * toString() returns it.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

public class Message
{
  public String message = "";
  public String detailMessage = "";
  public boolean isError = false;

  public Message(String message)
  {
    if (message != null)
    {
      this.message = message;
    }
    else
    {
      this.message = "";
    }
  }

  public Message(String message, String detailMessage, boolean e)
  {
    if (message != null)
    {
      this.message = message;
    }
    else
    {
      this.message = "";
    }
    // Unlike message, the detail text is stored as given, so it can be null.
    this.detailMessage = detailMessage;
    isError = e;

  }

  public String toString()
  {
    return message;
  }
}
