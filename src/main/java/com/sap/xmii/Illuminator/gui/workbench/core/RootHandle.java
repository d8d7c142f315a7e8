package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.xacute.common.HostConnection;

import javax.swing.Icon;

/**
 * Root node of the workbench tree. Its name defaults to the host name
 * unless one has been set.
 */
public class RootHandle extends WorkbenchFolder
{

	/**
	 * The last argument "Local" and the zeros and false values are passed as they stand to
	 * WorkbenchFolder.
	 */
	public RootHandle(String folderName, String parentFolderName, String folderPath, String parentFolderPath)
	{
		super(folderName, parentFolderName, folderPath, parentFolderPath, false, false, false, 0, 
				0,false, false, "Local");
	}

	/**
	 * gets the icon for this instance of this node
	 */
	public Icon getIcon()
	{
		return WorkbenchIcons.WORKSTATION_ICON;
	}

	/**
	 * gets the node type
	 */
	public int getType()
	{
		return WorkbenchHandle.FOLDER;
	}

	String name = null;
	/**
	 * gets the name
	 */
	public String getName()
	{
		// An empty name counts the same as unset, so the host name is shown for both.
		if (name == null || name.length() == 0)
		{
			return HostConnection.getHostName();
		}
		return name;
	}

	public void setName(String name) {
		this.name = name; 
		
	}
	public String toString()
	{
		return getName();
	}
	/**
	 * The root reports itself as a project.
	 */
	public boolean isProject()
	{
		return true;
	}

}
