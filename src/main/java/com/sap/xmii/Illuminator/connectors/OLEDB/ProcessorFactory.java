/*
 * Maps an execution mode name to a Processor subclass and builds it by reflection, passing the
 * connector as the only constructor argument. getClass looks the mode up case-insensitively in
 * MODES and takes the class at the same index in CLASSES, falling back to PassThroughProcessor;
 * createProcessor then loads that class and calls its OLEDB constructor.
 */
package com.sap.xmii.Illuminator.connectors.OLEDB;

import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class ProcessorFactory
{
	private static final Logger LOG = new Logger(ProcessorFactory.class, LogCategory.CONNECTOR);
	private static final String PACKAGE = "com.sap.xmii.Illuminator.connectors.OLEDB.";
	/**
	 * MODES and CLASSES are parallel arrays: entry i of one must match entry i of the other, so
	 * add or reorder both together.
	 */
	private static String[] MODES = {"Command", "Query", "FixedQuery",
												"TableList", "ColumnList", "ModeList"};
	private static String[] CLASSES = {"CommandProcessor", "QueryProcessor", "FixedQueryProcessor",
												"TableListProcessor", "ColumnListProcessor", "ModeProcessor"};
	
	public static String[] getModes()
	{
		return MODES;
	}

	public static Processor createProcessor(String name, OLEDB connector)
	{
		Processor process = null;
		String className = getClass(name);

		if(LOG.isDebugEnabled())
			LOG.debug("Proccessor[" + name + "] = " + className);

		if(className != null)
		{
            Class queryDefinition = null;
    		Class[] intArgsClass = new Class[] { OLEDB.class };
            Object[] intArgs = new Object[] { connector };

			try
			{
				queryDefinition = Class.forName(className);
				Constructor intArgsConstructor = queryDefinition.getConstructor(intArgsClass);
				process = (Processor)ProcessorFactory.createObject( intArgsConstructor, intArgs );
			}
			catch(ClassNotFoundException e)
			{
				LOG.error("Error creating processor class " + className + ", " + e);
			}
			catch (NoSuchMethodException e)
			{
				LOG.error("Invalid contrcutor in processor class " + className + ", " + e);
			}
		}

		// Null comes back for a null mode, for a class that cannot be found or lacks an OLEDB
		// constructor, and when createObject fails.
		return process;
	}

	public static String getClass(String mode)
	{
		if(mode == null)
			return null;
			
		String className = null;

		for(int i = 0; i < MODES.length; i++)
		{
			// For example, "tablelist" matches "TableList" at index 3 and yields PACKAGE +
			// "TableListProcessor".
			if(MODES[i].equalsIgnoreCase(mode))
			{
				className = PACKAGE + CLASSES[i];
				break;
			}
		}

		//if the class was not found, then use the pass thru one
		if(className == null)
			className = PACKAGE + "PassThroughProcessor";

		return className;
	}

    private static Object createObject(Constructor constructor,
                                       Object[] arguments) {
      Object object = null;
      try {
        // Any reflective instantiation failure, including an exception thrown by the constructor,
        // leaves object null.
        object = constructor.newInstance(arguments);
      } catch (InstantiationException e) {
      } catch (IllegalAccessException e) {
      } catch (IllegalArgumentException e) {
      } catch (InvocationTargetException e) {
      }
      return(object);
    }
}
