/*
 * Swing configuration dialog that edits the EJB callback action's static inputs. load builds the
 * layout first, then reads the stored inputs, fills both alias combo boxes from the server catalog
 * and sets local or remote mode. Only after that does it register itself as item listener, so its
 * own setup does not trigger itemStateChanged. itemStateChanged keeps the fields consistent as the
 * user toggles mode or picks a connection alias, disabling server and port when an alias supplies
 * them. saveData writes the widget values back and saves null for an alias left on the empty
 * entry.
 */
package com.sap.xmii.bls.executables.actions.ejb.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.storage.connections.EJBCallbackConnProperties;
import com.sap.xmii.storage.connections.RemoteConnectionType;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * This class implements the configuration dialog for the EJBCallbackAction.
 *
 */

public class EJBCallbackDialog extends BaseConfigurationDialog implements ItemListener
{
    private static final long serialVersionUID = 1L;

    /**
     * Mode buttons. buildLayout replaces the instances made by the constructor with labelled ones
     * and joins them in buttonGroup, so only one can be selected.
     */
    protected JRadioButton 		localRadioButton;
    protected JRadioButton 		remoteRadioButton;
    protected ButtonGroup 		buttonGroup;

    protected JComboBox<String> connectionAliasBox;
    protected JTextField 	    serverNameField;
    /**
     * Server name and port last read from a field or a connection alias; the port starts at -1
     * until one is known.
     */
    private String 				serverName = "";
    protected JNumericTextField serverPortField;
    private int 				serverPort = -1;
    protected JTextField 	   	jndiLookupNameField;

    protected JComboBox<String> credentialAliasBox;
    
    /**
     * Mirrors the local radio button. load and itemStateChanged set it, and saveData stores it as
     * the LocalInterface input.
     */
    private boolean 			isLocal = false;
    /**
     * Filled from the stored inputs in load. saveData overwrites them with the combo selection, or
     * with null when the empty first entry is chosen.
     */
    private String 				credentialAlias = "";
    private String 				connectionAlias = "";
     
    /**
     * Creates the widgets before layout. The two radio buttons made here are replaced by labelled
     * instances when buildLayout runs.
     */
    public EJBCallbackDialog()
    {
        super( 500, 470, "XTIT_EJB_ACTION" );
         
        localRadioButton = new JRadioButton();
        remoteRadioButton = new JRadioButton();
        connectionAliasBox = new JComboBox<String>();
        
        jndiLookupNameField = new WorkbenchTextField(30);
        
        serverNameField = new WorkbenchTextField(20);
        serverPortField = new JNumericTextField(5);
        credentialAliasBox = new JComboBox<String>();
    }

