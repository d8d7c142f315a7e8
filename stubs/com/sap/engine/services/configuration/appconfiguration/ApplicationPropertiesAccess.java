// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.configuration.appconfiguration.ApplicationPropertiesAccess).
package com.sap.engine.services.configuration.appconfiguration;

import java.util.Properties;

/**
 * The application's properties, looked up in JNDI as "ApplicationConfiguration", where
 * the container binds an ApplicationConfiguration that has none.
 */
public interface ApplicationPropertiesAccess {

    Properties getApplicationProperties();
}
