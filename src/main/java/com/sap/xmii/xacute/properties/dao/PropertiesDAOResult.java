/*
 * Carries the outcome of a property query: the readable properties, the primary ID of the matched
 * row (-1 when none was set) and, per project, the namespaces whose stored value could not be
 * read. The DAO fills it row by row, and hasErrorProperties reports unreadable entries.
 */
package com.sap.xmii.xacute.properties.dao;

import com.sap.xmii.xacute.properties.SharedPropertyInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertiesDAOResult 
{
	/**
	 * -1 means no row ID was recorded; getProperty caches it and treats any value not above 0 as
	 * missing.
	 */
	private long id = -1L;
	
	private Map<String, List<String>> projects = new HashMap<String, List<String>>();
	
	private List<SharedPropertyInfo> returnList = new ArrayList<SharedPropertyInfo>();
	
	/**
	 * An unknown project gets an empty list registered, so even a read adds a map entry.
	 */
	public List<String> getNamespaces(String project)
	{
		List<String> list = projects.get(project);
		if (list == null)
		{
			list = new ArrayList<String>();
			
			projects.put(project, list);
		}
		return list;
	}
	

	
	public void setNamespaces(String project, List<String> namespaces)
	{
		projects.put(project, namespaces);
	}

	
	/**
	 * Duplicates are ignored, so a namespace that fails repeatedly is listed once.
	 */
	public void addNamespace(String iterProject, String iterNamespace) 
	{
		List<String> list = getNamespaces(iterProject);
		if (!list.contains(iterNamespace))
		{
			list.add(iterNamespace);
		}
		setNamespaces(iterProject, list);
	}


	/**
	 * @return the returnList
	 */
	public List<SharedPropertyInfo> getReturnList() {
		return returnList;
	}


	/**
	 * @param returnList the returnList to set
	 */
	public void setReturnList(List<SharedPropertyInfo> returnList) {
		this.returnList = returnList;
	}

	public void addAll(Collection<SharedPropertyInfo> checkMap)
	{
		returnList.addAll(checkMap);
	}


	public void add(SharedPropertyInfo property)
	{
		returnList.add(property);
	}

	/**
	 * True only when the project has at least one recorded namespace; calling it registers an
	 * empty list for a project not seen before.
	 */
	public boolean hasErrorProperties(String project)
	{
		List<String> list = getNamespaces(project);
		if (list != null && !list.isEmpty())
		{
			return true;
		}
		return false;
	}



	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}



	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

}
