/*
 * Returns null for any template, arguments or flag; nothing is read.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import java.util.Map;

public class QueueIDPopulator implements IPopulator
{
	public Object[] get( ValueHolder template, Map populatorArgs, boolean hasDescription)
		throws StatusCodeException
	{
		return null;
	}
}
