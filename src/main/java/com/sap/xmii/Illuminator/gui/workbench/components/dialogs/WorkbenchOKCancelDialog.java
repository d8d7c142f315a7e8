/*
 * Workbench OK/Cancel dialog: constructors pass the workbench localizer to the superclass unless
 * the caller supplies one, the action handler adds a help-service call for the help button, and
 * show sets up focusables and mnemonics before displaying.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.dialogs;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.common.ui.MnemonicUtils;
import com.sap.xmii.common.ui.dialogs.OKCancelButtonPanel;
import com.sap.xmii.common.ui.dialogs.OKCancelDialog;
import com.sap.xmii.xacute.common.HostConnection;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;

public class WorkbenchOKCancelDialog extends OKCancelDialog {

	/**
	 * Static, as in WorkbenchDialog, so subclasses can use it before super() and in static
	 * initialisers; it is the workbench localizer each dialog is built with.
	 */
	protected static Localizer localizer = Workbench.getLocalizer();

	public WorkbenchOKCancelDialog() {
		// The cast picks the Frame overload, since a bare null would match both the Frame and the
		// Dialog constructors.
		this((Frame)null);
	}

	public WorkbenchOKCancelDialog(Frame parentFrame) {
		this(parentFrame, "");
	}

	public WorkbenchOKCancelDialog(Dialog parentDialog) {
		// A dialog-parented dialog with no title defaults to modal.
		this(parentDialog, "", true);
	}

	public WorkbenchOKCancelDialog(Frame parentFrame, String title) {
		this(parentFrame, title, true);
	}

	public WorkbenchOKCancelDialog(Frame parentFrame, String title, boolean modal) {
		super(parentFrame, title, modal, Workbench.getLocalizer());
	}

	public WorkbenchOKCancelDialog(Dialog parentDialog, String title, boolean modal) {
		super(parentDialog, title, modal, Workbench.getLocalizer());
	}

	/**
	 * The only constructor where the caller chooses the localizer.
	 */
	public WorkbenchOKCancelDialog(Dialog parentDialog, String title, boolean modal, CommonLocalizer localizer) {
		super(parentDialog, title, modal, localizer);
	}

	public void actionPerformed(ActionEvent event) {
		super.actionPerformed(event);

		// HELP_ID is handled here as the help request; the superclass sees the event first.
		if (event.getID() == OKCancelButtonPanel.HELP_ID) {
			// With no service connection the help request is silently dropped; helpFileName is
			// inherited.
			if (HostConnection.getServiceConnection() != null)
				HelpServiceUtils.callHelpService(HostConnection.getServiceConnection(), this.helpFileName);
		}
	}

	public void show() {
		WorkbenchUtils.setupFocusables(this);

		// Uses the workbench localizer even when another one was given to the constructor.
		MnemonicUtils.setupMnemonics(Workbench.getLocalizer(), this);

		// Runs last so focus and mnemonic setup precede display.
		super.show();
	}

}
