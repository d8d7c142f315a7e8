package com.sap.xmii.Illuminator.services.indexing;

import com.sap.xmii.Illuminator.common.IRequestProcessor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class IndexingServiceFactory
{
    private static final String INDEXING_PACKAGE = "com.sap.xmii.Illuminator.services.indexing.";

        public static final String MODE_LIST = "ModeList";

        public static final String START = "Start";

        public static final String STATUS = "Status";

        public static final String USAGE = "Usage";

        public static final String MISSING = "Missing";

        public static final String REINDEX = "Reindex";

    // Create an array that holds all the names of the classes we factory.
    private static final String CLASSES[] =
            {
                    MODE_LIST,
                    START,
                    STATUS,
                    USAGE,
                    MISSING,
                    REINDEX
            };

    /**
     * Get the list of available modes
     * @return The names of the available modes
     */
    public static String[] getModes()
    {
        return CLASSES;
    }

    /**
     * Create an object based on using its name
     * @param name The name
     * @return The object
     */
    public static IRequestProcessor createRequest(String name)
    {
        IRequestProcessor req = null;

        String classname = getClass(name);

        if (classname == null) return req;

        Class[] intArgsClass = new Class[]{};
        Object[] intArgs = new Object[]{};

        Constructor intArgsConstructor;

        try {
            Class builderDefinition
                    = Class.forName(classname);
            intArgsConstructor
                    = builderDefinition.getConstructor(intArgsClass);
            req = (IRequestProcessor) createObject(intArgsConstructor, intArgs);
        } catch (ClassNotFoundException | NoSuchMethodException ignored) {
        }

        return req;
    }

    /**
     * Map a mode name to its fully qualified implementation class name
     * @param name The mode name, matched case-insensitively
     * @return The class name, or null if the mode is unknown
     */
    private static String getClass(String name) {
        if (name == null) return null;
        String className = null;
        for (int i = 0; i < CLASSES.length; i++) {
            if (CLASSES[i].equalsIgnoreCase(name)) {
                className = INDEXING_PACKAGE + CLASSES[i];
                break;
            }
        }
        return className;

    }

    /**
     * Generate a new instance of the class requested
     *
     * @param arguments - The arguments to pass to the constructor to generate the
     *                  object
     * @return - A new instance of the object built by the constructor
     */
    private static Object createObject(Constructor constructor,
                                       Object[] arguments) {
        Object object = null;
        try {
            object = constructor.newInstance(arguments);
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ignored) {

        }
        return object;
    }

}
