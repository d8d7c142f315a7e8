/*
 * Records a named connection of a given type along with its string properties, and prints all
 * three in toString.
 */
package com.sap.xmii.storage.connections;

import java.util.HashMap;
import java.util.Map;

public class ConnectionInfo
{
	private String name = null;
	private RemoteConnectionType type = null;
	/**
	 * getProperties returns this map itself, so callers' changes alter this object; putAllProperty
	 * replaces values for keys that are already present.
	 */
	private Map<String, String> properties = new HashMap<String, String>();
	
	public ConnectionInfo(String name, RemoteConnectionType type)
	{
		this.name = name;
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	public RemoteConnectionType getType()
	{
		return type;
	}

	public Map<String, String> getProperties()
	{
		return properties;
	}

	public void putProperty(String key, String value)
	{
		properties.put(key, value);
	}
	
	public void putAllProperty(Map<String, String> map)
	{
		properties.putAll(map);
	}

	@Override
	public String toString()
	{
		// Gives output such as "ConnectionInfo [name=X,type=BC,props={...}]".
		StringBuffer buf = new StringBuffer("ConnectionInfo ");
		buf.append("[name=").append(name);
		buf.append(",type=").append(type);
		buf.append(",props=").append(properties);
		buf.append("]");
		
		return buf.toString();
	}
}
