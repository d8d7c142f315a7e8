/*
 * Holds one schema-check message for an MDO definition file, together with its file id, full path,
 * definition object and log level, and every field can be changed after construction. toString
 * gives the path followed by the message.
 */
package com.sap.xmii.mdo.utils;

import com.sap.lhcommon.common.LogLevel;
import com.sap.xmii.mdo.core.MDODefinition;

public class MDOSchemaCheckLog {
  private long fileId;
  private String message;
  private LogLevel level;
  private MDODefinition definition;
  private String fullpath;

  public MDOSchemaCheckLog(
      long fileId, String fullpath, MDODefinition definition, LogLevel level, String message) {
    this.message = message;
    this.fileId = fileId;
    this.fullpath = fullpath;
    this.definition = definition;
    this.level = level;
  }

  /**
   * Only fullpath and message are used here, so "/x.mdo" with "missing key" prints "/x.mdo :
   * missing key"; a null path prints as "null".
   */
  @Override
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(fullpath + " : ");
    buf.append(message);
    return buf.toString();
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public LogLevel getLevel() {
    return level;
  }

  public void setLevel(LogLevel level) {
    this.level = level;
  }

  public MDODefinition getDefinition() {
    return definition;
  }

  public void setDefinition(MDODefinition definition) {
    this.definition = definition;
  }

  public long getFileId() {
    return fileId;
  }

  public void setFileId(long fileId) {
    this.fileId = fileId;
  }

  public String getFullpath() {
    return fullpath;
  }

  public void setFullpath(String fullpath) {
    this.fullpath = fullpath;
  }
}