    /**
     * Lays out a server-details panel (mode buttons, connection alias, server, port, credential
     * alias), a service-details panel (JNDI name) and the OK/Cancel row. Each row increments gridy
     * and, with gridx left relative, places a label at weight 0.1 with no fill, followed by its
     * field at weight 0.9 stretched horizontally, so extra width goes mostly to the fields.
     */
    protected void buildLayout()
    {
        Localizer localizer = Workbench.getLocalizer();
         // layout of server details panel
        JPanel ejbServerPanel = new GroupPanel( new GridBagLayout() );
        ejbServerPanel.setBorder(BorderFactory.createTitledBorder(localizer.getLabel( "XGRP_SERVER_DETAILS" )));
        GridBagConstraints ejbServerBag = new GridBagConstraints();
        

        // Local / Remote Radio buttons
        ejbServerBag.gridy = 0;
        ejbServerBag.weightx = 0.1;
        ejbServerBag.anchor = GridBagConstraints.LINE_START;
        ejbServerBag.fill = GridBagConstraints.NONE;
        // New instances replace the constructor's, so selections and listeners must be applied
        // only after buildLayout has run.
        localRadioButton = new JRadioButton(localizer.getLabel("XRBL_LOCAL"));
        ejbServerPanel.add(localRadioButton, ejbServerBag);
        remoteRadioButton = new JRadioButton(localizer.getLabel("XRBL_REMOTE"));
        ++ejbServerBag.gridy;
        ejbServerPanel.add(remoteRadioButton, ejbServerBag);
        buttonGroup  = new ButtonGroup();
        buttonGroup.add(localRadioButton);
        buttonGroup.add(remoteRadioButton);
        
        // Insets are set from this row on, so the two radio button rows keep the default zero
        // insets.
        ++ejbServerBag.gridy;
        ejbServerBag.insets = ActionUtilities.standardSquareInsets;
        ejbServerBag.weightx = 0.1;
        ejbServerBag.fill = GridBagConstraints.NONE;
        ejbServerPanel.add(localizer.getJLabel("XFLD_CONNECTION_ALIAS", connectionAliasBox), ejbServerBag);
        ejbServerBag.weightx = 0.9;
        ejbServerBag.fill = GridBagConstraints.HORIZONTAL;
        ejbServerPanel.add(connectionAliasBox, ejbServerBag);
        
        ++ejbServerBag.gridy;
        ejbServerBag.insets = ActionUtilities.standardSquareInsets;
        ejbServerBag.weightx = 0.1;
        ejbServerBag.fill = GridBagConstraints.NONE;
        ejbServerBag.anchor = GridBagConstraints.LINE_START;
        ejbServerPanel.add(localizer.getJLabel("XFLD_SERVER", serverNameField), ejbServerBag);
        ejbServerBag.weightx = 0.9;
        ejbServerBag.fill = GridBagConstraints.HORIZONTAL;
        ejbServerPanel.add(serverNameField, ejbServerBag);
        
        ++ejbServerBag.gridy;
        ejbServerBag.weightx = 0.1;
        ejbServerBag.fill = GridBagConstraints.NONE;
        ejbServerPanel.add(localizer.getJLabel("XFLD_PORT", serverPortField), ejbServerBag);
        ejbServerBag.weightx = 0.9;
        ejbServerBag.fill = GridBagConstraints.HORIZONTAL;
        ejbServerPanel.add(serverPortField, ejbServerBag);
        

        ++ejbServerBag.gridy;
        ejbServerBag.weightx = 0.1;
        ejbServerBag.fill = GridBagConstraints.NONE;
        ejbServerPanel.add(localizer.getJLabel("XFLD_CREDENTIAL_ALIAS", credentialAliasBox), ejbServerBag);
        ejbServerBag.weightx = 0.9;
        ejbServerBag.fill = GridBagConstraints.HORIZONTAL;
        ejbServerPanel.add(credentialAliasBox, ejbServerBag);
        
        // layout of service details panel
        JPanel servicePanel = new JPanel( new GridBagLayout() );
        servicePanel.setBorder(BorderFactory.createTitledBorder(localizer.getLabel( "XGRP_SERVICE_DETAILS" )));
        GridBagConstraints serviceBag = new GridBagConstraints();
        
        serviceBag.gridy = 0;
        serviceBag.insets = ActionUtilities.standardSquareInsets;
        serviceBag.weightx = 0.1;
        serviceBag.fill = GridBagConstraints.NONE;
        servicePanel.add(localizer.getJLabel("XFLD_JNDILOOKUPNAME", jndiLookupNameField), serviceBag);
        serviceBag.weightx = 0.9;
        serviceBag.fill = GridBagConstraints.HORIZONTAL;
        servicePanel.add(jndiLookupNameField, serviceBag);
        
        // main layout
        getContentPane().setLayout( new GridBagLayout() );
        GridBagConstraints mainBag = new GridBagConstraints();
        mainBag.insets = ActionUtilities.standardSquareInsets;
        
        // Both panels get weighty 0.3 and fill both ways, so extra height is shared equally
        // between them.
        mainBag.gridy = 0;
        mainBag.weightx = 1.0;
        mainBag.weighty = 0.3;
        mainBag.fill = GridBagConstraints.BOTH;
        getContentPane().add( ejbServerPanel, mainBag );
        
        // service detail panel attributes
        mainBag.gridy++;
        mainBag.weightx = 1.0;
        mainBag.weighty = 0.3;
        mainBag.fill = GridBagConstraints.BOTH;
        getContentPane().add( servicePanel, mainBag );

        // The button row has weighty 0 and no fill, so it keeps its preferred size, anchored at
        // the line end.
        mainBag.gridy++;
        mainBag.weightx = 1.0;
        mainBag.weighty = 0.0;
        mainBag.fill = GridBagConstraints.NONE;
        mainBag.anchor = GridBagConstraints.LINE_END;
        createOKCancelPanel( this, mainBag);
    }
    
