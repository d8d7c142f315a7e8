/*
 * Provides a Swing dialog that edits the static inputs of an action configuration for calling an
 * SAP remote function over a JCo connection. load builds the layout and fills both alias combo
 * boxes. Then populateFields copies the stored inputs into the widgets and only afterwards
 * attaches the listeners. saveData writes every widget back into the configuration.
 * itemStateChanged switches the server fields between manual entry and values read from a
 * connection alias, and actionPerformed handles the pooling checkbox and the Get List button. The
 * reference-document methods build sample Request and Response XML from the stored RFC name.
 */
package com.sap.xmii.bls.executables.actions.sap.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.bls.executables.actions.common.DataBufferingDialog;
import com.sap.xmii.bls.executables.actions.common.DialogUtil;
import com.sap.xmii.bls.executables.actions.sap.JCoActions;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.bls.sdk.IReferenceDocumentGenerator;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.storage.connections.JCOConnProperties;
import com.sap.xmii.storage.connections.RemoteConnectionType;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The dialog is its own item listener for the connection alias box and, through the base class,
 * its own action listener for the Get List button and the pooling checkbox.
 */
public class SAPJCOInterfaceDialog extends DataBufferingDialog implements ItemListener, IReferenceDocumentGenerator {
    private static final long serialVersionUID = 1L;

    private JComboBox connectionAliasBox;
    private JComboBox credentialAliasBox;
    private JTextField sapServerNameField;
    private JTextField sapSystemNumberField;
    private JTextField sapClientField;
    private JTextField languageField;
    private JCheckBox poolConnectionsBox;
    private JTextField sapRFCField;
    private JCheckBox executeFunctionBox;
    private JCheckBox autoCommitBox;
    private JTextField searchPatternField;
    private JButton getListButton;
    private JTextField timeOutValue;
    /**
     * Set only by saveData, and only while pooling is checked. If pooling is off,
     * ConnectionTimeout is saved as 0, or as a value parsed by an earlier save in this same dialog
     * instance.
     */
    private int timeout;
    /**
     * Bound to sapRFCField. The list it exposes is shown in the web service panel and is filled by
     * retreiveList when Get List is pressed.
     */
    private RFCListLoader rfcListLoader = null;
    private JCheckBox allowMultipleRowsBox;

    /**
     * The constructor only creates widgets. Layout, combo contents and values from the
     * configuration are applied later, in load.
     */
    public SAPJCOInterfaceDialog() {
        super(700, 700, "XTIT_SAP_JCO_INTFACE_CONFIG");

        Localizer localizer = Workbench.getLocalizer();
        this.credentialAliasBox = new JComboBox();
        this.connectionAliasBox = new JComboBox();
        this.sapServerNameField = new WorkbenchTextField(40);
        this.sapClientField = new WorkbenchTextField(10);
        this.sapSystemNumberField = new WorkbenchTextField(10);
        this.languageField = new WorkbenchTextField(4);
        this.poolConnectionsBox = new JCheckBox(Workbench.getLocalizer().getLabel("XFLD_POOL_CONNECTIONS"));
        // A plain text field that buildLayout disables. It becomes editable only when pooling is
        // on.
        this.timeOutValue = new JTextField(4);
        this.sapRFCField = new WorkbenchTextField(40);
        this.autoCommitBox = new JCheckBox(localizer.getLabel("XCKL_AUTO_COMMIT_TRANS"));
        this.executeFunctionBox = new JCheckBox(Workbench.getLocalizer().getLabel("XCKL_EXECUTE_FUNCTION"));
        this.searchPatternField = new WorkbenchTextField(20);
        this.getListButton = new JButton(localizer.getLabel("XBUT_GET_LIST"));
        this.rfcListLoader = new RFCListLoader(this, this.sapRFCField, true);
        // Starts checked, but populateFields overwrites this from the stored AllowMultipleRows
        // input.
        this.allowMultipleRowsBox = new JCheckBox(Workbench.getLocalizer().getLabel("XCKL_ALLOW_MULTIPLE_ROWS"), true);

    }

