package com.sap.xmii.Illuminator.connectors.ETCConnector;

import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Query processor mapping by mode name
 */
public class ProcessFactory {

	/**
	 * Package containing modes processors
	 */
	private static final String PACKAGE = "com.sap.xmii.Illuminator.connectors.ETCConnector.";

	/**
	 * Modes known to this connector
	 */
	private static String[] MODES = { "ModeList", // 0
											"History", // 1
											"Current", // 2
											"GroupList", // 3
											"TagList", // 4
											"HistoryEvent", // 5
											"Statistics", // 6
											"MappedServerNames", // 7
											"MetadataAndSecondaries", // 8
											"RetrieveProperties", // 9
											"RetrievePropertiesName", // 10
											"PICAnalysis" // 11
											
	};

	/**
	 * Constants corresponds to modes
	 */
	private static String[] CLASSES = { "ModeListProcessor", // 0
			"HistoryProcessor", // 1
			"CurrentProcessor", // 2
			"GroupListProcessor", // 3
			"TagListProcessor", // 4
			"HistoryEventProcessor", // 5
			"StatisticsProcessor", // 6
			"MappedServerForTagsProcessor", // 7
			"MetaDataAndSecondaryProcessor", // 8
			"RetrievePropertiesProcessor", // 9
			"RetrievePropertiesNameProcessor", // 10
			"PICAnalysisProcessor" // 11

	};

	/**
	 * Modes reported to callers; MappedServerNames, MetadataAndSecondaries and
	 * RetrievePropertiesName are left out but can still be created by name.
	 */
	private static String[] VISIBLE_MODES = { "ModeList", // 0
			"History", // 1
			"Current", // 2
			"GroupList", // 3
			"TagList", // 4
			"HistoryEvent", // 5
			"Statistics", // 6
			"RetrieveProperties", // 9
			"PICAnalysis" // 11
			
};
	
	/**
	 * Logs under the CatalogConnector class rather than this one.
	 */
	private final static Logger LOG = new Logger(CatalogConnector.class,
			LogCategory.CONNECTOR);
	
	public static String[] getModes() {

		return VISIBLE_MODES;

	}

	/**
	 * Create processor for specific name
	 * 
	 * @param name
	 *            Queries definition
	 * @param connector
	 *            Connector passed to the processor constructor
	 * @return Processor to be used for such query
	 */
	public static Processor createProcessor(String name, CatalogConnector connector) {

		Processor processor = null;

		// Matching is case-insensitive, and an unknown or null mode yields a null processor.
		String className = getClass(name);
		if (className!=null) {
			// Every processor class must have a public constructor taking exactly one
			// CatalogConnector.
			Class[] intArgsClass = new Class[] { CatalogConnector.class};
			Object[] intArgs = new Object[] { connector};
			try {
				Class queryDefinition = Class.forName(className);
				Constructor intArgsConstructor = queryDefinition
						.getConstructor(intArgsClass);
				
				processor = (Processor) createObject(intArgsConstructor,
						intArgs);
			} catch (ClassNotFoundException e) {
				LOG.error("Processor Not found for ETC Connector", e);
			} catch (NoSuchMethodException e) {
				LOG.error("Processor Not found for ETC Connector", e);
			}

		}
		// Null when the mode is unknown or creation failed; failures are logged, not thrown.
		return processor;
	}

	/**
	 * Query static map. Return null if not found
	 * 
	 * @param mode
	 *            Mode to be queries
	 * @return Class to be used for such mode
	 */
	public static String getClass(String mode) {
		if (mode == null)
			return null;

		String className = null;
		// Identify this mode
		for (int i = 0; i < MODES.length; i++)
			if (MODES[i].equalsIgnoreCase(mode)) {
				// MODES and CLASSES are matched by index, so both arrays must keep the same order
				// and length.
				className = PACKAGE + CLASSES[i];
				break;
			}
		return className;
	}

	/**
	 * Create object for specific constructor and parameters
	 * 
	 * @param constructor
	 *            Constructor of class
	 * @param arguments
	 *            Arguments for new object used in constructor
	 * @return The new object
	 */
	private static Object createObject(Constructor constructor,
			Object[] arguments) {

		Object object = null;
		try {
			// Any constructor failure, including one thrown inside the constructor, is logged and
			// yields null.
			object = constructor.newInstance(arguments);
		} catch (InstantiationException e) {
			LOG.error("Processor Not found for ETC Connector", e);
		} catch (IllegalAccessException e) {
			LOG.error("Processor Not found for ETC Connector", e);
		} catch (IllegalArgumentException e) {
			LOG.error("Processor Not found for ETC Connector", e);
		} catch (InvocationTargetException e) {
			LOG.error("Processor Not found for ETC Connector", e);
		}

		return object;
	}
}
