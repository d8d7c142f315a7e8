/*
 * Wraps the string properties of one SAP server entry and turns them into typed objects for
 * connection storage: a Credential, and a ConnProperties subclass chosen by the server type. The
 * constructor rejects entries without an alias or with a type RemoteConnectionType.lookup cannot
 * resolve, so later calls can rely on both being set. getConnProperties dispatches on the type to
 * one parser per supported kind. Each parser reads only the keys that kind uses and skips absent,
 * empty or unparsable values instead of failing.
 */
package com.sap.xmii.migration;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.util.PropertiesUtil;
import com.sap.xmii.storage.connections.BCConnProperties;
import com.sap.xmii.storage.connections.ConnProperties;
import com.sap.xmii.storage.connections.JCOConnProperties;
import com.sap.xmii.storage.connections.RemoteConnectionType;
import com.sap.xmii.storage.connections.WASConnProperties;
import com.sap.xmii.storage.credentials.Credential;

import java.util.HashMap;
import java.util.Map;

/**
 * Property keys are read from the map; a key such as Port is shared by several connection kinds.
 */
public class SAPServer {
	// Common properties
	protected static final String ALIAS = "Alias";
	protected static final String TYPE = "Type";
	protected static final String LANGUAGE = "Language";
	
	// Properties of RFC servers
	protected static final String SERVER = "Server";
	protected static final String SERVER_ALIAS = "ServerAlias";
	protected static final String CLIENT = "Client";
	protected static final String SYSTEM = "SystemNumber";
	protected static final String BC_LOGICAL_SYSTEM_NAME = "BCLogicalSystemName";
	protected static final String SAP_LOGICAL_SYSTEM_NAME = "SAPLogicalSystemName";
	protected static final String PORT = "Port";
	protected static final String USERNAME = "UserName";
	protected static final String PASSWORD = "Password";
	protected static final String CONNECTION_TIMEOUT = "ConnectionTimeout";
	protected static final String READ_TIMEOUT = "ResponseTimeout";
	protected static final String SSL = "SSL";
	protected static final String SSO = "SSO";
	
	// JCO server
	protected static final String POOL_SIZE = "ConnectionPoolSize";
	
	/**
	 * A private copy of the map passed in, so later changes to the caller's map do not alter what
	 * the parsers read.
	 */
	private Map<String, String> properties = null;
	private String alias;
	private RemoteConnectionType type;
	
	public SAPServer(Map<String, String> properties) throws MigrationException {
		this.properties = new HashMap<String, String>(properties);
		this.alias = PropertiesUtil.getPropertyValue(properties, ALIAS);
		if(this.alias == null) {
			throw new MigrationException("SAP Server alias is not valid");
		}
		String strType = PropertiesUtil.getPropertyValue(properties, TYPE);
		// When lookup returns null for the type text, construction fails, so type is never null
		// afterwards and the switch in getConnProperties can rely on it.
		this.type = RemoteConnectionType.lookup(strType);
		if(this.type == null) {
			throw new MigrationException("SAP Server type is not valid");
		}
	}
	
	public String getAlias() {
		return alias;
	}
	
	public RemoteConnectionType getType() {
		return type;
	}
	
	/**
	 * Returns null when no user name is set; a user name without a password still yields a
	 * Credential whose password is whatever the map returned, possibly null.
	 */
	public Credential getCredential() {
		Credential credential = null;
        String username = PropertiesUtil.getPropertyValue(properties, USERNAME);
        if(!StringUtil.isNullOrEmpty(username)) {
            String password = PropertiesUtil.getPropertyValue(properties, PASSWORD);
            credential = new Credential(username, password);
        }
        return credential;
	}
    
    public ConnProperties getConnProperties() throws MigrationException {
    	switch(type) {
    	case BC:
    		return parseBCProperties();
    	case WAS:
    		return parseWASProperties();
    	case JCO:
    		return parseJCOProperties();
    	// Any resolved type other than BC, WAS or JCO ends here with MigrationException.
    	default:
    		throw new MigrationException("SAP Server alias is not valid");
    	}
    }
    
