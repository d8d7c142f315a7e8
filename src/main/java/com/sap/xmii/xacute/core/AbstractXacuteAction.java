package com.sap.xmii.xacute.core;

import java.io.Serializable;

/**
 * Base for actions that keep their own success flag; subclasses set _success during Invoke so
 * callers can read the outcome afterwards.
 */
public abstract class AbstractXacuteAction implements IConfigurable, IAction, IMappable, IInvoke, Serializable
{
  /**
   * Starts true, so an action that never sets it reports success.
   */
  protected boolean _success = true;
  
	/** Determines the success or failure of the most recently invoked action */
  public boolean isSuccess() {
    return _success;
  }
  
	/** Invoked immediately before an action is invoked to allow it to set up any resources.
	@param tr The Transaction in which the action is executing 
  @param runtime True if the action is running as part of a transaction, false otherwise
	*/	
  public void InitAction(Transaction tr, boolean runtime) {}

	/** Invoked immediately after an action is invoked to allow it to clean up any resources.
	@param tr The Transaction in which the action is executing 
  @param log The activity log to which the action should write status and/or error messages
	@exception Exception Any exceptions that are thrown during the destroy operation
	*/	
  public void DestroyAction(Transaction tr, ILog log) throws Exception {}
}
