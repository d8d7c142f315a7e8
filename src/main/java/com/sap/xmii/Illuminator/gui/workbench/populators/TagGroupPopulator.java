/*
 * Requests tag groups: the three-argument get forwards the caller's map and flag unchanged, while
 * the one-argument get sends the class's fixed GroupList arguments with descriptions requested.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import java.util.Map;

public class TagGroupPopulator extends IlluminatorPopulator
{
	private static Map args = null;
	static
	{
		args = WorkbenchUtils.stringArrayToMap( new String[] {"returnnull=true", "Server=", "Connector=", "Mode=GroupList", "RowCount=250"});
	}
	
	public TagGroupPopulator()
	{
		super();
	}
	
	public Object[] get( ValueHolder holder, Map populatorArgs, boolean hasDescription)
	throws Exception
	{
		return super.get( holder, populatorArgs, hasDescription);
	}
	
	public Object[] get( ValueHolder holder)
	throws Exception
	{
		return super.get( holder, args, true);
	}
}
