/*
 * Edits the static inputs of a mail-reading action configuration through a Swing form. load builds
 * the layout, fills both alias lists and then copies stored values into the fields. When the
 * chosen connection alias resolves to MailConnProperties, the server, port, timeouts and protocol
 * are shown from that alias and locked; otherwise they are editable and come from the stored
 * inputs. itemStateChanged keeps this in step when the alias changes after loading, and saveData
 * writes every field back under fixed input keys.
 */
package com.sap.xmii.bls.executables.actions.mail.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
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

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Listens to its own connection alias box, but only from the end of populateFields onward, so
 * loading values never triggers the listener.
 */
public class ReadMailDialog extends MailDialog implements ItemListener {
	private static final long serialVersionUID = 1L;

	/** Mail protocols. */
	private static final String[] mailProtocols = { "pop3", "imap4" };
	
	/** Connection alias combo box. */
	private JComboBox connectionAliasBox;

	/** Credential alias combo box. */
	private JComboBox credentialAliasBox = new JComboBox();

	/** Mail protocol combo box. */
	private JComboBox mailProtocolBox;

	/** Mail server name field. */
	private JTextField mailServerField;

	/** Attachment folder field. */
	private JTextField attachmentFolderField;
	
	/** Read only check box. */
	private JCheckBox readOnlyBox;
        
        /** Mail server port number. */
        private JTextField portField;
        
        /** Mail server connection timeout. */
        private JNumericTextField connectionTimeoutField;
        
        /** Mail server read timeout. */
        private JNumericTextField readTimeoutField;
	
	/**
	 * Creates the dialog and its components.
	 */
	public ReadMailDialog() {
		super(500, 400, "XTIT_READ_MAIL_CONFIG");
		CommonLocalizer localizer = Workbench.getLocalizer();

		// Create the components.
		this.connectionAliasBox = new JComboBox();
		// The box offers only the fixed protocol entries and is not editable, so setSelectedItem
		// with a value outside that list leaves the current selection unchanged.
		this.mailProtocolBox = new JComboBox(mailProtocols);
		this.mailServerField = new WorkbenchTextField(5);
                // The port uses a different numeric field type from the timeouts; saveData parses
                // the port text with Integer.valueOf but reads the timeouts through getInt.
                this.portField = new JNoFormatNumericTextField(5);
                // GridBagLayout falls back to minimum sizes when space is short, and the port cell
                // uses fill NONE, so this keeps the narrow field visible.
                this.portField.setMinimumSize(ActionUtilities.minTextSize);
                this.connectionTimeoutField = new JNumericTextField(5);
                this.readTimeoutField = new JNumericTextField(5);
		this.attachmentFolderField = new WorkbenchTextField(10);
		this.readOnlyBox = new JCheckBox(localizer
				.getLabel("XCKL_LEAVE_MESSAGES_SERVER"));
	}

	/**
	 * Build the layout, fill the alias lists and populate the fields.
	 */
	@Override
	protected void load() {
		// Order matters: the alias boxes must hold their entries before populateFields, because
		// selecting an item that is not in a non-editable combo box has no effect.
		buildLayout();
		populateCredentialAlias(credentialAliasBox);
		populateConnectionAlias(connectionAliasBox);
		populateFields();
	}

	/**
	 * Save the data.
	 */
	@Override
	protected void saveData() {
		IActionConfiguration config = this.getConfiguration();
		
		String connectionAlias = null, credentialAlias  = null;
                // Both index 0 and no selection (-1) store a null alias, so only entries after the
                // first count as a chosen alias.
                if(connectionAliasBox.getSelectedIndex() > 0) {
                    connectionAlias = String.valueOf(connectionAliasBox.getSelectedItem());
                }
                
                if(credentialAliasBox.getSelectedIndex() > 0) {
                    credentialAlias = String.valueOf(credentialAliasBox.getSelectedItem());
                }
                
                config.setStaticInput("ConnPropAlias", new VariantData(connectionAlias));
                config.setStaticInput("CredentialAlias", new VariantData(credentialAlias));
		// With no selection, String.valueOf turns the null item into the text "null", and that
		// text is stored.
		config.setStaticInput("MailProtocol", new VariantData(String.valueOf(
                    mailProtocolBox.getSelectedItem())));
		config.setStaticInput("MailServer", new VariantData(
				mailServerField.getText()));
		config.setStaticInput("AttachmentFolder", new VariantData(
				attachmentFolderField.getText()));
		config.setStaticInput("ReadOnly", new VariantData(readOnlyBox
				.isSelected()));
                // An empty port field, which is what itemStateChanged leaves when the alias is
                // cleared, is not written; the stored port is kept.
                try {
                    // Non-numeric text such as "8o" also lands in the catch. Only the port is
                    // wrapped, so the timeout inputs below are still written.
                    config.setStaticInput("Port", new VariantData(Integer.valueOf(
                        portField.getText()).intValue()));
                } catch (NumberFormatException nfe) {
                    ConsoleLogger.error("Unable to save port", nfe);
                }
                config.setStaticInput("ConnectionTimeout", new VariantData(
                    connectionTimeoutField.getInt()));
                config.setStaticInput("ReadTimeout", new VariantData(
                    readTimeoutField.getInt()));
	}

