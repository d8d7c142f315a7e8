package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renderer of the lists of chosen catalog objects, whose entries read "Tag:path" or
 * "Group:path": the type is shown as the tag or folder icon in front of the path.
 */
public class WorkbenchListCellRenderer extends DefaultListCellRenderer
{
	private static final long serialVersionUID = 1L;

	private static final String TAG_PREFIX = "Tag:";
	private static final String GROUP_PREFIX = "Group:";

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus)
	{
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		String text = (value == null) ? "" : value.toString();
		if (text.startsWith(TAG_PREFIX))
		{
			setIcon(WorkbenchIcons.TAG_ICON);
			setText(text.substring(TAG_PREFIX.length()));
		}
		else if (text.startsWith(GROUP_PREFIX))
		{
			setIcon(WorkbenchIcons.FOLDER_ICON);
			setText(text.substring(GROUP_PREFIX.length()));
		}
		return this;
	}
}
