/*
 * A Swing dialog that edits the static inputs of an action that opens an SAP JCO session. The user
 * either picks a JCO connection alias or types explicit server details, and can also set a
 * credential alias, a pooling flag and a pool timeout. load builds the layout, fills both alias
 * combos and then calls populateFields, which copies the stored inputs into the widgets and
 * registers the listeners only after that. saveData writes the widget state back, blanking the
 * explicit server inputs whenever an alias is chosen. itemStateChanged and actionPerformed keep
 * the enabled state of the fields in step with the alias choice and the pooling checkbox.
 */
package com.sap.xmii.bls.executables.actions.sap.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.bls.executables.actions.common.DialogUtil;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.storage.connections.JCOConnProperties;
import com.sap.xmii.storage.connections.RemoteConnectionType;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The dialog listens to itself. The connection alias combo drives itemStateChanged, and the
 * pooling checkbox drives actionPerformed, which passes every other action to the base class.
 */
public class SAPJCOStartSessionDialog extends BaseConfigurationDialog implements ItemListener, ActionListener {

    private static final long serialVersionUID = 1L;

    /**
     * saveData treats index 0 and -1 as "no alias" and stores null in those cases.
     */
    private JComboBox connectionAliasBox;
    /**
     * Follows the same rule as the connection combo: index 0 or -1 saves a null credential alias.
     */
    private JComboBox credentialAliasBox = new JComboBox();
    private JTextField sapServerNameField;
    private JTextField sapSystemNumberField;
    private JTextField sapClientField;
    private JTextField languageField;
    private JNumericTextField poolSize;
    private JCheckBox poolConnectionsBox;
    private JTextField timeOutValue;
    /**
     * Assigned only in saveData while pooling is checked. Otherwise it keeps its previous value,
     * starting at 0, and that value is still written to ConnectionTimeout.
     */
    private int timeout;
    /**
     * Written back into the timeout field when an entry above the 600 cap is rejected, so the text
     * matches the stored value.
     */
    private static final String defaultMaxTimeout = "600";
    private JTextField r3Name;
    private JTextField logonGroup;
    
    /**
     * The base class receives the size and the title key. This constructor only creates widgets;
     * layout and data loading wait for load.
     */
    public SAPJCOStartSessionDialog() {
        super(800, 350, "XTIT_SAP_JCO_INTFACE_CONFIG");
        connectionAliasBox = new JComboBox();
        sapServerNameField = new WorkbenchTextField(40);
        sapClientField = new WorkbenchTextField(10);
        sapSystemNumberField = new WorkbenchTextField(10);
        languageField = new WorkbenchTextField(4);
        poolSize = new JNumericTextField(3);
        poolConnectionsBox = new JCheckBox(Workbench.getLocalizer().getLabel("XFLD_POOL_CONNECTIONS"));
        timeOutValue = new JTextField(4);
        r3Name = new WorkbenchTextField(10);
        logonGroup = new WorkbenchTextField(10);
    }

    /**
     * The order matters here. populateFields selects a stored alias among the combo's items and
     * checks whether it is listed, so both combos must be filled first.
     */
    protected void load() {
        buildLayout();

        // populate credential alias
        DialogUtil.populateCredentialAlias(credentialAliasBox);
        // populate sap connection alias
        DialogUtil.populateConnectionAlias(connectionAliasBox, RemoteConnectionType.JCO);

        populateFields();
    }

