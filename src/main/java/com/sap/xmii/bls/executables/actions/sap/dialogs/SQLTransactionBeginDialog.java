/*
 * Provides the configuration dialog for starting a SQL transaction. The user picks a server from a
 * dropdown and types a connection timeout, and both are stored as the static inputs "Server" and
 * "ConnectionTimeout" on the action configuration. load builds the layout, fills the server list
 * and then copies the stored values into the controls. saveData reads the controls back into the
 * configuration.
 */
package com.sap.xmii.bls.executables.actions.sap.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.bls.executables.actions.common.DialogUtil;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SQLTransactionBeginDialog extends BaseConfigurationDialog {
    private static final long serialVersionUID = 1L;
    
    /**
     * The server choices are filled in at load time; the selected item is saved as text.
     */
    private JComboBox               serverField            = new JComboBox();               // server to run query on
    private JTextField 				timeOutValue = new JTextField(4); 
    /**
     * Set only in saveData, from the parsed timeout text; it is not read when the fields are
     * populated.
     */
    private int 					timeout; 

    private static final String 	defaultMaxTimeout 		= "600";

    public SQLTransactionBeginDialog(){
        super(450, 200, "");
    }
    
    /**
     * The layout is built first so that the controls exist before they are filled. Any exception
     * from reading the configuration or filling the server list is logged, and populateFields
     * still runs afterwards.
     */
    protected void load(){
        buildLayout();
        try
        {
            getConfiguration();
            // populate dropdown with the available SQL servers
            DialogUtil.populateSQLServers(serverField);
        }
        catch (Exception dce)
        {
            ConsoleLogger.error("Unable to load transaction data", dce);
        }
        populateFields();
    }

    protected void saveData(){
        IActionConfiguration configuration = getConfiguration();
        // With nothing selected, String.valueOf yields the text "null", and that text is what gets
        // stored.
        configuration.setStaticInput("Server", new VariantData(String.valueOf(serverField.getSelectedItem())));
        try {
        	// Text "30" becomes 30. Blank or non-numeric text such as "abc" falls to 0 in the
        	// catch, and negative numbers pass through unchanged.
        	timeout = Integer.parseInt(timeOutValue.getText());
        } catch (NumberFormatException e) {
        	timeout = 0; 
        }
        
        configuration.setStaticInput("ConnectionTimeout", new VariantData(timeout));
    }
    
    private void buildLayout(){
        JPanel transactionPanel = new GroupPanel(new GridBagLayout());
        transactionPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XTIT_SQL_TRANSACTION_DETAILS")));
        
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.standardSquareInsets;
        c.gridy = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        transactionPanel.add(Workbench.getLocalizer().getJLabel("XFLD_AVAILABLE_SERVERS", serverField), c);
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        transactionPanel.add(serverField, c);
        
        c.gridy++;
        // gridx is left at its default RELATIVE, so the label and the text field fill successive
        // columns of the second row.
        c.gridwidth = 1;
        timeOutValue.setEnabled(true);
        transactionPanel.add(Workbench.getLocalizer().getJLabel("XFLD_TIMEOUT_LABEL",timeOutValue), c);
        transactionPanel.add(timeOutValue,c);

        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints d = new GridBagConstraints();
        d.gridy = 0;
        d.weightx = 1;
        d.weighty = 1;
        d.fill = GridBagConstraints.BOTH;
        getContentPane().add(transactionPanel, d);
        
        d.gridy = 1;
        d.weighty = 0;
        d.fill = GridBagConstraints.NONE;
        d.anchor = GridBagConstraints.LINE_END;
        // The OK/Cancel panel goes in row 1 of the content pane, anchored right, below the panel
        // that fills row 0.
        BaseConfigurationDialog.createOKCancelPanel(this, d);
    }
    
    private void populateFields()
    {
        IActionConfiguration configuration = getConfiguration();
        try
        {
            String server = configuration.getStaticInput("Server").stringValue();
            serverField.setSelectedItem(server);
            
            // Only a positive stored timeout is shown, so a saved 0 (the value stored for blank or
            // invalid input) leaves the field empty.
            if ((configuration.getStaticInput("ConnectionTimeout").intValue()) > 0){
            	timeOutValue.setText(configuration.getStaticInput("ConnectionTimeout").stringValue());
            } 
        }
        catch (Exception e)
        {
            ConsoleLogger.error("Unable to populate data", e);
        }
    }
}