    @Override
    public void itemStateChanged(ItemEvent e) {
        // JComboBox sends a DESELECTED and a SELECTED event for one change, and this runs for
        // both. Each run reads the current selection, so both runs end in the same state.
        String connAlias = String.valueOf(connectionAliasBox.getSelectedItem());
        MailConnProperties props = getMailConnectionProperties(connAlias);
        
        // A null lookup means the alias gives no connection properties, so the user must enter the
        // server details by hand.
        boolean fieldEnabled = (props == null);
        
        mailServerField.setEnabled(fieldEnabled);
        portField.setEnabled(fieldEnabled);
        connectionTimeoutField.setEnabled(fieldEnabled);
        readTimeoutField.setEnabled(fieldEnabled);
        mailProtocolBox.setEnabled(fieldEnabled);
        
        // Switching to a value that resolves to no properties wipes the fields instead of keeping
        // the alias values, so the user starts from blank input.
        if(fieldEnabled) {
            mailServerField.setText("");
            portField.setText("");
            connectionTimeoutField.setText("");
            readTimeoutField.setText("");
            mailProtocolBox.setSelectedItem("");
        } else {
            // Alias values are still copied into the locked fields, so saveData stores them
            // alongside the alias.
            mailServerField.setText(props.getServer());
            portField.setText(String.valueOf(props.getPort()));
            connectionTimeoutField.setText(String.valueOf(props.getConnectionTimeout()));
            readTimeoutField.setText(String.valueOf(props.getReadTimeout()));
            mailProtocolBox.setSelectedItem(props.getProtocol());
        }
        
    }
    

	/**
	 * Create the dialog.
	 */
	private void buildLayout() {
		CommonLocalizer localizer = Workbench.getLocalizer();
		JPanel mainPanel = new GroupPanel(new GridBagLayout());
		mainPanel.setBorder(BorderFactory.createTitledBorder(localizer
				.getLabel("XGRP_MAIL_SERVER_DETAILS")));

		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.standardSquareInsets;

		c.gridy = 0;
                // The first row is gridy 1; row 0 stays unused.
                c.gridy++;
		c.weightx = 0.1;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.NONE;
		// gridx is left at RELATIVE, so each label and the component added after it fall into
		// successive columns of the same row.
		mainPanel.add(localizer.getJLabel("XFLD_CONNECTION_ALIAS",
				connectionAliasBox), c);
		c.weightx = 0.9;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		mainPanel.add(connectionAliasBox, c);

		c.gridy++;
		c.weightx = 0.1;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(localizer.getJLabel("XFLD_PROTOCOL",
				mailProtocolBox), c);
		c.weightx = 0.9;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		mainPanel.add(mailProtocolBox, c);
                
                c.gridy++;
                c.weightx = 0.1;
                c.anchor = GridBagConstraints.LINE_START;
                c.fill = GridBagConstraints.NONE;
                mainPanel.add(localizer.getJLabel("XTIT_MAIL_SERVER",
                		mailServerField), c);
                // Unlike the other single-line fields, the server field stretches across its cell
                // because its fill is HORIZONTAL.
                c.weightx = 1.0;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.anchor = GridBagConstraints.CENTER;
                mainPanel.add(mailServerField, c);
                
                c.gridy++;
		c.weightx = 0.1;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(localizer.getJLabel("XFLD_PORT", portField), c);
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(portField, c);
                
                c.gridy++;
		c.weightx = 0.1;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(localizer.getJLabel("XFLD_CONNECTION_TIMEOUT", connectionTimeoutField), c);
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(connectionTimeoutField, c);
                
                c.gridy++;
		c.weightx = 0.1;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(localizer.getJLabel("XFLD_READ_TIMEOUT", readTimeoutField), c);
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(readTimeoutField, c);

		c.gridy++;
		c.weightx = 0.1;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(localizer.getJLabel("XFLD_CREDENTIAL_ALIAS", credentialAliasBox),
				c);
		c.weightx = 0.9;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		mainPanel.add(credentialAliasBox, c);

		c.gridy++;
		c.weightx = 0.1;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(localizer.getJLabel("XFLD_ATTACH_FOLDER",
				attachmentFolderField), c);
		c.weightx = 0.9;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		mainPanel.add(attachmentFolderField, c);
                
                c.gridy++;
		c.weightx = 0.1;
		c.anchor = GridBagConstraints.LINE_START;
		// The check box carries its own label, so this row has a single cell. It keeps the NONE
		// fill set on the row above.
		mainPanel.add(readOnlyBox, c);

		// Add the main panel.
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();
		d.gridy = 0;
		d.weightx = 1;
		d.weighty = .9;
		d.fill = GridBagConstraints.BOTH;
		// The form takes most of the vertical space (weighty 0.9) and fills its cell in both
		// directions.
		getContentPane().add(mainPanel, d);

		d.gridy++;
		d.weightx = 1.0;
		d.weighty = 0.1;
		d.anchor = GridBagConstraints.LINE_END;
		d.fill = GridBagConstraints.NONE;
		// The button row gets the remaining weight and is anchored to the line end through these
		// constraints.
		createOKCancelPanel(this, d);
	}

