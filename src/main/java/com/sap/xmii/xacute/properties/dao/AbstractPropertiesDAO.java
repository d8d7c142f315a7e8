/*
 * Base for shared-property stores: subclasses supply lookup, listing, storing and removal, while
 * this class keeps a listener list and sends change and use notifications to it, and offers a
 * wildcard name matcher for subclass searches. Listeners register through add and remove and are
 * later called in registration order by the two fire methods. Each call builds a fresh event with
 * this store as its source.
 */
package com.sap.xmii.xacute.properties.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.xacute.properties.PropertyChangedEvent;
import com.sap.xmii.xacute.properties.PropertyListener;
import com.sap.xmii.xacute.properties.PropertyUsedEvent;
import com.sap.xmii.xacute.properties.SharedPropertyInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public abstract class AbstractPropertiesDAO implements ISharedPropertiesDAO {
	/**
	 * Created lazily on the first add or remove; null means no listener was ever registered, so
	 * both fire methods return at once.
	 */
	private List<PropertyListener> listeners = null;
	
	
	@Override
	public abstract boolean exists(String project, String fullNamespace) throws Exception;
	
	@Override
	public abstract PropertiesDAOResult getProperty(String project, String fullNamespace) throws Exception;
	
	@Override
	public abstract PropertiesDAOResult listActiveProperties(String project, String namespace) throws Exception;
	
	@Override
	public abstract void removeProperty(String project, String fullNamespace) throws Exception;
	
	@Override
	public abstract void setProperty(String project, String fullNamespace, SharedPropertyInfo val) throws Exception;

	@Override
	public void addPropertyListener(PropertyListener l) {
		if (listeners == null) { listeners = new ArrayList<PropertyListener>(); }
		// Listeners equal to one already held are skipped, so each listener is notified once per
		// event.
		if (!listeners.contains(l)) { listeners.add(l); }
	}

	@Override
	public void removePropertyListener(PropertyListener l) {
		if (listeners == null) { listeners = new ArrayList<PropertyListener>(); }
		if (listeners.contains(l)) { listeners.remove(l); }
	}
	
	@Override
	public void firePropertyChangedEvent(SharedPropertyInfo info) {
		if (listeners == null) { return; }
		Iterator<PropertyListener> i = listeners.iterator();
		while (i.hasNext()) {
			PropertyListener l = i.next();
			l.propertyChanged(new PropertyChangedEvent(this, info));
		}
	}
	
	/**
	 * True when matchString is null or empty, or equals the name exactly, or matches the whole
	 * name as a regular expression after each '%' becomes the lazy ".*?". For example "Line%"
	 * becomes "Line.*?" and matches "Line7". Other characters keep their regex meaning, so '.'
	 * matches any character.
	 */
	protected static boolean matchName(String propertyName, String matchString) {
		if (StringUtil.isNullOrEmpty(matchString)) {
			return true;
		}
		if (propertyName.equals(matchString)) {
			return true;
		}
		if (propertyName.contains("*")) {
			propertyName = propertyName.replace('*', '%');
		}
		// '%' acts as a wildcard in the match string
		matchString = matchString.replace("%", ".*?");
		return Pattern.matches(matchString, propertyName);
	}
	
	@Override
	public void firePropertyUsedEvent(SharedPropertyInfo info) {
		if (listeners == null) { return; }
		Iterator<PropertyListener> i = listeners.iterator();
		while (i.hasNext()) {
			PropertyListener l = i.next();
			l.propertyUsed(new PropertyUsedEvent(this, info));
		}
	}
	
}
