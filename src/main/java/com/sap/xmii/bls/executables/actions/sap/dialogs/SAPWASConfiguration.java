/*
 * Reads per-alias SAP server settings from DOM Elements held in a map keyed by alias. The
 * constructor takes a ServiceConnection but its body is empty, so hmAliases starts empty. Each
 * getter looks up the alias and reads a single attribute from its Element, and returns null when
 * the alias is not a key.
 */
package com.sap.xmii.bls.executables.actions.sap.dialogs;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.xmii.common.ServiceConnection;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class SAPWASConfiguration {

    public static final String WAS_CONFIGURATION_FILE = "WASConfiguration";
    public static final String SERVER_NAME_ELEMENT = "SAPServer";
    public static final String TYPE_ATTRIBUTE = "Type";
    public static final String ALIAS_ATTRIBUTE = "Alias";
    public static final String SERVER_ATTRIBUTE = "Server";
    public static final String CLIENT_ATTRIBUTE = "Client";
    public static final String PORT_ATTRIBUTE = "Port";
    public static final String SSL_ATTRIBUTE = "SSL";
    public static final String USERNAME_ATTRIBUTE = "UserName";
    public static final String PASSWORD_ATTRIBUTE = "Password";
    public static final String LANGUAGE_ATTRIBUTE = "Language";
    public static final String RESPONSE_TIMEOUT_ATTRIBUTE = "ResponseTimeout";

    /**
     * Values are cast to org.w3c.dom.Element by every getter, so any other value type causes a
     * ClassCastException on lookup.
     */
    private HashMap hmAliases = new HashMap();

    public SAPWASConfiguration(ServiceConnection conn) {
    }
    
    /**
     * Returns the field itself, so changes a caller makes to the map show up in every later lookup
     * on this instance.
     */
    public Map getAliasMap() {
        return hmAliases;
    }

    public String[] getAliasList() {
        // A new array of the keys at call time, in HashMap iteration order, which is unspecified.
        // Later map changes do not alter the returned array.
        return (String[]) hmAliases.keySet().toArray(new String[0]);
    }

    /**
     * The other getters follow this same pattern, each reading its own attribute constant from the
     * alias's SAPServer Element.
     */
    public String getServer(String sAlias) {
        Element eServer = (Element) getAliasMap().get(sAlias);
        if (eServer != null) {
            return eServer.getAttribute(SERVER_ATTRIBUTE);
        }
        return null;
    }

    public String getPort(String sAlias) {
        Element eServer = (Element) getAliasMap().get(sAlias);
        if (eServer != null) {
            return eServer.getAttribute(PORT_ATTRIBUTE);
        }
        return null;
    }

    public String getSSL(String sAlias) {
        Element eServer = (Element) getAliasMap().get(sAlias);
        if (eServer != null) {
            return eServer.getAttribute(SSL_ATTRIBUTE);
        }
        return null;
    }

    public String getClient(String sAlias) {
        Element eServer = (Element) getAliasMap().get(sAlias);
        if (eServer != null) {
            return eServer.getAttribute(CLIENT_ATTRIBUTE);
        }
        return null;
    }

    public String getLanguage(String sAlias) {
        Element eServer = (Element) getAliasMap().get(sAlias);
        if (eServer != null) {
            return eServer.getAttribute(LANGUAGE_ATTRIBUTE);
        }
        return null;
    }

    public String getUserName(String sAlias) {
        Element eServer = (Element) getAliasMap().get(sAlias);
        if (eServer != null) {
            return eServer.getAttribute(USERNAME_ATTRIBUTE);
        }
        return null;
    }

    public String getPassword(String sAlias) {
        Element eServer = (Element) getAliasMap().get(sAlias);
        // The attribute is decoded each time this getter is called. Nothing is cached, and a null
        // return means only that the alias was not found.
        if (eServer != null) {
            // The stored password is base64-encoded
            return LHUtilFunctions.base64Decode(eServer.getAttribute(PASSWORD_ATTRIBUTE));
        }
        return null;
    }
    
    public String getResponseTimeout(String sAlias) {
        Element eServer = (Element) getAliasMap().get(sAlias);
        if (eServer != null) {
            return eServer.getAttribute(RESPONSE_TIMEOUT_ATTRIBUTE);
        }
        return null;
    }
    
}
