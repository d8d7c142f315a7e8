package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.xacute.common.ClientCatalogUtilities;

import java.util.Map;

/**
 * Returns the list of roles from the client catalog.
 */
public class RolePopulator implements IPopulator
{
	/**
	 * Ignores the template and arguments and returns the catalog role list as an array.
	 */
	public Object[] get( ValueHolder template, Map populatorArgs, boolean hasDescription)
	{
		return ClientCatalogUtilities.GetRoleList().toArray(new Object[0]);
	}
}
