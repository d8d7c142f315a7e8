/*
 * Base configuration dialog shared by the JMS actions, holding the connection-alias, JNDI and
 * credential-alias controls and mapping them to and from the action's static inputs. load first
 * calls the subclass's buildLayout and fills the alias combo boxes from the host catalog. It then
 * shows either the stored connection alias's properties in disabled fields or the stored inline
 * JNDI values in editable ones, then calls populateFields. Once load finishes it listens to the
 * connection alias box, and itemStateChanged repeats the enable-or-clear decision on each change.
 * saveData writes the alias selections, storing the blank entry as null, plus the three JNDI
 * texts.
 */
package com.sap.xmii.bls.executables.actions.jms.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.storage.connections.JMSConnProperties;
import com.sap.xmii.storage.connections.RemoteConnectionType;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public abstract class JMSDialog extends BaseConfigurationDialog implements ItemListener {
    /**
     * Index 0 holds a blank entry meaning no alias; the remaining entries come from the host's JMS
     * connection alias list.
     */
    protected JComboBox   connectionAliasBox = new JComboBox();
    protected JTextField  jndiURLField = new WorkbenchTextField(30);
    protected JTextField  jndiFactoryContextField = new WorkbenchTextField(20);
    protected JTextField  jndiContextProviderField = new WorkbenchTextField(20);
    protected JComboBox   jndiCredentialAliasBox = new JComboBox();
    protected JComboBox   queueCredentialAliasBox = new JComboBox();

    protected JMSDialog(int initialWidth, int initialHeight, String title)
    {
        super(initialWidth, initialHeight, title);
    }

    /**
     * Called by load before any combo box is filled or any value is set.
     */
    protected abstract void buildLayout();
    /**
     * Called after the shared fields are set; if it throws DataConversionException, the alias
     * listener is never attached.
     */
    protected abstract void populateFields() throws DataConversionException;

    @Override
    protected void load()
    {
        IActionConfiguration config = getConfiguration();

        buildLayout();
        populateCredentialAlias(jndiCredentialAliasBox);
        populateCredentialAlias(queueCredentialAliasBox);
        populateConnectionAlias(connectionAliasBox);

        try
        {
            String connAlias = config.getStaticInput("ConnPropAlias").stringValue();
            JMSConnProperties props = getConnectionProperties(connAlias);
            // Fields are editable only when the stored alias resolves to no properties, e.g. an
            // empty ConnPropAlias or a lookup that failed.
            boolean fieldEnabled = (props == null) ? true : false;
            jndiURLField.setEnabled(fieldEnabled);
            jndiFactoryContextField.setEnabled(fieldEnabled);
            jndiContextProviderField.setEnabled(fieldEnabled);

            if (fieldEnabled)
            {
                // Clears the selection, so a stored alias that no longer resolves is saved as null
                // unless the user picks one.
                connectionAliasBox.setSelectedIndex(-1);
                jndiURLField.setText(config.getStaticInput("JndiUrl").stringValue());
                jndiFactoryContextField.setText(config.getStaticInput("JndiFactoryContext").stringValue());
                jndiContextProviderField.setText(config.getStaticInput("JndiContextProvider").stringValue());
            }
            else
            {
                // Fields mirror the alias's properties but are disabled; saveData still writes
                // these values as the inline JNDI inputs.
                connectionAliasBox.setSelectedItem(connAlias);
                jndiURLField.setText(props.getURL());
                jndiFactoryContextField.setText(props.getJNDIFactoryContext());
                jndiContextProviderField.setText(props.getJNDIContextProvider());
            }

            String credentialAlias = config.getStaticInput("JndiCredentialAlias").stringValue();
            // A value not among the entries leaves the selection unchanged, because a non-editable
            // JComboBox ignores unknown items.
            jndiCredentialAliasBox.setSelectedItem(credentialAlias);

            credentialAlias = config.getStaticInput("QueueCredentialAlias").stringValue();
            queueCredentialAliasBox.setSelectedItem(credentialAlias);

            populateFields();

            // Attached last so the programmatic selections above do not fire itemStateChanged and
            // clear the fields just filled.
            connectionAliasBox.addItemListener(this);
        }
        catch (DataConversionException e)
        {
            ConsoleLogger.error("Unable to populate fields", e);
        }
    }

    @Override
    protected void saveData()
    {
        IActionConfiguration config = getConfiguration();

        String connectionAlias = null;
        // Index 0 is the blank entry and -1 means nothing selected; both are stored as null rather
        // than an empty string.
        if (connectionAliasBox.getSelectedIndex() > 0)
            connectionAlias = String.valueOf(connectionAliasBox.getSelectedItem());

        String credentialAlias = null;
        if (jndiCredentialAliasBox.getSelectedIndex() > 0)
            credentialAlias = String.valueOf(jndiCredentialAliasBox.getSelectedItem());

        String queueCredentialAlias = null;
        if (queueCredentialAliasBox.getSelectedIndex() > 0)
            queueCredentialAlias = String.valueOf(queueCredentialAliasBox.getSelectedItem());

        config.setStaticInput("ConnPropAlias", new VariantData(connectionAlias));
        config.setStaticInput("JndiCredentialAlias", new VariantData(credentialAlias));
        // The JNDI texts are saved even when an alias is chosen, holding whatever the fields show.
        config.setStaticInput("JndiUrl", new VariantData(jndiURLField.getText()));
        config.setStaticInput("JndiFactoryContext", new VariantData(jndiFactoryContextField.getText()));
        config.setStaticInput("JndiContextProvider", new VariantData(jndiContextProviderField.getText()));
        config.setStaticInput("QueueCredentialAlias", new VariantData(queueCredentialAlias));
    }

    /**
     * Invoked when an item has been selected or deselected by the user.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
        // A selection change delivers both a deselect and a select event; each reads the current
        // selection, so the final state matches the newly chosen item.
        String connAlias = String.valueOf(connectionAliasBox.getSelectedItem());
        JMSConnProperties props = getConnectionProperties(connAlias);
        boolean fieldEnabled = (props == null) ? true : false;
        jndiURLField.setEnabled(fieldEnabled);
        jndiFactoryContextField.setEnabled(fieldEnabled);
        jndiContextProviderField.setEnabled(fieldEnabled);

        if (fieldEnabled)
        {
            // Switching to the blank entry or an unresolved alias discards earlier inline values
            // instead of restoring them.
            jndiURLField.setText("");
            jndiFactoryContextField.setText("");
            jndiContextProviderField.setText("");
        }
        else
        {
            jndiURLField.setText(props.getURL());
            jndiFactoryContextField.setText(props.getJNDIFactoryContext());
            jndiContextProviderField.setText(props.getJNDIContextProvider());
        }
    }

    protected void populateCredentialAlias(JComboBox combo)
    {
        try
        {
            // The blank entry is added before the catalog call, so it remains even if that call
            // fails.
            combo.addItem("");
            String[] alias = ClientCatalogUtilities.getCredentialAliasList(HostConnection.getServiceConnection(), CredentialType.BLS);

            for (int i = 0; i < alias.length; i++)
            {
                combo.addItem(alias[i]);
            }
            // Starts with no selection; load then selects the stored alias when it is in the list.
            combo.setSelectedIndex(-1);
        }
        catch (Exception e)
        {
            ConsoleLogger.error("Unable to populate credential alias names", e);
        }
    }

    protected void populateConnectionAlias(JComboBox combo)
    {
        try
        {
            // Unlike the credential boxes, the selection is not reset here; load sets it
            // afterwards.
            combo.addItem("");
            String[] alias = ClientCatalogUtilities.getConnectionAliasList(HostConnection.getServiceConnection(),  RemoteConnectionType.JMS);

            for (int i = 0; i < alias.length; i++)
                combo.addItem(alias[i]);
        }
        catch (Exception e)
        {
            ConsoleLogger.error("Unable to populate conncetion alias names", e);
        }
    }

    /**
     * Client-side counterpart of the action's lookup, fetching through the host service
     * connection; an empty alias or any exception yields null, which callers treat as a signal to
     * use the inline fields.
     */
    protected static JMSConnProperties getConnectionProperties(String alias)
    {
        JMSConnProperties props = null;

        if (!StringUtil.isNullOrEmpty(alias))
        {
            try
            {
                props = (JMSConnProperties) ClientCatalogUtilities.getConnectionInfo(HostConnection.getServiceConnection(), RemoteConnectionType.JMS, alias);
            }
            catch (Exception e)
            {
                ConsoleLogger.error("Unable to load connection properties", e);
            }
        }
        return props;
    }
}
