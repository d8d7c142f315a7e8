/*
 * Reads and writes server-side session properties by sending requests with Service set to
 * PropertyAccessService and Mode set to List, Retrieve or Store. Each such method then reads the
 * returned ResultModel's first table and final status. All three catch every exception and log it
 * through ConsoleLogger, returning a map, a string or false instead of throwing. bind works
 * locally: it substitutes brace-delimited tokens in one map's values with entries from another
 * map.
 */
package com.sap.xmii.Illuminator.gui.common;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.SimpleTokenReplacer;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.protocol.FinalStatus;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.Table;
import com.sap.xmii.protocol.UserMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
  * <b>SessionPropertyAccess</b> is a static class with methods
  * to list, retrieve and store session properties.
 */
public class SessionPropertyAccess {
	private static final String PROPERTY_ACCESS_SERVICE = "PropertyAccessService";
	
	/**
	  * Queries the Property Access Service and returns a map of all properties.
	 */
	public static Map<String,String> getProperties(ServiceConnection serviceConnection) {
		Map<String,String> map = new HashMap<>();
		// The builder is named by its full package because this package declares its own
		// UrlBuilder, which the simple name would otherwise resolve to.
		try {
			//Create the connection to PropertyAccessService and execute mode List
			com.sap.xmii.applet.util.UrlBuilder builder = new com.sap.xmii.applet.util.UrlBuilder(serviceConnection);
			builder.addParameter("Service", PROPERTY_ACCESS_SERVICE);
			builder.addParameter("Mode","List");
			ResultModel results = builder.getResults();
	
			if (results.nextTable()) {
				Table table = results.getTable();
				while (table.nextRow()) {
					// Columns are taken by position, name first and value second, and any further
					// columns are ignored. A name that appears in two rows keeps the later row's
					// value.
					String name = table.getData(0).stringValue();
					String value = table.getData(1).stringValue();
					// Null values become empty strings, so every value in the returned map is
					// non-null.
					if (value == null) {
						value = "";
					}
					map.put(name, value);
				}
			}
			
			List<UserMessage> userMessages = results.getUserMessages();
			FinalStatus status = results.getStatus();

			// A failed status only logs the server messages; rows read before it are still
			// returned.
			if (status != FinalStatus.SUCCESS) {
				for (UserMessage msg : userMessages) {
					ConsoleLogger.error("Message:  " + msg.getText());
				}
			}

			
		} catch(Exception e) {
			ConsoleLogger.error("Error loading session properties, " + e);
		}
		// If an exception is thrown part-way, the rows already put stay in the map, so the result
		// may be partial rather than empty.
		return map;
	}
	
	/**
	  * Gets a specific property value by name
	  */
	public static String getPropertyValue(ServiceConnection serviceConnection, String strPropName) {
		// Stays empty when the table has no row or the request fails, so a caller cannot tell a
		// missing property from one set to the empty string.
		String strPropValue = "";
	
		try {
			//Create the connection to PropertyAccessService and execute mode Retrieve.
			com.sap.xmii.applet.util.UrlBuilder builder = new com.sap.xmii.applet.util.UrlBuilder(serviceConnection);
			builder.addParameter("Service", PROPERTY_ACCESS_SERVICE);
			builder.addParameter("Mode","Retrieve");
			builder.addParameter("PropName",strPropName);
			ResultModel results = builder.getResults();

			if (results.nextTable()) {
				Table table = results.getTable();
				if (table.nextRow()) {
					// Only the first row is read, and the value is looked up by the column name
					// Value rather than by position.
					strPropValue = table.getData("Value").stringValue();
				}
			}

			List<UserMessage> userMessages = results.getUserMessages();
			FinalStatus status = results.getStatus();
			
			if (status != FinalStatus.SUCCESS) {
				ConsoleLogger.error("Server Error Getting Property " + strPropName);
				for (UserMessage msg : userMessages) {
					ConsoleLogger.error("Message:  " + msg.getText());
				}
			}
      
		} catch(Exception e) {
			ConsoleLogger.error("Error Getting Property " + strPropName + " - " + e);
		}				
		return strPropValue;
	}
	
	/**
	  * Stores a property and value into the session
	  */
	public static boolean setPropertyValue(ServiceConnection serviceConnection, String strPropName, String strPropValue) {
		boolean bReturn = false;

		try {
			//Create Connection to PropertyAccessService and execute mode store
			com.sap.xmii.applet.util.UrlBuilder builder = new com.sap.xmii.applet.util.UrlBuilder(serviceConnection);
			builder.addParameter("Service", PROPERTY_ACCESS_SERVICE);
			builder.addParameter("Mode","Store");
			builder.addParameter("PropName",strPropName);
			builder.addParameter("PropValue", strPropValue);
			ResultModel results = builder.getResults();
      
			List<UserMessage> userMessages = results.getUserMessages();
			FinalStatus status = results.getStatus();

			if (status != FinalStatus.SUCCESS) {
				ConsoleLogger.error("Error Setting Property " + strPropName + " to " + strPropValue);
				for (UserMessage msg : userMessages) {
					ConsoleLogger.error("Message:  " + msg.getText());
				}
			} else {
				// True only for a SUCCESS status reached without an exception; any other outcome
				// leaves the false set at the start.
				bReturn = true;
			}
			
		} catch(Exception e) {
			ConsoleLogger.error("Error Setting Property " + strPropName + " to " + strPropValue + " - " + e);
		}				
		return bReturn;
	}

    /**
      * Replaces <i>{name}</i> tokens in the values of <i>props</i> with values from <i>sessionProps</i>.
      * Unmatched tokens are replaced as well.
      */
    public static void bind(ServiceConnection conn, Map<String,String> sessionProps, Map<String,String> props) {
        SimpleTokenReplacer replacer = new SimpleTokenReplacer(sessionProps,true);
        replacer.setDelimiters('{', '}');
        replacer.setRelaceUnmatched(true);
        for (Map.Entry<String,String> prop : props.entrySet()) {
            // Putting back a key that is already present replaces its value without a structural
            // change, so a HashMap passed as props can be updated while its entry set is being
            // iterated.
            props.put(prop.getKey(), replacer.parse(prop.getValue() ));
        }
    }
}
