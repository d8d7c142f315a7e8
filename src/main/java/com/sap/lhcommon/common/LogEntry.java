/*
 * Holds one log message with its level, timestamp and force flag, all fixed at construction; the
 * three-argument constructor leaves force false, and toString renders the level and then the
 * message.
 */
package com.sap.lhcommon.common;

import java.io.Serializable;

/**
 * One log message with its level and timestamp. A forced entry is kept whatever the level of the
 * writer.
 */
public class LogEntry implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String message;
    private final LogLevel level;
    private final long timestamp;
    private final boolean force;

    public LogEntry(String message, LogLevel level, long timestamp)
    {
        this(message, level, timestamp, false);
    }

    public LogEntry(String message, LogLevel level, long timestamp, boolean force)
    {
        this.message = message;
        this.level = level;
        this.timestamp = timestamp;
        this.force = force;
    }

    public String getMessage()
    {
        return this.message;
    }

    public LogLevel getLevel()
    {
        return this.level;
    }

    public long getTimestamp()
    {
        return this.timestamp;
    }

    public boolean forced()
    {
        return this.force;
    }

    @Override
    public String toString()
    {
        // With level INFO and message "started" this gives "INFO: started", because LogLevel does
        // not override toString and so prints its constant name; a null level prints as "null".
        return this.level + ": " + this.message;
    }
}
