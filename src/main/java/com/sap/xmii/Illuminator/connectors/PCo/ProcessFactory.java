package com.sap.xmii.Illuminator.connectors.PCo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Factory to retrieve instances of Processors based on the query mode
 * 
 */
public class ProcessFactory
{
	private static final String PACKAGE = "com.sap.xmii.Illuminator.connectors.PCo.";
	
	private static String [] MODES = {
		"ModeList",
		"PassThrough",
		"Logs",
		"GroupList",
		"TagList",
		"AggregateList",
		"ViewList",
		"MetadataList",
		"SecondaryList",
		"TagRetrieveQuery",
		"TagAggregateQuery",
		"TagStoreQuery",  
		"TableList", 
		"ColumnList", 
		"DBQueryBuilder", 
		"DBFixedQuery", 
		"DBCommandQuery",
		"TagFixedQuery"};	
	  
	private static String [] CLASSES = 
	{
		"ModeListProcessor",
		"PassThroughProcessor",
		"LogsProcessor",
		"GroupListProcessor",
		"TagListProcessor",
		"AggregateListProcessor",
		"ViewListProcessor",
		"MetadataListProcessor",
		"SecondaryListProcessor",
		"TagQueryProcessor",
		"TagAggregateQueryProcessor",
		"TagStoreQueryProcessor",
		"TableListProcessor",  
		"ColumnListProcessor", 
		"DBQueryProcessor",
		"DBQueryProcessor", 
		"DBQueryProcessor", 
		"TagFixedQueryProcessor"};
	
	/**
	 * Gets the list of query modes
	 * @return The query modes
	 */
	public static String[] getModes() { return MODES; }

	/**
	 * Creates and returns a Processor
	 * @param name The query mode
	 * @param connector The PCo Connector
	 */
	public static Processor createProcessor(String name, PCoConnector connector)
	{
	  Processor process = null;
	  String className = getClass(name);
	  if (className != null) {
		Class[] intArgsClass = new Class[] {PCoConnector.class};
	  	Object[] intArgs = new Object[] { connector };
	  	Class queryDefinition;
		try {
			queryDefinition = Class.forName(className);
	  	Constructor intArgsConstructor = queryDefinition.getConstructor(intArgsClass);
	  	process = (Processor)createObject(intArgsConstructor, intArgs);
		} catch (ClassNotFoundException | NoSuchMethodException e) {
		}
	  }
	  return process;
	}

	/**
	 * Gets the Processor class
	 * @param mode The query mode
	 * @return The Processor class or null if does not exist
	 */
	public static String getClass(String mode)
	{
	  if (mode == null) return null;
	  String className = null;
	  for (int i = 0; i < MODES.length; i++)
	  {
	    if (MODES[i].equalsIgnoreCase(mode))
	    {
	      className = PACKAGE + CLASSES[i];
	      break;
	    }
	  }
	  return className;
	}
	
	private static Object createObject(Constructor constructor, Object[] arguments)
	{
		Object object = null;
	  try {
	   object = constructor.newInstance(arguments);
	  } 
	  catch (InstantiationException e) { }	
	  catch (IllegalAccessException e) { }
	  catch (IllegalArgumentException e) { }
	  catch (InvocationTargetException e) { }	

	  return object;
	}
}
