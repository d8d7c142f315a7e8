/*
 * Draws entries of the object-selection dialog as plain labels in a JTree and a JList, reusing
 * this one JLabel for every cell. Tree cells show the node's user object text, and WorkbenchFolder
 * entries get a source-control-aware tooltip and accessible name. List cells show an
 * AbstractFileInfo's name and icon. Whenever a list entry is drawn as selected, its class type is
 * passed to the TemplateTypeListener, which is how selection reaches the owner.
 */
package com.sap.xmii.xacute.editors.shared.dialogs;

import com.sap.xmii.Illuminator.gui.workbench.components.FileTreeCellRenderer;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchFolder;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 *
 * UI Component for Object Tree Listing
 */
public final class ObjectTreeRenderer extends JLabel implements TreeCellRenderer, ListCellRenderer
{
	/**
	 * Selected-row background for tree cells only; list cells build their own dark blue each time.
	 */
	private final Color selectedBackground = new Color(34, 150, 106);
	
	// Listener notified of the template type of the selected list entry.
	private TemplateTypeListener ttListener=null;
	/**
	 * Constructor for ObjectTree Renderer.
	 */
	public ObjectTreeRenderer(TemplateTypeListener l)
	{
		setBackground(Color.white);
		setForeground(Color.black);
		ttListener=l;
	}

	/**
	 * This is the default method implemented as a part of the TreeCellRendere
	 * Interface for the component.
	 */
	public Component getTreeCellRendererComponent(JTree folderTree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		// Opaque only when selected, so the selection colour is painted and other rows show the
		// tree's own background.
		if (selected)
			setOpaque(true);
		else
			setOpaque(false);
		// Every tree value must be a DefaultMutableTreeNode; any other node type fails this cast.
		DefaultMutableTreeNode folderTreeNode = (DefaultMutableTreeNode) value;
		Object userObject = folderTreeNode.getUserObject();
		String accessibleName = "";
		if (userObject instanceof WorkbenchFolder)
		{
			WorkbenchFolder folderInfo = (WorkbenchFolder) userObject;
			// A folder with a null or empty parent name is a project root and gets the project
			// form of the accessible name.
			if ((folderInfo.ParentFolderName == null) || (folderInfo.ParentFolderName.length() == 0)) 
			{
				accessibleName = FileTreeCellRenderer.addSourceControlAccessibleNameForProject(folderInfo, folderInfo.FolderPath);
			}
			else
			{
				if(folderInfo.isWebFolder())
					accessibleName = FileTreeCellRenderer.addSourceControlAccessibleNameForFolder(folderInfo, folderInfo.FolderPath);
				else
					accessibleName = FileTreeCellRenderer.addSourceControlAccessibleNameForFolder(folderInfo, folderInfo.FolderPath);
			}	
		}
		else
		{
			accessibleName = String.valueOf(userObject);
		}
		// Visible text is always the user object's string; the richer folder name goes only to the
		// tooltip and accessibility.
		setText(String.valueOf(userObject));
		setIcon(null);
		setForeground(selected ? Color.white : Color.black);
		setBackground(selected ? selectedBackground : Color.white);
		setToolTipText(accessibleName);
		getAccessibleContext().setAccessibleName(accessibleName);
		return this;
	}

	/**
	 * This is the default method implemented as a part of the ListcellRenderer
	 * Interface for the component.
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, 	boolean isSelected, boolean cellHasFocus)
	{
		if (isSelected)
			setOpaque(true);
		else
			setOpaque(false);
		AbstractFileInfo fileInfo;
		// Values that are not AbstractFileInfo leave text, icon and colours as the previous cell
		// set them.
		if (value instanceof AbstractFileInfo)
		{
			fileInfo = (AbstractFileInfo) value;
			Icon img=null;
			img=fileInfo.getIcon();

			setText(fileInfo.getName());
			setIcon(img);
			// Runs on every paint of a selected cell, so the listener may be told the same type
			// many times.
			if(isSelected && ttListener!=null){
				ttListener.setTemplateType(fileInfo.getClassType());
			}
			setForeground(isSelected ? Color.white : Color.black);
			setBackground(isSelected ? new Color(0,0,102) : Color.white);
					}
		return this;
	}
}
