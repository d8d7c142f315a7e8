package com.sap.xmii.bls.engine.debugging;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.LogEntry;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.bls.engine.RunnerType;
import com.sap.xmii.bls.engine.TransactionControl;
import com.sap.xmii.bls.engine.TransactionInstance;
import com.sap.xmii.bls.engine.TransactionManager;
import com.sap.xmii.bls.engine.TransactionRuntimeImage;
import com.sap.xmii.bls.engine.cache.TransactionManagerUtils;
import com.sap.xmii.bls.engine.dao.TransactionDebuggerDAO;
import com.sap.xmii.bls.engine.debugging.commands.DebugCommand;
import com.sap.xmii.bls.engine.debugging.commands.DebugCommandStatus;
import com.sap.xmii.bls.engine.debugging.commands.DebugCommandType;
import com.sap.xmii.bls.engine.debugging.commands.IDebugCommand;
import com.sap.xmii.bls.engine.exceptionhandling.ExceptionPayload;
import com.sap.xmii.bls.engine.exceptionhandling.ExceptionType;
import com.sap.xmii.bls.engine.loggers.RunnerLogger;
import com.sap.xmii.bls.exceptions.InvalidTransactionException;
import com.sap.xmii.bls.exceptions.PersistenceException;
import com.sap.xmii.bls.exceptions.TransactionDebugException;
import com.sap.xmii.bls.exceptions.TransactionLoadException;
import com.sap.xmii.bls.exceptions.TransactionRunException;
import com.sap.xmii.bls.gui.workbench.core.ActionState;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.PersistenceType;
import com.sap.xmii.bls.sdk.TransactionStates;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.bls.util.TransactionUtils;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocator;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.ObjectMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.servlet.http.Cookie;

/**
 * DebugSessionManager is responsible for managing debug sessions and breakpoints
 * as well as sending the various commands to the running transaction instances.
 *
 */
public class DebugSessionManager {
    private static final Logger LOG = new Logger(DebugSessionManager.class, LogCategory.XACUTE);

    /**
     * This is added to a command's request timestamp to compute the session expiration in
     * createDebugSession.
     */
    public static final long TWO_HOURS = 2l * 60 * 60 * 1000;
    public static final long NON_EXEC_TIME = 0l;

    /**
     * Creates, starts and registers the debug session created
     *
     * @param file      - Full path of file to debug
     * @param path      - Path (workspace) of file to debug
     * @param id        - Preset id to use for the session
     * @param url       - base url of the session
     * @param user      - user data for identifying the XMII user
     * @param fileId    - File identifier for the transaction
     * @param image     - Transaction source image to use for running
     * @param cookies   - Cookies that were passed in for the session
     * @param timeout   - breakpoint timeout for the debug session
     * @param parameters- to pass in for the debug session
     * @throws TransactionLoadException
     * @throws InvalidTransactionException
     * @throws PersistenceException
     * @throws TransactionRunException
     */
    public static void createDebugSession(final String file, final String path, final long id,
                                          final String url, final User user, final long fileId, final String image,
                                          final Cookie[] cookies, final long timeout, final Map<String, String> parameters)
            throws TransactionLoadException, InvalidTransactionException,
            PersistenceException, TransactionRunException {

        // The incoming parameters are all Strings. We have to get them into PrimitiveVariantData and VariantData.

        Map<String, PrimitiveVariantData> vals = new HashMap<String, PrimitiveVariantData>();

        // These maps run in parallel. vals feeds the CREATE command payload and sessionparams
        // feeds the runtime image. A key whose VariantData conversion fails is logged and left out
        // of sessionparams, but it stays in vals.
        Map<String, VariantData> sessionparams = new HashMap<String, VariantData> ();

        // parameters must not be null. Keys and values are XML-encoded, and a null value becomes
        // an empty PrimitiveVariantData instead of being dropped.
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            String key = LHUtilFunctions.xmlEncode(entry.getKey());
            PrimitiveVariantData value = null;
            if (entry.getValue() != null) {
                value = new PrimitiveVariantData(LHUtilFunctions.xmlEncode(entry.getValue()));
            }
            if (value == null) {
                value = new PrimitiveVariantData();
            }
            vals.put(key, value);
            try {
                VariantData newVal = new VariantData(value);
                sessionparams.put(key, newVal);
            } catch (DataConversionException de) {
                LOG.error(de);
            }
        }

