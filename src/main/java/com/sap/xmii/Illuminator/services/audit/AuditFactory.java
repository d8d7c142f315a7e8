package com.sap.xmii.Illuminator.services.audit;

import com.sap.xmii.Illuminator.common.IRequestProcessor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Audit services factory class
 */
public class AuditFactory
{
    private AuditFactory(){}

    private static final String AUDIT_PACKAGE = "com.sap.xmii.Illuminator.services.audit.";

    public static final String VERIFY = "Verify";
    public static final String WRITE = "Write";

    private static final String [] CLASSES = {
            VERIFY,
            WRITE
    };

    public static String [] getModes()
    {
        return CLASSES;
    }

    public static IRequestProcessor createRequest (String name)
    {
        IRequestProcessor req = null;
        String classname = getClass (name);
        if (classname == null)
            return req;
        Class [] intArgsClass = new Class [] {};
        Object [] intArgs = new Object [] {};
        try {
            Class builderDefinition = Class.forName (classname);
            java.lang.reflect.Constructor intArgsConstructor = builderDefinition.getConstructor (intArgsClass);
            req = (IRequestProcessor) createObject (intArgsConstructor, intArgs);
        }
        catch (ClassNotFoundException e) {
        }
        catch (NoSuchMethodException e) {
        }
        return req;
    }

    /**
     * Method to test if the given string contains an audit service name, and if so return the associated class.
     *
     * @param name Audit service name
     * @return String Class name, or null if the name is null or not a valid audit service name.
     */
    private static String getClass (String name)
    {
        if (name == null)
            return null;
        String className = null;
        for (int i=0; i<CLASSES.length; ++i)
        {
            if (CLASSES [i].equalsIgnoreCase (name))
            {
                className = AUDIT_PACKAGE + CLASSES [i];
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
    private static Object createObject (Constructor constructor, Object [] arguments)
    {
        Object object = null;
        try {
            object = constructor.newInstance (arguments);
        }
        catch (InstantiationException e) {
        }
        catch (IllegalAccessException e) {
        }
        catch (IllegalArgumentException e) {
        }
        catch (InvocationTargetException e) {
        }
        return object;
    }
}
