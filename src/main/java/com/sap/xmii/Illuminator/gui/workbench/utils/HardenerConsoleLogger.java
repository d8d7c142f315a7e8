package com.sap.xmii.Illuminator.gui.workbench.utils;

import com.sap.lhcommon.common.LogLevel;
import com.sap.security.hardener.log.Logging;

/**
 * Console logger for the XML hardener.
 */

public class HardenerConsoleLogger extends Logging {
  private LogLevel logLevel = LogLevel.ERROR;


  /**
   * Level is compared by int value: debug prints only at DEBUG or lower, info at INFO or lower.
   */
  public HardenerConsoleLogger(LogLevel l) {
    logLevel = l;
  }

  /**
   * Log a debug message
   * @param arg0
   */
  public void debug(Object arg0) {
    if (isDebugEnabled()) {
      System.out.println("[XMLHardener_DEBUG]: " + arg0);
    }
  }

  /**
   * Log an exception (throwable) at the debug level
   * @param arg0
   * @param arg1
   */
  public void debug(Object arg0, Throwable arg1) {
    if (isDebugEnabled()) {
      System.out.println("[XMLHardener_DEBUG]: " + arg0 + " " + arg1);
    }
  }

  /**
   * Log an error message
   * @param arg0
   */
  public void error(Object arg0) {
    // Error, fatal and warn messages always print, whatever the level.
    System.out.println("[XMLHardener_ERROR]: " + arg0);
  }

  /**
   * Log an exception (throwable) at the error level
   * @param arg0
   * @param arg1
   */
  public void error(Object arg0, Throwable arg1) {
    System.out.println("[XMLHardener_ERROR]: " + arg0 + " " + arg1);
    // The throwable forms also print the stack trace; a null throwable throws here after the
    // message prints.
    arg1.printStackTrace();
  }

  /**
   * Log a fatal message
   * @param arg0
   */
  public void fatal(Object arg0) {
    System.out.println("[XMLHardener_FATAL]: " + arg0);
  }

  /**
   * Log an exception (throwable) at the fatal level
   * @param arg0
   * @param arg1
   */
  public void fatal(Object arg0, Throwable arg1) {
    System.out.println("[XMLHardener_FATAL]: " + arg0 + " " + arg1);
    arg1.printStackTrace();
  }

  public Logging getLogger(String arg0) {
    // Every named logger shares this instance and its level.
    return this;
  }

  public void info(Object arg0) {
    if (isInfoEnabled()) {
      System.out.println("[XMLHardener_INFO]: " + arg0);
    }
  }

  public boolean isDebugEnabled() {
    //print out debug entries only if log level debug is set
    return (logLevel.getIntValue()) <= (LogLevel.DEBUG.getIntValue());
  }

  public boolean isInfoEnabled() {
    //print out info entries if log level info or debug is set
    return (logLevel.getIntValue()) <= (LogLevel.INFO.getIntValue());
  }

  /**
   * Learning-mode entries are dropped.
   */
  public void learningModeLog(Object arg0) {

  }

  /**
   * Log a warning message
   * @param arg0
   */
  public void warn(Object arg0) {
    System.out.println("[XMLHardener_WARN]: " + arg0);
  }

  /**
   * Log an exception (throwable) at the warning level
   * @param arg0
   * @param arg1
   */
  public void warn(Object arg0, Throwable arg1) {
    System.out.println("[XMLHardener_WARN]: " + arg0 + " " + arg1);
    arg1.printStackTrace();
  }

  public void setLogLevel(LogLevel level) {
    this.logLevel = level;
  }

  public LogLevel getLogLevel() {
    return logLevel;
  }

}
