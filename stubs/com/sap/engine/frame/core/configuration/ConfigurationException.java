// Stand-in for the SAP NetWeaver engine API (com.sap.engine.frame.core.configuration.ConfigurationException).
package com.sap.engine.frame.core.configuration;

/**
 * A failure of the engine's configuration manager.
 */
public class ConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConfigurationException(String message) {
        super(message);
    }
}
