/*
 * Lets the user view and edit a file-deletion action's settings: the connection and credential
 * aliases, server, port, timeout, a remote folder and a remote file name. populateFields fills the
 * form from the stored static inputs, and saveData writes it back under the same keys. buildLayout
 * stacks the controls as label/field rows above the OK/Cancel area. Only the two text fields are
 * declared here; everything else comes from FTPDialog.
 */
package com.sap.xmii.bls.executables.actions.ftp.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class FTPDeleteFileDialog extends FTPDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Loaded from and saved to the RemoteFolder key.
	 */
	private JTextField remoteFolderField = new WorkbenchTextField(10);
	/**
	 * Loaded from and saved to the RemoteFile key.
	 */
	private JTextField remoteFileField = new WorkbenchTextField(10);

	public FTPDeleteFileDialog() {
		super(450, 325, "XTIT_FTP_DELETE_CONFIG");
	}

	/**
	 * Copies the form into the static inputs, starting with the inherited
	 * saveConnectionAndCredentials. Folder, file, server and timeout are written unconditionally;
	 * the port is the only value guarded.
	 */
	protected void saveData() {
		IActionConfiguration config = getConfiguration();
		saveConnectionAndCredentials();
		config.setStaticInput("FTPServer", new VariantData(serverField.getText()));
		// An empty or non-numeric port, as clearing the alias leaves it, is not written; the stored
		// port is kept.
		try {
			// A value like "21" is stored as the int 21. Because the text is not trimmed, " 21"
			// throws, and only this key is left unwritten.
			config.setStaticInput("FTPPort", new VariantData(Integer.valueOf(portField.getText()).intValue()));
		} catch (NumberFormatException nfe) {
			ConsoleLogger.error("Unable to save port", nfe);
		}
		config.setStaticInput("RemoteFolder", new VariantData(remoteFolderField.getText()));
		config.setStaticInput("RemoteFile", new VariantData(remoteFileField.getText()));
		// The timeout comes from getInt on the inherited field, so it is stored as an int, unlike
		// the string-valued folder and file.
		config.setStaticInput("ConnectionTimeout", new VariantData(connectionTimeoutField.getInt()));
	}

	/**
	 * Reads the folder and file strings, then the shared controls via populateCommonFields. Since
	 * all sit in one try, a DataConversionException on RemoteFolder leaves the file field and the
	 * common fields empty; it is logged, not rethrown.
	 */
	protected void populateFields() {
		IActionConfiguration config = getConfiguration();
		try {
			remoteFolderField.setText(config.getStaticInput("RemoteFolder").stringValue());
			remoteFileField.setText(config.getStaticInput("RemoteFile").stringValue());

			populateCommonFields();
		} catch (DataConversionException dce) {
			ConsoleLogger.error("Unable to populate fields", dce);
		}
	}

	protected void buildLayout() {
		CommonLocalizer localizer = Workbench.getLocalizer();

		JPanel mainPanel = new JPanel(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();

		// Every row increments gridy before adding, so the first pair goes to row 1. The unused
		// row 0 has no height in GridBagLayout.
		c.gridy = 0;
		c.insets = ActionUtilities.standardSquareInsets;

		++c.gridy;
		// gridx is left RELATIVE, so labels and controls alternate left to right in each row, and
		// the 0.1/0.9 weights split spare width roughly one to nine.
		c.weightx = 0.1;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(localizer.getJLabel("XFLD_CONNECTION_ALIAS", connectionAliasBox), c);
		c.weightx = 0.9;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		mainPanel.add(connectionAliasBox, c);

		// The constraints object is reused for every row; add copies it, so each row only has to
		// change the values that differ from the row before.
		++c.gridy;
		c.weightx = 0.1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		mainPanel.add(localizer.getJLabel("XFLD_FTP_SERVER", serverField, KeyEvent.VK_S), c);
		c.weightx = 0.9;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(serverField, c);

		++c.gridy;
		c.weightx = 0.1;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(localizer.getJLabel("XFLD_PORT", portField, KeyEvent.VK_P), c);
		c.weightx = 0.9;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(portField, c);

		++c.gridy;
		c.weightx = 0.1;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(localizer.getJLabel("XFLD_CONNECTION_TIMEOUT", connectionTimeoutField, KeyEvent.VK_T), c);
		c.weightx = 0.9;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(connectionTimeoutField, c);

		++c.gridy;
		c.weightx = 0.1;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(localizer.getJLabel("XFLD_CREDENTIAL_ALIAS", credentialAliasBox), c);
		c.weightx = 0.9;
		// Alias combo boxes keep fill NONE and stay at their preferred width, while text fields
		// use HORIZONTAL and stretch with the dialog.
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		mainPanel.add(credentialAliasBox, c);

		++c.gridy;
		c.weightx = 0.1;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(localizer.getJLabel("XFLD_REMOTE_FOLDER", remoteFolderField, KeyEvent.VK_F), c);
		c.weightx = 0.9;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(remoteFolderField, c);

		++c.gridy;
		c.weightx = 0.1;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(localizer.getJLabel("XFLD_REMOTE_FILE", remoteFileField, KeyEvent.VK_I), c);
		c.weightx = 0.9;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(remoteFileField, c);

		// Main Panel
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints e = new GridBagConstraints();
		e.insets = ActionUtilities.standardSquareInsets;

		e.gridy = 0;
		e.weightx = 1.;
		e.weighty = 1.;
		// The form panel has weight 1 in both directions with fill BOTH, so it takes all extra
		// space when the dialog is resized.
		e.fill = GridBagConstraints.BOTH;
		getContentPane().add(mainPanel, e);

		++e.gridy;
		e.weightx = 1.;
		e.weighty = 0.;
		e.fill = GridBagConstraints.NONE;
		e.anchor = GridBagConstraints.LINE_END;
		// The second row has no vertical weight and a LINE_END anchor; these constraints are
		// passed along with this dialog to the inherited createOKCancelPanel.
		createOKCancelPanel(this, e);
	}
}
