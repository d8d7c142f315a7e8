/*
 * Defines the workbench file type for on-demand MDO definitions: new files get mode 1, and the
 * type reports the "mdod" extension, its own type constant, icon and test label, and shows the
 * dynamic query panel but not the lifecycle panel.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;

import javax.swing.Icon;

public class MDOOnDemandDefinitionInfo extends MDODefinitionInfo {
	public MDOOnDemandDefinitionInfo(String fullname)
	{
		super(fullname);
	}
	
	/**
	 * Creates the file info for a file in the given folder
	 * 
	 * @param f
	 *            parent folder
	 * @param name
	 *            Name of the file
	 */
	public MDOOnDemandDefinitionInfo(WorkbenchFolder f, String name) {
		super(f, name);
	}

	@Override
	public void createNewFile() throws Exception {
		super.createNewFile();
		// The mode is set only after the superclass has finished creating the file; 1 marks
		// on-demand, against 0 for persistent and 2 for joined.
		mdoDefinition.setMode(1);
	}

	@Override
	public String getClassType() {
		return "MDOOnDemandDefinition";
	}

	@Override
	public String getFileExtension() {
		return "mdod";
	}

	@Override
	public int getType() {
		return IFileInfo.MDO_ONDEMAND_DEFINITION_TYPE;
	}

	@Override
	public Icon getIcon() {
		return WorkbenchIcons.MDO_ONDEMAND_ICON;
	}

	@Override
	protected boolean shouldShowDynamicQueryPanel() {
		return true;
	}

	@Override
	protected boolean shouldShowLifecyclePanel() {
		return false;
	}

	@Override
	public String getActiveTestLabel() {
		return "XBUT_ONDEMAND_DATA";
	}

}
