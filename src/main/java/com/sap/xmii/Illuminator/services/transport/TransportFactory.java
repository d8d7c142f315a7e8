package com.sap.xmii.Illuminator.services.transport;

import com.sap.xmii.Illuminator.common.IRequestProcessor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * TransportFactory
 * Lists the transport modes
 *
 *createRequest is a factory method that creates new IRequestProcessor objects 
 */
public final class TransportFactory
{
	/**
	 * Prefix for the Reflection calls
	 */
	private static final String SYSTEM_PACKAGE = "com.sap.xmii.Illuminator.services.transport.";
	/**
	 * Class Names
	 */
	private static final String MODE_LIST = "ModeList";
	/**
	 * Each constant must match a simple class name in SYSTEM_PACKAGE that has a public no-argument
	 * constructor, or createRequest returns null.
	 */
	private static final String EXPORT_CONFIG = "ExportConfig";
	private static final String EXPORT_PROJECT = "ExportProject";
	private static final String IMPORT_CONFIG = "ImportConfig";
	private static final String IMPORT_PROJECT = "ImportProject";

    /**
     * Private constructor, the class only has static members
     */
	private TransportFactory(){super();}
	
	/**
	 * The names of all of the transport mode classes
	 */
	private static final String[] CLASSES = {
		MODE_LIST,
		IMPORT_CONFIG,
		EXPORT_CONFIG,
		IMPORT_PROJECT,
		EXPORT_PROJECT
	};
	 
	/**
	 * Gets the names of all of the transport mode classes
	 * @return the list of classes in the package
	 */
	 
	public static String[] getModes()
	{
		// The internal array is returned directly, so a caller that changes it changes the modes
		// createRequest will accept.
		return CLASSES;
	}
	
	 /**
	  * Lets the Illuminator find the class
	  * @param name the name of the object we want to load
	  * @return an instance of the matching class, null if no matching class found or it cannot be created
	  */
	public static IRequestProcessor createRequest(String name)
	{
		IRequestProcessor req = null;
		
		// Only names in CLASSES can be loaded, which limits reflection to this package.
		String classname = getClass(name);
		if(classname == null)
		{
			return req;
		}

	  	// Create the parameter types and arguments
		Class[] intArgsClass = new Class[] {};
		Object[] intArgs = new Object[] {};

		try {
			// Find the constructor we want
			Class builderDefinition = Class.forName(classname);
			// getConstructor finds public constructors only.
			Constructor intArgsConstructor = builderDefinition.getConstructor(intArgsClass);
			// Now we know which constructor to call, get a registration object:
			req = (IRequestProcessor)createObject(intArgsConstructor, intArgs);
		} catch( ClassNotFoundException e){
		} catch( NoSuchMethodException e){
		}
		
		// Lookup and construction failures are swallowed, so null is the only failure signal.
		return req;
	}

	private static String getClass(String name)
	{
	    if(name == null)
		{
			return null;
		}
		String className = null;
	  
		for(int i=0 ; i<CLASSES.length ; i++)
		{					  			
			// Matching ignores case, but the canonical spelling from CLASSES is what gets loaded.
			if(CLASSES[i].equalsIgnoreCase(name))
			{
				className = SYSTEM_PACKAGE+CLASSES[i];
				break;
			}
		}
		return className;
	}
	
	private static Object createObject(Constructor constructor,
	                                   Object[] arguments) {
	   
		Object object = null;
		
		try {
			// Exceptions thrown by the constructor are discarded, and null is returned.
			object = constructor.newInstance(arguments);
	    } catch( InstantiationException e){
	    } catch( IllegalAccessException e){
	    } catch( IllegalArgumentException e){
	    } catch( InvocationTargetException e){
	    } 

	    return object;
	}
}
