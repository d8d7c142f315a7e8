/*
 * Provides three workflow actions (queue read, queue write and topic publish), each exposed to the
 * action framework through its annotations and each following the same path. An action first
 * resolves JMS connection properties from a stored alias via getConnectionProperties. When that
 * yields null, it builds them from its inline JNDI URL, factory context and provider inputs. It
 * then constructs a JMSConnection, attaches JNDI and queue credentials resolved by getCredentials
 * for the action's user, and performs one JMS operation. Failures raised as JMSActionException or
 * CredentialStorageException are logged through the action and make the boolean result false. The
 * methods keep no state between calls.
 */
package com.sap.xmii.bls.executables.actions.jms;

import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.bls.executables.actions.jms.dialogs.JMSQueueReadActionDialog;
import com.sap.xmii.bls.executables.actions.jms.dialogs.JMSQueueWriteActionDialog;
import com.sap.xmii.bls.executables.actions.jms.dialogs.JMSTopicPublishActionDialog;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.ConfigurationDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialogLabelLocalizationType;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.storage.connections.ConnectionStoreManager;
import com.sap.xmii.storage.connections.JMSAckType;
import com.sap.xmii.storage.connections.JMSConnProperties;
import com.sap.xmii.storage.connections.JMSConnection;
import com.sap.xmii.storage.connections.JMSDeliveryMode;
import com.sap.xmii.storage.connections.RemoteConnectionType;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.storage.credentials.CredentialStorageException;
import com.sap.xmii.storage.credentials.CredentialStoreManager;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.storage.credentials.NoCredentialPermissionException;

/**
 * This class represents a collection of JMS actions.
 */
public class JmsActions
{
    @Action(
            name = "JMSQueueReadAction",
            icon = "/com/sap/xmii/bls/executables/actions/jms/icons/JMSQueueRead.png"
    )
    @Outputs(
            names = {"Message"},
            types = {VariantDataTypes.STRING}
    )
    @ConfigurationDialog(
            dialogClass = JMSQueueReadActionDialog.class,
            localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN
    )
    public static boolean queryRead(IActionInstance action,
                                    @Input(name = "ConnPropAlias")
                                    String connAlias,
                                    @Input(name = "JndiCredentialAlias")
                                    String jndiCredentialAlias,
                                    @Input(name = "JndiUrl")
                                    String jndiUrl,
                                    @Input(name = "JndiFactoryContext")
                                    String jndiContext,
                                    @Input(name = "JndiContextProvider")
                                    String jndiProvider,
                                    @Input(name = "QueueCredentialAlias")
                                    String queueCredentialAlias,
                                    @Input(name = "QueueName")
                                    String queueName,
                                    @Input(name = "SkipJNDILookup", defaultValue = "false")
                                    boolean skipLookUp,
                                    @Input(name = "ReadTimeout", defaultValue = "5000")
                                    long readTimeout)
            throws InvalidVariableException, DataConversionException
    {
        // Stays false unless the JMS call completes, so any caught failure below makes the method
        // return false.
        boolean succeeded = false;

        action.log(LogLevel.DEBUG, "BEGIN:  Invoke");

        // Null comes back for an empty alias, an alias missing from the store or a store error;
        // only the empty case logs nothing.
        JMSConnProperties props = getConnectionProperties(connAlias, action);

        // If no connection properties obtained, create from provided inputs
        if (props == null)
        {
            // Example: with ConnPropAlias empty and JndiUrl set, props carry only the three inline
            // values; a named alias that fails to load falls back the same way, after an error has
            // been logged.
            props = new JMSConnProperties();
            props.setURL(jndiUrl);
            props.setJNDIContextProvider(jndiProvider);
            props.setJNDIFactoryContext(jndiContext);
        }

        try
        {
            // Credentials are looked up only after the connection exists; if the JNDI credential
            // lookup throws, the queue lookup and the read are both skipped.
            JMSConnection conn = new JMSConnection(props, action);

            // Null means the alias was empty, because a non-empty alias with no credential throws
            // instead; the null check therefore only skips unset credentials.
            Credential jndiCredential = getCredentials(jndiCredentialAlias, action);
            if (jndiCredential != null) {
                conn.setContextCredentials(jndiCredential);
            }
            Credential queueCredential = getCredentials(queueCredentialAlias, action);
            if (queueCredential != null) {
                conn.setQueueCredentials(queueCredential);
            }

            // Messages are acknowledged automatically; readTimeout (default 5000) and skipLookUp
            // are passed through unchanged.
            String message = conn.readFromQueue(JMSAckType.AUTO, readTimeout, queueName, skipLookUp);
            action.setActionResult("Message", message);
            succeeded = true;
        }
        catch (JMSActionException x)
        {
            // On a JMS failure the Message output is set to an empty string, and the cause, when
            // present, is logged as a second error entry.
            action.log(LogLevel.ERROR, x.getMessage());
            action.setActionResult("Message", "");
            if (x.getCause() != null)
                action.log(LogLevel.ERROR, x.getCause().getMessage());
        }
        catch (CredentialStorageException x)
        {
            // A credential failure is logged the same way but leaves the Message output unset.
            action.log(LogLevel.ERROR, x.getMessage());
            if (x.getCause() != null)
                action.log(LogLevel.ERROR, x.getCause().getMessage());
        }

        action.log(LogLevel.DEBUG, "END:  Invoke");

        return succeeded;
    }

