package com.sap.xmii.bls.executables.actions.logic;

import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.ITimestampGenerator;
import com.sap.lhcommon.common.LogEntry;
import com.sap.lhcommon.common.LogLevel;
import com.sap.xmii.bls.engine.ActionInstance;
import com.sap.xmii.bls.engine.loggers.RunnerLogger;

import java.util.List;

/**
 * A helper class for any accompanying server side execution transactions that need customized
 * logging.
 * The log entries kept only apply to this specific transaction.
 */
public class TransactionLogger implements ILogWriter {

  //The parent logger of the transaction that spawned this instance, which is attached to
  // the action instance from which the transaction was executed
  private ILogWriter parentLogger;

  //The internal logger that keeps track of this transaction's calls
  private ILogWriter logger;

  //the identifying path of the transaction accompanying this logger
  //nesting may occur. these paths are concatenated as nested transactions
  // create new instances
  private final String path;
  //caching the trace state of the base logger
  private final boolean isTrace;

  /**
   * @param transactionName the name of the transaction that is being executed and has this
   *        as its logger
   * @param parent The inherited logger, can be either an {@link ActionInstance} instance or another
   *        {@link TransactionLogger} instance
   */
  public TransactionLogger(final String transactionName, final ILogWriter parent) {
    // An ActionInstance parent is swapped for its base logger, so entries go to the base logger
    // and not to the action.
    ILogWriter base = parent;
    // Only the last path segment is kept, for example "Folder/Sub/Trx" gives "Trx".
    String myTrx = transactionName.substring(transactionName.lastIndexOf('/') + 1);
    if (ActionInstance.class.isAssignableFrom(base.getClass())) {
      ActionInstance action = (ActionInstance) base;
      base = action.getBaseLogger();
    } else if (TransactionLogger.class.isAssignableFrom(base.getClass())) {
      TransactionLogger logger = (TransactionLogger) base;
      // A nested logger prefixes its parent's path, giving labels such as "Outer/Inner".
      myTrx = logger.path + "/" + myTrx;
    }
    this.path = myTrx;
    // The trace flag is read once here, so later changes to the base logger do not affect this
    // instance.
    this.isTrace = base.isTrace();
    this.parentLogger = base;
    this.logger = new RunnerLogger(transactionName, this.parentLogger.getLevel(), isTrace);
  }

  //returns the labeling prefix of this transaction's log messages
  protected String getPath() {
    return "[" + this.path + "] ";
  }

  /**
   * Returns the entries recorded by this transaction's internal logger.
   *
   * @return a List of this logger's entries
   */
  @Override
  public List<LogEntry> getEntries() {
      return this.logger.getEntries();
  }

  //The most recent call is retrieved from the parent logger
  @Override
  public LogEntry getLastEntry() {
      return this.parentLogger.getLastEntry();
  }

  @Override
  public LogLevel getLevel() {
      return this.parentLogger.getLevel();
  }

  @Override
  public boolean isLevelActive(LogLevel level) {
      return this.parentLogger.isLevelActive(level);
  }

  @Override
  public void log(LogLevel level, String message) {
      log(level, message, false);
  }

  @Override
  public void log(LogLevel level, String message, boolean force) {
      // Without trace or force, the message is dropped by both loggers.
      if (this.isTrace || force) {
          //Only in trace mode or when forced: delegate to the parent logger and record
          // the message internally, both with the path prefix
          this.parentLogger.log(level, getPath() + message, force);
          this.logger.log(level, getPath() + message, force);
      }
  }

  /**
   * Messages with a throwable are always written, whatever the trace flag.
   */
  @Override
  public void log(LogLevel level, String message, Throwable e) {
      this.parentLogger.log(level, getPath() + message, e);
      this.logger.log(level, getPath() + message, e);
  }

  @Override
  public boolean isTrace() {
      return this.isTrace;
  }

  //the timestamp generator is forwarded to the parent logger
  @Override public void attachTimestampGenerator(final ITimestampGenerator generator) {
    if (this.parentLogger != null) {
      this.parentLogger.attachTimestampGenerator(generator);
    }
  }

}
