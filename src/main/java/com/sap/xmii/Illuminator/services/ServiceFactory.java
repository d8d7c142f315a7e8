/*
 * Maps service names to handler classes in the handlers package and instantiates them by
 * reflection. createRequest asks ServiceListManager for the class name; that lookup checks the
 * built-in CLASSES table here through getClass before any database-loaded entries. It then loads
 * the class and calls its public no-argument constructor. If the class cannot be found, it retries
 * with the IlluminatorService handler; other reflection failures yield null rather than an
 * exception. getServices exposes the built-in name tables to ServiceListManager for building its
 * name lists.
 */
package com.sap.xmii.Illuminator.services;

import com.sap.xmii.Illuminator.services.handlers.IService;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

/**
 * Creates new IService object based on the class name
 *
 */
public class ServiceFactory 
{
	
	
	// The logger
	private static final Logger LOG = new Logger(ServiceFactory.class, LogCategory.SERVICE);
	
	/**
	 * Prefix joined with a short name to form a fully qualified class name; the trailing dot is
	 * needed for that concatenation.
	 */
	public static final String SERVICE_PACKAGE = "com.sap.xmii.Illuminator.services.handlers.";
	
	public static final String ADMINISTRATION = "Admin";
	public static final String CONTENTLIST = "ContentList";
	public static final String DBINIT = "DBInit";
	public static final String FILESYSTEMBROWSER = "FileSystemBrowser";
	public static final String ILLUMINATORSERVICE = "IlluminatorService";
	public static final String LOCALIZATION = "Localization";
	public static final String PERSONALIZATION = "Personalization";
	public static final String PROFILE_EDITOR = "ProfileEditor";
	public static final String QUERYCACHING = "QueryCaching";
	public static final String SYSTEMINFO = "SystemInfo";
	public static final String TRANSPORT = "Transport";
	public static final String PERMISSION = "Permission";
	public static final String PROPERTY_ACCESS_SERVICE = "PropertyAccessService";
	public static final String AUDIT = "Audit";
	public static final String LOGOUT = "Logout";
	public static final String SCHEDULER = "Scheduler";
	public static final String WSMESSAGELISTENER = "WSMessageListener";
	public static final String CONFIGURATION = "Configuration";
	public static final String HELPLINKSERVICE = "HelpLinkService";
	public static final String QUALITYPORTAL = "QualityPortal";
	public static final String BLSMANAGER = "BLSManager";
	public static final String INDEXING = "Indexing";
	public static final String VALUEMAPCONFIGURATION = "ValueMapConfiguration";
	public static final String MDO = "MDO";
	public static final String MONITORING = "Monitoring";
	public static final String DS_CACHE_CLEANER = "DataSourceCacheCleaner";
	public static final String DATA_BUFFER = "DataBuffer";
	public static final String ALERT = "Alert";
	public static final String CRYSTALREPORTSERVICE = "CrystalReportService";
	public static final String PIMSERVICE = "PlantInformationMaintenance";
	public static final String PICSERVICE = "PlantInformationCatalog";
	public static final String MIIUTIL = "MIIUtilities";
	public static final String COMBINE_QUERY_ROWSETS = "CombineQueryRowsets";
	public static final String I5SPCSERVICE = "i5SPCService";
	public static final String PCONOTIFICATIONSERVICE = "PCoNotificationService";
	public static final String LOCALES = "Locales";
	
	/**
	 * Handler used when a request names no service, or names one that ServiceListManager cannot
	 * resolve.
	 */
	public static final String DEFAULT_SERVICE = ILLUMINATORSERVICE;
	
	
	/**
	 * Holds only static members, so no instances are created.
	 */
	private ServiceFactory() 
	{
	}
	
	
	// Built-in service handlers; new handlers must be added here
	public static final String[] CLASSES = 
	{
			ADMINISTRATION,
			CONTENTLIST,
			FILESYSTEMBROWSER,
			ILLUMINATORSERVICE,
			LOCALIZATION,
			PERSONALIZATION,
			PROFILE_EDITOR,
			QUERYCACHING,
			SYSTEMINFO,
			PERMISSION,
			PROPERTY_ACCESS_SERVICE,
			AUDIT,
			LOGOUT,
			SCHEDULER,
			WSMESSAGELISTENER,
			CONFIGURATION,
			TRANSPORT,
			HELPLINKSERVICE,
			QUALITYPORTAL,
			BLSMANAGER,
			INDEXING,
			VALUEMAPCONFIGURATION,
			MDO,
			MONITORING,
			DS_CACHE_CLEANER,
			ALERT,
			CRYSTALREPORTSERVICE,
			PIMSERVICE,
			PICSERVICE,
			DATA_BUFFER,
			MIIUTIL,
			COMBINE_QUERY_ROWSETS,
			I5SPCSERVICE,
			PCONOTIFICATIONSERVICE,
			LOCALES
		};
		

