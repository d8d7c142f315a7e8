package com.sap.xmii.Illuminator.security;

import com.sap.security.api.permissions.ActionPermission;

/**
 * Represents a custom permission used by MII.
 */


public class UMEPermissionActionManager extends ActionPermission
{
	/**
	 * Constructs an UMEPermissionActionManager object.
	 *
	 * @param name   name of permission
	 * @param action action to use
	 */
	public UMEPermissionActionManager(String name, String action)
	{
		super(name, action);
	}

}
