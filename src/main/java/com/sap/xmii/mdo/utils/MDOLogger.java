package com.sap.xmii.mdo.utils;

import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.ITimestampGenerator;
import com.sap.lhcommon.common.LogEntry;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.UniqueIdentifier;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.mdo.core.IMDOInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects entries in memory per instance; each logger gets a fresh unique task id at
 * construction.
 */
public class MDOLogger implements ILogWriter {
  /**
   * Static and unsynchronized, so a change by one thread may not be seen at once by others.
   */
  private static boolean GLOBAL_DEBUG_STATE = false;

  /**
   * Sends an update of the global debug state to the servers
   *
   * @param targetState true to set ON
   * @throws Exception if update failed
   */
  public static final void updateGlobalDebugState(boolean targetState) throws Exception {
    // Only broadcasts the request; it does not change GLOBAL_DEBUG_STATE locally, which happens
    // when setGlobalDebugState is invoked.
    ServiceUpdateMessageSender.getInstance().sendMessage("MDO", "setDebugState", targetState);
  }

  /**
   * Thread-unsafe global debug state setter
   *
   * @param val true to set ON
   */
  public static void setGlobalDebugState(boolean val) {
    GLOBAL_DEBUG_STATE = val;
  }

  /**
   * Getter for global debug state
   *
   * @return current global debug state
   */
  public static boolean isGlobalDebugState() {
    return GLOBAL_DEBUG_STATE;
  }

  private String taskId;
  private IMDOInfo definition;

  private List<LogEntry> entries;
  private LogLevel level;

  private ITimestampGenerator generator = null;

  public MDOLogger(IMDOInfo definition) {
    this.taskId = UniqueIdentifier.makeUniqueIdentifier();
    this.definition = definition;
    this.entries = new ArrayList<LogEntry>();

    // Logging is off unless the definition has debug mode on or the global debug state is set;
    // definition must not be null.
    this.level = LogLevel.DISABLE;
    if (definition.isDebugMode()) {
      level = LogLevel.DEBUG;
    }
  }

  public IMDOInfo getDefinition() {
    return this.definition;
  }

  public String getTaskId() {
    return taskId;
  }

  @Override
  public List<LogEntry> getEntries() {
    // Returns the live list, so callers see later entries and can modify it.
    return entries;
  }

  @Override
  public LogEntry getLastEntry() {
    if (this.entries.isEmpty()) {
      return null;
    }
    return this.entries.get(this.entries.size() - 1);
  }

  @Override
  public LogLevel getLevel() {
    return level;
  }

  public void setLevel(LogLevel level) {
    this.level = level;
  }

  /**
   * Determine if the specified [level] is active. A global debug state of true enables all
   * levels; otherwise the [level] is checked against this logger.
   *
   * @param level the log level to test if active
   * @return true if the [level] is active
   */
  @Override
  public boolean isLevelActive(LogLevel level) {
    // Global debug short-circuits, so with it on every level is logged regardless of this logger's
    // level.
    return isGlobalDebugState() || level.isActive(this);
  }

  @Override
  public boolean isTrace() {
    return false;
  }

  @Override
  public void log(LogLevel level, String message) {
    this.log(level, message, null);
  }

  @Override
  public void log(LogLevel level, String message, boolean force) {
    this.log(level, message, null, force);
  }

  @Override
  public void log(LogLevel level, String message, Throwable e) {
    this.log(level, message, e, false);
  }

  /**
   * force bypasses the level check. An empty message adds nothing, while a throwable still adds
   * its stack trace as a separate entry, so one call can add zero, one or two entries.
   */
  public void log(LogLevel level, String message, Throwable e, boolean force) {
    if (force || isLevelActive(level)) {
      if (!StringUtil.isNullOrEmpty(message)) {
        this.entries.add(new LogEntry(message, level, getTimestamp()));
      }

      if (e != null) {
        this.entries.add(new LogEntry(StringUtil.getStackAsString(e), level, getTimestamp()));
      }
    }
  }

  /**
   * Uses an attached generator when present so entries can share an external clock; otherwise
   * wall-clock milliseconds.
   */
  private long getTimestamp() {
    if (generator != null) {
      return generator.getTimestamp();
    }

    return System.currentTimeMillis();
  }

  @Override
  public void attachTimestampGenerator(ITimestampGenerator generator) {
    this.generator = generator;
  }
}
