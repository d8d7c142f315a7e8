/*
 * Immutable value pairing a service name and description with a flag that decides whether
 * ServiceListManager includes the service among listable names.
 */
package com.sap.xmii.Illuminator.services;

/**
 * <p>Container for service information</p>
 */
public class ServiceInfo 
{
	private String name;
	private String description;
	private boolean listable = false;
	
	public ServiceInfo(String name, String description, boolean listable)
	{
		this.name = name;
		this.description = description;
		this.listable = listable;
	}
	
	public String getName() 
	{
		return name;
	}

	public String getDescription() 
	{
		return description;
	}
	
	public boolean isListable()
	{
		return listable;
	}
	
	
	/**
	 * Example: name Foo, description Bar and listable true print as
	 * "ServiceInfo[name=Foo,description=Bar,listable=true]".
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("ServiceInfo");
		buf.append("[name=").append(name);
		buf.append(",description=").append(description);
		buf.append(",listable=").append(listable);
		buf.append(']');
		
		return buf.toString();
	}
	

}
