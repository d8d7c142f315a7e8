package com.sap.lhcommon.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logger of the library classes, named after the class that logs and, when given, filed under a
 * category (the logger "SCHEDULER.com.example.Job" for example). It writes through
 * java.util.logging.
 */
public class LHCLogger
{
    private final Logger logger;

    public LHCLogger(Class<?> clazz)
    {
        this(clazz, null);
    }

    public LHCLogger(Class<?> clazz, LHCLogCategory category)
    {
        String name = clazz.getName();
        if (category != null)
            name = category.name() + "." + name;
        this.logger = Logger.getLogger(name);
    }

    public boolean isDebugEnabled()
    {
        return this.logger.isLoggable(Level.FINE);
    }

    public void debug(Object msg)
    {
        this.logger.log(Level.FINE, String.valueOf(msg));
    }

    public void warn(Object msg)
    {
        log(Level.WARNING, msg);
    }

    public void error(Object msg)
    {
        log(Level.SEVERE, msg);
    }

    public void error(String msg, Throwable e)
    {
        this.logger.log(Level.SEVERE, msg, e);
    }

    /**
     * A throwable given as the message is logged with its stack trace.
     */
    private void log(Level level, Object msg)
    {
        if (msg instanceof Throwable)
            this.logger.log(level, ((Throwable) msg).getMessage(), (Throwable) msg);
        else
            this.logger.log(level, String.valueOf(msg));
    }
}