    @Action(
            name = "JMSQueueWriteAction",
            icon = "/com/sap/xmii/bls/executables/actions/jms/icons/JMSQueueWrite.png"
    )
    @ConfigurationDialog(
            dialogClass = JMSQueueWriteActionDialog.class,
            localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN
    )
    public static boolean queryWrite(IActionInstance action,
                                     @Input(name = "ConnPropAlias")
                                     String connAlias,
                                     @Input(name = "JndiUrl")
                                     String jndiUrl,
                                     @Input(name = "JndiCredentialAlias")
                                     String jndiCredentialAlias,
                                     @Input(name = "JndiFactoryContext")
                                     String jndiContext,
                                     @Input(name = "JndiContextProvider")
                                     String jndiProvider,
                                     @Input(name = "QueueCredentialAlias")
                                     String queueCredentialAlias,
                                     @Input(name = "QueueName")
                                     String queueName,
                                     @Input(name = "SkipJNDILookup", defaultValue = "false")
                                     boolean skipLookUp,
                                     @Input(name = "MessageExpiration", defaultValue = "5000")
                                     long messageExpiration,
                                     @Input(name = "Message")
                                     String message,
                                     @Input(name = "DeliveryMode", defaultValue = "2")
                                     int deliveryMode,
                                     @Input(name = "Priority", defaultValue = "4")
                                     int priority)
    {
        boolean succeeded = false;

        action.log(LogLevel.DEBUG, "BEGIN:  Invoke");

        // Same alias-or-inline resolution as the read action, done before the try block, so a
        // lookup problem only logs and never aborts.
        JMSConnProperties props = getConnectionProperties(connAlias, action);

        // If no connection properties obtained, create from provided inputs
        if (props == null)
        {
            props = new JMSConnProperties();
            props.setURL(jndiUrl);
            props.setJNDIContextProvider(jndiProvider);
            props.setJNDIFactoryContext(jndiContext);
        }

        try
        {
            JMSConnection conn = new JMSConnection(props, action);

            Credential jndiCredential = getCredentials(jndiCredentialAlias, action);
            if (jndiCredential != null)
                conn.setContextCredentials(jndiCredential);
            Credential queueCredential = getCredentials(queueCredentialAlias, action);
            if (queueCredential != null)
                conn.setQueueCredentials(queueCredential);

            // The integer DeliveryMode input (default 2) is converted through
            // JMSDeliveryMode.lookup; messageExpiration and priority (defaults 5000 and 4) pass
            // through unchanged, with automatic acknowledgement.
            conn.writeToQueue(JMSDeliveryMode.lookup(deliveryMode), messageExpiration, priority, JMSAckType.AUTO,
                    queueName, skipLookUp, message);
            succeeded = true;
        }
        catch (JMSActionException x)
        {
            // Unlike the read action, no output is set on failure; only the boolean result reports
            // it.
            action.log(LogLevel.ERROR, x.getMessage());
            if (x.getCause() != null)
                action.log(LogLevel.ERROR, x.getCause().getMessage());
        }
        catch (CredentialStorageException x)
        {
            action.log(LogLevel.ERROR, x.getMessage());
            if (x.getCause() != null)
                action.log(LogLevel.ERROR, x.getCause().getMessage());
        }

        action.log(LogLevel.DEBUG, "END:  Invoke");
        return succeeded;
    }

