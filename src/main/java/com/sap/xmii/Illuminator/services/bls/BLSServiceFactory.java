/*
 * Maps a case-insensitive mode name to a request processor class in this package and creates it by
 * reflection through its public no-argument constructor. createRequest resolves the name with
 * getClass, which prefixes BLS_PACKAGE to the matching CLASSES entry, then looks up the
 * constructor and hands it to createObject. An unknown or null name, a missing class or
 * constructor, or an exception during construction each yield null rather than an exception, so
 * callers must check the result. getModes exposes the same table so callers can list the accepted
 * names.
 */
package com.sap.xmii.Illuminator.services.bls;

import com.sap.xmii.Illuminator.common.IRequestProcessor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class BLSServiceFactory
{
    private static final String BLS_PACKAGE = "com.sap.xmii.Illuminator.services.bls.";

    /**
     * Each constant is both an accepted mode name and the exact simple name of the class it loads;
     * for instance DEBUG_BREAKPOINT_MOD loads the Breakpoints class.
     */
    public static final String MODE_LIST = "ModeList";

    public static final String DELETE = "Delete";
	public static final String LIST = "List";
    public static final String DETAILS = "Details";
    public static final String VIEW_LOG = "ViewLog";
    public static final String VIEW_OUTPUT = "ViewOutput";
    public static final String TERMINATE = "Terminate";
    public static final String TERMINATE_ALL = "TerminateAll";
    public static final String VIEW_CACHE = "ViewCache";
    public static final String CLEAR_CACHE = "ClearCache";
    public static final String STATS = "Stats";
    public static final String CREATE_DEBUG = "CreateDebug";
    public static final String DEBUG_STATUS = "DebugStatus";
    public static final String DEBUG_PAUSE = "DebugPause";
    public static final String DEBUG_CONTINUE = "DebugContinue";
    public static final String DEBUG_STEP = "DebugStep";
    public static final String DEBUG_VARIABLE_MOD = "DebugVariableModification";
    public static final String DEBUG_BREAKPOINT_MOD = "Breakpoints";
    public static final String FIX_HIGH_EXPIRING_TRX = "FixHighExpiringTransactions";
    public static final String GLOBALSRELOAD = "GlobalsReload";
    public static final String THREADPOOLSTATS = "ThreadPoolStats";

    /**
     * A new mode needs an entry here as well as a constant, since getClass searches only this
     * array; the array order is also the order getModes reports.
     */
    private static final String [] CLASSES = {
            MODE_LIST,
    		DELETE,
    		LIST,
    		DETAILS,
    		VIEW_LOG,
    		VIEW_OUTPUT,
			TERMINATE,
            TERMINATE_ALL,
            VIEW_CACHE,
            CLEAR_CACHE,
            STATS,
            FIX_HIGH_EXPIRING_TRX,
            GLOBALSRELOAD,
            CREATE_DEBUG,
            DEBUG_STATUS,
            DEBUG_PAUSE,
            DEBUG_CONTINUE,
            DEBUG_STEP,
            DEBUG_VARIABLE_MOD,
            DEBUG_BREAKPOINT_MOD,
            THREADPOOLSTATS
    };

    public static String [] getModes()
    {
        // The internal array itself is returned, not a copy, so modifying it changes which names
        // createRequest accepts.
        return CLASSES;
    }

    public static IRequestProcessor createRequest(String name)
    {
        IRequestProcessor req = null;
        String classname = getClass(name);
        if (classname == null)
            return req;
        // Empty parameter-type and argument arrays select and invoke the public no-argument
        // constructor; a class without one raises NoSuchMethodException and null is returned.
        Class[] intArgsClass = new Class[] {};
        Object[] intArgs = new Object[] {};
        try
        {
            Class builderDefinition = Class.forName(classname);
            java.lang.reflect.Constructor intArgsConstructor = builderDefinition.getConstructor(intArgsClass);
            // The loaded class must implement IRequestProcessor for this cast to succeed.
            req = (IRequestProcessor) createObject(intArgsConstructor, intArgs);
        }
        catch(ClassNotFoundException e)
        {
        }
        catch(NoSuchMethodException e)
        {
        }
        return req;
    }

    /**
     * Method to test if the given string contains an BLS service name, and if so return the associated class.
     *
     * @param name BLS service name
     * @return String Class name, or null if the name is null or not a valid BLS service name.
     */
    private static String getClass(String name)
    {
        if (name == null)
            return null;
        String className = null;
        for (int i = 0; i < CLASSES.length; i++)
        {
            if (CLASSES[i].equalsIgnoreCase(name))
            {
                // The class name is built from the array entry, not the input, so for example
                // "debugpause" resolves to com.sap.xmii.Illuminator.services.bls.DebugPause.
                className = BLS_PACKAGE + CLASSES[i];
                break;
            }
        }
        return className;
    }

    /**
     * Internal method to create the object for a given constructor and arguments.
     *
     * @param constructor Constructor.
     * @param arguments Constructor arguments.
     * @return Object The new object, or null if the object could not be created.
     */
    @SuppressWarnings("unchecked")
	private static Object createObject(Constructor constructor, Object[] arguments)
    {
        Object object = null;
        try
        {
            // An exception thrown inside the constructor arrives as InvocationTargetException and,
            // like the other reflective failures caught here, leaves object null.
            object = constructor.newInstance(arguments);
        }
        catch(InstantiationException e)
        {
        }
        catch(IllegalAccessException e)
        {
        }
        catch(IllegalArgumentException e)
        {
        }
        catch(InvocationTargetException e)
        {
        }
        return object;
    }
}
