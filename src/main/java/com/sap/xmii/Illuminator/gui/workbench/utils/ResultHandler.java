/*
 * Collects the outcome of an operation: a success flag plus a list of error messages. Adding an
 * error clears the flag, and addResult merges a failed result into this one. Two shared instances
 * stand for plain success and cancel.
 */
package com.sap.xmii.Illuminator.gui.workbench.utils;

import com.sap.lhcommon.logging.ConsoleLogger;

import java.util.ArrayList;
import java.util.Iterator;

public class ResultHandler {

  /**
   * Shared across all callers, so adding messages to either changes it everywhere.
   */
  public static final ResultHandler Success = new ResultHandler();
  public static final ResultHandler Cancel  = new ResultHandler();

  private boolean success = false;
  private ArrayList messages = null;

  static {
    // Needed because the no-argument constructor leaves success false; Cancel keeps false.
    Success.success = true;
  }

  public ResultHandler(){
    success = false;
    messages = new ArrayList();
  }

  public ResultHandler(boolean successFlag){
    success = successFlag;
    messages = new ArrayList();
  }

  /**
   * Built as a failure carrying the exception's message.
   */
  public ResultHandler(Throwable ex){
    messages = new ArrayList();
    addError(ex);
  }

  public ResultHandler(String errorMsg){
    messages = new ArrayList();
    addError(errorMsg);
  }

  public void addError(Throwable ex){
    if (ex == null)
        return;
    // Stores the localized message, which may be null, and logs the exception.
    messages.add(ex.getLocalizedMessage());
    ConsoleLogger.error(ex);
    success = false;
  }

  public void addError(String msg){
    if (msg == null)
        return;
    // An empty message is ignored and leaves the flag unchanged.
    if (msg != null && msg.length() > 0) {
      messages.add(msg);
      success = false;
    }
  }

  public void addResult(ResultHandler result){
    if(result == null) return;

    // A successful result is ignored entirely, even if it carries messages.
    if(result.success) return;

    // Example: merging a failed result with messages ["x"] appends "x" and marks this one failed;
    // a failed result with no messages still marks it failed.
    if (result.getMessages().size() > 0) {
      messages.addAll(result.getMessages());
      success = false;
    }
    if(!result.success)
      success = false;

  }

  public String getMessageString(){
    StringBuffer buf = new StringBuffer();
     // Each message is followed by a newline; no messages gives an empty string.
     for (Iterator i = messages.iterator(); i.hasNext(); )
       buf.append(i.next() + "\n");
    return buf.toString();
  }


  public ArrayList getMessages() {
    // Returns the live list, so callers' changes affect this handler.
    return messages;
  }

  public ResultHandler getSuccessMessage(){
    // Always the shared Success instance, whatever this handler holds.
    return Success;
  }

  public ResultHandler getCancelMessage(){
    return Cancel;
  }

  public boolean isSuccess() {
    return success;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }


}
