/*
 * In-memory property store keyed first by project and then by full namespace, with a concurrent
 * map at both levels so reads need no lock. Writes create a project's map on demand. Lookups,
 * listing by namespace prefix, removal and search by property name all read from that two-level
 * map, and search reuses the base-class name matcher.
 */
package com.sap.xmii.xacute.properties.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.xacute.properties.SharedPropertyInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InlinePropertiesDAO extends AbstractPropertiesDAO {
	/**
	 * ConcurrentHashMap rejects null keys and values, so passing a null project, namespace or
	 * property value to get or put throws NullPointerException.
	 */
	private Map<String, Map<String, SharedPropertyInfo>> inline = 
			new ConcurrentHashMap<String, Map<String, SharedPropertyInfo>>();
	
	
	public PropertiesDAOResult getProperty(String project, String fullNamespace) throws Exception {
		PropertiesDAOResult result = new PropertiesDAOResult();
		Map<String, SharedPropertyInfo> projectMap = inline.get(project);
		if (projectMap != null) {
			result.add(projectMap.get(fullNamespace));
		}
		return result;
	}

	@Override
	public void setProperty(String project, String fullNamespace, SharedPropertyInfo val) throws Exception {
		Map<String, SharedPropertyInfo> projectMap = inline.get(project);
		// First property for a project creates and registers its map under a lock.
		if (projectMap == null) {
			synchronized (inline) {
				// Re-reading under the lock covers a thread that created the map between the first
				// read and acquiring the lock; without it, a second map would replace the first
				// and drop its entries.
				projectMap = inline.get(project);
				if (projectMap == null) {
					projectMap = new ConcurrentHashMap<String, SharedPropertyInfo>();
					inline.put(project, projectMap);
				}
			}
		}
		projectMap.put(fullNamespace, val);
	}

	@Override
	public boolean exists(String project, String fullNamespace) throws Exception {
		Map<String, SharedPropertyInfo> projectMap = inline.get(project);
		if (projectMap == null) {
			return false;
		} else {			
			return projectMap.get(fullNamespace) != null;
		}
	}

	@Override
	public PropertiesDAOResult listActiveProperties(String project, String namespace) throws Exception {
		// A null or empty project yields null rather than an empty result.
		if (StringUtil.isNullOrEmpty(project)) { return null; }
		Map<String, SharedPropertyInfo> projectMap = inline.get(project);
		PropertiesDAOResult properties = new PropertiesDAOResult();
		if (projectMap != null) {
			if (StringUtil.isNullOrEmpty(namespace)) {
				properties.addAll(projectMap.values());
			} else {
				Iterator<Map.Entry<String, SharedPropertyInfo>> i = projectMap.entrySet().iterator();
				while (i.hasNext()) {
					Map.Entry<String, SharedPropertyInfo> entry = i.next();
					String key = entry.getKey();
					// This is a plain prefix test on the key, so namespace "Plant" selects
					// "Plant/Line1" and also "PlantB".
					if (key.startsWith(namespace)) { properties.add(entry.getValue()); }
				}
			}
		}
		return properties;
	}

	@Override
	public void removeProperty(String project, String fullNamespace) throws Exception {
		Map<String, SharedPropertyInfo> projectMap = inline.get(project);
		if (projectMap != null) { projectMap.remove(fullNamespace); }
	}

	@Override
	public void removeAllProperties(String project) throws Exception {
		Map<String, SharedPropertyInfo> projectMap = inline.get(project);
		// Clears the entries but keeps the project's map registered, so later sets reuse the same
		// map.
		if (projectMap != null) { projectMap.clear(); inline.put(project, projectMap); }
	}

	@Override
	public PropertiesDAOResult searchRuntimeProperties(String project, String propertyName) throws Exception {
		PropertiesDAOResult properties = new PropertiesDAOResult();
		// A null or empty project searches every project's map.
		if (StringUtil.isNullOrEmpty(project)) {
			Set<String> allProjects = inline.keySet();
			Iterator<String> iter = allProjects.iterator();
			while (iter.hasNext()) {
				Map<String, SharedPropertyInfo> map = inline.get(iter.next());
				properties.addAll(checkMap(map, propertyName));
			}
		} else {
			properties.addAll(checkMap(inline.get(project), propertyName));
		}
		return properties;
	}
	
	private Collection<SharedPropertyInfo> checkMap(Map<String, SharedPropertyInfo> projectMap, String propertyName) {
		Collection<SharedPropertyInfo> properties = new ArrayList<SharedPropertyInfo>();
		if (projectMap != null) {
			if (StringUtil.isNullOrEmpty(propertyName)) {
				// With no name filter, the map's live values view is returned rather than a copy.
				properties = projectMap.values();
			} else {
				Iterator<SharedPropertyInfo> iter = projectMap.values().iterator();
				while (iter.hasNext()) {
					SharedPropertyInfo property = iter.next();
					String thisPropName = property.getName();
					// Matches on the property's own name, not on its namespace key.
					if (AbstractPropertiesDAO.matchName(thisPropName, propertyName)) {
						properties.add(property);
					}
				}
			}
		}
		return properties;
	}

}
