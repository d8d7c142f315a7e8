/*
 * Tracks which properties, each a property name plus a property set name, are chosen either for
 * all objects or for one named object. The two places are kept apart: adding a property for all
 * removes it from every object, and adding it for one object removes it from the for-all set. An
 * object entry is created with its first property and dropped again when removeProperty leaves it
 * empty.
 */
package com.sap.xmii.Illuminator.templates;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ETCQueryPropertiesInfo implements Serializable
{
	private List<ETCQueryObjectPropertiesInfo> 		listOfETCObjects = new ArrayList<ETCQueryObjectPropertiesInfo>();
	private Set<ETCPropertyObject>					listOfPropSelectedForAll = new HashSet<ETCPropertyObject>();
	
    /**
     * Linear scan by name that returns null when no object has that name.
     */
    public ETCQueryObjectPropertiesInfo getETCObject(String objectName) 
    {
    	Iterator<ETCQueryObjectPropertiesInfo> itr1 = listOfETCObjects.iterator();
    	while ( itr1.hasNext() ) {
    		ETCQueryObjectPropertiesInfo object = itr1.next();
    		if ( object.getObjectName().equals(objectName) ) 
    			return object;
    	}
    	
    	return null;
    }
    
    public boolean isPropertySelectedForAll( String propertyName, String propertySetName)
	{
		Iterator<ETCPropertyObject> itr1 = listOfPropSelectedForAll.iterator();
		while ( itr1.hasNext() ) {
			ETCPropertyObject property = itr1.next();
			if ( (property.getPropertyName().equals(propertyName)) &&
				 (property.getPropertySetName().equals(propertySetName)) )
				 return true;
		}
  	
		return false;
	}
  
  	public boolean isPropertySelectedForETCObject( String objectName, String propertyName, String propertySetName)
	{
  		ETCQueryObjectPropertiesInfo object = getETCObject(objectName);
		if ( object != null)
			return object.isPropertySelecetdForETCObject(propertyName, propertySetName);
		
		return false;
	}
  	
	public void addPropertyForAll( String propertyName, String propertySetName)
	{
		ETCPropertyObject property = new ETCPropertyObject(propertyName, propertySetName);
		listOfPropSelectedForAll.add(property);
		
		// Takes the pair out of each object's own set so that it is held only once, at the for-all
		// level. A new instance is used here, so the match relies on ETCPropertyObject's equals
		// and hashCode.
		Iterator<ETCQueryObjectPropertiesInfo> itr1 = listOfETCObjects.iterator();
		while ( itr1.hasNext() ) {
			ETCQueryObjectPropertiesInfo object = itr1.next();
			object.getListOfProperties().remove(property);
		}		
	}
	
	public void addPropertyForETCObject( String objectName, String propertyName, String propertySetName)
	{
		ETCQueryObjectPropertiesInfo object =  getETCObject(objectName);
		if( object == null )
		{
			object = new ETCQueryObjectPropertiesInfo();
			object.setObjectName(objectName);
			listOfETCObjects.add(object);
		}
		object.addPropertyForETCObject(propertyName, propertySetName);
		// Selecting a pair for one object withdraws the for-all selection of the same pair.
		ETCPropertyObject property = new ETCPropertyObject(propertyName, propertySetName);
		listOfPropSelectedForAll.remove(property);
	}
	
	/**
	 * Removes the pair from the for-all set and from the named object. An object left with no
	 * properties is removed from the list, and List.remove finds it by name because
	 * ETCQueryObjectPropertiesInfo equality compares names only.
	 */
	public void removeProperty( String objectName, String propertyName, String propertySetName )
	{
		//Remove from listOfPropSelectedForAll
		ETCPropertyObject property = new ETCPropertyObject(propertyName, propertySetName);
		listOfPropSelectedForAll.remove(property);
		
		//Remove from listOfETCObjects
		ETCQueryObjectPropertiesInfo object = getETCObject(objectName);
		if ( object != null )
		{
			object.getListOfProperties().remove(property);		
			if (object.getListOfProperties().size() == 0)
				listOfETCObjects.remove(object);
		}
	}

	public Set<ETCPropertyObject> getListOfPropSelectedForAll() 
	{
		return listOfPropSelectedForAll;
	}

	public List<ETCQueryObjectPropertiesInfo> getListOfETCObjects() {
		return listOfETCObjects;
	}
	
	/**
	 * Returns the object's stored set, or null rather than an empty set for an unknown object.
	 */
	public Set<ETCPropertyObject> getPropertyListForObject(String objectName) {
		ETCQueryObjectPropertiesInfo object = getETCObject(objectName);
		if ( object != null )
			return object.getListOfProperties();
		return null;
	}
}
