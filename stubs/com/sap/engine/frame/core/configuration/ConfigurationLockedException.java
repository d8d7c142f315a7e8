// Stand-in for the SAP NetWeaver engine API (com.sap.engine.frame.core.configuration.ConfigurationLockedException).
package com.sap.engine.frame.core.configuration;

/**
 * The configuration is locked by someone else.
 */
public class ConfigurationLockedException extends ConfigurationException {

    private static final long serialVersionUID = 1L;

    public ConfigurationLockedException(String message) {
        super(message);
    }
}
