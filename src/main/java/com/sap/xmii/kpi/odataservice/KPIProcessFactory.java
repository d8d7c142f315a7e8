package com.sap.xmii.kpi.odataservice;

import com.sap.xmii.catalog.odataservice.Processor;
import com.sap.xmii.kpi.core.KPIODataException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.odata4j.edm.EdmEntitySet;
import org.odata4j.producer.QueryInfo;

public class KPIProcessFactory {

	public static final String GET_METADATA = "GETMETADATA";
	public static final String GET_DATA = "GETDATA";
	public static final String GET_TILE_DATA = "GETTILEDATA";
	public static final String GET_DIMENSION_VALUES = "GETDIMENSIONVALUES";
	public static final String GET_DEPENDENCIES = "GETDEPENDENCIES";
	public static final String GET_DIMENSIONS = "GETDIMENSIONS"; 
	
	/**
	 * Keys are the mode names upper-cased with Locale.ENGLISH, so lookups must upper-case the same
	 * way; a fixed locale keeps the mapping stable where other default locales upper-case letters
	 * differently.
	 */
	private static Map<String, String> classByMode = new HashMap<String, String>();
	
	static {
		classByMode.put(GET_METADATA.toUpperCase(Locale.ENGLISH), KPIGetMetaDataProcessor.class.getName());
		classByMode.put(GET_DATA.toUpperCase(Locale.ENGLISH), KPIGetDataProcessor.class.getName());
		classByMode.put(GET_TILE_DATA.toUpperCase(Locale.ENGLISH), KPIGetTileDataProcessor.class.getName());
		classByMode.put(GET_DIMENSION_VALUES.toUpperCase(Locale.ENGLISH), KPIGetDimensionValuesProcessor.class.getName());
		classByMode.put(GET_DEPENDENCIES.toUpperCase(Locale.ENGLISH), KPIGetDependenciesProcessor.class.getName());
		classByMode.put(GET_DIMENSIONS.toUpperCase(Locale.ENGLISH), KPIGetDimensionsProcessor.class.getName());
	}
	
	/**
	 * Returns the live key set of the static map, so callers must not modify it; iteration order
	 * follows HashMap and is not the declaration order.
	 */
	public static Set<String> getModes() {
		return classByMode.keySet();
	}

    
	/**
	 * Factory method to create the {@link Processor} corresponding to the current request's Mode
	 * parameter. 
	 * @param urlParameters The {@link QueryInfo} containing HTTP request's URL parameters
	 * @param entityTypeSet The {@link EdmEntitySet.Builder} for the main entity set
	 * @param columnEntityTypeSet The {@link EdmEntitySet.Builder} for the Column entity set
	 * @param rowEntityTypeSet The {@link EdmEntitySet.Builder} for the Row entity set
	 * @param rowsetEntityTypeSet The {@link EdmEntitySet.Builder} for the Rowset entity set
	 * @param messageEntityTypeSet The {@link EdmEntitySet.Builder} for the Message entity set
	 * @return The {@link Processor} corresponding to the current request's Mode parameter
	 * @throws KPIODataException If the Mode parameter is missing or not supported
	 */
	