        Map<String, String> params = new HashMap<String, String>();
        // ConversionUtil.mapToString works with PrimitiveVariantData
        params.put(DebugCommand.CREATE_PARAMETERS, ConversionUtil.mapToString(vals));
        params.put(DebugCommand.CREATE_USER, user.getName());


        // The per-session sequence must exist before anything is stored, because every later store
        // and send takes its number from it through getSeqNum. A failure here aborts creation
        // before any session row is written.
        try {
            SequenceDAO.create("DEBUGSESSION", id);
        } catch (SQLException e) {
            LOG.error("Unable to create debug session sequence", e);
            throw new PersistenceException(e.getMessage());
        }

        // The CREATE command is fixed at sequence number 1 instead of drawing from the sequence.
        IDebugCommand command = new DebugCommand(1L, DebugCommandType.CREATE, id, params);
        // Expiration is counted in whole hours since epoch, and integer division drops the
        // fraction. For example, a request at 5,400,000 ms plus 7,200,000 gives 12,600,000, and
        // dividing by 3,600,000 gives 3.
        long expiration = (command.getRequestTimestamp() + TWO_HOURS) / (60 * 60 * 1000); // expiration in hours since epoch
        // The order is: session row, then the CREATE command, then the transaction instance, with
        // run called last.
        TransactionDebuggerDAO.createDebugSession(id, command.getAttribute1(), System.currentTimeMillis(), fileId,
                image, command.getMainPayload(), expiration);

        TransactionDebuggerDAO.appendCommand(command);

        // The image carries the same expiration as the session row. setTransactionId then ties the
        // instance to the session id instead of a fresh one.
        TransactionRuntimeImage trxImage = new TransactionRuntimeImage(file, PersistenceType.ALWAYS_PERSIST, false, sessionparams, expiration, timeout,
                true, cookies, user, LogLevel.DEBUG, true, RunnerType.DEFAULT, url, path, null, null, false, "UTF-8", false, false, -1l, -1L);
        trxImage.setTransactionId(id);

