/*
 * Opens the shared object selection dialog for the "AlertDefinition" type under the load-alert
 * title key, seeded with the caller's initial value and edit flag.
 */
package com.sap.xmii.alerts.gui;

import com.sap.xmii.xacute.editors.shared.dialogs.ObjectSelectionDialog;

import java.awt.Frame;

/**
 * Dialog for selecting an XMII Alert
 */
public class AlertSelectionDialog  extends ObjectSelectionDialog{


	private static final long serialVersionUID = 1L;


	public AlertSelectionDialog(Frame parentFrame, String InitialValue, boolean AllowEdit){
		super(parentFrame, "XTIT_LOAD_ALERT_OBJECT", "AlertDefinition", InitialValue, null, AllowEdit,false);
	 }
}