	public static Processor createProcessor(
			QueryInfo urlParameters,
			EdmEntitySet.Builder	entityTypeSet,
			EdmEntitySet.Builder	columnEntityTypeSet,
			EdmEntitySet.Builder	rowEntityTypeSet,
			EdmEntitySet.Builder	rowsetEntityTypeSet,
			EdmEntitySet.Builder 	messageEntityTypeSet
  		) throws KPIODataException
	{ 
		// Stays null only when createObject swallowed a construction failure, since every other
		// failed path throws.
		Processor process = null; // if this will be returned at the end, something has gone wrong
		
		// A missing query or missing custom options is reported the same way as a missing Mode
		// parameter.
		if(urlParameters == null || urlParameters.customOptions == null) {
			throw new KPIODataException("ERROR_MISSING_OR_INVALID_REQUEST_PARAMETER", "Mode");
		}
		
		String modeName = urlParameters.customOptions.get("Mode");
		
		if (modeName == null) {
			throw new KPIODataException("ERROR_MISSING_OR_INVALID_REQUEST_PARAMETER", "Mode");
		}
		

		// The lookup is case-insensitive, so "getdata" and "GetData" both select the same
		// processor.
		String className = getClass(modeName);

		if (className != null) {
			
			// Every registered processor must declare a public constructor with exactly this
			// signature; otherwise getConstructor throws NoSuchMethodException and the request
			// fails as an unsupported mode.
			Class<?>[] intArgsClass = new Class[] {		
					QueryInfo.class,
					EdmEntitySet.Builder.class,
					EdmEntitySet.Builder.class,
					EdmEntitySet.Builder.class,
					EdmEntitySet.Builder.class,
					EdmEntitySet.Builder.class
	           };
			Object[] intArgs = new Object[] {
					urlParameters,
					entityTypeSet,
					columnEntityTypeSet,
					rowEntityTypeSet,
					rowsetEntityTypeSet,
					messageEntityTypeSet
	        };
			

			try {
				// The class is resolved by name from the map, so the registered name and the
				// constructor signature are only checked at request time.
				Class<?> processorDefinition = Class.forName(className);
				Constructor<?> intArgsConstructor = processorDefinition.getConstructor(intArgsClass);
				process = (Processor) createObject(intArgsConstructor, intArgs);
			} catch (ClassNotFoundException e) {				
				// A class that cannot be loaded is reported to the caller as an unsupported Mode
				// value, listing the allowed modes.
				raiseErrorMessageException(modeName);
			} catch (NoSuchMethodException e) {
				raiseErrorMessageException(modeName);
			}
		} else {
			// An unknown Mode value reaches this point and always ends in a KPIODataException.
			raiseErrorMessageException(modeName);
		}
		
		return process;		

	}

	/**
	 * Gets the fully qualified name of the class for the current Mode parameter.
	 * @param mode The value of the current Mode parameter
	 * @return Fully qualified name of the class for the current Mode parameter
	 */
	public static String getClass(String mode) {
		
		// Null is handled so callers can probe any raw parameter value without checking it first.
		if (mode == null) return null;
	
		return classByMode.get(mode.toUpperCase(Locale.ENGLISH));
	}

	/**
	 * Helper method to create an Object using reflection.
	 * @param constructor Constructor of the class to be instantiated
	 * @param arguments Array of values corresponding to constructor parameters
	 * @return Created object if it's instantiation was successfull
	 */
    private static Object createObject(Constructor<?> constructor, Object[] arguments) {
		// A reflective failure leaves this null and the cause is dropped; an exception thrown by
		// the constructor itself is passed on to the caller.
		Object object = null;

		try {
			object = constructor.newInstance(arguments);
		} catch (InstantiationException e) {

		} catch (IllegalAccessException e) {

		} catch (IllegalArgumentException e) {

		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) throw (RuntimeException) cause;
			if (cause instanceof Error) throw (Error) cause;
			throw new IllegalStateException(cause);
		}
		return object;
	}

	/**
	 * Helper method to build and throw an exception 
	 * @param modeName the (invalid) value for the current Mode parameter
	 * @throws KPIODataException always, listing the supported modes
	 */
	private static void raiseErrorMessageException(String modeName) throws KPIODataException {

		// Builds a list like 'GETDATA', 'GETDIMENSIONS' with a separator only between entries; the
		// order follows the map's key set.
		boolean modeAdded = false;
		StringBuilder sb = new StringBuilder();
		for(String mode: getModes()) {
			if(modeAdded) {
				sb.append(", ");
			}
			sb.append("'").append(mode).append("'");
			modeAdded = true;
		}

		throw new KPIODataException("ERROR_UNSUPPORTED_VALUE_WITH_ALLOWED_VALUES", "Mode", modeName, sb.toString());

	}

}