        TransactionInstance instance =
                TransactionManager.load(trxImage, new RunnerLogger(path, trxImage.getLogLevel(),
                        false), false, true);
        TransactionManager.registerInstance(instance);
        instance.run();
    }

    /**
     * Returns the status of the current debug session
     *
     * @param session Session id to get the status of
     * @return - current state of session...single state for immediate value return and failure
     */
    public static TransactionStates getSessionState(final long session) {
        // The stored short code is mapped back to a TransactionStates value.
        short state = TransactionDebuggerDAO.getSessionState(session);
        return TransactionStates.getEnumValue(state);
    }

    /**
     * Creates breakpoint entry in persisted set. If a breakpoint already exists
     * on the specified action, an exception is thrown.
     *
     * @param file       - Name of the file to attach breakpoint to
     * @param user       - User owning the breakpoint
     * @param action     - Name of action where to attach breakpoint
     * @param type       - Type of breakpoint
     * @param expression - Expression to apply to Transaction variables to
     *                   activate breakpoint
     * @return Return persistent breakpoint representation that was created.
     * @throws TransactionDebugException - file not found, breakpoint already exists or database errors
     */
    public static Breakpoint createBreakpoint(final String file, final User user,
                                              final String action, final BreakpointType type, final String expression)
            throws TransactionDebugException {
        DBFile dbFile = null;
        try {
            // Any failure to find the file is rethrown as a TransactionDebugException.
            dbFile = TransactionManagerUtils.getFile(file, false, user);
        } catch (Exception e) {
            throw new TransactionDebugException("Could not find file to attach breakpoint.", e);
        }
        return createBreakpoint(dbFile, user, action, type, expression);
    }


    /**
     * Creates breakpoint entry in persisted set. If a breakpoint already exists
     * on the specified action, an exception is thrown.
     *
     * @param file       - DBFile to attach breakpoint to
     * @param user       - User owning the breakpoint
     * @param action     - Name of action where to attach breakpoint
     * @param type       - Type of breakpoint
     * @param expression - Expression to apply to Transaction variables to
     *                   activate breakpoint
     * @return Return persistent breakpoint representation that was created.
     * @throws TransactionDebugException - breakpoint already exists or database errors
     */
    public static Breakpoint createBreakpoint(final DBFile file, final User user,
                                              final String action, final BreakpointType type,
                                              final String expression)
            throws TransactionDebugException {
        // Duplicates are checked per file, user and action, so different users can each hold a
        // breakpoint on the same action.
        if (TransactionDebuggerDAO.checkForBreakpoint(file.getFileId(), user.getName(), action)) {
            throw new TransactionDebugException("Breakpoint already exists on action.");
        }

        long id = -1;
        try {
            id = SequenceDAO.next(SequenceDAO.TRANSACTION_DEBUG_SEQUENCE);
        } catch (SQLException e) {
            throw new TransactionDebugException("Could not get next sequence number for breakpoint id.", e);
        }
        Breakpoint breakpoint = new Breakpoint(id, file.getFileId(), user.getName(), action, type,
                expression);
        // If the sequence returns -1, the breakpoint is returned to the caller without being
        // stored.
        if (breakpoint.getId() != -1) {
            TransactionDebuggerDAO.createBreakpoint(breakpoint);
        }
        return breakpoint;
    }


    /**
     * Returns breakpoint records, if found, for specified file. If null is passed
     * for the users argument, user will be ignored in filtering.
     *
     * @param file - String name of file to check for breakpoints
     * @param user - user to check user specific breakpoints
     * @return Breakpoint list with all breakpoints found
     * @throws TransactionDebugException - errors on database access
     */
    public static List<Breakpoint> getBreakpoints(final String file, final User user)
            throws TransactionDebugException {
        DBFile fileObj = null;
        // A null name or a failed lookup leaves fileObj null. The result is then an empty list,
        // not an error.
        if (file != null) {
            try {
                fileObj = TransactionManagerUtils.getFile(file, false, user);
            } catch (Exception e) {
                // fall through and return an empty list of break points
            }
        }
        return getBreakpoints(fileObj, user);
    }


    /**
     * Returns breakpoint records, if found, for specified file. If null is passed
     * for the users argument, user will be ignored in filtering.
     *
     * @param file - file to check for breakpoints
     * @param user - user to check user specific breakpoints
     * @return Breakpoint list with all breakpoints found, empty if no file is given
     * @throws TransactionDebugException - errors on database access
     */
    public static List<Breakpoint> getBreakpoints(final DBFile file, final User user)
            throws TransactionDebugException {
        Long fileId = null;
        String userName = null;
        if (file != null) {
            fileId = file.getFileId();
        }
        if (user != null) {
            userName = user.getName();
        }
        // The user may be null. A null userName is passed on to the DAO, which per this contract
        // means no user filtering.
        if (fileId == null) {
            return new ArrayList<Breakpoint>();
        }
        return getBreakpoints(fileId, userName);
    }


    /**
     * Returns breakpoint records, if found, for specified file. If null is passed
     * for the users argument, user will be ignored in filtering.
     *
     * @param file - id of file to check for breakpoints
     * @param user - user to check user specific breakpoints
     * @return Breakpoint list with all breakpoints found
     * @throws TransactionDebugException - errors on database access
     */
    public static List<Breakpoint> getBreakpoints(final long file, final String user)
            throws TransactionDebugException {
        return TransactionDebuggerDAO.getBreakpoints(file, user);
    }


    /**
     * Removes breakpoint record from table.
     *
     * @param id - ID of Breakpoint to remove
     * @throws TransactionDebugException - error on database removal attempt
     */
    public static void removeBreakpoint(final long id) throws TransactionDebugException {
        TransactionDebuggerDAO.removeBreakpoint(id);
    }

    /**
     * removeBreakpointsForTransaction - Removes all breakpoints for the file that the passed name
     * relates to, returning a list of the IDs that had been removed from the transaction.
     *
     * @param file name of transaction
     * @param user to have been logged on
     * @returns list of Breakpoint IDs removed
     **/
    public static List<Long> removeBreakpointsForTransaction(final String file, final User user) {
        List<Long> ids = new ArrayList<Long>();

        // A TransactionDebugException ends the loop without being reported. ids then lists only
        // the breakpoints removed before it, possibly none.
        try {
            List<Breakpoint> breakpoints = getBreakpoints(file, user);

            for (Breakpoint breakpoint : breakpoints) {
                long id = breakpoint.getId();
                TransactionDebuggerDAO.removeBreakpoint(id);
                // The id is added only after its removal call returns.
                ids.add(id);
            }
        } catch (TransactionDebugException te) {
        }

        return ids;
    }


    /**
     * Modifies the breakpoint type for specified breakpoint identifier
     *
     * @param id         - ID of breakpoint to modify
     * @param type       - New breakpoint type
     * @param expression - new expression value for breakpoint
     * @throws TransactionDebugException - error on database update
     */
    public static void modifyBreakpoint(final long id, final BreakpointType type,
                                        final String expression)
            throws TransactionDebugException {
        TransactionDebuggerDAO.modifyBreakpoint(id, type, expression);
    }

    /**
     * Gets the list of all unchecked commands still requiring processing.
     *
     * @param session - Id of the session to process outstanding transactions for.
     * @return - List of commands that are currently outstanding.
     */
    public static List<IDebugCommand> getOutstandingCommands(long session) {
        return TransactionDebuggerDAO.getOutstandingCommands(session);
    }

    /**
     * Executes DebugCommand against the specified transaction instance. This
     * method is called with the blessing of the transaction instance so
     * any semantic checking need to be performed there.
     *
     * @param command       - Debug command to execute
     * @param transactionId - Transaction ID to verify execution state
     * @param userName      - to use for the debugging session
     * @param parameters    - used in the debugging session
     * @return-returns true if the running instance exists and the command was passed to it
     * @throws TransactionDebugException - error while processing the command
     */
    public static boolean executeCommand(final IDebugCommand command,
                                         final long transactionId,
                                         final String userName, Map<String, String> parameters)
            throws TransactionDebugException {
        boolean processed = false;
        // Only a running instance known to this TransactionManager is used. false means none was
        // found, not that the command failed.
        TransactionInstance instance = TransactionManager.getRunningTransaction(transactionId);
        if (instance != null) {
            instance.processCommand(command, userName, parameters);
            processed = true;
        }
        return processed;
    }

    /**
     * Updates the values of the running transaction.
     *
     * @param id       - ID of the session to modify variable value for
     * @param name     - Name of variable to change value for
     * @param value    - New value for variable
     * @param userName to be logged on
     */
    public static void modifyVariable(final long id, final String name, String value, final User userName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(DebugCommand.MODVAR_VARIABLE, name);
        params.put(DebugCommand.MODVAR_VALUE, value);
        // The log entries returned by doSendCommand are discarded, so send failures show up only
        // in the server log.
        doSendCommand(DebugCommandType.MOD_VARS, id, userName.getName(), params, null);
    }

    /**
     * Sends the specified command to the transaction instance of the ID
     * specified.
     *
     * @param command  - Command to process
     * @param id       - Transaction ID to send command to
     * @param userName to be logged on
     */
    public static void sendCommand(final DebugCommandType command, final long id, final String userName) {
        // As in modifyVariable, the result is discarded.
        doSendCommand(command, id, userName, null, null);
    }

    private static List<LogEntry> doSendCommand(final DebugCommandType commandType,
                                                final long id,
                                                final String userName,
                                                final Map<String, String> parameters,
                                                String charSet) {
        List<LogEntry> logEntries = new ArrayList<LogEntry>();
        TopicConnectionFactory factory = null;
        Topic topic = null;
        TopicConnection connection = null;
        TopicSession tSession = null;
        TopicPublisher topicPublisher = null;
        ObjectMessage objectMessage = null;
        try {
            // If the sequence fails, seqnum is -1 and the command is still built and sent with it.
            long seqnum = getSeqNum(id);

            IDebugCommand command = new DebugCommand(seqnum, commandType, id, parameters);

            factory = ServiceLocator.getInstance().getTopicConnectionFactory("jmsFactory/XMIITopicConnectionFactory");
            topic = ServiceLocator.getInstance().getTopic("jmsTopics/XMIITransactionControlTopic");

            connection = factory.createTopicConnection();
            connection.start();

            tSession = connection.createTopicSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
            topicPublisher = tSession.createPublisher(topic);
            TransactionControl control = new TransactionControl(id, command, userName, parameters);
            objectMessage = tSession.createObjectMessage(control);
            // Messages are sent with persistent delivery at priority 5, within the JMS range of 0
            // to 9.
            topicPublisher.setDeliveryMode(javax.jms.DeliveryMode.PERSISTENT);
            topicPublisher.setPriority(5);

            // The command is written to the database only after publish returns. A failed publish
            // leaves no command row.
            topicPublisher.publish(objectMessage);
            TransactionDebuggerDAO.appendCommand(command);
        } catch (Exception x) {
            LOG.error("Unable to send transaction control message", x);
            logEntries.add(new LogEntry(x.getMessage(), LogLevel.ERROR, System.currentTimeMillis()));
        } finally {
            try {
                // Closing the session also closes its publisher under JMS, so the publisher is not
                // closed separately.
                if (tSession != null) {
                    tSession.close();
                }
                if (connection != null) {
                    connection.close();
                }
                // A null charSet falls back to UTF-8. An unsupported name throws an exception that
                // the catch below records.
                if (charSet == null) {
                    charSet = "UTF-8";
                }

                String message = new String(TransactionUtils.getSuccessMessage(id, charSet), charSet);
                logEntries.add(new LogEntry(message, LogLevel.INFO, System.currentTimeMillis()));
            } catch (Exception x) {
                LOG.error("Unable to close connections", x);
                logEntries.add(new LogEntry(x.getMessage(), LogLevel.ERROR, System.currentTimeMillis()));
            }
        }
        return logEntries;
    }


    /**
     * Sends the specified command to the transaction instance of the ID
     * specified.
     *
     * @param command    - Command to process
     * @param id         - Transaction ID to send command to
     * @param userName   - User to publish command under
     * @param parameters - Parameters to pass to command
     */
    public static byte[] sendCommand(final DebugCommandType command,
                                     final long id,
                                     final String userName,
                                     final Map<String, String> parameters,
                                     String charSet) {
        byte[] message = null;

        // Negative ids are rejected without sending anything. With a null charSet the caller gets
        // null instead of a failure message.
        if (id < 0) {
            if (charSet == null) {
                return null;
            }
            message = TransactionUtils.getFailureMessage(id, "Invalid transaction id specified:  " + id, charSet);
            return message;
        }
        // The UTF-8 fallback inside doSendCommand changes only its own copy, so
        // createOutputMessages still receives the caller's charSet, which may be null.
        List<LogEntry> logEntries = doSendCommand(command, id, userName, parameters, charSet);
        return TransactionUtils.createOutputMessages(id, logEntries, charSet);
    }

    /**
     * Updates command on processing state to indicate that it has been
     * processed or ignored.
     *
     * @param command   - Command to update processing state
     * @param succeeded boolean indicates whether succeeded (T) or failed (F)
     */
    public static void updateCommand(final IDebugCommand command, final boolean succeeded) {
        // The command id is recorded both as the execution state key and as the last processed
        // sequence.
        DebugCommandStatus state = DebugCommandStatus.FAILED;
        if (succeeded) {
            state = DebugCommandStatus.SUCCESS;
        }
        TransactionDebuggerDAO.updateCommandExecutionState(command.getTransactionId(), command.getId(), state);
        TransactionDebuggerDAO.updateLastProcessedSequence(command.getTransactionId(), command.getId());
    }

    /**
     * Updates command to indicate the session was abandoned and not picked up.
     *
     * @param id - Session id to mark as abandoned.
     */
    public static void sessionAbandoned(long id) {
        // The BREAK_TIMEOUT record takes a fresh sequence number and is marked as the last
        // processed one immediately.
        long seqnum = getSeqNum(id);
        TransactionDebuggerDAO.appendCommand(new DebugCommand(seqnum, DebugCommandType.BREAK_TIMEOUT, id, null));
        TransactionDebuggerDAO.updateLastProcessedSequence(id, seqnum);
    }


    /**
     * Updates debugger information for action entry being processed.
     *
     * @param id     - Session id
     * @param name   - Name of current action
     * @param status - Current status of action upon entry
     * @throws PersistenceException - sequence error
     */
    public static void storeActionState(final long id, final String name, final ActionState status)
            throws PersistenceException {
        // Each stored record uses one sequence number and advances the last processed sequence to
        // it. If the sequence fails, both use -1.
        long seqnum = getSeqNum(id);
        TransactionDebuggerDAO.appendActionState(id, seqnum, name, status);
        TransactionDebuggerDAO.updateLastProcessedSequence(id, seqnum);
    }


    /**
     * Stores transaction management status change
     * on current action causing the status change
     *
     * @param id     - Session id
     * @param status - Status code to store for session
     * @param statusMessage - Message to store, replaced by the exception message if an exception is given
     * @param exception - Exception to store
     */
    public static void storeStatus(final long id, TransactionStates status, String statusMessage, ExceptionPayload exception) {
        String action = null;
        String actionType = null;
        ExceptionType exceptionType = ExceptionType.UNKNOWN_TYPE;
        // A given exception replaces statusMessage with its own message. Without one, action and
        // actionType stay null and the type is UNKNOWN_TYPE.
        if (exception != null) {
            action = exception.getSource();
            actionType = exception.getActionType();
            exceptionType = exception.getExceptionType();
            statusMessage = exception.getMessage();
        }

        long seqnum = getSeqNum(id);
        TransactionDebuggerDAO.appendStatus(id, seqnum, status, statusMessage, exceptionType, action, actionType,
                System.currentTimeMillis());
        TransactionDebuggerDAO.updateLastProcessedSequence(id, seqnum);
    }

    /**
     * Updates debugger information for updated variable value stored.
     *
     * @param id       - Session id
     * @param variable - Name of variable to store value for
     * @param value    - Value of variable at this point in time
     */
    public static void storeVariableState(final long id, final VariableName variable, final VariantData value) {
        long seqnum = getSeqNum(id);
        TransactionDebuggerDAO.appendVariableState(id, seqnum, variable.getFullQualifiedName(), value);
        TransactionDebuggerDAO.updateLastProcessedSequence(id, seqnum);
    }

    /**
     * Performs status on the command count specified, returning information
     * back to the GUI for display.
     *
     * @param id      - Session ID to get status of
     * @param fromSeq - Earliest sequence value to request from
     * @param toSeq   - Last sequence value that will be returned
     * @param export  - boolean indicating whether the export of the session should be returned
     *                instead of the status for the given sequence range.
     * @return DebugStatusDetails of the session
     * @throws TransactionDebugException
     */
    public static DebugStatusDetails statusDebugSession(final long id, final long fromSeq, final long toSeq, final boolean export)
            throws TransactionDebugException {
        // When export is true, fromSeq and toSeq are ignored.
        if (export) {
            return TransactionDebuggerDAO.getExport(id);
        }
        return TransactionDebuggerDAO.getStatus(id, fromSeq, toSeq);
    }

    /**
     * Finalizes the debug session of a transaction instance.
     * Following are performed: the current DebugStatusDetails with breakpoint history
     * and commands is stored as runtime image, all instance data for the id is removed,
     * the sequence for the id is removed and the transaction is deleted.
     *
     * @param transactionInstance - transaction instance to finalize
     */
    public static void finalizeInstance(final ITransactionInstance transactionInstance) {
        long id = transactionInstance.getTransactionId();

        // The range 0 to Long.MAX_VALUE takes every recorded sequence.
        DebugStatusDetails details = TransactionDebuggerDAO.getStatus(id, 0, Long.MAX_VALUE);

        ArrayList<BreakpointImage> breakpoints = transactionInstance.getBreakpointHistory();
        details.attachBreakpoints(breakpoints);

        ArrayList<IDebugCommand> commands = TransactionDebuggerDAO.getAllCommands(id);
        details.attachCommands(commands);

        // Status, breakpoint history and commands are all read into details before the instance
        // data is cleaned, and the image is stored afterwards.
        TransactionDebuggerDAO.cleanInstanceData(id);

        TransactionDebuggerDAO.storeRuntimeImage(details);

        try {
            // A failed sequence removal is only logged, so the transaction is still deleted.
            SequenceDAO.remove("DEBUGSESSION", id);
        } catch (SQLException e) {
            LOG.error("Unable to delete debug session sequence for " + id, e);
        }


        TransactionUtilities.DeleteTransaction(transactionInstance.getLocalServiceConnection(),
                transactionInstance.getTransactionName(), true);
    }

    /**
     * Posts message to runtime log for debugging, storing
     * information in separate table for use in export of session.
     *
     * @param id      - Session id
     * @param level   - LogLevel type for message
     * @param message - Message to send with log
     */
    public static void postLog(final long id, final LogLevel level, final String message) {
        // Unlike the store methods, posting a log uses a sequence number but does not advance the
        // last processed sequence.
        long seqnum = getSeqNum(id);
        TransactionDebuggerDAO.postLogMessage(id, seqnum, level, message, System.currentTimeMillis());
    }

    /**
     * Returns whether a debug session exists for the transaction id.
     *
     * @param id - ID to check
     * @return - true if the session state is not INVALID
     */
    public static boolean checkExistance(final long id) {
        // Any stored state other than INVALID counts as an existing session.
        return TransactionDebuggerDAO.getSessionState(id) != TransactionStates.INVALID.getNumericalValue();
    }

    /**
     * Returns boolean indicating whether transaction is currently
     * at a break point.
     *
     * @param id - Id of session
     * @return - true if session is at break point
     */
    public static boolean isTransactionAtBreak(final long id) {
        short stateNum = TransactionDebuggerDAO.getSessionState(id);
        TransactionStates state = TransactionStates.getEnumValue(stateNum);
        return state == TransactionStates.DEBUG_BREAK;
    }

    /**
     * Returns last sequence number consumed.
     *
     * @param id          - Session id
     * @param lastKnown   - not used
     * @return - Last sequence number found (-1 if unable to create one)
     */
    public static long getLastSeqNum(final long id, final long lastKnown)  {
        // Consumes a new sequence number and records it as the last processed one
        long seqnum = getSeqNum(id);
        // -1 from a failed sequence is returned without any update. A value of 0 is skipped as
        // well.
        if (seqnum > 0) {
            TransactionDebuggerDAO.updateLastProcessedSequence(id, seqnum);
        }
        return seqnum;
    }


    /**
     * Each call uses one value from the per-session DEBUGSESSION sequence created in
     * createDebugSession. Failures are logged and return -1 instead of throwing.
     */
    private static long getSeqNum(final long id) {
        long seqnum = -1;


        try {
            seqnum = SequenceDAO.next("DEBUGSESSION", id);
        } catch (SQLException e) {
            LOG.error("Unable to create debug session sequence value", e);
        }
        return seqnum;
    }

}
