package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.RootHandle;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchFolder;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * getTreeCellRendererComponent implements the way that each cell in the tree should appear when it is rendered.
 * <p>
 * Like any non-customized rendering component, it is derived from a Component. Typically, this will be
 * a JLabel but since its up to how the cell appears, this could as well be a JButton.
 * </p>
 */
public final class FileTreeCellRenderer extends DefaultTreeCellRenderer {

	private final static int FILES_DECORATOR_IMAGE_GAP = 3;
	private final static int PROJECT_DECORATOR_IMAGE_GAP = 4;

	/**
	 * Updates icon, tool tip, accessible name and accessible context based on type of node being rendered.
	 *
	 * @param tree - the tree on which rendering is done.
	 * @param value - the node value being rendered.
	 */
	public void updateRenderer(JTree tree, Object value) {
		// The cast assumes every tree node is a DefaultMutableTreeNode; any other node type throws
		// ClassCastException here.
		DefaultMutableTreeNode renderedNode = (DefaultMutableTreeNode)value;
		Object obj = renderedNode.getUserObject();
		// Strings start empty and the icon null, so a user object of any other type clears the
		// tooltip, the accessible name and the icon.
		String toolTipText = ""; //$NON-NLS-1$
		String accessibleName = ""; //$NON-NLS-1$
		Icon img = null;
		if (obj instanceof RootHandle) {
			img = WorkbenchIcons.WORKSTATION_ICON;
			toolTipText = "Server " + obj; //$NON-NLS-1$
			setOpenIcon(img);
			setClosedIcon(img);
			// A leaf icon of null means a server node with no children shows no icon.
			setLeafIcon(null);
		}
		else if (obj instanceof WorkbenchFolder) {
			WorkbenchFolder folderInfo = (WorkbenchFolder)obj;
			// Only a folder with a non-empty parent name is a plain or web folder. A null or empty
			// parent name marks a project or root folder, which takes the project decorators
			// instead.
			if (folderInfo.ParentFolderName != null && folderInfo.ParentFolderName.length() != 0) { //not a project and not a root folder
				if (folderInfo.isWebFolder()) {
					img = addSourceControlIconsForFolder(folderInfo, WorkbenchIcons.WEB_FOLDER_ICON);
					accessibleName = addSourceControlAccessibleNameForFolder(folderInfo, folderInfo.FolderPath);
				}
				else {
					img = addSourceControlIconsForFolder(folderInfo, WorkbenchIcons.FOLDER_ICON);
					accessibleName = addSourceControlAccessibleNameForFolder(folderInfo, folderInfo.FolderPath);
				}
			}
			else{//project
				img = addSourceControlIconsForProject(folderInfo, WorkbenchIcons.PROJECT_FOLDER_ICON);
				accessibleName = addSourceControlAccessibleNameForProject(folderInfo, folderInfo.FolderPath);
			}
			setOpenIcon(img);
			setClosedIcon(img);
			setLeafIcon(null);
			// For folders and projects, the tooltip repeats the accessible name, including any
			// status suffix.
			toolTipText = accessibleName;
		}
		else if (obj instanceof IFileInfo) {
			IFileInfo fileInfo = (IFileInfo)obj;
			// The cast assumes getIcon returns an ImageIcon; the decorating methods need its Image
			// and its pixel size.
			img = addSourceControlIconsForFile(fileInfo, (ImageIcon)fileInfo.getIcon());
			WorkbenchFolder parentFolder = fileInfo.getFolder();
			// Files in a web folder that is not itself a project show their web URL in place of
			// the type text. The status suffix is still appended below.
			if( parentFolder.isWebFolder() && !parentFolder.isProject() ){
				toolTipText = WorkbenchUtils.getWebURL(fileInfo);
				accessibleName = WorkbenchUtils.getWebURL(fileInfo);
			}
			else{
				accessibleName = fileInfo.getFileName();
				// Type codes 1 to 4 map to localized labels. Any other code falls back to the
				// class type.
				switch(fileInfo.getType()) {
					case IFileInfo.DISPLAY_TEMPLATE_TYPE:
						toolTipText = Workbench.getLocalizer().getLabel("XFLD_DISPLAY_TEMPLATE") + " - " + fileInfo.getSubType(); //$NON-NLS-1$ //$NON-NLS-2$
						break;

					case IFileInfo.QUERY_TEMPLATE_TYPE:
						toolTipText = Workbench.getLocalizer().getLabel("XFLD_QUERY_TEMPLATE") + " - " +fileInfo.getSubType(); //$NON-NLS-1$ //$NON-NLS-2$
						break;

					case IFileInfo.TRANSACTION_TYPE:
						toolTipText = Workbench.getLocalizer().getLabel("XMIT_TRANSACTION"); //$NON-NLS-1$
						break;

					case IFileInfo.ANIMATED_OBJECT_TYPE:
						toolTipText = Workbench.getLocalizer().getLabel("XMIT_ANIMATED_OBJECT"); //$NON-NLS-1$
						break;

					default:
						toolTipText = fileInfo.getClassType();
						break;
				}
			}
			// This runs after both branches, so the status suffix is added to either the web URL
			// or the file name.
			accessibleName = addSourceControlAccessibleNameForFile(fileInfo, accessibleName);
			setOpenIcon(img);
			setClosedIcon(img);
			// Files also set the leaf icon, unlike folders, so a childless file node still shows
			// its decorated icon.
			setLeafIcon(img);
		}
		// Setting the icon explicitly overrides the one the superclass picked from the expanded
		// and leaf flags.
		setIcon(img);
		setToolTipText(toolTipText);
		getAccessibleContext().setAccessibleName(accessibleName);
	}

