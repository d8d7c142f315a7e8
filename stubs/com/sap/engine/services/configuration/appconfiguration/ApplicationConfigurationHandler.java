// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.configuration.appconfiguration.ApplicationConfigurationHandler).
package com.sap.engine.services.configuration.appconfiguration;

import com.sap.engine.frame.core.configuration.Configuration;
import com.sap.engine.frame.core.configuration.ConfigurationException;

/**
 * Opens and closes the configuration nodes of the application.
 */
public interface ApplicationConfigurationHandler {

    Configuration openRootConfiguration(int accessMode) throws ConfigurationException;

    Configuration openSubConfiguration(String name, int accessMode) throws ConfigurationException;

    void closeAllConfigurations() throws ConfigurationException;
}
