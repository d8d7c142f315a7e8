/*
 * Collects log messages for one KPI definition in memory as timestamped entries. Every log
 * overload funnels into the four-argument log. That method keeps an entry only when forced, when
 * the static global debug switch is on, or when the level's own check against this logger passes.
 * Timestamps come from an attached generator if one is set, otherwise from the system clock.
 */
package com.sap.xmii.kpi.utils;

import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.ITimestampGenerator;
import com.sap.lhcommon.common.LogEntry;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.UniqueIdentifier;
import com.sap.xmii.kpi.core.RuntimeKPIDefinition;

import java.util.ArrayList;
import java.util.List;

public class KPILogger implements ILogWriter {

    /**
     * Shared by all instances; when true, every level counts as active for every logger regardless
     * of its own level.
     */
    private static boolean GLOBAL_DEBUG_STATE = false;

    public static void setGlobalDebugState(boolean val) {
        GLOBAL_DEBUG_STATE = val;
    }

    public static boolean isGlobalDebugState() { return GLOBAL_DEBUG_STATE; }

    /**
     * Generated once per logger instance when it is created.
     */
    private String taskId = UniqueIdentifier.makeUniqueIdentifier();
    private RuntimeKPIDefinition definition;
    private List<LogEntry> entries = new ArrayList<>();
    /**
     * Starts disabled; the constructor raises it to DEBUG only for debug-mode definitions, and
     * setLevel can change it later.
     */
    private LogLevel level = LogLevel.DISABLE;
    private ITimestampGenerator generator = null;

    public KPILogger(RuntimeKPIDefinition definition) {
        this.definition = definition;
        if(definition.isDebugMode()){
            level = LogLevel.DEBUG;
        }
    }

    public RuntimeKPIDefinition getDefinition() {
        return definition;
    }

    public String getTaskId() {
        return taskId;
    }

    @Override
    public List<LogEntry> getEntries() {
        return entries;
    }

    @Override
    public LogEntry getLastEntry() {
        // Returns null rather than failing when nothing has been logged yet.
        if (entries.isEmpty()) {
            return null;
        }
        return entries.get(entries.size() - 1);
    }

    @Override
    public LogLevel getLevel() {
        return level;
    }

    public void setLevel(LogLevel level) {
        this.level = level;
    }

    @Override
    public boolean isLevelActive(LogLevel level) {
        return GLOBAL_DEBUG_STATE || level.isActive(this);
    }

    @Override
    public boolean isTrace() {
        return false;
    }

    @Override
    public void log(LogLevel level, String message) {
        log(level, message, null, false);
    }

    @Override
    public void log(LogLevel level, String message, boolean force) {
        log(level, message, null, force);
    }

    @Override
    public void log(LogLevel level, String message, Throwable e) {
        log(level, message, e, false);
    }

    public void log(LogLevel level, String message, Throwable e, boolean force) {
        if(force || isLevelActive(level)) {
            // A null or empty message adds no entry, but a non-null exception still adds one entry
            // holding its stack trace as text, so one call adds zero, one or two entries.
            if (!StringUtil.isNullOrEmpty(message)) {
                entries.add(new LogEntry(message, level, getTimestamp()));
            }
            if (e != null) {
                entries.add(new LogEntry(StringUtil.getStackAsString(e), level, getTimestamp()));
            }
        }
    }

    /**
     * Called once per entry, so a message and its stack-trace entry may carry different times.
     */
    private long getTimestamp() {
        if(generator != null){
            return generator.getTimestamp();
        }
        return System.currentTimeMillis();
    }


    @Override
    public void attachTimestampGenerator(ITimestampGenerator generator) {
        this.generator = generator;
    }
}
