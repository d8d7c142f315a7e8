/*
 * Stores and reads BLS transaction run records in the XMII_TRANSACTIONS table and per-action
 * timing rows in XMII_STATSTRX through plain JDBC, using only static methods. Each database call
 * takes its own connection from XMIIDataSource and releases it in a finally block, so the only
 * shared state is the logger and the prebuilt SQL strings. A run is inserted as RUNNING (sync) or
 * PENDING (async, with the server set later), then gets status, thread-name and final close
 * updates. Read methods build WHERE clauses from a TransactionListFilter and must bind parameters
 * in the same order the clauses were appended. clean() and terminateAll() do the housekeeping.
 */
package com.sap.xmii.bls.engine.dao;

import com.sap.lhcommon.common.BinaryData;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.util.Utils;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.bls.engine.EventStatistics;
import com.sap.xmii.bls.engine.EventTimerCollection;
import com.sap.xmii.bls.engine.TransactionInstance;
import com.sap.xmii.bls.engine.TransactionListFilter;
import com.sap.xmii.bls.engine.TransactionManager;
import com.sap.xmii.bls.engine.TransactionStatInfo;
import com.sap.xmii.bls.gui.TransactionLogData;
import com.sap.xmii.bls.gui.TransactionLogInfo;
import com.sap.xmii.bls.sdk.TransactionStates;
import com.sap.xmii.common.sql.Literal;
import com.sap.xmii.common.sql.Parameter;
import com.sap.xmii.common.sql.Query;
import com.sap.xmii.common.sql.Table;
import com.sap.xmii.common.sql.criteria.Between;
import com.sap.xmii.common.sql.criteria.ScopeCriteria;
import com.sap.xmii.common.sql.criteria.SimpleMatch;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.system.SystemInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TransactionManagerDAO {

   private static final Logger LOG = new Logger(TransactionManagerDAO.class,
         LogCategory.XACUTE);
   /**
    * The SQL strings below spell table and column names as literals rather than using these
    * constants, so changing a constant here does not change those statements.
    */
   public final static String TRANSACTION_STATUS_TABLE = "XMII_TRANSACTIONS";
   public final static String TRANSACTION_STATISTIC_TABLE = "XMII_STATSTRX";
   /**
    * Written into STATUS_DETAILS by terminateAll for every RUNNING row of this server that it
    * marks TERMINATED.
    */
   public final static String STATUS_TERMINATED_DETAIL_MESSAGE = "Transaction Terminated Abnormally";
   public final static String TRANSACTION_ID_COLUMN = "ID";
   public final static String TRANSACTION_NAME_COLUMN = "NAME";
   public final static String TRANSACTION_RUNTIME_COLUMN = "RUNTIME";
   public final static String TRANSACTION_SERVER_COLUMN = "SERVER";
   public final static String TRANSACTION_USER_COLUMN = "RUNNING_USER";
   public final static String TRANSACTION_START_COLUMN = "STARTTIME";
   public final static String TRANSACTION_END_COLUMN = "ENDTIME";
   public final static String TRANSACTION_DURATION_COLUMN = "DURATION";
   public final static String TRANSACTION_EXPIRATION_COLUMN = "EXPIRATION";
   public final static String TRANSACTION_STATUS_COLUMN = "STATUS";
   public final static String TRANSACTION_STATUS_DETAILS_COLUMN = "STATUS_DETAILS";
   public final static String TRANSACTION_OUTPUT_COLUMN = "INSTANCE_OUTPUT";
   public final static String TRANSACTION_LOG_COLUMN = "LOG";
   public final static String TRANSACTION_MNG_THREAD_NAME_COLUMN = "MNG_THREAD_NAME";
   public final static String TRANSACTION_THREAD_NAME_COLUMN = "TRX_THREAD_NAME";
   public final static String TRANSACTION_SUB_THREAD_NAME_COLUMN = "ACTION_THREAD_NAME";
   public final static String ROOT_TRANSACTION_ID_COLUMN = "ROOTTRXID";
   /**
    * Despite the constant's name, insert code binds the parent transaction id as a long into this
    * column.
    */
   public final static String PARENT_TRANSACTION_NAME_COLUMN = "PARENTTRXID";
   public final static String ACTION_COLUMN = "ACTION_NAME";
   public final static String DESTINATION_COLUMN = "LINK_DESTINATION";
   public final static String STATISTICS_AVG_COLUMN = "STATS_AVG";
   public final static String STATISTICS_MIN_COLUMN = "STATS_MIN";
   public final static String STATISTICS_MAX_COLUMN = "STATS_MAX";
   public final static String STATISTICS_COUNT_COLUMN = "STATS_COUNT";
   public final static String STATISTICS_TOTAL_COLUMN = "STATS_TOTAL";
   /**
    * Holds the per-transaction order in which addExecutionStatistics wrote each statistics row,
    * counting from 1.
    */
   public final static String SEQUENCE_ID_COLUMN = "SEQ_ID";
   /**
    * These are the RUNTIME values that the insert statements below hardcode as the literals 0, 1
    * and 2.
    */
   public final static int SYNC_MODE = 0;
   public final static int ASYNC_MODE = 1;
   public final static int UNKNOWN_SYNC_MODE = 2;
   /**
    * Five placeholders, bound in order as id, name, server, user and start time. RUNTIME is fixed
    * at 0 and STATUS at RUNNING's numeric value, both read once when the class is initialised.
    */
   public final static String SQL_INSERT_SYNC = (new StringBuilder())
         .append("INSERT INTO ")
         .append("XMII_TRANSACTIONS")
         .append(" (")
         .append("ID").append(", ")
         .append("NAME").append(", ")
         .append("RUNTIME").append(", ")
         .append("SERVER").append(", ")
         .append("RUNNING_USER").append(", ")
         .append("STARTTIME").append(", ")
         .append("STATUS").append(") VALUES (?").append(", ?, 0, ?, ?, ?, ")
         .append(TransactionStates.RUNNING.getNumericalValue()).append(")")
         .toString();
   /**
    * Same column list and placeholders as SQL_INSERT_SYNC, but RUNTIME is written as 2, the
    * UNKNOWN_SYNC_MODE value.
    */
   public final static String SQL_INSERT_UNKNOWN_SYNC = (new StringBuilder())
         .append("INSERT INTO ")
         .append("XMII_TRANSACTIONS")
         .append(" (")
         .append("ID").append(", ")
         .append("NAME").append(", ")
         .append("RUNTIME").append(", ")
         .append("SERVER").append(", ")
         .append("RUNNING_USER").append(", ")
         .append("STARTTIME").append(", ")
         .append("STATUS").append(") VALUES (?").append(", ?, 2, ?, ?, ?, ")
         .append(TransactionStates.RUNNING.getNumericalValue()).append(")")
         .toString();
   /**
    * Four placeholders (id, name, user, start time). SERVER is left out and STATUS starts as
    * PENDING, so a queued run has no server until SQL_UPDATE_ENTRY_ASYNC fills it in.
    */
   public final static String SQL_INSERT_ASYNC = (new StringBuilder())
         .append("INSERT INTO ")
         .append("XMII_TRANSACTIONS")
         .append(" (")
         .append("ID").append(", ")
         .append("NAME").append(", ")
         .append("RUNTIME").append(", ")
         .append("RUNNING_USER").append(", ")
         .append("STARTTIME").append(", ")
         .append("STATUS").append(") VALUES (?").append(", ?, 1, ?, ?, ")
         .append(TransactionStates.PENDING.getNumericalValue()).append(")")
         .toString();
   /**
    * Binds server first and id second, the reverse of most other statements here.
    */
   public final static String SQL_UPDATE_ENTRY_ASYNC = (new StringBuilder())
         .append("UPDATE ")
         .append("XMII_TRANSACTIONS")
         .append(" SET ")
         .append("SERVER")
         .append(" = ? WHERE ")
         .append("ID")
         .append(" = ?")
         .toString();
   /**
    * Binds status, details and id. It matches SQL_UPDATE_STAUTS_ENTRY apart from whitespace.
    */
   public final static String SQL_UPDATE_STATUS = (new StringBuilder())
         .append("UPDATE ")
         .append("XMII_TRANSACTIONS")
         .append(" SET ")
         .append("STATUS")
         .append(" = ?")
         .append(",")
         .append("STATUS_DETAILS")
         .append(" = ?")
         .append(" WHERE ")
         .append("ID")
         .append(" = ?")
         .toString();
   /**
    * Eight placeholders bound by closeEntry: end time, duration, expiration, status, details, log,
    * output blob, then the id in the WHERE clause.
    */
   public final static String SQL_UPDATE_FINAL_ENTRY = (new StringBuilder())
         .append("UPDATE ")
         .append("XMII_TRANSACTIONS")
         .append(" SET ")
         .append("ENDTIME")
         .append(" = ?, ")
         .append("DURATION")
         .append(" = ?, ")
         .append("EXPIRATION")
         .append(" = ?, ")
         .append("STATUS")
         .append(" = ?, ")
         .append("STATUS_DETAILS")
         .append(" = ?, ")
         .append("LOG")
         .append(" = ?, ")
         .append("INSTANCE_OUTPUT")
         .append(" = ?").append(" WHERE ").append("ID").append(" = ?")
         .toString();
   /**
    * Matches rows by STATUS and SERVER instead of ID, so a single execution updates every row of
    * that server that is still in the given state.
    */
   public final static String SQL_UPDATE_ENTRY_TERMINATED = (new StringBuilder())
         .append("UPDATE ")
         .append("XMII_TRANSACTIONS")
         .append(" SET ")
         .append("STATUS")
         .append(" = ?,")
         .append("STATUS_DETAILS")
         .append(" = ?,")
         .append("ENDTIME")
         .append(" = ?, ")
         .append("EXPIRATION")
         .append(" = ? ")
         .append(" WHERE ")
         .append("STATUS")
         .append(" = ?")
         .append(" AND ")
         .append("SERVER")
         .append(" = ?")
         .toString();
   public final static String SQL_UPDATE_STAUTS_ENTRY = (new StringBuilder())
         .append("UPDATE ")
         .append("XMII_TRANSACTIONS")
         .append(" SET ")
         .append("STATUS")
         .append(" = ?, ")
         .append("STATUS_DETAILS")
         .append(" = ?")
         .append(" WHERE ")
         .append("ID")
         .append(" = ?")
         .toString();
   /**
    * Deletes every row whose expiration is at or before the bound timestamp; clean() binds the
    * current time.
    */
   public final static String SQL_CLEAN_DATABASE = (new StringBuilder())
         .append("DELETE FROM ")
         .append("XMII_TRANSACTIONS")
         .append(" WHERE ")
         .append("EXPIRATION")
         .append(" <= ?")
         .toString();
   /**
    * Removes statistics rows whose ID no longer exists in XMII_TRANSACTIONS, so it only catches
    * rows orphaned by earlier deletes.
    */
   public final static String SQL_CLEAN_STATISTICS_DATABASE = "DELETE FROM XMII_STATSTRX WHERE ID NOT IN (SELECT ID FROM XMII_TRANSACTIONS)";
   /**
    * Lists the summary columns only and leaves out LOG and INSTANCE_OUTPUT. Callers append a WHERE
    * and ORDER BY directly, so the string must end right after the table name.
    */
   public final static String SQL_SELECT_ALL = (new StringBuilder())
         .append("SELECT ")
         .append("ID")
         .append(", ")
         .append("NAME")
         .append(", ")
         .append("RUNTIME")
         .append(", ")
         .append("SERVER")
         .append(", ")
         .append("RUNNING_USER")
         .append(", ")
         .append("STARTTIME")
         .append(", ")
         .append("ENDTIME")
         .append(", ")
         .append("DURATION")
         .append(", ")
         .append("EXPIRATION")
         .append(", ")
         .append("STATUS")
         .append(", ")
         .append("STATUS_DETAILS")
         .append(", ")
         .append("MNG_THREAD_NAME")
         .append(", ")
         .append("TRX_THREAD_NAME")
         .append(", ")
         .append("ACTION_THREAD_NAME")
         .append(" FROM ")
         .append("XMII_TRANSACTIONS")
         .toString();
   /**
    * Adds INSTANCE_OUTPUT and LOG to the summary columns; getTransactionLogData reads both by
    * name, so it needs this select rather than SQL_SELECT_ALL.
    */
   public final static String SQL_SELECT_DETAILS_FROM_ID = (new StringBuilder())
         .append("SELECT ")
         .append("ID")
         .append(", ")
         .append("NAME")
         .append(", ")
         .append("RUNTIME")
         .append(", ")
         .append("SERVER")
         .append(", ")
         .append("RUNNING_USER")
         .append(", ")
         .append("STARTTIME")
         .append(", ")
         .append("ENDTIME")
         .append(", ")
         .append("DURATION")
         .append(", ")
         .append("EXPIRATION")
         .append(", ")
         .append("STATUS")
         .append(", ")
         .append("STATUS_DETAILS")
         .append(", ")
         .append("INSTANCE_OUTPUT")
         .append(", ")
         .append("LOG")
         .append(", ")
         .append("MNG_THREAD_NAME")
         .append(", ")
         .append("TRX_THREAD_NAME")
         .append(", ")
         .append("ACTION_THREAD_NAME")
         .append(" FROM ")
         .append("XMII_TRANSACTIONS")
         .append(" WHERE ")
         .append("ID")
         .append("= ?")
         .toString();
   /**
    * Used only to test whether a row with the id exists; the selected name is never read.
    */
   public final static String SQL_SELECT_NAME_FROM_ID = (new StringBuilder())
         .append("SELECT ")
         .append("NAME")
         .append(" FROM ")
         .append("XMII_TRANSACTIONS")
         .append(" WHERE ")
         .append("ID")
         .append("= ?")
         .toString();
   public final static String SQL_DELETE_BY_ID = (new StringBuilder())
         .append("DELETE FROM ")
         .append("XMII_TRANSACTIONS")
         .append(" WHERE ").append("ID").append("=?").toString();
   /**
    * Eleven placeholders in column order: root, parent, id, action, destination, avg, max, min,
    * count, total, sequence id.
    */
   public final static String SQL_STATISTICS_ADD_ENTRY = (new StringBuilder())
         .append("INSERT INTO ")
         .append("XMII_STATSTRX")
         .append(" (")
         .append("ROOTTRXID")
         .append(", ")
         .append("PARENTTRXID")
         .append(", ")
         .append("ID")
         .append(", ")
         .append("ACTION_NAME")
         .append(", ")
         .append("LINK_DESTINATION")
         .append(", ")
         .append("STATS_AVG")
         .append(", ")
         .append("STATS_MAX")
         .append(", ")
         .append("STATS_MIN")
         .append(", ")
         .append("STATS_COUNT")
         .append(", ")
         .append("STATS_TOTAL")
         .append(", ")
         .append("SEQ_ID")
         .append(") VALUES (?").append(", ?").append(", ?").append(", ?")
         .append(", ?").append(", ?").append(", ?").append(", ?")
         .append(", ?").append(", ?").append(", ?").append(")").toString();
   /**
    * populateStatInfo reads these columns by position, so the select order must stay root, parent,
    * id, action, destination, avg, max, min, count, total. Rows come back with the largest total
    * first.
    */
   public final static String SQL_STATISTICS_SELECT = (new StringBuilder())
         .append("SELECT ")
         .append("ROOTTRXID")
         .append(", ")
         .append("PARENTTRXID")
         .append(", ")
         .append("ID")
         .append(", ")
         .append("ACTION_NAME")
         .append(", ")
         .append("LINK_DESTINATION")
         .append(", ")
         .append("STATS_AVG")
         .append(", ")
         .append("STATS_MAX")
         .append(", ")
         .append("STATS_MIN")
         .append(", ")
         .append("STATS_COUNT")
         .append(", ")
         .append("STATS_TOTAL")
         .append(" FROM ")
         .append("XMII_STATSTRX")
         .append(" WHERE ").append("ROOTTRXID").append(" = ?")
         .append(" ORDER BY ").append("STATS_TOTAL").append(" DESC")
         .toString();
   /**
    * Returns id and name for every transaction that has at least one statistics row under the
    * given root id.
    */
   public final static String SQL_STATISTICS_TRX_INFO = (new StringBuilder())
         .append("SELECT ")
         .append("ID")
         .append(", ")
         .append("NAME")
         .append(" FROM ")
         .append("XMII_TRANSACTIONS")
         .append(" WHERE ")
         .append("ID")
         .append(" IN (SELECT ")
         .append("ID")
         .append(" FROM ")
         .append("XMII_STATSTRX")
         .append(" WHERE ")
         .append("ROOTTRXID")
         .append(" = ?)").toString();

   /**
    * Copies one row of SQL_SELECT_ALL into a TransactionLogInfo by column name and lets any
    * SQLException reach the caller.
    */
   private static TransactionLogInfo getTransactionLogInfo(ResultSet rs)
         throws SQLException {
      TransactionLogInfo data = new TransactionLogInfo();
      data.setID(rs.getLong("ID"));
      data.setName(rs.getString("NAME"));
      data.setRuntimeMode(rs.getInt("RUNTIME"));
      data.setServer(rs.getString("SERVER"));
      data.setRunningUser(rs.getString("RUNNING_USER"));
      data.setStartTime(rs.getTimestamp("STARTTIME"));
      data.setEndTime(rs.getTimestamp("ENDTIME"));
      // JDBC getLong returns 0 for SQL NULL, so a run that has not been closed yet reports a
      // duration of 0.
      data.setDuration(rs.getLong("DURATION"));
      data.setExpiration(rs.getTimestamp("EXPIRATION"));
      // STATUS holds the numeric value of TransactionStates; it is narrowed to short before being
      // mapped back to the enum.
      data.setStatus(TransactionStates.getEnumValue((short) rs
            .getInt("STATUS")));
      data.setStatusDetails(rs.getString("STATUS_DETAILS"));
      data.setManagedThreadName(rs.getString("MNG_THREAD_NAME"));
      data.setTrxThreadName(rs.getString("TRX_THREAD_NAME"));
      data.setActionThreadName(rs.getString("ACTION_THREAD_NAME"));
      return data;
   }

   /**
    * Builds the full detail object, including the deserialised output and the log text. Instead of
    * throwing, it returns null when a column read fails or the stored object's class cannot be
    * loaded.
    */
   private static TransactionLogData getTransactionLogData(ResultSet rs) {
      TransactionLogData data = new TransactionLogData();
      try {
         data.setID(rs.getLong("ID"));
         data.setName(rs.getString("NAME"));
         data.setRuntimeMode(rs.getInt("RUNTIME"));
         data.setServer(rs.getString("SERVER"));
         data.setRunningUser(rs.getString("RUNNING_USER"));
         data.setStartTime(rs.getTimestamp("STARTTIME"));
         data.setEndTime(rs.getTimestamp("ENDTIME"));
         data.setDuration(rs.getLong("DURATION"));
         data.setExpiration(rs.getTimestamp("EXPIRATION"));
         data.setStatus(TransactionStates.getEnumValue((short) rs
               .getInt("STATUS")));
         data.setStatusDetails(rs.getString("STATUS_DETAILS"));
         data.setManagedThreadName(rs.getString("MNG_THREAD_NAME"));
         data.setTrxThreadName(rs.getString("TRX_THREAD_NAME"));
         data.setActionThreadName(rs.getString("ACTION_THREAD_NAME"));
         Blob blob = rs.getBlob("INSTANCE_OUTPUT");
         BinaryData binaryData = null;

         // A NULL INSTANCE_OUTPUT column, which closeEntry writes when there was no output, leaves
         // the instance output null.
         if (blob != null) {

            ObjectInputStream inStream = null;
            try {
               ByteArrayInputStream binaryStream = new ByteArrayInputStream(
                     blob.getBytes(1l, (int) blob.length()));
               inStream = new ObjectInputStream(binaryStream);
               binaryData = (BinaryData) inStream.readObject();

            } catch (IOException x) {
               // A corrupt or unreadable stream drops only the output; the rest of the row is
               // still returned.
               binaryData = null;
            } finally {
               if (inStream != null)
                  try {
                     inStream.close();
                  } catch (IOException x) {
                  }
            }
         }
         data.setInstanceOutput(binaryData);
         data.setLog(rs.getString("LOG"));
      } catch (SQLException x) {
         // Any SQL failure discards the partly filled object, and the caller gets null.
         data = null;
      } catch (ClassNotFoundException x) {
         data = null;
      }

      return data;
   }

   /**
    * Writes one zip entry per matching stored log to the caller's stream and returns how many
    * entries it wrote. On success this is at least 1, because an empty result produces a
    * placeholder entry. Name matches are ORed together and then combined with an optional range on
    * the end time.
    */
   public static int exportTransactionLogs(OutputStream stream,
         Collection<String> fileNames, Calendar from, Calendar to, User user)
         throws DAOException, IOException {
      // Entry names follow the pattern name.ddMMyy-HHmmss.SSS.xml, built from the transaction name
      // and its end timestamp. Argument 1 is the name, and argument 2 supplies each date and time
      // field.
      String LOG_FILE_NAME = "%1$s.%2$td%2$tm%2$ty-%2$tH%2$tM%2$tS.%2$tL.xml";

      int result = 0;
      ZipOutputStream out = new ZipOutputStream(stream);
      Query query = new Query();

      Table TRX = new Table(TRANSACTION_STATUS_TABLE, "TRX");
      query.addColumn(TRX.getColumn(TRANSACTION_LOG_COLUMN));
      query.addColumn(TRX.getColumn(TRANSACTION_NAME_COLUMN));
      query.addColumn(TRX.getColumn(TRANSACTION_END_COLUMN));
      // Each requested name adds an equality match to this OR scope, so a row qualifies if its
      // name equals any of them.
      ScopeCriteria scope = new ScopeCriteria("OR", true);
      for (String fileName : fileNames)
         scope.addCriteria(new SimpleMatch<>(TRX
               .getColumn(TRANSACTION_NAME_COLUMN), "=",
               new Literal<String>(fileName)));
      query.addCriteria(scope);

      // With both bounds the end time must lie between them. With only one bound the comparison is
      // strict (greater than from, or less than to), and with neither there is no time filter.
      if ((from != null) && (to != null))
         query.addCriteria(new Between(TRX
               .getColumn(TRANSACTION_END_COLUMN), new Parameter<Calendar>(
               from), new Parameter<Calendar>(to)));
      else {
         if (from != null)
            query.addCriteria(new SimpleMatch<>(TRX
                  .getColumn(TRANSACTION_END_COLUMN), ">",
                  new Parameter<Calendar>(from)));
         else if (to != null)
            query.addCriteria(new SimpleMatch<>(TRX
                  .getColumn(TRANSACTION_END_COLUMN), "<",
                  new Parameter<Calendar>(to)));
      }

      Connection connection = null;
      ResultSet rs = null;
      try {
         connection = XMIIDataSource.getConnection();
         rs = query.execute(connection, 0);

         while (rs.next()) {
            // Columns are read by their position in the generated query, looked up through the
            // query, rather than by a fixed index.
            String log = rs.getString(query.getSelectionIndex(TRX
                  .getColumn(TRANSACTION_LOG_COLUMN)));
            String name = rs.getString(query.getSelectionIndex(TRX
                  .getColumn(TRANSACTION_NAME_COLUMN)));
            Timestamp endTime = rs.getTimestamp(query.getSelectionIndex(TRX
                  .getColumn(TRANSACTION_END_COLUMN)));
            String fileName = String.format(LOG_FILE_NAME, name, endTime);

            ZipEntry entry = new ZipEntry(fileName);
            out.putNextEntry(entry);
            // A NULL log still produces an empty entry, so every matching row gets a file. Text is
            // always encoded as UTF-8.
            out.write((log == null ? "" : log).getBytes("UTF-8"));
            out.closeEntry();

            result++;
         }

         // Add a placeholder entry so the user can tell that no logs were
         // found.
         if (result == 0) {
            // The user is consulted only on this path, and the JVM default locale is used when the
            // user has none, to localise the NO_LOGS_FOUND text.
            Locale userLocale = user.getLocale();
            if (userLocale == null)
               userLocale = Locale.getDefault();
            Localizer localizer = new Localizer(userLocale);
            String fileName = "No_Logs.txt";
            String log = localizer.getMessage("NO_LOGS_FOUND");
            ZipEntry entry = new ZipEntry(fileName);
            out.putNextEntry(entry);
            out.write(log.getBytes("UTF-8"));
            out.closeEntry();

            result++;
         }
      } catch (SQLException ex) {
         LOG.error("Error exporting transaction logs", ex);
         throw new DAOException(ex);
      } catch (ServiceLocatorException ex) {
         LOG.error("Error exporting transaction logs", ex);
         throw new DAOException(ex);
      } finally {
         // The zip stream is flushed and closed only once a connection was obtained. Closing a
         // ZipOutputStream also closes the stream it wraps, so the caller's stream is closed at
         // that point.
         if (connection != null) {
            XMIIDataSource.close(connection, null, rs);
            if (out != null)
               try {
                  out.flush();
                  out.close();
               } catch (IOException x) {
               }
         }
      }
      return result;
   }

   /**
    * Older list query without paging that returns every matching row, newest id first. Any failure
    * is logged and whatever rows were collected so far are returned, so the caller never sees an
    * exception.
    */
   public static List<TransactionLogInfo> queryAll(TransactionListFilter filter) {
      Connection connection = null;
      PreparedStatement pstmt = null;
      ResultSet rs = null;

      List<TransactionLogInfo> rows = new ArrayList<TransactionLogInfo>();
      try {
         connection = XMIIDataSource.getConnection();
         boolean hasEntry = false;

         StringBuilder where = new StringBuilder();

         // A null filter leaves the WHERE clause empty and binds nothing, so all rows are
         // returned.
         if (filter != null) {
            if (filter.getName() != null) {
               where.append(TRANSACTION_NAME_COLUMN).append(" like ?");
               hasEntry = true;
            }

            if (filter.getStatus() != null) {
               if (hasEntry)
                  where.append(" AND ");
               else
                  hasEntry = true;
               where.append(TRANSACTION_STATUS_COLUMN).append(" = ?");
            }

            if (filter.getStartDate() != null) {
               if (hasEntry)
                  where.append(" AND ");
               else
                  hasEntry = true;
               where.append(TRANSACTION_START_COLUMN).append(" >= ?");
            }

            // The end-date bound is skipped when the status filter is RUNNING, because running
            // rows have no end time yet.
            if (filter.getEndDate() != null
                  && (filter.getStatus() == null || !TransactionStates.RUNNING
                        .equals(filter.getStatus()))) {
               if (hasEntry)
                  where.append(" AND ");
               else
                  hasEntry = true;

               // Without a status filter, rows with no end time are kept as well. Example: name
               // and end date set, status null gives " WHERE NAME like ? AND (ENDTIME <= ? OR
               // ENDTIME IS NULL )".
               if (filter.getStatus() == null) {
                  where.append("(");
               }
               where.append(TRANSACTION_END_COLUMN).append(" <= ?");
               if (filter.getStatus() == null) {
                  where.append(" OR ").append(TRANSACTION_END_COLUMN).append(
                        " IS NULL )");
               }

            }

            if (filter.getUsername() != null) {
               if (hasEntry)
                  where.append(" AND ");
               else
                  hasEntry = true;
               where.append(TRANSACTION_USER_COLUMN).append(" like ?");
            }

            // Only a positive id adds a condition; 0 or a negative id means no id filter.
            if (filter.getId() > 0) {
               if (hasEntry)
                  where.append(" AND ");
               else
                  hasEntry = true;
               where.append(TRANSACTION_ID_COLUMN).append(" = ?");
            }
            if (filter.getManagedThreadName() != null) {
               if (hasEntry)
                  where.append(" AND ");
               else
                  hasEntry = true;
               where.append(TRANSACTION_MNG_THREAD_NAME_COLUMN).append(
                     " like ?");
            }
            // The prefix is inserted at position 0 after all conditions are known, so the first
            // condition needs no leading AND.
            if (hasEntry)
               where.insert(0, " WHERE ");
         }
         StringBuilder sql = new StringBuilder(SQL_SELECT_ALL);
         sql.append(where);
         sql.append(" ORDER BY ").append(TRANSACTION_ID_COLUMN)
               .append(" DESC");
         // Parameters are bound by a running index, so each test below must repeat the
         // corresponding test in the clause-building code above in the same order. Otherwise
         // values land on the wrong placeholders.
         int p = 1;
         pstmt = connection.prepareStatement(sql.toString());
         if (filter != null) {
            if (filter.getName() != null)
               pstmt.setString(p++, getFilterString(filter.getName()));
            if (filter.getStatus() != null)
               pstmt.setInt(p++, filter.getStatus().getNumericalValue());
            // The filter's own calendars decide the time zone used to convert the start and end
            // bounds.
            if (filter.getStartDate() != null)
               pstmt.setTimestamp(p++,
                     new Timestamp(filter.getStartDate().getTime()),
                     filter.getStartDateCalendar());
            if (filter.getEndDate() != null
                  && (filter.getStatus() == null || !TransactionStates.RUNNING
                        .equals(filter.getStatus())))
               pstmt.setTimestamp(p++,
                     new Timestamp(filter.getEndDate().getTime()),
                     filter.getEndDataCalendar());
            if (filter.getUsername() != null) {
               // The user name and managed thread name are always wrapped in '%' on both sides, so
               // these conditions are substring matches.
               pstmt.setString(p++, "%" + filter.getUsername() + "%");
            }
            if (filter.getId() > 0)
               pstmt.setLong(p++, filter.getId());
            if (filter.getManagedThreadName() != null)
               pstmt.setString(p++, "%" + filter.getManagedThreadName() + "%");
         }
         rs = pstmt.executeQuery();
         while (rs.next()) {
            TransactionLogInfo row = getTransactionLogInfo(rs);
            rows.add(row);
         }

      } catch (Exception e) {
         LOG.error("Unable to load data", e);
      } finally {
         XMIIDataSource.close(connection, pstmt, rs);
      }
      return rows;
   }

   /**
    * Returns the full detail record for one id, or null if no row exists or anything fails,
    * including getTransactionLogData returning null.
    */
   public static TransactionLogData queryDetailsFromId(long id) {
      TransactionLogData logData = null;
      Connection connection = null;
      PreparedStatement statement = null;
      ResultSet rs = null;
      try {
         connection = XMIIDataSource.getConnection();
         statement = connection.prepareStatement(SQL_SELECT_DETAILS_FROM_ID);
         statement.setLong(1, id);

         rs = statement.executeQuery();
         if (rs.next()) {
            logData = getTransactionLogData(rs);
         }
      } catch (Exception x) {
         logData = null;
      } finally {
         XMIIDataSource.close(connection, statement, rs);
      }
      return logData;
   }

   /**
    * Returns true only when a row with the id can be read; any error is reported as false rather
    * than thrown.
    */
   public static boolean hasQueryDetails(long id) {
      boolean result = false;
      Connection connection = null;
      PreparedStatement statement = null;
      ResultSet rs = null;

      try {
         connection = XMIIDataSource.getConnection();
         statement = connection.prepareStatement(SQL_SELECT_NAME_FROM_ID);
         statement.setLong(1, id);
         rs = statement.executeQuery();
         if (rs.next()) {
            result = true;
         }
      } catch (Exception x) {
         result = false;
      } finally {
         XMIIDataSource.close(connection, statement, rs);
      }
      return result;
   }

   /**
    * Deletes only the transaction row. Its statistics rows stay in XMII_STATSTRX until clean()
    * removes orphans.
    */
   public static void deleteLogEntryById(long id)
         throws ServiceLocatorException, SQLException {
      if (LOG.isDebugEnabled())
         LOG.debug("deleteLogEntryById " + id);
      Connection connection = null;
      PreparedStatement statement = null;
      try {
         connection = XMIIDataSource.getConnection();
         statement = connection.prepareStatement(SQL_DELETE_BY_ID);
         statement.setLong(1, id);
         statement.execute();
      } finally {
         XMIIDataSource.close(connection, statement);
      }
   }

   /**
    * Records a synchronous run as RUNNING on the given server. The row id comes from the caller,
    * so a duplicate id depends on the table's constraints.
    */
   public static void insertNewSyncEntry(long id, String name, String server,
         String user, Calendar startTime) throws SQLException,
         ServiceLocatorException {
      if (LOG.isDebugEnabled())
         LOG.debug("insertNewSyncEntry " + id + ", " + name + ", " + server
               + ", " + user + ", " + startTime);
      Connection connection = null;
      PreparedStatement statement = null;
      try {
         connection = XMIIDataSource.getConnection();
         statement = connection.prepareStatement(SQL_INSERT_SYNC);
         statement.setLong(1, id);
         statement.setString(2, name);
         statement.setString(3, server);
         statement.setString(4, user);
         // Passing the calendar with the timestamp makes the driver use the calendar's time zone
         // when storing the start time.
         statement.setTimestamp(5, new Timestamp(startTime.getTimeInMillis()),
               startTime);
         statement.executeUpdate();
      } finally {
         XMIIDataSource.close(connection, statement);
      }
   }

   /**
    * Records a queued asynchronous run as PENDING with no server. updateASyncEntry is expected to
    * set the server once a node takes the run.
    */
   public static void insertNewASyncEntry(long id, String name, String user,
         Calendar startTime) throws SQLException, ServiceLocatorException {
      if (LOG.isDebugEnabled())
         LOG.debug("insertNewASyncEntry " + id + ", " + name + ", " + user
               + ", " + startTime);
      Connection connection = null;
      PreparedStatement statement = null;
      try {
         connection = XMIIDataSource.getConnection();
         statement = connection.prepareStatement(SQL_INSERT_ASYNC);
         statement.setLong(1, id);
         statement.setString(2, name);
         statement.setString(3, user);
         statement.setTimestamp(4, new Timestamp(startTime.getTimeInMillis()),
               startTime);
         statement.executeUpdate();
      } finally {
         XMIIDataSource.close(connection, statement);
      }
   }

   /**
    * Sets only the SERVER column; the status written at insert time is not changed here.
    */
   public static void updateASyncEntry(long id, String server)
         throws SQLException, ServiceLocatorException {
      if (LOG.isDebugEnabled())
         LOG.debug("updateASyncEntry " + id + ", " + server);
      Connection connection = null;
      PreparedStatement statement = null;
      try {
         connection = XMIIDataSource.getConnection();
         statement = connection.prepareStatement(SQL_UPDATE_ENTRY_ASYNC);
         statement.setString(1, server);
         statement.setLong(2, id);
         statement.executeUpdate();
      } finally {
         XMIIDataSource.close(connection, statement);
      }
   }

   /**
    * Updates status and details by id; nothing happens if no row has that id.
    */
   public static void updateStatusEntry(long id, TransactionStates status,
         String statusDetails) throws SQLException, ServiceLocatorException {
      if (LOG.isDebugEnabled())
         LOG.debug("updateStatusEntry " + id + ", " + status.getName() + ", "
               + statusDetails);
      Connection connection = null;
      PreparedStatement statement = null;
      try {
         connection = XMIIDataSource.getConnection();
         statement = connection.prepareStatement(SQL_UPDATE_STAUTS_ENTRY);
         statement.setInt(1, status.getNumericalValue());
         // Null or empty details are stored as SQL NULL typed as CLOB, so an empty string is never
         // written.
         if (statusDetails == null || statusDetails.equals("")) {
            statement.setNull(2, Types.CLOB);
         } else
            statement.setString(2, statusDetails);
         statement.setLong(3, id);
         statement.executeUpdate();
      } finally {
         XMIIDataSource.close(connection, statement);
      }
   }

   /**
    * Writes the final state of a run in one update: end time, duration, expiration, status,
    * details, log and serialised output. A missing row is logged rather than thrown.
    */
   public static void closeEntry(long id, String statusDetails,
         TransactionStates status, long expiration, long duration,
         Calendar endDate, String log, BinaryData output) throws SQLException,
         ServiceLocatorException {
      if (LOG.isDebugEnabled())
         LOG.debug("closeEntry " + id + ", " + statusDetails + ", "
               + status.getName() + ", " + expiration + ", " + duration + ", "
               + endDate);
      Connection connection = null;
      PreparedStatement statement = null;
      try {
         connection = XMIIDataSource.getConnection();
         statement = connection.prepareStatement(SQL_UPDATE_FINAL_ENTRY);
         statement.setTimestamp(1, new Timestamp(endDate.getTimeInMillis()),
               endDate);
         statement.setLong(2, duration);
         // Expiration is absolute epoch milliseconds and is stored without a calendar, so the
         // driver uses the JVM default zone; clean() deletes the row once this time has passed.
         statement.setTimestamp(3, new Timestamp(expiration));
         statement.setInt(4, status.getNumericalValue());
         // Empty or null details are replaced by "Unknown Reason", so a closed row always has a
         // details text.
         if (statusDetails == null || statusDetails.length() == 0)
            statusDetails = "Unknown Reason";
         statement.setString(5, statusDetails);
         if (log == null) {
            statement.setNull(6, Types.CLOB);
         } else {
            statement.setString(6, log);
         }
         // An absent or null-valued output is stored as a NULL blob. A serialisation failure is
         // logged and also stored as NULL, so the run still closes. getTransactionLogData reads
         // the blob back with ObjectInputStream.
         byte[] out = null;
         try {
            if (output != null && !output.isNull())
               out = Utils.serializeObject(output);
         } catch (IOException e) {
            LOG.warn("Unable to serialize output object for trasaction:" + id,
                  e);
         }
         if (out != null) {
            statement.setBytes(7, out);
         } else
            statement.setNull(7, Types.BLOB);
         statement.setLong(8, id);
         int rows = statement.executeUpdate();
         if (rows == 0)
            LOG.error("entry for trx id " + id
                  + " was not closed, no results on update to set status");
      } finally {
         XMIIDataSource.close(connection, statement);
      }
   }

   /**
    * Runs two independent deletes, each with its own connection and error handling. The statistics
    * cleanup runs even if the first delete fails, and neither failure is thrown.
    */
   public static void clean() {
      if (LOG.isDebugEnabled())
         LOG.debug("clean");
      Connection connection = null;
      PreparedStatement statement = null;
      try {
         // The cutoff is the current time, so rows whose expiration equals now are deleted too.
         Calendar cal = new GregorianCalendar();
         connection = XMIIDataSource.getConnection();
         statement = connection.prepareStatement(SQL_CLEAN_DATABASE);
         statement.setTimestamp(1, new Timestamp(cal.getTimeInMillis()), cal);
         int rowcount = statement.executeUpdate();

         if (LOG.isDebugEnabled())
            LOG.debug(rowcount
                  + " expired records cleared from XMII_TRANSACTIONS table.");
      } catch (ServiceLocatorException e) {
         LOG
               .error(
                     "Caught a service locator exception while trying to clean out the stale transaction entries.",
                     e);
      } catch (SQLException e) {
         LOG
               .error(
                     "Caught a SQL exception while trying to clean out the stale transaction entries.",
                     e);
      } finally {
         XMIIDataSource.close(connection, statement);
      }

      // This runs after the expiry delete so that statistics belonging to rows just removed become
      // orphans and are cleared in the same call.
      try {
         connection = XMIIDataSource.getConnection();
         statement = connection
               .prepareStatement(SQL_CLEAN_STATISTICS_DATABASE);
         statement.executeUpdate();
      } catch (ServiceLocatorException e) {
         LOG
               .error(
                     "Caught a service locator exception while trying to clean out the stale transaction action statistics entries.",
                     e);
      } catch (SQLException e) {
         LOG
               .error(
                     "Caught a SQL exception while trying to clean out the stale transaction action statistics entries.",
                     e);
      } finally {
         XMIIDataSource.close(connection, statement);
      }
   }

   /**
    * Stores one XMII_STATSTRX row per non-null link statistic and then per non-null action
    * statistic, all tagged with the instance's root, parent and own id.
    */
   public static void addExecutionStatistics(TransactionInstance instance,
         EventTimerCollection linkTimes, EventTimerCollection actionTimes) {
      if (LOG.isDebugEnabled())
         LOG.debug("addExecutionStatisitcs " + instance.getTransactionName()
               + ", " + linkTimes + ", " + actionTimes);
      long root = instance.getRootTransactionId();
      long parent = instance.getParentTransactionId();
      long id = instance.getTransactionId();
      // One counter numbers rows across both loops. For example, 2 link events and 3 action events
      // get sequence ids 1, 2, then 3, 4, 5; a null entry is skipped without using a number.
      long i = 0;

      if (linkTimes != null) {
         for (EventStatistics stats : linkTimes.getEvents()) {
            if (stats != null) {
               addStatsToDB(root, parent, id, stats.getName(), stats
                     .getDestination(), stats.getAvg(), stats.getMax(), stats
                     .getMin(), stats.getCount(), stats.getTotal(), i += 1l);
            }
         }
      }

      // Action statistics have no link destination, so null is passed and stored as SQL NULL.
      for (EventStatistics stats : actionTimes.getEvents()) {
         if (stats != null)
            addStatsToDB(root, parent, id, stats.getName(), null, stats
                  .getAvg(), stats.getMax(), stats.getMin(), stats.getCount(),
                  stats.getTotal(), i += 1l);
      }
   }

   /**
    * Inserts one statistics row on its own connection. The caller passes count into the parameter
    * named total and total into count. Binding total to STATS_COUNT and count to STATS_TOTAL
    * therefore stores each value in its matching column.
    */
   private static void addStatsToDB(long root, long parent, long id,
         String action, String dest, long avg, long max, long min, long total,
         long count, long seqId) {
      if (LOG.isDebugEnabled())
         LOG.debug("addStatsToDB " + root + ", " + parent + ", " + id + ", "
               + action + ", " + dest + ", " + avg + ", " + max + ", "
               + total + ", " + count + ", " + seqId);
      Connection connection = null;
      PreparedStatement statement = null;
      try {
         connection = XMIIDataSource.getConnection();
         statement = connection.prepareStatement(SQL_STATISTICS_ADD_ENTRY);
         statement.setLong(1, root);
         statement.setLong(2, parent);
         statement.setLong(3, id);
         statement.setString(4, action);
         // A null destination is bound with an explicit SQL NULL, which needs a type code.
         if (dest != null)
            statement.setString(5, dest);
         else
            statement.setNull(5, Types.CLOB);
         statement.setLong(6, avg);
         statement.setLong(7, max);
         statement.setLong(8, min);
         statement.setLong(9, total);
         statement.setLong(10, count);
         statement.setLong(11, seqId);
         statement.executeUpdate();
      } catch (ServiceLocatorException e) {
         LOG
               .error(
                     "Caught a service locator exception while trying to clean out the stale transaction entries.",
                     e);
      } catch (SQLException e) {
         LOG
               .error(
                     "Caught a SQL exception while trying to clean out the stale transaction entries.",
                     e);
      } finally {
         XMIIDataSource.close(connection, statement);
      }
   }

   /**
    * Loads every statistics row under a root id, ordered by total time descending. A data source
    * failure is rethrown as SQLException carrying only its message.
    */
   public static List<TransactionStatInfo> getStats(long root)
         throws SQLException {
      if (LOG.isDebugEnabled())
         LOG.debug("getStats " + root);
      ArrayList<TransactionStatInfo> list = new ArrayList<TransactionStatInfo>();
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      try {
         conn = XMIIDataSource.getConnection();
         stmt = conn.prepareStatement(SQL_STATISTICS_SELECT);

         stmt.setLong(1, root);
         rs = stmt.executeQuery();
         while (rs.next()) {
            // false means the row carries parent and transaction ids, which matches
            // SQL_STATISTICS_SELECT; every call in this class passes false.
            TransactionStatInfo info = populateStatInfo(rs, false);
            list.add(info);
         }
      } catch (ServiceLocatorException e) {
         LOG.error("Unable to query statistics", e);
         throw new SQLException(e.getLocalizedMessage());
      } finally {
         XMIIDataSource.close(conn, stmt, rs);
      }
      return list;
   }

   /**
    * Maps each transaction id that has statistics under the root to its name, so statistic rows
    * can be labelled. Ids with no transaction row are left out by the subquery join.
    */
   public static Map<Long, String> getAssociatedTransactions(long root)
         throws SQLException {
      if (LOG.isDebugEnabled())
         LOG.debug("getAssociatedTransactions " + root);
      Map<Long, String> map = new HashMap<Long, String>();
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      try {
         conn = XMIIDataSource.getConnection();
         stmt = conn.prepareStatement(SQL_STATISTICS_TRX_INFO);
         stmt.setLong(1, root);
         rs = stmt.executeQuery();
         while (rs.next()) {
            map.put(rs.getLong(1), rs.getString(2));
         }

      } catch (ServiceLocatorException e) {
         LOG.error("Unable to query statistics", e);
         throw new SQLException(e.getLocalizedMessage());
      } finally {
         XMIIDataSource.close(conn, stmt, rs);
      }
      return map;
   }

   /**
    * Reads columns strictly by position, so the column order of the select must match the order of
    * the reads below.
    */
   private static TransactionStatInfo populateStatInfo(ResultSet rs,
         boolean grouped) throws SQLException {
      TransactionStatInfo info = new TransactionStatInfo();
      int p = 1;
      info.setRootId(rs.getLong(p++));
      // A grouped row has no parent or transaction id columns. Skipping them keeps the remaining
      // positions aligned, starting with the action name at column 2.
      if (!grouped) {
         info.setParentId(rs.getLong(p++));
         info.setTrxId(rs.getLong(p++));
      }
      info.setActionName(rs.getString(p++));
      info.setDestination(rs.getString(p++));
      // Average, max, min and total were stored from long values but are read as doubles; count
      // stays a long.
      info.setAverage(rs.getDouble(p++));
      info.setMax(rs.getDouble(p++));
      info.setMin(rs.getDouble(p++));
      info.setCount(rs.getLong(p++));
      info.setTotal(rs.getDouble(p++));
      return info;
   }

   /**
    * Marks every RUNNING row owned by this server as TERMINATED with an end time of now. Rows of
    * other servers and PENDING rows are not touched, and failures are only logged.
    */
   public static void terminateAll() {
      if (LOG.isDebugEnabled())
         LOG.debug("terminateAll");
      Connection connection = null;
      PreparedStatement statement = null;
      try {

         Calendar cal = new GregorianCalendar();
         // The expiration of the terminated rows is the current epoch milliseconds plus the
         // manager's default expiration, which gives clean() a future deletion time.
         long exp = cal.getTimeInMillis() + TransactionManager.getDefaultExpiration();
         connection = XMIIDataSource.getConnection();
         statement = connection
               .prepareStatement(SQL_UPDATE_ENTRY_TERMINATED);
         statement.setInt(1, TransactionStates.TERMINATED.getNumericalValue());
         statement.setString(2, STATUS_TERMINATED_DETAIL_MESSAGE);
         statement.setTimestamp(3, new Timestamp(cal.getTimeInMillis()), cal);
         statement.setTimestamp(4, new Timestamp(exp));
         statement.setInt(5, TransactionStates.RUNNING.getNumericalValue());
         // SystemInfo.MYNAME limits the update to this server's rows, so queued async rows with a
         // NULL server never match.
         statement.setString(6, SystemInfo.MYNAME);
         statement.executeUpdate();
      } catch (ServiceLocatorException e) {
         LOG
               .error(
                     "Caught a service locator exception while trying to clean out the stale transaction entries.",
                     e);
      } catch (SQLException e) {
         LOG
               .error(
                     "Caught a SQL exception while trying to clean out the stale transaction entries.",
                     e);
      } finally {
         XMIIDataSource.close(connection, statement);
      }
   }

   /**
    * Set TransactionInstance status.
    * 
    * @param transactionId
    *           Transaction instance id.
    * @param status
    *           The status.
    * @param statusDetails
    *           The status detail.
    * @throws SQLException
    *            Database error.
    * @throws ServiceLocatorException
    *            Cannot get database connection.
    */
   public static void setState(long transactionId, TransactionStates status,
         String statusDetails) throws SQLException, ServiceLocatorException {
      if (LOG.isDebugEnabled())
         LOG.debug("setState " + transactionId + ", " + status.getName() + ", "
               + statusDetails);
      Connection connection = null;
      PreparedStatement statement = null;
      try {
         connection = XMIIDataSource.getConnection();
         statement = connection.prepareStatement(SQL_UPDATE_STATUS);
         statement.setInt(1, status.getNumericalValue());
         // Empty details are passed as a null string, which stores SQL NULL in the same way
         // updateStatusEntry does.
         statement.setString(2, StringUtil.isNullOrEmpty(statusDetails) ? null
               : statusDetails);
         statement.setLong(3, transactionId);
         statement.executeUpdate();
      } finally {
         XMIIDataSource.close(connection, statement);
      }
   }

   /**
    * Query TransactionManager logs and return logs as list.
    * 
    * @param fromIndex
    *           Initial transaction order number.
    * @param toIndex
    *           Last transaction order number.
    * @param filter
    *           The log filter.
    * @param colName
    *           The name of the column in which sorting should be done
    * @param isAscending
    *           true, if the sorting should be in the ascending order of the
    *           column, false otherwise
    * @return The log list.
    * @throws java.sql.SQLException
    *            Database error or no database connection.
    */
   public static List<TransactionLogInfo> queryAll(int fromIndex, int toIndex,
         TransactionListFilter filter, String colName, boolean isAscending)
         throws SQLException, ServiceLocatorException {
      Connection connection = null;
      PreparedStatement statement = null;
      ResultSet rs = null;
      // Counts rows from 0 in result order; only rows inside the requested window are copied.
      int index = 0;
      List<TransactionLogInfo> rows = new ArrayList<TransactionLogInfo>();
      // The wildcard date filters are parsed with this pattern, which covers exactly the first ten
      // characters of the filter text.
      DateFormat wildCardDateFormat = TimeUtil
            .getSimpleDateFormat("MM/dd/yyyy");
      try {
         connection = XMIIDataSource.getConnection();

         StringBuilder sql = new StringBuilder(SQL_SELECT_ALL);
         // setWhereClauseForFilter rewrites '*' to '%' in the filter's name in place, so the later
         // getName calls see the rewritten value.
         sql.append(setWhereClauseForFilter(filter));

         // The sort column is put into the SQL text, so only plain identifiers are accepted
         if (colName != null && colName.matches("\\w+")) {
            sql.append(" ORDER BY " + colName);
         } else {
            sql.append(" ORDER BY ").append(TRANSACTION_ID_COLUMN);
         }

         if (isAscending) {
            sql.append(" ASC");
         } else {
            sql.append(" DESC");
         }

         // Parameters must be bound in exactly the order setWhereClauseForFilter appended
         // conditions: name, status, start date, start wildcard (two), end date, end wildcard
         // (two), user, server.
         int p = 1;

         statement = connection.prepareStatement(sql.toString());

         if (filter != null) {
            if (filter.getName() != null)
               statement.setString(p++, getFilterString(filter.getName()));
            if (filter.getStatus() != null)
               statement.setInt(p++, filter.getStatus().getNumericalValue());
            if (filter.getStartDate() != null)
               statement.setTimestamp(p++, new Timestamp(filter
                     .getStartDate().getTime()));
            if (filter.getStartDateFilterWithWildCard() != null)
               try {
                  String startDatePat = filter
                        .getStartDateFilterWithWildCard();
                  // The wildcard value must have at least ten characters, because substring(0, 10)
                  // throws StringIndexOutOfBoundsException otherwise, and only ParseException is
                  // caught.
                  String strStartDate = startDatePat.substring(0, 10);
                  if (strStartDate != null) {
                     Date startDate = wildCardDateFormat
                           .parse(strStartDate);
                     // The lower bound is the parsed day at 00:00:00, and the upper bound adds
                     // 23:59:59 to it.
                     statement.setTimestamp(p++, new Timestamp(startDate
                           .getTime()));
                     statement.setTimestamp(p++, new Timestamp(startDate
                           .getTime()
                           + ((23 * 60 + 59) * 60 + 59) * 1000L));
                  }
               } catch (ParseException e) {
                  LOG.error("Error in query_all", e);
               }
            if (filter.getEndDate() != null) {
               statement.setTimestamp(p++, new Timestamp(filter.getEndDate()
                     .getTime()));
            }
            if (filter.getEndDateFilterWithWildCard() != null)
               try {
                  String endDatePat = filter.getEndDateFilterWithWildCard();
                  String strEndDate = endDatePat.substring(0, 10);
                  if (strEndDate != null) {
                     Date endDate = wildCardDateFormat.parse(strEndDate);
                     statement
                           .setTimestamp(p++, new Timestamp(endDate
                                 .getTime()));
                     statement.setTimestamp(p++, new Timestamp(endDate
                           .getTime()
                           + ((23 * 60 + 59) * 60 + 59) * 1000L));
                  }
               } catch (ParseException e) {
                  LOG.error("Error in query_all", e);
               }
            if (filter.getUsername() != null) {
               statement
                     .setString(p++, getFilterString(filter.getUsername()));
            }
            if (filter.getServer() != null)
               statement.setString(p++, getFilterString(filter.getServer()));
         }
         // Limiting the driver to toIndex rows avoids fetching past the page. For example,
         // fromIndex 20 and toIndex 40 read at most 40 rows and keep indexes 20 to 39, which is 20
         // rows. A toIndex of 0 means no limit in JDBC and keeps every row.
         statement.setMaxRows(toIndex);
         rs = statement.executeQuery();
         while (rs.next()) {
            if (toIndex == 0 || (index >= fromIndex && index < toIndex)) {
               TransactionLogInfo row = getTransactionLogInfo(rs);
               rows.add(row);
            }
            // Returning here still runs the finally block, so the connection, statement and result
            // set are closed.
            if (index > toIndex) {
               return rows;
            }
            index++;
         }
      } catch (ServiceLocatorException e) {
         LOG.error("Unable to connect to datasource ", e);
         // The data source failure is turned into an SQLException with the original message,
         // although the method also declares ServiceLocatorException.
         throw new SQLException("Unable to connect to datasource, "
               + e.getMessage());
      } finally {
         XMIIDataSource.close(connection, statement, rs);
      }
      return rows;
   }

   /**
    * Counts the rows the paged queryAll would return for the same filter, so a pager can compute
    * the number of pages.
    */
   public static int getTotalRecordCountForEntries(TransactionListFilter filter)
         throws SQLException, ServiceLocatorException {
      Connection conn = null;
      PreparedStatement statement = null;
      ResultSet rs = null;
      int recordCount = 0;

      DateFormat wildCardDateFormat = TimeUtil
            .getSimpleDateFormat("MM/dd/yyyy");
      try {
         conn = XMIIDataSource.getConnection();
         StringBuilder Sql_Count_All = new StringBuilder("select count(*) from ");
         Sql_Count_All.append(TRANSACTION_STATUS_TABLE);
         // Reusing setWhereClauseForFilter keeps the count and the list on the same conditions;
         // the bindings below must stay in the same order as in queryAll.
         Sql_Count_All.append(setWhereClauseForFilter(filter));
         int p = 1;

         statement = conn.prepareStatement(Sql_Count_All.toString());

         if (filter != null) {
            if (filter.getName() != null)
               statement.setString(p++, getFilterString(filter.getName()));
            if (filter.getStatus() != null)
               statement.setInt(p++, filter.getStatus().getNumericalValue());
            if (filter.getStartDate() != null)
               statement.setTimestamp(p++, new Timestamp(filter
                     .getStartDate().getTime()));
            if (filter.getStartDateFilterWithWildCard() != null)
               try {
                  String startDatePat = filter
                        .getStartDateFilterWithWildCard();
                  String strStartDate = startDatePat.substring(0, 10);
                  if (strStartDate != null) {
                     Date startDate = wildCardDateFormat
                           .parse(strStartDate);
                     statement.setTimestamp(p++, new Timestamp(startDate
                           .getTime()));
                     statement.setTimestamp(p++, new Timestamp(startDate
                           .getTime()
                           + ((23 * 60 + 59) * 60 + 59) * 1000L));
                  }
               } catch (ParseException e) {
                  LOG.error("Unable to parse date format ", e);
               }
            if (filter.getEndDate() != null) {
               statement.setTimestamp(p++, new Timestamp(filter.getEndDate()
                     .getTime()));
            }
            if (filter.getEndDateFilterWithWildCard() != null)
               try {
                  String endDatePat = filter.getEndDateFilterWithWildCard();
                  String strEndDate = endDatePat.substring(0, 10);
                  if (strEndDate != null) {
                     Date endDate = wildCardDateFormat.parse(strEndDate);
                     statement
                           .setTimestamp(p++, new Timestamp(endDate
                                 .getTime()));
                     statement.setTimestamp(p++, new Timestamp(endDate
                           .getTime()
                           + ((23 * 60 + 59) * 60 + 59) * 1000L));
                  }
               } catch (ParseException e) {
                  LOG.error("Unable to parse date format ", e);
               }

            if (filter.getUsername() != null) {
               statement
                     .setString(p++, getFilterString(filter.getUsername()));
            }
            if (filter.getServer() != null)
               statement.setString(p++, getFilterString(filter.getServer()));
         }

         rs = statement.executeQuery();
         // COUNT(*) always yields one row; the 0 default remains only if the result is empty.
         if (rs.next()) {
            recordCount = rs.getInt(1);
         }
      } catch (ServiceLocatorException e) {
         LOG.error("Unable to connect to datasource ", e);
         throw new SQLException("Unable to connect to datasource, "
               + e.getMessage());
      } finally {
         XMIIDataSource.close(conn, statement, rs);
      }

      return recordCount;
   }

   /**
    * Builds the WHERE clause for the paged list and the count. It appends one or two placeholders
    * per filter field in a fixed order and never puts values into the text. A null filter gives an
    * empty builder.
    */
   private static StringBuilder setWhereClauseForFilter(
         TransactionListFilter filter) {
      boolean hasEntry = false;
      StringBuilder where = new StringBuilder();
      if (filter == null) {
         return where;
      }
      if (filter.getName() != null) {
         // The name is rewritten on the filter object itself. A repeated call finds no '*' left,
         // so calling this more than once gives the same result.
         filter.setName(filter.getName().replace('*', '%'));
      }
      if (filter.getName() != null) {
         // An empty name or one containing '%' uses LIKE; any other name uses equality.
         // getFilterString binds the matching value, for example "ab*" becomes "ab%" with LIKE.
         if (filter.getName().contains("%") || filter.getName().equals(""))
            where.append(TRANSACTION_NAME_COLUMN).append(" like ?");
         else
            where.append(TRANSACTION_NAME_COLUMN).append(" = ?");
         hasEntry = true;
      }

      if (filter.getStatus() != null) {
         if (hasEntry)
            where.append(" AND ");
         else
            hasEntry = true;
         where.append(TRANSACTION_STATUS_COLUMN).append(" = ?");
      }

      if (filter.getStartDate() != null) {
         if (hasEntry)
            where.append(" AND ");
         else
            hasEntry = true;
         where.append(TRANSACTION_START_COLUMN).append(" >= ?");
      }
      // A wildcard date becomes a whole-day range with two placeholders, bound as that day's
      // 00:00:00 and 23:59:59 (86,399,000 ms later).
      if (filter.getStartDateFilterWithWildCard() != null) {
         if (hasEntry)
            where.append(" AND ");
         else
            hasEntry = true;
         where.append(TRANSACTION_START_COLUMN).append(" >= ?");
         where.append(" AND ").append(TRANSACTION_START_COLUMN).append(
               " <= ?");
      }

      if (filter.getEndDate() != null) {
         if (hasEntry)
            where.append(" AND ");
         else
            hasEntry = true;
         where.append(TRANSACTION_END_COLUMN).append(" <= ?");
      }
      if (filter.getEndDateFilterWithWildCard() != null) {
         if (hasEntry)
            where.append(" AND ");
         else
            hasEntry = true;
         where.append(TRANSACTION_END_COLUMN).append(" >= ?");
         where.append(" AND ").append(TRANSACTION_END_COLUMN).append(
               " <= ?");
      }

      if (filter.getUsername() != null) {
         if (hasEntry)
            where.append(" AND ");
         else
            hasEntry = true;
         // User and server names are not rewritten on the filter, so '*' is tested here as well as
         // '%'. getFilterString converts '*' to '%' when binding, so "ad*" is bound as "ad%" with
         // LIKE.
         if (filter.getUsername().contains("%")
               || filter.getUsername().contains("*")
               || filter.getUsername().equals(""))
            where.append(TRANSACTION_USER_COLUMN).append(" like ?");
         else
            where.append(TRANSACTION_USER_COLUMN).append(" = ?");
      }
      if (filter.getServer() != null) {
         if (hasEntry)
            where.append(" AND ");
         else
            hasEntry = true;
         if (filter.getServer().contains("%") || filter.getServer().contains("*")
               || filter.getServer().equals(""))
            where.append(TRANSACTION_SERVER_COLUMN).append(" like ?");
         else
            where.append(TRANSACTION_SERVER_COLUMN).append(" = ?");
      }
      // The WHERE keyword is added only if at least one condition was appended, so an all-null
      // filter selects every row.
      if (hasEntry)
         where.insert(0, " WHERE ");
      return where;
   }

   /**
    * Converts a '*' date mask into a regex. A leading '*' becomes '.' and otherwise '^' anchors
    * the start; a trailing '*' becomes '.' and otherwise '$' anchors the end. For example "*abc"
    * gives ".abc$" and "abc*" gives "^abc.".
    */
   private static Pattern createDateFilter(String datePatternFilter) {
      if (datePatternFilter.startsWith("*"))
         // Filter pattern matches end of the string
         datePatternFilter = "." + datePatternFilter.substring(1);
      else
         // Filter pattern matches beginning of the string
         datePatternFilter = "^" + datePatternFilter;
      if (datePatternFilter.endsWith("*"))
         datePatternFilter = datePatternFilter.substring(0, datePatternFilter
               .length() - 1)
               + ".";
      else
         datePatternFilter = datePatternFilter + "$";
      return Pattern.compile(datePatternFilter);
   }

   /**
    * Turns a user filter into a LIKE value after converting every '*' to '%'. Examples: null gives
    * "", "" gives "%", "%ab" or "ab%" stays as it is, "a%b" becomes "%a%b%", and "ab" stays "ab"
    * for an equality match.
    */
   private static String getFilterString(String name) {
      String strFilterName = "";
      if (name == null) {
         return strFilterName;
      }
      name = name.replace('*', '%');
      if (name.startsWith("%") && name.endsWith("%")) {
         strFilterName = name;
      } else if (name.startsWith("%")) {
         strFilterName = name;
      } else if (name.endsWith("%")) {
         strFilterName = name;
      } else if (name.contains("%")) {
         // A '%' only in the middle is taken as a substring search, so '%' is added at both ends.
         strFilterName = "%" + name + "%";
      } else if (name.equals("")) {
         strFilterName = "%";
      } else
         strFilterName = name;
      return strFilterName;
   }

   /**
    * Returns each distinct transaction name that has a row expiring after a fixed far-future
    * cutoff. Any failure is rethrown to the caller after the resources are closed.
    */
   public static List<String> getHighExpirationTransactions() throws Exception {
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      try {
         List<String> transactionNames = new ArrayList<String>();
         conn = XMIIDataSource.getConnection();
         stmt = conn
               .prepareStatement("select distinct name from XMII_TRANSACTIONS where expiration > ?");

         // The cutoff is parsed from the literal with the pattern yyyy-MM-dd HH:mm:ss into epoch
         // milliseconds and compared against EXPIRATION.
         long expr = TimeUtil.stringToTime("4000-01-01 00:00:00",
               "yyyy-MM-dd HH:mm:ss");
         stmt.setTimestamp(1, new Timestamp(expr));
         rs = stmt.executeQuery();
         while (rs.next()) {
            String name = rs.getString(1);
            transactionNames.add(name);
         }

         return transactionNames;
      } catch (Exception e) {
         throw e;
      } finally {
         XMIIDataSource.close(conn, stmt, rs);
      }

   }

   /**
    * Stores or clears the managed thread name of one run. The other two thread-name methods follow
    * the same pattern for their own columns.
    */
   public static void updateManagedThreadName(long id,
         String managedThreadName) throws SQLException, ServiceLocatorException {
      Connection connection = null;
      PreparedStatement statement = null;

      try {
         connection = XMIIDataSource.getConnection();
         statement = connection
               .prepareStatement("UPDATE XMII_TRANSACTIONS " + " SET "
                     + TRANSACTION_MNG_THREAD_NAME_COLUMN + " = ? " + " WHERE "
                     + TRANSACTION_ID_COLUMN + " = ?");
         // Null or empty names are written as SQL NULL of type VARCHAR, so queryAll's LIKE filter
         // on this column never matches a cleared value.
         if (StringUtil.isNullOrEmpty(managedThreadName))
            statement.setNull(1, Types.VARCHAR);
         else
            statement.setString(1, managedThreadName);
         statement.setLong(2, id);
         if (LOG.isDebugEnabled())
            LOG.debug("writing managed thread values for id " + id + ": "
                  + managedThreadName);

         statement.executeUpdate();
      } finally {
         XMIIDataSource.close(connection, statement);
      }
   }

   /**
    * Same update pattern as updateManagedThreadName, applied to TRX_THREAD_NAME; an empty name
    * clears the column.
    */
   public static void updateTrxThreadName(long id, String trxThreadName)
         throws SQLException, ServiceLocatorException {
      Connection connection = null;
      PreparedStatement statement = null;

      try {
         connection = XMIIDataSource.getConnection();
         statement = connection.prepareStatement("UPDATE XMII_TRANSACTIONS "
               + " SET " + TRANSACTION_THREAD_NAME_COLUMN + " = ? "
               + " WHERE " + TRANSACTION_ID_COLUMN + " = ?");
         if (StringUtil.isNullOrEmpty(trxThreadName))
            statement.setNull(1, Types.VARCHAR);
         else
            statement.setString(1, trxThreadName);
         statement.setLong(2, id);
         if (LOG.isDebugEnabled())
            LOG.debug("writing trx thread values for id " + id + ": "
                  + trxThreadName);

         statement.executeUpdate();
      } finally {
         XMIIDataSource.close(connection, statement);
      }

   }

   /**
    * Same update pattern, applied to ACTION_THREAD_NAME; an empty name clears the column.
    */
   public static void updateActionThreadName(long id, String actionThreadName)
         throws SQLException, ServiceLocatorException {
      Connection connection = null;
      PreparedStatement statement = null;

      try {
         connection = XMIIDataSource.getConnection();
         statement = connection.prepareStatement("UPDATE XMII_TRANSACTIONS "
               + " SET " + TRANSACTION_SUB_THREAD_NAME_COLUMN + " = ? "
               + " WHERE " + TRANSACTION_ID_COLUMN + " = ?");
         if (StringUtil.isNullOrEmpty(actionThreadName))
            statement.setNull(1, Types.VARCHAR);
         else
            statement.setString(1, actionThreadName);
         statement.setLong(2, id);
         if (LOG.isDebugEnabled())
            LOG.debug("writing action thread values for id " + id + ": "
                  + actionThreadName);

         statement.executeUpdate();
      } finally {
         XMIIDataSource.close(connection, statement);
      }
   }

   /**
    * Sets all three thread-name columns of one run to NULL in a single update, for example once
    * the run no longer occupies any thread.
    */
   public static void clearThreads(long id) throws SQLException,
         ServiceLocatorException {
      Connection connection = null;
      PreparedStatement statement = null;

      try {
         connection = XMIIDataSource.getConnection();
         statement = connection.prepareStatement("UPDATE XMII_TRANSACTIONS "
               + " SET " + TRANSACTION_MNG_THREAD_NAME_COLUMN + " = ?, "
               + TRANSACTION_THREAD_NAME_COLUMN + " = ?, "
               + TRANSACTION_SUB_THREAD_NAME_COLUMN + " = ? " + " WHERE "
               + TRANSACTION_ID_COLUMN + " = ?");
         statement.setNull(1, Types.VARCHAR);
         statement.setNull(2, Types.VARCHAR);
         statement.setNull(3, Types.VARCHAR);
         statement.setLong(4, id);
         statement.executeUpdate();
      } finally {
         XMIIDataSource.close(connection, statement);
      }

   }

}
