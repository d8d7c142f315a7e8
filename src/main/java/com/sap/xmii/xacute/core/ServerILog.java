/*
 * Adapts ILog to the system Logger by passing each message on to the method of the same level.
 */
package com.sap.xmii.xacute.core;

import com.sap.xmii.system.Logger;

public class ServerILog implements ILog {
  /**
   * Replaced in the constructor by a logger named logName.
   */
  private Logger LOG = new Logger("ServerILog");

  public ServerILog(String logName) {
    LOG = new Logger(logName);
  }

  public void debug(Object message) {
    LOG.debug(message);
  }

  public void info(Object message) {
    LOG.info(message);
  }

  public void warn(Object message) {
    LOG.warn(message);
  }

  public void error(Object message) {
    LOG.error(message);
  }

  public void fatal(Object message) {
    LOG.fatal(message);
  }

  /**
   * Both checks return true whatever the Logger's level, so callers that gate on them always build
   * their messages.
   */
  public boolean isDebugEnabled() {
    return true;
  }

  public boolean isInfoEnabled() {
    return true;
  }

}
