/*
 * Lets a user edit the static inputs of a mail-sending action in a Swing dialog: connection,
 * addresses, message, attachments and authentication. The constructor creates the widgets and
 * wires the add-attachment button. load lays them out, fills both alias combo boxes, then copies
 * stored inputs into the widgets, and saveData writes every widget back. When the connection alias
 * resolves to stored mail properties, the server, port and timeout fields show those values
 * disabled; otherwise they stay editable. Attachment MIME types sit in a combo box for one type or
 * in a text field for a comma list, and non-empty text wins.
 */
package com.sap.xmii.bls.executables.actions.mail.dialogs;

import com.sap.lhcommon.common.LHConstants;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.applet.common.JNoFormatNumericTextField;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.storage.connections.MailConnProperties;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

/**
 * Listens only to the connection alias box, and only after populateFields has registered it, so
 * the server fields follow the chosen alias.
 */
public class SendMailDialog extends MailDialog implements ItemListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Column count for most text fields; the charset field uses 10 instead.
	 */
	private int textFieldSize = 20;

	protected static Localizer localizer = Workbench.getLocalizer();
	
	private JComboBox connectionAliasBox;
	private JComboBox credentialAliasBox;
	private WorkbenchTextField mailServerField;
	private WorkbenchTextField fromField;
	private JTextComponent toField;
	private JTextComponent ccField;
	private JTextComponent bccField;
	/**
	 * Built as a numeric field without number formatting, because saveData parses its raw text
	 * with Integer.valueOf; a grouped value such as 1,025 would not parse.
	 */
	private JTextField portField;
	private JNumericTextField connectionTimeoutField;
	private JNumericTextField sendTimeoutField;
	private WorkbenchTextField subjectLineField;
	private WorkbenchTextField attachmentFileField;
	private JTextArea messageField;
	private JComboBox messageMimeTypeBox;
	private WorkbenchTextField charsetField;
	private JTextArea attachmentContentField;
	private JComboBox attachmentMimeTypeBox;
	private JCheckBox authenticationRequired;
	private JButton addAttachmentButton;
	private JTable multipleAttachmentTable;
	private DefaultTableModel multipleAttachmentTableModel = null;
    private JPanel sourcePanel = new GroupPanel(
            new GridBagLayout());
	/**
	 * Comma-separated attachment MIME types; when non-empty it overrides the combo box both on
	 * save and when seeding the multiple-attachment dialog.
	 */
	private WorkbenchTextField attachmentMimeTypeText;

	public SendMailDialog() {
		super(700, 900, "XTIT_SEND_MAIL_CONFIG");

		this.credentialAliasBox = new JComboBox();
		this.connectionAliasBox = new JComboBox();
		this.mailServerField = new WorkbenchTextField(this.textFieldSize);
		this.portField = new JNoFormatNumericTextField(5);
		this.connectionTimeoutField = new JNumericTextField(5);
		this.sendTimeoutField = new JNumericTextField(5);
		this.fromField = new WorkbenchTextField(this.textFieldSize);
		this.toField  = new WorkbenchTextField(this.textFieldSize);
		this.bccField = new WorkbenchTextField(this.textFieldSize);
		this.ccField = new WorkbenchTextField(this.textFieldSize);
		this.subjectLineField = new WorkbenchTextField(this.textFieldSize);
		this.attachmentFileField = new WorkbenchTextField(this.textFieldSize);
		this.messageField = new CustomTextArea(5, 20);
		this.messageMimeTypeBox = new JComboBox<String>(LHConstants.MIMETYPE_ARRAY);
		this.messageMimeTypeBox.setMinimumSize(ActionUtilities.minTextSize);
		// The combo boxes start at text/plain and are editable, so a typed type not in the list is
		// kept; populateFields then overwrites the selection from the stored input.
		this.messageMimeTypeBox.setSelectedItem("text/plain");
		this.messageMimeTypeBox.setEditable(true);
		this.charsetField = new WorkbenchTextField(10);
		this.attachmentContentField = new CustomTextArea(3, 20);
		this.attachmentMimeTypeBox = new JComboBox<String>(LHConstants.MIMETYPE_ARRAY);
		this.attachmentMimeTypeBox.setMinimumSize(ActionUtilities.minTextSize);
		this.attachmentMimeTypeBox.setSelectedItem("text/plain");
		this.attachmentMimeTypeBox.setEditable(true);
		this.attachmentMimeTypeText = new WorkbenchTextField(textFieldSize);
 		this.authenticationRequired = new JCheckBox(Workbench.getLocalizer().getLabel("XCKL_AUTH_REQUIRED"));
		
		this.addAttachmentButton = new JButton(
				Workbench.getLocalizer().getLabel("XBUT_ADD"));
		addAttachmentButton.setActionCommand("addAttachmentButton");
		addAttachmentButton
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						// The current file list seeds the dialog, so editing starts from what is
						// already configured.
						String attachmentNames = attachmentFileField
								.getText();
						// As in saveData, an empty multiple-type text leaves the single type to the combo box.
						String attachmentMimeTypes = attachmentMimeTypeText.getText().isEmpty()
								? String.valueOf(attachmentMimeTypeBox.getSelectedItem()) : attachmentMimeTypeText.getText();
						if (attachmentNames == null)
							attachmentNames = null;
						SendMultipleAttachmentDialog dialog = new SendMultipleAttachmentDialog(
								WorkbenchFrame.getInstance(), attachmentNames, attachmentMimeTypes);
						dialog.show();
						// The result is read right after show returns; only when OK was pressed
						// are both texts replaced, so Cancel leaves them as they were.
						if (dialog.wasOKPressed()) {
							attachmentFileField.setText(dialog
									.getAttachmentList());
							// Once set here, this list overrides the combo box in saveData.
							attachmentMimeTypeText.setText(dialog
									.getAttachmentMimeTypeList());
						}
					}
				});
	}
	
	@Override
	protected void load() {
		buildLayout();

		populateCredentialAlias(this.credentialAliasBox);
		populateConnectionAlias(this.connectionAliasBox);

		populateFields();
				
	}

	@Override
	protected void saveData() {
		IActionConfiguration config = getConfiguration();

		String connectionAlias = null;
		// Index 0 and the no-selection index -1 both leave the alias null; populateFields sets -1
		// when the stored alias has no properties, so such a dialog saves a null alias.
		if(this.connectionAliasBox.getSelectedIndex() > 0) {
			connectionAlias = String.valueOf(this.connectionAliasBox.getSelectedItem());
		}

		String credentialAlias = null;
		if(this.credentialAliasBox.getSelectedIndex() > 0) {
			credentialAlias = String.valueOf(this.credentialAliasBox.getSelectedItem());
		}

		config.setStaticInput("ConnPropAlias", new VariantData(connectionAlias));
		config.setStaticInput("CredentialAlias", new VariantData(credentialAlias));

		config.setStaticInput("MailServer", new VariantData(this.mailServerField.getText()));
		// Empty or non-numeric port text, as clearing the alias leaves it, is not written; the
		// stored port is kept and the inputs after it are still stored.
		try {
			config.setStaticInput("Port", new VariantData(Integer.valueOf(this.portField.getText()).intValue()));
		} catch (NumberFormatException nfe) {
			ConsoleLogger.error("Unable to save port", nfe);
		}
		config.setStaticInput("ConnectionTimeout", new VariantData(this.connectionTimeoutField.getInt()));
		config.setStaticInput("SendTimeout", new VariantData(this.sendTimeoutField.getInt()));
		
		config.setStaticInput("ToAddress", new VariantData(this.toField.getText()));
		config.setStaticInput("BCCAddress", new VariantData(this.bccField.getText()));
		config.setStaticInput("CCAddress", new VariantData(this.ccField.getText()));
		config.setStaticInput("FromAddress", new VariantData(this.fromField.getText()));
		config.setStaticInput("Subject", new VariantData(this.subjectLineField.getText()));
		config.setStaticInput("Message", new VariantData(this.messageField.getText()));
		// String.valueOf turns a null selection into the text null instead of a null input; a
		// typed value in the editable box is stored as typed.
		config.setStaticInput("MessageMimeType", new VariantData(String.valueOf(this.messageMimeTypeBox.getSelectedItem())));
		config.setStaticInput("Charset", new VariantData(this.charsetField.getText()));
		config.setStaticInput("Attachment", new VariantData(this.attachmentFileField.getText()));
		config.setStaticInput("AttachmentContent", new VariantData(this.attachmentContentField.getText()));
		// Example: text "text/plain, image/png" is stored exactly as typed; empty text with the
		// combo box on application/pdf stores application/pdf.
		if(attachmentMimeTypeText.getText() == null || attachmentMimeTypeText.getText().isEmpty()){
			config.setStaticInput("AttachmentMimeType", new VariantData(String.valueOf(this.attachmentMimeTypeBox.getSelectedItem())));
		}else{
			config.setStaticInput("AttachmentMimeType", new VariantData(String.valueOf(this.attachmentMimeTypeText.getText())));
		}
		config.setStaticInput("AuthenticationRequired", new VariantData(this.authenticationRequired.isSelected()));
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		String connAlias = String.valueOf(this.connectionAliasBox.getSelectedItem());
		MailConnProperties props =  getMailConnectionProperties(connAlias);
		// No properties for the alias means the server details are the user's to enter, so the
		// four fields are enabled.
		boolean fieldEnabled = props == null;
		
		this.mailServerField.setEnabled(fieldEnabled);
		this.portField.setEnabled(fieldEnabled);
		this.connectionTimeoutField.setEnabled(fieldEnabled);
		this.sendTimeoutField.setEnabled(fieldEnabled);
		
		if(fieldEnabled){
			// Switching to an alias without properties wipes the server, port and timeouts, and an
			// empty port is then skipped by saveData.
			this.mailServerField.setText("");
			this.portField.setText("");
			this.connectionTimeoutField.setText("");
			this.sendTimeoutField.setText("");
		} else {
			this.mailServerField.setText(props.getServer());
			// Alias values are shown read-only, e.g. port 25 becomes the text "25"; the send
			// timeout field shows the alias read timeout.
			this.portField.setText(String.valueOf(props.getPort()));
			this.connectionTimeoutField.setText(String.valueOf(props.getConnectionTimeout()));
			this.sendTimeoutField.setText(String.valueOf(props.getReadTimeout()));
		}
		
	}

	/**
	 * Stacks two titled panels in the content pane, server details over message details, then the
	 * OK/Cancel row. gridx is never set, so it keeps GridBagConstraints.RELATIVE and each add
	 * lands right of the previous one in the current gridy row, making label then field columns.
	 */
	private void buildLayout() {		
		CommonLocalizer localizer = Workbench.getLocalizer();

		JPanel mainPanel = new GroupPanel(new GridBagLayout());
		mainPanel.setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XGRP_MAIL_SERVER_DETAILS")));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.standardSquareInsets;
		c.gridy = 0;

		// gridy is raised before the first row, so the server rows occupy 1 to 6 and row 0 stays
		// empty.
		c.gridy ++;
		c.weightx = 0.1;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(localizer.getJLabel("XFLD_CONNECTION_ALIAS",
				this.connectionAliasBox), c);		
		c.weightx = 0.9;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		mainPanel.add(this.connectionAliasBox, c);

		c.gridy ++;
		c.weightx = 0.1;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(localizer.getJLabel("XTIT_MAIL_SERVER",
				this.mailServerField), c);
		c.weightx = 0.9;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.LINE_START;
		mainPanel.add(this.mailServerField, c);

		c.gridy ++;
		c.weightx = 0.1;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(localizer.getJLabel("XFLD_PORT", this.portField), c);
		c.weightx = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		mainPanel.add(this.portField, c);

		c.gridy ++;
		c.weightx = 0.1;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(localizer.getJLabel("XFLD_CONNECTION_TIMEOUT",
				this.connectionTimeoutField), c);
		c.weightx = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		mainPanel.add(this.connectionTimeoutField, c);

		c.gridy ++;
		c.weightx = 0.1;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(localizer.getJLabel("XFLD_SEND_TIMEOUT",
				this.sendTimeoutField), c);
		c.weightx = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		mainPanel.add(this.sendTimeoutField, c);

		c.gridy ++;
		c.weightx = 0.1;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(localizer.getJLabel("XFLD_CREDENTIAL_ALIAS",
				this.credentialAliasBox), c);		
		c.weightx = 0.9;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		mainPanel.add(this.credentialAliasBox, c);


		JPanel mailMessagePanel = new JPanel(new GridBagLayout());
		mailMessagePanel.setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XGRP_MAIL_MESSAGE_DETAILS")));
		GridBagConstraints d = new GridBagConstraints();
		d.insets = ActionUtilities.standardSquareInsets;

		// Unlike the server panel, the message rows start at gridy 0, and the label column gets
		// weightx 0 so all spare width goes to the fields.
		d.gridy = 0;
		d.weightx = 0;
		d.weighty = 0;
		d.fill = GridBagConstraints.NONE;
		d.anchor = GridBagConstraints.LINE_START;
		mailMessagePanel.add(localizer.getJLabel("XFLD_FROM",
				this.fromField), d);
		d.weightx = 1.0;
		d.weighty = 0;
		d.fill = GridBagConstraints.HORIZONTAL;
		mailMessagePanel.add(this.fromField, d);

		d.gridy++;
		d.weightx = 0;
		d.weighty = 0;
		d.fill = GridBagConstraints.NONE;
		mailMessagePanel.add(localizer.getJLabel("XFLD_TO", this.toField), d);
		d.weightx = 1.0;
		d.weighty = 0;
		d.fill = GridBagConstraints.HORIZONTAL;
		mailMessagePanel.add(this.toField, d);

		d.gridy++;
		d.weightx = 0;
		d.weighty = 0;
		d.fill = GridBagConstraints.NONE;
		mailMessagePanel.add(localizer.getJLabel("XFLD_CC", this.ccField), d);
		d.weightx = 1.0;
		d.weighty = 0;
		d.fill = GridBagConstraints.HORIZONTAL;
		mailMessagePanel.add(this.ccField, d);

		d.gridy++;
		d.weightx = 0;
		d.weighty = 0;
		d.fill = GridBagConstraints.NONE;
		mailMessagePanel.add(localizer.getJLabel("XFLD_BCC", this.bccField), d);
		d.weightx = 1.0;
		d.weighty = 0;
		d.fill = GridBagConstraints.HORIZONTAL;
		mailMessagePanel.add(this.bccField, d);

		d.gridy++;
		d.weightx = 0;
		d.weighty = 0;
		d.fill = GridBagConstraints.NONE;
		mailMessagePanel.add(localizer.getJLabel("XFLD_SUBJECT", this.subjectLineField), d);
		d.weightx = 1.0;
		d.weighty = 0;
		d.fill = GridBagConstraints.HORIZONTAL;
		mailMessagePanel.add(this.subjectLineField, d);

		d.gridy++;
		d.weightx = 0;
		d.weighty = 0;
		d.fill = GridBagConstraints.NONE;
		mailMessagePanel.add(localizer.getJLabel("XFLD_ATTACH_FILE", this.attachmentFileField), d);
		d.weightx = 1.0;
		d.weighty = 0;
		d.fill = GridBagConstraints.HORIZONTAL;
		mailMessagePanel.add(this.attachmentFileField, d);
		d.weightx = 0;
		d.weighty = 0;
		d.anchor = GridBagConstraints.LINE_START;
		// Only weights and anchor are reset, so the button keeps the HORIZONTAL fill left from the
		// field before it and takes a third cell in this row.
		mailMessagePanel.add(this.addAttachmentButton, d);


		d.gridy++;
		d.weightx = 0;
		d.weighty = 0;
		d.fill = GridBagConstraints.NONE;
		mailMessagePanel.add(localizer.getJLabel("XFLD_MESSAGE", this.messageField), d);
		d.weightx = 1.0;
		// The message area takes weighty 0.6 and the attachment content area 0.3, so extra height
		// is split 2:1 between them; the other rows have weight 0 and stay at preferred height.
		d.weighty = 0.6;
		d.fill = GridBagConstraints.BOTH;
		mailMessagePanel.add(new WorkbenchScrollPane(this.messageField), d);

		d.gridy++;
		d.weightx = 0;
		d.weighty = 0;
		d.fill = GridBagConstraints.NONE;
		mailMessagePanel.add(localizer.getJLabel("XFLD_CONTENT_TYPE", this.messageMimeTypeBox), d);
		d.weightx = 1.0;
		d.weighty = 0;
		d.fill = GridBagConstraints.HORIZONTAL;
		mailMessagePanel.add(this.messageMimeTypeBox, d);

		d.gridy++;
		d.weightx = 0;
		d.weighty = 0;
		d.fill = GridBagConstraints.NONE;
		mailMessagePanel.add(localizer.getJLabel("XFLD_CHARSET", this.charsetField), d);
		d.weightx = 1.0;
		d.weighty = 0;
		d.fill = GridBagConstraints.HORIZONTAL;
		mailMessagePanel.add(charsetField, d);

		d.gridy++;
		d.weightx = 0;
		d.weighty = 0;
		d.fill = GridBagConstraints.NONE;
		mailMessagePanel.add(localizer.getJLabel("XFLD_ATTACH_CONTENT", this.attachmentContentField), d);
		d.weightx = 1.0;
		d.weighty = 0.3;
		d.fill = GridBagConstraints.BOTH;
		mailMessagePanel.add(new WorkbenchScrollPane(this.attachmentContentField), d);

		d.gridy++;
		d.weightx = 0;
		d.weighty = 0;
		d.fill = GridBagConstraints.NONE;
		mailMessagePanel.add(localizer.getJLabel("XFLD_ATTACH_CONTENT_TYPE", this.attachmentMimeTypeBox), d);
		d.weightx = 1.0;
		d.weighty = 0;
		d.fill = GridBagConstraints.HORIZONTAL;
		mailMessagePanel.add(this.attachmentMimeTypeBox, d);
		
		d.gridy++;
		d.weightx = 0;
		d.weighty = 0;
		d.fill = GridBagConstraints.NONE;
		mailMessagePanel.add(localizer.getJLabel("XFLD_MULTIPLE_ATTACH_CONTENT_TYPE", this.attachmentMimeTypeBox), d);
		d.weightx = 1.0;
		d.weighty = 0;
		d.fill = GridBagConstraints.HORIZONTAL;
		mailMessagePanel.add(this.attachmentMimeTypeText , d);

		d.gridy++;
		d.weightx = 0;
		d.weighty = 0;
		d.fill = GridBagConstraints.NONE;
		// The checkbox sits alone in the first column of the last row, without a label.
		mailMessagePanel.add(this.authenticationRequired, d);
		

        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints e = new GridBagConstraints();
        e.gridy = 0;
        e.weightx = 1.0;
        // The content pane splits spare height 0.3 to the server panel and 0.7 to the message
        // panel; the OK/Cancel row has weight 0 and is anchored to the line end.
        e.weighty = 0.3;
        e.fill = GridBagConstraints.BOTH;
        getContentPane().add(mainPanel, e);
        e.gridy++;
        e.weightx = 1.0;
        e.weighty = 0.7;
        e.fill = GridBagConstraints.BOTH;
        getContentPane().add(mailMessagePanel, e);
        e.gridy++;
        e.weightx = 1.0;
        e.weighty = 0;
        e.anchor = GridBagConstraints.LINE_END;
        e.fill = GridBagConstraints.NONE;
        createOKCancelPanel(SendMailDialog.this, e);
        

		
	}

	/**
	 * Reads each static input into its widget. A DataConversionException from any read stops the
	 * rest, including registration of the item listener at the end, so alias changes then no
	 * longer refresh the server fields.
	 */
	private void populateFields() {
		IActionConfiguration config = getConfiguration();		
		try {					
			String connAlias = config.getStaticInput("ConnPropAlias").stringValue();
			MailConnProperties props =  getMailConnectionProperties(connAlias);
			boolean fieldEnabled = props == null;
			
			this.mailServerField.setEnabled(fieldEnabled);
			this.portField.setEnabled(fieldEnabled);
			this.connectionTimeoutField.setEnabled(fieldEnabled);
			this.sendTimeoutField.setEnabled(fieldEnabled);
			
			// A stored alias without properties leaves the alias box unselected and fills the
			// server fields from the stored inputs, e.g. Port 25 becomes "25".
			if(fieldEnabled) {
				this.connectionAliasBox.setSelectedIndex(-1);
				this.mailServerField.setText(config.getStaticInput("MailServer").stringValue());
				this.portField.setText(String.valueOf(config.getStaticInput("Port").intValue()));
				this.connectionTimeoutField.setText(String.valueOf(config.getStaticInput("ConnectionTimeout").intValue()));
				this.sendTimeoutField.setText(String.valueOf(config.getStaticInput("SendTimeout").intValue()));
			} else {
				// Selecting by name needs the box already filled by populateConnectionAlias in
				// load.
				this.connectionAliasBox.setSelectedItem(connAlias);
				this.mailServerField.setText(props.getServer());
				this.portField.setText(String.valueOf(props.getPort()));
				this.connectionTimeoutField.setText(String.valueOf(props.getConnectionTimeout()));
				this.sendTimeoutField.setText(String.valueOf(props.getReadTimeout()));
			}
			
			this.toField.setText(config.getStaticInput("ToAddress").stringValue());
			this.ccField.setText(config.getStaticInput("CCAddress").stringValue());
			this.bccField.setText(config.getStaticInput("BCCAddress").stringValue());
			this.fromField.setText(config.getStaticInput("FromAddress").stringValue());
			this.subjectLineField.setText(config.getStaticInput("Subject").stringValue());
			this.messageField.setText(config.getStaticInput("Message").stringValue());
			this.messageMimeTypeBox.setSelectedItem(config.getStaticInput("MessageMimeType").stringValue());
			this.charsetField.setText(config.getStaticInput("Charset").stringValue());	
			this.attachmentFileField.setText(config.getStaticInput("Attachment").stringValue());			
			this.attachmentContentField.setText(config.getStaticInput("AttachmentContent").stringValue());			
			// The whole stored value goes to the combo box first; for a comma list the next step
			// replaces it with the first entry.
			this.attachmentMimeTypeBox.setSelectedItem(config.getStaticInput("AttachmentMimeType").stringValue());
			// A comma list of types goes whole into the text field. saveData prefers that text, so
			// the list survives a save unchanged; a single type is left to the combo box alone.
			if(config.getStaticInput("AttachmentMimeType").stringValue().contains(",")) {
				this.attachmentMimeTypeText.setText(config.getStaticInput("AttachmentMimeType").stringValue());
			}
			if(config.getStaticInput("AttachmentMimeType").stringValue().contains(",")) {
				// The regex also swallows spaces around each comma: "text/plain , image/png" gives
				// text/plain and image/png, and the box selects text/plain.
				List<String> AttachmentMimeType = Arrays.asList(config.getStaticInput("AttachmentMimeType").stringValue().split("\\s*,\\s*"));		
				this.attachmentMimeTypeBox.setSelectedItem(AttachmentMimeType.get(0));
			}
			this.authenticationRequired.setSelected(config.getStaticInput("AuthenticationRequired").booleanValue());
			
			String credentialAlias = config.getStaticInput("CredentialAlias").stringValue();		
			// Selected by name; a name the box does not hold leaves the selection unchanged.
			this.credentialAliasBox.setSelectedItem(credentialAlias);
			
			// Added last so the setSelectedItem calls above do not fire itemStateChanged, which
			// would overwrite or clear the server fields just loaded.
			this.connectionAliasBox.addItemListener(this);
		} catch (DataConversionException e) {
			ConsoleLogger.error("Unable to populate fields", e);
		}
	}
}
