/*
 * Holds one object name together with the set of property and property-set name pairs selected for
 * it. Equality and hash code use only objectName, so two instances with the same name count as
 * equal whatever their properties, and lists of them are matched by name.
 */
package com.sap.xmii.Illuminator.templates;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ETCQueryObjectPropertiesInfo implements Serializable
{
	private String						objectName;
	private Set<ETCPropertyObject>		listOfProperties = new HashSet<ETCPropertyObject>();
	
	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}
	
	public Set<ETCPropertyObject> getListOfProperties()
	{
		return listOfProperties;
	}

	public void setListOfProperties(Set<ETCPropertyObject> listOfProperties)
	{
		this.listOfProperties = listOfProperties;
	}
	
	/**
	 * Scans every entry and compares both names, so a match needs the same property name and the
	 * same property set name.
	 */
	public boolean isPropertySelecetdForETCObject( String propertyName, String propertySetName)
	{
		Iterator<ETCPropertyObject> itr1 = listOfProperties.iterator();
		while ( itr1.hasNext() ) {
			ETCPropertyObject property = itr1.next();
			if ( (property.getPropertyName().equals(propertyName)) &&
				 (property.getPropertySetName().equals(propertySetName)) )
				 return true;
		}
		return false;		
	}
	
	public void addPropertyForETCObject( String propertyName, String propertySetName)
	{
		ETCPropertyObject property = new ETCPropertyObject(propertyName, propertySetName);
		// Whether a repeated pair is stored twice depends on ETCPropertyObject's equals and
		// hashCode.
		listOfProperties.add(property);
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (obj instanceof ETCQueryObjectPropertiesInfo) {
			if (objectName.equals(((ETCQueryObjectPropertiesInfo)obj).getObjectName()))
				return true;
		}
		return false;
	}

	@Override
	public int hashCode() 
	{
		return this.objectName.hashCode();
	}
}
