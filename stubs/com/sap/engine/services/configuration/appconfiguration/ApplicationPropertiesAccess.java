// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.configuration.appconfiguration.ApplicationPropertiesAccess).
package com.sap.engine.services.configuration.appconfiguration;

import java.util.Properties;

/**
 * The application's properties, looked up in JNDI as "ApplicationConfiguration". This
 * machine has no engine configuration: nothing implements it, so the lookup fails.
 */
public interface ApplicationPropertiesAccess {

    Properties getApplicationProperties();
}
