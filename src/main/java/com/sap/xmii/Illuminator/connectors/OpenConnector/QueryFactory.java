package com.sap.xmii.Illuminator.connectors.OpenConnector;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Parses the query or querytype parameter and determines which query type is requested.
 */
public class QueryFactory {
	
	  /** Fully qualified name of the package where all Query classes reside. */
	  private final static String PACKAGE = "com.sap.xmii.Illuminator.connectors.OpenConnector";
	  /** List of all supported query modes. */
	  private final static String[] MODES = { "History", "HistoryEvent", "Current", "Statistics", "TagList", "ModeList", "GroupList"};
	  
	  /** List of all class names representing query types, in the same order as the modes. */  
	  private final static String[] CLASSES = { "HistoryQuery", "HistoryEventQuery", "CurrentQuery", "StatsQuery", "TagQuery", "ModeQuery", "GroupQuery"};

	  /**
	   * Return a list of the available modes.
	   * 
	   * @return list of modes.
	   */
	  public static String[] getModes() {
	    return MODES;
	  }
	  
	  /**
		 * Get the name of the class for the given mode.
		 * @param mode the mode
		 * @return the name of the class for the given mode or null if no such mode exists
		 */
		public static String getModeClass(String mode) {
			  for (int i = 0; i < MODES.length; i++) {
		      if (MODES[i].equalsIgnoreCase(mode)) {
		        return PACKAGE + "." + CLASSES[i];
		      }
		    }
			  return null;
		}
		
	  /**
	   * Create an instance of the given query mode.
	   * The parser detects the mode specified by the querytype
	   * parameter and constructs a Query object
	   *  
	   * If the query type is not valid, null is returned.
	   * 
	   * @param mode the name of the mode to create
	   * @param connector reference to the OpenConnector currently running
	   * @return an instance of a class implementing the detected query type
	   */
	  public static Query createQueryType(String mode, OpenConnector connector) {
	    Query qtype = null;
	    Class[] intArgsClass = null;
	    Object[] intArgs = null;
	    Constructor intArgsConstructor = null;

	    String className = getModeClass(mode);

	    if (className != null) {
	      intArgsClass = new Class[] {OpenConnector.class};
	      intArgs =  new Object[] {connector};
	      try {
	        Class queryDefinition = Class.forName(className);
	        intArgsConstructor = queryDefinition.getConstructor(intArgsClass);
	        qtype = (Query) createObject(intArgsConstructor, intArgs);
	      } catch (ClassNotFoundException | NoSuchMethodException e) {
	      }
	    }
	    
	    return qtype;
	  }

	  /**
	   * Creates new instance of object used to perform a query.
	   * @param constructor used to create Object instance
	   * @param arguments arguments
	   * @return object
	   **/
	  private static Object createObject(Constructor constructor, Object[] arguments) {
		  Object object = null;
		    try {
		      object = constructor.newInstance(arguments);
		    } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
		    }
		    return object;
	  }
}
