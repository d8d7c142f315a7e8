package com.sap.xmii.common.ui.dialogs;

import com.sap.xmii.common.ui.CommonLocalizer;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Modal OK/Cancel dialog of the applets. Applets have no help service, so the Help button
 * is hidden.
 */
public class AppletOKCancelDialog extends OKCancelDialog {

	private static final long serialVersionUID = 1L;

	public AppletOKCancelDialog(Frame parentFrame, String title, CommonLocalizer localizer) {
		super(parentFrame, title, true, localizer);
	}

	public AppletOKCancelDialog(Dialog parentDialog, String title, CommonLocalizer localizer) {
		super(parentDialog, title, true, localizer);
	}

	protected void init() {
		super.init();
		okPanel.getHelpButton().setVisible(false);
	}
}
