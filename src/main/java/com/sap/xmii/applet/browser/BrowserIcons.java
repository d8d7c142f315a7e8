/*
 * Loads the Browser applet's tree and toolbar images once, when the class is initialised, through
 * CalendarIcons.LoadIcon. Every image comes from the same resource folder.
 */
package com.sap.xmii.applet.browser;

import com.sap.xmii.applet.calendar.CalendarIcons;

import javax.swing.ImageIcon;

/**
 * Contains icons used in Browser applet.
 */
public class BrowserIcons{

	/**
	 * Each LoadIcon call passes this folder as the first argument and the folder plus file name as
	 * the second, so changing it moves every image at once.
	 */
	private final static String browserImagesPath="/com/sap/xmii/applet/images/";
	
	/**
	 * The SAP_ and DEFAULT_ groups each provide a closed, a closed-with-plus and an open folder
	 * icon, drawn from different image files.
	 */
	public final static ImageIcon SAP_FOLDER_ICON =
			CalendarIcons.LoadIcon(browserImagesPath,browserImagesPath+"TreeNode.gif");
	
	public final static ImageIcon SAP_FOLDER_PLUS_ICON = 
			CalendarIcons.LoadIcon(browserImagesPath,browserImagesPath+"TreeNodeMultiple_Coll.gif");
	
	public final static ImageIcon SAP_FOLDER_OPEN_ICON = 
			CalendarIcons.LoadIcon(browserImagesPath,browserImagesPath+"TreeNodeMultiple_Exp.gif");
	
	public final static ImageIcon DEFAULT_FOLDER_ICON = 
			CalendarIcons.LoadIcon(browserImagesPath,browserImagesPath+"imgFolderClosed.gif");
	
	public final static ImageIcon DEFAULT_FOLDER_PLUS_ICON = 
			CalendarIcons.LoadIcon(browserImagesPath,browserImagesPath+"imgFolderClosedPlus.gif");
	
	public final static ImageIcon DEFAULT_FOLDER_OPEN_ICON = 
			CalendarIcons.LoadIcon(browserImagesPath,browserImagesPath+"imgFolderOpen.gif");
	
	public final static ImageIcon COLLAPSE_ALL = 
			CalendarIcons.LoadIcon(browserImagesPath,browserImagesPath+"collapseAll.gif");
	
	public final static ImageIcon EXPAND_ALL = 
			CalendarIcons.LoadIcon(browserImagesPath,browserImagesPath+"expandAll.gif");
	
}