    /**
     * Initializes the widgets from the action's stored static inputs.
     */
    @Override
    protected void load()
    {
        IActionConfiguration config = getConfiguration();
        
        // Must come before everything below, because buildLayout creates the radio buttons that
        // are selected and listened to later.
        buildLayout();

        try
        {
            // The aliases are read first but selected only after the combo boxes have been filled.
            connectionAlias = config.getStaticInput("ConnectionAlias").stringValue();
            credentialAlias = config.getStaticInput("CredentialAlias").stringValue();
            
            // Each combo gets an empty first entry ahead of the catalog aliases. If the catalog
            // call fails, only the empty entry remains and the error is logged.
            populateConnectionAlias(connectionAliasBox);
            populateCredentialAlias(credentialAliasBox);
            
            // Null means the stored alias is empty, unknown or could not be loaded. That decides
            // below whether the alias is shown and where server and port come from.
            EJBCallbackConnProperties props = getConnectionProperties(connectionAlias);
            isLocal = config.getStaticInput("LocalInterface").booleanValue();

            if (isLocal)
            {
                localRadioButton.setSelected(true);
                
                // In local mode the stored alias is shown only if it still resolves. The alias,
                // credential, server and port widgets are all disabled, with server and port
                // emptied.
                if (props != null)
                {
                    connectionAliasBox.setSelectedItem(connectionAlias);
                }
                else
                {
                    connectionAliasBox.setSelectedItem("");
                }
                connectionAliasBox.setEnabled(false);
                
                credentialAliasBox.setSelectedItem(credentialAlias);
                credentialAliasBox.setEnabled(false);
                
                serverNameField.setText("");
                serverNameField.setEnabled(false);
                serverPortField.setText("");
                serverPortField.setEnabled(false);
                
                
            }
            else
            {
                remoteRadioButton.setSelected(true);
                
                connectionAliasBox.setEnabled(true);
                // With no resolvable alias, server and port come from the action's own Server and
                // Port inputs, and null values leave the fields empty. With a resolvable alias
                // they come from the connection properties and are locked: an alias whose
                // properties hold port 50000 shows 50000 read-only.
                if (props == null)
                {
                    connectionAliasBox.setSelectedItem("");
                    
                    VariantData serverValue = config.getStaticInput("Server");
                    if (!serverValue.isNull()) 
                    {
                        serverName = serverValue.stringValue();
                        serverNameField.setText(serverName);
                    }

                    VariantData portValue = config.getStaticInput("Port");
                    if (!portValue.isNull())
                    {
                        serverPort = portValue.intValue();
                        serverPortField.setText(serverPort);
                    }
                }
                else
                {
                    connectionAliasBox.setSelectedItem(connectionAlias);
                    serverName = props.getServer();
                    serverNameField.setText(serverName);
                    serverNameField.setEnabled(false);
                    serverPort = props.getPort();
                    serverPortField.setText(serverPort);
                    serverPortField.setEnabled(false);
                }
                
                credentialAliasBox.setEnabled(true);
                // On a non-editable JComboBox, selecting a value missing from the list keeps the
                // current selection, so an alias no longer in the catalog shows as the empty first
                // entry.
                credentialAliasBox.setSelectedItem(credentialAlias);
            }
            
            // The JNDI name is restored in both modes.
            jndiLookupNameField.setText(config.getStaticInput("JNDILookupName").stringValue());
            
            // register this as a listener to changes in the combo box and radiobuttons
            connectionAliasBox.addItemListener(this);
            // Together with the combo box listener just above, listeners are attached only now,
            // after all programmatic selections, so the setup above does not run itemStateChanged
            // and overwrite the loaded server and port.
            localRadioButton.addItemListener(this);
            remoteRadioButton.addItemListener(this);
        }
        catch (DataConversionException e)
        {
            // A conversion failure on any stored input stops loading at that point and is only
            // logged; widgets not yet set keep what they held.
            ConsoleLogger.error("Unable to populate fields", e);
        }
    }
    
