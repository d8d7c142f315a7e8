/*
 * Represents one run of a transaction: it resolves the run identifiers, splits the transaction's
 * properties into input and output definitions, and loads request parameters into a VariableCache.
 * run() then either executes on the calling thread or posts a persistent JMS request for later
 * execution. execute() builds a mock HTTP request and session, hands a TransactionInstanceCaller
 * to TransactionThreadManager or calls it inline, then gathers outputs, logs statistics and
 * persists according to policy. While the run is in progress, checkState is called for each node
 * to stop at breakpoints, apply queued debug commands and raise termination. getDisplayedOutput
 * turns the collected outputs, log entries or status into bytes and caches them.
 */
package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.DescribedVariantData;
import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.ITimestampGenerator;
import com.sap.lhcommon.common.LogEntry;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.exceptions.EvaluationException;
import com.sap.lhcommon.mock.servlet.MockHttpServletRequest;
import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.bls.engine.cache.TransactionManagerUtils;
import com.sap.xmii.bls.engine.dao.TransactionManagerDAO;
import com.sap.xmii.bls.engine.debugging.Breakpoint;
import com.sap.xmii.bls.engine.debugging.BreakpointImage;
import com.sap.xmii.bls.engine.debugging.DebugSessionManager;
import com.sap.xmii.bls.engine.debugging.commands.DebugCommand;
import com.sap.xmii.bls.engine.debugging.commands.DebugCommandType;
import com.sap.xmii.bls.engine.debugging.commands.IDebugCommand;
import com.sap.xmii.bls.engine.exceptionhandling.ExceptionPayload;
import com.sap.xmii.bls.engine.loggers.RunnerLogger;
import com.sap.xmii.bls.exceptions.InvalidCollectionException;
import com.sap.xmii.bls.exceptions.InvalidTransactionException;
import com.sap.xmii.bls.exceptions.ParameterValidationException;
import com.sap.xmii.bls.exceptions.PersistenceException;
import com.sap.xmii.bls.exceptions.TransactionDebugException;
import com.sap.xmii.bls.exceptions.TransactionRunException;
import com.sap.xmii.bls.exceptions.TransactionTerminationException;
import com.sap.xmii.bls.gui.workbench.core.ActionState;
import com.sap.xmii.bls.sdk.IAccompanimentData;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.PersistenceType;
import com.sap.xmii.bls.sdk.TransactionStates;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.bls.util.DefaultTimestampGenerator;
import com.sap.xmii.bls.util.TransactionUtils;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.common.RemoteServiceConnection;
import com.sap.xmii.monitoring.MonitoringDataManager;
import com.sap.xmii.scheduler.JMSUtilities;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.util.XMLValidator;
import com.sap.xmii.xacute.actions.file.DBFileActionHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.jms.DeliveryMode;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

/**
 * No method here is synchronized and no field is volatile. Fields such as terminate,
 * breakOnNextAction and commands are written by public methods (terminateInstance, processCommand)
 * as well as read by checkState during execution.
 */
