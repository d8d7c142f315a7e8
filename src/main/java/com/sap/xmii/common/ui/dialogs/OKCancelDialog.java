package com.sap.xmii.common.ui.dialogs;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.common.ui.CommonLocalizer;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Dialog with an OK/Cancel/Help button panel (okPanel) that the subclass places in its layout.
 * OK closes the dialog when validateOK() and performOK() agree and records the press in
 * bWasOKPressed; Cancel closes it without. Help is left to subclasses, which find the help file name in
 * helpFileName.
 */
public class OKCancelDialog extends BaseDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	/*
	 * The fields below have no initialisers on purpose: init() runs from the BaseDialog
	 * constructor and fills them before this class's initialisers would run.
	 */

	/**
	 * The button panel, created by init().
	 */
	protected OKCancelButtonPanel okPanel;

	/**
	 * True once the dialog was closed with OK. Public, as callers read it straight after
	 * the modal dialog returns.
	 */
	public boolean bWasOKPressed;

	/**
	 * Name of the help page for the Help button.
	 */
	protected String helpFileName;

	public OKCancelDialog(Frame parentFrame, String title, boolean modal, CommonLocalizer localizer) {
		super(parentFrame, title, modal, localizer);
	}

	public OKCancelDialog(Dialog parentDialog, String title, boolean modal, CommonLocalizer localizer) {
		super(parentDialog, title, modal, localizer);
	}

	/**
	 * Creates the button panel with this dialog as its listener.
	 */
	protected void init() {
		super.init();
		bWasOKPressed = false;
		okPanel = new OKCancelButtonPanel(this, localizer);
	}

	/**
	 * Checks the input before OK closes the dialog; a false answer keeps it open.
	 */
	protected boolean validateOK() {
		return true;
	}

	/**
	 * Applies the dialog's input once OK is pressed and validateOK() agreed.
	 *
	 * @return false to keep the dialog open
	 */
	protected boolean performOK() throws Exception {
		return true;
	}

	public OKCancelButtonPanel getOKPanel() {
		return okPanel;
	}

	public boolean wasOKPressed() {
		return bWasOKPressed;
	}

	public String getHelpFileName() {
		return helpFileName;
	}

	public void setHelpFileName(String helpFileName) {
		this.helpFileName = helpFileName;
	}

	/**
	 * Handles the OK (id 1) and Cancel (id -1) events of the button panel; other events are
	 * left to subclasses.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getID() == OKCancelButtonPanel.OK_ID) {
			if (!validateOK()) {
				return;
			}
			boolean close;
			try {
				close = performOK();
			} catch (Exception ex) {
				// The dialog stays open so the input can be corrected.
				ConsoleLogger.error(ex);
				JOptionPane.showMessageDialog(this, ex.getLocalizedMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
				close = false;
			}
			if (close) {
				bWasOKPressed = true;
				dispose();
			}
		} else if (e.getID() == OKCancelButtonPanel.CANCEL_ID) {
			bWasOKPressed = false;
			dispose();
		}
	}
}
