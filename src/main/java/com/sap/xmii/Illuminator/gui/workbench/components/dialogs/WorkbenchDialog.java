/*
 * Base class for workbench dialogs. Every constructor ends in BaseDialog's constructor with the
 * shared workbench localizer, and show() sets up focus order and mnemonics before the dialog
 * appears.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.dialogs;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.common.ui.MnemonicUtils;
import com.sap.xmii.common.ui.dialogs.BaseDialog;

import java.awt.Dialog;
import java.awt.Frame;

public class WorkbenchDialog extends BaseDialog {

	protected static Localizer localizer = null;

	static {
		// Set once when the class loads, so later dialogs keep whatever Workbench.getLocalizer()
		// returned then, while show() asks for it afresh.
		localizer = Workbench.getLocalizer();
	}

	public WorkbenchDialog() {
		// The cast selects the Frame overload, because a bare null would fit both the Frame and
		// Dialog constructors.
		this((Frame)null, "", false);
	}

	public WorkbenchDialog(Frame parentFrame) {
		this(parentFrame, "", false);
	}

	public WorkbenchDialog(Dialog parentDialog) {
		this(parentDialog, "", false);
	}

	/**
	 * A title makes the dialog modal, while the one-argument forms give non-modal dialogs.
	 */
	public WorkbenchDialog(Frame parentFrame, String title) {
		this(parentFrame, title, true);
	}

	public WorkbenchDialog(Dialog parentDialog, String title, boolean modal) {
		super(parentDialog, title, modal, localizer);
	}

	public WorkbenchDialog(Frame parentFrame, String title, boolean modal) {
		super(parentFrame, title, modal, localizer);
	}

	protected void init() {
		super.init();
	}

	public Localizer getLocalizer() {
		return localizer;
	}

	public void show() {
		// This runs before super.show() because a modal dialog's show() blocks until it closes, so
		// any setup placed after it would come too late.
		WorkbenchUtils.setupFocusables(this);

		MnemonicUtils.setupMnemonics(Workbench.getLocalizer(), this);

		super.show();
	}

}
