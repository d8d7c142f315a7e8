/*
 * Edits two static inputs of an action configuration, XSDURL and CredentialAlias, through a text
 * field and a drop-down of BLS credential aliases fetched from the host service connection. load
 * builds and lays out the components before restoring saved values, and saveData writes both back.
 * The select button opens a schema selection dialog whose chosen path is converted and placed in
 * the URL field.
 */
package com.sap.xmii.bls.executables.actions.xml.dialog;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.ReferenceSchemaSelectionDialog;
import com.sap.xmii.xacute.editors.shared.dialogs.SchemaValidationSelectionDialog;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class XSDValidationDialog extends BaseConfigurationDialog {
    private static final long serialVersionUID = 1L;
    private JTextField xsdUrlField;
    private JButton selectXsd;
    private JComboBox credentialAliasBox;
    private Localizer localizer = Workbench.getLocalizer();

    public XSDValidationDialog() {
        super(600, 200, "XTIT_XSD_VALID_CONFIG");
    }

    /**
     * Building must come before restoring so the field and combo exist; a saved alias missing from
     * the uneditable list leaves the combo's selection unchanged.
     */
    @Override
    protected void load() {
        createLayoutObjects();
        layoutMainPanel();
        try {
            IActionConfiguration config = getConfiguration();

            xsdUrlField.setText(config.getStaticInput("XSDURL").stringValue());
            credentialAliasBox.setSelectedItem(config.getStaticInput("CredentialAlias").stringValue());
        } catch (DataConversionException e) {
            ConsoleLogger.error("Error intializing dialog", e);
        }

    }

    /**
     * The combo is filled here, before layout and before load() applies the saved alias; the
     * button's listener is attached in layoutMainPanel.
     */
    protected void createLayoutObjects() {
        xsdUrlField = new WorkbenchTextField(30);
        selectXsd = new JButton("SelectXSD");
        credentialAliasBox = new JComboBox<String>();
        populateCredentialAlias(credentialAliasBox);
    }

    protected void layoutMainPanel() {
        getContentPane().setLayout(new GridBagLayout());
        // gridx is never set, so it stays RELATIVE and each add lands in the next column of the
        // current row; only gridy moves to start a new row. Because the object is reused, ipadx 20
        // also applies to every later component.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.LINE_START;
        // url label and field will be on first row of the dialog
        constraints.insets = new Insets(5, 10, 0, 0);
        constraints.gridy = 0;
        constraints.weightx = 0.1;
        constraints.fill = GridBagConstraints.NONE;
        getContentPane().add(localizer.getJLabel("XFLD_XSD_URL", xsdUrlField), constraints);
        constraints.weightx = 0.1;
        constraints.ipadx = 20;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(xsdUrlField, constraints);
        getContentPane().add(selectXsd, constraints);
        selectXsd.getAccessibleContext().setAccessibleName("SelectXSD");
        // The dialog itself handles the button, so actionPerformed tells its events apart by
        // source.
        selectXsd.addActionListener(this);

        constraints.gridy++;
        // Credential label and field will be on second row of the dialog
        constraints.weightx = 0.1;
        constraints.fill = GridBagConstraints.NONE;
        getContentPane().add(localizer.getJLabel("XFLD_CREDENTIAL_ALIAS", credentialAliasBox), constraints);
        constraints.weightx = 0.1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(credentialAliasBox, constraints);
        constraints.gridy++;
        constraints.weightx = 1.0;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.LINE_END;
        // OK-Cancel panel
        getContentPane().add(BaseConfigurationDialog.createOKCancelPanel(this, constraints), constraints);
    }

    /**
     * With no alias selected, getSelectedItem yields null, and that value is wrapped as is.
     */
    @Override
    protected void saveData() {
        IActionConfiguration config = getConfiguration();
        config.setStaticInput("XSDURL", new VariantData(xsdUrlField.getText()));
        config.setStaticInput("CredentialAlias", new VariantData((String) credentialAliasBox.getSelectedItem()));
    }

    /**
     * For the select button, the chosen path is converted with convertPath using DB and written to
     * the field only when the result is not null, so cancelling or a null result keeps the old
     * URL. Conversion errors appear in an error dialog over the workbench frame. Every event, the
     * button's included, is then passed to the base class handler.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(selectXsd)) {
            ReferenceSchemaSelectionDialog dialog = null;
            // Opened with empty initial strings, and read-only whenever this dialog is.
            dialog = new SchemaValidationSelectionDialog("", "", isReadonly());
            dialog.show();
            if (dialog.wasOKPressed()) {
                String target = dialog.getSelectedFullPath();

                try {
                    target = WorkbenchUtils.convertPath("DB", target);
                    if (target != null) {
                        xsdUrlField.setText(target);
                    }

                } catch (Exception e1) {
                    WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), e1);
                }
            }

        }
        super.actionPerformed(e);
    }

    /**
     * The leading empty entry allows no alias to be chosen, and index -1 then clears the selection
     * so load() decides what is shown. On failure the error is only logged, and the combo may hold
     * just the empty entry or part of the list.
     */
    protected void populateCredentialAlias(JComboBox combo) {
        try {
            combo.addItem("");
            String[] alias = ClientCatalogUtilities.getCredentialAliasList(HostConnection.getServiceConnection(), CredentialType.BLS);
            for (int i = 0; i < alias.length; i++) {
                combo.addItem(alias[i]);
            }
            combo.setSelectedIndex(-1);

        } catch (Exception e) {
            ConsoleLogger.error("Unable to populate credential alias names", e);
        }
    }

}
