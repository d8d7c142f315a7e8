/*
 * Tree node holding a WorkbenchFolder, ordered by the text of its user object against strings,
 * other folder nodes or any object's toString.
 */
package com.sap.xmii.xacute.editors.shared.utils;

import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchFolder;

public class TreeFolderNode extends TreeHandleNode implements Comparable
{

	public TreeFolderNode(WorkbenchFolder folder)
	{
		super(folder);
	}

	// added for comparable
	public int compareTo(Object o)
	{
		String name = getUserObject().toString();
		String outerName = null;

		if (o instanceof String)
		{
			outerName = (String)o;
		}
		else if (o instanceof TreeFolderNode)
		{
			outerName = ((TreeFolderNode)o).getUserObject().toString();
		}
		else
		{
			outerName = o.toString();
		}

		return name.compareTo(outerName);
	}

	/**
	 * The cast holds because the constructor only accepts a WorkbenchFolder, unless setUserObject
	 * later replaces it.
	 */
	public WorkbenchFolder getFolder()
	{
		return (WorkbenchFolder)getUserObject();
	}
}
