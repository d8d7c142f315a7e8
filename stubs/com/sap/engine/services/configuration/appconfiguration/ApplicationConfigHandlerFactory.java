// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.configuration.appconfiguration.ApplicationConfigHandlerFactory).
package com.sap.engine.services.configuration.appconfiguration;

import com.sap.engine.frame.core.configuration.ConfigurationException;
import java.util.Properties;

/**
 * The application's configuration, looked up in JNDI as "ApplicationConfiguration", where
 * the container binds an ApplicationConfiguration that has none.
 */
public interface ApplicationConfigHandlerFactory {

    Properties getApplicationProperties();

    ApplicationConfigurationHandler getApplicationConfigurationHandler() throws ConfigurationException;
}
