// Stand-in for the SAP NetWeaver engine API (com.sap.engine.frame.core.configuration.Configuration).
package com.sap.engine.frame.core.configuration;

import com.sap.engine.frame.core.configuration.addons.PropertySheet;

/**
 * A node of the engine's configuration tree.
 */
public interface Configuration {

    Configuration getSubConfiguration(String name) throws ConfigurationException;

    PropertySheet getPropertySheetInterface() throws ConfigurationException;
}
