/*
 * Adapts an ILogWriter to the ILog interface. Each level method converts its message with
 * toString() and forwards it at the matching LogLevel, so a null message throws
 * NullPointerException. The two isXEnabled checks ask the writer whether that level is active.
 */
package com.sap.xmii.bls.legacy;

import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LogLevel;
import com.sap.xmii.xacute.core.ILog;

/** Class for wrapping an ILogWriter instance within an ILog-implementation.
 */
public class LegacyLogWrapper implements ILog
{
    /**
     * Set once in the constructor; every call delegates to it.
     */
    private ILogWriter logger;
    
    /** Creates a new instance of LegacyLogWrapper.
     * @param logger The underlying implementation.
     */
    public LegacyLogWrapper(ILogWriter logger)
    {
        this.logger = logger;
    }
    
    public void debug(Object message)
    {
        logger.log(LogLevel.DEBUG, message.toString());
    }

    public void error(Object message)
    {
        logger.log(LogLevel.ERROR, message.toString());
    }

    public void fatal(Object message)
    {
        logger.log(LogLevel.FATAL, message.toString());
    }

    public void info(Object message)
    {
        logger.log(LogLevel.INFO, message.toString());
    }

    public boolean isDebugEnabled()
    {
        return logger.isLevelActive(LogLevel.DEBUG);
    }

    public boolean isInfoEnabled()
    {
        return logger.isLevelActive(LogLevel.INFO);
    }

    public void warn(Object message)
    {
        logger.log(LogLevel.WARN, message.toString());
    }
    
}
