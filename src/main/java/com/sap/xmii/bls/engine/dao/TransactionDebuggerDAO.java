/*
 * Persists and reads the state of debugging sessions for business-logic transactions through JDBC
 * connections taken from XMIIDataSource. A session row is created first, keyed by transaction id,
 * and command, action-state, variable, status and log rows are then appended under the same id,
 * each with a sequence number. getStatus reads them back for a sequence window, and
 * cleanInstanceData deletes them again. Breakpoints live in their own table, keyed by file, user
 * and action. Every public method is static and synchronized on the class, opens and closes its
 * own connection, and logs and swallows errors instead of throwing them.
 */
package com.sap.xmii.bls.engine.dao;

import com.sap.lhcommon.common.LogEntry;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.Utils;
import com.sap.xmii.bls.engine.debugging.ActionImage;
import com.sap.xmii.bls.engine.debugging.Breakpoint;
import com.sap.xmii.bls.engine.debugging.BreakpointType;
import com.sap.xmii.bls.engine.debugging.DebugStatusDetails;
import com.sap.xmii.bls.engine.debugging.DebugStatusInfo;
import com.sap.xmii.bls.engine.debugging.MemoryImage;
import com.sap.xmii.bls.engine.debugging.commands.DebugCommand;
import com.sap.xmii.bls.engine.debugging.commands.DebugCommandStatus;
import com.sap.xmii.bls.engine.debugging.commands.DebugCommandType;
import com.sap.xmii.bls.engine.debugging.commands.IDebugCommand;
import com.sap.xmii.bls.engine.exceptionhandling.ExceptionPayload;
import com.sap.xmii.bls.engine.exceptionhandling.ExceptionType;
import com.sap.xmii.bls.gui.workbench.core.ActionState;
import com.sap.xmii.bls.sdk.TransactionStates;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state lives in the database, so the class holds no instance fields. Because every method
 * locks the class monitor, only one DAO call runs at a time within one class loader, even when
 * different sessions are involved.
 */
public class TransactionDebuggerDAO {
    private static final Logger LOG = new Logger(TransactionDebuggerDAO.class, LogCategory.XACUTE);

    /**
     * These three column names are shared by several debug tables, so the same transaction id,
     * sequence number and timestamp columns appear in many statements below.
     */
    private static final String TRXID_COLUMN = "TRXID";
    private static final String SEQNUM_COLUMN = "SEQNUM";
    private static final String STAMP_COLUMN = "STAMP";

    /**
     * Each session row holds the serialized runtime image (TRXSTATEDATA), the transaction image,
     * the input parameters, the expiry and the last processed sequence number.
     */
    private static final String SESSION_TABLE = "XMII_DBGSESSION";
    private static final String SESSION_USER_COLUMN = "USERNAME";
    private static final String SESSION_START_COLUMN = "TRXSTART";
    private static final String SESSION_STATE_COLUMN = "TRXSTATE";
    private static final String SESSION_DATA_COLUMN = "TRXSTATEDATA";
    private static final String SESSION_FILE_COLUMN = "FILEID";
    private static final String SESSION_IMAGE_COLUMN = "TRXIMAGE";
    private static final String SESSION_INPUTPARAMS_COLUMN = "INPUTPARAMS";
    private static final String SESSION_EXPIRATION_COLUMN = "EXPIRATION";
    private static final String SESSION_LAST_SEQNUM = "LASTSEQNUM";

    /**
     * Each command row is identified by transaction id plus sequence number, which is the pair
     * that updateCommandExecutionState matches on.
     */
    private static final String COMMAND_TABLE = "XMII_DBGCMDS";
    private static final String COMMAND_CMDTYPE_COLUMN = "CMDTYPE";
    private static final String COMMAND_REQSTAMP_COLUMN = "REQSTAMP";
    private static final String COMMAND_EXECSTAMP_COLUMN = "EXECSTAMP";
    private static final String COMMAND_ATTR1_COLUMN = "ATTR1";
    private static final String COMMAND_ATTR2_COLUMN = "ATTR2";
    private static final String COMMAND_MAINDATA_COLUMN = "MAINDATA";
    private static final String COMMAND_STATUS_COLUMN = "STATUS";

    /**
     * A breakpoint is looked up by file, user and action name. The ID column is what
     * removeBreakpoint and modifyBreakpoint use.
     */
    private static final String BREAKPOINT_TABLE = "XMII_BREAKPOINTS";
    private static final String BREAKPOINT_ID_COLUMN = "ID";
    private static final String BREAKPOINT_FILE_COLUMN = "FILE";
    private static final String BREAKPOINT_USER_COLUMN = "USERNAME";
    private static final String BREAKPOINT_ACTION_COLUMN = "ACTIONNAME";
    private static final String BREAKPOINT_TYPE_COLUMN = "BREAKPOINTTYPE";
    private static final String BREAKPOINT_EXPRESSION_COLUMN = "EXPRESSION";

    /**
     * Action-state rows are appended per transaction and sequence number. getStatus reads them
     * back within a sequence window.
     */
    private static final String ACTION_TABLE = "XMII_DBGACTIONS";
    private static final String ACTION_NAME = "ACTIONNAME";
    private static final String ACTION_STATE = "ACTIONSTATE";

    /**
     * Variable rows store the value as text together with its variant type name, not as a typed
     * value.
     */
    private static final String VARS_TABLE = "XMII_DBGVARS";
    private static final String VARIABLES_VARIABLE_NAME = "VARNAME";
    private static final String VARIABLES_NEW_VALUE = "VARVALUE";
    private static final String VARIABLES_TYPE = "VARTYPE";

    /**
     * getStatus only reads the status rows that carry the highest sequence number of a
     * transaction.
     */
    private static final String STATUS_TABLE = "XMII_DBGSTATUS";
    private static final String STATUS_DATE = "STATDATE";
    private static final String STATUS_STATUS = "STATUS";
    private static final String STATUS_MESSAGE = "MESSAGE";
    private static final String STATUS_EXCEPTIONTYPE = "EXCEPTIONTYPE";
    private static final String STATUS_SOURCE = "EXCEPTIONSOURCE";
    private static final String STATUS_ACTIONTYPE = "ACTIONTYPE";

    /**
     * Log rows store the message level as a short converted from the LogLevel int value.
     */
    private static final String LOGS_TABLE = "XMII_DBGLOGS";
    private static final String LOGS_LEVEL = "MSGLEVEL";
    private static final String LOGS_MESSAGE = "MESSAGE";

    /**
     * Gives the maximum character width of text columns whose values are cut before being written.
     * The same cut is also applied to lookup values, so that searches match what was stored.
     */
    private enum FieldType {
        ACTION_NAME(256), BREAKPOINT_ACTION(256), BREAKPOINT_USER(100), STATUS_SOURCE(256), STATUS_ACTIONTYPE(256),
        VARIABLE_VALUE(256), VARIABLE_TYPE(256);

        /**
         * The limit in characters that is used by ensureSizing for this column.
         */
        private final int length;

        private FieldType(int fieldLength) {
            length = fieldLength;
        }