    @Override
    protected void load() {
        // The order matters. The widgets must be laid out and the combos filled before
        // populateFields runs, because it reads the combo's items and selects entries in them.
        super.load();
        buildLayout();
        DialogUtil.populateCredentialAlias(credentialAliasBox);
        DialogUtil.populateConnectionAlias(connectionAliasBox, RemoteConnectionType.JCO);

        populateFields();
    }

    @Override
    protected void saveData() {
        super.saveData();
        IActionConfiguration config = getConfiguration();

        // Index 0 and no selection (-1) both store a null alias, so the first entry in the box is
        // never saved as an alias.
        String connectionAlias = null;
        if (connectionAliasBox.getSelectedIndex() > 0) {
            connectionAlias = String.valueOf(connectionAliasBox.getSelectedItem());
        }

        String credentialAlias = null;
        if (credentialAliasBox.getSelectedIndex() > 0) {
            credentialAlias = String.valueOf(credentialAliasBox.getSelectedItem());
        }

        // The timeout is validated only while pooling is checked. An empty or non-numeric entry
        // becomes 0, and anything above 600 is capped. For example, "900" shows a warning and
        // resets the field to "600". Negative numbers pass through unchanged.
        if (poolConnectionsBox.isSelected()) {
            try {
                timeout = Integer.parseInt(timeOutValue.getText());
            } catch (NumberFormatException e) {
                timeout = 0;
            }
            if (timeout > 600) {
                WorkbenchOptionPane.showWarningDialog(this, Workbench.getLocalizer().getMessage("TIMEOUT_WARNING"));
                timeOutValue.setText("600");
                timeout = 600;
            }
        }
        // Every input is written unconditionally. This includes the server fields, even when they
        // are disabled and were filled from an alias.
        config.setStaticInput("ConnPropAlias", new VariantData(connectionAlias));
        config.setStaticInput("CredentialAlias", new VariantData(credentialAlias));
        config.setStaticInput("SAPServerName", new VariantData(sapServerNameField.getText()));
        config.setStaticInput("SAPClient", new VariantData(sapClientField.getText()));
        config.setStaticInput("SAPSystemNumber", new VariantData(sapSystemNumberField.getText()));
        config.setStaticInput("Language", new VariantData(languageField.getText()));
        config.setStaticInput("PoolConnections", new VariantData(poolConnectionsBox.isSelected()));
        config.setStaticInput("ConnectionTimeout", new VariantData(timeout));
        config.setStaticInput("SAPRFC", new VariantData(sapRFCField.getText()));
        config.setStaticInput("ExecuteFunction", new VariantData(executeFunctionBox.isSelected()));
        config.setStaticInput("AutoCommit", new VariantData(autoCommitBox.isSelected()));
        config.setStaticInput("AllowMultipleRows", new VariantData(allowMultipleRowsBox.isSelected()));
    }


