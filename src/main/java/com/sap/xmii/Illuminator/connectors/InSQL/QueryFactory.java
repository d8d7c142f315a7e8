/*
 * Maps a mode name to a Query subclass by position in two parallel arrays and builds it by
 * reflection, passing the connector to its constructor. Lookup ignores case, so "history" finds
 * index 1 and builds HistoryQuery.
 */
package com.sap.xmii.Illuminator.connectors.InSQL;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class QueryFactory {

	private static final String INSQL_PACKAGE = "com.sap.xmii.Illuminator.connectors.InSQL";

	/**
	 * Must stay index-aligned with CLASSES; this order is also the order ModeQuery lists the
	 * modes.
	 */
	private static final String[] MODES =
		{
			"HistoryEvent",
			"History",			
			"Current",
			"Statistics",
			"GroupList",
			"TagList",
			"ModeList" };
	
	private static final String[] CLASSES =
		{ 
			"HistoryEventQuery",
			"HistoryQuery", 			
			"CurrentQuery",
			"StatsQuery", 
			"GroupQuery",
			"TagQuery",
			"ModeQuery" };

	public static String[] getModes() {
		return MODES;
	}
	
	public static String getModeClass(String mode) {
		
		// Falls through to null when no mode matches, including when the mode is null.
		for (int i = 0; i < MODES.length; i++) {
			if ( MODES[i].equalsIgnoreCase(mode) )
				return INSQL_PACKAGE + "." + CLASSES[i];
		}
		
		return null;
	}

	/**
	 * Needs a public constructor taking InSQL; a missing class, a missing constructor or a
	 * constructor that throws all yield null rather than an exception.
	 */
	public static Query createQueryType(String mode, InSQL connector) {
		
		Query qtype = null;
		String className = getModeClass(mode);

		if ( className != null ) {
		
			//Create Argument Constructor array
			Class[] intArgsClass = new Class[] { InSQL.class };
			Object[] intArgs = new Object[] { connector };
			
			try {
				Class queryDefinition = Class.forName(className);
				Constructor intArgsConstructor = queryDefinition.getConstructor(intArgsClass);
				qtype = (Query) createObject(intArgsConstructor, intArgs);		
				
			} catch (ClassNotFoundException e) {				
			} catch (NoSuchMethodException e) {	
			}
		}
		
		return qtype;
	}

	private static Object createObject(
		Constructor constructor,
		Object[] arguments) {
			
		Object object = null;

		try {
			object = constructor.newInstance(arguments);
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		} catch (IllegalArgumentException e) {
		} catch (InvocationTargetException e) {
		}

		return object;
	}
}
