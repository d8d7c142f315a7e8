package com.sap.xmii.system;

import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;
import com.sap.xmii.common.ILogger;

/**
 * Logger class implementation for the ILogger interface.
 * The implementation leverages the Category and Location classes of the
 * SAP logging API.
 */
public class Logger implements ILogger
{

    /**
     * Category and Location are both set in the four-argument constructor and never reassigned.
     */
    private Category CAT; // Represents the category this logger pertains to
    private Location LOC; // Represents the location this logger pertains to

    /**
     * Returns Category for this Logger
     *
     * @return A Category Object holding the base category this logger instance is pertaining to.
     */
    public Category getCAT()
    {
        return CAT;
    }

    /**
     * Returns Location for this Logger
     *
     * @return A Location Object holding the Location this logger instance is pertaining to
     */
    public Location getLOC()
    {
        return LOC;
    }

    /**
     * Constructor that takes a class canonical name and creates
     * a logging object with the appropriate location
     *
     * @param name Canonical name of the class
     */
    public Logger(final String name)
    {
        // With no category given, the logger logs under LogCategory.BASE.
        this(name, LogCategory.BASE);
    }

    /**
     * Constructor that takes a Class object and creates
     * a logging object with the appropriate location with the category BASE
     *
     * @param clazz Class for which to return a logging instance
     */
    public Logger(final Class clazz)
    {
        this(clazz.getName(), LogCategory.BASE);
    }

    /**
     * Constructor that takes a Class object and creates
     * a logging object with the appropriate location and a special category
     *
     * @param clazz    Class for which to return a logging instance
     * @param category Category under which this instance will log
     */
    public Logger(final Class clazz, final Category category)
    {
        this(clazz.getName(), category);
    }

    /**
     * Constructor takes a String and a category and
     * creates the relevant location to be used with this logger instance
     *
     * @param name     A String representing the class path of the application
     *                 using the logging instance.
     * @param category A specified Category for the logger.
     */
    public Logger(final String name, final Category category)
    {
        // The location is named after the given string, usually a class name.
        LOC = Location.getLocation(name);
        CAT = category;
    }

    /**
     * Public method for issuing a debug
     *
     * @param pattern   The log message pattern
     * @param arguments Arguments to be pluged into the log message
     */
    public void debug(String pattern, Object[] arguments)
    {
        LOC.debugT(CAT, pattern, arguments);
    }

    /**
     * Public method for issuing a debug
     *
     * @param msg Message to be logged
     */
    public void debug(Object msg)
    {
        LOC.debugT(CAT, stringVal(msg));
    }

    /**
     * Public method for issuing a debug
     *
     * @param msg Message to be logged
     * @param e   Exception that caused or is related to the log call
     */
    public void debug(Object msg, Throwable e)
    {
        // Throwable variants pass the severity explicitly and log through the Location without the
        // category.
        LOC.traceThrowableT(Severity.DEBUG, stringVal(msg), e);
    }

    /**
     * Method to invoke Location info method
     *
     * @param pattern   The log message pattern
     * @param arguments Arguments to be pluged into the log message
     */
    public void info(String pattern, Object[] arguments)
    {
        LOC.infoT(CAT, pattern, arguments);
    }

    /**
     * Method to invoke Location info method
     *
     * @param msg log Message
     */
    public void info(Object msg)
    {
        LOC.infoT(CAT, stringVal(msg));
    }

    /**
     * Method to invoke Location info method
     *
     * @param msg log Message
     * @param e   The throwable that caused the log operation or is at least in association with it
     */
    public void info(Object msg, Throwable e)
    {
        LOC.traceThrowableT(Severity.INFO, stringVal(msg), e);
    }

    /**
     * Method to invoke Location info method
     *
     * @param msg       log Message pattern
     * @param arguments arguments to be plugged into the pattern
     * @param e         The throwable that caused the log operation or is at least in association with it
     */
    public void info(String msg, Object[] arguments, Throwable e)
    {
        LOC.traceThrowableT(Severity.INFO, msg, arguments, e);
    }

    /**
     * Method to invoke Category warning method
     *
     * @param pattern   The log message pattern
     * @param arguments Arguments to be pluged into the log message
     */

    public void warn(String pattern, Object[] arguments)
    {
        CAT.warningT(LOC, pattern, arguments);
    }

    /**
     * Method to invoke Category warning method
     *
     * @param msg Warning Message
     */

    public void warn(Object msg)
    {
        CAT.warningT(LOC, stringVal(msg));
    }

    /**
     * Method to invoke Category warning method
     *
     * @param msg Warning message
     * @param e   The throwable that caused the log operation or is at least in association with it
     */
    public void warn(Object msg, Throwable e)
    {
        // Throwable variants pass the severity and location explicitly to the Category.
        CAT.logThrowableT(Severity.WARNING, LOC, stringVal(msg), e);
    }

