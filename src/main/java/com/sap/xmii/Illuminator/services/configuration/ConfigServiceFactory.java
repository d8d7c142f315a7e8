/*
 * Resolves a configuration service name to its request processor class in the configuration
 * package by reflection. getModes returns the CLASSES array, and createRequest matches a name
 * against it without regard to case. It then loads SERVICE_PACKAGE plus the matched entry and
 * invokes its public no-argument constructor. Unknown names and reflection failures are swallowed,
 * so callers receive null and must check for it.
 */
package com.sap.xmii.Illuminator.services.configuration;

import com.sap.xmii.Illuminator.common.IRequestProcessor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ConfigServiceFactory
{
    private static final String SERVICE_PACKAGE  = "com.sap.xmii.Illuminator.services.configuration.";

    /**
     * These constants are the simple class names used to build class names. Only those listed in
     * CLASSES can be resolved by createRequest.
     */
    public static final String  MODELIST        = "ModeList";
    public static final String  SYS_PROPS           = "SysProps";
    public static final String  CLIENT_PROPS        = "ClientProps";
    public static final String  DATA_SERVERS        = "DataServers";
    public static final String  TIME_PERIODS        = "TimePeriods";
    public static final String  SCHEDULES          = "Schedules";
    public static final String  SERVER_PERMISSIONS  = "ServerPermissions";
    public static final String  SYSTEM_PERMISSIONS  = "SystemPermissions";
    public static final String  CONTENT_MAPS     = "ContentMaps";
    public static final String  USER_PROFILES       = "UserProfiles";
    public static final String  ROLE_PROFILES       = "RoleProfiles";
    public static final String  STRING_RESOURCES    = "StringResources";
    public static final String  SIMULATORS          = "Simulators";
    public static final String  JCO                 = "JCO";
    public static final String  UNIT_CONVERSION     = "UnitConversion";
    public static final String XML_SECURITY         = "XMLSecurity";      
    public static final String SECURITY             = "Security";
    public static final String CUSTOM_ATTRIBUTES    = "CustomAttributes";
    
    /**
     * This array is both the lookup whitelist and the mode list. The order affects only getModes
     * output and which entry matches first.
     */
    private static final String[] CLASSES    =
    {
        SYS_PROPS,
        CLIENT_PROPS,
        DATA_SERVERS,
        TIME_PERIODS,
        SCHEDULES,
        SERVER_PERMISSIONS,
        SYSTEM_PERMISSIONS,
        CONTENT_MAPS,
        USER_PROFILES,
        ROLE_PROFILES,
        STRING_RESOURCES,
        SIMULATORS,
        JCO,
        UNIT_CONVERSION,
        SECURITY,
        CUSTOM_ATTRIBUTES,
        MODELIST
    };

    /**
     * Return list of all supported services
     *
     * @return  list of service identifiers
     */
    public static String[] getModes()
    {
        // The returned array is the same one getClass scans.
        return CLASSES;
    }

    /**
     * Create service as per request
     *
     * @param   name
     * @return  service
     */
    public static IRequestProcessor createRequest(String name)
    {
        IRequestProcessor req = null;

        // A null or unlisted name gives null, and createRequest returns null immediately.
        String classname = ConfigServiceFactory.getClass(name);
        if (classname == null)
        {
            return req;
        }

        // Empty arrays select and call the public constructor that takes no arguments.
        Class[] intArgsClass = new Class[0];
        Object[] intArgs     = new Object[0];

        try
        {
            // This loads, for example, com.sap.xmii.Illuminator.services.configuration.DataServers
            // when the name is "dataservers".
            Class builderDefinition        = Class.forName(classname);
            Constructor intArgsConstructor = builderDefinition.getConstructor(intArgsClass);
            req = (IRequestProcessor) ConfigServiceFactory.createObject(intArgsConstructor, intArgs);
        }
        catch(ClassNotFoundException | NoSuchMethodException ignore) {}

        // Null here covers a missing class, a missing no-arg constructor, or any failure reported
        // by createObject.
        return req;
    }

    private static String getClass(String name)
    {
        if (name == null)
        {
            return null;
        }

        String className = null;
        for (int i = 0; i < CLASSES.length ; i++)
        {
            // equalsIgnoreCase lets "JCO", "jco" and "Jco" all resolve to the JCO entry.
            if ( CLASSES[i].equalsIgnoreCase(name))
            {
                className = SERVICE_PACKAGE + CLASSES[i];
                break;
            }
        }

        return className;
    }

    private static Object createObject(Constructor constructor, Object[] arguments)
    {
        Object object = null;

        try
        {
            // Exceptions thrown inside the constructor are wrapped in InvocationTargetException
            // and swallowed, leaving the result null.
            object = constructor.newInstance(arguments);
        }
        catch(InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ignore) {}

        return object;
    }
}
