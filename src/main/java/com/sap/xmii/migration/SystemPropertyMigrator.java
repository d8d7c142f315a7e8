/*
 * retrieve reads the system.properties sub-configuration under the application root configuration
 * and copies its entries into the object from SystemPropertyManager.getSystemProperties. migrate
 * saves that object only when retrieve returns one. Configurations opened through the handler are
 * closed in retrieve's finally block whether or not reading succeeded.
 */
package com.sap.xmii.migration;

import com.sap.engine.frame.core.configuration.Configuration;
import com.sap.engine.frame.core.configuration.ConfigurationException;
import com.sap.engine.frame.core.configuration.addons.PropertySheet;
import com.sap.engine.services.configuration.appconfiguration.ApplicationConfigHandlerFactory;
import com.sap.engine.services.configuration.appconfiguration.ApplicationConfigurationHandler;
import com.sap.xmii.Illuminator.system.SystemProperties;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.Illuminator.util.NWConfigurationManager;
import com.sap.xmii.system.Logger;

import java.util.Map;
import java.util.Properties;

/**
 * Migrates the old system properties from the NW application configuration
 * to the system property manager.
 */
public class SystemPropertyMigrator {

	private static final Logger LOG = new Logger(SystemPropertyMigrator.class);
	private static final String SYSTEM_PROPERTIES_CONFIG = "system.properties";
	
	/**
	 * Returns quietly when retrieve yields null, which happens when no application properties are
	 * found or a failure occurs before props is assigned.
	 */
	public static void migrate() {		
		SystemProperties props = retrieve();
		/* We only need to write the config values if they existed. */
		if (props != null) {
			LOG.system("Migrating system properties to " + props);
			SystemPropertyManager.getInstance().save(props);
		}
	}
	
	private static SystemProperties retrieve() {
		ApplicationConfigurationHandler cfgHandler = null;
		SystemProperties props = null;
		try {
			ApplicationConfigHandlerFactory appCfgHdlFctry = NWConfigurationManager.getApplicationConfigurationFactory();
		    cfgHandler = appCfgHdlFctry.getApplicationConfigurationHandler();
		    Configuration root = NWConfigurationManager.getApplicationRootConfiguration(cfgHandler, 0);		    
		    Properties defaultProps = appCfgHdlFctry.getApplicationProperties();
		    
		    // With no application properties, retrieval ends with null and migrate saves nothing;
		    // the finally block still closes the handler.
		    if (defaultProps == null) {
			    LOG.error("No application default properties found in Configuration");
			    return null;
		    }
		    
		    // Any error reading the sub-configuration or its property sheet is caught below; if it
		    // happens here, props is still null and nothing is saved.
		    Configuration myProperties = root.getSubConfiguration(SYSTEM_PROPERTIES_CONFIG);
		    LOG.info("Got myProperties as " + myProperties);
		    PropertySheet sheet = myProperties.getPropertySheetInterface();
		    LOG.info("Got sheet properties as " + sheet.getProperties());
		    // Sheet entries are put over the current properties, so a key present in both takes
		    // the sheet's value, while keys only in the current set are kept.
		    props = SystemPropertyManager.getSystemProperties();
		    
		    /* Copy the keys from the old system properties sheet. */
		    Properties sysprops = sheet.getProperties();
		    // Keys and values are cast to String; a non-String entry throws ClassCastException,
		    // which the catch below logs.
		    for (Map.Entry<Object,Object> entry : sysprops.entrySet())
		    	props.put((String)entry.getKey(), (String)entry.getValue());
		    
		} catch (Throwable t) {
			LOG.error("Couldn't load system props from NW Configuration", t);
		} finally {
		    // Closing sits in finally so configurations are released on every path, including the
		    // early return; a close failure is only logged and does not change the returned value.
		    try {
		        if(cfgHandler!=null) {
		            cfgHandler.closeAllConfigurations();
		            LOG.info("All configurations closed successfully");
		        }


		    } catch(ConfigurationException ce) {
		    	LOG.error("Couldn't close configurations",ce);
		    }
		}		
		return props;
	}
}
