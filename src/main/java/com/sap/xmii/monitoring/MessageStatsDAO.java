/*
 * Reads, prunes and upserts the daily message counter rows of table XMII_STATSMSGS, taking each
 * connection from XMIIDataSource. select assembles a WHERE clause from optional date bounds and an
 * optional server name and binds parameters to match. delete drops rows older than a cleared
 * cutoff date. save does a read-modify-write in one transaction: it locks the row for the
 * timestamp and server with SELECT ... FOR UPDATE, merges the deltas through MessageStats.add and
 * updates it, or inserts a new row when none exists. populate maps the column order shared by both
 * SELECT lists onto a MessageStats, and ServiceLocatorException from a connection lookup is logged
 * and rethrown as SQLException.
 */
package com.sap.xmii.monitoring;

import com.sap.lhcommon.util.DateUtils;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.LogCategory;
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

public class MessageStatsDAO {
    private static final Logger LOG = new Logger(MessageStatsDAO.class, LogCategory.MONITORING);
    
    /**
     * All members are static, so the class is never instantiated.
     */
    private MessageStatsDAO() {}
    
    /**
     * Either date may be null for an open bound; both bounds are inclusive and are bound as given,
     * without clearing. A null or empty serverName means every server. Rows come back newest
     * first, ordered by server within a day, and no match yields an empty list.
     */
    protected static List<MessageStats> select(Calendar startDate, Calendar endDate, String serverName) throws SQLException{
        ArrayList<MessageStats> list = new ArrayList<MessageStats>();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Computed once so that building the clause and binding the parameters agree on whether
        // the server condition exists.
        boolean filterByServer = !StringUtil.isNullOrEmpty(serverName);
        try{
            conn = XMIIDataSource.getConnection();
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT RecordedDate, ServerName, TotalReceived, ProcessingError, ProcessingExcept, NoRuleDefined, MappedCategory, TotalDuplicate ");
            sql.append("FROM XMII_STATSMSGS ");
            // With both dates the clause reads "WHERE RecordedDate >= ? AND RecordedDate <= ?";
            // with only an end date it reads "WHERE RecordedDate <= ?".
            if (startDate != null) {
                sql.append("WHERE RecordedDate >= ? ");
                if (endDate != null) {
                    sql.append("AND RecordedDate <= ?  ");
                }
            }
            else {
                if (endDate != null) {
                    sql.append("WHERE RecordedDate <= ?  ");
                }
            }
            if (filterByServer) {
                // no date condition means the server filter opens the WHERE clause
                sql.append(startDate == null && endDate == null ? "WHERE " : "AND ");
                sql.append("ServerName = ? ");
            }
            sql.append("ORDER BY RecordedDate DESC, ServerName");
            stmt = conn.prepareStatement(sql.toString());
            if (startDate != null) {
                stmt.setTimestamp(1, new Timestamp(startDate.getTimeInMillis()));
            }
            // The end date takes index 1 when there is no start date, otherwise index 2 after the
            // start date.
            if (startDate == null && endDate != null) {
                stmt.setTimestamp(1, new Timestamp(endDate.getTimeInMillis()));
            }
            else if (endDate != null) {
                stmt.setTimestamp(2, new Timestamp(endDate.getTimeInMillis()));
            }
            if (filterByServer) {
                // the server parameter follows however many date parameters were bound
                stmt.setString((startDate != null ? 1 : 0) + (endDate != null ? 1 : 0) + 1, serverName);
            }

            rs = stmt.executeQuery();
            while (rs.next()) {
                MessageStats stats = populate(rs);
                list.add(stats);
            }
        }
        catch(ServiceLocatorException e){
            LOG.error("Unable to connect to datasource ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        }
        finally{
            XMIIDataSource.close(conn, stmt, rs);
        }
        return list;
    }
    /**
     * olderThan is cleared by DateUtils before binding, and the comparison is strict, so rows
     * recorded exactly at the cleared cutoff are kept.
     */
    protected static void delete(Calendar olderThan) throws SQLException{
        Connection conn = null;
        PreparedStatement stmt = null;
        DateUtils.clearCalendarTime(olderThan);
        try{
            conn = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("DELETE FROM XMII_STATSMSGS WHERE RecordedDate < ?");
            stmt.setTimestamp(1, new Timestamp(olderThan.getTimeInMillis()));
            stmt.executeUpdate();
        }
        catch(ServiceLocatorException e){
            LOG.error("Unable to connect to datasource ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        }
        finally{
            XMIIDataSource.close(conn, stmt);
        }
    }

    /**
     * Returns the merged row when an existing row was updated and null when a new row was
     * inserted, because stats is only assigned in the update branch.
     */
    protected static MessageStats save(MessageStats stats) throws SQLException{
        return save(stats.getRecordedTimeInMillis(), stats.getServerName(), stats.getTotalReceived(), stats.getProcessingError(), stats.getProcessingException(), stats.getNoRuleDefined(), stats.getMappedCategory(), stats.getTotalDuplicate());
    }
     
    /**
     * requestTime is bound without clearing, so it must equal the stored RecordedDate exactly for
     * the counts to merge; otherwise a separate row is inserted.
     */
    protected static MessageStats save(long requestTime, String serverName, long totalReceived, long processingError, long processingException, long noRuleDefined, long mappedCategory, long totalDuplicate) throws SQLException{
        MessageStats stats = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try{
            conn = XMIIDataSource.getConnection();
            // Autocommit is off so that the row lock taken by FOR UPDATE lasts until commit,
            // making concurrent saves to an existing row apply their deltas one after another.
            conn.setAutoCommit(false);
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT RecordedDate, ServerName, TotalReceived, ProcessingError, ProcessingExcept, NoRuleDefined, MappedCategory, TotalDuplicate ");
            sql.append("FROM XMII_STATSMSGS WHERE RecordedDate = ? AND ServerName = ? FOR UPDATE");
            stmt = conn.prepareStatement(sql.toString());
            stmt.setTimestamp(1, new Timestamp(requestTime));
            stmt.setString(2, serverName);
            rs = stmt.executeQuery();
            if(rs.next()){
                stats = populate(rs); 
                // Example: a stored TotalReceived of 100 and a delta of 5 make the UPDATE below
                // write 105.
                stats.add(totalReceived, processingError, processingException, noRuleDefined, mappedCategory, totalDuplicate);
                
                // The SELECT statement is closed before stmt is reassigned; only the last statement
                // is passed to close in finally.
                rs.close();
                stmt.close();
                stmt = conn.prepareStatement("UPDATE XMII_STATSMSGS SET TotalReceived = ?, ProcessingError = ?, ProcessingExcept = ?, NoRuleDefined= ?, MappedCategory = ?, TotalDuplicate = ? WHERE RecordedDate = ? AND ServerName = ?");
                stmt.setLong(1, stats.getTotalReceived());
                stmt.setLong(2, stats.getProcessingError());
                stmt.setLong(3, stats.getProcessingException());
                stmt.setLong(4, stats.getNoRuleDefined());
                stmt.setLong(5, stats.getMappedCategory());
                stmt.setLong(6, stats.getTotalDuplicate());
                
                stmt.setTimestamp(7, new Timestamp(requestTime));                 
                stmt.setString(8, serverName);             
                
                stmt.executeUpdate();
            }
            else{               
                rs.close();
                stmt.close();
                // With no existing row the deltas themselves become the starting counts.
                stmt = conn.prepareStatement("INSERT INTO XMII_STATSMSGS (RecordedDate, ServerName, TotalReceived, ProcessingError, ProcessingExcept, NoRuleDefined, MappedCategory, TotalDuplicate) VALUES (?,?,?,?,?,?,?,?)");
                stmt.setTimestamp(1, new Timestamp(requestTime));
                stmt.setString(2, serverName);
                stmt.setLong(3, totalReceived);
                stmt.setLong(4, processingError);
                stmt.setLong(5, processingException);
                stmt.setLong(6, noRuleDefined);
                stmt.setLong(7, mappedCategory);
                stmt.setLong(8, totalDuplicate);
                stmt.executeUpdate();
            }
            // A single commit covers the locking read and the UPDATE or INSERT, releasing the
            // lock.
            conn.commit();
        }
        catch(ServiceLocatorException e){
            LOG.error("Unable to connect to datasource ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        }        
        catch(SQLException e){
            // Undoes a partial write before rethrowing the original exception.
            conn.rollback();
            throw e;
        }
        finally{
            XMIIDataSource.close(conn, stmt, rs);
        }  
        return stats;
    }    
     
    /**
     * Reads columns by position with p running from 1 to 8, so the SELECT lists in select and save
     * must keep this exact column order.
     */
    private static MessageStats populate(ResultSet rs) throws SQLException{
        MessageStats stats = new MessageStats();
        int p = 1;
        stats.setRecordedTime(rs.getTimestamp(p++));
        stats.setServerName(rs.getString(p++));
        stats.setTotalReceived(rs.getLong(p++));
        stats.setProcessingError(rs.getLong(p++));
        stats.setProcessingException(rs.getLong(p++));
        stats.setNoRuleDefined(rs.getLong(p++));
        stats.setMappedCategory(rs.getLong(p++));
        stats.setTotalDuplicate(rs.getLong(p++));
        return stats;
    }
}
