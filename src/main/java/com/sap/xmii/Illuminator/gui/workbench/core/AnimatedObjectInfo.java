/*
 * Wraps one animated object for the workbench. Before creating or loading the object through the
 * host service connection, it checks that the user has SVG permission. It keeps the loaded object
 * and the canvas that draws it, and writes the object back on save. getFilePanel builds the canvas
 * and stores it, and test and refreshSVGCanvas redraw through that stored canvas, so getFilePanel
 * or setSVGCanvas must run first. saveAs hands the same object to a new file info for the target
 * path and saves it there, and destroy drops both references.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionTree;
import com.sap.xmii.Illuminator.gui.workbench.components.FastScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.HandlePropertiesPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.JATabbedPane;
import com.sap.xmii.Illuminator.gui.workbench.core.helpers.AnimatedObjectHelper;
import com.sap.xmii.Illuminator.gui.workbench.utils.ResultHandler;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.xacute.animation.AnimatedObject;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.animation.components.SVGCanvasPanel;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * Animated object file object which has all the access methods to work on an individual animated object.
 */
public class AnimatedObjectInfo extends AbstractFileInfo {

	/**
	 * Set by createNewFile, load or setAnimatedObject; it is null before any of those and again
	 * after destroy.
	 */
	private AnimatedObject animatedObject = null;
	/**
	 * The canvas that draws the object, stored by getFilePanel or setSVGCanvas and used by
	 * refreshSVGCanvas and test.
	 */
	private SVGCanvasPanel svgCanvas = null;

	/**
	 * @param folder   Parent folder to create the new object.
	 * @param fileName name of the new file.
	 */
	public AnimatedObjectInfo(WorkbenchFolder folder, String fileName) {
		super();
		setFileName(fileName);
		setFolder(folder);
		// Properties are loaded last, so the helper is handed an object whose name and folder are
		// already set.
		setPropertyList(loadProperties());
	}

	/**
	 * @param animatedObjectPath Full path of the animated object.
	 */
	public AnimatedObjectInfo(String animatedObjectPath) {
		super();
		setFullName(animatedObjectPath);
		// The full path is set before the properties are loaded, so the helper sees the object's
		// name.
		setPropertyList(loadProperties());
	}

	@Override
	public Icon getIcon() {
		return WorkbenchIcons.ANIMATED_OBJECT_ICON;
	}

	@Override
	public String getActionComponentName() {
		return "AnimatedObjectRenderer";
	}

	@Override
	public void createNewFile() throws Exception {
		if (!HostConnection.hasSVGPermission()) {
			throw new LHException("USER_DOES_NOT_HAVE_SERVICE",
					HostConnection.getUserName(), "dyngraphic");
		}
		animatedObject = new AnimatedObject(
				HostConnection.getServiceConnection());
		setHasChanges(false);
	}

	@Override
	public void load() throws Exception {
		if (!HostConnection.hasSVGPermission()) {
			throw new LHException("USER_DOES_NOT_HAVE_SERVICE",
					HostConnection.getUserName(), "dyngraphic");
		}
		// The temporary flag goes to the loader along with the path; a null result means nothing
		// was found and becomes OBJECT_NOT_FOUND below.
		animatedObject = AnimatedObject.loadAnimatedObject(
				HostConnection.getServiceConnection(), getFullName(),
				isTemporary());
		if (animatedObject == null)
			throw new LHException("OBJECT_NOT_FOUND");
		setHasChanges(false);
	}

	@Override
	public void save() throws Exception {
		ResultHandler mResultHandler = new ResultHandler();
		if (HostConnection.isReadOnly()) {
			throw new LHException("READONLY_ACCESS_ERROR");
		}
		// A meta folder accepts this file only if it is also a project; any other meta folder is
		// rejected before anything is written.
		if (getFolder().isMetaFolder() && !getFolder().isProject()) {
			throw new LHException("FILETYPE_INVALID_FOR_LOC");
		}
		animatedObject.saveAnimatedObject(HostConnection.getServiceConnection(),
				getFullName());
		mResultHandler.setSuccess(true);
		// Cleared only after the write returns, so if saveAnimatedObject throws, the changes flag
		// keeps its old value.
		setHasChanges(false);
	}

