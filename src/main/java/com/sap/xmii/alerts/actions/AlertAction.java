package com.sap.xmii.alerts.actions;

import com.sap.xmii.alerts.gui.AlertGeneralPanel;

import javax.swing.AbstractAction;

/**
 * Base class for alert actions. Provides a reference to the mother panel.<br>
 * 
 */
public abstract class AlertAction extends AbstractAction {

	/**
	 * Mother panel.
	 */
	protected AlertGeneralPanel alertPanel = null;

	/**
	 * Constructor
	 * 
	 * @param panel - Mother dialog panel.
	 */
	public AlertAction(AlertGeneralPanel panel) {
		// The panel is stored as given and used by subclasses to reach its tables and models.
		alertPanel = panel;
	}
}
