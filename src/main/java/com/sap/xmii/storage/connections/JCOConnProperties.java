/*
 * Holds the settings for an SAP JCo connection and converts them to and from a string map keyed by
 * the public constants. The map constructor and toMap use the same ten keys, so a map produced by
 * toMap can be fed back to the constructor. A JCOConnection reads these values through the getters
 * when it connects.
 */
package com.sap.xmii.storage.connections;

import java.util.HashMap;
import java.util.Map;

public class JCOConnProperties implements ConnProperties
{
	private static final long serialVersionUID = 1L;
	public static final String SERVER_PROPERTY = "SERVER";
	public static final String CLIENT_PROPERTY = "CLIENT";
	public static final String SYSTEM_PROPERTY = "SYSTEM";
	public static final String POOL_SIZE_PROPERTY = "POOL_SIZE";
	public static final String SSO_PROPERTY = "SSO";
	public static final String LANGUAGE_PROPERTY = "LANGUAGE";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String USELOGONGROUP = "USELOGON_GROUP";
	public static final String LOGONGROUP = "LOGON_GROUP";
	public static final String R3NAME = "R3NAME";
	
	/**
	 * Only the no-argument constructor relies on this field initializer; the map constructor
	 * passes its own literal 10 to ConnPropUtils.parseInt instead.
	 */
	private static final int DEFAULT_POOL_SIZE = 10;
	
	private String server;
	private String description;
	private String client;
	private String system;
	private int poolSize = DEFAULT_POOL_SIZE;
	private boolean SSO = false;
	private String language = "EN";
	
	private boolean useLogonGroup = false;
	private String r3Name;
	private String logonGroup;

	public JCOConnProperties()
	{
	}
	
	/**
	 * Each field is read straight from the map, so a missing key leaves a null string and
	 * overrides the field defaults: language becomes null rather than "EN". Boolean.parseBoolean
	 * returns false for a missing or non-"true" value. For example, {"SSO":"TRUE"} gives SSO true,
	 * while {"SSO":"yes"} gives false.
	 */
	public JCOConnProperties(Map<String, String> map)
	{
		server = map.get(SERVER_PROPERTY);
		description = map.get(DESCRIPTION);
		client = map.get(CLIENT_PROPERTY);
		system = map.get(SYSTEM_PROPERTY);
		poolSize = ConnPropUtils.parseInt(map.get(POOL_SIZE_PROPERTY), 10);
		SSO = Boolean.parseBoolean(map.get(SSO_PROPERTY));
		language = map.get(LANGUAGE_PROPERTY);
		
		useLogonGroup = Boolean.parseBoolean(map.get(USELOGONGROUP));
		logonGroup = map.get(LOGONGROUP);
		r3Name = map.get(R3NAME);
	}

	public String getServer()
	{
		return this.server;
	}

	public void setServer(String server)
	{
		this.server = server;
	}

	public String getDescription()
	{
		return this.description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getClient()
	{
		return this.client;
	}

	public void setClient(String client)
	{
		this.client = client;
	}

	public String getSystem()
	{
		return this.system;
	}

	public void setSystem(String system)
	{
		this.system = system;
	}

	public int getPoolSize()
	{
		return this.poolSize;
	}

	public void setPoolSize(int poolSize)
	{
		this.poolSize = poolSize;
	}

	public boolean isSSO()
	{
		return this.SSO;
	}

	public void setSSO(boolean sso)
	{
		this.SSO = sso;
	}

	public String getLanguage()
	{
		return this.language;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

	/**
	 * Booleans and the pool size are written as text, for example "false" and "10". Null string
	 * fields are stored as null values, which HashMap accepts.
	 */
	public Map<String, String> toMap()
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put(SERVER_PROPERTY, this.server);
		map.put(DESCRIPTION, this.description);
		map.put(CLIENT_PROPERTY, this.client);
		map.put(SYSTEM_PROPERTY, this.system);
		map.put(SSO_PROPERTY, String.valueOf(this.SSO));
		map.put(LANGUAGE_PROPERTY, this.language);
		map.put(POOL_SIZE_PROPERTY, String.valueOf(this.poolSize));
		
		map.put(USELOGONGROUP, String.valueOf(this.useLogonGroup));
		map.put(LOGONGROUP, this.logonGroup);
		map.put(R3NAME, this.r3Name);
		
		return map;
	}

	/**
	 * Delegates to toMap, so the output lists every key, including those whose value is null.
	 */
	@Override
	public String toString()
	{
		return toMap().toString();
	}

	public boolean isUseLogonGroup()
	{
		return useLogonGroup;
	}

	public void setUseLogonGroup(boolean useLogonGroup)
	{
		this.useLogonGroup = useLogonGroup;
	}

	public String getR3Name()
	{
		return r3Name;
	}

	public void setR3Name(String name)
	{
		r3Name = name;
	}

	public String getLogonGroup()
	{
		return logonGroup;
	}

	public void setLogonGroup(String logonGroup)
	{
		this.logonGroup = logonGroup;
	}
}
