/*
 * Edits the configuration of an SAP alert action: SAP connection settings, a credential alias and
 * three alert texts, all kept as static inputs of the action configuration. load builds the
 * layout, fills both alias combo boxes, then copies the stored inputs into the widgets through
 * populateFields, and saveData writes the widget values back. When a connection alias resolves to
 * JCO connection properties, the server, client, system number and language fields are disabled
 * and show those properties. Otherwise they stay editable and show the stored values or start
 * empty. itemStateChanged applies the same rule each time the connection alias selection changes
 * after loading.
 */
package com.sap.xmii.bls.executables.actions.sap.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.bls.executables.actions.common.DialogUtil;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.storage.connections.JCOConnProperties;
import com.sap.xmii.storage.connections.RemoteConnectionType;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The dialog for Sending the SAP Alert
 *
 */
public class SAPAlertDialog extends BaseConfigurationDialog implements ItemListener {
    private static final long serialVersionUID = 1L;
    private JComboBox connectionAliasBox;
    private JComboBox credentialAliasBox;
    private JTextField sapServerNameField;
    private JTextField sapSystemNumberField;
    private JTextField sapClientField;
    private JTextField languageField;

    private JTextField alertTextField;
    private JTextField alertShortTextField;
    private JTextField alertLongTextField;

    /**
     * Initialize the dialog with the dialog title
     */
    public SAPAlertDialog() {
        // The size and the localized title key go to BaseConfigurationDialog; the widgets are
        // created here but are placed and filled only in load.
        super(600, 400, "XTIT_SAP_ALERT_CONFIG");
        credentialAliasBox = new JComboBox();
        connectionAliasBox = new JComboBox();
        sapServerNameField = new WorkbenchTextField(40);
        sapClientField = new WorkbenchTextField(10);
        sapSystemNumberField = new WorkbenchTextField(10);
        languageField = new WorkbenchTextField(4);
        alertTextField = new WorkbenchTextField(40);
        alertShortTextField = new WorkbenchTextField(40);
        alertLongTextField = new WorkbenchTextField(40);
    }

    /**
     * @see com.sap.xmii.bls.sdk.BaseConfigurationDialog#load()
     */
    protected void load() {
        buildLayout();
        // The combo boxes are filled before populateFields runs because populateFields selects the
        // stored aliases among their items.
        DialogUtil.populateCredentialAlias(credentialAliasBox);
        DialogUtil.populateConnectionAlias(connectionAliasBox, RemoteConnectionType.JCO);
        populateFields();
    }

    /**
     * Save the data in the dialog fields to the configuration instance
     *
     * @see com.sap.xmii.bls.sdk.BaseConfigurationDialog#saveData()
     */
    protected void saveData() {
        IActionConfiguration config = getConfiguration();

        String connectionAlias = null;
        String credentialAlias = null;

        // Index 0 counts as no choice, just like -1, so in both cases the alias is stored as null
        // rather than the item text.
        if (connectionAliasBox.getSelectedIndex() > 0)
            connectionAlias = String.valueOf(connectionAliasBox.getSelectedItem());

        if (credentialAliasBox.getSelectedIndex() > 0)
            credentialAlias = String.valueOf(credentialAliasBox.getSelectedItem());

        config.setStaticInput("ConnPropAlias", new VariantData(connectionAlias));
        config.setStaticInput("CredentialAlias", new VariantData(credentialAlias));

        // The server fields are saved as shown even when they are disabled and filled from a
        // connection alias, so the stored values mirror that alias at save time.
        config.setStaticInput("SAPServerName", new VariantData(sapServerNameField.getText()));
        config.setStaticInput("SAPClient", new VariantData(sapClientField.getText()));
        config.setStaticInput("SAPSystemNumber", new VariantData(sapSystemNumberField.getText()));
        config.setStaticInput("Language", new VariantData(languageField.getText()));

        config.setStaticInput("AlertText", new VariantData(alertTextField.getText()));
        config.setStaticInput("AlertShortText", new VariantData(alertShortTextField.getText()));
        config.setStaticInput("AlertLongText", new VariantData(alertLongTextField.getText()));
    }