	/* (non-Javadoc)
	 * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
	 */
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
			int row, boolean hasFocus) {
		// The superclass sets text, colors and selection state first. updateRenderer must come
		// after it, or the superclass would overwrite the icon.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		updateRenderer(tree, value);
		// The same renderer instance is returned for every cell, so all per-cell state must be
		// reset on each call.
		return this;
	}

	/**
	 * Adds Source Control specific Icon decorators to icons for File Infos.
	 * Icon decorators are added to icon for visual cues regarding source control status of file.
	 * <p>
	 * Based on the file state, the appropriate icon decorator is added to the file's icon. For a known
	 * state without a decorator, the icon is only shifted so that it stays aligned with decorated icons.
	 * </p>
	 *
	 * @param file - the IFileInfo for which to add Source Control specific icon decorators on top of it's icon.
	 * @param source - the source image without any icon decorations
	 * @return the modified ImageIcon object
	 */
	public static ImageIcon addSourceControlIconsForFile(IFileInfo file, ImageIcon source){
		BufferedImage bufferedImage = null;
		ImageIcon decorator = null;
		// The cast assumes every IFileInfo passed in is an AbstractFileInfo.
		String state = ((AbstractFileInfo)file).getState();
		// A null or empty state returns the source icon unchanged and unshifted, so such files are
		// narrower than files with a state.
		if(!StringUtil.isNullOrEmpty(state)){
			if ("CheckedOutByOthers".equalsIgnoreCase(state))                     { //$NON-NLS-1$
				decorator = WorkbenchIcons.CHECKED_OUT_BY_ANOTHER_USER_ICON;
			} else if ("CheckedOutForCreate".equalsIgnoreCase(state))               { //$NON-NLS-1$
				decorator = WorkbenchIcons.CHECKED_OUT_FOR_CREATE_ICON;
			} else if ("CheckedOutForDelete".equalsIgnoreCase(state))               { //$NON-NLS-1$
				decorator = WorkbenchIcons.CHECKED_OUT_FOR_DELETE_ICON;
			} else if ("CheckedOutForEdit".equalsIgnoreCase(state))               { //$NON-NLS-1$
				decorator = WorkbenchIcons.CHECKED_OUT_ICON;
			} else if ("OutOfSync".equalsIgnoreCase(state))               { //$NON-NLS-1$
				decorator = WorkbenchIcons.OUT_OF_SYNC;
			} else if ("SharedLocal".equalsIgnoreCase(state))               { //$NON-NLS-1$
				decorator = WorkbenchIcons.SHARED_LOCAL_ICON;
			}
			if(decorator != null){
				// The canvas is widened by half the decorator width and the source icon is shifted
				// right by that half. The decorator is drawn at x=3 and overlaps the left edge of
				// the icon. For example, a 16px source with a 16px decorator gives a 24px image
				// with the icon at x=8.
				bufferedImage = new BufferedImage ( source.getIconWidth() + (decorator.getIconWidth()/2), source.getIconHeight(),
						BufferedImage.TYPE_INT_ARGB );
				Graphics2D g = bufferedImage.createGraphics();
				g.drawImage(source.getImage(), (decorator.getIconWidth()/2), 0, null);
				g.drawImage(decorator.getImage(), FILES_DECORATOR_IMAGE_GAP, 0, null);
			}
			else {
				// A state that matches none of the names above still gets the same shift, using
				// the CHECKED_OUT_ICON width. This keeps its icon lined up with decorated
				// siblings.
				bufferedImage = new BufferedImage ( source.getIconWidth() + (WorkbenchIcons.CHECKED_OUT_ICON.getIconWidth()/2), source.getIconHeight(),
						BufferedImage.TYPE_INT_ARGB );
				Graphics2D g = bufferedImage.createGraphics();
				g.drawImage(source.getImage(), (WorkbenchIcons.CHECKED_OUT_ICON.getIconWidth()/2), 0, null);
			}
		}
		// bufferedImage stays null only when the state is null or empty.
		return bufferedImage == null ? source : new ImageIcon(bufferedImage);
	}

	/**
	 * Adds and returns a image icon for project based on whether project is a shared project or deployed to web server.
	 * <p>
	 * If project is both shared and deployed (i.e. both Source Control and Web Server), then the shared project icon
	 * decorator is used.
	 * </p>
	 * @param folderInfo - the folder whose source control icon decorators are to be updated
	 * @param source - the source image without any icon decorations
	 * @return the modified ImageIcon object
	 */
	public static ImageIcon addSourceControlIconsForProject(WorkbenchFolder folderInfo, ImageIcon source){
		// Shared takes priority over deployed, so a project that is both only shows the shared
		// decorator.
		BufferedImage bufferedImage = null;
		ImageIcon decorator = null;
		if(folderInfo.isShared()){
			decorator = WorkbenchIcons.SHARED_PROJECT_ICON;
		}
		else if(folderInfo.isDeployed()){
			decorator = WorkbenchIcons.DEPLOYED_PROJECT_ICON;
		}
		if(decorator != null){
			// Projects widen by a sixth of the decorator width and keep the icon at x=0. The
			// decorator is drawn at x=4 over it. For example, a 16px source with an 18px decorator
			// gives a 19px image.
			bufferedImage = new BufferedImage ( source.getIconWidth() + (decorator.getIconWidth()/6), source.getIconHeight(),
					BufferedImage.TYPE_INT_ARGB );
			Graphics2D g = bufferedImage.createGraphics();
			g.drawImage(source.getImage(), 0, 0, null);
			g.drawImage(decorator.getImage(), PROJECT_DECORATOR_IMAGE_GAP, 0, null);
		}
		else{
			// An undecorated project is padded by the same amount, using the SHARED_PROJECT_ICON
			// width, so project icons keep one width. Because of this padding, this method never
			// returns the source icon itself.
			bufferedImage = new BufferedImage ( source.getIconWidth() + (WorkbenchIcons.SHARED_PROJECT_ICON.getIconWidth()/6), source.getIconHeight(),
					BufferedImage.TYPE_INT_ARGB );
			Graphics2D g = bufferedImage.createGraphics();
			g.drawImage(source.getImage(), 0, 0, null);
		}
		return bufferedImage == null ? source : new ImageIcon(bufferedImage);
	}

	/**
	 * Adds Source Control specific Icon decorators to Folder Icons for WorkbenchFolder.
	 * Icon decorators are added to icon for visual cues regarding source control status of folder.
	 * <p>
	 * Based on the folder state, the appropriate icon decorator is added to the folder's icon. For a known
	 * state without a decorator, the icon is only shifted so that it stays aligned with decorated icons.
	 * </p>
	 *
	 * @param folderInfo - the folder whose source control icon decorators are to be updated
	 * @param source - the source image without any icon decorations
	 * @return the modified ImageIcon object
	 */
	public static ImageIcon addSourceControlIconsForFolder(WorkbenchFolder folderInfo, ImageIcon source){
		BufferedImage bufferedImage = null;
		ImageIcon decorator = null;
		// Folders have no OutOfSync case, unlike files, so that state only gets the alignment
		// shift.
		String state = folderInfo.getState();
		if(!StringUtil.isNullOrEmpty(state)){
			if("CheckedOutByOthers".equalsIgnoreCase(state)){ //$NON-NLS-1$
				decorator = WorkbenchIcons.FOLDER_CHECKED_OUT_BY_ANOTHER_USER_ICON;
			}
			else if("CheckedOutForCreate".equalsIgnoreCase(state)){ //$NON-NLS-1$
				decorator = WorkbenchIcons.CHECKED_OUT_FOR_CREATE_ICON;
			}
			else if("CheckedOutForDelete".equalsIgnoreCase(state)){ //$NON-NLS-1$
				decorator = WorkbenchIcons.CHECKED_OUT_FOR_DELETE_ICON;
			}
			else if("CheckedOutForEdit".equalsIgnoreCase(state)){ //$NON-NLS-1$
				decorator = WorkbenchIcons.FOLDER_CHECKED_OUT_ICON;
			}
			else if ("SharedLocal".equalsIgnoreCase(state)) { //$NON-NLS-1$
				decorator = WorkbenchIcons.SHARED_LOCAL_ICON;
			}
			if(decorator != null){
				bufferedImage = new BufferedImage ( source.getIconWidth() + (decorator.getIconWidth()/2), source.getIconHeight(),
						BufferedImage.TYPE_INT_ARGB );
				Graphics2D g = bufferedImage.createGraphics();
				g.drawImage(source.getImage(), (decorator.getIconWidth()/2), 0, null);
				g.drawImage(decorator.getImage(), FILES_DECORATOR_IMAGE_GAP, 0, null);
			}
			else{
				// Undecorated folders are padded using the FOLDER_CHECKED_OUT_ICON width, not the
				// file icon width.
				bufferedImage = new BufferedImage ( source.getIconWidth() + (WorkbenchIcons.FOLDER_CHECKED_OUT_ICON.getIconWidth()/2), source.getIconHeight(),
						BufferedImage.TYPE_INT_ARGB );
				Graphics2D g = bufferedImage.createGraphics();
				g.drawImage(source.getImage(), (WorkbenchIcons.FOLDER_CHECKED_OUT_ICON.getIconWidth()/2), 0, null);
			}
		}
		return bufferedImage == null ? source : new ImageIcon(bufferedImage);
	}

	/**
	 * Adds Source Control specific text to file's accessible name for file based on its checked out status.
	 *
	 * @param file - the IFileInfo for which to check checked out status
	 * @param orgAccessibleName - the original accessible name which is modified and returned
	 * @return modified accessible name with additional text describing checked out status of file
	 */
	public static String addSourceControlAccessibleNameForFile(IFileInfo file, String orgAccessibleName){
		// The status text is appended with no space before the parenthesis. A state with no
		// matching case leaves the name unchanged.
		StringBuffer accessibleName = new StringBuffer(orgAccessibleName);
		String state = ((AbstractFileInfo)file).getState();
		if (!StringUtil.isNullOrEmpty(state)) {
			if ("CheckedOutByOthers".equalsIgnoreCase(state)) {//$NON-NLS-1$
				// The string comparisons ignore case, so "checkedoutforedit" matches the same way.
				accessibleName.append("(" + Workbench.getLocalizer().getLabel("XTOL_CHECKED_OUT_BY_ANOTHER_USER") + ")");//$NON-NLS-1$4 //$NON-NLS-2$
			} else if ("CheckedOutForCreate".equalsIgnoreCase(state)) {//$NON-NLS-1$
				accessibleName.append("(" + Workbench.getLocalizer().getLabel("XTOL_CHECKED_OUT_FOR_CREATE") + ")");//$NON-NLS-1$4 //$NON-NLS-2$
			} else if ("CheckedOutForDelete".equalsIgnoreCase(state)) {//$NON-NLS-1$
				accessibleName.append("(" + Workbench.getLocalizer().getLabel("XTOL_CHECKED_OUT_FOR_DELETE") + ")");//$NON-NLS-1$4 //$NON-NLS-2$
			} else if ("CheckedOutForEdit".equalsIgnoreCase(state)) {//$NON-NLS-1$
				accessibleName.append("(" + Workbench.getLocalizer().getLabel("XTOL_CHECKED_OUT_FOR_EDIT") + ")");//$NON-NLS-1$4 //$NON-NLS-2$
			} else if ("OutOfSync".equalsIgnoreCase(state)){ //$NON-NLS-1$
				accessibleName.append("(" + Workbench.getLocalizer().getLabel("OUT_OF_SYNC") + ")");//$NON-NLS-1$4 //$NON-NLS-2$
			}
		}
		return accessibleName.toString();
	}

	/**
	 * Adds Source Control specific text to folder's accessible name for folder based on its checked out status.
	 *
	 * @param folderInfo - the folder whose source control checked out status has to checked and added as text to its
	 * accessible name
	 * @param orgAccessibleName - the original accessible name which is modified and returned
	 * @return modified accessible name with additional text describing checked out status of folder
	 */
	public static String addSourceControlAccessibleNameForFolder(WorkbenchFolder folderInfo, String orgAccessibleName){
		StringBuffer accessibleName = new StringBuffer(orgAccessibleName);
		String state = folderInfo.getState();
		// SharedLocal and OutOfSync add no text for folders, even though SharedLocal adds an icon
		// decorator.
		if(!StringUtil.isNullOrEmpty(state)){
			if("CheckedOutByOthers".equalsIgnoreCase(state)){//$NON-NLS-1$
				accessibleName.append("(" + Workbench.getLocalizer().getLabel("XTOL_CHECKED_OUT_BY_ANOTHER_USER") + ")");//$NON-NLS-1$4 //$NON-NLS-2$
			}
			else if("CheckedOutForCreate".equalsIgnoreCase(state)){//$NON-NLS-1$
				accessibleName.append("(" + Workbench.getLocalizer().getLabel("XTOL_CHECKED_OUT_FOR_CREATE") + ")");//$NON-NLS-1$4 //$NON-NLS-2$
			}
			else if("CheckedOutForDelete".equalsIgnoreCase(state)){//$NON-NLS-1$
				accessibleName.append("(" + Workbench.getLocalizer().getLabel("XTOL_CHECKED_OUT_FOR_DELETE") + ")");//$NON-NLS-1$4 //$NON-NLS-2$
			}
			else if("CheckedOutForEdit".equalsIgnoreCase(state)){//$NON-NLS-1$
				accessibleName.append("(" + Workbench.getLocalizer().getLabel("XTOL_CHECKED_OUT_FOR_EDIT") + ")");//$NON-NLS-1$4 //$NON-NLS-2$
			}
		}
		return accessibleName.toString();
	}

	/**
	 * Adds Source Control specific text to project's accessible name based on its shared or deployed status.
	 *
	 * @param folderInfo - the folder whose source control checked out status has to checked and added as text to its
	 * accessible name
	 * @param orgAccessibleName - the original accessible name which is modified and returned
	 * @return modified accessible name with additional text describing shared or deployed status of project
	 */
	public static String addSourceControlAccessibleNameForProject(WorkbenchFolder folderInfo, String orgAccessibleName){
		StringBuffer accessibleName = new StringBuffer(orgAccessibleName);
		// Same priority as the project icon: shared wins over deployed.
		if(folderInfo.isShared()){
			accessibleName.append("(" + Workbench.getLocalizer().getLabel("XTOL_SHARED_PROJECT") + ")");//$NON-NLS-1$4 //$NON-NLS-2$
		}
		else if(folderInfo.isDeployed()){
			accessibleName.append("(" + Workbench.getLocalizer().getLabel("XTOL_DEPLOYED_PROJECT") + ")");//$NON-NLS-1$4 //$NON-NLS-2$
		}
		return accessibleName.toString();
	}
}
