/*
 * Carries one MDO log record (ids, task id, level, text and timestamp) as a mutable bean. The
 * Throwable constructor flattens an exception's cause chain into one text line, and
 * setLogLevel(int) converts a numeric level through LogLevel.getEnumValue.
 */
package com.sap.xmii.mdo.utils;

import com.sap.lhcommon.common.LogLevel;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class MDOLogInfo {
  /**
   * Neither argument constructor sets id or timestamp, so they stay 0 and null until their setters
   * are called.
   */
  private long id;
  private long fileId;
  private Timestamp timestamp;
  private LogLevel logLevel;
  private String logEntry;
  private String taskId;

  public MDOLogInfo() {}

  public MDOLogInfo(long fileId, String taskId, LogLevel level, String entry) {
    this.fileId = fileId;
    this.taskId = taskId;
    this.logLevel = level;
    this.logEntry = entry;
  }

  /**
   * The entry text starts with the top message and adds ", caused by X" for each cause in turn.
   * For example, A caused by B caused by C gives "A, caused by B, caused by C". A null entry
   * leaves logEntry null.
   */
  public MDOLogInfo(long fileId, String taskId, LogLevel level, Throwable entry) {
    this.fileId = fileId;
    this.taskId = taskId;
    this.logLevel = level;

    if (entry != null) {
      this.logEntry = entry.getMessage();
      List<String> msgs = new ArrayList<String>();
      Throwable parent = entry.getCause();

      while (parent != null) {
        msgs.add(parent.getMessage());
        parent = parent.getCause();
      }

      for (String message : msgs) {
        logEntry += ", caused by " + message;
      }
    }
  }

  public long getFileId() {
    return this.fileId;
  }

  public void setFileId(long fileId) {
    this.fileId = fileId;
  }

  public long getId() {
    return this.id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public Timestamp getTimestamp() {
    return this.timestamp;
  }

  public void setTimestamp(Timestamp timestamp) {
    this.timestamp = timestamp;
  }

  public LogLevel getLogLevel() {
    return this.logLevel;
  }

  public void setLogLevel(LogLevel logLevel) {
    this.logLevel = logLevel;
  }

  public String getLogEntry() {
    return this.logEntry;
  }

  public void setLogEntry(String message) {
    this.logEntry = message;
  }

  public void setLogLevel(int iLogLevel) {
    LogLevel level = LogLevel.getEnumValue(iLogLevel);
    this.setLogLevel(level);
  }

  public String getTaskId() {
    return taskId;
  }

  public void setTaskId(String taskId) {
    this.taskId = taskId;
  }
}