    /**
     * Load the data from the configuration instance to the dialog fields
     */
    private void populateFields() {

        IActionConfiguration config = getConfiguration();
        try {
            // A DataConversionException from any getStaticInput read jumps to the catch, which
            // leaves later widgets unfilled and the item listener unregistered.
            String connAlias = config.getStaticInput("ConnPropAlias").stringValue();

            JCOConnProperties props = DialogUtil.getJCOConnectionProperties(connAlias);
            // No properties means the alias is not usable, so the fields stay editable; with
            // properties they become read-only copies of the alias settings.
            boolean fieldEnabled = (props == null);
            sapServerNameField.setEnabled(fieldEnabled);
            sapClientField.setEnabled(fieldEnabled);
            sapSystemNumberField.setEnabled(fieldEnabled);
            languageField.setEnabled(fieldEnabled);

            if (fieldEnabled) {
                // Clears the combo selection, so saving without a new choice stores a null
                // ConnPropAlias.
                connectionAliasBox.setSelectedIndex(-1);

                sapServerNameField.setText(config.getStaticInput("SAPServerName").stringValue());
                sapClientField.setText(config.getStaticInput("SAPClient").stringValue());
                sapSystemNumberField.setText(config.getStaticInput("SAPSystemNumber").stringValue());
                languageField.setText(config.getStaticInput("Language").stringValue());
            } else {
                connectionAliasBox.setSelectedItem(connAlias);

                sapServerNameField.setText(props.getServer());
                sapClientField.setText(String.valueOf(props.getClient()));
                sapSystemNumberField.setText(String.valueOf(props.getSystem()));
                languageField.setText(String.valueOf(props.getLanguage()));
            }

            alertTextField.setText(config.getStaticInput("AlertText").stringValue());
            alertShortTextField.setText(config.getStaticInput("AlertShortText").stringValue());
            alertLongTextField.setText(config.getStaticInput("AlertLongText").stringValue());

            String credentialAlias = config.getStaticInput("CredentialAlias").stringValue();
            // On a non-editable JComboBox, setSelectedItem leaves the selection unchanged when the
            // alias is not among the items.
            credentialAliasBox.setSelectedItem(credentialAlias);

            // Registered only after the combo has been set in code, so those selections do not
            // trigger itemStateChanged, which would overwrite the server values just loaded from
            // the configuration.
            connectionAliasBox.addItemListener(this);

        } catch (DataConversionException e) {
            ConsoleLogger.error("Unable to populate data", e);
        }
    }

    /**
     * Fills the server fields from the selected connection alias, or clears and enables them when no alias applies
     */
    public void itemStateChanged(ItemEvent e) {
        // Runs for every item event, both deselection and selection, and always reads the current
        // selection; with no selection, String.valueOf yields the text null, which is looked up
        // like any other alias.
        String connAlias = String.valueOf(connectionAliasBox.getSelectedItem());

        JCOConnProperties props = DialogUtil.getJCOConnectionProperties(connAlias);
        boolean fieldEnabled = (props == null);
        sapServerNameField.setEnabled(fieldEnabled);
        sapClientField.setEnabled(fieldEnabled);
        sapSystemNumberField.setEnabled(fieldEnabled);
        languageField.setEnabled(fieldEnabled);

        // Switching to an alias with no properties clears the editable fields and discards any
        // values typed or loaded earlier.
        if (fieldEnabled) {
            sapServerNameField.setText("");
            sapClientField.setText("");
            sapSystemNumberField.setText("");
            languageField.setText("");
        } else {
            sapServerNameField.setText(props.getServer());
            sapClientField.setText(String.valueOf(props.getClient()));
            sapSystemNumberField.setText(String.valueOf(props.getSystem()));
            languageField.setText(String.valueOf(props.getLanguage()));
        }
    }