    /**
     * A JComboBox sends a deselect event and a select event for each change, so this can run
     * twice. Each run reads only the current selection, so the result is the same.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        // With no selection, String.valueOf gives "null", which is then looked up as an alias
        // name.
        String connAlias = String.valueOf(this.connectionAliasBox.getSelectedItem());
        JCOConnProperties props = DialogUtil.getJCOConnectionProperties(connAlias);
        boolean fieldEnabled = (props == null);
        this.sapServerNameField.setEnabled(fieldEnabled);
        this.sapClientField.setEnabled(fieldEnabled);
        this.sapSystemNumberField.setEnabled(fieldEnabled);
        this.languageField.setEnabled(fieldEnabled);

        // Choosing an alias that doesn't resolve empties the four fields, which discards anything
        // typed there earlier. A resolved alias fills them from its properties, and they stay
        // read-only.
        if (fieldEnabled) {
            this.sapServerNameField.setText("");
            this.sapClientField.setText("");
            this.sapSystemNumberField.setText("");
            this.languageField.setText("");
        } else {
            this.sapServerNameField.setText(props.getServer());
            this.sapClientField.setText(String.valueOf(props.getClient()));
            this.sapSystemNumberField.setText(String.valueOf(props.getSystem()));
            this.languageField.setText(String.valueOf(props.getLanguage()));
        }
    }

    private void populateFields() {
        IActionConfiguration config = getConfiguration();
        try {
            // The stored alias decides whether the server fields show stored manual values or the
            // alias's current properties.
            String connAlias = config.getStaticInput("ConnPropAlias").stringValue();
            JCOConnProperties props = DialogUtil.getJCOConnectionProperties(connAlias);

            // The combo's items are copied out so the code can test whether the stored alias is
            // still offered.
            List<String> connectionAliases = new ArrayList<String>();
            for (int i = 0; i < connectionAliasBox.getItemCount(); i++) {
                connectionAliases.add(connectionAliasBox.getItemAt(i).toString());
            }

            boolean fieldEnabled = (props == null);
            // If the alias resolves but is missing from the box, the fields stay editable. Because
            // fieldEnabled is false, they are still filled from the alias's properties below.
            if (props != null && !connectionAliases.contains(connAlias)) {
                this.sapServerNameField.setEnabled(true);
                this.sapClientField.setEnabled(true);
                this.sapSystemNumberField.setEnabled(true);
                this.languageField.setEnabled(true);

            } else {
                this.sapServerNameField.setEnabled(fieldEnabled);
                this.sapClientField.setEnabled(fieldEnabled);
                this.sapSystemNumberField.setEnabled(fieldEnabled);
                this.languageField.setEnabled(fieldEnabled);
            }

            if (fieldEnabled) {

                // Clearing the selection makes a later saveData store a null alias.
                this.connectionAliasBox.setSelectedIndex(-1);
                this.sapServerNameField.setText(config.getStaticInput("SAPServerName").stringValue());
                this.sapClientField.setText(config.getStaticInput("SAPClient").stringValue());
                this.sapSystemNumberField.setText(config.getStaticInput("SAPSystemNumber").stringValue());
                this.languageField.setText(config.getStaticInput("Language").stringValue());

            } else {
                // The texts come from the alias's properties, not from the stored inputs, so they
                // reflect the connection definition as it is now.
                this.connectionAliasBox.setSelectedItem(connAlias);
                this.sapServerNameField.setText(props.getServer());
                this.sapClientField.setText(String.valueOf(props.getClient()));
                this.sapSystemNumberField.setText(String.valueOf(props.getSystem()));
                this.languageField.setText(String.valueOf(props.getLanguage()));
            }

            this.poolConnectionsBox.setSelected(config.getStaticInput("PoolConnections").booleanValue());
            this.executeFunctionBox.setSelected(config.getStaticInput("ExecuteFunction").booleanValue());
            this.sapRFCField.setText(config.getStaticInput("SAPRFC").stringValue());
            this.autoCommitBox.setSelected(config.getStaticInput("AutoCommit").booleanValue());
            // The search pattern isn't stored, so it always starts empty.
            this.searchPatternField.setText("");
            this.allowMultipleRowsBox.setSelected(config.getStaticInput("AllowMultipleRows").booleanValue());
            String credentialAlias = config.getStaticInput("CredentialAlias").stringValue();
            credentialAliasBox.setSelectedItem(credentialAlias);
            // The listeners are attached only after the selections above are made, so those
            // programmatic changes don't fire itemStateChanged and clear the fields.
            connectionAliasBox.addItemListener(this);

            this.getListButton.addActionListener(this);
            this.poolConnectionsBox.addActionListener(this);

            // buildLayout leaves the timeout field disabled. It is re-enabled only when pooling
            // was stored as true.
            if(config.getStaticInput("PoolConnections").booleanValue()){
                timeOutValue.setEnabled(true);
            }

            if(config.getStaticInput("PoolConnections").booleanValue()){
                timeOutValue.setEnabled(true);
            }
            // A stored timeout of 0 or less shows as a blank field, which saveData parses back to
            // 0.
            if(config.getStaticInput("ConnectionTimeout").intValue() > 0) {
                timeOutValue.setText(config.getStaticInput("ConnectionTimeout").stringValue());
            }else{
                timeOutValue.setText("");
            }
        } catch (DataConversionException e) {
            ConsoleLogger.error("Unable to load dialog properties", e);
        }
    }

    /**
     * Builds three stacked panels (server details, RFC selection, data buffering) and then the
     * OK/Cancel row. Each panel uses one GridBagConstraints object that is changed row by row.
     */
    protected void buildLayout() {
        Localizer localizer = Workbench.getLocalizer();

        // logon details
        JPanel serverDetailsPanel = new GroupPanel(new GridBagLayout());
        serverDetailsPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer()
                .getLabel("XGRP_SAP_SERVER_DETAILS")));

        {
            // gridx is left relative, so each label and its control fall into consecutive columns
            // of the current gridy row.
            GridBagConstraints c = new GridBagConstraints();
            c.insets = ActionUtilities.standardSquareInsets;
            c.gridy = 0;
            c.anchor = GridBagConstraints.LINE_START;
            c.weightx = 1.0;
            serverDetailsPanel.add(localizer.getJLabel("XFLD_CONNECTION_ALIAS", connectionAliasBox), c);
            serverDetailsPanel.add(connectionAliasBox, c);

            c.gridy++;
            c.gridwidth = 1;
            serverDetailsPanel.add(new JLabel(localizer.getLabel("XFLD_SAP_SERVER")), c);
            serverDetailsPanel.add(sapServerNameField, c);

            c.gridy++;
            serverDetailsPanel.add(new JLabel(localizer.getLabel("XFLD_SAP_CLIENT")), c);
            serverDetailsPanel.add(sapClientField, c);

            c.gridy++;
            c.insets = ActionUtilities.standardSquareInsets;
            serverDetailsPanel.add(new JLabel(localizer.getLabel("XFLD_SAP_SYSTEM_NUMBER")), c);
            serverDetailsPanel.add(sapSystemNumberField, c);

            c.gridy++;
            serverDetailsPanel.add(localizer.getJLabel("XFLD_CREDENTIAL_ALIAS", credentialAliasBox), c);
            serverDetailsPanel.add(credentialAliasBox, c);

            c.gridy++;
            c.gridwidth = 2;
            serverDetailsPanel.add(poolConnectionsBox, c);

            c.gridy++;
            c.gridwidth = 1;
            // The timeout starts disabled here. populateFields or the pooling checkbox enables it
            // later.
            timeOutValue.setEnabled(false);
            serverDetailsPanel.add(localizer.getJLabel("XFLD_TIMEOUT_LABEL", timeOutValue), c);
            serverDetailsPanel.add(timeOutValue, c);

            c.gridy++;
            c.gridwidth = 2;
            serverDetailsPanel.add(autoCommitBox, c);

            c.gridy++;
            c.gridwidth = 1;
            serverDetailsPanel.add(executeFunctionBox, c);
        }

        // web service details
        JPanel webServicePanel = new GroupPanel(new GridBagLayout());
        webServicePanel.setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XGRP_WEB_SERVICE_DETAILS")));

        {
            GridBagConstraints e = new GridBagConstraints();
            e.insets = ActionUtilities.standardSquareInsets;
            e.gridy = 0;
            e.weightx = 0.1;
            e.fill = GridBagConstraints.NONE;
            e.anchor = GridBagConstraints.LINE_START;

            // The extra key arguments give these labels keyboard mnemonics, R and P, that focus
            // the paired fields.
            webServicePanel.add(localizer.getJLabel("XFLD_SAP_RFC_NAME", sapRFCField, KeyEvent.VK_R), e);
            e.fill = GridBagConstraints.HORIZONTAL;
            e.weightx = 0.9;
            e.gridwidth = 2;
            webServicePanel.add(sapRFCField, e);

            e.gridwidth = 1;
            e.gridy++;
            e.weightx = 0.1;
            e.fill = GridBagConstraints.NONE;
            webServicePanel.add(localizer.getJLabel("XFLD_SEARCH_PATTERN", searchPatternField, KeyEvent.VK_P), e);
            e.fill = GridBagConstraints.HORIZONTAL;
            e.weightx = 0.9;
            webServicePanel.add(searchPatternField, e);
            e.fill = GridBagConstraints.NONE;
            e.weightx = 0.1;
            webServicePanel.add(getListButton, e);

            // The RFC list spans all three columns. It is the only row in this panel with vertical
            // weight, so it takes the panel's extra height.
            e.gridwidth = 3;
            e.gridy++;
            e.weightx = 1.0;
            e.weighty = 0.9;
            e.fill = GridBagConstraints.BOTH;
            e.anchor = GridBagConstraints.CENTER;
            webServicePanel.add(new WorkbenchScrollPane(rfcListLoader.getList()), e);

            e.gridwidth = 1;
            e.gridy++;
            e.weightx = 0.1;
            e.fill = GridBagConstraints.NONE;
            e.anchor = GridBagConstraints.LINE_START;
            webServicePanel.add(allowMultipleRowsBox, e);
        }

        // Only the web service panel gets weighty 1.0 in the content pane, so it absorbs any
        // resizing of the dialog height.
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints d = new GridBagConstraints();
        d.gridy = 0;
        d.weightx = 1.0;
        d.weighty = 0.0;
        d.fill = GridBagConstraints.BOTH;
        getContentPane().add(serverDetailsPanel, d);

        d.gridy++;
        d.weighty = 1.0;
        d.fill = GridBagConstraints.BOTH;
        getContentPane().add(webServicePanel, d);

        d.gridy++;
        d.weighty = 0.0;
        d.fill = GridBagConstraints.BOTH;
        getContentPane().add(getDataBufferingPanel(), d);

        d.gridy++;
        d.weighty = 0.0;
        d.fill = GridBagConstraints.NONE;
        d.anchor = GridBagConstraints.LINE_END;
        // The OK/Cancel panel is right-aligned and doesn't stretch.
        createOKCancelPanel(this, d);
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        // Pooling toggles are handled here without calling the superclass. Unchecking also blanks
        // the timeout, so a later save won't parse a stale value.
        if(e.getSource() == poolConnectionsBox){
            timeOutValue.setEnabled(poolConnectionsBox.isSelected());
            if(!poolConnectionsBox.isSelected()){
                timeOutValue.setText("");
            }
        }else {
            // Every other event goes to the base class first, and the Get List button is handled
            // after that.
            super.actionPerformed(e);
            if (e.getSource() == this.getListButton) {
                // Saving first pushes the current connection and credential settings into the
                // configuration that the loader reads, so the list reflects what is on screen.
                saveData();
                rfcListLoader.retreiveList(getConfiguration(), searchPatternField.getText());
            }
        }
    }

    /**
     * Resets Request and Response to empty XML documents. Any exception is swallowed, so a failed
     * clear leaves the previous values.
     */
    public void clear(IActionConfiguration configuration) {
        try {
            configuration.setStaticInput("Request", new VariantData(new XMLDataType()));
            configuration.setStaticInput("Response", new VariantData(new XMLDataType()));
        } catch (Exception exception) {
        }
    }

    /**
     * Builds sample documents for the stored RFC name, with docs[0] as the request and docs[1] as
     * the response. Returns true only if both were stored.
     */
    public boolean generate(IActionConfiguration configuration) {
        boolean result = false;
        try {
            String SAPRFC = configuration.getStaticInput("SAPRFC").stringValue();
            XMLDataType[] docs = JCoActions.generateSampleDocument(configuration, SAPRFC);
            configuration.setStaticInput("Request", new VariantData(docs[0]));
            configuration.setStaticInput("Response", new VariantData(docs[1]));
            result = true;
        } catch (Throwable t) {
            WorkbenchOptionPane.showErrorDialog(this, t.getMessage(), Workbench.getLocalizer().getLabel("XTIT_XML_LOADER_DIALOG"));
            clear(configuration);
        }
        return result;
    }

    /**
     * Generation runs only when the user picks Yes. No and Cancel, and closing the prompt, do
     * nothing, and generate's result is ignored.
     */
    public void showGenerationDialog(Window parentWindow,
                                     IActionConfiguration configuration) {
        if (JOptionPane.showConfirmDialog(parentWindow, Workbench.getLocalizer().getMessage("GENERATE_SAP_DOCS")) == JOptionPane.YES_OPTION) {
            generate(configuration);
        }
    }

    /**
     * Needs no setup and always reports success.
     */
    public boolean initialize(IActionConfiguration configuration) {
        return true;
    }
}