    /**
     * Worked example with pooling checked: text "900" shows the warning, resets the field to "600"
     * and stores 600. Text "abc" or empty fails parsing and stores 0.
     */
    protected void saveData() {
        IActionConfiguration config = getConfiguration();
        // get selected item
        String connectionAlias = null;
        // A selected index of 0 is skipped along with -1, so the first entry never becomes a
        // stored alias.
        if (connectionAliasBox.getSelectedIndex() > 0) {
            connectionAlias = String.valueOf(connectionAliasBox.getSelectedItem());
        }

        String credentialAlias = null;
        if (credentialAliasBox.getSelectedIndex() > 0) {
            credentialAlias = String.valueOf(credentialAliasBox
                                                     .getSelectedItem());
        }
        // timeout
        if (poolConnectionsBox.isSelected()) {
            try {
                timeout = Integer.parseInt(timeOutValue.getText());
            } catch (NumberFormatException e) {
                timeout = 0;
            }
            if (timeout > 600) {
                WorkbenchOptionPane
                        .showWarningDialog(
                                SAPJCOStartSessionDialog.this,
                                Workbench.getLocalizer().getMessage("TIMEOUT_WARNING"));
                timeOutValue.setText(defaultMaxTimeout);
                timeout = 600;
            }
        }

        // The typed server details are stored only when no alias was chosen.
        if (StringUtil.isNullOrEmpty(connectionAlias)) {
            config.setStaticInput("SAPServerName", new VariantData(sapServerNameField.getText()));

            config.setStaticInput("SAPClient", new VariantData(sapClientField.getText()));

            config.setStaticInput("SAPSystemNumber", new VariantData(sapSystemNumberField.getText()));

            config.setStaticInput("Language", new VariantData(languageField.getText()));

            config.setStaticInput("ConnectionPoolSize", new VariantData(poolSize.getInt()));
            
            config.setStaticInput("R/3Name", new VariantData(r3Name.getText()));
            
            config.setStaticInput("LogonGroup", new VariantData(logonGroup.getText()));
        } else {
            config.setStaticInput("SAPServerName", new VariantData(""));

            config.setStaticInput("SAPClient", new VariantData(""));

            config.setStaticInput("SAPSystemNumber", new VariantData(""));

            config.setStaticInput("Language", new VariantData(""));

            config.setStaticInput("ConnectionPoolSize", new VariantData(10));
            
            config.setStaticInput("R/3Name", new VariantData(""));
            
            config.setStaticInput("LogonGroup", new VariantData(""));
          
        }

        // The alias may be null here, and a VariantData is built from it unchanged.
        config.setStaticInput("ConnPropAlias", new VariantData(connectionAlias));
        config.setStaticInput("CredentialAlias", new VariantData(credentialAlias));
        // Written whether or not pooling is checked; see the timeout field.
        config.setStaticInput("ConnectionTimeout", new VariantData(timeout));
        config.setStaticInput("PoolConnections", new VariantData(poolConnectionsBox.isSelected()));

    }

    /**
     * A JComboBox selection change fires a DESELECTED and then a SELECTED event. The event type is
     * ignored, so the last call reflects the current selection. With nothing selected,
     * String.valueOf yields the text "null", and that text is what gets looked up.
     */
    public void itemStateChanged(ItemEvent e) {
        String connAlias = String.valueOf(connectionAliasBox.getSelectedItem());
        JCOConnProperties props = DialogUtil
                .getJCOConnectionProperties(connAlias);

        // If no properties are found for the alias, the fields become editable and are cleared,
        // with the pool size reset to 10. Otherwise they are locked and show the alias's values.
        boolean fieldEnabled = (props == null);

        sapServerNameField.setEnabled(fieldEnabled);
        sapClientField.setEnabled(fieldEnabled);
        sapSystemNumberField.setEnabled(fieldEnabled);
        languageField.setEnabled(fieldEnabled);
        poolSize.setEnabled(fieldEnabled);
        r3Name.setEnabled(fieldEnabled);
        logonGroup.setEnabled(fieldEnabled);
        
        if (fieldEnabled) {
            sapServerNameField.setText("");
            sapClientField.setText("");
            sapSystemNumberField.setText("");
            languageField.setText("");
            poolSize.setText(10);
            r3Name.setText("");
            logonGroup.setText("");
        } else {
            sapServerNameField.setText(props.getServer());
            sapClientField.setText(String.valueOf(props.getClient()));
            sapSystemNumberField.setText(String.valueOf(props.getSystem()));
            languageField.setText(String.valueOf(props.getLanguage()));
            poolSize.setText(props.getPoolSize());
            r3Name.setText(props.getR3Name());
            logonGroup.setText(props.getLogonGroup());
        }
    }

