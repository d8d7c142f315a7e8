/*
 * Property category for alert definitions that also records which Swing panel class displays it,
 * and shows a box icon.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;

import javax.swing.ImageIcon;

public class AlertCategory extends AbstractCategory {

	private Class displayComponentClass;


	public Class getDisplayComponentClass() {
		return this.displayComponentClass;
	}


	public void setDisplayComponentClass(Class val) {
		this.displayComponentClass = val;
	}


	public ImageIcon getIcon() {
		return WorkbenchIcons.BOX_ICON;
	}

}
