// Stand-in for the SAP NetWeaver engine API (com.sap.engine.frame.core.configuration.addons.PropertySheet).
package com.sap.engine.frame.core.configuration.addons;

import com.sap.engine.frame.core.configuration.ConfigurationException;
import java.util.Properties;

/**
 * The properties kept in a configuration node.
 */
public interface PropertySheet {

    Properties getProperties() throws ConfigurationException;

    /** Replaces the properties with those of the bytes, in properties file format. */
    void updatePropertyEntries(byte[] properties) throws ConfigurationException;
}