    /**
     * Any DataConversionException from a stored input is logged, and the steps after the failing
     * read are skipped, including both listener registrations.
     */
    private void populateFields() {
        IActionConfiguration config = getConfiguration();
        
        try {
            String connAlias = config.getStaticInput("ConnPropAlias")
                    .stringValue();
            JCOConnProperties props = DialogUtil
                    .getJCOConnectionProperties(connAlias);

            List<String> connectionAliases = new ArrayList<String>();
            // The item texts are copied so the method can test whether the stored alias is still
            // offered by the combo.
            for (int i = 0; i < connectionAliasBox.getItemCount(); i++) {
                connectionAliases.add(connectionAliasBox.getItemAt(i)
                        .toString());
            }

            boolean fieldEnabled = (props == null);
           
            // Three cases are handled. With no properties, the fields are editable. With
            // properties and a listed alias, they are locked. With properties but an alias missing
            // from the combo, they stay editable even though the else branch below fills them from
            // the properties.
            if (props == null || connectionAliases.contains(connAlias)) {
                sapServerNameField.setEnabled(fieldEnabled);
                sapClientField.setEnabled(fieldEnabled);
                sapSystemNumberField.setEnabled(fieldEnabled);
                languageField.setEnabled(fieldEnabled);
                poolSize.setEnabled(fieldEnabled);
                logonGroup.setEnabled(fieldEnabled);
                r3Name.setEnabled(fieldEnabled);
            } else {
                sapServerNameField.setEnabled(true);
                sapClientField.setEnabled(true);
                sapSystemNumberField.setEnabled(true);
                languageField.setEnabled(true);
                poolSize.setEnabled(true);
                logonGroup.setEnabled(true);
                r3Name.setEnabled(true);
           }
           

            if (fieldEnabled) {
                // Clearing the selection here does not reach itemStateChanged, because that
                // listener is attached only at the end of this method, so the values loaded below
                // are not wiped.
                connectionAliasBox.setSelectedIndex(-1);
                sapServerNameField.setText(config.getStaticInput("SAPServerName").stringValue());
                sapClientField.setText(config.getStaticInput("SAPClient").stringValue());
                sapSystemNumberField.setText(config.getStaticInput("SAPSystemNumber").stringValue());
                languageField.setText(config.getStaticInput("Language").stringValue());
                poolSize.setText(config.getStaticInput("ConnectionPoolSize").intValue());
                // Read under the action's "R/3Name" and "LogonGroup" inputs, which saveData writes.
                r3Name.setText(config.getStaticInput("R/3Name").stringValue());
                logonGroup.setText(config.getStaticInput("LogonGroup").stringValue());

            } else {
                // This also runs before the item listener exists, so the fields are filled only by
                // the lines below.
                connectionAliasBox.setSelectedItem(connAlias);
                sapServerNameField.setText(props.getServer());
                sapClientField.setText(String.valueOf(props.getClient()));
                sapSystemNumberField.setText(String.valueOf(props.getSystem()));
                languageField.setText(String.valueOf(props.getLanguage()));
                poolSize.setText(props.getPoolSize());
                r3Name.setText(String.valueOf(props.getR3Name()));
                logonGroup.setText(String.valueOf(props.getLogonGroup()));
                
            }

            poolConnectionsBox.setSelected(config.getStaticInput(
                    "PoolConnections").booleanValue());
            // Registered here, after setSelected above, so restoring the stored flag does not
            // trigger actionPerformed.
            poolConnectionsBox.addActionListener(this);
            // buildLayout leaves the timeout field disabled, and it is enabled only when pooling
            // was stored as on.
            if (config.getStaticInput("PoolConnections").booleanValue()) {
                timeOutValue.setEnabled(true);
            }
            // A stored timeout of 0 or less is shown as an empty field rather than "0".
            if (config.getStaticInput("ConnectionTimeout").intValue() > 0) {
                timeOutValue.setText(config.getStaticInput("ConnectionTimeout").stringValue());
            } else {
                timeOutValue.setText("");
            }

            String credentialAlias = config.getStaticInput("CredentialAlias").stringValue();
            // For an uneditable JComboBox, an item that is not in the list leaves the current
            // selection unchanged.
            credentialAliasBox.setSelectedItem(credentialAlias);

            // Attached last so that none of the programmatic selections above count as user
            // changes.
            connectionAliasBox.addItemListener(this);               

        } catch (DataConversionException e) {
            ConsoleLogger.error("Unable to populate data", e);
        }
    }

