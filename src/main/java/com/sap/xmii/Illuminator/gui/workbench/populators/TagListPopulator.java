/*
 * Requests tag lists through IlluminatorPopulator, always asking for descriptions.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import java.util.Map;

public class TagListPopulator extends IlluminatorPopulator
{
	private static Map args = null;
	static
	{
		args = WorkbenchUtils.stringArrayToMap( new String[] {"returnnull=true", "Server=", "Connector=", "Group=", "Mask=", "Mode=TagList", "RowCount=250"});
	}
	
	public TagListPopulator()
	{
		super();
	}
	
	/**
	 * The caller's map and flag are not used; the static args are sent.
	 */
	public Object[] get( ValueHolder holder, Map populatorArgs, boolean hasDescription)
	throws Exception
	{
		return super.get( holder, args, true);
	}
	
	public Object[] get( ValueHolder holder, String mask)
	throws Exception
	{
		// args is one static map for all instances, so this mask stays in it for later calls that
		// send args.
		args.put("Mask", mask);
		
		return super.get( holder, args, true);
	}
	
	/** Access to populator with custom properties. */
	public Object[] get( ValueHolder holder, Map populatorArgs, String mask)
	throws Exception
	{
		// The mask is written into the caller's map, which must therefore be mutable.
		populatorArgs.put("Mask", mask);
		
		return super.get( holder, populatorArgs, true);
	}
}