    @Action(
            name = "JMSTopicPublishAction",
            icon = "/com/sap/xmii/bls/executables/actions/jms/icons/JMSTopicPublish.png"
    )
    @ConfigurationDialog(
            dialogClass = JMSTopicPublishActionDialog.class,
            localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN
    )
    public static boolean topicPublish(IActionInstance action,
                                       @Input(name = "ConnPropAlias")
                                       String connAlias,
                                       @Input(name = "JndiUrl")
                                       String jndiUrl,
                                       @Input(name = "JndiCredentialAlias")
                                       String jndiCredentialAlias,
                                       @Input(name = "JndiFactoryContext")
                                       String jndiContext,
                                       @Input(name = "JndiContextProvider")
                                       String jndiProvider,
                                       @Input(name = "DeliveryMode", defaultValue = "2")
                                       int deliveryMode,
                                       @Input(name = "MessageExpiration", defaultValue = "5000")
                                       long messageExpiration,
                                       @Input(name = "Priority", defaultValue = "4")
                                       int priority,
                                       @Input(name = "QueueCredentialAlias")
                                       String queueCredentialAlias,
                                       @Input(name = "TopicName")
                                       String topicName,
                                       @Input(name = "Message")
                                       String message)
    {
        boolean succeeded = false;

        action.log(LogLevel.DEBUG, "BEGIN:  Invoke");

        // Same alias-or-inline resolution as the queue actions.
        JMSConnProperties props = getConnectionProperties(connAlias, action);

        // If no connection properties obtained, create from provided inputs
        if (props == null)
        {
            props = new JMSConnProperties();
            props.setURL(jndiUrl);
            props.setJNDIContextProvider(jndiProvider);
            props.setJNDIFactoryContext(jndiContext);
        }

        try
        {
            JMSConnection conn = new JMSConnection(props, action);

            Credential jndiCredential = getCredentials(jndiCredentialAlias, action);
            if (jndiCredential != null)
                conn.setContextCredentials(jndiCredential);

            // The credential named by QueueCredentialAlias is attached as the queue credentials
            // and is the only destination credential set before publishing to the topic.
            Credential queueCredential = getCredentials(queueCredentialAlias, action);
            if (queueCredential != null)
                conn.setQueueCredentials(queueCredential);
            // publishTopic receives no lookup flag, since this action has no SkipJNDILookup input.
            conn.publishTopic(JMSDeliveryMode.lookup(deliveryMode), messageExpiration, priority, JMSAckType.AUTO,
                    topicName, message);
            succeeded = true;
        }
        catch (JMSActionException x)
        {
            action.log(LogLevel.ERROR, x.getMessage());
            if (x.getCause() != null)
                action.log(LogLevel.ERROR, x.getCause().getMessage());
        }
        catch (CredentialStorageException x)
        {
            action.log(LogLevel.ERROR, x.getMessage());
            if (x.getCause() != null)
                action.log(LogLevel.ERROR, x.getCause().getMessage());
        }

        action.log(LogLevel.DEBUG, "END:  Invoke");
        return succeeded;
    }

    /**
     * Resolves a stored JMS connection alias through the server-side connection store, logging
     * through the given writer instead of throwing, so callers see every failure as null and fall
     * back to inline inputs.
     */
    private static JMSConnProperties getConnectionProperties(String alias, ILogWriter writer)
    {
        JMSConnProperties props = null;

        if (!StringUtil.isNullOrEmpty(alias))
        {
            try
            {
                // The store is queried with RemoteConnectionType.JMS and the result cast to
                // JMSConnProperties; a null result means the alias is not defined.
                props = (JMSConnProperties) ConnectionStoreManager.getConnProperties(alias, RemoteConnectionType.JMS);
                if (props == null)
                    writer.log(LogLevel.ERROR, "Connection properties alias '" + alias + "' does not exist");
            }
            catch (DAOException e)
            {
                // Only the alias is logged, not the DAOException itself; props stays null.
                writer.log(LogLevel.ERROR, "Unable to load connection properties for alias " + alias);
            }
        }

        return props;
    }

    /**
     * Looks up a BLS credential for the action's user; a null or empty alias returns null, while a
     * non-empty alias whose lookup returns null throws NoCredentialPermissionException carrying
     * the alias as its argument.
     */
    private static Credential getCredentials(String alias, IActionInstance action) throws CredentialStorageException {
        Credential credential = null;

        if (!StringUtil.isNullOrEmpty(alias))
        {
            credential = CredentialStoreManager.lookup(alias, CredentialType.BLS, action.getUser());
            if (credential == null) {
                throw new NoCredentialPermissionException("CREDENTIAL_NOT_FOUND", new Object[]{alias});
            }
        }

        return credential;
    }

}
