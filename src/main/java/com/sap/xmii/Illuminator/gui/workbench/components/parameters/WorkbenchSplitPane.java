/*
 * Places components so the logical left side follows the workbench locale: in a left-to-right
 * locale the left and right setters act as named, otherwise they swap sides. The constructor goes
 * through the same overridden setters, so swapping also applies there. Each call reads the locale
 * again, so the side is chosen per call.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;

import java.awt.Component;
import java.awt.ComponentOrientation;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

public class WorkbenchSplitPane extends JSplitPane {

	public WorkbenchSplitPane () {
		super();
	}

	public WorkbenchSplitPane (int orientation, JComponent lComp, JComponent rComp) {
		super(orientation);
		this.setLeftComponent(lComp);
		this.setRightComponent(rComp);
	}

	/**
	 * Puts the divider at the minimum width of the physical left component in left-to-right
	 * locales, or of the physical right component otherwise; that is the component passed as left.
	 */
	public void setDefaultDividerLocation() {
		
		if (ComponentOrientation.getOrientation(
				Workbench.getLocalizer().getLocale()) == ComponentOrientation.LEFT_TO_RIGHT) {
			super.setDividerLocation(getLeftComponent().getMinimumSize().width);
		}
		else {
			super.setDividerLocation(getRightComponent().getMinimumSize().width);
		}
	}
	
	public void setLeftComponent(Component comp) {
		if (ComponentOrientation.getOrientation(
				Workbench.getLocalizer().getLocale()) == ComponentOrientation.LEFT_TO_RIGHT) {
			super.setLeftComponent(comp);
		}
		else {
			super.setRightComponent(comp);
		}
	}
	
	public void setRightComponent(Component comp) {
		if (ComponentOrientation.getOrientation(
				Workbench.getLocalizer().getLocale()) == ComponentOrientation.LEFT_TO_RIGHT) {
			super.setRightComponent(comp);
		}
		else {
			super.setLeftComponent(comp);
		}
	}
}