        /**
         * Returns null and strings within the limit unchanged. Longer strings are cut and a debug
         * message naming the field is logged.
         */
        public String ensureSizing(String item) {
            if (item != null && item.length() > length) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("[Debug DAO] Column was trimmed to fit in the database. Field: " + toString());
                }
                item = item.substring(0, length - 1);
            }

            return item;
        }
    }

    /**
     * The ten placeholders follow the column order used here. createDebugSession binds parameters
     * 1 to 10 in that same order.
     */
    private static final String SESSION_CREATE_STATEMENT = "INSERT INTO " + SESSION_TABLE + " (" + TRXID_COLUMN
        + ", " + SESSION_USER_COLUMN + ", " + STAMP_COLUMN + ", " + SESSION_STATE_COLUMN + ", "
        + SESSION_DATA_COLUMN + ", " + SESSION_FILE_COLUMN + ", " + SESSION_IMAGE_COLUMN + ", "
        + SESSION_INPUTPARAMS_COLUMN + ", " + SESSION_EXPIRATION_COLUMN + ", " + SESSION_LAST_SEQNUM + ") VALUES (? ,? ,? ,? ,? ,? ,? ,? ,?, ?)";

    /**
     * Inserts a new session row for a transaction whose initial state is PENDING. If anything
     * fails, including a null image, the error is logged and no row exists. Later reads then fall
     * back to their defaults, for example getSessionState returns INVALID.
     */
    public synchronized static void createDebugSession(long id, String user, long requestTime, long fileId,
        String image, String params, long expiration) {
        LOG.debug("Creating the debug session for transaction '{0}', for user '{1}'.", new Object[]{id, user});
        Connection connection = null;
        PreparedStatement statement = null;

        try {
            connection = XMIIDataSource.getConnection();
            statement = connection.prepareStatement(SESSION_CREATE_STATEMENT);
            statement.setLong(1, id);
            statement.setString(2, user);
            statement.setLong(3, requestTime);
            // A new session always starts as PENDING. appendStatus later moves TRXSTATE forward.
            statement.setShort(4, TransactionStates.PENDING.getNumericalValue());
            // The serialized runtime image is empty until storeRuntimeImage writes it, so
            // getExport returns null for a new session.
            statement.setNull(5, Types.BLOB);
            statement.setLong(6, fileId);
            // The image is stored as UTF-8 bytes, not as a character column.
            statement.setBytes(7, image.getBytes("UTF-8"));
            // Both null and "" parameters are stored as SQL NULL.
            if (params != null && params.length() > 0) {
                statement.setString(8, params);
            } else {
                statement.setNull(8, Types.LONGVARCHAR);
            }
            // The expiry is given in epoch milliseconds and stored as a SQL timestamp.
            statement.setTimestamp(9, new java.sql.Timestamp(expiration));
            // The last processed sequence starts at 1, so getLastSeqNum returns 1 for a new
            // session until updateLastProcessedSequence moves it.
            statement.setLong(10, 1);
            statement.executeUpdate();
        } catch (Exception e) {
            LOG.error("Could not create debug Database entry for '{0}', for user '{1}'.\nRequest: {2}, File: {3}, " +
                    "Image: {4}, Params: {5}, Expiration: {6}",
                new Object[]{id, user, requestTime, fileId, image, params, expiration}, e);
        } finally {
            XMIIDataSource.close(connection, statement);
        }
    }

    /**
     * Only LASTSEQNUM changes. No other session column is touched.
     */
    private static final String SESSION_UPDATE_LAST_STATEMENT = "UPDATE " + SESSION_TABLE + " SET " + SESSION_LAST_SEQNUM
        + " = ? WHERE " + TRXID_COLUMN + " = ? ";

    /**
     * Records how far the engine has processed commands for a session. No check stops the value
     * from moving backwards.
     */
    public synchronized static void updateLastProcessedSequence(long id, long seqnum) {
        // Zero and negative values are ignored, so a seqnum of 0 leaves the stored value as it is,
        // for example the initial 1.
        if (seqnum < 1) {
            return;
        }

        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = XMIIDataSource.getConnection();
            statement = connection.prepareStatement(SESSION_UPDATE_LAST_STATEMENT);
            statement.setLong(1, seqnum);
            statement.setLong(2, id);
            statement.executeUpdate();
        } catch (Exception e) {
            LOG.error("Could not update last processed sequence number", e);
        } finally {
            XMIIDataSource.close(connection, statement);
        }
    }

    /**
     * SEQNUM comes first here, while the select statements below list TRXID separately. The bind
     * order in appendCommand follows this column list.
     */
    private static final String COMMAND_APPENDCOMMAND_STATEMENT = "INSERT INTO " + COMMAND_TABLE + " (" + SEQNUM_COLUMN
        + ","
        + TRXID_COLUMN + ", " + COMMAND_CMDTYPE_COLUMN + "," + COMMAND_REQSTAMP_COLUMN + ","
        + COMMAND_EXECSTAMP_COLUMN + "," + COMMAND_ATTR1_COLUMN + "," + COMMAND_ATTR2_COLUMN + ","
        + COMMAND_MAINDATA_COLUMN + "," + COMMAND_STATUS_COLUMN + ") VALUES (? ,? ,? ,? ,? ,? ,? ,? ,?)";

    /**
     * Writes one command exactly as the caller built it. The command's id becomes SEQNUM and its
     * current status and timestamps are stored as they are. A duplicate sequence number for the
     * same transaction fails, depending on the table's keys, and is only logged.
     */
    public synchronized static void appendCommand(IDebugCommand command) {
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = XMIIDataSource.getConnection();
            statement = connection.prepareStatement(COMMAND_APPENDCOMMAND_STATEMENT);
            statement.setLong(1, command.getId());
            statement.setLong(2, command.getTransactionId());
            statement.setShort(3, command.getType().getNumericalValue());
            statement.setLong(4, command.getRequestTimestamp());
            statement.setLong(5, command.getExecutionTimestamp());
            // Empty or null attributes and payload are all stored as SQL NULL. When they are read
            // back by getCommands they come back as null, not as "".
            String data = command.getAttribute1();
            if (StringUtil.isNullOrEmpty(data)) {
                statement.setNull(6, Types.VARCHAR);
            } else {
                statement.setString(6, data);
            }
            data = command.getAttribute2();
            if (StringUtil.isNullOrEmpty(data)) {
                statement.setNull(7, Types.VARCHAR);
            } else {
                statement.setString(7, data);
            }
            data = command.getMainPayload();
            if (StringUtil.isNullOrEmpty(data)) {
                statement.setNull(8, Types.VARCHAR);
            } else {
                statement.setString(8, data);
            }
            // The status is stored numerically. getCommands converts it back with
            // DebugCommandStatus.getStatusFromNumericalValue.
            statement.setShort(9, command.getStatus().getNumericalValue());

            statement.executeUpdate();
        } catch (Exception e) {
            LOG.error("Could not add command {0}.", new Object[]{command}, e);
        } finally {
            XMIIDataSource.close(connection, statement);
        }
    }

    /**
     * Matches one command by transaction id plus sequence number. If no row matches, the update
     * simply changes nothing.
     */
    private static final String COMMAND_UPDATECOMMAND_STATEMENT = "UPDATE " + COMMAND_TABLE + " SET "
        + COMMAND_EXECSTAMP_COLUMN + " = ?, " + COMMAND_STATUS_COLUMN + " = ? "
        + " WHERE " + TRXID_COLUMN + " = ? AND " + SEQNUM_COLUMN + " = ?";

    /**
     * Marks a stored command with a new status, such as after it has run, and stamps it with the
     * current time.
     */
    public synchronized static void updateCommandExecutionState(long id, long seqnum, DebugCommandStatus state) {
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = XMIIDataSource.getConnection();
            statement = connection.prepareStatement(COMMAND_UPDATECOMMAND_STATEMENT);
            // The execution timestamp is taken here from the system clock, not from the caller.
            statement.setLong(1, System.currentTimeMillis());
            statement.setShort(2, state.getNumericalValue());
            statement.setLong(3, id);
            statement.setLong(4, seqnum);
            statement.executeUpdate();
        } catch (Exception e) {
            LOG.error("Could not update command {0}.", new Object[] {id}, e);
        } finally {
            XMIIDataSource.close(connection, statement);
        }
    }

    /**
     * The column order defines the result indexes 1 to 8 that getCommands reads. The transaction
     * id stays the only placeholder, which lets the outstanding query extend this text.
     */
    private static final String COMMAND_GET_ALL_STATEMENT = "SELECT " + SEQNUM_COLUMN + ","
        + COMMAND_CMDTYPE_COLUMN + "," + COMMAND_REQSTAMP_COLUMN + "," + COMMAND_EXECSTAMP_COLUMN + ","
        + COMMAND_ATTR1_COLUMN + "," + COMMAND_ATTR2_COLUMN + "," + COMMAND_MAINDATA_COLUMN + ","
        + COMMAND_STATUS_COLUMN + " FROM " + COMMAND_TABLE + " WHERE (" + TRXID_COLUMN + " = ?)";

    /**
     * Returns every command of the session regardless of status, or an empty list if the query
     * fails.
     */
    public synchronized static ArrayList<IDebugCommand> getAllCommands(long session) {
        return getCommands(session, COMMAND_GET_ALL_STATEMENT, false);
    }

    /**
     * Appends the PENDING status value as a literal, so the statement still has just one
     * parameter, the transaction id. It is fixed when the class initializes.
     */
    private static final String COMMAND_GET_OUTSTANDING_STATEMENT = COMMAND_GET_ALL_STATEMENT + " AND ("
        + COMMAND_STATUS_COLUMN + " = " + DebugCommandStatus.PENDING.getNumericalValue() + ")";

    /**
     * Returns only commands that are still PENDING, which is what the engine has yet to execute.
     */
    public synchronized static List<IDebugCommand> getOutstandingCommands(long session) {
        return getCommands(session, COMMAND_GET_OUTSTANDING_STATEMENT, true);
    }

    /**
     * Shared reader for both command queries. The query text must select the columns in the order
     * of COMMAND_GET_ALL_STATEMENT and take the transaction id as its only parameter. On any
     * failure the commands read so far are returned and the error is logged.
     */
    private synchronized static ArrayList<IDebugCommand> getCommands(long id, String query, boolean pendingOnly) {
        ArrayList<IDebugCommand> info = new ArrayList<>();
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;

        try {
            connection = XMIIDataSource.getConnection();
            statement = connection.prepareStatement(query);
            statement.setLong(1, id);

            rs = statement.executeQuery();
            while (rs.next()) {
                long seqnum = rs.getLong(1);
                // Type and status are stored as shorts and mapped back to their enums here.
                DebugCommandType type = DebugCommandType.getCommandFromNumericalValue(rs.getShort(2));
                long reqStamp = rs.getLong(3);
                long execStamp = rs.getLong(4);
                String attr1 = rs.getString(5);
                String attr2 = rs.getString(6);
                String main = rs.getString(7);
                DebugCommandStatus status = DebugCommandStatus.getStatusFromNumericalValue(rs.getShort(8));
                // When pendingOnly is set, non-PENDING rows are also dropped in Java, so the
                // result holds only PENDING commands whatever the query returned.
                if (!pendingOnly || status == DebugCommandStatus.PENDING) {
                    info.add(new DebugCommand(seqnum, type, id, reqStamp, execStamp, main, attr1, attr2, status));
                }
            }
        } catch (Exception e) {
            LOG.error("Could not get commands for session {0}.", new Object[] {id}, e);
        } finally {
            XMIIDataSource.close(connection, statement, rs);
        }

        return info;
    }

    /**
     * Reads only the numeric transaction state of a session.
     */
    private static final String SESSION_GET_STATUS_STATEMENT = "SELECT " + SESSION_STATE_COLUMN + " FROM "
        + SESSION_TABLE + " WHERE " + TRXID_COLUMN + " = ?";

    /**
     * Returns the session's current TransactionStates value as a short.
     */
    public synchronized static short getSessionState(long id) {
        // Stays INVALID when the session row does not exist or the query fails, so callers cannot
        // tell those cases apart.
        short status = TransactionStates.INVALID.getNumericalValue();
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;

        try {
            connection = XMIIDataSource.getConnection();
            statement = connection.prepareStatement(SESSION_GET_STATUS_STATEMENT);
            statement.setLong(1, id);

            rs = statement.executeQuery();
            // Only the first row is used, since the transaction id is expected to identify one
            // session.
            if (rs.next()) {
                status = rs.getShort(SESSION_STATE_COLUMN);
            }
        } catch (Exception e) {
            LOG.error("Could not get debug state from the database for session {0}.", new Object[]{id}, e);
        } finally {
            XMIIDataSource.close(connection, statement, rs);
        }

        return status;
    }

    /**
     * Selects every session column. getSessionInfo uses the result metadata to name the entries,
     * so the order here sets only the order in which they are read.
     */
    private static final String SESSION_GET_SESSION_INFO_STATEMENT = "SELECT " + TRXID_COLUMN + ", "
        + SESSION_USER_COLUMN + ", " + STAMP_COLUMN + ", " + SESSION_START_COLUMN + ", " + SESSION_STATE_COLUMN
        + ", " + SESSION_DATA_COLUMN + ", " + SESSION_FILE_COLUMN + ", " + SESSION_IMAGE_COLUMN + ", "
        + SESSION_INPUTPARAMS_COLUMN + ", " + SESSION_EXPIRATION_COLUMN + ", " + SESSION_LAST_SEQNUM +
        " FROM " + SESSION_TABLE + " WHERE " + TRXID_COLUMN + " = ?";

    /**
     * Builds a readable map from column name to text for one session, for display or diagnostics.
     * The map is empty if the session does not exist or the query fails.
     */
    public synchronized static Map<String, String> getSessionInfo(long id) {
        Map<String, String> out = new HashMap<>();
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        Reader stream = null;

        try {
            connection = XMIIDataSource.getConnection();
            statement = connection.prepareStatement(SESSION_GET_SESSION_INFO_STATEMENT);
            statement.setLong(1, id);

            rs = statement.executeQuery();
            // Only the first matching row is turned into entries.
            if (rs.next()) {
                ResultSetMetaData meta = rs.getMetaData();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    String col = meta.getColumnName(i);
                    // SQL NULL values show up as the literal text "NULL" instead of being left out
                    // of the map.
                    String value = "NULL";

                    try {
                        Object obj = rs.getObject(i);
                        if (obj != null) {
                            // Character large objects are read in full in chunks of 256
                            // characters. For example, 600 characters take reads of 256, 256 and
                            // 88 before read returns -1.
                            if (obj instanceof java.sql.Clob) {
                                java.sql.Clob c = (java.sql.Clob)obj;
                                char[] buffer = new char[256];
                                StringBuffer builder = new StringBuffer();
                                stream = c.getCharacterStream();
                                int read;
                                while ((read = stream.read(buffer)) > 0) {
                                    builder.append(buffer, 0, read);
                                }
                                value = builder.toString();
                            } else if (obj instanceof java.sql.Blob) {
                                java.sql.Blob blob = (java.sql.Blob)obj;
                                value = "Blob: size[" + blob.length() + "]";
                            } else {
                                value = obj.toString();
                            }
                        }
                    } catch (Exception e) {
                        // A failure on one column becomes that column's text value, and the loop
                        // goes on with the remaining columns.
                        value = "Error:" + e;
                    }finally {
                        // The reader is closed after each column. For non-CLOB columns it still
                        // holds the previous value or null.
                        StringUtil.closeStream(stream);
                    }

                    // A column whose name repeats would overwrite the earlier entry. The select
                    // list here names each column once.
                    out.put(col, value);
                }
            }
        } catch (Exception e) {
            LOG.error("Could not get debug state from the database for session {0}.", new Object[]{id}, e);
        } finally {
            XMIIDataSource.close(connection, statement, rs);
        }

        return out;
    }

    /**
     * The ID is supplied by the caller through Breakpoint.getId(), not generated by the database.
     */
    private static final String BREAKPOINT_CREATE_STATEMENT = "INSERT INTO " + BREAKPOINT_TABLE + " ("
        + BREAKPOINT_ID_COLUMN + ", " + BREAKPOINT_FILE_COLUMN + ", " + BREAKPOINT_USER_COLUMN
        + ", " + BREAKPOINT_ACTION_COLUMN + ", " + BREAKPOINT_TYPE_COLUMN + ", "
        + BREAKPOINT_EXPRESSION_COLUMN + ") VALUES (? ,? ,? ,? ,? ,?)";

    /**
     * Stores a breakpoint for a file, user and action. The user and action names are cut to their
     * column limits, and an empty expression is stored as NULL.
     */
    public synchronized static void createBreakpoint(Breakpoint breakpoint) {
        LOG.debug("Creating the breakpoint for action '{0}', for user '{1}'.",
            new Object[]{breakpoint.getAction(), breakpoint.getUser()});
        Connection connection = null;
        PreparedStatement statement = null;

        try {
            connection = XMIIDataSource.getConnection();
            statement = connection.prepareStatement(BREAKPOINT_CREATE_STATEMENT);
            statement.setLong(1, breakpoint.getId());
            statement.setLong(2, breakpoint.getFileId());
            // The same FieldType cut is applied in checkForBreakpoint, so a name longer than its
            // limit is still found after being stored.
            statement.setString(3, FieldType.BREAKPOINT_USER.ensureSizing(breakpoint.getUser()));
            statement.setString(4, FieldType.BREAKPOINT_ACTION.ensureSizing(breakpoint.getAction()));
            statement.setShort(5, breakpoint.getType().getNumericalValue());
            String expr = breakpoint.getExpression();
            // Both null and "" count as no condition.
            if (expr == null || expr.equals("")) {
                statement.setNull(6, Types.VARCHAR);
            } else {
                statement.setString(6, breakpoint.getExpression());
            }
            statement.executeUpdate();
        } catch (Exception e) {
            LOG.error("Could not create breakpoint Database action for '{0}', for user '{1}'.",
                new Object[]{ breakpoint.getAction(), breakpoint.getUser() }, e);
        } finally {
            XMIIDataSource.close(connection, statement);
        }
    }

    /**
     * Matches on the file, user and action triple. The type and expression are ignored.
     */
    private static final String BREAKPOINT_CHECK_FOR_EXIST_STATEMENT = "SELECT " + BREAKPOINT_ID_COLUMN
        + "  FROM " + BREAKPOINT_TABLE + " WHERE (" + BREAKPOINT_FILE_COLUMN + " = ? AND "
        + BREAKPOINT_USER_COLUMN + " = ? AND " + BREAKPOINT_ACTION_COLUMN + " = ? )";

    /**
     * Returns true if at least one breakpoint exists for the file, user and action. It returns
     * false when none exists and also when the query fails.
     */
    public synchronized static boolean checkForBreakpoint(long fileId, String user, String action) {
        boolean result = false;
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;

        try {
            connection = XMIIDataSource.getConnection();
            statement = connection.prepareStatement(BREAKPOINT_CHECK_FOR_EXIST_STATEMENT);
            statement.setLong(1, fileId);
            // Cutting the values the same way createBreakpoint does lets over-long names match the
            // stored, cut values.
            statement.setString(2, FieldType.BREAKPOINT_USER.ensureSizing(user));
            statement.setString(3, FieldType.BREAKPOINT_ACTION.ensureSizing(action));

            rs = statement.executeQuery();

            // One row is enough. Duplicate breakpoints for the same triple still give true.
            if (rs.next()) {
                result = true;
            }
        } catch (Exception e) {
            LOG.error("Could not check for breakpoint for file {0}, user {1} and action{2}.",
                new Object[]{fileId, user, action}, e);
        } finally {
            XMIIDataSource.close(connection, statement, rs);
        }

        return result;
    }

    /**
     * No WHERE clause is included, so getBreakpoints adds one only for the filters that are given.
     */
    private static final String BREAKPOINT_SELECT_STATEMENT = "SELECT " + BREAKPOINT_ID_COLUMN + ", "
        + BREAKPOINT_FILE_COLUMN + ", " + BREAKPOINT_USER_COLUMN + ", " + BREAKPOINT_ACTION_COLUMN + ", "
        + BREAKPOINT_TYPE_COLUMN + ", " + BREAKPOINT_EXPRESSION_COLUMN + "  FROM " + BREAKPOINT_TABLE;

    /**
     * A null file or user means that filter is not applied. With both null, every breakpoint in
     * the table is returned. The user is matched as given here, without the cut that
     * createBreakpoint applies.
     */
    public synchronized static List<Breakpoint> getBreakpoints(Long file, String user) {
        List<Breakpoint> out = new ArrayList<>();

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;

        try {
            connection = XMIIDataSource.getConnection();

            // The SQL is built at run time. Only fixed column names and "?" placeholders are
            // appended, and the values are bound as parameters.
            StringBuilder query = new StringBuilder(BREAKPOINT_SELECT_STATEMENT);

            boolean addedWhere = false;
            int fileIndex = 0, userIndex = 0;

            // The file filter always takes placeholder 1 when present.
            if (file != null) {
                addedWhere = true;
                query.append(" WHERE (");
                query.append(BREAKPOINT_FILE_COLUMN);
                query.append(" = ?");
                fileIndex = 1;
            }

            if (user != null) {
                if (addedWhere) {
                    query.append(" AND ");
                } else {
                    query.append(" WHERE (");
                }

                query.append(BREAKPOINT_USER_COLUMN);
                query.append(" = ?");
                // The user placeholder follows the file one. With both filters, fileIndex is 1 and
                // userIndex is 2. With only the user filter, userIndex is 0 + 1 = 1.
                userIndex = fileIndex + 1;
            }

            // The opening parenthesis exists only if at least one filter was added, so it is
            // closed only in that case.
            if (fileIndex > 0 || userIndex > 0) {
                query.append(")");
            }


            statement = connection.prepareStatement(query.toString());

            if (fileIndex > 0) {
                statement.setLong(fileIndex, file);
            }
            if (userIndex > 0) {
                statement.setString(userIndex, user);
            }

            rs = statement.executeQuery();
            while (rs.next()) {
                long id = rs.getLong(1);
                long fileId = rs.getLong(2);
                String userName = rs.getString(3);
                String action = rs.getString(4);
                BreakpointType type = BreakpointType.getTypeFromNumericalValue(rs.getShort(5));
                String expr = rs.getString(6);

                out.add(new Breakpoint(id, fileId, userName, action, type, expr));
            }
        } catch (Exception e) {
            LOG.error("Could not get breakpoints for file {0} and user {1}.", new Object[]{file, user}, e);
        } finally {
            XMIIDataSource.close(connection, statement, rs);
        }

        return out;
    }

    /**
     * Deletes a single breakpoint by its ID.
     */
    public final static String DELETE_BREAKPOINT_STATEMENT = "DELETE FROM " + BREAKPOINT_TABLE + " WHERE "
        + BREAKPOINT_ID_COLUMN + " = ?";

    /**
     * Deleting an ID that does not exist changes nothing and is not reported.
     */
    public synchronized static void removeBreakpoint(long id) {
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = XMIIDataSource.getConnection();
            statement = connection.prepareStatement(DELETE_BREAKPOINT_STATEMENT);
            statement.setLong(1, id);
            statement.executeUpdate();
        } catch (Exception e) {
            LOG.error("Could not delete breakpoint {0}.", new Object[] {id}, e);
        } finally {
            XMIIDataSource.close(connection, statement);
        }
    }

    /**
     * Updates the type, the expression or both. UNKNOWN as the type means the type is left
     * unchanged, and a null expression means the expression is left unchanged. An empty expression
     * clears it to NULL.
     */
    public synchronized static void modifyBreakpoint(long id, BreakpointType type, String expression) {
        // With nothing to change there would be no SET column, so the method returns before
        // building any statement.
        if (type == BreakpointType.UNKNOWN && expression == null) {
            return;
        }

        LOG.debug("Modifying breakpoint '{0}'.", new Object[] {id});
        Connection connection = null;
        PreparedStatement statement = null;

        try {
            StringBuilder query = new StringBuilder();

            query.append("UPDATE ");
            query.append(BREAKPOINT_TABLE);
            query.append(" SET ");
            // These hold the placeholder positions of the SET columns, where 0 means the column is
            // absent. They decide where the id parameter goes.
            int bpIndex = 0, exprIndex = 0;
            if (type != BreakpointType.UNKNOWN) {
                query.append(BREAKPOINT_TYPE_COLUMN);
                query.append(" = ?");
                bpIndex++;
            }
            if (expression != null) {
                // The comma is needed only when the type column was added before the expression.
                if (type != BreakpointType.UNKNOWN) {
                    query.append(", ");
                }
                query.append(BREAKPOINT_EXPRESSION_COLUMN);
                query.append(" = ?");
                // The expression placeholder follows the type one if that is present. With type
                // set it is 2, without it is 0 + 1 = 1.
                exprIndex = bpIndex + 1;
            }

            query.append(" WHERE ");
            query.append(BREAKPOINT_ID_COLUMN);
            query.append(" = ?");

            connection = XMIIDataSource.getConnection();
            statement = connection.prepareStatement(query.toString());
            if (bpIndex > 0) {
                statement.setShort(bpIndex, type.getNumericalValue());
            }
            if (exprIndex > 0) {
                // "" clears the stored expression to NULL, which differs from null, which leaves
                // it untouched.
                if (expression.length() > 0) {
                    statement.setString(exprIndex, expression);
                } else {
                    statement.setNull(exprIndex, Types.VARCHAR);
                }
                // bpIndex now tracks the last placeholder used, so the id lands right after it.
                bpIndex = exprIndex;
            }

            // The id placeholder comes last. Both set gives id at 3, only the type gives 2, only
            // the expression gives 2.
            statement.setLong(bpIndex + 1, id);

            statement.executeUpdate();
        } catch (Exception e) {
            LOG.error("Could not modify the breakpoint {0}.", new Object[]{id}, e);
        } finally {
            XMIIDataSource.close(connection, statement);
        }
    }


    /**
     * Each row records one action's state at one sequence number of a transaction, plus the time
     * it was written.
     */
    private static final String APPEND_DEBUG_ACTION_STATEMENT = "INSERT INTO " + ACTION_TABLE + " ("
        + TRXID_COLUMN + ", " + SEQNUM_COLUMN + ", " + ACTION_NAME + ", " + ACTION_STATE + ", " + STAMP_COLUMN
        + ") VALUES (?, ?, ?, ?, ?)";

    /**
     * Appends one action state change for the debug view. The stamp is the current time, and
     * getStatus orders actions by it.
     */
    public synchronized static void appendActionState(long id, long seqnum, String name, ActionState state) {
        LOG.debug("Append a debug action state '{0}', sequence '{1}', for action '{2}'.",
            new Object[]{id, seqnum, name});
        Connection connection = null;
        PreparedStatement statement = null;

        try {
            connection = XMIIDataSource.getConnection();
            statement = connection.prepareStatement(APPEND_DEBUG_ACTION_STATEMENT);
            statement.setLong(1, id);
            statement.setLong(2, seqnum);
            // Action names longer than the column limit are cut before being stored.
            statement.setString(3, FieldType.ACTION_NAME.ensureSizing(name));
            // The state is stored as the short returned by ActionState.getState(). getStatus
            // converts it back with ActionState.getState(short).
            statement.setShort(4, state.getState());
            statement.setLong(5, System.currentTimeMillis());
            statement.executeUpdate();
        } catch (Exception e) {
            LOG.error("Could not append action state to debug Database entry for '{0}', " +
                "sequence '{1}', for action '{2}'.", new Object[]{ id, seqnum, name }, e);
        } finally {
            XMIIDataSource.close(connection, statement);
        }
    }

    /**
     * The timestamp comes from the caller, unlike the action and variable tables where it is taken
     * when the row is written.
     */
    private static final String APPEND_DEBUG_LOG_STATEMENT = "INSERT INTO " + LOGS_TABLE + " ("
        + TRXID_COLUMN + ", " + SEQNUM_COLUMN + ", " + STAMP_COLUMN + ", " + LOGS_MESSAGE + ", "
        + LOGS_LEVEL + ") VALUES (?, ?, ?, ?, ?)";

    /**
     * Appends one log line to a debug session. Level and message are stored as given, and the
     * message is not cut.
     */
    public synchronized static void postLogMessage(long id, long seqnum, LogLevel level, String message, long millseconds) {
        Connection connection = null;
        PreparedStatement statement = null;

        try {
            connection = XMIIDataSource.getConnection();
            statement = connection.prepareStatement(APPEND_DEBUG_LOG_STATEMENT);
            statement.setLong(1, id);
            statement.setLong(2, seqnum);
            statement.setLong(3, millseconds);
            statement.setString(4, message);
            // The level's int value is narrowed to a short for the column. getStatus reads it back
            // with LogLevel.getEnumValue.
            statement.setShort(5, (short)level.getIntValue());
            statement.executeUpdate();
        } catch (Exception e) {
            LOG.error("Could not append action state to debug Database entry for '{0}', " +
                "sequence '{1}'.", new Object[] { id, seqnum }, e);
        } finally {
            XMIIDataSource.close(connection, statement);
        }
    }

    /**
     * Values are stored as text with their type name alongside, so MemoryImage gets both strings
     * back later.
     */
    private static final String APPEND_DEBUG_VARIABLE_STATEMENT = "INSERT INTO " + VARS_TABLE
        + " (" + TRXID_COLUMN + ", " + SEQNUM_COLUMN + ", " + STAMP_COLUMN + ", "
        + VARIABLES_VARIABLE_NAME + ", " + VARIABLES_NEW_VALUE + ", " + VARIABLES_TYPE + ") VALUES (?, ?, ?, ?, ?, ?)";

    /**
     * Records one variable value at a sequence number. The name is stored uncut, while the value
     * and type name are cut to their column limits.
     */
    public synchronized static void appendVariableState(long id, long seqnum, String name, VariantData value) {
        LOG.debug("appenad a debug variable '{0}', for variable '{1}'.", new Object[]{id, seqnum, name});
        Connection connection = null;
        PreparedStatement statement = null;

        try {
            connection = XMIIDataSource.getConnection();
            statement = connection.prepareStatement(APPEND_DEBUG_VARIABLE_STATEMENT);
            statement.setLong(1, id);
            statement.setLong(2, seqnum);
            statement.setLong(3, System.currentTimeMillis());
            statement.setString(4, name);
            // A missing value and a variant holding null both store SQL NULL with the NULL type
            // name, so the type column is never empty.
            if (value == null || value.isNull()) {
                statement.setNull(5, Types.VARCHAR);
                statement.setString(6, VariantDataTypes.NULL.getName());
            } else {
                // Values longer than the column limit are cut, so long values show only their
                // leading part in the debugger.
                String strValue = FieldType.VARIABLE_VALUE.ensureSizing(value.stringValue());
                // An empty string value is stored as NULL but keeps its real type name.
                if (!StringUtil.isNullOrEmpty(strValue)) {
                    statement.setString(5, strValue);
                } else {
                    statement.setNull(5, Types.VARCHAR);
                }
                statement.setString(6, FieldType.VARIABLE_TYPE.ensureSizing(value.getType().getName()));
            }
            statement.executeUpdate();
        } catch (Exception e) {
            LOG.error("Could not append action state to debug Database entry for '{0}', for variable '{1}'.",
                new Object[]{ id, name }, e);
        } finally {
            XMIIDataSource.close(connection, statement);
        }
    }

    /**
     * TRXSTATEDATA is not involved. This table holds a history of states per sequence number,
     * while the session row keeps only the latest.
     */
    private static final String APPEND_DEBUG_STATUS_STATEMENT = "INSERT INTO " + STATUS_TABLE + " ("
        + TRXID_COLUMN + ", " + SEQNUM_COLUMN + ", " + STAMP_COLUMN + ", " + STATUS_DATE + ", "
        + STATUS_STATUS + ", " + STATUS_MESSAGE + ", " + STATUS_EXCEPTIONTYPE + ", " + STATUS_SOURCE + ", "
        + STATUS_ACTIONTYPE + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";



    /**
     * Appends a status entry and then copies the same state into the session row, so
     * getSessionState reflects the newest status. Both steps run on one connection. If the insert
     * fails, the session update is skipped, and a null status or exceptionType ends the method
     * before anything is written.
     */
    public synchronized static void appendStatus(long id, long seqnum, TransactionStates status,
        String message, ExceptionType exceptionType, String action, String actionType, long time) {
        LOG.debug("append a debug status '{0}', sequence '{1}'.", new Object[]{ id, seqnum });
        Connection connection = null;
        PreparedStatement statement = null;

        try {
            connection = XMIIDataSource.getConnection();
            statement = connection.prepareStatement(APPEND_DEBUG_STATUS_STATEMENT);
            statement.setLong(1, id);
            statement.setLong(2, seqnum);
            // The STAMP column holds the time of writing, while STATDATE holds the caller's time.
            // getStatus builds its calendar from STATDATE.
            statement.setLong(3, System.currentTimeMillis());
            statement.setLong(4, time);
            statement.setShort(5, status.getNumericalValue());
            if (!StringUtil.isNullOrEmpty(message)) {
                statement.setString(6, message);
            } else {
                statement.setNull(6, Types.VARCHAR);
            }
            // The exception type is written even for non-exception states. getStatus reads it only
            // when the state is EXCEPTION.
            statement.setInt(7, exceptionType.getNumericalValue());
            if (!StringUtil.isNullOrEmpty(action)) {
                statement.setString(8, FieldType.STATUS_SOURCE.ensureSizing(action));
            } else {
                statement.setNull(8, Types.VARCHAR);
            }
            if (!StringUtil.isNullOrEmpty(actionType)) {
                statement.setString(9, FieldType.STATUS_ACTIONTYPE.ensureSizing(actionType));
            } else {
                statement.setNull(9, Types.VARCHAR);
            }
            // The first statement is closed before the variable is reused. Otherwise only the
            // second would be closed in the finally block.
            statement.executeUpdate();
            statement.close();

            // It uses a constant declared further down. Being a compile-time constant, it is
            // available here.
            statement = connection.prepareStatement(SESSION_UPDATE_STATUS_STATEMENT);
            statement.setShort(1, status.getNumericalValue());
            statement.setLong(2, id);
            statement.executeUpdate();
        } catch (Exception e) {
            LOG.error("Could not append action state to debug Database entry for '{0}', " +
                "sequence '{1}'.", new Object[] { id, seqnum }, e);
        } finally {
            XMIIDataSource.close(connection, statement);
        }
    }

    /**
     * Used by appendStatus to keep TRXSTATE in the session row in step with the status history.
     */
    private static final String SESSION_UPDATE_STATUS_STATEMENT = "UPDATE " + SESSION_TABLE + " SET "
        + SESSION_STATE_COLUMN + " = ? WHERE " + TRXID_COLUMN + " = ?";

    /**
     * Each of these deletes removes all rows of one debug table for a transaction id. The session
     * and breakpoint tables are not touched.
     */
    private static final String DELETE_ACTION_STATE_STATEMENT = "DELETE FROM " + ACTION_TABLE
        + " WHERE " + TRXID_COLUMN + " = ?";

    private static final String DELETE_STATUS_STATE_STATEMENT = "DELETE FROM " + STATUS_TABLE
        + " WHERE " + TRXID_COLUMN + " = ?";

    private static final String DELETE_VARIABLES_STATEMENT = "DELETE FROM " + VARS_TABLE
        + " WHERE " + TRXID_COLUMN + " = ?";

    private static final String DELETE_COMMANDS_STATEMENT = "DELETE FROM " + COMMAND_TABLE
        + " WHERE " + TRXID_COLUMN + " = ?";

    private static final String DELETE_LOGS_STATEMENT = "DELETE FROM " + LOGS_TABLE
        + " WHERE " + TRXID_COLUMN + " = ?";

    /**
     * Wipes the per-run debug data of a transaction: actions, statuses, variables, commands and
     * logs. The session row and breakpoints stay. The deletes run in a fixed order, and the first
     * failure stops the rest, so later tables may keep their rows.
     */
    public synchronized static void cleanInstanceData(long id) {
        Connection connection = null;
        PreparedStatement statement = null;

        try {
            // Each statement is closed before the variable is reassigned, and the last one is
            // closed in the finally block.
            connection = XMIIDataSource.getConnection();
            statement = connection.prepareStatement(DELETE_ACTION_STATE_STATEMENT);
            statement.setLong(1, id);
            statement.executeUpdate();
            statement.close();

            statement = connection.prepareStatement(DELETE_STATUS_STATE_STATEMENT);
            statement.setLong(1, id);
            statement.executeUpdate();
            statement.close();

            statement = connection.prepareStatement(DELETE_VARIABLES_STATEMENT);
            statement.setLong(1, id);
            statement.executeUpdate();
            statement.close();

            statement = connection.prepareStatement(DELETE_COMMANDS_STATEMENT);
            statement.setLong(1, id);
            statement.executeUpdate();
            statement.close();

            statement = connection.prepareStatement(DELETE_LOGS_STATEMENT);
            statement.setLong(1, id);
            statement.executeUpdate();
        } catch (Exception e) {
            LOG.error("Could not delete session info from session {0}.", new Object[] {id}, e);
        } finally {
            XMIIDataSource.close(connection, statement);
        }
    }

    /**
     * Reads the serialized DebugStatusDetails that storeRuntimeImage wrote into TRXSTATEDATA.
     */
    private static final String SESSION_GET_EXPORT_STATEMENT = "SELECT " + SESSION_DATA_COLUMN
        + " FROM " + SESSION_TABLE + " WHERE " + TRXID_COLUMN + " = ?";

    /**
     * Returns the stored runtime image of a session, deserialized. It is null when the session is
     * missing, nothing has been stored yet, or reading fails.
     */
    public synchronized static DebugStatusDetails getExport(long session) {
        DebugStatusDetails details = null;
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        InputStream bStream = null;

        try {
            connection = XMIIDataSource.getConnection();
            statement = connection.prepareStatement(SESSION_GET_EXPORT_STATEMENT);
            statement.setLong(1, session);
            rs = statement.executeQuery();
            // Only the first row is used. A NULL column, as left by createDebugSession, gives a
            // null blob and so a null result.
            if (rs.next()) {
                java.sql.Blob blob = rs.getBlob(1);
                // A stored object of another class would fail the cast. The exception is caught
                // and the method returns null.
                if (blob != null) {
                    bStream = blob.getBinaryStream();
                    details = (DebugStatusDetails)Utils.getSerializedObject(bStream);
                }
            }
        } catch (Exception e) {
            LOG.error("Could not get export data for session {0}.", new Object[]{session}, e);
        } finally {
            // The blob stream is closed before the result set and connection.
            StringUtil.closeStream(bStream);
            XMIIDataSource.close(connection, statement, rs);
        }

        return details;
    }

    /**
     * Overwrites the serialized image of the session. The session row must already exist, or the
     * update matches no row.
     */
    private static final String SESSION_UPDATEEXPORT_STATEMENT = "UPDATE " + SESSION_TABLE + " SET "
            + SESSION_DATA_COLUMN + " = ? " + " WHERE " + TRXID_COLUMN + " = ?";

    /**
     * Serializes the details and stores them on the session row named by details.getId(). Repeated
     * calls replace the earlier image.
     */
    public synchronized static void storeRuntimeImage(DebugStatusDetails details) {
        Connection connection = null;
        PreparedStatement statement = null;

        try {
            connection = XMIIDataSource.getConnection();
            statement = connection.prepareStatement(SESSION_UPDATEEXPORT_STATEMENT);
            // Binary serialization is used, so getExport needs the same DebugStatusDetails class
            // to read the image back.
            statement.setBytes(1, Utils.serializeObject(details));
            statement.setLong(2, details.getId());
            statement.executeUpdate();
        } catch (Exception e) {
            LOG.error("Could not update command {0}.", new Object[] {details.getId()}, e);
        } finally {
            XMIIDataSource.close(connection, statement);
        }
    }

    /**
     * The subquery binds the transaction id a second time. Only the rows with the highest sequence
     * number for that transaction are returned, which is usually the single latest status.
     */
    private static final String GET_DEBUG_STATUS_STATEMENT = "SELECT " + STATUS_STATUS + ", "
        + STAMP_COLUMN + ", " + STATUS_DATE  + ", " + STATUS_EXCEPTIONTYPE + ", " + STATUS_SOURCE + ", "
        + STATUS_ACTIONTYPE + ", " + STATUS_MESSAGE + " FROM " + STATUS_TABLE
        + " WHERE (" + TRXID_COLUMN + " = ?) AND " + SEQNUM_COLUMN + " = (SELECT MAX("
        + SEQNUM_COLUMN + ") FROM " + STATUS_TABLE + " WHERE " + TRXID_COLUMN + " = ?)";

    /**
     * Sequence bounds are exclusive on both ends. For example, bounds 3 and 7 return sequence
     * numbers 4, 5 and 6.
     */
    private static final String GET_DEBUG_ACTION_STATEMENT = "SELECT " + ACTION_NAME + ", " + ACTION_STATE + ", "
        + STAMP_COLUMN + ", " + SEQNUM_COLUMN + " FROM " + ACTION_TABLE
        + " WHERE (" + TRXID_COLUMN + " = ?) AND (" + SEQNUM_COLUMN
        + " > ? AND " + SEQNUM_COLUMN + " < ?)  ORDER BY "  + STAMP_COLUMN + "," + SEQNUM_COLUMN;

    private static final String GET_DEBUG_VARIABLE_STATEMENT = "SELECT " + STAMP_COLUMN + ", "
        + VARIABLES_VARIABLE_NAME + ", " + VARIABLES_NEW_VALUE + ", " + VARIABLES_TYPE
        + ", " + SEQNUM_COLUMN + " FROM " + VARS_TABLE
        + " WHERE (" + TRXID_COLUMN + " = ?) AND (" + SEQNUM_COLUMN
        + " > ? AND " + SEQNUM_COLUMN + " < ?)  ORDER BY "  + STAMP_COLUMN + "," + SEQNUM_COLUMN;

    private static final String GET_DEBUG_LOG_STATEMENT = "SELECT " + STAMP_COLUMN + ", "
        + LOGS_LEVEL + ", " + LOGS_MESSAGE
        + ", " + SEQNUM_COLUMN + " FROM " + LOGS_TABLE
        + " WHERE (" + TRXID_COLUMN + " = ?) AND (" + SEQNUM_COLUMN
        + " > ? AND " + SEQNUM_COLUMN + " < ?)  ORDER BY "  + STAMP_COLUMN + "," + SEQNUM_COLUMN;

    /**
     * Builds a DebugStatusDetails snapshot: the latest status, plus actions, variables and logs
     * whose sequence numbers lie strictly between fromSeqnum and toSeqnum. Without any status row
     * it returns details holding only the id. It returns null when a SQL or service-locator error
     * occurs.
     */
    public synchronized static DebugStatusDetails getStatus(long id, long fromSeqnum, long toSeqnum) {
        DebugStatusDetails details = null;
        Connection connection = null;
        PreparedStatement statusStatement = null;
        PreparedStatement actionStatement = null;
        PreparedStatement variableStatement = null;
        PreparedStatement logStatement = null;
        ResultSet statusRs = null;
        ResultSet actionRs = null;
        ResultSet variableRs = null;
        ResultSet logRs = null;

        try {
            connection = XMIIDataSource.getConnection();
            // The id is bound twice because the status query uses it both in its outer filter and
            // in its MAX subquery.
            statusStatement = connection.prepareStatement(GET_DEBUG_STATUS_STATEMENT);
            statusStatement.setLong(1, id);
            statusStatement.setLong(2, id);
            statusRs = statusStatement.executeQuery();
            ArrayList<DebugStatusInfo> status = new ArrayList<>();
            while (statusRs.next()) {
                // The state column is read as an int and narrowed back to the short that
                // appendStatus stored.
                TransactionStates state = TransactionStates.getEnumValue((short)statusRs.getInt(1));
                long stamp = statusRs.getLong(2);
                GregorianCalendar cal = new GregorianCalendar();
                cal.setTimeInMillis(statusRs.getLong(3));
                ExceptionPayload payload = null;
                // Exception details are only rebuilt for EXCEPTION states. Other states get a null
                // payload.
                if (state == TransactionStates.EXCEPTION) {
                    ExceptionType type = ExceptionType.getEnumValue(statusRs.getInt(4));
                    String source = statusRs.getString(5);
                    String action = statusRs.getString(6);
                    String message = statusRs.getString(7);
                    // The arguments follow the column order source, action type, message. A new
                    // Exception carrying the stored message stands in for the cause, since no
                    // stack trace was kept.
                    payload = new ExceptionPayload(source, action, message, type, new Exception(message));
                }
                status.add(new DebugStatusInfo(cal, stamp, state, payload));
            }

            // Actions, variables and logs are only loaded when the session has at least one status
            // row. Otherwise their tables are not queried.
            if (status.size() > 0) {
                actionStatement = connection.prepareStatement(GET_DEBUG_ACTION_STATEMENT);
                actionStatement.setLong(1, id);
                actionStatement.setLong(2, fromSeqnum);
                actionStatement.setLong(3, toSeqnum);
                actionRs = actionStatement.executeQuery();
                ArrayList<ActionImage> actions = new ArrayList<>();
                while (actionRs.next()) {
                    String name = actionRs.getString(1);
                    ActionState state = ActionState.getState(actionRs.getShort(2));
                    long stamp = actionRs.getLong(3);
                    actions.add(new ActionImage(name, stamp, state));
                }

                variableStatement = connection.prepareStatement(GET_DEBUG_VARIABLE_STATEMENT);
                variableStatement.setLong(1, id);
                variableStatement.setLong(2, fromSeqnum);
                variableStatement.setLong(3, toSeqnum);
                variableRs = variableStatement.executeQuery();
                ArrayList<MemoryImage> memory = new ArrayList<>();
                while (variableRs.next()) {
                    long stamp = variableRs.getLong(1);
                    String name = variableRs.getString(2);
                    String value = variableRs.getString(3);
                    String type = variableRs.getString(4);
                    memory.add(new MemoryImage(name, stamp, value, type));
                }

                logStatement = connection.prepareStatement(GET_DEBUG_LOG_STATEMENT);
                logStatement.setLong(1, id);
                logStatement.setLong(2, fromSeqnum);
                logStatement.setLong(3, toSeqnum);
                logRs = logStatement.executeQuery();
                ArrayList<LogEntry> logs = new ArrayList<>();
                while (logRs.next()) {
                    long stamp = logRs.getLong(1);
                    LogLevel level = LogLevel.getEnumValue(logRs.getInt(2));
                    String message = logRs.getString(3);
                    logs.add(new LogEntry(message, level, stamp));
                }

                details = new DebugStatusDetails(id, status, actions, memory, logs);
            } else {
                // The session exists without any recorded status yet, or the id is unknown. Both
                // give an empty details object rather than null.
                details = new DebugStatusDetails(id);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Caught a service locator exception while trying to clean out the stale transaction entries.", e);
        } catch (SQLException e) {
            LOG.error("Caught a SQL exception while trying to clean out the stale transaction entries.", e);
        } finally {
            // The first three closes pass a null connection so that the shared connection is
            // closed only once, in the last call.
            XMIIDataSource.close(null, statusStatement, statusRs);
            XMIIDataSource.close(null, actionStatement, actionRs);
            XMIIDataSource.close(null, variableStatement, variableRs);
            XMIIDataSource.close(connection, logStatement, logRs);
        }

        return details;
    }

    /**
     * Reads LASTSEQNUM, the value written by createDebugSession and updateLastProcessedSequence.
     */
    private static final String GET_STATUS_TIMESTAMP = "SELECT " + SESSION_LAST_SEQNUM + " FROM "
            + SESSION_TABLE + " WHERE " + TRXID_COLUMN + " = ?";

    /**
     * Returns the last processed sequence number of a session, which is 1 right after creation.
     */
    public synchronized static long getLastSeqNum(long id) {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        // Stays 0 when the session is missing or the query fails. updateLastProcessedSequence
        // ignores 0, so this value is never written back.
        long lastSeqNum = 0;
        try {
            connection = XMIIDataSource.getConnection();
            statement = connection.prepareStatement(GET_STATUS_TIMESTAMP);
            statement.setLong(1, id);
            rs = statement.executeQuery();
            if (rs.next()) {
                lastSeqNum = rs.getLong(1);
            }
        } catch (Exception e) {
            LOG.error("Could not get last sequence number for transaction {0}.", new Object[] {id}, e);
        } finally {
            XMIIDataSource.close(connection, statement, rs);
        }

        return lastSeqNum;
    }
}
