/*
 * Swing dialog for an SFTP file-listing action that also serves as the action's reference-document
 * generator. The editing side follows the file dialog's pattern. buildLayout lays out connection,
 * server, port, credential, timeout, folder, mask, known-hosts, proxy and trace rows.
 * populateFields reads folder and mask before the common fields, and saveData writes server, port,
 * folder, mask and trace after saveCommonFields. The generator side fills the "FileList" static
 * input with a sample rowset of six columns and two rows, while clear resets it to an empty XML
 * value. Both initialize and a confirmed showGenerationDialog go through generate.
 */
package com.sap.xmii.bls.executables.actions.sftp.dialogs;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.bls.sdk.IReferenceDocumentGenerator;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.sql.Types;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SFTPGetFileListDialog extends SFTPDialog implements IReferenceDocumentGenerator {

	private static final long serialVersionUID = 1L;

	/**
	 * Protected, so these fields are visible to subclasses and to classes in the same package.
	 */
	protected JTextField remoteFolderField;
	protected JTextField remoteMaskField;

	public SFTPGetFileListDialog() {
		super(450, 450, "XTIT_FTP_LISTING_CONFIG");

		remoteFolderField = new WorkbenchTextField(10);
		remoteMaskField = new WorkbenchTextField(10);
	}

	@Override
	protected void saveData() {

		IActionConfiguration config = getConfiguration();
				
		super.saveCommonFields();
		config.setStaticInput("FTPServer", new VariantData(this.serverField.getText()));
		// An empty or non-numeric port is not written; the stored port is kept.
		try {
			// "2222" stores the int 2222. Text such as "port" or "" throws NumberFormatException,
			// the message goes to standard output, and FTPPort keeps its earlier value.
			config.setStaticInput("FTPPort", new VariantData(Integer.valueOf(this.portField.getText()).intValue()));
		} catch (NumberFormatException e) {
			System.out.println("Unable to save port: " + e.getLocalizedMessage());
		}
		config.setStaticInput("RemoteFolder", new VariantData(this.remoteFolderField.getText()));
		// The mask is stored under "Mask", the same name populateFields reads back.
		config.setStaticInput("Mask", new VariantData(this.remoteMaskField.getText()));
		config.setStaticInput("Trace", new VariantData(this.trace.isSelected()));
	}

	@Override
	protected void populateFields() {
		// A DataConversionException on either read skips the rest, including populateCommonFields,
		// and the widgets keep their prior text.
		IActionConfiguration config = getConfiguration();
		try {
			this.remoteFolderField.setText(config.getStaticInput("RemoteFolder").stringValue());
			this.remoteMaskField.setText(config.getStaticInput("Mask").stringValue());
			
			super.populateCommonFields();

		} catch (DataConversionException e) {
			System.out.println("Unable to populate fields " + e.getLocalizedMessage());
		}
	}

	@Override
	protected void buildLayout() {
		CommonLocalizer localizer = Workbench.getLocalizer();
		final JPanel mainPanel = new JPanel(new GridBagLayout());
		// The constraints object c is reused for every cell; gridy moves down one row per label
		// and widget pair, and gridx stays RELATIVE.
		GridBagConstraints c = new GridBagConstraints();

		c.gridy = 0;
		c.insets = ActionUtilities.standardSquareInsets;

		c.gridy = c.gridy + 1;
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
		mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_FTP_SERVER", serverField, KeyEvent.VK_S), c);

		c.weightx = 0.9d;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(serverField, c);

		c.gridy = c.gridy + 1;
		c.weightx = 0.1d;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_PORT", portField, KeyEvent.VK_P), c);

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
		mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_FOLDER", remoteFolderField, KeyEvent.VK_F), c);

		c.weightx = 0.9d;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(remoteFolderField, c);

		c.gridy = c.gridy + 1;
		c.weightx = 0.1d;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_MASK", remoteMaskField, KeyEvent.VK_M), c);

		c.weightx = 0.9d;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(remoteMaskField, c);
		
		c.gridy = c.gridy + 1;
		c.weightx = 0.1d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		mainPanel.add(lbl_knownHosts, c);
		
		// From here on, weighty stays 0.9 for the remaining checkbox rows, which then share the
		// extra vertical space.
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

		// The field panel fills row 0 with full weight, and row 1 holds the OK/Cancel panel at the
		// line end with no vertical weight.
		getContentPane().setLayout(new GridBagLayout());

		GridBagConstraints e = new GridBagConstraints();
		e.insets = ActionUtilities.standardSquareInsets;

		e.gridy = 0;
		e.weightx = 1.0D;
		e.weighty = 1.0D;
		e.fill = GridBagConstraints.BOTH;

		getContentPane().add(mainPanel, e);

		e.gridy++;
		e.weightx = 1.0D;
		e.weighty = 0.0D;
		e.fill = GridBagConstraints.NONE;
		e.anchor = GridBagConstraints.LINE_END;

		createOKCancelPanel(SFTPGetFileListDialog.this, e);
	}

	@Override
	public void clear(IActionConfiguration configuration) {
		try {
			configuration.setStaticInput("FileList", new VariantData(new XMLDataType()));
		} catch (DataConversionException e) {
			configuration.setStaticInput("FileList", new VariantData());
		}
	}

	@Override
	public boolean generate(IActionConfiguration configuration) {
		// Builds a basic document, adds a rowset, and declares each column with a java.sql.Types
		// code: Name and FullPath CHAR, Date and LastWriteDate TIMESTAMP, Size and ReadOnly
		// INTEGER.
		Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
		Element eRowset = IllumXmlUtilities.addRowset(doc);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Name", "Name", Types.CHAR, 0d, 0d);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Date", "Date", Types.TIMESTAMP, 0d, 0d);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "LastWriteDate", "LastWriteDate", Types.TIMESTAMP, 0d, 0d);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Size", "Size", Types.INTEGER, 0d, 100d);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "ReadOnly", "ReadOnly", Types.INTEGER, 0d, 1d);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "FullPath", "FullPath", Types.CHAR, 0d, 0d);
		// Item names in each row must match the metadata names declared above. Numbers are added
		// as strings, for example Size "10000".
		Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
		IllumXmlUtilities.addItem(doc, eRow, "Name", "FileName.txt");
		IllumXmlUtilities.addItem(doc, eRow, "Date", LHUtilFunctions.now());
		IllumXmlUtilities.addItem(doc, eRow, "LastWriteDate", LHUtilFunctions.now());
		IllumXmlUtilities.addItem(doc, eRow, "Size", Integer.toString(10000));
		IllumXmlUtilities.addItem(doc, eRow, "ReadOnly", Integer.toString(0));
		IllumXmlUtilities.addItem(doc, eRow, "FullPath", "C:\\YourDirectory\\FileName.txt");
		// The second row differs from the first in name, path and ReadOnly, which is 1 here
		// against 0 above, so the sample holds both flag values.
		eRow = IllumXmlUtilities.addRow(doc, eRowset);
		IllumXmlUtilities.addItem(doc, eRow, "Name", "FileName2.txt");
		IllumXmlUtilities.addItem(doc, eRow, "Date", LHUtilFunctions.now());
		IllumXmlUtilities.addItem(doc, eRow, "LastWriteDate", LHUtilFunctions.now());
		IllumXmlUtilities.addItem(doc, eRow, "Size", Integer.toString(10000));
		IllumXmlUtilities.addItem(doc, eRow, "ReadOnly", Integer.toString(1));
		IllumXmlUtilities.addItem(doc, eRow, "FullPath", "C:\\YourDirectory\\FileName2.txt");
		VariantData fileList = null;
	
		try {
			// If the document cannot be wrapped, FileList gets an empty VariantData. Either way
			// the input is set and the method returns true.
			fileList = new VariantData(new XMLDataType(doc, false, false));
		} catch (DataConversionException e) {
			fileList = new VariantData();
		}
		configuration.setStaticInput("FileList", fileList);
		return true;
	}

	@Override
	public void showGenerationDialog(Window parentWindow, IActionConfiguration configuration) {
		// showConfirmDialog offers Yes, No and Cancel. Yes returns YES_OPTION, which has the same
		// value 0 as OK_OPTION, so Yes regenerates the sample. No, Cancel or closing the dialog
		// leaves FileList unchanged.
		if (JOptionPane.showConfirmDialog(parentWindow, Workbench.getLocalizer().getMessage("GENERATE_SAP_DOCS")) == JOptionPane.OK_OPTION) {
			generate(configuration);
		}
	}

	@Override
	public boolean initialize(IActionConfiguration configuration) {
		// Since generate returns true on every path, initialize always reports true.
		return generate(configuration);
	}

}
