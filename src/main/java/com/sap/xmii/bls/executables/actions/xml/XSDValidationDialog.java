/*
 * A configuration dialog for an XSD validation action edits two static inputs: the XSD URL and the
 * credential alias. load builds the widgets, lays them out, and then fills them from the stored
 * configuration; saveData writes both back as string variants. The SelectXSD button opens a schema
 * selection dialog seeded with the current URL and, on OK, stores the chosen path after converting
 * it. The alias list is read from the server for BLS credentials, with an empty entry first.
 */
package com.sap.xmii.bls.executables.actions.xml;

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

/**
 * The widget fields are created in createLayoutObjects and must exist before layoutMainPanel or
 * load uses them.
 */
public class XSDValidationDialog extends BaseConfigurationDialog {
    
    private static final long serialVersionUID = 1L;

    private JTextField xsdUrlField;
    
    private JButton selectXsd;
    
    private JComboBox credentialAliasBox;
    
    private Localizer localizer = Workbench.getLocalizer();
    

    /**
     * Creates the dialog.
     */
    public XSDValidationDialog() {
        super(600, 200,  "XTIT_XSD_VALID_CONFIG");
    }
    
    /**
     * Loads the dialog
     */
    @Override
    protected void load() {
    	// Widgets are created, which fills the alias list, before any stored value is applied, so
    	// setSelectedItem below can find an existing alias.
    	createLayoutObjects();
        layoutMainPanel();
        try {
            IActionConfiguration config = getConfiguration();
            // If the URL read throws, the alias is not set either; the error is only logged and
            // the dialog still opens.
            xsdUrlField.setText(config.getStaticInput("XSDURL").stringValue());
            // For a non-editable combo box, an alias that is not in the list leaves the selection
            // unchanged, which is empty after populateCredentialAlias.
            credentialAliasBox.setSelectedItem(config.getStaticInput("CredentialAlias").stringValue());  
        } catch (DataConversionException e) {
            ConsoleLogger.error("Error intializing dialog", e);
        }
        
    }
    
    protected void createLayoutObjects() {
        xsdUrlField = new WorkbenchTextField(30);
        selectXsd = new JButton("SelectXSD");
        credentialAliasBox = new JComboBox<String>();
        populateCredentialAlias(credentialAliasBox);
    }
    
    protected void layoutMainPanel() {
    	getContentPane().setLayout( new GridBagLayout() );
        GridBagConstraints c = new GridBagConstraints();
        // One constraints object is reused for every add, so each setting carries over to later
        // components until it is changed.
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(5, 10, 0,0);
        
        // Row 0 holds the label, URL field and button; with the default relative gridx they are
        // placed left to right.
        c.gridy = 0;
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        getContentPane().add(localizer.getJLabel("XFLD_XSD_URL", xsdUrlField), c);
        
        c.weightx = 0.1;
        // ipadx is never reset, so the button and all later components also get 20 pixels of extra
        // width.
        c.ipadx = 20;
        c.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(xsdUrlField, c);
        getContentPane().add(selectXsd,c);
        
        char mnemonic = selectXsd.getText().charAt(0);
        selectXsd.getAccessibleContext().setAccessibleName("SelectXSD");          
        // The dialog is its own listener; actionPerformed handles this button and passes every
        // event on to the base class.
        selectXsd.addActionListener(this);
        c.gridy++;
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        getContentPane().add(localizer.getJLabel("XFLD_CREDENTIAL_ALIAS", credentialAliasBox), c);
        
        c.weightx = 0.1;
        c.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(credentialAliasBox, c);
        
       
        c.gridy++;
        c.weightx = 1.0;
        // The last row spans two columns and is right-aligned for the OK/Cancel panel.
        c.gridwidth = 2;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        getContentPane().add(BaseConfigurationDialog.createOKCancelPanel(this, c), c);
    }

    /**
     * callback to store the dialog values
     */
    @Override
    protected void saveData() {
        // Get current configuration
        IActionConfiguration config = getConfiguration();

        // Store new value
        config.setStaticInput("XSDURL", new VariantData(xsdUrlField.getText()));
        // The cast relies on the box holding strings; with no selection, getSelectedItem gives
        // null and that is stored as is.
        config.setStaticInput("CredentialAlias", new VariantData((String)credentialAliasBox.getSelectedItem()));
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(selectXsd)) {
            ReferenceSchemaSelectionDialog dialog = null;
            String filePath = xsdUrlField.getText();
            // The read-only state of this dialog is passed on, so the selection dialog follows the
            // same mode.
            dialog = new SchemaValidationSelectionDialog(filePath, "", isReadonly());
                    
            dialog.show();
            if (dialog.wasOKPressed()) {
                String target = dialog.getSelectedFullPath();
                try {
                    // The chosen path is converted with "DB" and used only when the result is
                    // non-null; a conversion error is shown and the field keeps its text.
                    target = WorkbenchUtils.convertPath("DB", target);
                    if (target != null) {
                        xsdUrlField.setText(target);
                    }
                        
                } catch (Exception ex) {
                    WorkbenchOptionPane
                            .showErrorDialog(WorkbenchFrame.getInstance(), ex);
                }
            }
        }
        // super is called for every event, including the button, so OK and Cancel are handled by
        // the base class.
        super.actionPerformed(e);
    }
    
    protected void populateCredentialAlias(JComboBox combo) {
        
        try {
            // The empty first entry gives the user a way to choose no alias; if the server call
            // fails, it is the only entry.
            combo.addItem("");
            String[] alias = ClientCatalogUtilities.getCredentialAliasList(
                HostConnection.getServiceConnection(),
                CredentialType.BLS);
            for (int i = 0; i < alias.length; i++) {
                combo.addItem(alias[i]);
            }
            // Index -1 clears the selection, so nothing is chosen until load applies the stored
            // alias.
            combo.setSelectedIndex(-1);
        } catch (Exception e) {
          ConsoleLogger.error("Unable to populate credential alias names", e);
        }
    }
    
}
