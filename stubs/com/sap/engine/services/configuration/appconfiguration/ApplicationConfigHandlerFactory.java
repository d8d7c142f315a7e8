// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.configuration.appconfiguration.ApplicationConfigHandlerFactory).
package com.sap.engine.services.configuration.appconfiguration;

import com.sap.engine.frame.core.configuration.ConfigurationException;
import java.util.Properties;

/**
 * The application's configuration, looked up in JNDI as "ApplicationConfiguration". This
 * machine has no engine configuration: nothing implements it, so the lookup fails.
 */
public interface ApplicationConfigHandlerFactory {

    Properties getApplicationProperties();

    ApplicationConfigurationHandler getApplicationConfigurationHandler() throws ConfigurationException;
}
