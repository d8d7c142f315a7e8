/*
 * Maps a mode name to a processor class in this package and builds an instance by reflection.
 * getClass finds the mode case-insensitively in MODES and takes the class name at the same index
 * in CLASSES. createProcessor then looks up that class's public constructor taking a KPIConnector
 * and invokes it with the caller's connector. Lookup and construction failures are caught and
 * reported only as a null result. getModes exposes the shorter public list.
 */
package com.sap.xmii.Illuminator.connectors.KPI;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Factory for creating Processors
 */
public class ProcessFactory {

	private static final String PACKAGE = "com.sap.xmii.Illuminator.connectors.KPI.";  
	public static final String SELECT = "Select";
	public static final String INSERT = "Insert";
	public static final String DELETE = "Delete";
	public static final String ATTRIBUTELIST = "AttributeList";
	public static final String INFO = "Info";
	public static final String SELECTED_DIMENSION_LIST="SelectedDimesionList";
	public static final String GRANULARITY_LIST = "GranularityList";
    public static final String DATASET_DETAILS = "DatasetDetails";
	public static final String ADDBATCHINSERT = "AddBatchInsert";
	public static final String ADDBATCHDELETE = "AddBatchDelete";
	public static final String TIMEZONE_IDS = "TimezoneIds";
   	
	/**
	 * Subset of MODES returned by getModes; GranularityList, SelectedDimesionList, DatasetDetails
	 * and TimezoneIds are left out here but can still be created through createProcessor.
	 */
	private static String[] PUBLIC_MODES = { "KPIList", ATTRIBUTELIST, "ModeList", SELECT, INSERT, DELETE, INFO, ADDBATCHINSERT, ADDBATCHDELETE };
	/**
	 * Parallel to CLASSES: MODES[i] is served by CLASSES[i], so a new mode must be added to both
	 * arrays at the same position. For example, "insert" matches INSERT at index 4, which pairs
	 * with "InsertProcessor".
	 */
	private static String[] MODES = { "KPIList", ATTRIBUTELIST, "ModeList", SELECT, INSERT, DELETE, INFO, ADDBATCHINSERT, ADDBATCHDELETE, GRANULARITY_LIST, SELECTED_DIMENSION_LIST, DATASET_DETAILS, TIMEZONE_IDS };
	private static String[] CLASSES = { "KPIListProcessor", "AttributeListProcessor", "ModeListProcessor", "SelectProcessor", "InsertProcessor", "DeleteProcessor", "InfoProcessor" , "AddBatchInsertProcessor", "AddBatchDeleteProcessor", "GranularityListProcessor","SelectedDimensionListProcessor", "DatasetDetailsProcessor", "TimezoneIdsProcessor" };

	public static String[] getModes() {
		return PUBLIC_MODES;
	}
	
	/**
	 * Creates a new processor based on the given name
	 * 
	 * @param name Name of the processor to create
	 * @param connector Connector that the processor is attached to
	 * @return New processor
	 */
	public static Processor createProcessor(String name, KPIConnector connector) {
		Processor process = null;		
		String className = getClass(name);
		
		if (className != null) {
			// Only a public constructor with exactly one KPIConnector parameter is found; a class
			// lacking one ends in NoSuchMethodException and a null result.
			Class[] intArgsClass = new Class[] { KPIConnector.class };			
		    Object[] intArgs = new Object[] { connector };			
			try {
				Class queryDefinition = Class.forName(className);
				Constructor intArgsConstructor = queryDefinition.getConstructor(intArgsClass);
				// The cast is not inside a catch, so a class that is not a Processor raises
				// ClassCastException to the caller.
				process = (Processor) createObject(intArgsConstructor, intArgs);
			} catch (ClassNotFoundException e) {
			} catch (NoSuchMethodException e) {
			}			
		}
		
		// Null when the mode is null or unknown, the class is absent, no matching constructor
		// exists, or the constructor fails.
		return process;
	}

	public static String getClass(String mode) {
		if (mode == null) {
			return null;
		}
		
		String className = null;		
		for (int i = 0; i < MODES.length; i++) {
			// The first match wins, and case is ignored, so "TIMEZONEIDS" and "timezoneids" both
			// resolve to TimezoneIdsProcessor.
			if (MODES[i].equalsIgnoreCase(mode)) {
				// found match		
				className = PACKAGE + CLASSES[i];
				break;				
			}
		}
		
		return className;
	}
	
	private static Object createObject(Constructor constructor, Object[] arguments) {
	    Object object = null;

	    try {
	      // An exception thrown inside the constructor arrives wrapped in
	      // InvocationTargetException and, like the other reflection errors, leaves the result
	      // null.
	      object = constructor.newInstance(arguments);
	    } catch (InstantiationException e) {
	    } catch (IllegalAccessException e) {
	    } catch (IllegalArgumentException e) {
	    } catch (InvocationTargetException e) {
	    }

	    return object;
	}
 
}