    /**
     * Copies the widget state into the action's static inputs.
     */
    @Override
    protected void saveData()
    {
        IActionConfiguration config = getConfiguration();
        
        connectionAlias = null;
        // Index 0 is the empty entry added by the populate methods and -1 means no selection, so
        // both save a null alias. For example, the third catalog alias sits at index 3 and is
        // saved as its text.
        if (connectionAliasBox.getSelectedIndex() > 0)
        {
            connectionAlias = String.valueOf(connectionAliasBox.getSelectedItem());
        }
        
        credentialAlias = null;
        if (credentialAliasBox.getSelectedIndex() > 0)
        {
            credentialAlias = String.valueOf(credentialAliasBox.getSelectedItem());
        }

        config.setStaticInput("ConnectionAlias", new VariantData(connectionAlias));
        config.setStaticInput("CredentialAlias", new VariantData(credentialAlias));
        // isLocal is the field kept in step with the radio buttons, not read from them here.
        config.setStaticInput("LocalInterface", new VariantData(isLocal));
        config.setStaticInput("JNDILookupName", new VariantData(jndiLookupNameField.getText()));
        config.setStaticInput("Server", new VariantData(serverNameField.getText()));
        // Server and port are saved as the fields show them, whether typed, copied from a
        // connection alias or emptied in local mode.
        config.setStaticInput("Port", new VariantData(serverPortField.getInt()));
    }
    
    /**
     * Handles item events from both radio buttons and the connection combo box. It ignores the
     * event itself and re-derives the widget state from the current selection.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
        // populate field based on local detection/connection alias box selection
        isLocal = localRadioButton.isSelected();
        
        if (isLocal)
        {
            connectionAliasBox.setEnabled(false);
            credentialAliasBox.setEnabled(false);
            // Keeps the current server and port before the fields are emptied and disabled.
            serverName = serverNameField.getText();
            serverPort = serverPortField.getInt();

            serverNameField.setText("");
            serverNameField.setEnabled(false);
            serverPortField.setText("");
            serverPortField.setEnabled(false);
        }
        else
        {
            connectionAliasBox.setEnabled(true);
            credentialAliasBox.setEnabled(true);
            
            // The selected alias is looked up in the catalog on every event. A resolvable alias
            // fills server and port from its properties and locks them.
            connectionAlias = String.valueOf(connectionAliasBox.getSelectedItem());
            EJBCallbackConnProperties props = getConnectionProperties(connectionAlias);
            if (props != null)
            {
                serverName = props.getServer();
                serverPort = props.getPort();
                serverNameField.setEnabled(false);
                serverPortField.setEnabled(false);
                serverNameField.setText(serverName);
                serverPortField.setText(serverPort);
            }
            else
            {
                // With no resolvable alias, such as the empty entry, the fields are unlocked and
                // emptied for manual entry, dropping anything typed before.
                serverNameField.setEnabled(true);
                serverPortField.setEnabled(true);
                serverNameField.setText("");
                serverPortField.setText("");
            }
        }
    }
    
    /**
     * Fills the combo with an empty entry followed by the catalog's BLS credential aliases, then
     * selects the empty entry. Any failure is logged and leaves the entries added so far.
     */
    protected void populateCredentialAlias(JComboBox<String> combo)
    {
        try
        {
            combo.addItem("");
            String[] alias = ClientCatalogUtilities.getCredentialAliasList(HostConnection.getServiceConnection(), CredentialType.BLS);
            for (int i = 0; i < alias.length; i++)
            {
                combo.addItem(alias[i]);
            }
            combo.setSelectedIndex(0);
        }
        catch (Exception e)
        {
            ConsoleLogger.error("Unable to populate credential alias names", e);
        }
    }
    
    /**
     * Works like populateCredentialAlias for EJB connection aliases but makes no explicit
     * selection; the default combo model selects its first added item, the empty entry, on its
     * own.
     */
    protected void populateConnectionAlias(JComboBox<String> combo)
    {
        try
        {
            combo.addItem("");
            String[] alias = ClientCatalogUtilities.getConnectionAliasList(HostConnection.getServiceConnection(), RemoteConnectionType.EJB);
            for (int i = 0; i < alias.length; i++)
            {
                combo.addItem(alias[i]);
            }
        }
        catch (Exception e)
        {
            ConsoleLogger.error("Unable to populate connection alias names", e);
        }
    }
    
    /**
     * Static catalog lookup shared by load and itemStateChanged. Returns null for a null or empty
     * alias, and also when the service call or the cast throws, which is logged.
     */
    protected static EJBCallbackConnProperties getConnectionProperties(String alias)
    {
        EJBCallbackConnProperties props = null;
        if (!StringUtil.isNullOrEmpty(alias))
        {
            try
            {
                props = (EJBCallbackConnProperties)ClientCatalogUtilities.getConnectionInfo(HostConnection.getServiceConnection(), RemoteConnectionType.EJB, alias);
            }
            catch (Exception e)
            {
                ConsoleLogger.error("Unable to load connection properties", e);
            }
        }
        
        return props;
    }
}
