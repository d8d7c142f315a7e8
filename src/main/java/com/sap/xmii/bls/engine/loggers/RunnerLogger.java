/*
 * In-memory logger that stores each entry as a message, a level and a timestamp in three parallel
 * lists, and rebuilds LogEntry objects from them on request. Timestamps come from an attached
 * generator when one is set, otherwise from the system clock. When debug is enabled on the class
 * logger, each entry is also echoed there with the transaction name and a formatted time.
 */
package com.sap.xmii.bls.engine.loggers;

import com.sap.lhcommon.common.ITimestampGenerator;
import com.sap.lhcommon.common.LogEntry;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.bls.engine.BaseLogger;
import com.sap.xmii.system.Logger;

import java.util.ArrayList;
import java.util.List;

public class RunnerLogger extends BaseLogger {
    /**
     * The messages, levels and times lists always grow together, so index i in each list describes
     * the same entry.
     */
    private List<String> messages;
    private List<LogLevel> levels;
    private List<Long> times;
    private ITimestampGenerator generator;

    private static final Logger LOG = new Logger(RunnerLogger.class);

    public RunnerLogger(String transactionName, LogLevel logLevelLimit, boolean isTraceEnabled) {
        super(transactionName, logLevelLimit, isTraceEnabled);
        messages = new ArrayList<>();
        levels = new ArrayList<>();
        times = new ArrayList<>();
        generator = null;
    }


    @Override
    protected void doWriteEntry(LogLevel level, String message, Throwable e) {
        // Only the exception's message is folded into the stored text. The full throwable reaches
        // the class debug log alone.
        if (e != null) {
            message = message + " Exception: [" + e.getMessage() + "]";
        }
        doWriteEntry(level, message);
        if (LOG.isDebugEnabled() && e != null) {
            LOG.debug(getTransactionName(), e);
        }
    }

    @Override
    protected void doWriteEntry(LogLevel level, String message) {
        messages.add(message);
        levels.add(level);
        long timestamp = 0;
        // Uses wall-clock milliseconds unless attachTimestampGenerator has supplied a generator.
        // Attaching null restores the clock.
        if (generator == null) {
            timestamp = System.currentTimeMillis();
        } else {
            timestamp = generator.getTimestamp();
        }
        times.add(timestamp);
        if (LOG.isDebugEnabled()) {
            LOG.debug(getTransactionName() + ": " + TimeUtil.timeToFormattedString(timestamp, "HH:mm:ss.SSS") + " [" + level.getText() + "] " + message);
        }
    }

    protected void doWriteEntry(LogEntry entry) {
        doWriteEntry(entry.getLevel(), entry.getMessage());
    }

    /**
     * Provides a list of all saved entries
     * @return list of entries in chronological order
     */
    @Override
    public List<LogEntry> getEntries() {
        List<LogEntry> output = new ArrayList<>();
        // Builds a fresh list on each call, so callers that change it do not affect the stored
        // lists.
        for (int i = 0; i < messages.size(); i++) {
            output.add(new LogEntry(messages.get(i), levels.get(i), times.get(i)));
        }
        return output;
    }

    @Override
    public LogEntry getLastEntry() {
        // Holds the last index. An empty log gives -1, so null is returned instead of reading out
        // of range.
        int size = messages.size() - 1;
        if (size < 0) {
            return null;
        }
        return new LogEntry(messages.get(size), levels.get(size), times.get(size));
    }

    @Override
    public void attachTimestampGenerator(ITimestampGenerator generator) {
        this.generator = generator;
    }
}
