package com.sap.xmii.catalog.odataservice;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.odata4j.edm.EdmEntitySet;
import org.odata4j.producer.QueryInfo;

/**
 * Class to create <tt>Processor</tt> objects by Reflection, based on the requested Mode.
 * 
 * @see {@link Processor}
 * @see {@link ObjectDetailsProcessor}
 * @see {@link ObjectListProcessor}
 * @see {@link PropertiesListProcessor}
 * @see {@link SearchCatalogProcessor}
 * @see ObjectsWithGPSProcessor
 */
public class ProcessFactory {
	
	/**
	 * The package prefix plus a CLASSES entry must give a fully qualified name that Class.forName
	 * can load; the trailing dot is required.
	 */
	private final static String PACKAGE = "com.sap.xmii.catalog.odataservice.";

	public static final String OBJECT_LIST = "ObjectList";

	public static final String PROPERTIES_LIST = "PropertiesList";

	public static final String SEARCH_CATALOG = "SearchCatalog";

	public static final String OBJECT_DETAILS = "ObjectDetails";

	public static final String OBJECT_GPS_DETAILS = "ObjectsWithGPS";

	/**
	 * MODES and CLASSES are parallel arrays, so index i of one must match index i of the other.
	 * Adding a mode means adding its class at the same position.
	 */
	private static String[] MODES = {OBJECT_LIST,PROPERTIES_LIST,SEARCH_CATALOG,OBJECT_DETAILS,OBJECT_GPS_DETAILS};

	
	private static String[] CLASSES = {"ObjectListProcessor",
		"PropertiesListProcessor",
		"SearchCatalogProcessor",
		"ObjectDetailsProcessor",
		"ObjectsWithGPSProcessor"};
	
	/**
	 * @return an array with all available Modes, by this factory.
	 */
	public static String[] getModes(){
		// The internal array itself is returned, so a caller that changes it changes the modes
		// seen by every request.
		return MODES;
	}
	
	/**
	 * Builds the <tt>Processor</tt> object by reflection. 
	 * The retrieved <tt>Processor</tt> object builds the <tt>OEntity</tt>s for
	 * the Catalog Data, based on the supplied Parameters, such as
	 * {@link QueryInfo} and <tt>EntityBuilder</tt> objects.
	 * @param urlParameters
	 * @param entityTypeSet
	 * @param columnEntityTypeSet
	 * @param rowEntityTypeSet
	 * @param rowsetEntityTypeSet
	 * @param messageEntityTypeSet
	 * @return
	 * 		defined {@link Processor} 
	 * 		null if no matching definition was found.
	 */
	@SuppressWarnings("rawtypes")
	public static Processor createProcessor(QueryInfo urlParameters, EdmEntitySet.Builder entityTypeSet,
			EdmEntitySet.Builder columnEntityTypeSet, EdmEntitySet.Builder rowEntityTypeSet,
			EdmEntitySet.Builder rowsetEntityTypeSet, EdmEntitySet.Builder messageEntityTypeSet){
				
		Processor process = null;
		// A missing or unknown Mode gives a null class name, and the method then returns null.
		String className = getClass(urlParameters.customOptions.get("Mode"));
		
		if (null != className){
		 
		// Reflection looks for a public constructor with exactly these six parameter types in this
		// order. Every Processor subclass must declare one.
		Class[] intArgsClass = new Class[]{QueryInfo.class, EdmEntitySet.Builder.class, EdmEntitySet.Builder.class,
				EdmEntitySet.Builder.class, EdmEntitySet.Builder.class, EdmEntitySet.Builder.class};
		Object[] intArgs = new Object[]{urlParameters,entityTypeSet,columnEntityTypeSet,rowEntityTypeSet,rowsetEntityTypeSet,messageEntityTypeSet};
 
		 
		try {
			Class<?> processorDefinition = Class.forName(className);
		
			Constructor<?> intArgsConstructor = processorDefinition.getConstructor(intArgsClass);
			// Any failure to load or build the class is swallowed and leads to a null return, so
			// callers must check for null.
			process = (Processor) createObject(intArgsConstructor, intArgs);
		} catch (ClassNotFoundException e) {
			
		} catch (NoSuchMethodException e) {
			
		}
		}
			
		return process;
	}
	
	/**
	 * @param mode
	 * 		Http Request "Mode" attribute value.
	 * @return
	 *		The matching <tt>Processor</tt> class name, or null.
	 *		e.g. <tt>ObjectListProcessor</tt> will be returned for 
	 * 		<a href="http://localhost:8080/XMII/XMILLUMINATOR?Content-Type=text/xml&Mode=ObjectList">
	 * 			<tt>http://localhost:8080/XMII/XMILLUMINATOR?Content-Type=text/xml&Mode=ObjectList</tt></a>
	 */
	public static String getClass(String mode){
		if (null == mode){
			return null;
		}
		String className = null;

		for(int i = 0; i < MODES.length; i ++){
			// Modes are matched case-insensitively, so "objectlist" selects ObjectListProcessor.
			if (MODES[i].equalsIgnoreCase(mode)){
				className = PACKAGE + CLASSES[i];
				break;
			}
		}
		
		return className;
		
	}
	
	/**
	 * @param constructor
	 * 		a {@link Constructor} object for {@link Processor} objects
	 * @param arguments
	 * 		all required constructor arguments.
	 * @return
	 * 		the created object, or null if it could not be created.
	 */
	private static Object createObject(Constructor<?> constructor, Object[] arguments) {
		
		Object object = null;
		
		try {
			// An exception thrown by the constructor arrives wrapped in InvocationTargetException
			// and is dropped, so the factory returns null.
			object = constructor.newInstance(arguments);
		} catch (InstantiationException e) {
			
		} catch (IllegalAccessException e) {
			
		} catch (IllegalArgumentException e) {
			
		} catch (InvocationTargetException e) {
			
		}
		
		return object;
	}

}
