package com.sap.xmii.Illuminator.security;

import com.sap.xmii.Illuminator.services.ServiceListManager;
import com.sap.xmii.system.Logger;

/**
 * This class provides information about registered permissions for System
 * components and serves as a central point for checking them.
 */


public class SystemPermissionManager
{
	private static final Logger LOG = new Logger(SystemPermissionManager.class);



	/**
	 * Key under which the permission maps are registered.
	 */
	public static final String SYSTEM_PERMISSION_MANAGER = "SystemPermissionMaps";

	/**
	 * Returns the names of all registered system permissions.
	 *
	 * @return a String array of permission names
	 */
	public static String[] getPermissionNames()
	{
		// Permission names are the listable service names.
		return ServiceListManager.getInstance().getListableServiceNames();
	}

	/**
	 * Determines whether a user has access to a specified System permission.
	 *
	 * @param permName name of permission to be checked
	 * @param user     User object whose permissions are being checked
	 * @return true if permission is granted, false if not
	 */
	public static boolean hasPermission(String permName, User user)
	{
		return hasPermission(permName, "access", user);
	}

	/**
	 * Determines whether a user has access to a specified System permission
	 * under a certain action.
	 *
	 * @param permName name of permission to be checked
	 * @param action   security action
	 * @param user     User object whose permissions are being checked
	 * @return true if permission is granted, false if not
	 */
	public static boolean hasPermission(String permName, String action, User user)
	{
		UMEPermissionActionManager permission = new UMEPermissionActionManager(permName, action);
		return user.hasPermission(permission);
	}
}
