/*
 * Helpers for the application server's configuration store: looking up the handler factory through
 * JNDI, opening root or named sub-configurations, and writing a map into a property sheet. The two
 * open methods loop until the open succeeds, sleeping one second after each
 * ConfigurationLockedException, so a lock that is never released keeps the caller waiting. Any
 * other failure is logged as fatal and the method returns null, so callers must check for null
 * instead of catching exceptions. saveMapToPropertySheet serializes the map in
 * java.util.Properties text format and passes the bytes to the sheet's updatePropertyEntries.
 */
package com.sap.xmii.Illuminator.util;

import com.sap.engine.frame.core.configuration.Configuration;
import com.sap.engine.frame.core.configuration.ConfigurationException;
import com.sap.engine.frame.core.configuration.ConfigurationLockedException;
import com.sap.engine.frame.core.configuration.NoWriteAccessException;
import com.sap.engine.frame.core.configuration.addons.PropertySheet;
import com.sap.engine.services.configuration.appconfiguration.ApplicationConfigHandlerFactory;
import com.sap.engine.services.configuration.appconfiguration.ApplicationConfigurationHandler;
import com.sap.xmii.system.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class NWConfigurationManager
{

    private final static Logger LOG = new Logger( NWConfigurationManager.class );

    /**
     * JNDI name under which the factory is bound; the InitialContext is created without an
     * environment, so default JNDI settings apply.
     */
    private static final String CONFIGRATION_CONTEXT = "ApplicationConfiguration";

    /**
     * Performs a lookup for the configuration context.
     * 
     * @return factory The application configuration factory.
     */
    public static ApplicationConfigHandlerFactory getApplicationConfigurationFactory()
            throws NamingException
    {
        ApplicationConfigHandlerFactory appCfgHdlFctry;
        Context ctx = new InitialContext();
        // Lookup failures reach the caller as NamingException, and the cast throws
        // ClassCastException if a different type is bound under this name.
        Object obj = ctx.lookup( CONFIGRATION_CONTEXT );
        appCfgHdlFctry = (ApplicationConfigHandlerFactory) obj;
        return appCfgHdlFctry;

    }

    /**
     * Opens the root configuration of the application. If the configuration is
     * locked, the method will try to lock it every second.
     */
    public static Configuration getApplicationRootConfiguration(
            ApplicationConfigurationHandler handler, int accessMode )
    {
        Configuration root = null;
        boolean rootObtained = false;

        try
        {
            while (true)
            {
                // The flag ends the loop only after a successful open; a locked attempt falls
                // through to the sleep and tries again.
                if (rootObtained)
                    break;
                try
                {
                    root = handler.openRootConfiguration( accessMode );
                    rootObtained = true;
                } catch (ConfigurationLockedException e)
                {
                    LOG
                            .info( "Root-configuration still locked. Trying again in 1 second" );
                    try
                    {
                        // An interrupt during the sleep is swallowed, so the loop keeps retrying
                        // and the thread's interrupt status stays cleared.
                        Thread.sleep( 1000 );
                    } catch (InterruptedException ie)
                    {
                    }
                }
            }
        } catch (Throwable t)
        {
            // Catches Throwable, errors included, so any failure other than a lock ends in a log
            // entry and a null return.
            LOG.fatal( "Couldn't get root configuration: " + t.getMessage(), t );
        }
        return root;
    }

    /**
     * Opens a sub configuration of the application. If the configuration is
     * locked, the method will try to lock it every second.
     * 
     * @param nodeName
     *            The name of the configuration
     */
    public static Configuration getSubConfigurationNode(
            ApplicationConfigurationHandler handler, String nodeName,
            int accessMode )
    {
        Configuration node = null;
        boolean nodeObtained = false;
        try
        {
            while (true)
            {
                if (nodeObtained)
                    break;
                try
                {
                    // Same retry-every-second loop as getApplicationRootConfiguration, applied to
                    // the named sub-configuration.
                    node = handler.openSubConfiguration( nodeName, accessMode );
                    nodeObtained = true;
                } catch (ConfigurationLockedException e)
                {
                    LOG
                            .info( nodeName
                                    + " configuration still locked. Trying again in 1 second" );
                    try
                    {
                        Thread.sleep( 1000 );
                    } catch (InterruptedException ie)
                    {
                    }
                }
            }

        } catch (Throwable t)
        {
            // The exception message is appended directly after the closing bracket around the node
            // name.
            LOG.fatal( "Couldn't get configuration [" + nodeName + "]"
                    + t.getMessage(), t );
        }

        return node;
    }

    public static void saveMapToPropertySheet(final PropertySheet sheet, final Map props) throws IOException, NoWriteAccessException, ConfigurationException
    {
        final Properties sysProps;
        // A Properties instance is stored as is; any other map is copied into a new Properties,
        // whose store method needs String keys and values and throws ClassCastException otherwise.
        if(!(props instanceof Properties))
        {
            sysProps = new Properties();
            sysProps.putAll(props);
        }
        else
        {
            sysProps = (Properties)props;
        }
        
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Even with a null comment, store writes a timestamp comment line before the entries.
        sysProps.store(bos, null);
        // The whole map is sent as one byte array, so the sheet receives all entries in a single
        // update.
        sheet.updatePropertyEntries(bos.toByteArray());
    }
}
