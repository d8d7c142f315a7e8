package com.sap.xmii.Illuminator.services.mdo;

import com.sap.xmii.Illuminator.common.IRequestProcessor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * This class is a factory class for creating MDO Services.
 */
public class MDOServiceFactory
{
	/**
	 * The trailing dot is needed because a mode name is appended directly to form the class name.
	 */
	private static final String MDO_PACKAGE = "com.sap.xmii.Illuminator.services.mdo.";
	
	public static final String MODE_LIST = "ModeList";
	public static final String GET_LOGS = "GetLogs";
	public static final String CLEAR_LOGS = "ClearLogs";
	public static final String CLEAR_TABLE_NAMES_CACHE = "ClearTableNamesCache";
	public static final String SET_DEBUG_STATE = "SetDebugState";
	public static final String GET_DEBUG_STATE = "GetDebugState";
	public static final String STATUS = "Status";
	public static final String GET_CACHE = "GetCache";
	public static final String DROP_CACHE = "DropCache";
	public static final String RESTORE_CACHE = "RestoreCache";
	public static final String CHECK_UNIQUE = "CheckUnique";
	public static final String GET_TASKS = "GetTasks";
	public static final String CHECK_SCHEMAS = "CheckSchemas";
	public static final String CHECK_DATA = "CheckData";

	
	/** The name set of the builder. */
	private static final String[] CLASSES = { MODE_LIST, GET_LOGS, CLEAR_LOGS, CLEAR_TABLE_NAMES_CACHE, SET_DEBUG_STATE, GET_DEBUG_STATE, STATUS, GET_CACHE, DROP_CACHE, RESTORE_CACHE, CHECK_UNIQUE, GET_TASKS, CHECK_SCHEMAS, CHECK_DATA };
	
	/**
	 * Get Modes
	 * @return string array of classnames
	 */
	public static String[] getModes()
	{
		// The internal array itself is returned, so a caller writing into it changes later name
		// lookups.
		return CLASSES;
	}
	/**
	 * Create request processor.
	 * 
	 * @param name  the name of the builder.
	 * @return      the IRequestProcessor
	 */
	public static IRequestProcessor createRequest(String name)
	{
		// Returns null for an unknown name, a missing class or no public no-argument constructor,
		// so callers must handle null.
		IRequestProcessor req = null;
		String classname = getClass(name);
		if (classname != null)
		{
			Class[] intArgsClass = new Class[] {};
			Object[] intArgs = new Object[] {};

			try
			{
				Class builderDefinition = Class.forName(classname);
				Constructor intArgsConstructor = builderDefinition.getConstructor(intArgsClass);
				req = (IRequestProcessor) createObject(intArgsConstructor, intArgs);
			}
			catch (ClassNotFoundException nfe)
			{
				// do nothing
			}
			catch (NoSuchMethodException nsm)
			{
				// do nothing
			}
		}
		return req;
	}
	
	/**
	 * Get the class for the name.
	 * 
	 * @param name the name of the builder
	 * @return the fully qualified class name for the builder
	 */
	private static String getClass(String name)
	{
		if (name == null)
			return null;
		String className = null;
		for (int i = 0; i < CLASSES.length; i++)
		{
			// Matching ignores case, but the canonical spelling from the list is used to build the
			// class name, for example "getlogs" resolves to GetLogs.
			if (CLASSES[i].equalsIgnoreCase(name))
			{
				className = MDO_PACKAGE + CLASSES[i];
				break;
			}
		}

		return className;
	}
	
	/**
	 * Create the object and return it.
	 * 
	 * @param constructor the constructor of the object.
	 * @param arguments the arguments.
	 * @return object the object instantiated.
	 */
	private static Object createObject(Constructor constructor, Object[] arguments)
	{
		Object object = null;
		try
		{
			// Failures while constructing, including an exception thrown by the constructor, are
			// swallowed and yield null.
			object = constructor.newInstance(arguments);
		}
		catch (InstantiationException e)
		{
			// do nothing
		}
		catch (IllegalAccessException e)
		{
			// do nothing
		}
		catch (IllegalArgumentException e)
		{
			// do nothing
		}
		catch (InvocationTargetException e)
		{
			// do nothing
		}
		return object;
	}
}
