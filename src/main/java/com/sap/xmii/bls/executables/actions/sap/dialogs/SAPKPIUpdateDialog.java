/*
 * Backs a Swing dialog that edits the static inputs of an SAP KPI update action. load() builds the
 * two grouped panels, fills the connection and credential alias boxes, then copies the stored
 * configuration into the widgets. saveData() writes the widgets back as VariantData static inputs.
 * The server, client, system number and language fields have two modes: when the chosen connection
 * alias resolves to JCO connection properties, they are filled from those properties and disabled.
 * Otherwise they stay editable and hold the stored values. itemStateChanged switches between these
 * modes when the alias selection changes.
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

public class SAPKPIUpdateDialog extends BaseConfigurationDialog implements ItemListener {
    private static final long serialVersionUID = 1L;

    /**
     * Its selection decides whether the four server fields are editable. Its item listener is only
     * attached at the end of populateFields.
     */
    private JComboBox connectionAliasBox;
    private JComboBox credentialAliasBox = new JComboBox();
    private JTextField sapServerNameField;
    private JTextField sapSystemNumberField;
    private JTextField sapClientField;
    private JTextField languageField;
    private JTextField kpiNameField;
    private JTextField kpiValueField;

    public SAPKPIUpdateDialog() {
        super(600, 400, "XTIT_SAP_KPI_CONFIG");
        this.connectionAliasBox = new JComboBox();
        this.sapServerNameField = new WorkbenchTextField(40);
        this.sapClientField = new WorkbenchTextField(10);
        this.sapSystemNumberField = new WorkbenchTextField(10);
        this.languageField = new WorkbenchTextField(4);
        this.kpiNameField = new WorkbenchTextField(40);
        this.kpiValueField = new WorkbenchTextField(40);
    }

    @Override
    protected void load() {
        // Both alias boxes are filled before populateFields runs, so its setSelectedItem calls can
        // match existing entries.
        buildLayout();
        DialogUtil.populateCredentialAlias(credentialAliasBox);
        DialogUtil.populateConnectionAlias(connectionAliasBox, RemoteConnectionType.JCO);
        populateFields();
    }

    @Override
    protected void saveData() {
        IActionConfiguration config = getConfiguration();
        // Only a selection past the first entry counts as an alias
        String connectionAlias = null;
        if(connectionAliasBox.getSelectedIndex()>0) {
            connectionAlias = String.valueOf(connectionAliasBox.getSelectedItem());
        }
        String credentialAlias =null;
        if(credentialAliasBox.getSelectedIndex()>0) {
            credentialAlias = String.valueOf(credentialAliasBox.getSelectedItem());
        }
        // A selection at index 0, or no selection (-1), stores a null alias rather than the first
        // entry's text.
        config.setStaticInput("ConnPropAlias", new VariantData(connectionAlias));
        config.setStaticInput("CredentialAlias", new VariantData(credentialAlias));
        // The server fields are saved even while disabled. After an alias is chosen, they hold
        // that alias's property values as shown at save time.
        config.setStaticInput("SAPServerName", new VariantData(sapServerNameField.getText()));
        config.setStaticInput("SAPClient", new VariantData(sapClientField.getText()));
        config.setStaticInput("SAPSystemNumber", new VariantData(sapSystemNumberField.getText()));
        config.setStaticInput("Language", new VariantData(languageField.getText()));
        config.setStaticInput("KPIName", new VariantData(kpiNameField.getText()));
        config.setStaticInput("Value", new VariantData(kpiValueField.getText()));
    }

    /**
     * Reads the stored static inputs and sets the widgets from them. If any stringValue() call
     * throws DataConversionException, the rest of the fields keep their current contents and the
     * item listener is never registered.
     */
    private void populateFields() {
        IActionConfiguration config = getConfiguration();
        try {
            String connAlias = config.getStaticInput("ConnPropAlias").stringValue();
            JCOConnProperties props = DialogUtil.getJCOConnectionProperties(connAlias);

            // Null props means the stored alias does not resolve to a JCO connection, so the
            // server fields become manual entries filled from the stored inputs.
            boolean fieldEnabled = (props == null);

            sapServerNameField.setEnabled(fieldEnabled);
            sapClientField.setEnabled(fieldEnabled);
            sapSystemNumberField.setEnabled(fieldEnabled);
            languageField.setEnabled(fieldEnabled);

            if (fieldEnabled) {
                // Clears the alias selection in manual mode, so a save without a new pick stores a
                // null alias.
                connectionAliasBox.setSelectedIndex(-1);
                sapServerNameField.setText(config.getStaticInput("SAPServerName").stringValue());
                sapClientField.setText(config.getStaticInput("SAPClient").stringValue());
                sapSystemNumberField.setText(config.getStaticInput("SAPSystemNumber").stringValue());
                languageField.setText(config.getStaticInput("Language").stringValue());
            } else {
                // Server details come from the alias's connection properties, not from the stored
                // server inputs. Client, system and language pass through String.valueOf.
                connectionAliasBox.setSelectedItem(connAlias);
                sapServerNameField.setText(props.getServer());
                sapClientField.setText(String.valueOf(props.getClient()));
                sapSystemNumberField.setText(String.valueOf(props.getSystem()));
                languageField.setText(String.valueOf(props.getLanguage()));
            }

            kpiNameField.setText(config.getStaticInput("KPIName").stringValue());
            kpiValueField.setText(config.getStaticInput("Value").stringValue());
            String credentialAlias = config.getStaticInput("CredentialAlias").stringValue();
            credentialAliasBox.setSelectedItem(credentialAlias);

            // Registered last, so the programmatic alias selection above does not fire
            // itemStateChanged, which would clear or overwrite the values just loaded.
            connectionAliasBox.addItemListener(this);
        } catch(DataConversionException e) {
            ConsoleLogger.error("Unable to populate data", e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        String connAlias = String.valueOf(connectionAliasBox.getSelectedItem());
        JCOConnProperties props = DialogUtil.getJCOConnectionProperties(connAlias);

        boolean fieldEnabled = (props == null);

        sapServerNameField.setEnabled(fieldEnabled);
        sapClientField.setEnabled(fieldEnabled);
        sapSystemNumberField.setEnabled(fieldEnabled);
        languageField.setEnabled(fieldEnabled);

        if (fieldEnabled) {
            // Switching to an alias without properties wipes the server fields, so no values from
            // the previous alias remain.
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
     * Lays out three rows in the content pane: server details, KPI details, and the OK/Cancel row.
     */
    protected void buildLayout() {
        Localizer localizer = Workbench.getLocalizer();

        JPanel serverDetailsPanel = new GroupPanel(new GridBagLayout());
        serverDetailsPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_SAP_SERVER_DETAILS")));
        GridBagConstraints serverConstraints = new GridBagConstraints();

        serverConstraints.insets = ActionUtilities.standardSquareInsets;
        serverConstraints.gridy = 0;
        serverConstraints.anchor = GridBagConstraints.WEST;
        serverConstraints.weightx = 1;
        // gridx is left at RELATIVE, so each label and its component fall into consecutive columns
        // of the row given by gridy. Incrementing gridy starts the next row.
        serverDetailsPanel.add(localizer.getJLabel("XFLD_CONNECTION_ALIAS", connectionAliasBox), serverConstraints);
        serverDetailsPanel.add(connectionAliasBox, serverConstraints);

        serverConstraints.gridy++;
        serverConstraints.gridwidth = 1;
        serverDetailsPanel.add(localizer.getJLabel("XFLD_SAP_SERVER", sapServerNameField), serverConstraints);
        serverDetailsPanel.add(sapServerNameField, serverConstraints);

        serverConstraints.gridy++;
        serverDetailsPanel.add(localizer.getJLabel("XFLD_SAP_CLIENT", sapClientField), serverConstraints);
        serverDetailsPanel.add(sapClientField, serverConstraints);

        serverConstraints.gridy++;
        serverDetailsPanel.add(localizer.getJLabel("XFLD_SAP_SYSTEM_NUMBER", sapSystemNumberField), serverConstraints);
        serverDetailsPanel.add(sapSystemNumberField, serverConstraints);

        serverConstraints.gridy++;
        serverDetailsPanel.add(localizer.getJLabel("XFLD_LANGUAGE", languageField), serverConstraints);
        serverDetailsPanel.add(languageField, serverConstraints);

        serverConstraints.gridy++;
        serverDetailsPanel.add(localizer.getJLabel("XFLD_CREDENTIAL_ALIAS", credentialAliasBox), serverConstraints);
        serverDetailsPanel.add(credentialAliasBox, serverConstraints);

        JPanel kpiDetailsPanel = new GroupPanel(new GridBagLayout());
        kpiDetailsPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_KPI_DETAILS")));
        GridBagConstraints kpiConstraints = new GridBagConstraints();

        kpiConstraints.insets = ActionUtilities.standardSquareInsets;
        kpiConstraints.gridy = 0;
        // The label gets weight 0.1 and no fill. The field below gets 0.9 and horizontal fill
        // across two columns, so extra width goes mostly to the text field.
        kpiConstraints.weightx = 0.1;
        kpiConstraints.fill = GridBagConstraints.NONE;
        kpiConstraints.anchor = GridBagConstraints.WEST;
        kpiDetailsPanel.add(localizer.getJLabel("XFLD_KPI_NAME", kpiNameField), kpiConstraints);
        kpiConstraints.fill = GridBagConstraints.HORIZONTAL;
        kpiConstraints.weightx = 0.9;
        kpiConstraints.gridwidth = 2;
        kpiDetailsPanel.add(kpiNameField, kpiConstraints);

        kpiConstraints.insets = ActionUtilities.standardSquareInsets;
        // The insets and anchor are set again because kpiConstraints was changed for the name
        // field. fill, weightx and gridwidth are reset to the label's values before the value row
        // is added.
        kpiConstraints.gridy = 1;
        kpiConstraints.weightx = 0.1;
        kpiConstraints.fill = GridBagConstraints.NONE;
        kpiConstraints.anchor = GridBagConstraints.WEST;
        kpiDetailsPanel.add(localizer.getJLabel("XFLD_KPI_VALUE", kpiValueField), kpiConstraints);
        kpiConstraints.fill = GridBagConstraints.HORIZONTAL;
        kpiConstraints.weightx = 0.9;
        kpiConstraints.gridwidth = 2;
        kpiDetailsPanel.add(kpiValueField, kpiConstraints);

        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints contentConstraints = new GridBagConstraints();

        // The server and KPI panels both take weightx and weighty of 1 with BOTH fill, so they
        // share the dialog's extra space.
        contentConstraints.gridy = 0;
        contentConstraints.weightx = 1;
        contentConstraints.weighty = 1;
        contentConstraints.fill = GridBagConstraints.BOTH;
        getContentPane().add(serverDetailsPanel, contentConstraints);

        contentConstraints.gridy = 1;
        contentConstraints.weightx = 1;
        contentConstraints.weighty = 1;
        contentConstraints.fill = GridBagConstraints.BOTH;
        getContentPane().add(kpiDetailsPanel, contentConstraints);

        contentConstraints.gridy = 2;
        // The button row gets no vertical weight and no fill. These constraints, anchored east,
        // are handed to createOKCancelPanel for row 2.
        contentConstraints.weighty = 0;
        contentConstraints.fill = GridBagConstraints.NONE;
        contentConstraints.anchor = GridBagConstraints.EAST;
        createOKCancelPanel(this, contentConstraints);
    }
}
