/*
 * Runs a business-logic action that calls an EJB through its local or remote interface and
 * publishes the response map and an error message as action outputs. callback first resolves
 * connection properties from a stored alias, falling back to the server and port inputs, then
 * attaches a credential looked up for the action's user before dispatching on isLocal. The
 * connection helper logs and returns null on any failure. The credential helper returns null for a
 * blank alias and throws when a named credential isn't found.
 */
package com.sap.xmii.bls.executables.actions.ejb;

import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.bls.executables.actions.ejb.dialogs.EJBCallbackDialog;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.ActionRetention;
import com.sap.xmii.bls.sdk.ConfigurationDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialogLabelLocalizationType;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.storage.connections.ConnectionStoreManager;
import com.sap.xmii.storage.connections.EJBCallbackConnProperties;
import com.sap.xmii.storage.connections.EJBCallbackConnection;
import com.sap.xmii.storage.connections.RemoteConnectionType;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.storage.credentials.CredentialStorageException;
import com.sap.xmii.storage.credentials.CredentialStoreManager;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.storage.credentials.NoCredentialPermissionException;

import java.util.HashMap;
import java.util.Map;

public class EJBCallbackActions
{
    /**
     * The outputs are ResponseMap (a map) and LastErrorMessage (a string). The boolean result is
     * the response's own success flag, and it stays false whenever a caught exception ends the
     * call, in which case ResponseMap is never set.
     */
    @Action(
        name = "EJBCallbackAction",
        icon = "/com/sap/xmii/bls/executables/actions/ejb/icons/EJBCallback.png",
        retention = ActionRetention.ALWAYS
    )
    @ConfigurationDialog(
        dialogClass = EJBCallbackDialog.class,
        localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN
    )
    @Outputs(
        names = { "ResponseMap", "LastErrorMessage" },
        types = { VariantDataTypes.MAP, VariantDataTypes.STRING}
        
    )
    public static boolean callback
    (
        IActionInstance action,

        @Input(name = "ConnectionAlias") String connectionAlias,
        @Input(name = "CredentialAlias") String credentialAlias,
        @Input(name = "LocalInterface") boolean isLocal,
        @Input(name = "JNDILookupName") String jndiName,
        @Input(name = "Server") String server,
        @Input(name = "Port") int port,
        @Input(name = "ParameterMap", asRef = false) Map<String, VariantData> parameterMap
    ) throws InvalidVariableException, DataConversionException
    {	
        // Starting at false means each of the three catch paths falls through to return false
        // without setting the flag.
        boolean success = false;
        
        // A blank or unknown alias gives null properties; the server and port inputs then name the
        // target, and without a server the connection is built from null properties.
        EJBCallbackConnProperties connectionProperties = getConnectionProperties(connectionAlias, action);
        if (connectionProperties == null && !StringUtil.isNullOrEmpty(server))
        {
            Map<String, String> map = new HashMap<String, String>();
            map.put(EJBCallbackConnProperties.SERVER_PROPERTY, server);
            // The port is stored as its decimal text, so 50004 becomes "50004"; the int input is
            // passed on as given, with no range check, so 0 becomes "0".
            map.put(EJBCallbackConnProperties.PORT_PROPERTY, String.valueOf(port));
            connectionProperties = new EJBCallbackConnProperties(map);
        }
        EJBCallbackConnection connection = new EJBCallbackConnection(connectionProperties);
        try
        {
            // The lookup sits inside the try so that a CredentialStorageException from the store
            // is turned into LastErrorMessage instead of leaving the method.
            Credential credential = getCredentials(credentialAlias, action);
            // Null only comes back for a blank alias, and the connection is then used without
            // explicit credentials.
            if (credential != null)
            {
                connection.setCredentials(credential);
            }
            
            EJBCallbackResponse response;
            // Both branches pass the same JNDI name and parameter map; only the connection method
            // differs.
            if (isLocal)
            {
                response = connection.localCallback(jndiName, parameterMap);
            }
            else
            {
                response = connection.remoteCallback(jndiName, parameterMap);
            }
            
            // A callback that returns normally can still report failure here, yet LastErrorMessage
            // is set to an empty string below, so callers must check the boolean result rather
            // than the message.
            success = response.isSuccess();
            Map<String, VariantData> outputMap = response.getResponseMap();
            VariantData mapVariant = new VariantData(outputMap);
            action.setActionResult("ResponseMap", mapVariant);
            action.setActionResult("LastErrorMessage", "");
        }
        catch (DataConversionException e)
        {
            action.log(LogLevel.ERROR, "EJBCallback: " + e.getMessage());
            // When a cause is present, its message is both logged and used as LastErrorMessage;
            // otherwise the exception's own message is the output. The same handling is repeated
            // for each of the three caught exception types.
            if (e.getCause() != null)
            {
                action.log(LogLevel.ERROR, e.getCause().getMessage());
                action.setActionResult("LastErrorMessage", e.getCause().getMessage());
            } 
            else
            {
                action.setActionResult("LastErrorMessage", e.getMessage());
            }
        }
        catch (EJBCallbackException e)
        {
            action.log(LogLevel.ERROR, "EJBCallback: " + e.getMessage());
            if (e.getCause() != null)
            {
                action.log(LogLevel.ERROR, e.getCause().getMessage());
                action.setActionResult("LastErrorMessage", e.getCause().getMessage());
            } 
            else
            {
                action.setActionResult("LastErrorMessage", e.getMessage());
            }
        }
        catch (CredentialStorageException e)
        {
            action.log(LogLevel.ERROR, "EJBCallback: " + e.getMessage());
            if (e.getCause() != null)
            {
                action.log(LogLevel.ERROR, e.getCause().getMessage());
                action.setActionResult("LastErrorMessage", e.getCause().getMessage());
            } 
            else
            {
                action.setActionResult("LastErrorMessage", e.getMessage());
            }
        }
        
        return success;
    }
    
    /**
     * Returns null in three cases: a blank alias, an alias the store doesn't know, or a
     * DAOException. The last two are logged as errors, and callback then relies on the server
     * input or builds the connection from null. The cast assumes the store gives EJB properties
     * for RemoteConnectionType.EJB.
     */
    private static EJBCallbackConnProperties getConnectionProperties(String alias, ILogWriter writer)
    {
        EJBCallbackConnProperties props = null;
        if (!StringUtil.isNullOrEmpty(alias))
        {
            try 
            {
                props = (EJBCallbackConnProperties)ConnectionStoreManager.getConnProperties(alias, RemoteConnectionType.EJB);
                if (props == null)
                {
                    writer.log(LogLevel.ERROR, "Connection properties alias '" + alias + "' does not exist");
                }
            }
            catch (DAOException e)
            {
                writer.log(LogLevel.ERROR, "Unable to load connection properties for alias " + alias);
            }
        }
        
        return props;
    }
    
    /**
     * Looks up a BLS-type credential scoped to the action's user. A blank alias yields null, while
     * a named alias with no result raises NoCredentialPermissionException with the alias as its
     * message argument, so a typo in the alias fails the call instead of running without
     * credentials.
     */
    private static Credential getCredentials( String alias, IActionInstance action )
            throws CredentialStorageException
    {
        Credential credential = null;
        if (!StringUtil.isNullOrEmpty(alias))
        {
                credential = CredentialStoreManager.lookup(alias, CredentialType.BLS,
                        action.getUser());
                if (credential == null )
                {
                    throw new NoCredentialPermissionException("CREDENTIAL_NOT_FOUND",
                            new Object[] { alias });
                }
        }
        return credential;
    }

}
