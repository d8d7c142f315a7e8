/*
 * Requests the table list and brackets returned table names that contain spaces. Both get
 * overloads ignore any caller map and send the same static args.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import java.util.Map;

public class TableListPopulator extends IlluminatorPopulator
{
	private static Map args = null;
	static
	{
		args = WorkbenchUtils.stringArrayToMap( new String[] {"returnnull=true", "Server=", "Mode=TableList"});
	}
	
	public Object[] get( ValueHolder holder, Map populatorArgs, boolean hasDescription) throws Exception
	{
		return checkWhitespace( super.get( holder, args, hasDescription));
	}
	
	public Object[] get( ValueHolder holder) throws Exception
	{
		return checkWhitespace( super.get( holder, args, false));
	}
	
	/**
	 * Each entry becomes its String.valueOf text; one with a space is wrapped unless it already
	 * starts with "[" and ends with "]", so "Order Details" becomes "[Order Details]". A null
	 * array returns null.
	 */
	private static Object[] checkWhitespace( Object []originals)
	{
		if (originals == null)
			return null;
		
		Object []retArray = new Object[originals.length];
		
		int n = originals.length;
		for (int i=0;i<n;i++)
		{
			String tableName =String.valueOf( originals[i]);
			if (tableName.indexOf(" ")> -1)
			{
				if (!tableName.startsWith("[") || !tableName.endsWith("]"))
				{
					tableName = "[" + tableName + "]";
				}
			}
			retArray[i] = tableName;
		}
		return retArray; 
	}

}