    /**
     * Each row shares one constraints object. Because gridx stays relative, the label and its
     * field land in consecutive columns of the row set by gridy.
     */
    private void buildLayout() {
        CommonLocalizer localizer = Workbench.getLocalizer();
        JPanel serverDetailsPanel = new GroupPanel(new GridBagLayout());
        serverDetailsPanel.setBorder(BorderFactory
                .createTitledBorder(localizer.getLabel("XGRP_SAP_SERVER_DETAILS")));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.standardSquareInsets;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1;
        serverDetailsPanel.add(localizer.getJLabel("XFLD_CONNECTION_ALIAS",
                connectionAliasBox), c);
        serverDetailsPanel.add(connectionAliasBox, c);
        c.gridy++;
        c.gridwidth = 1;
        serverDetailsPanel.add(localizer.getJLabel("XFLD_SAP_SERVER",
                sapServerNameField), c);
        serverDetailsPanel.add(sapServerNameField, c);
        c.gridy++;
        serverDetailsPanel.add(localizer.getJLabel("XFLD_SAP_CLIENT",
                sapClientField), c);
        serverDetailsPanel.add(sapClientField, c);
        c.gridy++;
        serverDetailsPanel
                .add(localizer.getJLabel("XFLD_SAP_SYSTEM_NUMBER", sapSystemNumberField), c);
        serverDetailsPanel.add(sapSystemNumberField, c);
        c.gridy++;
        serverDetailsPanel.add(localizer.getJLabel("XFLD_LANGUAGE",
                languageField), c);
        serverDetailsPanel.add(languageField, c);
        
        c.gridy++;
        // These two labels are literal text, unlike the other rows, which use localizer keys.
        serverDetailsPanel.add(new JLabel("R/3 Name"), c);
        serverDetailsPanel.add(r3Name, c);
        
        c.gridy++;
        serverDetailsPanel.add(new JLabel("Logon Group"), c);
        serverDetailsPanel.add(logonGroup, c);

        c.gridy++;
        serverDetailsPanel.add(localizer.getJLabel("XFLD_CREDENTIAL_ALIAS",
                credentialAliasBox), c);
        serverDetailsPanel.add(credentialAliasBox, c);

        c.gridy++;
        // The checkbox spans both columns since it has no separate label. gridwidth is set back to
        // 1 for the next row.
        c.gridwidth = 2;
        serverDetailsPanel.add(poolConnectionsBox, c);

        c.gridy++;
        c.gridwidth = 1;
        serverDetailsPanel.add(localizer.getJLabel("XFLD_POOL_SIZE",
                poolSize), c);
        serverDetailsPanel.add(poolSize, c);
        c.gridy++;
        c.gridwidth = 1;
        // The timeout field starts disabled. populateFields or the pooling checkbox enables it
        // later.
        timeOutValue.setEnabled(false);
        serverDetailsPanel.add(localizer.getJLabel(
                "XFLD_TIMEOUT_LABEL", timeOutValue), c);
        serverDetailsPanel.add(timeOutValue, c);

        // Row 0 holds the details panel, which takes all extra space. Row 1 holds the OK/Cancel
        // panel, right-aligned and not stretched.
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints d = new GridBagConstraints();
        d.gridy = 0;
        d.weightx = 1.0d;
        d.weighty = 1.0d;
        d.fill = GridBagConstraints.BOTH;
        getContentPane().add(serverDetailsPanel, d);
        d.gridy = 1;
        d.weighty = 0.0d;
        d.fill = GridBagConstraints.NONE;
        d.anchor = GridBagConstraints.EAST;
        // The dialog is passed in as the listener, which is why actionPerformed forwards
        // everything except the pooling checkbox to the base class.
        createOKCancelPanel(this, d);

        // pack replaces the size given to the base constructor with the layout's preferred size.
        pack();
    }

    /**
     * Unchecking pooling disables and clears the timeout text. saveData then skips parsing it, and
     * the timeout field keeps its earlier value.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == poolConnectionsBox) {
            timeOutValue.setEnabled(poolConnectionsBox.isSelected());
            if (!poolConnectionsBox.isSelected())
                timeOutValue.setText("");
        } else
            super.actionPerformed(e);
    }
}