	/**
	 * Populate the fields from the config.
	 */
        private void populateFields() {
            IActionConfiguration config = getConfiguration();

            try {
               // The stored alias decides which source the connection fields are read from.
               String connAlias = config.getStaticInput("ConnPropAlias").stringValue();
               MailConnProperties props = getMailConnectionProperties(connAlias);
               
               boolean fieldEnabled = (props == null);
                
                mailServerField.setEnabled(fieldEnabled);
                portField.setEnabled(fieldEnabled);
                connectionTimeoutField.setEnabled(fieldEnabled);
                readTimeoutField.setEnabled(fieldEnabled);
                mailProtocolBox.setEnabled(fieldEnabled);
                
               if(fieldEnabled) {
                   // Clearing the selection makes the box match the stored inputs, which are not
                   // backed by an alias.
                   connectionAliasBox.setSelectedIndex(-1);
                   mailServerField.setText(config.getStaticInput("MailServer").stringValue());
                   // Example: a stored Port of 110 is shown as the text "110", and saveData parses
                   // it back unchanged.
                   portField.setText(String.valueOf(config.getStaticInput("Port").intValue()));
                   connectionTimeoutField.setText(String.valueOf(config.getStaticInput(
                       "ConnectionTimeout").intValue()));
                   readTimeoutField.setText(String.valueOf(config.getStaticInput("ReadTimeout").intValue()));
                   mailProtocolBox.setSelectedItem(config.getStaticInput("MailProtocol").stringValue());
               } else {
                   // This only selects the alias if populateConnectionAlias has already added it
                   // to the box.
                   connectionAliasBox.setSelectedItem(connAlias);
                   mailServerField.setText(props.getServer());
                   portField.setText(String.valueOf(props.getPort()));
                   connectionTimeoutField.setText(String.valueOf(props.getConnectionTimeout()));
                   readTimeoutField.setText(String.valueOf(props.getReadTimeout()));
                   mailProtocolBox.setSelectedItem(props.getProtocol());
               }
               
               // The attachment folder, the read-only flag and the credential alias are loaded
               // whether or not an alias is used, since they are never locked.
               attachmentFolderField.setText(config.getStaticInput("AttachmentFolder").stringValue());
               readOnlyBox.setSelected(config.getStaticInput("ReadOnly").booleanValue());
               
                String credentialAlias = config.getStaticInput("CredentialAlias").stringValue();
                credentialAliasBox.setSelectedItem(credentialAlias);
               
               // If it were added earlier, the selections made above would fire itemStateChanged
               // and overwrite the fields just loaded from the configuration.
               connectionAliasBox.addItemListener(this);
            } catch (DataConversionException e) {
                // A conversion failure skips every step after the failing read, including adding
                // the listener, so later fields keep the values set in the constructor.
                ConsoleLogger.error("Unable to populate fields", e);
            }
        }



}
