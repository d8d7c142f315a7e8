/*
 * Runnable whose run delegates to exec, which does nothing unless overridden.
 */
package com.sap.xmii.bls.engine;

public abstract class IActionCaller implements Runnable
{
	public void exec()
	{
	}

	public void run()
	{
		exec();
	}
}
