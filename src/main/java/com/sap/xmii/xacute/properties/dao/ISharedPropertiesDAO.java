/*
 * Sets the contract for shared properties kept per project under a full namespace: lookup, store,
 * list, search, removal, and listener registration with change and use notification.
 */
package com.sap.xmii.xacute.properties.dao;

import com.sap.xmii.xacute.properties.PropertyListener;
import com.sap.xmii.xacute.properties.SharedPropertyInfo;

public interface ISharedPropertiesDAO {
	public boolean exists(String project, String fullNamespace) throws Exception;
	public PropertiesDAOResult getProperty(String project, String fullNamespace) throws Exception;
	public void setProperty(String project, String fullNamespace, SharedPropertyInfo val) throws Exception;
	/**
	 * In the in-memory implementation, namespace is a key prefix, while searchRuntimeProperties
	 * matches the property's own name.
	 */
	public PropertiesDAOResult listActiveProperties(String project, String namespace) throws Exception;
	public PropertiesDAOResult searchRuntimeProperties(String project, String propertyName) throws Exception;
	public void removeProperty(String project, String fullNamespace) throws Exception;
	public void removeAllProperties(String project) throws Exception;
	public void addPropertyListener(PropertyListener listener);
	public void removePropertyListener(PropertyListener listener);
	/**
	 * The in-memory setProperty never fires this, so callers must fire it explicitly.
	 */
	public void firePropertyChangedEvent(SharedPropertyInfo info);
	public void firePropertyUsedEvent(SharedPropertyInfo info);
}