    /**
     * Method to invoke Category warning method
     *
     * @param msg       Warning Message pattern
     * @param arguments arguments to be plugged in the message pattern
     * @param e         The throwable that caused the log operation or is at least in association with it
     */
    public void warn(String msg, Object[] arguments, Throwable e)
    {
        CAT.logThrowableT(Severity.WARNING, LOC, msg, arguments, e);
    }

    /**
     * Method to invoke Category error method
     *
     * @param pattern   The log message pattern
     * @param arguments Arguments to be pluged into the log message
     */
    public void error(String pattern, Object[] arguments)
    {
        CAT.errorT(LOC, pattern, arguments);
    }

    /**
     * Method to invoke Category error method
     *
     * @param msg The error message string to be logged
     */
    public void error(Object msg)
    {
        CAT.errorT(LOC, stringVal(msg));
    }

    /**
     * Method to invoke Category error method
     *
     * @param msg The error message string to be logged
     * @param e   The throwable that caused the log operation or is at least in association with it
     */
    public void error(Object msg, Throwable e)
    {
        CAT.logThrowableT(Severity.ERROR, LOC, stringVal(msg), e);
    }

    /**
     * Method to invoke Category error method
     *
     * @param msg    Error message pattern
     * @param params arguments to be plugged in the message pattern
     * @param e      The throwable that caused the log operation or is at least in association with it
     */
    public void error(String msg, Object[] params, Throwable e)
    {
        CAT.logThrowableT(Severity.ERROR, LOC, msg, params, e);
    }

    /**
     * Method to invoke Category fatal error method
     *
     * @param pattern   The log message pattern
     * @param arguments Arguments to be pluged into the log message
     */
    public void fatal(String pattern, Object[] arguments)
    {
        CAT.fatalT(LOC, pattern, arguments);
    }

    /**
     * Method to invoke Category fatal error method
     *
     * @param msg The fatal error message
     */
    public void fatal(Object msg)
    {
        CAT.fatalT(LOC, stringVal(msg));
    }

    /**
     * Method to invoke Category fatal error method
     *
     * @param msg The fatal error message to be logged
     * @param e   The throwable that caused the log operation or is at least in association with it
     */
    public void fatal(Object msg, Throwable e)
    {
        CAT.logThrowableT(Severity.FATAL, LOC, stringVal(msg), e);
    }

    /**
     * Method to invoke Category fatal error method
     *
     * @param msg       Fatal error message
     * @param arguments arguments to be plugged in the message pattern
     * @param e         The throwable that caused the log operation or is at least in association with it
     */
    public void fatal(String msg, Object[] arguments, Throwable e)
    {
        CAT.logThrowableT(Severity.FATAL, LOC, msg, arguments, e);
    }

    /**
     * Logs an info message pattern to the category
     *
     * @param pattern   The log message pattern
     * @param arguments Arguments to be pluged into the log message
     */
    public void system(String pattern, Object[] arguments)
    {
        CAT.infoT(LOC, pattern, arguments);
    }

    /**
     * Logs an info message to the category
     *
     * @param msg The message to be logged
     */
    public void system(Object msg)
    {
        CAT.infoT(LOC, stringVal(msg));
    }

    /**
     * Method to invoke Category warning method
     *
     * @param msg Warning message
     */
    public void systemWarning(Object msg)
    {
        CAT.warningT(LOC, stringVal(msg));
    }

    /**
     * Method to invoke Location path method
     *
     * @param msg The path message
     */
    public void path(Object msg)
    {
        LOC.pathT(CAT, stringVal(msg));
    }

    /**
     * Method to invoke Location path method
     *
     * @param msg The path message to be logged
     */
    public void path(String msg, Object[] arguments)
    {
        LOC.pathT(CAT, msg, arguments);
    }

    /**
     * Returns true if the debug severity is enabled
     *
     * @return true or false corresponding to whether debug is enabled or not
     */
    public boolean isDebugEnabled()
    {
        return LOC.beDebug();
    }


    /**
     * Returns true if the info severity is enabled
     *
     * @return true or false corresponding to whether info is enabled or not
     */
    public boolean isInfoEnabled()
    {
        return LOC.beInfo();
    }


    /**
     * Returns true if the warning severity is enabled
     *
     * @return true or false corresponding to whether warning is enabled or not
     */
    public boolean isWarnEnabled()
    {
        return LOC.beWarning();
    }

    /**
     * Returns true if the error severity is enabled
     *
     * @return true or false corresponding to whether error is enabled or not
     */
    public boolean isErrorEnabled()
    {
        return LOC.beError();
    }

    /**
     * Returns true if the fatal severity is enabled
     *
     * @return true or false corresponding to whether fatal is enabled or not
     */
    public boolean isFatalEnabled()
    {
        return LOC.beFatal();
    }

    /**
     * A null message is logged as the text "null" instead of throwing.
     */
    private String stringVal(Object obj)
    {
        return obj != null ? obj.toString() : "null";
    }

    /**
     * Logs through system(), so the message goes out at info level through the category.
     */
    public void force(String string)
    {
        system(string);
    }

    public boolean isDebug()
    {
        return isDebugEnabled();
    }

}
