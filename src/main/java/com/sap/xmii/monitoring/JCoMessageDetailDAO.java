package com.sap.xmii.monitoring;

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

/**
 * This class will give the jco messages details
 * based on the start/end date
 */
public class JCoMessageDetailDAO {
    private static final Logger LOG = new Logger(JCoMessageDetailDAO.class, LogCategory.MONITORING);

    /**
     * Cannot be instantiated
     */
    private JCoMessageDetailDAO() { }

    /**
     * Entry point for the Dao.  It will return the message stats for the
     * specified date range.
     *
     * @param startDate The starting date range.  You should pass this in without the time component
     * @param endDate The ending date range.  You should pass this in without the time component
     * @return A list of jco message stats between startDate and endDate
     * @throws SQLException when there are any SQL issues
     */
    protected static List<JCoMessageDetailStats> select(Calendar startDate, Calendar endDate) throws SQLException {
        ArrayList<JCoMessageDetailStats> list = new ArrayList<JCoMessageDetailStats>();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        JCoMessageDetailStats details = null;
        try {
            // The connection comes from XMIIDataSource and is always released in the finally
            // block, whether the query succeeds or fails.
            conn = XMIIDataSource.getConnection();

            StringBuffer sql = new StringBuffer();
            sql.append( "SELECT MESSAGEID, RECEIVEDDATETIME, JCOSERVERID, MESSAGETYPE, MESSAGENAME, PROCESSINGDATETIME, DOCNUMBER, CATEGORY, STATUS, MESSAGEUID " );
            sql.append( "FROM XMII_JCOMESSAGES " );
            // Each date bound is optional. With both null no WHERE clause is added and every row
            // of XMII_JCOMESSAGES is returned.
            if (startDate != null) {
                sql.append( "WHERE RECEIVEDDATETIME >= ?" );
                if (endDate != null) sql.append( "AND RECEIVEDDATETIME <= ?  " );
            } else {
                if (endDate != null) sql.append( "WHERE RECEIVEDDATETIME <= ?  " );
            }
            stmt = conn.prepareStatement( sql.toString() );
            // Parameter indexes follow the clauses built above. The start date is index 1 when
            // present. The end date is index 1 when alone, or index 2 after a start date.
            if (startDate != null) stmt.setTimestamp( 1, new Timestamp( startDate.getTimeInMillis() ) );
            if (startDate == null) {
                if (endDate != null) stmt.setTimestamp( 1, new Timestamp( endDate.getTimeInMillis() ) );
            } else {
                if (endDate != null) stmt.setTimestamp( 2, new Timestamp( endDate.getTimeInMillis() ) );
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                details = populate( rs );
                list.add( details );
            }
        } catch (ServiceLocatorException e) {
            LOG.error( "Unable to connect to datasource ", e );
            throw new SQLException( "Unable to connect to datasource, " + e.getMessage() );
        } catch (Exception e) {
            LOG.error( "Unable to Execute ", e );
            throw new SQLException( "Unable to Execute, " + e.getMessage() );
        } finally {
            XMIIDataSource.close( conn, stmt, rs );
        }
        return list;
    }
    
    /**
     * Helper method to populate jco message data from result set.
     *
     * @param rs The ResultSet that contains jco message data
     * @return A new JCoMessageDetailStats Object
     * @throws SQLException when there are issues accessing the result set
     */
    private static JCoMessageDetailStats populate(ResultSet rs) throws SQLException {
        JCoMessageDetailStats details = new JCoMessageDetailStats();
        
        // The read order must match the column list in the SELECT of select; changing either one
        // alone shifts every field.
        int p = 1; // column index
        details.setMessageID( rs.getLong( p++ ) );
        details.setReceivedDateTime( rs.getTimestamp( p++ ) );
        // JCOSERVERID is stored as a numeric id; the name is resolved only when getServerName is
        // called.
        details.setServerName( rs.getLong( p++ ) );
        details.setMessageType( rs.getInt( p++ ) );
        details.setMessageName( rs.getString( p++ ) );
        // PROCESSINGDATETIME may be null; the setter turns null into 0 millis.
        details.setProcessedDateTime( rs.getTimestamp( p++ ) );
        details.setDocNumber( rs.getString( p++ ) );
        details.setCategory( rs.getString( p++ ) );
        details.setStatus( rs.getInt( p++ ) );
        details.setMessageUID( rs.getString( p++ ) );

        return details;
    }
}
