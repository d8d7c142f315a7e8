/*
 * Configures the static inputs of an SFTP action that names a remote folder and a file in it,
 * through a Swing form. buildLayout lays out the controls, populateFields loads the stored inputs
 * into them, and saveData writes them back through the IActionConfiguration from getConfiguration.
 * Server, port, alias, timeout and known-hosts controls, plus saveCommonFields and
 * populateCommonFields, are inherited from SFTPDialog. The class declares its own folder and file
 * fields, force-folder-change, server-proxy and trace checkboxes, and their labels.
 */
package com.sap.xmii.bls.executables.actions.sftp.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SFTPDeleteFileDialog extends SFTPDialog {
    private static final long serialVersionUID = 1L;

    private JTextField  remoteFolderField   = new WorkbenchTextField(10);
    private JTextField  remoteFileField     = new WorkbenchTextField(10);
    private JCheckBox   forceFolderChange   = new JCheckBox();
    /**
     * SFTPCreateDirectoryDialog reads useServerProxy, trace and their labels from its superclass.
     * Declaring them here hides those inherited fields, so every reference in this class, in
     * saving, loading and layout, goes to these instances.
     */
    private JCheckBox   useServerProxy      = new JCheckBox();
    private JCheckBox   trace               = new JCheckBox();
    
    private JLabel lbl_forceFolderChange = new JLabel("Force Folder Change");
    private JLabel lbl_useServerProxy    = new JLabel("User Server Proxy");
    private JLabel lbl_trace             = new JLabel("Trace");
    
    public SFTPDeleteFileDialog()
    {
        super(450, 475, "XTIT_FTP_DELETE_CONFIG");
    }
    
    protected void saveData()
    {
        IActionConfiguration configuration = getConfiguration();
        
        // Called first, so any key it shares with a line below ends up holding the value written
        // later in this method.
        saveCommonFields();
        
        configuration.setStaticInput("FTPServer", new VariantData(serverField.getText()));
        // An empty or non-numeric port is not written; the stored port is kept and the inputs
        // after it are still saved.
        try
        {
            // For example, "+21" parses to 21 and is stored, while "21.0" or an out-of-int-range
            // value throws NumberFormatException and leaves FTPPort untouched.
            configuration.setStaticInput("FTPPort", new VariantData(Integer.valueOf(portField.getText()).intValue()));
        }
        catch (NumberFormatException e)
        {
            System.out.println("Unable to save port: " + e.getLocalizedMessage());
        }
        // Here RemoteFolder holds the folder that contains the file, and RemoteFile holds the file
        // name typed into remoteFileField.
        configuration.setStaticInput("RemoteFolder", new VariantData(remoteFolderField.getText()));
        configuration.setStaticInput("RemoteFile", new VariantData(remoteFileField.getText()));
        configuration.setStaticInput("ForceFolderChange", new VariantData(forceFolderChange.isSelected()));
        // These are written from the checkboxes declared in this class, matching the components
        // shown in the last two layout rows.
        configuration.setStaticInput("UseServerProxy", new VariantData(useServerProxy.isSelected()));
        configuration.setStaticInput("Trace", new VariantData(trace.isSelected()));
    }
    
    protected void populateFields()
    {
        IActionConfiguration configuration = getConfiguration();
        try
        {
            // Five inputs are read in order before populateCommonFields. A DataConversionException
            // on any of them, for example a ForceFolderChange value that booleanValue cannot
            // convert, skips the rest, including the common fields.
            remoteFolderField.setText(configuration.getStaticInput("RemoteFolder").stringValue());
            remoteFileField.setText(configuration.getStaticInput("RemoteFile").stringValue());
            forceFolderChange.setSelected(configuration.getStaticInput("ForceFolderChange").booleanValue());
            useServerProxy.setSelected(configuration.getStaticInput("UseServerProxy").booleanValue());
            trace.setSelected(configuration.getStaticInput("Trace").booleanValue());
            
            populateCommonFields();
        }
        catch (DataConversionException e)
        {
            System.out.println("Unable to populate fields " + e.getLocalizedMessage());
        }
    }
    
    protected void buildLayout()
    {
        CommonLocalizer localizer = Workbench.getLocalizer();
        JPanel mainPanel = new JPanel(new GridBagLayout());
        
        GridBagConstraints c = new GridBagConstraints();
        // Every row increments gridy before adding, so rows begin at 1; row 0 stays empty and
        // takes no height.
        c.gridy = 0;
        c.insets = ActionUtilities.standardSquareInsets;
        
        c.gridy++;
        // gridx is left RELATIVE, so the label lands in column 0 and the following add in column
        // 1. The 0.1 and 0.9 weights give most spare width to the control column.
        c.weightx = 0.1;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.NONE;
        mainPanel.add(localizer.getJLabel("XFLD_CONNECTION_ALIAS", connectionAliasBox), c);
        c.weightx = 0.9;
        // The combo keeps its preferred size, while later text fields use HORIZONTAL fill to
        // stretch across column 1.
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        mainPanel.add(connectionAliasBox, c);
        
        c.gridy++;
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        // anchor stays LINE_START for the rest of the panel because nothing sets it to another
        // value.
        c.anchor = GridBagConstraints.LINE_START;
        mainPanel.add(localizer.getJLabel("XFLD_FTP_SERVER", serverField, KeyEvent.VK_S), c);
        c.weightx = 0.9;
        c.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(serverField, c);
        
        c.gridy++;
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        mainPanel.add(localizer.getJLabel("XFLD_PORT", portField, KeyEvent.VK_P), c);
        c.weightx = 0.9;
        c.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(portField, c);
        
        c.gridy++;
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        mainPanel.add(localizer.getJLabel("XFLD_CREDENTIAL_ALIAS", credentialAliasBox), c);
        c.weightx = 0.9;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        mainPanel.add(credentialAliasBox, c);
        
        c.gridy++;
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        mainPanel.add(lbl_timeout, c);
        c.weightx = 0.9;
        c.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(timeout, c);
        
        c.gridy++;
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        // Folder and file rows follow the same pattern as the server and port rows, each passing
        // its own KeyEvent code to getJLabel.
        mainPanel.add(localizer.getJLabel("XFLD_REMOTE_FOLDER", remoteFolderField, KeyEvent.VK_F), c);
        c.weightx = 0.9;
        c.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(remoteFolderField, c);
        
        c.gridy++;
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        mainPanel.add(localizer.getJLabel("XFLD_REMOTE_FILE", remoteFileField, KeyEvent.VK_I), c);
        c.weightx = 0.9;
        c.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(remoteFileField, c);
        
        c.gridy++;
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        mainPanel.add(lbl_forceFolderChange, c);
        // weighty is never reset after this, so every later cell also gets 0.9, and the four
        // checkbox rows split leftover vertical space equally.
        c.weighty = 0.9;
        mainPanel.add(forceFolderChange, c);
        
        c.gridy++;
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        // Only lbl_knownHosts and knownHosts here are inherited; the next two rows use this
        // class's own proxy and trace components.
        mainPanel.add(lbl_knownHosts, c);
        c.weighty = 0.9;
        mainPanel.add(knownHosts, c);
        
        c.gridy++;
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        mainPanel.add(lbl_useServerProxy, c);
        c.weighty = 0.9;
        mainPanel.add(useServerProxy, c);
        
        c.gridy++;
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        mainPanel.add(lbl_trace, c);
        c.weighty = 0.9;
        mainPanel.add(trace, c);
        
        // mainPanel fills row 0 with full weight and BOTH fill, so it takes all extra space when
        // the dialog is resized.
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints e = new GridBagConstraints();
        e.insets = ActionUtilities.standardSquareInsets;
        e.gridy = 0;
        e.weightx = 1;
        e.weighty = 1;
        e.fill = GridBagConstraints.BOTH;
        getContentPane().add(mainPanel, e);
        
        e.gridy++;
        e.weightx = 1;
        // With weighty 0 the button row keeps its preferred height. Row 1 and LINE_END are set
        // before createOKCancelPanel receives these constraints.
        e.weighty = 0;
        e.fill = GridBagConstraints.NONE;
        e.anchor = GridBagConstraints.LINE_END;
        SFTPDialog.createOKCancelPanel(this, e);
    }
}