	// Built-in services that are listed as available
	public static final String[] LISTABLE =
	{
			ADMINISTRATION,
			CONTENTLIST,
			ILLUMINATORSERVICE,
			PROFILE_EDITOR,
			QUERYCACHING,
			SYSTEMINFO,
			SCHEDULER,
			WSMESSAGELISTENER,
			CONFIGURATION,
			TRANSPORT,
			QUALITYPORTAL,
			BLSMANAGER,
			INDEXING,
			MDO,
			MONITORING,
			DS_CACHE_CLEANER,
			DATA_BUFFER,
			PIMSERVICE,
			PICSERVICE,
			DATA_BUFFER,
			MIIUTIL,
			COMBINE_QUERY_ROWSETS,
			I5SPCSERVICE,
			PCONOTIFICATIONSERVICE
	};

	
	/**
	 * Returns null when no class name resolves, when the class lacks a public no-argument
	 * constructor, or when construction fails inside createObject.
	 */
	public static IService createRequest(String name) 
	{
		ServiceListManager collection = ServiceListManager.getInstance();
	
		// An unknown name already resolves to the default service inside ServiceListManager, so
		// classname is null only if that lookup itself yields nothing.
		String classname = collection.getClass(name);
		
		if(LOG.isDebugEnabled())
			LOG.debug("Request for service " + classname);
			
		
		IService req = null;
		// These empty arrays select the no-argument constructor and call it.
		Class [] intArgsClass = new Class[]{};
		Object [] intArgs = new Object[]{};
	
		try 
		{
			if (classname != null) 
			{
				Class builderDefinition = Class.forName(classname);
				Constructor intArgsConstructor = builderDefinition.getConstructor(intArgsClass);
				req = (IService) createObject(intArgsConstructor, intArgs);
			}
		} 
		catch (ClassNotFoundException e) 
		{
			// use a default
			LOG.error("Unable to load service " + classname + ", class not found");
			
			try
			{
				// Fallback: a name whose class cannot be loaded is served by the
				// IlluminatorService handler instead. If that also fails, req stays null.
				classname = collection.getClass(ILLUMINATORSERVICE);
				if(classname != null)
				{
					Class builderDefinition = Class.forName(classname);
					Constructor intArgsConstructor = builderDefinition.getConstructor(intArgsClass);
					req = (IService) createObject(intArgsConstructor, intArgs);
				}
			}
			catch(ClassNotFoundException ce)
			{
				
			} catch (NoSuchMethodException e1) {
			}
		
		} 
		catch (NoSuchMethodException e) 
		{
		}
		return req;
	}
	
	
	
	/**
	 * Returns a fixed-size list view backed by the static array, so writes through the list would
	 * alter the table itself.
	 */
	public static List getServices(boolean listableOnly)
	{
		String [] names = new String[0];
		if(listableOnly)
		{
			names = LISTABLE;
		}
		else
		{
			names = CLASSES;
		}
		
		return Arrays.asList(names);
	}


	/**
	 * Matches case-insensitively but builds the result from the table's spelling. For example,
	 * "admin" gives "com.sap.xmii.Illuminator.services.handlers.Admin"; null or unlisted names
	 * give null.
	 */
	public static String getClass(String name)
	{
		if(name == null)
			return null;
			
		
		
		String className = null;
		for(int i = 0; i < CLASSES.length; i++)
		{
			if(CLASSES[i].equalsIgnoreCase(name))
			{
				className = SERVICE_PACKAGE + CLASSES[i];
				break;
			}
		}
		
		return className;
	}

	
	/**
	 * Every reflective failure, including an exception thrown by the constructor itself, is
	 * swallowed and reported as a null result.
	 */
	private static Object createObject(Constructor constructor, Object[] arguments) 
	{
		Object object = null;
		
		try 
		{
			object = constructor.newInstance(arguments);
		} 
		catch (InstantiationException e) {

		} 
		catch (IllegalAccessException e) {

		} 
		catch (IllegalArgumentException e) {

		} 
		catch (InvocationTargetException e) {
		
		}
		return object;
	}
}
