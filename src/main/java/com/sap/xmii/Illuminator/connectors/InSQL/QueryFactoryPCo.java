/*
 * Uses the same reflection-based mode lookup as QueryFactory, with the mode set that InSQLPCo
 * serves, which adds TagRetrieveQuery and ViewList. A mode not listed here yields null, and
 * InSQLPCo reports that as an invalid mode.
 */
package com.sap.xmii.Illuminator.connectors.InSQL;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class QueryFactoryPCo {

	private static final String INSQL_PACKAGE = "com.sap.xmii.Illuminator.connectors.InSQL";

	private static final String[] MODES =
		{
			"ModeList",
			"TagList",
			"GroupList",
			"TagRetrieveQuery",
			"ViewList" };
	
	/**
	 * Index-aligned with MODES, e.g. "grouplist" matches index 2 and builds the shared GroupQuery
	 * class.
	 */
	private static final String[] CLASSES =
		{
			"ModeQueryPCo",
			"TagQueryPCo",
			"GroupQuery", 
			"TagRetrieveQueryPCo",
			"ViewListProcessor" };

	public static String[] getModes() {
		return MODES;
	}
	
	public static String getModeClass(String mode) {
		
		for (int i = 0; i < MODES.length; i++) {
			if ( MODES[i].equalsIgnoreCase(mode) )
				return INSQL_PACKAGE + "." + CLASSES[i];
		}
		
		return null;
	}

	/**
	 * A missing class, a missing public InSQL constructor or a failing constructor each return
	 * null instead of throwing.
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
