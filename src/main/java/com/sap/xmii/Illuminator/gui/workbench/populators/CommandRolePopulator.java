package com.sap.xmii.Illuminator.gui.workbench.populators;

import java.util.Map;

public class CommandRolePopulator extends EnableListener
{
	private RolePopulator rolePopulator = new RolePopulator();
	
	/*
	 * This method returns the roles when the enable check passes,
	 * otherwise null.
	 */
	@Override
	public Object[] get(ValueHolder holder, Map populatorArgs,
			boolean hasDescription) throws Exception
	{
		// Roles are fetched only when the enable check returns non-null; otherwise the null passes
		// through and no role request is made.
		Object[] ret = super.get(holder, populatorArgs, hasDescription);
		if(ret != null)
		{
			ret = rolePopulator.get(holder, populatorArgs, hasDescription);
		}
		
		return ret;
	}
}
