/*
 * Logging contract: debug check, debug messages, and errors with optional throwable.
 */
package com.sap.xmii.common;

public interface ILogger
{
	public boolean isDebug();
	public void debug(Object o);
	public void error(Object o);
	public void error(Object o, Throwable t);
}
