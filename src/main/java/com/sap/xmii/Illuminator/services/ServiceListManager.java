/*
 * Keeps one shared list of service names, merging the names ServiceFactory reports with
 * ServiceInfo entries that load() reads from the database, and maps a service name to a class
 * name. Every public method is synchronized on the single instance, so a reload swaps the map
 * while no reader is using it.
 */
package com.sap.xmii.Illuminator.services;

import com.sap.xmii.Illuminator.sqlj.SystemPermissionDAO;
import com.sap.xmii.system.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

/**
 * <p>Information manager for XMII Services</p>
 */
public class ServiceListManager 
{
	private static final Logger LOG = new Logger(ServiceListManager.class);
	
	private static ServiceListManager me = null;
	public static synchronized ServiceListManager getInstance()
	{
		if(me == null) me = new ServiceListManager();
		return me;
	}
	
	
	/**
	 * Keyed by service name; empty until load() succeeds, and left as it was if a load fails.
	 */
	private Map services = new HashMap();
	
	private ServiceListManager()
	{
	}
	
	
	
	public synchronized String[] getServiceNames()
	{
		TreeSet names = new TreeSet();
		
		names.addAll(ServiceFactory.getServices(true));
		names.addAll(ServiceFactory.getServices(false));
		names.addAll(services.keySet());
		
		// The TreeSet drops names repeated across the three sources and returns them sorted.
		return (String[])names.toArray(new String[0]);
	}
	
	public synchronized String[] getListableServiceNames()
	{
		TreeSet names = new TreeSet();
		
		// Only listable names are returned: all factory names passed true, plus loaded entries
		// flagged listable.
		names.addAll(ServiceFactory.getServices(true));
		
		Iterator i = services.values().iterator();
		
		
		while(i.hasNext())
		{
			ServiceInfo info = (ServiceInfo)i.next();
			
			if(info.isListable())
				names.add(info.getName());
		}
		
		return (String[])names.toArray(new String[0]);
	}

	
	public synchronized String getClass(String serviceName)
	{
		// always use the builtin ones first, they cannot be overridden
		String className = ServiceFactory.getClass(serviceName);
		
		if(className == null)
		{
			// try to look it up in the loaded service list
			ServiceInfo info = (ServiceInfo)services.get(serviceName);
			if(info == null)
			{
				// An unknown name resolves to the default service's class rather than null.
				className = ServiceFactory.getClass(ServiceFactory.DEFAULT_SERVICE);
			}
			else
			{
				// A loaded service's class is the service package prefix followed by its name.
				className = ServiceFactory.SERVICE_PACKAGE + info.getName();
			}
		}
		
		return className;
	}
	
	
	public synchronized void load()
	{
		try
		{
			if(LOG.isInfoEnabled()) LOG.info("Loading system service list from database...");
			
			services = SystemPermissionDAO.getServices();
		}
		catch(Exception e)
		{
			LOG.error("Unable to load system service list", e);
		}
	}
}
