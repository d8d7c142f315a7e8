/*
 * Maps a mode name to a query class in this package and builds an instance by reflection, passing
 * the IP21 connector to the class's one-argument constructor. The lookup ignores letter case.
 * Every failure, from an unknown mode to a constructor that throws, ends in null rather than an
 * exception, so callers must check the result.
 */
package com.sap.xmii.Illuminator.connectors.AspenTech;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * The QueryFactory is responsible for loading the proper
 * query classes based on the mode of the connector.  
 *
 */
public final class QueryFactory {

	private static final String ASPENTECH_PACKAGE = "com.sap.xmii.Illuminator.connectors.AspenTech";
	/**
	 * MODES and CLASSES are parallel: the class at index i serves the mode at index i, so the two
	 * arrays must change together.
	 */
	private static final String[] MODES = {"History", "HistoryEvent", "Current", "Statistics", "TagList", "ModeList", "GroupList"};
	private static final String[] CLASSES = {"HistoryQuery", "HistoryEventQuery", "CurrentQuery", "StatsQuery", "TagQuery", "ModeQuery", "GroupQuery"};
	
	public static String[] getModes() {
		return MODES;
	}
	public static String getModeClass(String mode) {
		for (int i=0; i<MODES.length; i++) {
			// A null mode never matches, because equalsIgnoreCase returns false for null, so the
			// method returns null.
			if (MODES[i].equalsIgnoreCase(mode)) {
				return ASPENTECH_PACKAGE + "." + CLASSES[i];
			}
		}
		return null;
	}
	public static Query createQueryType(String name, IP21 connector) {
        
        Query qtype = null;
        String className = getModeClass(name);
        if (className != null) {
			Class[] intArgsClass = new Class[]{IP21.class};
			Object[] intArgs = new Object[]{connector};
			try {
				Class queryDefinition = Class.forName(className);
				Constructor intArgsConstructor = queryDefinition.getConstructor(intArgsClass);
				qtype = (Query)createObject(intArgsConstructor, intArgs);
			} catch (ClassNotFoundException | NoSuchMethodException e) { }
        }
        return qtype;
	}
	private static Object createObject(Constructor constructor,
			Object[] arguments) {
	  
	  Object object = null;
	  
	  try {
	    object = constructor.newInstance(arguments);
	  } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {	   
	  } 
	  return object;
	}

}
