/*
 * Dialog that places an ExecutionDebugPanel in the center with the inherited OK/Cancel panel below
 * it. Its title is the localized testing label, and callers read the user's choices through
 * getPanel.
 */
package com.sap.xmii.bls.gui.workbench;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;

import java.awt.BorderLayout;
import java.awt.Frame;

public class ExecutionDebugDialog extends WorkbenchOKCancelDialog {
	/**
	 * Default serial id
	 */
	private static final long serialVersionUID = 1L;
	private ExecutionDebugPanel panel;

	public ExecutionDebugDialog(Frame frame) {
		super(frame, Workbench.getLocalizer().getLabel("XTIT_TRX_TESTING"), true);
		panel = new ExecutionDebugPanel();
		this.setLayout(new BorderLayout());
		this.add(panel, BorderLayout.CENTER);
		this.add(this.okPanel, BorderLayout.PAGE_END);
	}

	public ExecutionDebugPanel getPanel() {
		return panel;
	}
}
