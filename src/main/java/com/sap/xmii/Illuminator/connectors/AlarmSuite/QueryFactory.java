package com.sap.xmii.Illuminator.connectors.AlarmSuite;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Factory class for creating classes that implements the Query interface for specific modes.
 */
public final class QueryFactory {

    private static final String ALARM_SUITE_PACKAGE = "com.sap.xmii.Illuminator.connectors.AlarmSuite";

    /**
     * Supported modes by the AlarmSuite connector.
     */
    private static final String[] MODES = {
                                              "AlarmHistory",
                                              "AlarmSummary",
                                              "AlarmStatistics",
                                              "ModeList",
                                              "AlarmSummaryColumnList",
                                              "AlarmHistoryColumnList"
                                          };

    /**
     * Defines class name for corresponding mode from MODES list.
     * @see MODES
     */
    private static final String[] classes = {
                                               "HistoryQuery",
                                               "SummaryQuery",
                                               "StatsQuery",
                                               "ModeQuery",
                                               "SummaryColQuery",
                                               "HistoryColQuery"
                                           };

    /**
     * Returns supported modes.
     * @return supported modes
     */
    static public String[] getModes() {
        return MODES;
    }

    /**
     * Returns the class name for a specific mode.
     * @param mode execution mode
     * @return fully qualified class name for the specific mode or null if not found
     */
    static public String getModeClass(String mode) {
        for (int i = 0 ; i < MODES.length; i++) {
            if (MODES[i].equalsIgnoreCase(mode)) {
                return ALARM_SUITE_PACKAGE + '.' + classes[i];
            }
        }
        return null;
    }

    /**
     * Creates a specific Query object based on user defined execution mode.
     * @param name the name of execution mode
     * @param connector the current connection
     * @return Query instance to handle the specific mode or null if mode name is not found
     */
    static public Query createQueryType(String name, AlarmSuite connector) {
        Query qtype = null;

        String className = getModeClass(name);

        if (className != null) {
            /* Arguments types */
            Class[] intArgsClass = new Class[] { AlarmSuite.class };
            /* Arguments */
            Object[] intArgs = new Object[] { connector };

            try {
                Class queryDefinition = Class.forName(className);
                Constructor intArgsConstructor = queryDefinition.getConstructor(intArgsClass);
                qtype = (Query) createObject(intArgsConstructor, intArgs);
            } catch (ClassNotFoundException noclass) {
                //do nothing assuming that qtype will remain null
            } catch (NoSuchMethodException nomethod) {
                //do nothing assuming that qtype will remain null
            }
        }
        return qtype;
    }

    /**
     * Instantiate a new object using the specific constructor and the argument list.
     * @param constructor the constructor to use to create the object
     * @param arguments a list of arguments - Object to hold any type
     * @return an object (Required to be cast) or null if any exceptions are encountered
     */
    private static Object createObject(Constructor constructor, Object[] arguments) {
        Object object = null;

        try {
            object = constructor.newInstance(arguments);
        } catch (InstantiationException e) {
            //do nothing assuming that object will remain null
        } catch (IllegalAccessException e) {
            //do nothing assuming that object will remain null
        } catch (IllegalArgumentException e) {
            //do nothing assuming that object will remain null
        } catch (InvocationTargetException e) {
            //do nothing assuming that object will remain null
        }
        return object;
    }
}