	@Override
	public String saveAs(String targetFilePath) throws Exception {
		// The parent may return a different path than the one requested, and that returned path is
		// used for the new file and as the result.
		targetFilePath = super.saveAs(targetFilePath);
		// The cast relies on the factory returning an AnimatedObjectInfo for this type and
		// subtype.
		AnimatedObjectInfo newAnimatedObject = (AnimatedObjectInfo) FileInfoFactory
				.getFileObject(targetFilePath, getType(), getSubType());
		// The new info gets this same object reference, so the target is written with the current
		// in-memory content, unsaved edits included.
		newAnimatedObject.setAnimatedObject(animatedObject);
		newAnimatedObject.save();
		return targetFilePath;
	}

	@Override
	public void test() throws Exception {
		refreshSVGCanvas();
	}
	
	private void setAnimatedObject(AnimatedObject animatedObject) {
		this.animatedObject = animatedObject;
	}

	@Override
	public List loadProperties() {
		// The helper runs only when no list is stored yet; later calls return the stored list.
		List propList = getPropertyList();
		if (propList==null){
			propList = AnimatedObjectHelper.loadProperties(this);
			setPropertyList(propList);
		}
		return propList;
	}

	@Override
	public String getClassType() {
		return "AnimatedObject";
	}

	@Override
	public int getType() {
		return IFileInfo.ANIMATED_OBJECT_TYPE;
	}

	@Override
	public Object getFileListener(String type) {
		// The type argument is ignored, and the current object, possibly null, is returned every
		// time.
		return animatedObject;
	}

	public void setSVGCanvas(SVGCanvasPanel svgCanvas) {
		this.svgCanvas = svgCanvas;
	}

	public void refreshSVGCanvas() {
		svgCanvas.refreshSVGCanvas(animatedObject);
	}

	public AnimatedObject getAnimatedObject() {
		return animatedObject;
	}

	public SVGCanvasPanel getSVGCanvas() {
		return svgCanvas;
	}

	@Override
	public JComponent getFilePanel() {
		// Each call builds a new canvas and replaces the stored one, so later refreshes draw on
		// the panel built most recently.
		SVGCanvasPanel panel = new SVGCanvasPanel(WorkbenchFrame.getInstance());
		panel.refreshSVGCanvas(getAnimatedObject());
		setSVGCanvas(panel);
		panel
				.getAccessibleContext()
				.setAccessibleName(
						Workbench.getLocalizer().getLabel("XTIT_SVG_CANVAS")); //$NON-NLS-1$		
		panel.setFocusable(false);
		return panel;
	}

	@Override
	public JComponent getActionPanel(ActionTree tree) {
		HandlePropertiesPanel handlePropertiesPanel = new HandlePropertiesPanel();
		handlePropertiesPanel.refreshComponent(this);
		JTabbedPane tabbedPane = new JATabbedPane();
		tabbedPane.add(Workbench.getLocalizer().getLabel("XGRP_ACTIONS"),//$NON-NLS-1$
				new FastScrollPane(tree));
		tabbedPane.add(Workbench.getLocalizer().getLabel("XGRP_PROPERTIES"), //$NON-NLS-1$
				handlePropertiesPanel);
		// Tab 0 holds the action tree and tab 1 the properties panel; the actions tab starts
		// selected.
		tabbedPane.setSelectedIndex(0);
		return tabbedPane;
	}

	@Override
	public void destroy() {
		animatedObject = null;
		svgCanvas = null;
	}

	@Override
	public List getMenus() {
		return AnimatedObjectHelper.getMenus();
	}

	@Override
	public String getHelpFileName() {
		return "wb_xmii_appl_help_dynamic_graphics"; //$NON-NLS-1$	
	}
}
