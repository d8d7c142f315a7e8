package com.sap.xmii.mdo.dao;

import com.sap.lhcommon.common.LogEntry;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.mdo.utils.MDOLogInfo;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

/**
 * This class is used for persistence object of MDO logs.
 * It inserts log entries and records the status of a task.
 * 
 */
public class MDOLogsDAO {

    private static Logger LOG = new Logger(MDOLogsDAO.class);

    // a column name, optionally qualified and followed by ASC or DESC
    private static final Pattern SORT_FIELD_PATTERN =
            Pattern.compile("^\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(ASC|DESC))?\\s*$", Pattern.CASE_INSENSITIVE);

    /**
     * Writes every message plus one task row in a single transaction. Failures are swallowed after
     * rollback, so callers are never told about them.
     */
    public static void writeMessages(long fileId, String taskId, List<LogEntry> messages){
        Connection connection = null;
        JTAHandler trans = new JTAHandler();
        try{
            trans.begin();
            connection = XMIIDataSource.getConnection();
            // The task row gets the timestamp of the last message and the highest level seen. An
            // empty list stores -1 for both, which becomes a timestamp one millisecond before the
            // epoch.
            long lastTimestamp = -1;
            int highestLogLevel = -1;
            for(LogEntry msg : messages){
                lastTimestamp = msg.getTimestamp();
                LogLevel level = msg.getLevel();
                if(level.getIntValue() > highestLogLevel){
                    highestLogLevel = level.getIntValue();
                }
                // Messages are stored with a null summary, so the entry text is taken from the
                // message alone.
                writeMessage(connection, fileId, taskId, level, null, msg.getMessage(), lastTimestamp);
            }
            writeTask(connection, fileId, taskId, highestLogLevel, lastTimestamp);
            trans.commit();
        }catch(Exception ex){
          try {
            trans.rollback();
          } catch (SQLException e) {
        	LOG.error("could not rollback mdo logging entry", e);
          }
        }finally{
            XMIIDataSource.close(connection);
        }
    }