    /**
     * Building the dialog layout
     */
    protected void buildLayout() {
        Localizer localizer = Workbench.getLocalizer();

        // Add the connection Detials
        JPanel serverDetailsPanel = new GroupPanel(new GridBagLayout());
        serverDetailsPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer()
                .getLabel("XGRP_SAP_SERVER_DETAILS")));

        // One constraints object is reused for every row: each gridy increment starts a new row,
        // and because gridx keeps its default, each label lands before its widget in that row.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.standardSquareInsets;
        c.gridy = 0;
        c.anchor = GridBagConstraints.LINE_START;
        c.weightx = 1.0;

        serverDetailsPanel.add(localizer.getJLabel("XFLD_CONNECTION_ALIAS", connectionAliasBox), c);
        serverDetailsPanel.add(connectionAliasBox, c);

        c.gridy++;
        c.gridwidth = 1;
        serverDetailsPanel.add(localizer.getJLabel("XFLD_SAP_SERVER", sapServerNameField), c);
        serverDetailsPanel.add(sapServerNameField, c);

        c.gridy++;
        serverDetailsPanel.add(localizer.getJLabel("XFLD_SAP_CLIENT", sapClientField), c);
        serverDetailsPanel.add(sapClientField, c);

        c.gridy++;
        serverDetailsPanel.add(localizer.getJLabel("XFLD_SAP_SYSTEM_NUMBER", sapSystemNumberField), c);
        serverDetailsPanel.add(sapSystemNumberField, c);

        c.gridy++;
        serverDetailsPanel.add(localizer.getJLabel("XFLD_LANGUAGE", languageField), c);
        serverDetailsPanel.add(languageField, c);


        c.gridy++;
        serverDetailsPanel.add(localizer.getJLabel("XFLD_CREDENTIAL_ALIAS", credentialAliasBox), c);
        serverDetailsPanel.add(credentialAliasBox, c);

        // Add the Alert Details
        JPanel alertDetailsPanel = new JPanel(new GridBagLayout());
        alertDetailsPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer()
                .getLabel("XGRP_ALERT_DETAILS")));

        GridBagConstraints e = new GridBagConstraints();
        e.insets = ActionUtilities.standardSquareInsets;
        e.gridy = 0;
        // Labels take 0.1 of the spare width without filling, while fields take 0.9, fill
        // horizontally and span two columns, so each text field stretches with the dialog.
        e.weightx = 0.1;
        e.fill = GridBagConstraints.NONE;
        e.anchor = GridBagConstraints.LINE_START;

        alertDetailsPanel.add(localizer.getJLabel("XFLD_ALERT_TEXT", alertTextField, (int) 'T'), e);
        e.fill = GridBagConstraints.HORIZONTAL;
        e.weightx = 0.9;
        e.gridwidth = 2;
        alertDetailsPanel.add(alertTextField, e);

        // The field settings stay on e, so each row resets weightx, fill and anchor before adding
        // its label.
        e.insets = ActionUtilities.standardSquareInsets;
        e.gridy = 1;
        e.weightx = 0.1;
        e.fill = GridBagConstraints.NONE;
        e.anchor = GridBagConstraints.LINE_START;

        alertDetailsPanel.add(localizer.getJLabel("XFLD_ALERT_SHORT_TEXT", alertShortTextField, (int) 'S'), e);
        e.fill = GridBagConstraints.HORIZONTAL;
        e.weightx = 0.9;
        e.gridwidth = 2;
        alertDetailsPanel.add(alertShortTextField, e);

        e.insets = ActionUtilities.standardSquareInsets;
        e.gridy = 2;
        e.weightx = 0.1;
        e.fill = GridBagConstraints.NONE;
        e.anchor = GridBagConstraints.LINE_START;

        alertDetailsPanel.add(localizer.getJLabel("XFLD_ALERT_LONG_TEXT", alertLongTextField, (int) 'L'), e);
        e.fill = GridBagConstraints.HORIZONTAL;
        e.weightx = 0.9;
        e.gridwidth = 2;
        alertDetailsPanel.add(alertLongTextField, e);

        // Layout the panels vertically
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints d = new GridBagConstraints();

        // Both panels get weighty 1.0, so extra height is split evenly between them.
        d.gridy = 0;
        d.weightx = 1.0;
        d.weighty = 1.0;
        d.fill = GridBagConstraints.BOTH;
        getContentPane().add(serverDetailsPanel, d);

        d.gridy = 1;
        d.weightx = 1.0;
        d.weighty = 1.0;
        d.fill = GridBagConstraints.BOTH;
        getContentPane().add(alertDetailsPanel, d);

        // The last row takes no extra height and is anchored at the line end, and d is passed to
        // createOKCancelPanel for that row.
        d.gridy = 2;
        d.weighty = 0.0;
        d.fill = GridBagConstraints.NONE;
        d.anchor = GridBagConstraints.LINE_END;
        BaseConfigurationDialog.createOKCancelPanel(this, d);
    }
}
