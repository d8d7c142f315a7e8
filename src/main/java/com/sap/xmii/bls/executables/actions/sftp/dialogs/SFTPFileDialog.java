/*
 * Swing dialog that edits the static inputs of an SFTP file action: connection and credential
 * aliases, server, port, timeout, remote folder, remote file, local file, and the
 * force-folder-change, known-hosts, server-proxy and trace options. The constructor creates only
 * the widgets this class owns, and buildLayout places them beside the inherited ones.
 * populateFields copies stored inputs into the widgets, and saveData writes the widgets back under
 * the same input names. Those names must match in both methods, or a saved value would not
 * reappear when the dialog is reopened. The superclass's populateCommonFields and saveCommonFields
 * are called from these two paths.
 */
package com.sap.xmii.bls.executables.actions.sftp.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SFTPFileDialog extends SFTPDialog {

	private static final long serialVersionUID = 1L;

	private JTextField remoteFolderField;
	private JTextField remoteFileField;
	private JTextField localFileField;
	/**
	 * Saved as a boolean under "ForceFolderChange" and restored with booleanValue.
	 */
	private JCheckBox  forceFolderChange;
	private JLabel lbl_forceFolderChange;

	public SFTPFileDialog() {
		super(500, 475, "XTIT_FTP_CONFIG");

		remoteFolderField = new WorkbenchTextField(10);
		remoteFileField = new WorkbenchTextField(10);
		localFileField = new WorkbenchTextField(10);
		forceFolderChange = new JCheckBox();
		// The label text is a fixed string; the other field labels are looked up through localizer
		// keys in buildLayout.
		lbl_forceFolderChange = new JLabel("Force Folder Change");
	}

	/**
	 * saveCommonFields runs first, then this method sets its own inputs, so if both write the same
	 * input name, the value set here is the one that remains.
	 */
	protected void saveData() {
		IActionConfiguration config = getConfiguration();
	
		super.saveCommonFields();
				
		config.setStaticInput("FTPServer", new VariantData(this.serverField.getText()));
		// The port text is parsed as an integer. An empty field, for example after a blank alias
		// clears it, is not written; the stored port is kept.
		try {
			// Text "22" stores the int 22. Text "22a" or " 22" makes valueOf throw, a message is
			// printed, and the inputs after this block are still written.
			config.setStaticInput("FTPPort", new VariantData(Integer.valueOf(this.portField.getText()).intValue()));
		} catch (NumberFormatException e) {
			System.out.println("Unable to save port: " + e.getLocalizedMessage());
		}
		config.setStaticInput("RemoteFolder", new VariantData(this.remoteFolderField.getText()));
		config.setStaticInput("RemoteFile", new VariantData(this.remoteFileField.getText()));
		config.setStaticInput("LocalFile", new VariantData(this.localFileField.getText()));
		// The checkbox states are stored as boolean VariantData, matching the booleanValue reads
		// in populateFields.
		config.setStaticInput("ForceFolderChange", new VariantData(this.forceFolderChange.isSelected()));
		config.setStaticInput("UseServerProxy", new VariantData(this.useServerProxy.isSelected()));
		config.setStaticInput("Trace", new VariantData(this.trace.isSelected()));
	}

	/**
	 * Each row pairs a label with its widget. gridy is raised before each row, and gridx stays at
	 * its default RELATIVE, so the label lands in the first column and the widget to its right.
	 * The constraints object c is reused, so anchor, fill and weights carry into later cells
	 * unless they are set again.
	 */
	protected void buildLayout() {
		CommonLocalizer localizer = Workbench.getLocalizer();
		final JPanel mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// gridy is incremented before the first add, so the first row sits at 1 and row 0 holds
		// nothing.
		c.gridy = 0;
		c.insets = ActionUtilities.standardSquareInsets;

		c.gridy = c.gridy + 1;
		// Weights of 0.1 and 0.9 split extra width 1:9 between the label column and the widget
		// column.
		c.weightx = 0.1d;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(localizer.getJLabel("XFLD_CONNECTION_ALIAS", connectionAliasBox), c);

		c.weightx = 0.9d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		mainPanel.add(connectionAliasBox, c);

		c.gridy = c.gridy + 1;
		c.weightx = 0.1d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		mainPanel.add(localizer.getJLabel("XFLD_FTP_SERVER", serverField, KeyEvent.VK_S), c);

		c.weightx = 0.9d;
		// HORIZONTAL fill stretches the text fields across their share of the width, while the
		// alias boxes above keep NONE and their preferred size.
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(serverField, c);

		c.gridy = c.gridy + 1;
		c.weightx = 0.1d;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(localizer.getJLabel("XFLD_PORT", portField, KeyEvent.VK_P), c);

		c.weightx = 0.9d;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(portField, c);
		
		c.gridy = c.gridy + 1;
		c.weightx = 0.1d;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(localizer.getJLabel("XFLD_CREDENTIAL_ALIAS", credentialAliasBox), c);

		c.weightx = 0.9d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		mainPanel.add(credentialAliasBox, c);

		c.gridy = c.gridy + 1;
		c.weightx = 0.1d;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(lbl_timeout, c);

		c.weightx = 0.9d;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(timeout, c);

		c.gridy = c.gridy + 1;
		c.weightx = 0.1d;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(localizer.getJLabel("XFLD_REMOTE_FOLDER", remoteFolderField, KeyEvent.VK_F), c);

		c.weightx = 0.9d;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(remoteFolderField, c);

		c.gridy = c.gridy + 1;
		c.weightx = 0.1d;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(localizer.getJLabel("XFLD_REMOTE_FILE", remoteFileField, KeyEvent.VK_I), c);

		c.weightx = 0.9d;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(remoteFileField, c);
		
		c.gridy = c.gridy + 1;
		c.weightx = 0.1d;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(localizer.getJLabel("XFLD_LOCAL_FILE", localFileField, KeyEvent.VK_L), c);

		c.weightx = 0.9d;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(localFileField, c);

		c.gridy = c.gridy + 1;
		c.weightx = 0.1d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		mainPanel.add(lbl_forceFolderChange, c);
		
		// weighty is set here and never reset, so this and every later cell carry 0.9 and share
		// any extra vertical space.
		c.weighty = 0.9d;
		mainPanel.add(forceFolderChange, c);

		c.gridy = c.gridy + 1;
		c.weightx = 0.1d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		mainPanel.add(lbl_knownHosts, c);
		
		c.weighty = 0.9d;
		mainPanel.add(knownHosts, c);

		c.gridy = c.gridy + 1;
		c.weightx = 0.1d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		mainPanel.add(lbl_useServerProxy, c);
		
		c.weighty = 0.9d;
		mainPanel.add(useServerProxy, c);

		c.gridy = c.gridy + 1;
		c.weightx = 0.1d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		mainPanel.add(lbl_trace, c);
		
		c.weighty = 0.9d;
		mainPanel.add(trace, c);
		
		c.gridy = c.gridy + 1;
		c.weightx = 0.1d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		mainPanel.add(lbl_trace, c);
		
		c.weighty = 0.9d;
		mainPanel.add(trace, c);
	
		// The content pane uses its own layout with a fresh constraints object e. The field panel
		// in row 0 fills both ways and takes all spare space.
		getContentPane().setLayout(new GridBagLayout());

		GridBagConstraints e = new GridBagConstraints();
		e.insets = ActionUtilities.standardSquareInsets;

		e.gridy = 0;
		e.weightx = 1.0D;
		e.weighty = 1.0D;
		e.fill = GridBagConstraints.BOTH;

		getContentPane().add(mainPanel, e);

		// Row 1 has no vertical weight and is anchored at the line end, so the OK/Cancel panel
		// stays at its preferred size in the trailing corner.
		e.gridy++;
		e.weightx = 1.0D;
		e.weighty = 0.0D;
		e.fill = GridBagConstraints.NONE;
		e.anchor = GridBagConstraints.LINE_END;

		createOKCancelPanel(SFTPFileDialog.this, e);
	}
	
	/**
	 * The reads run in order, with populateCommonFields last. A DataConversionException from any
	 * read skips the rest, including the common fields, and only prints a message, so those
	 * widgets keep their earlier contents.
	 */
	protected void populateFields() {
		IActionConfiguration config = getConfiguration();
		
		try {
			this.remoteFolderField.setText(config.getStaticInput("RemoteFolder").stringValue());
			this.remoteFileField.setText(config.getStaticInput("RemoteFile").stringValue());
			this.localFileField.setText(config.getStaticInput("LocalFile").stringValue());
			this.forceFolderChange.setSelected(config.getStaticInput("ForceFolderChange").booleanValue());
			this.useServerProxy.setSelected(config.getStaticInput("UseServerProxy").booleanValue());
			this.trace.setSelected(config.getStaticInput("Trace").booleanValue());
			
			super.populateCommonFields();

		} catch (DataConversionException e) {
			System.out.println("Unable to populate fields " + e.getLocalizedMessage());
		}
	}
}