public class TransactionInstance
  implements ITransactionInstance
{
  public static final boolean DEBUG_FLAG = false;
  /**
   * When false, execute always calls the TransactionInstanceCaller on the current thread, and
   * isActionThreading returns false without asking TransactionThreadManager.
   */
  public static boolean USE_THREADING = true;
  /**
   * With threading on, this flag makes a thread whose name starts with "mii-trx" run the caller
   * inline instead of submitting another task. When false, every run is submitted to the thread
   * manager.
   */
  public static boolean ONETHREAD = true;
  
  /**
   * Server-side logger for operational messages. It is separate from the logger field, whose
   * entries belong to this run and can be returned to the caller by getDisplayedOutput.
   */
  private Logger LOG = new Logger(TransactionInstance.class, LogCategory.EVENT);
  
  private static final String TEXT_CONTEXT_TYPE = "text/xml";
  private static final String IMAGE_CONTEXT_TYPE = "image";
  public static final int PRODUCTION_MODE = 0;
  public static final int DEBUG_MODE = 1;
  public static final int VERBOSE_MODE = 2;
  private static final int TIMES_TO_KEEP = 10;
  private final long transactionId;
  /**
   * Root and parent ids fall back to this run's own id when the runtime image carries -1, so a
   * top-level run is its own root and parent.
   */
  private final long rootTransactionId;
  private final long parentTransactionId;
  /**
   * Named per-run objects. Each is disposed when it is replaced or removed, and all remaining ones
   * are disposed in the finally block of execute.
   */
  private NamedSet<IAccompanimentData> accompanimentData;
  private final User user;
  /**
   * Changed through changeStatus, except on the parameter-validation failure path in
   * loadParameters, which writes it directly.
   */
  private TransactionStates status;
  protected final PersistenceType persistence;
  /**
   * Both stay null until a successful execute with a non-null outputParam. outputs holds every
   * output definition with its final value; selectedOutputs is the subset that getDisplayedOutput
   * renders.
   */
  private NamedSet<DescribedVariantData> outputs;
  private NamedSet<DescribedVariantData> selectedOutputs;
  private NamedSet<DescribedVariantData> inputDefs;
  private NamedSet<DescribedVariantData> outputDefs;
  /**
   * May be null. isLevelActive, isTrace, getLevel, getEntries and getLastEntry return defaults in
   * that case. testValueWithXSD replaces it with a fresh RunnerLogger when validation fails.
   */
  private ILogWriter logger;
  /**
   * Set by terminateInstance or by a TERMINATE debug command. checkState turns it into a
   * TransactionTerminationException at the next node.
   */
  private boolean terminate;
  private String terminatingUser;
  private String terminatingReason;
  private String statusMessage;
  /**
   * Execution time in milliseconds taken from the caller's result. It stays -1 when no result with
   * a duration arrives, and is set to 0 on the input-validation failure path.
   */
  private long duration;
  /**
   * Chooses the path in run() and the initial status: RUNNING for synchronous runs, PENDING for
   * queued ones.
   */
  private final boolean sync;
  private final long expiration;
  private final boolean debuggable;
  private Cookie[] cookies;
  private boolean isTemp;
  /**
   * Only ADVANCED_DEBUG gives the parsing and parameter-loading steps a logger; every other runner
   * passes null to the parser.
   */
  private RunnerType runner;
  private Transaction transaction;
  /**
   * Created in execute from the mock request, so it is null until execution starts.
   */
  private LocalServiceConnection localConnection;
  /**
   * Built in the constructor before parameters are loaded. Every variable accessor below throws
   * InvalidVariableException while it is null.
   */
  private VariableCache variables;
  private String serverUrl;
  private String origTrxPath;
  /**
   * "*" selects every output automatically; any other name selects that single output definition.
   * null skips output collection entirely, and an empty string makes getDisplayedOutput ignore the
   * selected outputs.
   */
  private String outputParam;
  private String contentType;
  private boolean isBinary;
  private String charSet;
  /**
   * Set by setBinaryTooLarge, which also marks the run FAILED.
   */
  private boolean binIsTooLarge;
  private EventTimer startTime;
  private EventTimer loadDuration;
  /**
   * Started just before and paused just after each parsing call, so it accumulates parse time
   * only. Its string form appears in the statistics line logged by execute.
   */
  protected EventTimer parseDuration;
  /**
   * When true, getDisplayedOutput returns the collected log entries for failed runs and for runs
   * with no selected output.
   */
  private final boolean postLogOutputs;
  /**
   * Cache for getDisplayedOutput. A non-null value is computed once and returned unchanged
   * afterwards; a null result is recomputed on the next call.
   */
  private byte[] binaryResult;
  /**
   * Loaded only for debuggable runs, by fileId and user name, and replaced whenever a RELOAD_BREAK
   * command runs.
   */
  private List<Breakpoint> breakpoints;
  private long fileId;
  /**
   * Milliseconds checkState waits at a break for a debug command before it treats the session as
   * abandoned.
   */
  private long breakpointTimeout;
  /**
   * Once true, checkState stops evaluating breakpoints for the rest of the run.
   */
  protected boolean abandoned;
  /**
   * Created in execute for debuggable runs only. Before that, and in non-debuggable runs,
   * processCommand can only log that it has no queue.
   */
  private LinkedBlockingQueue<IDebugCommand> commands;
  /**
   * One image per breakpoint actually hit, with wait start, wait end and the abandoned flag.
   * Created lazily on the first hit.
   */
  private ArrayList<BreakpointImage> breakpointHistory;
  private boolean storeOutput;
  private boolean legacy;
  /**
   * Names of actions that have already reported initialization through actionInitialized.
   */
  private Set<String> actionInitializationSet;
  /**
   * Both collections are created lazily on the first logged time. execute logs their slowest
   * entries and may push them to the database.
   */
  private EventTimerCollection actionTimes;
  private EventTimerCollection linkTimes;
  private Calendar start;
  private final boolean pushPerformanceToDB;
  /**
   * Raw request parameter map as received. lookupHiddenValue searches it by exact key.
   */
  private Map<String,VariantData> parameters;
  private HttpSession session;
  /**
   * Future of the run submitted to TransactionThreadManager. It stays null when the caller runs
   * inline, which turns hardTerminate into a no-op.
   */
  private Future<Object> task = null;
  /**
   * When true, terminateInstance also calls hardTerminate(), which blocks the terminating thread
   * while it waits for and cancels the task.
   */
  public boolean hardTerminate = true;
  /**
   * These three names form the chain printed by getThreadTree; each setter also reports its name
   * to TransactionManager for known ids.
   */
  private String managedThreadName = null;
  
  private String trxThreadName = null;
  private String actionThreadName = null;
  
  /**
   * Each parse step runs between parseDuration.start() and pause(). The VariableCache is filled in
   * this order: request parameters, then local properties, transaction properties and globals. A
   * validation failure of an XML parameter surfaces as InvalidTransactionException carrying the
   * validation message; any other failure uses the key "BLS_INVALID_TRANSACTION".
   */
  public TransactionInstance(TransactionRuntimeImage instanceImage, Transaction transaction, ILogWriter logger, boolean loadServerSideProperties, EventTimer startTime, EventTimer loadDuration, EventTimer parseDuration, boolean pushPerformance)
    throws InvalidTransactionException
  {
    this.start = new GregorianCalendar();
    
    this.startTime = startTime;
    this.loadDuration = loadDuration;
    this.parseDuration = parseDuration;
    try
    {
      this.transactionId = instanceImage.getTransactionId();
      this.debuggable = instanceImage.allowBreaks();
      // -1 means the image has no root. For example, an image with id 42 and root -1 gives
      // rootTransactionId 42.
      if (instanceImage.getRootTransactionId() != -1L) {
        this.rootTransactionId = instanceImage.getRootTransactionId();
      } else {
        this.rootTransactionId = this.transactionId;
      }
      if (instanceImage.getParentTransactionId() != -1L) {
        this.parentTransactionId = instanceImage.getParentTransactionId();
      } else {
        this.parentTransactionId = this.transactionId;
      }
      this.pushPerformanceToDB = pushPerformance;
      
      this.inputDefs = new NamedSet();
      this.outputDefs = new NamedSet();
      this.user = instanceImage.getUser();
      this.storeOutput = instanceImage.getStoreOutput();
      this.accompanimentData = new NamedSet();
      this.logger = logger;
      // The constructor attaches the shared timestamp generator to the inner logger only. The
      // attachTimestampGenerator method of this class does not store the generators passed to it.
      if (this.logger != null) {
        this.logger.attachTimestampGenerator(DefaultTimestampGenerator.INSTANCE);
      }
      this.expiration = instanceImage.getExpiration();
      this.sync = instanceImage.isSync();
      this.serverUrl = instanceImage.getServerUrl();
      // A synchronous run is about to execute on this thread, so it starts as RUNNING. A queued
      // run starts as PENDING until doAsync sets the final state.
      if (this.sync) {
        changeStatus(TransactionStates.RUNNING, "TRANSACTION PENDING EXECUTION");
      } else {
        changeStatus(TransactionStates.PENDING, "TRANSACTION PENDING EXECUTION");
      }
      this.runner = instanceImage.getRunner();
      
      this.terminate = false;
      this.terminatingUser = null;
      this.terminatingReason = null;
      this.duration = -1L;
      this.outputs = null;
      this.transaction = transaction;
      this.outputParam = instanceImage.getOutputParameter();
      this.contentType = instanceImage.getOutputContentType();
      this.charSet = instanceImage.getCharSet();
      this.isBinary = instanceImage.isOutputBinary();
      this.binIsTooLarge = false;
      this.postLogOutputs = instanceImage.logsToBePosted();
      this.binaryResult = null;
      this.breakpoints = null;
      this.breakpointHistory = null;
      this.breakpointTimeout = instanceImage.getBreakpointTimeout();
      this.abandoned = false;
      this.commands = null;
      ILogWriter parserLogger = null;
      // Passing this routes parser messages through log(), which also posts them to the debug
      // session when breaks are allowed.
      if (getRunner() == RunnerType.ADVANCED_DEBUG) {
        parserLogger = this;
      }
      this.legacy = false;
      this.parseDuration.start();
      NamedSet<TransactionAttribute> attributes = transaction.getAttributes(parserLogger);
      this.parseDuration.pause();
      // Legacy mode is off unless the transaction declares the LegacyProcessingMode attribute.
      if (attributes.contains("LegacyProcessingMode"))
      {
        TransactionAttribute attr = attributes.get("LegacyProcessingMode");
        this.legacy = attr.getValue().booleanValue();
      }
      this.parseDuration.start();
      NamedSet<TransactionProperty> properties = transaction.getTransactionProperties(parserLogger);
      this.parseDuration.pause();
      // Read-only properties become output definitions and all others input definitions; null
      // entries are skipped.
      for (int i = 0; i < properties.size(); i++)
      {
        TransactionProperty property = properties.get(i);
        if (property != null) {
          if (property.isReadOnly()) {
            this.outputDefs.add(property.getDescribedValue());
          } else {
            this.inputDefs.add(property.getDescribedValue());
          }
        }
      }
      this.cookies = instanceImage.getCookies();
      this.isTemp = instanceImage.isTemp();
      // Without an original path, the name minus a trailing ".trx" is used. For example,
      // "Folder/Demo.trx" becomes "Folder/Demo", while "Folder/Demo" stays as it is.
      if (!StringUtil.isNullOrEmpty(instanceImage.getOriginalPath())) {
        this.origTrxPath = instanceImage.getOriginalPath();
      } else {
        String name = instanceImage.getTransactionName();
        if (name.endsWith(".trx")) {
          name = name.substring(0, name.length() - 4);
        }
        this.origTrxPath = name;
      }
      // Breakpoints are keyed by file id. When the transaction has none (-1), the id is looked up
      // by path for this user; if no file is found, fileId stays -1.
      if (allowBreaks())
      {
        this.fileId = transaction.getFileId();
        if (this.fileId == -1L)
        {
          DBFile file = TransactionManagerUtils.getFile(this.origTrxPath, false, this.user);
          if (file != null) {
            this.fileId = file.getFileId();
          }
        }
        reloadBreakpoints();
      }
      // The cache must exist before loadParameters, because setVariable throws while variables is
      // null.
      this.variables = new VariableCache(this);
      loadParameters(instanceImage.getParameters());
      // loadParameters stores typed copies in Transaction variables, while setParameters keeps the
      // raw map for lookupHiddenValue.
      setParameters(instanceImage.getParameters());
      this.parseDuration.start();
      transaction.addLocalPropertiesToVariables(parserLogger, this, this.variables);
      transaction.addTransactionPropertiesToVariables(parserLogger, this, this.variables);
      TransactionManager.addGlobalsToVariables(parserLogger, this, this.variables);
      this.parseDuration.pause();
      // Without server-side properties, persistence is NEVER_PERSIST, so the persistence switch at
      // the end of execute does nothing.
      if (loadServerSideProperties) {
        this.persistence = instanceImage.getPersistence();
      } else {
        this.persistence = PersistenceType.NEVER_PERSIST;
      }
      this.actionInitializationSet = new HashSet();
    }
    catch (ParameterValidationException e)
    {
      throw new InvalidTransactionException("XML Validation Error. Refer Note:1802133 for more details.", e);
    }
    catch (Exception e)
    {
      throw new InvalidTransactionException("BLS_INVALID_TRANSACTION", e);
    }
  }
  
  public long getTransactionId()
  {
    return this.transactionId;
  }
  
  public long getRootTransactionId()
  {
    return this.rootTransactionId;
  }
  
  public long getParentTransactionId()
  {
    return this.parentTransactionId;
  }
  
  public String getTransactionName()
  {
    return this.transaction.getName();
  }
  
  public User getUser()
  {
    return this.user;
  }
  
  public TransactionStates getStatus()
  {
    return this.status;
  }
  
  public String getStatusDetails()
  {
    return this.statusMessage;
  }
  
  public boolean isSync()
  {
    return this.sync;
  }
  
  public long getExpiration()
  {
    return this.expiration;
  }
  
  public long getBreakpointTimeout()
  {
    return this.breakpointTimeout;
  }
  
  public long getDuration()
  {
    return this.duration;
  }
  
  public String getServerUrl()
  {
    return this.serverUrl;
  }
  
  public PersistenceType getPersistence()
  {
    return this.persistence;
  }
  
  public boolean allowBreaks()
  {
    return this.debuggable;
  }
  
  public RunnerType getRunner()
  {
    return this.runner;
  }
  
  public NamedSet<IAccompanimentData> getAllAccompanimentData()
  {
    return this.accompanimentData;
  }
  
  public boolean isOutputBinary()
  {
    return this.isBinary;
  }
  
  /**
   * With no logger this returns false, so non-forced log calls write nothing.
   */
  public boolean isLevelActive(LogLevel level)
  {
    if (this.logger != null) {
      return this.logger.isLevelActive(level);
    }
    return false;
  }
  
  public void debuggerlog(String message) {}
  
  public void log(LogLevel level, String message)
  {
    log(level, message, false);
  }
  
  public void log(LogEntry entry)
  {
    if (entry != null) {
      log(entry.getLevel(), entry.getMessage(), entry.forced());
    }
  }
  
  /**
   * A message is written when its level is active or when it is forced. In debuggable runs the
   * same text is also posted to the debug session for this transaction id.
   */
  public void log(LogLevel level, String message, boolean force)
  {
    if ((isLevelActive(level)) || (force))
    {
      this.logger.log(level, message, force);
      if (allowBreaks()) {
        DebugSessionManager.postLog(getTransactionId(), level, message);
      }
    }
  }
  
  /**
   * This variant has no force flag and writes only at active levels. The debug session receives
   * the message text but not the Throwable.
   */
  public void log(LogLevel level, String message, Throwable error)
  {
    if (isLevelActive(level))
    {
      this.logger.log(level, message, error);
      if (allowBreaks()) {
        DebugSessionManager.postLog(getTransactionId(), level, message);
      }
    }
  }
  
  public boolean isTrace()
  {
    if (this.logger != null) {
      return this.logger.isTrace();
    }
    return false;
  }
  
  public LogLevel getLevel()
  {
    if (this.logger != null) {
      return this.logger.getLevel();
    }
    return LogLevel.DISABLE;
  }
  
  public List<LogEntry> getEntries()
  {
    if (this.logger != null) {
      return this.logger.getEntries();
    }
    return null;
  }
  
  public LogEntry getLastEntry()
  {
    if (this.logger != null) {
      return this.logger.getLastEntry();
    }
    return null;
  }
  
  public void attachTimestampGenerator(ITimestampGenerator tsg) {}
  
  /**
   * A synchronous run executes on the calling thread and may throw TransactionRunException.
   * doAsync never throws; it reports send failures through the status.
   */
  public void run()
    throws TransactionRunException
  {
    if (this.sync) {
      execute();
    } else {
      doAsync();
    }
  }
  
  /**
   * Prefixes the message with the transaction id and maps the level onto LOG. For example, INFO
   * "done" for id 7 logs "[Transaction: 7] done" at info. Levels not listed, such as TRACE, are
   * logged as errors.
   */
  public void logToNetWeaver(LogLevel level, String message)
  {
    String msg = new StringBuilder().append("[Transaction: ").append(getTransactionId()).append("] ").append(message).toString();
    switch (level)
    {
    case DEBUG: 
      LOG.debug(msg);
      break;
    case INFO: 
      LOG.info(msg);
      break;
    case WARN: 
      LOG.warn(msg);
      break;
    case ERROR: 
      LOG.error(msg);
      break;
    case FATAL: 
      LOG.fatal(msg);
      break;
    default: 
      LOG.error(msg);
    }
  }
  
  /**
   * Sends a persistent, priority-5 ObjectMessage holding a JMSTransactionPayload to the queue
   * "jmsQueues/XMIITransactionRequest". The final status is PENDING after a successful send or
   * FAILED with the exception message, and it is applied once, after the finally block.
   */
  private void doAsync()
  {
    String stateInfo = null;
    TransactionStates state = getStatus();
    
    QueueConnectionFactory queueFactory = null;
    Queue queue = null;
    QueueConnection queueConnection = null;
    QueueSession queueSession = null;
    QueueSender queueSender = null;
    try
    {
      // The logger is used directly here, without a null check.
      boolean isDebug = this.logger.isLevelActive(LogLevel.DEBUG);
      if (isDebug) {
        this.logger.log(LogLevel.DEBUG, "Starting ASync request.");
      }
      queueFactory = JMSUtilities.getQueueFactory();
      queue = JMSUtilities.getQueue("jmsQueues/XMIITransactionRequest");
      if (isDebug) {
        this.logger.log(LogLevel.DEBUG, "Got queue.");
      }
      queueConnection = queueFactory.createQueueConnection();
      if (isDebug) {
        this.logger.log(LogLevel.DEBUG, "Starting Connection. ");
      }
      queueConnection.start();
      if (isDebug) {
        this.logger.log(LogLevel.DEBUG, "Started Connection.");
      }
      queueSession = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
      if (isDebug) {
        this.logger.log(LogLevel.DEBUG, "Session created.");
      }
      queueSender = queueSession.createSender(queue);
      if (isDebug) {
        this.logger.log(LogLevel.DEBUG, "Created sender connection details.");
      }
      ObjectMessage message = queueSession.createObjectMessage();
      if (isDebug) {
        this.logger.log(LogLevel.DEBUG, "Created message.");
      }
      if (isDebug) {
        this.logger.log(LogLevel.DEBUG, "Initialized transaction image.");
      }
      // The image is rebuilt from this instance. getParameters supplies the current values of the
      // input variables, so the receiver gets parameters already converted to their defined types
      // rather than the raw request map.
      TransactionRuntimeImage instance = new TransactionRuntimeImage(getTransactionName(), getPersistence(), getStoreOutput(), getParameters(), getExpiration(), getBreakpointTimeout(), allowBreaks(), getCookies(), getUser(), getLevel(), isTemp(), getRunner(), getServerUrl(), getOriginalPath(), getOutputParameter(), getOutputContentType(), isOutputBinary(), getCharSet(), isSync(), logsToBePosted(), getRootTransactionId(), getParentTransactionId());
      
      // Carries this id over, so the asynchronous execution reports under the same transaction id.
      instance.setTransactionId(getTransactionId());
      JMSTransactionPayload payload = new JMSTransactionPayload(getTransactionId(), instance, getUser());
      if (isDebug) {
        this.logger.log(LogLevel.DEBUG, "Initialized transaction image.");
      }
      message.setObject(payload);
      if (isDebug) {
        this.logger.log(LogLevel.DEBUG, "Setting message payload.");
      }
      queueSender.setDeliveryMode(DeliveryMode.PERSISTENT);
      queueSender.setPriority(5);
      if (isDebug) {
        this.logger.log(LogLevel.DEBUG, "Sending message.");
      }
      queueSender.send(message);
      if (isDebug) {
        this.logger.log(LogLevel.DEBUG, "Message sent");
      }
      state = TransactionStates.PENDING;
      stateInfo = "TRANSACTION PENDING EXECUTION";
    }
    catch (Exception x)
    {
      log(LogLevel.FATAL, "TRANSACTION EXECUTION FAILED", x);
      state = TransactionStates.FAILED;
      stateInfo = x.getMessage();
    }
    finally
    {
      // The session is closed before its connection. A failure while closing replaces the state
      // with FAILED even after a successful send.
      try
      {
        if (queueSession != null) {
          queueSession.close();
        }
        if (queueConnection != null) {
          queueConnection.close();
        }
      }
      catch (Exception x)
      {
        log(LogLevel.FATAL, "TRANSACTION EXECUTION FAILED", x);
        state = TransactionStates.FAILED;
        stateInfo = x.getMessage();
      }
    }
    changeStatus(state, stateInfo);
  }
  
  /**
   * Loads the schema text through DBFileActionHandler from the URL-decoded uri, turns the schema
   * and the value's string form into UTF-8 StreamSources, and validates one against the other. Any
   * failure becomes a ParameterValidationException naming the value and the schema text; the text
   * is null if loading failed.
   */
  public void testValueWithXSD(VariantData value, String uri, String paramName)
    throws ParameterValidationException, DataConversionException
  {
    String contents = null;
    try
    {
      contents = DBFileActionHandler.loadString(WebUtil.decode(uri));
      XMLValidator validator = new XMLValidator();
      Source xsdSource = convertToStream(contents);
      Source xmlSource = convertToStream(value.stringValue());
      validator.validateAgainstXSD(xsdSource, xmlSource);
    }
    catch (Exception e)
    {
      // From here on this instance logs into the new RunnerLogger at ERROR level, so getEntries no
      // longer returns entries collected before the failure.
      this.logger = new RunnerLogger(getTransactionName(), LogLevel.ERROR, true);
      StringBuffer buffer = new StringBuffer();
      buffer.append("XML Validation Error. Refer Note:1802133 for more details.");
      buffer.append("\n");
      buffer.append(new StringBuilder().append("Error while validating XML:: ").append(value.stringValue()).append(" against XSD :: ").append(contents).toString());
      buffer.append(e.getMessage());
      this.logger.log(LogLevel.ERROR, buffer.toString());
      
      this.LOG.error(new StringBuilder().append("Error while validating XML against XSD : ").append(e.getMessage()).toString());
      throw new ParameterValidationException(new StringBuilder().append("Error while validating XML:: ").append(value.stringValue()).append(" against XSD :: ").append(contents).toString(), e);
    }
  }
  
  /**
   * Matches request keys to input definitions without regard to case by comparing English
   * upper-case forms. For example, the key "quantity" fills definition "Quantity" as variable
   * Transaction.Quantity. Each value is converted to the definition's type and stored with force.
   * Definitions with no matching key keep their defaults, and unmatched keys are logged as
   * warnings.
   */
  private void loadParameters(Map<String,VariantData> parameters)
    throws ParameterValidationException
  {
    Set<String> usedParameters = new HashSet();
    Map<String,String> parameterNameLookup = new HashMap();
    NamedSet<TransactionProperty> properties = null;
    ILogWriter parserLogger = null;
    // Unlike the constructor, this passes the inner logger rather than this instance, so these
    // messages are not posted to the debug session.
    if (this.runner == RunnerType.ADVANCED_DEBUG) {
      parserLogger = this.logger;
    }
    try
    {
      properties = this.transaction.getTransactionProperties(parserLogger);
    }
    catch (InvalidCollectionException e)
    {
      this.LOG.error("Unable to get properties from the transaction", e);
    }
    // If two keys differ only by case, the one iterated last replaces the earlier one in this
    // lookup.
    for (String paramName : parameters.keySet()) {
      parameterNameLookup.put(paramName.toUpperCase(Locale.ENGLISH), paramName);
    }
    for (DescribedVariantData param : this.inputDefs)
    {
      VariantData value = null;
      String trueName = param.getName();
      String paraName = trueName.toUpperCase(Locale.ENGLISH);
      String httpParamName = parameterNameLookup.get(paraName);
      // null is added when nothing matches; it never equals a request key, so it does not affect
      // the unused-key warnings.
      usedParameters.add(httpParamName);
      VariantDataTypes originalType = param.getType();
      if (httpParamName != null)
      {
        value = parameters.get(httpParamName);
        TransactionProperty property = null;
        try
        {
          String uri;
          String elem;
          // Only XML-typed inputs whose property enables schema validation and names both a schema
          // URI and an element are validated.
          if ((properties != null) && (originalType == VariantDataTypes.XML))
          {
            // The property is looked up by the request key's spelling, not by the definition name.
            property = properties.get(httpParamName);
            if (property != null)
            {
              if (property.getSchemaValidation())
              {
                uri = property.getSchemaUri();
                elem = property.getSchemaElement();
                if ((!StringUtil.isNullOrEmpty(uri)) && (!StringUtil.isNullOrEmpty(elem)))
                {
                  if (parserLogger != null) {
                    parserLogger.log(LogLevel.DEBUG, new StringBuilder().append("Parameter has an XSD [").append(param.getName()).append("] URI: '").append(uri).append("', Element: ").append(elem).toString());
                  }
                  testValueWithXSD(value, uri, param.getName());
                }
              }
            }
            else {
              log(LogLevel.WARN, new StringBuilder().append("No property for ").append(httpParamName).append(" was found for transaction : ").append(getOriginalPath()).toString());
            }
          }
        }
        catch (ParameterValidationException e)
        {
          try
          {
            TransactionManager.registerInstance(this);
            this.status = TransactionStates.FAILED;
            this.statusMessage = TransactionStates.FAILED.getName();
            this.duration = 0L;
            TransactionManager.finalizeInstance(this);
          }
          catch (PersistenceException ex) {}
          throw new ParameterValidationException("XML Validation Error. Refer Note:1802133 for more details.", e);
        }
        catch (Exception e)
        {
          log(LogLevel.WARN, new StringBuilder().append("Could not create parameter value for: ").append(param.getName()).append(" for transaction : ").append(getOriginalPath()).toString(), e);
        }
      }
      if (value != null)
      {
        try
        {
          // Conversion happens in place, with the flag set to true. For example, a STRING "5"
          // arriving for an INTEGER definition is changed to INTEGER before it is stored.
          if (value.getType() != originalType) {
            value.changePrimaryType(originalType, true);
          }
          if (!setVariable(new VariableName("Transaction", trueName), value, true)) {
            log(LogLevel.WARN, new StringBuilder().append("Could not set parameter value [").append(param.getName()).append("] for transaction : ").append(getOriginalPath()).toString());
          }
        }
        catch (DataConversionException e)
        {
          log(LogLevel.WARN, new StringBuilder().append("Unable to convert input parameter value [").append(param.getName()).append("] for transaction : ").append(getOriginalPath()).toString());
        }
        catch (InvalidVariableException e)
        {
          log(LogLevel.WARN, new StringBuilder().append("Invalid input parameter value [").append(param.getName()).append("] for transaction : ").append(getOriginalPath()).toString());
        }
      }
      else if (parserLogger != null)
      {
        parserLogger.log(LogLevel.DEBUG, new StringBuilder().append("Did not override parameter [").append(param.getName()).append("], setting to default value.").toString());
      }
    }
    // "&TransactionId" is left out of the unused-parameter warnings.
    for (String parameter : parameters.keySet()) {
      if ((!usedParameters.contains(parameter)) && (!"&TransactionId".equals(parameter))) {
        log(LogLevel.WARN, new StringBuilder().append("Unused line parameter [").append(parameter).append("] for transaction : ").append(getOriginalPath()).toString());
      }
    }
  }
  
  public void execute()
    throws TransactionRunException
  {
    execute(this.transaction.getName());
  }
  
  /**
   * Status moves to DEBUGGING or RUNNING, the caller runs on a pool thread or inline, then outputs
   * are collected and statistics logged. Failures become FAILED plus TransactionRunException. The
   * finally block removes the run from the running set, closes the debug session and disposes
   * accompaniment data on every exit path.
   */
  public void execute(String transactionName)
    throws TransactionRunException
  {
    // A missing database record is only logged; execution continues.
    if ((this.transactionId != -1L) && (!TransactionManagerDAO.hasQueryDetails(this.transactionId))) {
      this.LOG.error("Transaction instance {0} is bad, must have been deleted.", new Object[] { Long.valueOf(this.transactionId) });
    }
    // The current thread becomes the first element of getThreadTree.
    setManagedThreadName(Thread.currentThread().getName());
    // Commands that arrived before execution are taken over. CREATE commands are acknowledged as
    // succeeded at once, and the others are queued in arrival order for the first break in
    // checkState.
    if (allowBreaks())
    {
      this.commands = new LinkedBlockingQueue();
      List<IDebugCommand> newCommands = DebugSessionManager.getOutstandingCommands(getTransactionId());
      for (IDebugCommand command : newCommands) {
        if (command.getType() == DebugCommandType.CREATE)
        {
          DebugSessionManager.updateCommand(command, true);
        }
        else
        {
          boolean success = this.commands.offer(command);
          if (!success) {
            this.LOG.error(new StringBuilder().append("Unable to add command to queue ").append(command).toString());
          }
        }
      }
    }
    ILogWriter parserLogger = null;
    if (this.runner == RunnerType.ADVANCED_DEBUG) {
      parserLogger = this.logger;
    }
    boolean succeeded = false;
    NamedSet<TransactionProperty> properties = null;
    if (allowBreaks()) {
      changeStatus(TransactionStates.DEBUGGING, "DEBUGGING TRANSACTION");
    } else {
      changeStatus(TransactionStates.RUNNING, "TRANSACTION RUNNING EXECUTION");
    }
    try
    {
      properties = this.transaction.getTransactionProperties(parserLogger);
    }
    catch (InvalidCollectionException e)
    {
      this.LOG.error("Unable to get properties from the transaction", e);
    }
    try
    {
      MockHttpServletRequest request = null;
      if (!StringUtil.isNullOrEmpty(this.serverUrl)) {
        request = new MockHttpServletRequest(this.serverUrl, "UTF-8");
      } else {
        request = new MockHttpServletRequest("http://localhost", "UTF-8");
      }
      // Non-empty values of the Transaction variables IllumLoginName and IllumLoginPassword are
      // copied into session attributes of the same names.
      VariableName userVar = new VariableName("Transaction", "IllumLoginName");
      String userValFromTx = "";
      if (this.variables.containsValue(userVar)) {
        userValFromTx = this.variables.getValue(userVar, true).stringValue();
      }
      String pwdValFromTx = "";
      VariableName pwdVar = new VariableName("Transaction", "IllumLoginPassword");
      if (this.variables.containsValue(pwdVar)) {
        pwdValFromTx = this.variables.getValue(pwdVar, true).stringValue();
      }
      // With a user, a new session is created for that user. Without one, the request uses
      // SessionHandler.LOCAL_ADMIN_SESSION.
      if (this.user != null)
      {
        SessionHandler.create(request, this.user, true);
        setSession(request.getSession());
        if (!StringUtil.isNullOrEmpty(userValFromTx)) {
          SessionHandler.setAttribute(request, "IllumLoginName", userValFromTx);
        }
        if (!StringUtil.isNullOrEmpty(pwdValFromTx)) {
          SessionHandler.setAttribute(request, "IllumLoginPassword", pwdValFromTx);
        }
      }
      else
      {
        request.setHttpSession(SessionHandler.LOCAL_ADMIN_SESSION);
        setSession(request.getSession());
        if (!StringUtil.isNullOrEmpty(userValFromTx)) {
          SessionHandler.setAttribute(request, "IllumLoginName", userValFromTx);
        }
        if (!StringUtil.isNullOrEmpty(pwdValFromTx)) {
          SessionHandler.setAttribute(request, "IllumLoginPassword", pwdValFromTx);
        }
      }
      request.addCookies(this.cookies);
      this.localConnection = new LocalServiceConnection(request);
      
      logToNetWeaver(LogLevel.INFO, new StringBuilder().append("Starting execution of ").append(this.transaction.getName()).toString());
      logToNetWeaver(LogLevel.INFO, new StringBuilder().append("Starting execution of ").append(this.transaction.getName()).toString());
      
      TransactionInstanceCaller caller = new TransactionInstanceCaller(this, parserLogger, this.LOG);
      
      TransactionInstanceResult returnedResult = null;
      try
      {
        // The run is submitted unless threading is off or ONETHREAD is on and the current thread
        // name starts with "mii-trx". For example, with both flags true, thread "http-1" submits,
        // while "mii-trx-3" calls inline. The wait is capped at 12 hours.
        if ((USE_THREADING) && ((!ONETHREAD) || ((ONETHREAD) && (!Thread.currentThread().getName().startsWith("mii-trx")))))
        {
          this.task = TransactionThreadManager.INSTANCE.submit(this, caller);
          Object returned = this.task.get(12L, TimeUnit.HOURS);
          if ((returned instanceof TransactionInstanceResult)) {
            returnedResult = (TransactionInstanceResult)returned;
          } else if ((returned instanceof Exception)) {
            throw ((Exception)returned);
          }
        }
        else
        {
          returnedResult = (TransactionInstanceResult)caller.call();
        }
      }
      catch (TimeoutException ex)
      {
        String message = new StringBuilder().append(getPrefix()).append(": Response timed out, request terminated").toString();
        
        this.LOG.error(message);
        log(LogLevel.INFO, message, true);
        logToNetWeaver(LogLevel.INFO, message);
        changeStatus(TransactionStates.FAILED, ex.getMessage());
      }
      catch (InterruptedException ex)
      {
        String message = new StringBuilder().append(getPrefix()).append(": Transaction Interrupted Request: [User: ").append(this.terminatingUser).append("] [Reason: ").append(this.terminatingReason).append("] [Message: ").append(ex.getMessage()).append("]").toString();
        
        log(LogLevel.INFO, message, true);
        logToNetWeaver(LogLevel.INFO, message);
        changeStatus(TransactionStates.TERMINATED, ex.getMessage());
      }
      finally
      {
        // cancel(true) interrupts a worker still running after a timeout or interrupt; a finished
        // task is unaffected.
        if (this.task != null) {
          this.task.cancel(true);
        }
      }
      if ((returnedResult instanceof TransactionInstanceResult))
      {
        TransactionInstanceResult result = returnedResult;
        if (result != null)
        {
          succeeded = result.isSuccess();
          if (result.getDuration() != null) {
            this.duration = result.getDuration().getDuration();
          }
        }
      }
      // Outputs are built only after a successful result and when an output parameter was
      // requested.
      if ((succeeded) && (this.outputParam != null))
      {
        this.outputs = new NamedSet();
        this.selectedOutputs = new NamedSet();
        // Each output definition is paired with the final value of its Transaction variable,
        // converted to the defined type and given the definition's description, source and limits.
        // When no value exists, the definition itself, holding its default, is used. A failed XSD
        // check on an XML output throws and marks the whole run FAILED.
        for (int i = 0; i < this.outputDefs.size(); i++)
        {
          DescribedVariantData outParam = this.outputDefs.get(i);
          DescribedVariantData valueToStore = null;
          VariantDataTypes originalType = outParam.getType();
          
          VariantData value = getVariable(new VariableName("Transaction", outParam.getName()), true);
          if (value != null)
          {
            valueToStore = new DescribedVariantData(outParam.getName(), value);
            if ((originalType != null) && (originalType != valueToStore.getType())) {
              valueToStore.changePrimaryType(originalType, true);
            }
            valueToStore.setDescription(outParam.getDescription());
            valueToStore.setSource(outParam.getSource());
            valueToStore.setMaximim(outParam.getMaximum());
            valueToStore.setMinimum(outParam.getMinimum());
          }
          else
          {
            valueToStore = outParam;
          }
          if (valueToStore != null)
          {
            if ((properties != null) && (valueToStore.getType() == VariantDataTypes.XML))
            {
              TransactionProperty property = properties.get(outParam.getName());
              if (property.getSchemaValidation())
              {
                String uri = property.getSchemaUri();
                String elem2 = property.getSchemaElement();
                if ((!StringUtil.isNullOrEmpty(uri)) && (!StringUtil.isNullOrEmpty(elem2)) && (value != null))
                {
                  testValueWithXSD(value, uri, outParam.getName());
                }
              }
            }
            this.outputs.add(valueToStore);
          }
        }
        // A named output is selected only if it is an output definition; otherwise selectedOutputs
        // stays empty. The value is read again from the variable and shaped like the collected
        // output.
        if (!this.outputParam.equals("*"))
        {
          if (this.outputDefs.contains(this.outputParam))
          {
            DescribedVariantData template = this.outputs.get(this.outputParam);
            DescribedVariantData described = new DescribedVariantData(this.outputParam, getVariable(new VariableName("Transaction", this.outputParam), true));
            if ((template.getType() != null) && (template.getType() != described.getType())) {
              described.changePrimaryType(template.getType(), true);
            }
            described.setDescription(template.getDescription());
            described.setSource(template.getSource());
            described.setMaximim(template.getMaximum());
            described.setMinimum(template.getMinimum());
            this.selectedOutputs.add(described);
          }
        }
        else
        {
          // A single complex output is returned alone; several of them suppress all outputs
          DescribedVariantData specialOutputValue = null;
          boolean hasMultipleSpecialOutputs = false;
          // Null values are skipped, scalar types are copied, and PASSWORD values are replaced by
          // "*****" with the same metadata. For example, {Count INTEGER 3, Doc XML} selects only
          // Count; {Doc XML} alone selects Doc; {Doc1 XML, Doc2 XML, Count} ends with an empty
          // selection.
          for (int i = 0; i < this.outputs.size(); i++)
          {
            DescribedVariantData val = this.outputs.get(i);
            if ((val != null) && (!val.isNull())) {
              switch (val.getType())
              {
              case BOOLEAN: 
              case BYTE: 
              case CALENDAR: 
              case DOUBLE: 
              case FLOAT: 
              case INTEGER: 
              case LONG: 
              case SHORT: 
              case STRING: 
                this.selectedOutputs.add(val);
                break;
              case PASSWORD: 
                DescribedVariantData value = new DescribedVariantData(val.getName(), "*****");
                value.setDescription(val.getDescription());
                value.setMaximim(val.getMaximum());
                value.setMinimum(val.getMinimum());
                value.setSource(val.getSource());
                this.selectedOutputs.add(value);
                break;
              default: 
                if ((!hasMultipleSpecialOutputs) && (specialOutputValue == null))
                {
                  specialOutputValue = val;
                }
                else
                {
                  if (!hasMultipleSpecialOutputs) {
                    hasMultipleSpecialOutputs = true;
                  }
                  specialOutputValue = null;
                }
                break;
              }
            }
          }
          if ((specialOutputValue != null) && (!hasMultipleSpecialOutputs) && (this.selectedOutputs.size() == 0))
          {
            this.selectedOutputs.add(specialOutputValue);
          }
          else if (hasMultipleSpecialOutputs)
          {
            this.selectedOutputs.clear();
          }
        }
      }
      // The completion time is logged as MM/dd/yyyy HH:mm:ss.
      String now = TimeUtil.calendarToStringFormatted(VariantData.now()
        .calendarValue(), "MM/dd/yyyy HH:mm:ss");
      
      this.logger.log(LogLevel.INFO, new StringBuilder().append("Transaction Completed '").append(now).append("'").toString());
      String times = new StringBuilder().append("Statistics [Load = ").append(this.loadDuration).append(" msec, ").append("Parse = ").append(this.parseDuration).append(", Execution = ").append(this.duration).append(", Total = ").append(this.startTime).append("]").toString();
      
      // The statistics line is forced, so it is written whatever the active level.
      this.logger.log(LogLevel.INFO, times, true);
      if (this.linkTimes != null)
      {
        String value = this.linkTimes.getSlowest();
        if (!StringUtil.isNullOrEmpty(value)) {
          this.logger.log(LogLevel.DEBUG, new StringBuilder().append("Slowest Links: ").append(value).toString());
        }
      }
      if (this.actionTimes != null)
      {
        String value = this.actionTimes.getSlowest();
        if (!StringUtil.isNullOrEmpty(value)) {
          this.logger.log(LogLevel.DEBUG, new StringBuilder().append("Slowest Actions: ").append(value).toString());
        }
      }
      if (this.pushPerformanceToDB) {
        TransactionManagerDAO.addExecutionStatistics(this, this.linkTimes, this.actionTimes);
      }
      logToNetWeaver(LogLevel.INFO, new StringBuilder().append("finished execution.\n\tCompletion time: ").append(now).append("\n\t ").append(times).toString());
      // ALWAYS_PERSIST finalizes every run. ON_ERROR_PERSIST persists only when the status is
      // FAILED, so a TERMINATED run is not persisted under it.
      switch (this.persistence)
      {
      case ALWAYS_PERSIST: 
        TransactionManager.finalizeInstance(this);
        break;
      case ON_ERROR_PERSIST: 
        if (getStatus() == TransactionStates.FAILED) {
          TransactionManager.forcePersistenceInstance(this);
        }
        break;
      case NEVER_PERSIST: 
        break;
      default: 
        this.LOG.error(new StringBuilder().append("Unknown persistence type.").toString());
      }
      // File usage is reported only for non-debuggable runs, using the execution duration.
      if (!allowBreaks()) {
        MonitoringDataManager.updateFileUsage(this.transaction.getName(), this.transaction.getFileId(), this.duration);
      }
    }
    catch (ParameterValidationException e)
    {
      changeStatus(TransactionStates.FAILED, new StringBuilder().append("Transaction threw an unrecoverable exception: ").append(e.getMessage()).toString());
      
      throw new TransactionRunException(e.getMessage(), e);
    }
    catch (Exception e)
    {
      changeStatus(TransactionStates.FAILED, new StringBuilder().append("Transaction threw an unrecoverable exception: ").append(e.getMessage()).toString());
      
      throw new TransactionRunException("Transaction threw an unrecoverable exception: ", e);
    }
    finally
    {
      TransactionManager.removeTransactionFromRunningTransactions(getTransactionId());
      if (allowBreaks()) {
        DebugSessionManager.finalizeInstance(this);
      }
      // A failing dispose is logged and the remaining elements are still disposed.
      if (this.accompanimentData != null) {
        for (IAccompanimentData element : this.accompanimentData) {
          if (element != null) {
            try
            {
              element.dispose();
            }
            catch (Exception e)
            {
              log(LogLevel.ERROR, "Error detected while trying to dispose of instance data.", e);
            }
          }
        }
      }
    }
  }
  
  public boolean isBinaryTooLarge()
  {
    return this.binIsTooLarge;
  }
  
  /**
   * The cached display output is not cleared, so this flag only affects output that has not been
   * rendered yet.
   */
  public void setBinaryTooLarge()
  {
    this.binIsTooLarge = true;
    changeStatus(TransactionStates.FAILED, "TRANSACTION EXECUTION FAILED");
  }
  
  /**
   * Cases are checked in order: cached bytes; a FAILED status (log entries if posting logs,
   * otherwise a failure message); selected outputs with a non-empty output parameter; log entries;
   * a success message for SUCCEEDED. Any other state yields null.
   */
  public byte[] getDisplayedOutput()
  {
    if (this.binaryResult == null)
    {
      byte[] result = null;
      if (this.status == TransactionStates.FAILED)
      {
        if ((this.logger != null) && (this.postLogOutputs)) {
          result = TransactionUtils.createOutputMessages(getTransactionId(), getEntries(), this.charSet);
        } else {
          result = TransactionUtils.getFailureMessage(getTransactionId(), this.statusMessage, this.charSet);
        }
      }
      else if ((this.selectedOutputs != null) && (!this.outputParam.equals("")))
      {
        // A missing content type is set on the field to "text/xml; charset=UTF-8", so
        // getOutputContentType returns it from then on.
        if (StringUtil.isNullOrEmpty(this.contentType)) {
          this.contentType = new StringBuilder().append("text/xml; charset=").append("UTF-8").toString();
        }
        // For example, "image/png" gives isText false and isBinary true; "application/pdf" takes
        // isBinary from the instance setting; "text/xml; charset=UTF-8" gives isText true and
        // isBinary false.
        boolean isText = this.contentType.startsWith("text/xml");
        boolean isBinary = false;
        if (!isText) {
          isBinary = this.contentType.startsWith("image") ? true : this.isBinary;
        }
        int size = this.selectedOutputs.size();
        String value = null;
        switch (size)
        {
        // Nothing selected yields a single message holding the status details.
        case 0: 
          String[] messages = { getStatusDetails() };
          result = TransactionUtils.createOutputMessages(getTransactionId(), messages, this.charSet);
          break;
        // A single output is rendered by type. BINARY returns its raw bytes; MAP and LIST are
        // serialized as XML in charSet; XML returns its text and throws if it is null; STRING is
        // kept for Base64 decoding when binary, sent raw for "text/html", and otherwise wrapped.
        // Conversion and encoding errors leave result null.
        case 1: 
          try
          {
            DescribedVariantData outVal = this.selectedOutputs.get(0);
            switch (outVal.getType())
            {
            case BINARY: 
              result = outVal.binaryValue().getData();
              isBinary = true;
              break;
            case MAP: 
            case LIST: 
              XMLDataType data = outVal.xmlValue();
              value = ConversionUtil.xmlToString(data);
              result = value.getBytes(this.charSet);
              break;
            case XML: 
              value = outVal.stringValue();
              if (value != null) {
                result = value.getBytes(this.charSet);
              } else {
                throw new RuntimeException("No returned value for expected XML output");
              }
              break;
            case STRING: 
              if (isBinary) {
                value = this.selectedOutputs.get(0).stringValue();
              }
              else if (this.contentType.equalsIgnoreCase("text/html")) {
                result = this.selectedOutputs.get(0).stringValue().getBytes(this.charSet);
              } else {
                result = TransactionUtils.getOutputMessage(getTransactionId(), this.selectedOutputs, this.charSet);
              }
              break;
            default: 
              result = TransactionUtils.getOutputMessage(getTransactionId(), this.selectedOutputs, this.charSet);
            }
          }
          catch (DataConversionException e) {}catch (UnsupportedEncodingException ex) {}
          break;
        default: 
          result = TransactionUtils.getOutputMessage(getTransactionId(), this.selectedOutputs, this.charSet);
        }
        // Fallback for a STRING output marked binary. For example, a Base64 string with content
        // type "image/png" is decoded into the image bytes. Text output is encoded in charSet
        // instead.
        if (result == null) {
          if (isBinary) {
            try
            {
              result = Base64Util.decode(value);
            }
            catch (Exception e)
            {
              log(LogLevel.ERROR, new StringBuilder().append(" for transaction : ").append(getOriginalPath()).append("Error converting image [").append(e.getMessage()).append("]").toString());
            }
          } else if (isText) {
            try
            {
              result = value.getBytes(this.charSet);
            }
            catch (UnsupportedEncodingException e)
            {
              log(LogLevel.ERROR, new StringBuilder().append(" for transaction : ").append(getOriginalPath()).append("Error converting text [").append(e.getMessage()).append("]").toString());
            }
          }
        }
      }
      else if ((this.logger != null) && (this.postLogOutputs))
      {
        result = TransactionUtils.createOutputMessages(getTransactionId(), getEntries(), this.charSet);
      }
      else if (this.status == TransactionStates.SUCCEEDED)
      {
        result = TransactionUtils.getSuccessMessage(getTransactionId(), this.charSet);
      }
      // A null result is stored as null, so the next call computes it again.
      this.binaryResult = result;
    }
    return this.binaryResult;
  }
  
  /**
   * On failure the error is logged and the previous breakpoint list is kept.
   */
  private void reloadBreakpoints()
  {
    try
    {
      this.breakpoints = DebugSessionManager.getBreakpoints(this.fileId, this.user.getName());
    }
    catch (TransactionDebugException e)
    {
      log(LogLevel.ERROR, new StringBuilder().append(" for transaction : ").append(getOriginalPath()).append("Unable to load breakpoints.").toString(), e);
    }
  }
  
  public ArrayList<BreakpointImage> getBreakpointHistory()
  {
    return this.breakpointHistory;
  }
  
  public boolean isTerminating()
  {
    return this.terminate;
  }
  
  private boolean breakOnNextAction = false;
  
  /**
   * Called once per node. Debug checks run only in debuggable, non-terminating, non-abandoned runs
   * and never on SEQUENCE nodes. After a step or pause, breakOnNextAction stops at the next node
   * without evaluating breakpoints. Termination is checked last, so a TERMINATE command received
   * during the break raises at this same node.
   */
  public void checkState(INode node, INodeRunner runner)
    throws TransactionTerminationException
  {
    if ((allowBreaks()) && (!this.terminate) && (!this.abandoned) && (node.getType() != ExecutableType.SEQUENCE))
    {
      Breakpoint breakpoint = null;
      long startTime = 0L;
      if (!this.breakOnNextAction) {
        breakpoint = checkBreakPoint(node);
      }
      if ((this.breakOnNextAction) || (breakpoint != null))
      {
        startTime = System.currentTimeMillis();
        String date = "";
        try
        {
          date = VariantData.now().stringValue();
        }
        catch (DataConversionException ex) {}
        // Marks the action as hit and publishes DEBUG_BREAK, with the time, to TransactionManager
        // before waiting.
        recordActionState((IExecutable)node, ActionState.BREAKPOINT_HIT);
        changeStatus(TransactionStates.DEBUG_BREAK, "DEBUG TRANSACTION BREAK");
        TransactionManager.changeState(getTransactionId(), getStatus(), date);
        IDebugCommand command = null;
        try
        {
          debuggerlog(new StringBuilder().append("Breakpoint (wait ").append(this.breakpointTimeout).append("ms)").toString());
          // Waits up to breakpointTimeout ms for a command. A null result means no debugger
          // answered: the session is marked abandoned and no later breaks happen.
          command = this.commands.poll(this.breakpointTimeout, TimeUnit.MILLISECONDS);
          if (command != null)
          {
            executeCommand(command);
            changeStatus(TransactionStates.DEBUGGING, "DEBUGGING TRANSACTION");
            TransactionManager.changeState(getTransactionId(), getStatus(), "");
          }
          else
          {
            log(LogLevel.WARN, "Session Abandoned");
            this.abandoned = true;
            DebugSessionManager.sessionAbandoned(getTransactionId());
          }
        }
        catch (InterruptedException e)
        {
          this.LOG.debug("Breakpoint wait interrupted", e);
        }
        // History records only real breakpoint hits, not stops caused by step or pause.
        if (breakpoint != null)
        {
          if (this.breakpointHistory == null) {
            this.breakpointHistory = new ArrayList();
          }
          this.breakpointHistory.add(new BreakpointImage(breakpoint, startTime, System.currentTimeMillis(), this.abandoned));
        }
      }
    }
    if (this.terminate)
    {
      recordActionState((IExecutable)node, ActionState.TERMINATING);
      throw new TransactionTerminationException(this.terminatingReason, this.terminatingUser, true);
    }
  }
  
  /**
   * Returns the first breakpoint whose action name equals the node name and whose expression is
   * true. The expression is evaluated against this instance as its variable context. An expression
   * that throws is logged and treated as inactive.
   */
  private Breakpoint checkBreakPoint(INode node)
  {
    Breakpoint activatedPoint = null;
    if (this.breakpoints != null) {
      for (Breakpoint breakpoint : this.breakpoints) {
        if (node.getName().equals(breakpoint.getAction()))
        {
          boolean active = false;
          try
          {
            active = breakpoint.testActivation(this);
          }
          catch (Exception e)
          {
            log(LogLevel.ERROR, new StringBuilder().append(" for transaction : ").append(getOriginalPath()).append("Unable to evaluate breakpoint expression: ").append(breakpoint.getExpression()).toString(), e);
          }
          if (active)
          {
            activatedPoint = breakpoint;
            break;
          }
        }
      }
    }
    return activatedPoint;
  }
  
  /**
   * The running thread sees the flag at its next checkState. With hardTerminate on, the caller is
   * blocked for up to 40 × 100 ms = 4 s of waiting plus the cancel attempts.
   */
  public void terminateInstance(String user, String reason)
  {
    this.terminate = true;
    this.terminatingUser = user;
    this.terminatingReason = reason;
    if (this.hardTerminate) {
      hardTerminate();
    }
  }
  
  /**
   * TERMINATE and PAUSE take effect immediately on the calling thread. RELOAD_BREAK and MOD_VARS
   * are executed at once; all other commands, including TERMINATE and PAUSE, are queued for the
   * wait in checkState. Queueing waits at most 10 ms.
   */
  public void processCommand(IDebugCommand command, String userName, Map<String, String> parameters)
  {
    switch (command.getType())
    {
    case TERMINATE: 
      String reason = "Unknown Reason.";
      if ((parameters != null) && (parameters.containsKey(DebugCommand.TERMINATE_REASON))) {
        reason = parameters.get(DebugCommand.TERMINATE_REASON);
      }
      terminateInstance(userName, reason);
      break;
    case PAUSE: 
      this.breakOnNextAction = true;
      break;
    default: 
      break;
    }
    try
    {
      if ((command.getType().equals(DebugCommandType.RELOAD_BREAK)) || (command.getType().equals(DebugCommandType.MOD_VARS)))
      {
        executeCommand(command);
      }
      else if (this.commands != null)
      {
        boolean success = this.commands.offer(command, 10L, TimeUnit.MILLISECONDS);
        if (!success) {
          this.LOG.error(new StringBuilder().append("Unable to add command to queue ").append(command).toString());
        }
      }
      else if (this.LOG.isWarnEnabled())
      {
        this.LOG.warn(new StringBuilder().append("internal commands collection is null, could not add new command ").append(command).toString());
      }
    }
    catch (InterruptedException e)
    {
      this.LOG.error(new StringBuilder().append("Unable to add command to queue ").append(command).toString(), e);
    }
  }
  
  /**
   * Runs the given command, then drains queued commands without blocking until a TERMINATE, STEP
   * or CONTINUE ends the break. For example, a queue [MOD_VARS, STEP] sets the variable, then arms
   * a stop at the next node. Each processed command is reported back to DebugSessionManager.
   */
  private void executeCommand(IDebugCommand command)
  {
    boolean done = false;
    boolean succeeded = true;
    while ((command != null) && (!done))
    {
      switch (command.getType())
      {
      case TERMINATE: 
        debuggerlog("Executing Terminate Command.");
        this.terminate = true;
        done = true;
        break;
      case PAUSE: 
        debuggerlog("Executing Pause Command.");
        break;
      case STEP: 
        debuggerlog("Executing Step Command.");
        this.breakOnNextAction = true;
        done = true;
        break;
      case CONTINUE: 
        debuggerlog("Executing Continue Command.");
        this.breakOnNextAction = false;
        done = true;
        break;
      case MOD_VARS: 
        debuggerlog("Executing Variable Modification Command.");
        try
        {
          String name = command.getAttribute1();
          String rawValue = command.getMainPayload();
          
          // The new value takes the current variable's type. For example, payload "7" for an
          // INTEGER variable becomes INTEGER 7. It is stored without force.
          VariableName vname = new VariableName(name);
          log(LogLevel.INFO, new StringBuilder().append("Set Variable [Name: ").append(name).append(", Value: ").append(rawValue).append("]").toString());
          
          VariantData oldValue = getVariable(vname);
          VariantDataTypes type = oldValue.getType();
          
          VariantData value = VariantData.createVariantDataByType(type, rawValue);
          setVariable(vname, value, false);
        }
        catch (Exception e)
        {
          log(LogLevel.ERROR, new StringBuilder().append(" for transaction : ").append(getOriginalPath()).append("Unable to set variable.").toString(), e);
          succeeded = false;
        }
        break;
      case RELOAD_BREAK: 
        debuggerlog("Executing Reload Breakpoint Command.");
        reloadBreakpoints();
        break;
      case BREAK_TIMEOUT: 
        log(LogLevel.WARN, "Debugger timed out, session has been abandoned.");
        break;
      default: 
        debuggerlog(new StringBuilder().append("Ignoring Command: ").append(command.toString()).toString());
      }
      DebugSessionManager.updateCommand(command, succeeded);
      if (!done) {
        command = (this.commands != null) ? this.commands.poll() : null;
      }
    }
  }
  
  public boolean isTemp()
  {
    return this.isTemp;
  }
  
  public String getOriginalPath()
  {
    return this.origTrxPath;
  }
  
  public String getOutputParameter()
  {
    return this.outputParam;
  }
  
  public String getOutputContentType()
  {
    return this.contentType;
  }
  
  public String getCharSet()
  {
    return this.charSet;
  }
  
  public Cookie[] getCookies()
  {
    return this.cookies;
  }
  
  public Transaction getTransaction()
  {
    return this.transaction;
  }
  
  public boolean logsToBePosted()
  {
    return this.postLogOutputs;
  }
  
  /**
   * The new connection carries this run's cookies.
   */
  public RemoteServiceConnection createRemoteServiceConnection(String server, boolean legacy)
  {
    RemoteServiceConnection connection = new RemoteServiceConnection(server, legacy);
    connection.setCookies(this.cookies);
    return connection;
  }
  
  public RemoteServiceConnection createRemoteServiceConnection(String server)
  {
    return createRemoteServiceConnection(server, false);
  }
  
  public LocalServiceConnection getLocalServiceConnection()
  {
    return this.localConnection;
  }
  
  /**
   * Looks up the exact name first, then the part before the first '{'. For example, "Doc{1}" falls
   * back to "Doc".
   */
  public IAccompanimentData getAccumpanimentData(String name)
  {
    IAccompanimentData data = this.accompanimentData.get(name);
    if ((data == null) && (!StringUtil.isNullOrEmpty(name)))
    {
      int idxIllumDoc = name.indexOf('{');
      if (idxIllumDoc > -1)
      {
        name = name.substring(0, idxIllumDoc);
        
        data = this.accompanimentData.get(name);
      }
    }
    return data;
  }
  
  /**
   * An existing element with the same name is kept and false is returned unless overwrite is set.
   * With overwrite, the old element is disposed and removed before the new one is added.
   */
  public boolean setAccumpanimentData(IAccompanimentData element, boolean overwrite)
  {
    IAccompanimentData data = this.accompanimentData.get(element.getName());
    if (data != null) {
      if (!overwrite) {
        return false;
      }
      data.dispose();
      this.accompanimentData.remove(data);
    }
    this.accompanimentData.add(element);
    return true;
  }
  
  /**
   * Disposes before removing, falling back to the name before the first '{' as in
   * getAccumpanimentData.
   */
  public boolean removeAccumpanimentData(String name)
  {
    IAccompanimentData data = this.accompanimentData.get(name);
    if (data != null)
    {
      data.dispose();
      return this.accompanimentData.remove(name);
    }
    if ((data == null) && (!StringUtil.isNullOrEmpty(name)))
    {
      int idxIllumDoc = name.indexOf('{');
      if (idxIllumDoc > -1)
      {
        name = name.substring(0, idxIllumDoc);
        
        data = this.accompanimentData.get(name);
        if (data != null)
        {
          data.dispose();
          return this.accompanimentData.remove(name);
        }
      }
    }
    return false;
  }
  
  public boolean containsAccumpanimentData(String name)
  {
    boolean result = this.accompanimentData.contains(name);
    if ((!result) && (!StringUtil.isNullOrEmpty(name)))
    {
      int idxIllumDoc = name.indexOf('{');
      if (idxIllumDoc > -1)
      {
        name = name.substring(0, idxIllumDoc);
        
        result = this.accompanimentData.contains(name);
      }
    }
    return result;
  }
  
  /**
   * Returns fully qualified names. If listing fails, the error is logged and the list is returned
   * as filled so far.
   */
  public List<String> getKeys()
  {
    List<String> variables = new ArrayList();
    try
    {
      for (VariableName variable : getVariableNames()) {
        variables.add(variable.fullyQualifiedName);
      }
    }
    catch (InvalidVariableException e)
    {
      log(LogLevel.ERROR, "Unable to get the expression keys.", e);
    }
    return variables;
  }
  
  /**
   * Returns the variable by reference, so callers see the cached object itself.
   */
  public VariantData lookup(String name)
    throws EvaluationException
  {
    try
    {
      return getVariable(new VariableName(name), true);
    }
    catch (InvalidVariableException e)
    {
      throw new EvaluationException(new StringBuilder().append("Invalid variable: ").append(name).toString(), e);
    }
  }
  
  public long size()
  {
    return this.variables.size();
  }
  
  /**
   * Reserved names come first, compared case-sensitively. For example, "offset" for a zone one
   * hour ahead of UTC returns 3600000, since the offset is in milliseconds and includes daylight
   * time. Other names are read from the raw parameter map, then from the session. A missing name
   * yields an empty-string value, and a null name an empty VariantData.
   */
  public VariantData lookupHiddenValue(String name)
  {
    if (name != null)
    {
      if ((name.equals("transactionid")) || (name.equals("id"))) {
        return new VariantData(this.transactionId);
      }
      if (name.equals("locale")) {
        return new VariantData(getUserLocale().toString());
      }
      if (name.equals("country")) {
        return new VariantData(getUserLocale().getCountry());
      }
      if (name.equals("lang")) {
        return new VariantData(getUserLocale().getLanguage());
      }
      if (name.equals("variant")) {
        return new VariantData(getUserLocale().getVariant());
      }
      if (name.equals("path")) {
        return new VariantData(this.origTrxPath);
      }
      if (name.equals("user")) {
        return new VariantData(this.user != null ? this.user.getName() : "");
      }
      if (name.equals("timezone"))
      {
        // Without a user or user time zone, the JVM default zone is used.
        TimeZone zone = (this.user != null) ? this.user.getTimeZone() : null;
        if (zone == null) {
          zone = Calendar.getInstance().getTimeZone();
        }
        String id = zone.getID();
        return new VariantData(id);
      }
      if (name.equals("offset"))
      {
        TimeZone zone = (this.user != null) ? this.user.getTimeZone() : null;
        if (zone == null) {
          zone = Calendar.getInstance().getTimeZone();
        }
        return new VariantData(zone.getOffset(System.currentTimeMillis()));
      }
      VariantData value = null;
      if (getParamMap() != null) {
        value = getParamMap().get(name);
      }
      if (value == null) {
        try
        {
          Object val = getSession().getAttribute(name);
          if (val != null) {
            return new VariantData(val);
          }
          return new VariantData("");
        }
        catch (DataConversionException e)
        {
          return new VariantData("");
        }
      }
      return value;
    }
    return new VariantData();
  }
  
  /**
   * Without a user, the JVM default locale is used.
   */
  private Locale getUserLocale()
  {
    return (this.user != null) ? this.user.getLocale() : Locale.getDefault();
  }
  
  /**
   * An invalid name counts as not present.
   */
  public boolean containsVariable(String name)
  {
    try
    {
      return containsVariable(new VariableName(name));
    }
    catch (InvalidVariableException e) {}
    return false;
  }
  
  public boolean containsVariable(VariableName variable)
  {
    if (this.variables != null) {
      return this.variables.containsValue(variable);
    }
    return false;
  }
  
  /**
   * The single-argument overload passes false for byReference.
   */
  public VariantData getVariable(VariableName variable, boolean byReference)
    throws InvalidVariableException
  {
    if (this.variables != null) {
      return this.variables.getValue(variable, byReference);
    }
    throw new InvalidVariableException("No variable cache to search.");
  }
  
  public VariantData getVariable(VariableName variable)
    throws InvalidVariableException
  {
    return getVariable(variable, false);
  }
  
  public List<VariableName> getVariableNames(String group)
    throws InvalidVariableException
  {
    if (this.variables != null) {
      return this.variables.getNamesFromGroup(group);
    }
    throw new InvalidVariableException("No variable cache to search.");
  }
  
  public List<VariableName> getVariableNames()
    throws InvalidVariableException
  {
    if (this.variables != null) {
      return this.variables.getFullNames(true);
    }
    throw new InvalidVariableException("No variable cache to search.");
  }
  
  /**
   * Debug state is stored only when the cache reports the value as added.
   */
  public boolean setVariable(VariableName variable, VariantData value, boolean force)
    throws InvalidVariableException, DataConversionException
  {
    if (this.variables != null)
    {
      boolean wasAdded = this.variables.setValue(variable, value, force);
      if ((allowBreaks()) && (wasAdded)) {
        DebugSessionManager.storeVariableState(getTransactionId(), variable, value);
      }
      return wasAdded;
    }
    throw new InvalidVariableException("No variable cache to search.");
  }
  
  public NamedSet<DescribedVariantData> getOutputDefinitions()
  {
    return this.outputDefs;
  }
  
  public NamedSet<DescribedVariantData> getOutputs()
  {
    return this.outputs;
  }
  
  public NamedSet<DescribedVariantData> getInputDefinitions()
  {
    return this.inputDefs;
  }
  
  public ILogWriter getBaseLogger()
  {
    return this.logger;
  }
  
  /**
   * Collects the current values of input definitions present in the cache, keyed by definition
   * name. doAsync sends this map with a queued request.
   */
  public Map<String, VariantData> getParameters()
  {
    Map<String, VariantData> params = new HashMap();
    for (DescribedVariantData param : this.inputDefs) {
      try
      {
        VariableName variable = new VariableName("Transaction", param.getName());
        if (this.variables.containsValue(variable)) {
          params.put(param.getName(), this.variables.getValue(variable, true));
        }
      }
      catch (InvalidVariableException ex) {}
    }
    return params;
  }
  
  public long getTimestamp()
  {
    return System.currentTimeMillis();
  }
  
  public boolean getStoreOutput()
  {
    return this.storeOutput;
  }
  
  public boolean isLegacy()
  {
    return this.legacy;
  }
  
  /**
   * true until actionInitialized has been called with the same name.
   */
  public boolean actionNeedInitialized(String name)
  {
    return !this.actionInitializationSet.contains(name);
  }
  
  public void actionInitialized(String name)
  {
    this.actionInitializationSet.add(name);
  }
  
  /**
   * The timer is paused before it is stored. The collection is created on first use with the
   * argument 10.
   */
  public void logActionTime(EventTimer time)
  {
    if (time != null)
    {
      time.pause();
      if (this.actionTimes == null) {
        this.actionTimes = new EventTimerCollection(10);
      }
      this.actionTimes.add(time);
    }
  }
  
  public void logLinkTime(EventTimer time)
  {
    if (time != null)
    {
      time.pause();
      if (this.linkTimes == null) {
        this.linkTimes = new EventTimerCollection(10);
      }
      this.linkTimes.add(time);
    }
  }
  
  /**
   * Only debuggable runs record action states. A storage failure is logged to both the run log and
   * LOG.
   */
  public void recordActionState(INode executable, ActionState state)
  {
    if (allowBreaks()) {
      try
      {
        DebugSessionManager.storeActionState(getTransactionId(), executable.getName(), state);
      }
      catch (PersistenceException e)
      {
        String msg = new StringBuilder().append(" for transaction : ").append(getOriginalPath()).append("Unable to record state for trx ").append(getTransactionId()).append(" and action ").append(executable.getName()).toString();
        
        log(LogLevel.ERROR, msg, e);
        this.LOG.error(msg, e);
      }
    }
  }
  
  /**
   * In debuggable runs every change is also pushed to the debug session, together with the
   * exception payload if one is given.
   */
  protected void changeStatus(TransactionStates state, String message, ExceptionPayload exception)
  {
    this.status = state;
    this.statusMessage = message;
    if (allowBreaks()) {
      DebugSessionManager.storeStatus(getTransactionId(), this.status, this.statusMessage, exception);
    }
  }
  
  protected void changeStatus(TransactionStates state, String message)
  {
    changeStatus(state, message, null);
  }
  
  /**
   * A payload moves the run to EXCEPTION, with the payload's message as the status detail.
   */
  public void logException(ExceptionPayload exception)
  {
    if (exception != null) {
      changeStatus(TransactionStates.EXCEPTION, exception.getMessage(), exception);
    } else {
      log(LogLevel.ERROR, "Attempted to log a null exception");
    }
  }
  
  public boolean logStats()
  {
    return this.pushPerformanceToDB;
  }
  
  /**
   * Wraps the string's UTF-8 bytes in a StreamSource. Java always supports UTF-8, so the catch
   * branch does not run in practice.
   */
  public Source convertToStream(String content)
  {
    InputStream is = null;
    Source src = null;
    try
    {
      is = new ByteArrayInputStream(content.getBytes("UTF-8"));
      src = new StreamSource(is);
    }
    catch (UnsupportedEncodingException e)
    {
      this.LOG.error(e);
    }
    return src;
  }
  
  public HttpSession getSession()
  {
    return this.session;
  }
  
  public void setParameters(Map<String, VariantData> parameters)
  {
    this.parameters = parameters;
  }
  
  public Map<String, VariantData> getParamMap()
  {
    return this.parameters;
  }
  
  public void setSession(HttpSession session)
  {
    this.session = session;
  }
  
  /**
   * Does nothing without a submitted task. It polls up to 40 times at 100 ms intervals for
   * completion, then calls cancel(true) up to 20 times with 1 s pauses, and finally writes
   * TERMINATED or FAILED to the database. By the Future contract isDone is true once cancel has
   * been called, so the second loop ends on its first pass.
   */
  public void hardTerminate()
  {
    if ((this.hardTerminate) && (this.task != null))
    {
      if (this.LOG.isWarnEnabled()) {
        this.LOG.warn(new StringBuilder().append("Cancellation request found for ").append(this.task.toString()).toString());
      }
      for (short counter = 0; (counter < 40) && (!this.task.isDone()); counter = (short)(counter + 1))
      {
        if (this.LOG.isWarnEnabled()) {
          this.LOG.warn(new StringBuilder().append(getPrefix()).append(": Cancellation request still pending, ").append("completion task flag is ").append(this.task.isDone()).append(", counter at ").append(counter).toString());
        }
        try
        {
          Thread.currentThread();
          Thread.sleep(100L);
        }
        catch (InterruptedException e)
        {
          this.LOG.error(e);
        }
      }
      if (this.task.isDone())
      {
        if (this.LOG.isWarnEnabled()) {
          this.LOG.warn(new StringBuilder().append(getPrefix()).append(": Cancellation request was completed normally and without interrupt.").toString());
        }
      }
      else if (!this.task.isDone())
      {
        if (this.LOG.isWarnEnabled()) {
          this.LOG.warn(
            new StringBuilder().append(getPrefix()).append(
            ": Cancellation request still pending, loop did not complete, attempting to cancel via interrupt").toString());
        }
        for (short counter = 0; counter < 20; counter = (short)(counter + 1))
        {
          this.task.cancel(true);
          if (this.task.isDone()) {
            break;
          }
          if (this.LOG.isWarnEnabled()) {
            this.LOG.warn(
              new StringBuilder().append(getPrefix()).append(": Forced cancellation request still pending, ").append("completion task flag at ").append(this.task.isDone()).append(", counter at ").append(counter).toString());
          }
          try
          {
            Thread.currentThread();
            Thread.sleep(1000L);
          }
          catch (InterruptedException e)
          {
            this.LOG.error(e);
          }
        }
      }
      try
      {
        if (this.task.isDone())
        {
          if (this.LOG.isDebugEnabled()) {
            this.LOG.debug(new StringBuilder().append(getPrefix()).append(": Cancellation request was successful, transaction terminated.").toString());
          }
          TransactionManagerDAO.updateStatusEntry(this.transactionId, TransactionStates.TERMINATED, "Transaction successfully terminated");
        }
        else
        {
          if (this.LOG.isErrorEnabled()) {
            this.LOG.error(new StringBuilder().append(getPrefix()).append(": Cancellation request was NOT successful, transaction to be marked as failed, check thread state to see if transaction still runs.").toString());
          }
          TransactionManagerDAO.updateStatusEntry(this.transactionId, TransactionStates.FAILED, "Transaction unsuccessfully terminated");
          
          this.LOG.error(new StringBuilder().append("termination attempt for ").append(this.transactionId).append(", thread ").append(getTrxThreadName()).append(" failed.").toString());
        }
      }
      catch (Exception ex)
      {
        this.LOG.error(new StringBuilder().append(getPrefix()).append(" could not update transaction record for ").append(this.transactionId).toString(), ex);
      }
    }
  }
  
  /**
   * For example, id 42, name "Demo" and threads "http-1" and "mii-trx-2" give "[Trx 42, Demo,
   * http-1 -> mii-trx-2]".
   */
  public String getPrefix()
  {
    return new StringBuilder().append("[Trx ").append(getTransactionId()).append(", ").append(getTransactionName()).append(", ").append(getThreadTree()).append("]").toString();
  }
  
  public String getTrxThreadName()
  {
    return this.trxThreadName;
  }
  
  /**
   * TransactionManager is told only for ids of 0 or more, so a run with id -1 keeps the name
   * locally.
   */
  private void setManagedThreadName(String name)
  {
    this.managedThreadName = name;
    if (this.transactionId > -1L) {
      TransactionManager.updateManagedThreadName(this.transactionId, this.managedThreadName);
    }
  }
  
  public void setTrxThreadName(String name)
  {
    this.trxThreadName = name;
    if (this.transactionId > -1L) {
      TransactionManager.updateTrxThreadName(this.transactionId, this.trxThreadName);
    }
  }
  
  public void setActionThreadName(String threadName)
  {
    this.actionThreadName = threadName;
    if (this.transactionId > -1L) {
      TransactionManager.updateActionThreadName(this.transactionId, this.actionThreadName);
    }
  }
  
  /**
   * A missing managed thread name prints as "<unknown managed thread>". The transaction and action
   * thread names are appended only when set, each after " -> ".
   */
  public String getThreadTree()
  {
    StringBuilder sb = new StringBuilder();
    if (StringUtil.isNullOrEmpty(this.managedThreadName)) {
      sb.append("<unknown managed thread>");
    } else {
      sb.append(this.managedThreadName);
    }
    if (!StringUtil.isNullOrEmpty(this.trxThreadName)) {
      sb.append(" -> ").append(this.trxThreadName);
    }
    if (!StringUtil.isNullOrEmpty(this.actionThreadName)) {
      sb.append(" -> ").append(this.actionThreadName);
    }
    return sb.toString();
  }
  
  /**
   * Only known ids (0 or more) are cleared in TransactionManager.
   */
  public void clearThreads()
  {
    if (this.transactionId > -1L) {
      TransactionManager.clearThreads(this.transactionId);
    }
  }
  
  /**
   * Asks TransactionThreadManager only when threading is enabled.
   */
  public static boolean isActionThreading()
  {
    return USE_THREADING ? TransactionThreadManager.INSTANCE.actionThreading() : false;
  }
}