    /**
     * Builds BC properties from server, server alias, both logical system names and language,
     * copied as read, then adds the optional numeric and boolean keys.
     */
    private BCConnProperties parseBCProperties() {
    	BCConnProperties props = new BCConnProperties();
    	props.setServer(PropertiesUtil.getPropertyValue(properties, SERVER));
    	props.setServerAlias(PropertiesUtil.getPropertyValue(properties, SERVER_ALIAS));
    	props.setBCLogicalSystemName(PropertiesUtil.getPropertyValue(properties, BC_LOGICAL_SYSTEM_NAME));
    	props.setSAPLogicalSystemName(PropertiesUtil.getPropertyValue(properties, SAP_LOGICAL_SYSTEM_NAME));
    	props.setLanguage(PropertiesUtil.getPropertyValue(properties, LANGUAGE));
        
        String strPort = PropertiesUtil.getPropertyValue(properties, PORT);
        if(!StringUtil.isNullOrEmpty(strPort)) {
            // A non-numeric value such as "80a" throws NumberFormatException, which is swallowed,
            // so setPort is never called and the object keeps the port it was created with.
            try { props.setPort(Integer.parseInt(strPort)); } catch (NumberFormatException ex) {}
        }
        String strSSL = PropertiesUtil.getPropertyValue(properties, SSL);
        if(!StringUtil.isNullOrEmpty(strSSL)) {
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other
            // non-empty text such as "yes" or "1" sets SSL to false.
            props.setSSL(Boolean.parseBoolean(strSSL));
        }
    	
        String strConnectionTimeout = PropertiesUtil.getPropertyValue(properties, CONNECTION_TIMEOUT);
        if(!StringUtil.isNullOrEmpty(strConnectionTimeout)) {
            try { props.setConnectionTimeout(Integer.parseInt(strConnectionTimeout)); } catch (NumberFormatException ex) {}
        }
        String strReadTimeout = PropertiesUtil.getPropertyValue(properties, READ_TIMEOUT);
        if(!StringUtil.isNullOrEmpty(strReadTimeout)) {
            try { props.setReadTimeout(Integer.parseInt(strReadTimeout)); } catch (NumberFormatException ex) {}
        }
    	
    	return props;
    }
    
    /**
     * Like the BC parser it reads port, SSL and both timeouts, but takes a client instead of the
     * server alias and logical system names, and it also reads SSO.
     */
    private WASConnProperties parseWASProperties() {
    	WASConnProperties props = new WASConnProperties();
        props.setServer(PropertiesUtil.getPropertyValue(properties, SERVER));
        props.setClient(PropertiesUtil.getPropertyValue(properties, CLIENT));
        props.setLanguage(PropertiesUtil.getPropertyValue(properties, LANGUAGE));
        
        String strPort = PropertiesUtil.getPropertyValue(properties, PORT);
        if(!StringUtil.isNullOrEmpty(strPort)) {
            try { props.setPort(Integer.parseInt(strPort)); } catch (NumberFormatException ex) {}
        }
        String strSSL = PropertiesUtil.getPropertyValue(properties, SSL);
        if(!StringUtil.isNullOrEmpty(strSSL)) {
            props.setSSL(Boolean.parseBoolean(strSSL));
        }
        String strSSO = PropertiesUtil.getPropertyValue(properties, SSO);
        if(!StringUtil.isNullOrEmpty(strSSO)) {
            props.setSSO(Boolean.parseBoolean(strSSO));
        }
        
        String strConnectionTimeout = PropertiesUtil.getPropertyValue(properties, CONNECTION_TIMEOUT);
        if(!StringUtil.isNullOrEmpty(strConnectionTimeout)) {
            try { props.setConnectionTimeout(Integer.parseInt(strConnectionTimeout)); } catch (NumberFormatException ex) {}
        }
        String strReadTimeout = PropertiesUtil.getPropertyValue(properties, READ_TIMEOUT);
        if(!StringUtil.isNullOrEmpty(strReadTimeout)) {
            try { props.setReadTimeout(Integer.parseInt(strReadTimeout)); } catch (NumberFormatException ex) {}
        }
        
        return props;
    }
    
    /**
     * Reads no port, SSL or timeout keys; instead it takes client, system number, pool size and
     * SSO.
     */
    private JCOConnProperties parseJCOProperties() {
    	JCOConnProperties props = new JCOConnProperties();
        props.setServer(PropertiesUtil.getPropertyValue(properties, SERVER));
        props.setClient(PropertiesUtil.getPropertyValue(properties, CLIENT));
        props.setSystem(PropertiesUtil.getPropertyValue(properties, SYSTEM));
        props.setLanguage(PropertiesUtil.getPropertyValue(properties, LANGUAGE));
        
        // A pool size such as "ten" is dropped the same way as a bad port, leaving the value the
        // object was created with.
        String strPoolSize = PropertiesUtil.getPropertyValue(properties, POOL_SIZE);
        if(!StringUtil.isNullOrEmpty(strPoolSize)) {
            try { props.setPoolSize(Integer.parseInt(strPoolSize)); } catch (NumberFormatException ex) {}
        }
        String strSSO = PropertiesUtil.getPropertyValue(properties, SSO);
        if(!StringUtil.isNullOrEmpty(strSSO)) {
            props.setSSO(Boolean.parseBoolean(strSSO));
        }
        
        return props;
    }
}