    /**
     * Errors are only logged and never rethrown, so the caller's transaction still commits without
     * the task row.
     */
    private static void writeTask(Connection connection, long fileId, String taskId, int  highestLogLevel, long timestamp) {
        PreparedStatement stmt = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("INSERT INTO XMII_MDO_TASKS ");
            sql.append(" (TASKID, FILEID, STAMP, MSGLEVEL) ");
            sql.append(" VALUES ");
            sql.append(" (?, ?, ?, ?) ");

            stmt = connection.prepareStatement(sql.toString());
            stmt.setString(1, taskId);
            stmt.setLong(2, fileId);
            stmt.setTimestamp(3, new Timestamp(timestamp));
            stmt.setInt(4, highestLogLevel);
            stmt.executeUpdate();
        } catch (SQLException e) {
            // A fresh SQLException is built that carries only the message and the stack trace, so
            // the cause chain and the vendor codes do not reach the log.
            SQLException t = new SQLException(e.getMessage());
            t.setStackTrace(e.getStackTrace());

            LOG.error(t);
        } catch (Exception e) {
            LOG.error(e);
        } finally {
            // Closes only the statement. The connection belongs to the caller and has to stay open
            // for the rest of the transaction.
            XMIIDataSource.close(null, stmt);
        }
    }

    /**
     * Writes a single log message and its task record in one transaction.
     */
    public static void writeMessage(long fileId, String taskId, LogLevel error, String summary, Object msg) {
        Connection connection = null;
        JTAHandler trans = new JTAHandler();
        try{
            trans.begin();
            connection = XMIIDataSource.getConnection();
            // The message row and the task row share one timestamp, so they can be matched by
            // STAMP.
            long ts = System.currentTimeMillis();
            writeMessage(connection, fileId, taskId, error, summary, msg, ts);
            // Throws a NullPointerException on a null level, which lands in the catch block and
            // rolls back.
            writeTask(connection, fileId, taskId, error.getIntValue(), ts);
            trans.commit();
        }catch(Exception ex){
           try {
         	 trans.rollback();
           } catch (SQLException e) {
        	LOG.error("could not rollback mdo logging entry", e);
           }
        }finally{
            XMIIDataSource.close(connection);
        }        
    }

    private static void writeMessage(Connection connection, long fileId, String taskId, LogLevel error, String summary, Object msg, long timestamp) {
      // A negative fileId is skipped with a log line, but writeTask still inserts the task row for
      // it.
      if (fileId < 0) {
    	LOG.error("Cannot write to MDO logs, invalid file ID");
        return;
      }
      
      String logEntry = null;
      // For an exception the message chain is flattened, for example "outer, caused by inner,
      // caused by root". A null top-level message gives "null, caused by …".
      if(msg instanceof Exception){
          Exception e = (Exception)msg;
          logEntry = e.getMessage();
          List<String> msgs = new ArrayList<String>();
          Throwable parent = e.getCause();
          while(parent != null){
              msgs.add(parent.getMessage());              
              parent = parent.getCause();
          }
          for(String message : msgs){
              logEntry += ", caused by " + message;
          }          
      }else{
    	  logEntry = String.valueOf(msg);
      }
      if(!StringUtil.isNullOrEmpty(summary)){
    	  // When a summary is present it replaces the text built above and is joined with
    	  // String.valueOf(msg), so a cause chain built from an exception is not kept.
    	  logEntry = summary+", " +msg;
      }

      PreparedStatement stmt = null;
      try {
        // The row id is taken from the sequence on the same connection, so it belongs to the
        // caller's transaction.
        long id = SequenceDAO.next(connection,SequenceDAO.MDOLOGGING_SEQUENCE);
        
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO XMII_MDO_LOGS ");
        sql.append(" (ID, FILEID, STAMP, MSGLEVEL, LOGENTRY, TASKID) ");
        sql.append(" VALUES ");
        sql.append(" (?, ?, ?, ?, ?, ?) ");

        stmt = connection.prepareStatement(sql.toString());
        stmt.setLong(1, id);
        stmt.setLong(2, fileId);
        stmt.setTimestamp(3, new Timestamp(timestamp));
        stmt.setInt(4, error.getIntValue());
        stmt.setString(5, logEntry);
        stmt.setString(6, taskId);
        stmt.executeUpdate();
      } catch (SQLException e) {
        SQLException t = new SQLException(e.getMessage());
        t.setStackTrace(e.getStackTrace());

        LOG.error(t);
      } catch (Exception e) {
        LOG.error(e);
      } finally {
        XMIIDataSource.close(null, stmt);
      }

      return;
    }

    /**
     * Clear retrieves the connection from connection pool and clears the
     * MDO Logging Table of all records.
     *
     */
    public static boolean clearLogs() {

        Connection connection = null;
        PreparedStatement stmt = null;

        try {
            connection = XMIIDataSource.getConnection();
            StringBuilder sql = new StringBuilder();
            sql.append("DELETE FROM XMII_MDO_LOGS");
            stmt = connection.prepareStatement(sql.toString());
            stmt.executeUpdate();
            
            sql = new StringBuilder();
            sql.append("DELETE FROM XMII_MDO_TASKS");
            // The first statement is replaced without being closed, and only the last one is
            // closed in finally.
            stmt = connection.prepareStatement(sql.toString());
            stmt.executeUpdate();
            return true;

        } catch (SQLException e) {
            SQLException t = new SQLException(e.getMessage());
            t.setStackTrace(e.getStackTrace());
            LOG.error(t);
        } catch (Exception e) {
            LOG.error(e);
        } finally {
            XMIIDataSource.close(connection, stmt);
        }

        return false;
    }

    /**
     * Clear retrieves the connection from connection pool and clears the
     * MDO Logging Table's messages for a row with a particular ID
     * @param fileId    --- ID of the row whose logs we intend to delete
     *
     */

    public static boolean clearLogsForFile(long fileId) {
        Connection connection = null;
        PreparedStatement stmt = null;

        try {
            connection = XMIIDataSource.getConnection();
            // The id is checked after a connection is already open, so the finally block still
            // closes that connection.
            if (fileId < 1)
                    throw new Exception("Invalid File ID For MDO Log Deletion");

            StringBuilder sql = new StringBuilder();
            sql.append("DELETE FROM XMII_MDO_LOGS WHERE FILEID = ?");
            stmt = connection.prepareStatement(sql.toString());
            stmt.setLong(1, fileId);
            stmt.executeUpdate();
            
            sql = new StringBuilder();
            sql.append("DELETE FROM XMII_MDO_TASKS WHERE FILEID = ?");
            stmt = connection.prepareStatement(sql.toString());
            stmt.setLong(1, fileId);
            stmt.executeUpdate();
            
            return true;

        } catch (SQLException e) {
            SQLException t = new SQLException(e.getMessage());
            t.setStackTrace(e.getStackTrace());
            LOG.error(t);
        } catch (Exception e) {
            LOG.error(e);
        } finally {
            XMIIDataSource.close(connection, stmt);
        }

        return false;
    }

    /**
     * Clears logs > 7 days.
     *
     */
    public static boolean clearOldLogs() {

        Connection connection = null;
        PreparedStatement stmt = null;


        try {
            // The cutoff is the current local time minus 7 calendar days, so "STAMP < ?" keeps
            // exactly the last week.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -7);
            Timestamp ts = new Timestamp(cal.getTimeInMillis());

            connection = XMIIDataSource.getConnection();

            StringBuilder sql = new StringBuilder();
            sql.append("DELETE FROM XMII_MDO_LOGS WHERE STAMP < ?");
            stmt = connection.prepareStatement(sql.toString());
            stmt.setTimestamp(1, ts);
            stmt.executeUpdate();
            
            sql = new StringBuilder();
            sql.append("DELETE FROM XMII_MDO_TASKS WHERE STAMP < ?");
            stmt = connection.prepareStatement(sql.toString());
            stmt.setTimestamp(1, ts);
            stmt.executeUpdate();

            return true;

        } catch (SQLException e) {
            SQLException t = new SQLException(e.getMessage());
            t.setStackTrace(e.getStackTrace());
            LOG.error(t);

        } catch (Exception e) {
            LOG.error(e);
        } finally {
            XMIIDataSource.close(connection, stmt);
        }

        return false;
    }


	/**
	 * Gets the ALL log entries, optionally for a particular file ID and task ID, at or above a particular log level.
	 * @param fileId  --- ID of the row whose logs are to be returned
	 * @param fieldsToOrderBy --- String array.  -  elements of the array indicate the fields that are to be sorted upon.
	 *							 - Value of each element can be the following
	 *									- "ID", "FILEID", "STAMP", "MSGLEVEL", "LOGENTRY", "TASKID", or any of them followed by Ascending/Descending - "ID ASC", "MSGLEVEL DESC", or etc.
	 *							 - If sortOrder is a null or empty array, we get the default sorting based on "ORDER BY ID, FILEID"
	 * @param level	: minimum log level of the entries returned
	 *							 
	 */
	public static List<MDOLogInfo> getAllLogs(long fileId, String taskId, LogLevel level, String[] fieldsToOrderBy) {
		List<MDOLogInfo> logMessages = new ArrayList<MDOLogInfo>();
  
		if (level == null) {
		  level = LogLevel.DEBUG;
		}
  
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// A fileId of 0 or less and a null or empty taskId mean "no filter" rather than a match on
		// that value.
		boolean hasFileId = fileId > 0;
		boolean hasTaskId = !StringUtil.isNullOrEmpty(taskId);
		try {
			conn = XMIIDataSource.getConnection();
			
			String startSQL = "SELECT ID, FILEID, STAMP, MSGLEVEL, LOGENTRY, TASKID "
							+ " FROM XMII_MDO_LOGS "
							+ " WHERE MSGLEVEL >= ? ";
			
			if(hasFileId){
				startSQL += " AND FILEID = ? ";
			}
			if(hasTaskId){
				startSQL += " AND TASKID = ? ";
			}
			
			String endSQL = null;
  
			// if field(s) not provided for sort order
			if (fieldsToOrderBy == null || fieldsToOrderBy.length == 0) {
			// default sort order
			   endSQL = " ORDER BY ID, FILEID";
			} else {
			// sort order for specified fields
			   endSQL = " ORDER BY ";    
			   int count = 0;
			   for(String sort : fieldsToOrderBy){
				  // Each sort entry is added to the SQL text verbatim, so only entries that match
				  // the column-name pattern are kept. Others are silently dropped.
				  if(!StringUtil.isNullOrEmpty(sort) && SORT_FIELD_PATTERN.matcher(sort).matches()){
					 if(count > 0){
						 endSQL += " , ";
					 }
					 endSQL += sort;							  
					 count++;
				  }
			   }					
			} 
			// If every sort entry was rejected, the query ends in a bare "ORDER BY " and fails to
			// prepare. The SQLException is logged and an empty list is returned.
			stmt = conn.prepareStatement(startSQL+endSQL);
		
			// Parameter indexes follow the order of the optional clauses: level is 1, then fileId
			// and taskId take the next free index when present.
			int marker = 1;
			stmt.setInt(marker, level.getIntValue());
			if(hasFileId){
				stmt.setLong(++marker, fileId);
			}
			if(hasTaskId){
				stmt.setString(++marker, taskId);
			}
			rs = stmt.executeQuery();

			while (rs.next()) {
				MDOLogInfo info = populateLogInfo(rs);			
			    logMessages.add(info);
		    }
			
		} catch (ServiceLocatorException e) {
			LOG.error(e);
		} catch (SQLException e) {
		  LOG.error(e);
		} finally {
		  XMIIDataSource.close(conn, stmt, rs);
		}
		return logMessages;
  }
  

	/**
	 * Gets the task entries, optionally for a particular file ID and task ID, at or above a particular log level.
	 * @param fileId  --- ID of the row whose tasks are to be returned
	 * @param fieldsToOrderBy --- String array.  -  elements of the array indicate the fields that are to be sorted upon.
	 *							 - Value of each element can be the following
	 *									- "FILEID", "STAMP", "MSGLEVEL", "TASKID", or any of them followed by Ascending/Descending - "STAMP ASC", "MSGLEVEL DESC", or etc.
	 *							 - If sortOrder is a null or empty array, we get the default sorting based on "ORDER BY STAMP DESC"
	 * @param level	: minimum log level of the tasks returned
	 *							 
	 */ 
	public static List<MDOLogInfo> getUniqueTasks(long fileId, String taskId, LogLevel level, String[] fieldsToOrderBy) {
		// Same filtering and sort rules as getAllLogs, but against the tasks table and without the
		// ID or LOGENTRY columns.
		List<MDOLogInfo> logMessages = new ArrayList<MDOLogInfo>();
  
		if (level == null) {
		  level = LogLevel.DEBUG;
		}
  
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean hasFileId = fileId > 0;
		boolean hasTaskId = !StringUtil.isNullOrEmpty(taskId);
		try {
			conn = XMIIDataSource.getConnection();
			
			String startSQL = "SELECT FILEID, MSGLEVEL,  TASKID, STAMP "
							+ " FROM XMII_MDO_TASKS "
							+ " WHERE MSGLEVEL >= ? ";
			
			if(hasFileId){
				startSQL += " AND FILEID = ? ";
			}
			if(hasTaskId){
				startSQL += " AND TASKID = ? ";
			}
			
			String endSQL = " ";
			// if field(s) not provided for sort order
			if (fieldsToOrderBy == null || fieldsToOrderBy.length == 0) {
			   // default sort order
			   endSQL += " ORDER BY STAMP DESC";
			} else {
			   // sort order for specified fields   
			   endSQL += " ORDER BY ";    
			   int count = 0;
			   for(String sort : fieldsToOrderBy){
				  if(!StringUtil.isNullOrEmpty(sort) && SORT_FIELD_PATTERN.matcher(sort).matches()){
					 if(count > 0){
						endSQL += " , ";
					 }
					 endSQL += sort;							  
					 count++;
				  }
			   }					
			} 
			stmt = conn.prepareStatement(startSQL+endSQL);
		
			int marker = 1;
			stmt.setInt(marker, level.getIntValue());
			if(hasFileId){
				stmt.setLong(++marker, fileId);
			}
			if(hasTaskId){
				stmt.setString(++marker, taskId);
			}
			rs = stmt.executeQuery();

			// Column indexes follow the SELECT order FILEID, MSGLEVEL, TASKID, STAMP, which
			// differs from the order used in populateLogInfo.
			while (rs.next()) {
				MDOLogInfo info = new MDOLogInfo();
				info.setFileId(rs.getLong(1));
				info.setLogLevel(rs.getInt(2));
				info.setTaskId(rs.getString(3));
				info.setTimestamp(rs.getTimestamp(4));
			    logMessages.add(info);
		    }
			
		} catch (ServiceLocatorException e) {
			LOG.error(e);
		} catch (SQLException e) {
		  LOG.error(e);
		} finally {
		  XMIIDataSource.close(conn, stmt, rs);
		}
		return logMessages;
	}
  

    /**
     * Column indexes must match the SELECT list in getAllLogs.
     */
    private static MDOLogInfo populateLogInfo(ResultSet rs) throws SQLException {
        MDOLogInfo info = new MDOLogInfo();
        info.setId(rs.getLong(1));
        info.setFileId(rs.getLong(2));
        info.setTimestamp(rs.getTimestamp(3));
        info.setLogLevel(rs.getInt(4));
        info.setLogEntry(rs.getString(5));
        info.setTaskId(rs.getString(6));
        return info;
    }




}
