package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;

import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer of the catalog trees of groups and tags: tags (the leaves) show the tag icon, groups
 * the folder icon, open or closed.
 */
public class WorkbenchTreeCellRenderer extends DefaultTreeCellRenderer
{
	private static final long serialVersionUID = 1L;

	public WorkbenchTreeCellRenderer()
	{
		super();
		setLeafIcon(WorkbenchIcons.TAG_ICON);
		setOpenIcon(WorkbenchIcons.FOLDER_ICON);
		setClosedIcon(WorkbenchIcons.FOLDER_ICON);
	}
}
