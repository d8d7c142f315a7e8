// Stand-in for the SAP NetWeaver engine API (com.sap.engine.frame.core.configuration.NoWriteAccessException).
package com.sap.engine.frame.core.configuration;

/**
 * The configuration was opened for reading only.
 */
public class NoWriteAccessException extends ConfigurationException {

    private static final long serialVersionUID = 1L;

    public NoWriteAccessException(String message) {
        super(message);
    }
}
