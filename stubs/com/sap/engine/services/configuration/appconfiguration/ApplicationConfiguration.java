// Stand-in for the SAP NetWeaver engine's application configuration service, bound in JNDI as "ApplicationConfiguration".
package com.sap.engine.services.configuration.appconfiguration;

import com.sap.engine.frame.core.configuration.ConfigurationException;

import java.util.Properties;

/**
 * The application configuration of a server that was not deployed by the engine: the
 * application has no properties set, and there is no configuration store to open.
 */
public class ApplicationConfiguration implements ApplicationPropertiesAccess, ApplicationConfigHandlerFactory {

    /** Returns no properties: none were set for the application. */
    public Properties getApplicationProperties() {
        return new Properties();
    }

    /** Throws ConfigurationException: there is no configuration store. */
    public ApplicationConfigurationHandler getApplicationConfigurationHandler() throws ConfigurationException {
        throw new ConfigurationException("No configuration store is available on this server");
    }
}
