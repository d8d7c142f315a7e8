package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import java.util.LinkedHashMap;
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
	 * Ignores the caller's arguments and hasDescription, and always uses the shared defaults.
	 */
	public Object[] get( ValueHolder holder, Map populatorArgs, boolean hasDescription)
	throws Exception
	{
		return super.get( holder, args, true);
	}
	
	public Object[] get( ValueHolder holder, String mask)
	throws Exception
	{
		// Writes the mask into a copy of the static map, so it does not stay in place for later calls.
		Map callArgs = new LinkedHashMap(args);
		callArgs.put("Mask", mask);
		
		return super.get( holder, callArgs, true);
	}
	
	/** Access to populator with custom properties. */
	public Object[] get( ValueHolder holder, Map populatorArgs, String mask)
	throws Exception
	{
		// Changes the caller's map in place.
		populatorArgs.put("Mask", mask);
		
		return super.get( holder, populatorArgs, true);
	}
}
