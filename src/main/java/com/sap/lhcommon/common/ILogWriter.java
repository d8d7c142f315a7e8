package com.sap.lhcommon.common;

import java.util.List;

/**
 * Receives the log messages of a run (a transaction, an action, a KPI or MDO job) and keeps the
 * entries that pass its level.
 */
public interface ILogWriter
{
    void log(LogLevel level, String message);

    void log(LogLevel level, String message, Throwable e);

    /**
     * Logs the message; with force set it is kept whatever the writer's level.
     */
    void log(LogLevel level, String message, boolean force);

    boolean isLevelActive(LogLevel level);

    LogLevel getLevel();

    /**
     * True when the writer traces, that is keeps every message.
     */
    boolean isTrace();

    List<LogEntry> getEntries();

    LogEntry getLastEntry();

    /**
     * Sets the source of the timestamps of new entries.
     */
    void attachTimestampGenerator(ITimestampGenerator generator);
}
