package com.sap.xmii.system;

import java.util.HashMap;

/**
 * Holds pluggable managers registered under an identifier such as EXPORT or IMPORT.
 */
public class ManagerFactory
{
	private ManagerFactory(){};

	public static final String EXPORT = "Export";
	public static final String IMPORT = "Import";
	
	private HashMap<String,IPluggableManager> mngrPlugins = new HashMap<String,IPluggableManager>();
	
	private static ManagerFactory mFactory = null;

	/**
	 * Lazy singleton with no synchronisation, so concurrent first calls may create separate
	 * instances.
	 */
	public static ManagerFactory getInstance() 
	{ 
	   if (null == mFactory) 
	   {  
		  mFactory = new ManagerFactory();
	   }
	   
	   return mFactory; 
	}
	
	/**
	 * Method used to retrieve pluggable managers for import and export operations.
	 * 
	 * @param ident - currently defined: ManagerFactory.EXPORT and ManagerFactory.IMPORT 
	 * @return IPluggableManager - the pluggable manager registered for the selected operation, or null if none is registered.
	 */
	public IPluggableManager getMngrPlugins(String ident) 
	{
		return mngrPlugins.get(ident); 
	}
	/**
	 * Registering an identifier again replaces the earlier manager.
	 */
	public void addMngrPlugins(String ident, IPluggableManager mngrPlugin) {
		this.mngrPlugins.put(ident, mngrPlugin);
	}
}
