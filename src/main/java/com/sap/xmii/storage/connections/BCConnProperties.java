/*
 * Holds the settings for one BC remote connection: server, alias, logical system names for both
 * ends, port, SSL flag, timeouts, language and description. The map constructor and toMap convert
 * to and from a flat string map under the key constants below, so values can be stored and
 * reloaded. BCConnection reads these values to build URLs, set HTTP timeouts and fill the BizTalk
 * and RFC wrapper headers.
 */
package com.sap.xmii.storage.connections;

import java.util.HashMap;
import java.util.Map;

public class BCConnProperties implements ConnProperties
{

    private static final long serialVersionUID = 1L;

    /**
     * The key constants are shared by the map constructor and toMap, so renaming one changes the
     * stored format in both directions.
     */
    public static final String SERVER_PROPERTY = "SERVER";
    public static final String SERVER_ALIAS_PROPERTY = "SERVER_ALIAS";
    public static final String BC_LOGICAL_SYSTEM_NAME_PROPERTY = "BC_LOGICAL_SYSTEM_NAME";
    public static final String SAP_LOGICAL_SYSTEM_NAME_PROPERTY = "SAP_LOGICAL_SYSTEM_NAME";
    public static final String PORT_PROPERTY = "PORT";
    public static final String SSL_PROPERTY = "SSL";
    public static final String CONNECTION_TIMEOUT_PROPERTY = "CONNECTION_TIMEOUT";
    public static final String READ_TIMEOUT_PROPERTY = "READ_TIMEOUT";
    public static final String LANGUAGE_PROPERTY = "LANGUAGE";
	public static final String DESCRIPTION = "DESCRIPTION";
  
	private String server = null;
    private String description = null;
    private String serverAlias = null;
    private String BCLogicalSystemName = null;
    private String SAPLogicalSystemName = null;
    /**
     * The value -1 means no port was given; BCConnection still appends it to the URL, giving
     * ":-1".
     */
    private int port = -1;
    private boolean SSL = false;
    /**
     * Both timeouts are in seconds; BCConnection multiplies them by 1000 to get milliseconds, so
     * 60 becomes 60000.
     */
    private int connectionTimeout = 60;
    private int readTimeout = 60;
    /**
     * The default "EN" holds only for the no-argument constructor; the map constructor overwrites
     * it, with null when the key is absent.
     */
    private String language = "EN";

    public BCConnProperties()
    {
    }

    public BCConnProperties(Map<String, String> map)
    {
        server = map.get(SERVER_PROPERTY);
        description = map.get(DESCRIPTION);
        serverAlias = map.get(SERVER_ALIAS_PROPERTY);
        BCLogicalSystemName = map.get(BC_LOGICAL_SYSTEM_NAME_PROPERTY);
        SAPLogicalSystemName = map.get(SAP_LOGICAL_SYSTEM_NAME_PROPERTY);
        // -1 and 60 are handed to ConnPropUtils.parseInt as fallbacks, so they match the field
        // defaults.
        port = ConnPropUtils.parseInt(map.get(PORT_PROPERTY), -1);
        // Boolean.parseBoolean yields true only for "true" in any case; a missing key or any other
        // text means plain HTTP.
        SSL = Boolean.parseBoolean(map.get(SSL_PROPERTY));
        connectionTimeout = ConnPropUtils.parseInt(map.get(CONNECTION_TIMEOUT_PROPERTY), 60);
        readTimeout = ConnPropUtils.parseInt(map.get(READ_TIMEOUT_PROPERTY), 60);
        // No default is applied here, unlike port and the timeouts.
        language = map.get(LANGUAGE_PROPERTY);
    }

    public String getServer()
    {
        return server;
    }

    public void setServer(String server)
    {
        this.server = server;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getServerAlias()
    {
        return serverAlias;
    }

    public void setServerAlias(String serverAlias)
    {
        this.serverAlias = serverAlias;
    }

    public String getBCLogicalSystemName()
    {
        return BCLogicalSystemName;
    }

    public void setBCLogicalSystemName(String logicalSystemName)
    {
        this.BCLogicalSystemName = logicalSystemName;
    }

    public String getSAPLogicalSystemName()
    {
        return SAPLogicalSystemName;
    }

    public void setSAPLogicalSystemName(String logicalSystemName)
    {
        this.SAPLogicalSystemName = logicalSystemName;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public boolean isSSL()
    {
        return SSL;
    }

    public void setSSL(boolean ssl)
    {
        this.SSL = ssl;
    }

    public int getConnectionTimeout()
    {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout)
    {
        this.connectionTimeout = connectionTimeout;
    }

    public int getReadTimeout()
    {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout)
    {
        this.readTimeout = readTimeout;
    }

    public String getLanguage()
    {
        return language;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    @Override
    public Map<String, String> toMap()
    {
        // String fields go in as they are, including nulls, which HashMap accepts; number and
        // boolean fields are turned into text, so the default port becomes "-1".
        Map<String, String> map = new HashMap<String, String>();

        map.put(SERVER_PROPERTY, server);
        map.put(DESCRIPTION, description);
        map.put(SERVER_ALIAS_PROPERTY, serverAlias);
        map.put(BC_LOGICAL_SYSTEM_NAME_PROPERTY, BCLogicalSystemName);
        map.put(SAP_LOGICAL_SYSTEM_NAME_PROPERTY, SAPLogicalSystemName);
        map.put(PORT_PROPERTY, String.valueOf(port));
        map.put(SSL_PROPERTY, String.valueOf(SSL));
        map.put(CONNECTION_TIMEOUT_PROPERTY, String.valueOf(connectionTimeout));
        map.put(READ_TIMEOUT_PROPERTY, String.valueOf(readTimeout));
        map.put(LANGUAGE_PROPERTY, language);
       

        return map;
    }

    @Override
    public String toString()
    {
        // Prints the same key/value pairs that toMap produces.
        return toMap().toString();
    }

}
