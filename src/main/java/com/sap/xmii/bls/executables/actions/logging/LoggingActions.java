package com.sap.xmii.bls.executables.actions.logging;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.util.FileSystemAccessFactory;
import com.sap.lhcommon.util.IFileSystemAccess;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.tc.logging.Location;
import com.sap.xmii.bls.exceptions.BlsException;
import com.sap.xmii.bls.executables.actions.file.DbFileUtils;
import com.sap.xmii.bls.executables.actions.logging.dialogs.EventLoggerDialog;
import com.sap.xmii.bls.executables.actions.logging.dialogs.TracerDialog;
import com.sap.xmii.bls.executables.actions.logging.dialogs.XmlTracerDialog;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.ActionRetention;
import com.sap.xmii.bls.sdk.ConfigurationDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialogLabelLocalizationType;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Logging actions for transactions: plain tracing, event logging and appending rows to an XML
 * trace file.
 */
public class LoggingActions
{
  // used to access current log levels
  static final Map<String, LogLevel> levelMap = new HashMap<String, LogLevel>();
  // used for GUI selection of tracer level, (listed descending from most important)
  private static final List<String> levelList;

  // XMIITracer types (EventLogger is equal to XMIITracer + Success and Warning types)
  public static final String TYPE_DEBUG = "DEBUG";

  public static final String TYPE_INFO = "INFO";
  public static final String TYPE_WARNING = "WARN";
  public static final String TYPE_ERROR = "ERROR";
  public static final String TYPE_FATAL = "FATAL";
  public static final String TYPE_FAILURE = "FAILURE";

  /**
   * FATAL is not offered; FAILURE stands in for it and eventLogging maps it to FATAL.
   */
  public static final String[] EVENT_LOGGER_TYPES = new String[]{
      TYPE_DEBUG, TYPE_INFO, TYPE_WARNING, TYPE_ERROR, TYPE_FAILURE
  };

  /**
   * Keys of levelMap are the TYPE_ constants exactly, so lookups are case-sensitive; "info" finds
   * nothing.
   */
  static
  {
    levelMap.put(TYPE_FATAL, LogLevel.FATAL);
    levelMap.put(TYPE_ERROR, LogLevel.ERROR);
    levelMap.put(TYPE_WARNING, LogLevel.WARN);
    levelMap.put(TYPE_INFO, LogLevel.INFO);
    levelMap.put(TYPE_DEBUG, LogLevel.DEBUG);
    levelList = new ArrayList<String>();
    levelList.add(TYPE_FATAL);
    levelList.add(TYPE_ERROR);
    levelList.add(TYPE_WARNING);
    levelList.add(TYPE_INFO);
    levelList.add(TYPE_DEBUG);
  }

  private static final Location LOC = Location.getLocation(LoggingActions.class);
  private static final Logger LOG = new Logger(LoggingActions.class);

  /**
   * Returns the live list, so callers can change the shared level order.
   */
  public static List<String> getLevels()
  {
    return levelList;
  }

  /**
   * An action that traces a message to the action's logger, at the given level or INFO by default.
   *
   * @param action an IActionInstance.
   * @param message the message to be traced out.
   * @param level the level (DEBUG, INFO, WARN, ERROR or FATAL) to be used; unknown values fall back to INFO.
   */
  @Action(
    name = "Tracer",
    icon = "/com/sap/xmii/bls/executables/actions/logging/icons/Tracer.png",
    retention = ActionRetention.DEBUG_ONLY,
    retentionCustomizer = TracerRetentionCustomizer.class
  )
  @ConfigurationDialog(
    dialogClass = TracerDialog.class,
    localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN
  )
  public static void trace(IActionInstance action,
                           @Input(
                             name = "Message"
                           ) String message,
                           @Input(
                             name = "Level",
                             defaultValue = "INFO"
                           ) String level)
  {
    // A null or unknown level finds no entry and the message is logged at INFO.
    LogLevel lvl = levelMap.get(level);
    LogLevel realLevel = LogLevel.INFO;
    if (null != lvl)
    {
      realLevel = lvl;
    }
    action.log(realLevel, message, true);
  }

  /**
   * An action that traces a message to the action's logger, the GUI event log and the general
   * xMII server event log.
   *
   * @param action an IActionInstance.
   * @param message the message to be traced out.
   * @param source the message source.
   * @param level the event type (DEBUG, INFO, WARN, ERROR, FAILURE, SUCCESS or WARNING) to be used.
   */
  @Action(
    name = "EventLogger",
    icon = "/com/sap/xmii/bls/executables/actions/logging/icons/EventLogger.png"
  )
  @ConfigurationDialog(
    dialogClass = EventLoggerDialog.class,
    localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN
  )
  public static void eventLogging(IActionInstance action,
                                  @Input(
                                    name = "Message"
                                  ) String message,
                                  @Input(
                                    name = "Source",
                                    defaultValue = "UserEvent"
                                  ) String source,
                                  @Input(
                                    name = "EventType",
                                    defaultValue = "INFO"
                                  ) String level)
  {
    // FAILURE has no levelMap entry of its own, so it must be renamed to FATAL before the lookup.
    if (TYPE_FAILURE.equals(level))
    {
      level = TYPE_FATAL;
    }
    LogLevel realLevel = levelMap.get(level);
    if (null == realLevel)
    {
      // Only reached for types missing from levelMap; a null level would throw here because
      // equalsIgnoreCase is called on it.
      if (level.equalsIgnoreCase("SUCCESS"))
      {
        realLevel = LogLevel.INFO;
      }
      else if (level.equalsIgnoreCase("WARNING"))
      {
        realLevel = LogLevel.WARN;
      }
    }

    if (null == realLevel)
    {
      // An unrecognised type is reported at ERROR and the message itself is dropped.
      action.log(LogLevel.ERROR, "Unknown event type " + level);
      return;
    }
    String output = source + " : " + message;

    // log message into xMII EVENT category
    LogCategory.EVENT.logT(getSeverity(realLevel), LOC, "[Transaction: {0}] {1}",
        new Object[]{action.getTransactionInstance().getTransactionId(), output});
    // The EVENT category entry is always written; the action log only gets the entry when its
    // level is active.
    if (action.isLevelActive(realLevel))
    {
      // log level dependent information only the in event logger GUI view
      action.log(realLevel, output);
    }
  }

