package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;

import java.awt.Component;
import java.util.List;

/**
 * This interface is implemented by custom panels.
 */
public interface ICustomPanel {

	/**
	 * This is the method implemented to populate the GUI 
	 * components with the data stored in the current
	 * TemplateInfo object.
	 * 
	 */
	public void populate(ICategory category, IFileInfo file);
	
	
	/**
	 * Sets up a DocumentListener for each of the text
	 * components to ensure that any changes instantly
	 * get written back to the TemplateInfo object
	 * 
	 */
	public void setupTemplateUpdaters();
	
	/**
	 * Returns the components of the panel in focus order, so that
	 * the tab functionality can be achieved.
	 * 
	 * @param firstComponent
	 * @param lastComponent
	 * @return List
	 */
	public List<Component> setupFocusPolicy (Component firstComponent, Component lastComponent);
	
}
