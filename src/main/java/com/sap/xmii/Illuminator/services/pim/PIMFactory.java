/*
 * Maps a mode name to a request processor class in this package and builds it by reflection
 * through the class's public no-argument constructor. ModeList publishes the names from getModes.
 * createRequestProcessor resolves a name with getClass and then instantiates the class with
 * createObject. Names match case-insensitively. A null or unknown name gives null, as does a class
 * that cannot be loaded or constructed; those failures are logged.
 */
package com.sap.xmii.Illuminator.services.pim;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class PIMFactory 
{

	private static Logger LOG = new Logger(PIMFactory.class, LogCategory.PIM);
	private static final String PIM_PACKAGE = "com.sap.xmii.Illuminator.services.pim."; 
	public static final String  MODE_LIST = "ModeList";
	public static final String  MODE_IMPORT_OBJECTS = "Import";
	public static final String  MODE_EXPORT_OBJECTS = "Export";
	/**
	 * Unlike the other three modes, ChangeList has no matching _PROCESSOR constant; getClass maps
	 * it to a class name in this package.
	 */
	public static final String  MODE_CHANGE_LIST = "ChangeList";
	public static final String  MODE_LIST_PROCESSOR = "ModeList";
	public static final String  MODE_IMPORT_OBJECTS_PROCESSOR = "Import";
	public static final String  MODE_EXPORT_OBJECTS_PROCESSOR = "Export";
	
	/**
	 * Constructor for PIMFactory.
	 */
	private PIMFactory() 
	{
		super();
	}
	/**
	 * These four names appear in this order in the ModeList output, and getModes returns this
	 * array itself.
	 */
	private static final String[] HANDLER_MODE_NAMES =
	{
		MODE_LIST,
		MODE_IMPORT_OBJECTS,
		MODE_EXPORT_OBJECTS,
		MODE_CHANGE_LIST
	};
	
	public static String[] getModes()
	{
		
		return HANDLER_MODE_NAMES;
	}
	
	/*
	 * This method retrieves the Request Processor
	 * for the specified mode name
	 * @param name mode name
	 * @return IRequestProcessor for the mode, or null if the mode is unknown
	 */	
	public static IRequestProcessor createRequestProcessor(String name)
	{
		IRequestProcessor requestProcessor = null;
		// For example, "IMPORT" resolves to "com.sap.xmii.Illuminator.services.pim.Import", and an
		// unlisted name resolves to null.
		String classname = getClass(name);					
		if(classname == null)
			return requestProcessor;
		
		//	Create an object of given class		
		Class[] intArgsClass = new Class[] {};
		Object[] intArgs = new Object[] {};
		Class builderDefinition;			
		try 
		{
			// If no class of the resolved name can be loaded, ClassNotFoundException is logged and
			// null is returned.
			builderDefinition = Class.forName(classname);
			Constructor intArgsConstructor = builderDefinition.getConstructor(intArgsClass);
			// A null result from createObject passes through the cast, so the caller receives
			// null.
			requestProcessor = (IRequestProcessor)createObject(intArgsConstructor, intArgs); 
		}
		catch (ClassNotFoundException e) 
		{
			LOG.error("Invalid Mode of Alert Service",e);
			
		} 
		catch (NoSuchMethodException e) 
		{
			LOG.error("Invalid Mode of Alert Service",e);
			
		} 		
		return requestProcessor;
	}
		
	// This method retrieves the right class
		private static String getClass(String name)
		{
			if(name == null )
				return null;
			String className = null;		
			// Each comparison ignores case, and the first match wins.
			if (name.equalsIgnoreCase(MODE_LIST))
				className = PIM_PACKAGE + "ModeList";  
			else if (name.equalsIgnoreCase(MODE_IMPORT_OBJECTS))
				className = PIM_PACKAGE + "Import";
			else if (name.equalsIgnoreCase(MODE_EXPORT_OBJECTS))
				className = PIM_PACKAGE + "Export";
			else if (name.equalsIgnoreCase(MODE_CHANGE_LIST))
				className = PIM_PACKAGE + "ChangeList";
			return className;
		}

		// Creates an object 
		private static Object createObject(Constructor constructor, Object[] arguments) 
		{			
			Object object = null;
			try {
				// InvocationTargetException wraps an exception thrown inside the processor's
				// constructor; every reflection error here is logged, and null is returned.
				object = constructor.newInstance(arguments);
			} 
			catch (InstantiationException e) 
			{
				LOG.error("Invalid Mode of PlantInformationMaintenance Service",e);
			} 
			catch (IllegalAccessException e) 
			{
				LOG.error("Invalid Mode of PlantInformationMaintenance Service",e);
			} 
			catch (IllegalArgumentException e) 
			{
				LOG.error("Invalid Mode of PlantInformationMaintenance Service",e);
			} 
			catch (InvocationTargetException e) 
			{
				LOG.error("Invalid Mode of PlantInformationMaintenance Service",e);
			}
			return object;
		}
	
}