  /**
   * Maps log levels to EVENT category severities; any level not listed, such as DISABLE, is
   * treated as 500, the ERROR severity.
   */
  private static int getSeverity(LogLevel logLevel)
  {
    switch (logLevel)
    {
      case DEBUG:
        return 100;
      case INFO:
        return 300;
      case WARN:
        return 400;
      case ERROR:
        return 500;
      case FATAL:
        return 600;
      default:
        return 500;
    }
  }

  /**
   * An action that appends a row with the category and message to an XML tracer file.
   *
   * @param action an IActionInstance.
   * @param path the path of the XML file the row is appended to.
   * @param category the category written to the row.
   * @param message the message written to the row.
   * @return true if the output could be saved.
   */
  @Action(
    name = "XmlTracer",
    icon = "/com/sap/xmii/bls/executables/actions/logging/icons/XmlTracer.png"
  )
  @ConfigurationDialog(
    dialogClass = XmlTracerDialog.class,
    localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN
  )
  public static boolean xmlTrace(IActionInstance action,
                                 @Input(
                                   name = "FilePath"
                                 ) String path,
                                 @Input(
                                   name = "Category"
                                 ) String category,
                                 @Input(
                                   name = "Message"
                                 ) String message) throws BlsException
  {
    Document doc = null;
    Element eRowset = null;
    boolean succeeded = false;

    // Any failure while loading or reading the existing file, including a missing file, falls
    // through to building a new document.
    try
    {
      if (DbFileUtils.isDBFileURL(path))
      {
        String content = DbFileUtils.loadString(path);
        if (content == null)
        {
          // Missing database content is thrown so the catch below starts a fresh document.
          throw new BlsException("CONTENT_WAS_EMPTY");
        }
        doc = XMLHandler.createDocument(content);
      }
      else
      {
        IFileSystemAccess fileSystemAccess = FileSystemAccessFactory
            .getFileSystemAccessObject();
        // The path is normalised before the access check and reused for the save at the end.
        path = fileSystemAccess.checkAndCorrectFilePath(path);

        if (!fileSystemAccess.isFilePathAccessAllowed(path))
        {
          action.log(LogLevel.ERROR, "XMLTracer: Access to the file path " + path
              + " is not allowed");
          LOG.error("XMLTracer: Access to the file path " + path + " is not allowed");
          // A disallowed path returns false at once, without creating or saving any document.
          return false;
        }

        doc = XMLHandler.getDocument(path);
      }
      Element eRowsets = doc.getDocumentElement();

      // A root other than Rowsets leaves eRowset null, so no row is added, yet the unchanged
      // document is still saved back.
      if (eRowsets != null && eRowsets.getNodeName()
          .equals("Rowsets"))
      {
        eRowset = XMLHandler.getElementByTagName(eRowsets, "Rowset");
      }
    }
    catch (Exception ex)
    {
      // no usable existing document: start a new one
      try
      {
        doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(),
            LHUtilFunctions.now());
        eRowset = IllumXmlUtilities.addRowset(doc);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "DateTime",
            "DateTime", Types.TIMESTAMP, 0.0, 0.0);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Category",
            "Category", Types.CHAR, 0.0, 0.0);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Message",
            "DateTime", Types.CHAR, 0.0, 0.0);
      }
      catch (Exception exCreate)
      {
        action.log(LogLevel.ERROR, "Unable To Create XmlTracer Output: " + exCreate.getMessage());
      }
    }

    // eRowset stays null when creating a new document failed; the row is then skipped.
    if (eRowset != null)
    {
      Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
      IllumXmlUtilities.addItem(doc, eRow, "DateTime",
          LHUtilFunctions.dateNow());
      IllumXmlUtilities.addItem(doc, eRow, "Category", category);
      IllumXmlUtilities.addItem(doc, eRow, "Message", message);
    }

    // The save runs even when no row was added; a null document from a failed create makes this
    // throw, which is caught and logged.
    try
    {
      if (DbFileUtils.isDBFileURL(path))
      {
        DbFileUtils.saveString(path, XMLHandler.outputXMLDoc(doc),
            0, null, action.getUser());
      }
      else
      {
        XMLHandler.outputXMLDoc(doc, path);
      }
      succeeded = true;
    }
    catch (Exception exSave)
    {
      action.log(LogLevel.ERROR, "Unable To Save XmlTracer Output: " +
          exSave.getMessage());
    }

    return succeeded;
  }
}
