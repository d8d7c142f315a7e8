package com.sap.xmii.Illuminator.services.systemInfo;

import com.sap.xmii.Illuminator.common.IRequestProcessor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Data Service System Info reports, factory object.
 */
public final class SystemInfoFactory {

    /**
     * Not instantiable.
     */
    private SystemInfoFactory() {
    }

    /**
     * Package prefix for system info request processors.
     */
    private static final String SYSTEM_PACKAGE =
            "com.sap.xmii.Illuminator.services.systemInfo.";

    /**
     * Mode List system info processor class name.
     */
    private static final String MODE_LIST_CLASS = "ModeList";

    /**
     * Role List system info processor class name.
     */
    private static final String ROLE_LIST_CLASS = "RoleList";

    /**
     * Schedule List system info processor class name.
     */
    private static final String SCHEDULE_LIST_CLASS = "ScheduleList";


    /**
     * Schedule Attribute List system info processor class name.
     */
    private static final String SCHEDULE_ATTRIB_LIST_CLASS =
            "ScheduleAttribList";

    /**
     * Schedule Detail Info system info processor class name.
     */
    private static final String SCHEDULE_DETAIL_LIST_CLASS =
            "ScheduleDetailList";

    /**
     * Server List system info processor class name.
     */
    private static final String SERVER_LIST_CLASS = "ServerList";

    /**
     * Server Info system info processor class name.
     */
    private static final String SERVER_INFO_CLASS = "ServerInfo";

    /**
     * Server Attribute List system info processor class name.
     */
    private static final String SERVERATTRIB_LIST_CLASS =
            "ServerAttribList";

    /**
     * Service List system info processor class name.
     */
    private static final String SERVICE_LIST_CLASS = "ServiceList";

    /**
     * Status system info processor class name.
     */
    private static final String STATUS_CLASS = "Status";

    /**
     * Time List system info processor class name.
     */
    private static final String TIME_LIST_CLASS = "TimePeriodList";

    /**
     * Time Details system info processor class name.
     */
    private static final String TIME_DETAILS_CLASS = "TimePeriodDetails";

    /**
     * Time Attribute List system info processor class name.
     */
    private static final String TIME_ATTRIB_LIST_CLASS = "TimePeriodAttribList";

    /**
     * User List system info processor class name.
     */
    private static final String USER_LIST_CLASS = "UserList";

    /**
     * UpTime system info processor class name.
     */
    private static final String UPTIME = "Uptime";

    /**
     * HostInfo system info processor class name.
     */
    private static final String HOST_INFO = "HostInfo";

    /**
     * Configuration system info processor class name.
     */
    private static final String CONFIGURATION = "Configuration";

    /**
     * SecurityServers system info processor class name.
     */
    private static final String SECURITY_SERVERS = "SecurityServers";

    /**
     * JavaRunTimeStatus system info processor class name.
     */
    private static final String JAVA_RUNTIME_STATUS = "JavaRuntimeStatus";

    /**
     * JavaThreadStatus system info processor class name.
     */
    private static final String JAVA_THREAD_STATUS = "JavaThreadStatus";

    /**
     * JavaRunFinalizer system info processor class name.
     */
    private static final String JAVA_RUN_FINALIZER = "JavaRunFinalizer";

    /**
     * JavaRunGC system info processor class name.
     */
    private static final String JAVA_RUN_GC = "JavaRunGC";


    /**
     * CurrentProfile system info processor class name.
     */
    private static final String CURRENT_PROFILE = "CurrentProfile";

    /**
     * Credential List system info processor class name.
     */
    private static final String CREDENTIAL_LIST = "CredentialList";

    /**
     * ConnectionList system info processor class name.
     */
    private static final String CONNECTION_LIST = "ConnectionList";

    /**
     * ConnectionInfo system info processor class name.
     */
    private static final String CONNECTION_INFO = "ConnectionInfo";

    /**
     * The list of system info reports.  This is the values that
     * match and create system info report objects.
     */
    private static final String[] CLASSES = {
            MODE_LIST_CLASS,              //index=0
            ROLE_LIST_CLASS,              //index=1
            SCHEDULE_LIST_CLASS,          //index=2
            SCHEDULE_ATTRIB_LIST_CLASS,   //index=3
            SCHEDULE_DETAIL_LIST_CLASS,   //index=4
            SERVER_LIST_CLASS,            //index=5
            SERVER_INFO_CLASS,            //index=6
            SERVERATTRIB_LIST_CLASS,      //index=7
            SERVICE_LIST_CLASS,           //index=8
            STATUS_CLASS,                 //index=9
            TIME_LIST_CLASS,              //index=10
            TIME_DETAILS_CLASS,           //index=11
            TIME_ATTRIB_LIST_CLASS,       //index=12
            USER_LIST_CLASS,              //index=13
            UPTIME,                       //index=14
            HOST_INFO,                    //index=15
            CONFIGURATION,                //index=16
            SECURITY_SERVERS,             //index=17
            JAVA_RUNTIME_STATUS,          //index=18
            JAVA_THREAD_STATUS,           //index=19
            JAVA_RUN_FINALIZER,           //index=20
            JAVA_RUN_GC,                  //index=21
            CURRENT_PROFILE,              //index=22
            CONNECTION_LIST,              //index=23
            CONNECTION_INFO,              //index=24
            CREDENTIAL_LIST               //index=25
    };

    /**
     * Gets the list of supported reports.
     *
     * @return the list
     */
    public static String[] getModes() {
        return CLASSES;
    }

    /**
     * Attempts to find the matching report class
     * and create an object from that class.
     *
     * @param name The report name to create.
     * @return The request processor to run the report
     */
    public static IRequestProcessor createRequest(String name) {
        IRequestProcessor req = null;
        String classname = getClass(name);
        if (classname == null) {
            return req; //null
        }
        Class[] intArgsClass = new Class[]{};
        Object[] intArgs = new Object[]{};

        try {
            Class builderDefinition = Class.forName(classname);
            Constructor intArgsConstructor =
                    builderDefinition.getConstructor(intArgsClass);
            req = (IRequestProcessor) createObject(intArgsConstructor, intArgs);
        }
        catch (ClassNotFoundException e) {
        }
        catch (NoSuchMethodException e) {
            //THis means that there wasn't a constructor
            //matching the arguments we specified
        }
        return req;
    }

    /**
     * Gets the class name for the given report name.
     *
     * @param name The report name.
     * @return The class that will process the report, or null.
     */
    private static String getClass(String name) {
        if (name == null) {
            return null;
        }

        String className = null;
        for (int i = 0; i < CLASSES.length; i++) {
            if (CLASSES[i].equalsIgnoreCase(name)) {
                className = SYSTEM_PACKAGE + CLASSES[i];
                break;
            }
        }

        return className;
    }

    /**
     * Create processor object.
     *
     * @param constructor The class constructor to invoke.
     * @param arguments   Any arguments to pass to the constructor.
     * @return The new object, or null.
     */
    private static Object createObject(Constructor constructor,
                                       Object[] arguments) {
        Object object = null;

        try {
            object = constructor.newInstance(arguments);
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
