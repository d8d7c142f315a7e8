package com.sap.xmii.bls.engine.loggers;

import com.sap.lhcommon.common.ITimestampGenerator;
import com.sap.lhcommon.common.LogEntry;
import com.sap.lhcommon.common.LogLevel;
import com.sap.xmii.bls.engine.BaseLogger;

import java.util.List;

/**
 * <code>FakeLogger</code> allows Logger disabling.
 * All log entries won't be saved.
 *
 */
public class FakeLogger extends BaseLogger {
    /**
     * Forces LogLevel.DISABLE whatever the caller wants, so only the trace flag is passed through.
     */
    public FakeLogger(String transactionName, boolean trace) {
        super(transactionName, LogLevel.DISABLE, trace);
    }

    @Override
    protected void doWriteEntry(LogLevel level, String message, Throwable e) {
        //DO NOT write entries
    }

    @Override
    protected void doWriteEntry(LogLevel level, String message) {
        //DO NOT write entries
    }

    protected void doWriteEntry(LogEntry entry) {
        //DO NOT write entries
    }

    /**
     * Returns null rather than an empty list, so callers must check before iterating.
     */
    @Override
    public List<LogEntry> getEntries() {
        // No entries are kept
        return null;
    }

    @Override
    public LogEntry getLastEntry() {
        // No entries are kept
        return null;
    }

    /**
     * Any generator passed here is ignored; nothing is stored.
     */
    @Override
    public void attachTimestampGenerator(ITimestampGenerator generator) {
        //Do not support it and does not care
    }
}
