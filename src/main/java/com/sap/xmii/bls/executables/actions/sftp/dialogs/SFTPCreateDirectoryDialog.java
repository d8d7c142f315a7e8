/*
 * Configures the static inputs of an SFTP action that names a parent folder and a new directory,
 * through a Swing form. buildLayout places the controls on a GridBagLayout panel. populateFields
 * copies the stored inputs into the controls, and saveData writes the controls back, each through
 * the IActionConfiguration returned by getConfiguration. The server, port, alias, timeout,
 * known-hosts, proxy and trace controls are not declared here and are inherited from SFTPDialog,
 * along with saveCommonFields and populateCommonFields. This class adds two text fields and a
 * force-folder-change checkbox.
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

public class SFTPCreateDirectoryDialog extends SFTPDialog {
    private static final long serialVersionUID = 1L;

    /**
     * This field is stored under the RemoteParentFolder input, while directoryNameField below is
     * written to RemoteFolder, so the input keys do not follow the field names.
     */
    private JTextField remoteFolderField     = new WorkbenchTextField(10);
    private JTextField directoryNameField   = new WorkbenchTextField(10);
    /**
     * Saved and restored under ForceFolderChange, and captioned by the plain-text label on the
     * next line rather than by a localizer key.
     */
    private JCheckBox forceFolderChange  = new JCheckBox();
    
    private JLabel lbl_forceFolderChange = new JLabel("Force Folder Change");
    
    public SFTPCreateDirectoryDialog()
    {
        super(450, 475, "XTIT_FTP_CONFIG");
    }
    
    protected void saveData()
    {
        IActionConfiguration configuration = getConfiguration();
        
        // Runs before the writes below, so if it sets any of the same keys, the later lines
        // replace its values.
        saveCommonFields();        
        
        configuration.setStaticInput("FTPServer", new VariantData(serverField.getText()));
        // A blank or non-numeric port is not written; the previous FTPPort input is kept and
        // the inputs below it are still written.
        try
        {
            // Integer.valueOf takes only an optional sign and digits within int range: "2222"
            // stores 2222, while " 22" with a leading space or "3000000000" throws and is caught
            // below.
            configuration.setStaticInput("FTPPort", new VariantData(Integer.valueOf(portField.getText()).intValue()));
        }
        catch (NumberFormatException e)
        {
            System.out.println("Unable to save port: " + e.getLocalizedMessage());
        }
        configuration.setStaticInput("RemoteParentFolder", new VariantData(remoteFolderField.getText()));
        configuration.setStaticInput("RemoteFolder", new VariantData(directoryNameField.getText()));
        // Both values are booleans taken from checkbox states; trace is the inherited checkbox
        // placed in the last layout row.
        configuration.setStaticInput("ForceFolderChange", new VariantData(forceFolderChange.isSelected()));
        configuration.setStaticInput("Trace", new VariantData(trace.isSelected()));
    }
    
    protected void populateFields()
    {
        IActionConfiguration configuration = getConfiguration();
        try
        {
            // The reads run in order, so a DataConversionException from any of these three getters
            // skips the remaining lines, including populateCommonFields, and the shared controls
            // keep whatever they held before.
            remoteFolderField.setText(configuration.getStaticInput("RemoteParentFolder").stringValue());
            directoryNameField.setText(configuration.getStaticInput("RemoteFolder").stringValue());
            forceFolderChange.setSelected(configuration.getStaticInput("ForceFolderChange").booleanValue());
            
            populateCommonFields();
        }
        catch (DataConversionException e)
        {
            System.out.println("Unable to populate fields: " + e.getLocalizedMessage());
        }
    }
    
    protected void buildLayout()
    {
        CommonLocalizer localizer = Workbench.getLocalizer();
        JPanel mainPanel = new JPanel(new GridBagLayout());
        
        GridBagConstraints c = new GridBagConstraints();
        // gridy starts at 0, but every row increments it before adding, so the first row is 1 and
        // the empty row 0 takes no height.
        c.gridy = 0;
        c.insets = ActionUtilities.standardSquareInsets;
        
        c.gridy++;
        // gridx stays RELATIVE, so each add lands just right of the previous one in the row: the
        // label goes in column 0 and its control in column 1, and the 0.1 and 0.9 weights give
        // most spare width to the control column.
        c.weightx = 0.1;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.NONE;
        mainPanel.add(localizer.getJLabel("XFLD_CONNECTION_ALIAS", connectionAliasBox), c);
        c.weightx = 0.9;
        // The alias combo keeps its preferred width, while the text-field rows below switch fill
        // to HORIZONTAL so they stretch.
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        mainPanel.add(connectionAliasBox, c);
        
        c.gridy++;
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        // LINE_START is never changed afterwards, so every later cell is left-aligned even where a
        // row does not set it again.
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
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_REMOTE_PARENT_FOLDER", remoteFolderField), c);
        c.weightx = 0.9;
        c.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(remoteFolderField, c);
        
        c.gridy++;
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_NEW_DIRECTORY", directoryNameField), c);
        c.weightx = 0.9;
        c.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(directoryNameField, c);
        
        c.gridy++;
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        mainPanel.add(lbl_forceFolderChange, c);
        // weighty is set here and never reset, so every later add, label or control, also carries
        // 0.9. GridBagLayout gives a row the largest weight among its cells, so this row and the
        // three below share leftover height equally.
        c.weighty = 0.9;
        mainPanel.add(forceFolderChange, c);
        
        c.gridy++;
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        // lbl_knownHosts, knownHosts, lbl_useServerProxy, useServerProxy, lbl_trace and trace are
        // not declared in this class and come from SFTPDialog.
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
        
        // The content pane has two rows; mainPanel sits in row 0 with weight 1 on both axes and
        // BOTH fill, so it absorbs all resizing.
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
        // With weighty 0 the button row keeps its preferred height, and LINE_END puts it at the
        // trailing edge. These constraints, already on row 1, are handed to createOKCancelPanel.
        e.weighty = 0;
        e.fill = GridBagConstraints.NONE;
        e.anchor = GridBagConstraints.LINE_END;
        SFTPDialog.createOKCancelPanel(this, e);
    }
}
