/*
 * Reads and writes the per-tag transaction parameter rows of table XMII_TAG_TRX_ACT, keyed by tag
 * id and parameter name, and looks up tag namespaces in XMII_TAG_ACT by transaction path. Each
 * public method takes its own connection from XMIIDataSource, runs one prepared statement and
 * closes its resources in a finally block, so no database state is shared between calls.
 * Connection lookup failures (ServiceLocatorException) are logged and rethrown as SQLException,
 * while SQL errors are logged and rethrown as they are. Insert and delete run inside a JTAHandler
 * transaction that is rolled back on either failure; the update and the reads do not use one.
 */
package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.VirtualTagTransactionParameter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class VirtualTagTransactionLiveDAO
{
    /**
     * Names and values that mark system parameters: populateVTTransactionNonSysParam compares
     * PARAMNAME against persistType and logLevel, and PARAMVALUE against Output, Mode, EndDate and
     * StartDate, all ignoring case.
     */
    private static final String PERSIST_TYPE = "persistType";
    private static final String LOG_LEVEL = "logLevel";
    private static final String OUTPUT = "Output";
    private static final String MODE = "Mode";
    private static final String END_DATE = "EndDate";
    private static final String START_DATE = "StartDate";
    private static Logger LOG = new Logger(VirtualTagTransactionLiveDAO.class);

    public static final List<VirtualTagTransactionParameter> getVirtualTransactionParameters(long tagId) throws SQLException 
    {
        List<VirtualTagTransactionParameter> vtTransactionParam = new ArrayList<VirtualTagTransactionParameter>();

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        // A tag id of -1 means no tag, so the database is not touched and the empty list is
        // returned.
        if(tagId != -1L)
        {
            try
            {
                conn = XMIIDataSource.getConnection();
                StringBuffer statement = new StringBuffer("SELECT TAGID, PARAMNAME, PARAMVALUE, PARAMTYPE FROM XMII_TAG_TRX_ACT WHERE TAGID = ?");
    
                pstmt = conn.prepareStatement(statement.toString());
                
                pstmt.setLong(1, tagId);
                
                rs = pstmt.executeQuery();
    
                vtTransactionParam = populateVirtualTagTransactionParam(rs);
            } 
            catch(ServiceLocatorException e) 
            {
                LOG.error("Unable to connect to dataSource", e);                       
                // The lookup failure is converted so callers only have to handle SQLException; the
                // original exception survives only as message text, not as the cause.
                throw new SQLException("Unable to connect to datasource, " + e.getMessage());
            } 
            catch(SQLException sqlException) 
            {
                LOG.error(("Error while getting virtual tag transaction parameter ") + sqlException);
                throw sqlException;
            } 
            finally 
            {
                // Closes the connection, statement and result set whether the query succeeded or
                // threw.
                XMIIDataSource.close(conn, pstmt, rs);
            }
        }
        
        return vtTransactionParam;
    }

    /**
     * Turns every row of the result set into a parameter object, in result order and with no
     * filtering. Column 3 (PARAMVALUE) goes into inpType and column 4 (PARAMTYPE) into value, so
     * the constructor receives the type third and the value fourth, the same argument order that
     * populateVTTransactionNonSysParam uses.
     */
    private static List<VirtualTagTransactionParameter> populateVirtualTagTransactionParam(ResultSet rs) throws SQLException 
    {
        List<VirtualTagTransactionParameter> virtualTagTransactionParam = new ArrayList<VirtualTagTransactionParameter>();

        while (rs.next()) 
        {
            long tagid = rs.getLong(1);
            String name = rs.getString(2);
            String inpType = rs.getString(3);
            String value = rs.getString(4);

            // The numeric tag id becomes text by concatenation, so 42 is passed as "42".
            virtualTagTransactionParam.add(new VirtualTagTransactionParameter("" + tagid, name, value, inpType));
        }

        return virtualTagTransactionParam;
    }
    
    public static final void insertVirtualTagTransactionParams(List<VirtualTagTransactionParameter> transParamList, long tagId) throws SQLException, ETCValidationException
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        JTAHandler trans = new JTAHandler();

        // A null or empty list returns at once, before any transaction or connection is opened.
        if ((transParamList != null) && (transParamList.size() > 0))
        {
            try 
            {
                // The transaction is begun before the connection is fetched and committed only
                // after the whole batch has run, so a failure anywhere reaches the rollback in the
                // catch blocks below.
                trans.begin();
                conn = XMIIDataSource.getConnection();
                StringBuffer statement = new StringBuffer("INSERT INTO XMII_TAG_TRX_ACT (TAGID, PARAMNAME, PARAMVALUE, PARAMTYPE) VALUES (?, ?, ?, ?)");

                pstmt = conn.prepareStatement(statement.toString());
                for(int i = 0; i < transParamList.size(); i++)
                {
                    // The tagId argument is used for every row, whatever id the list items carry.
                    pstmt.setLong(1, tagId);
                    pstmt.setString(2, transParamList.get(i).getParamName());
                    
                    // Null and empty values are both written as SQL NULL, so an empty string is
                    // never stored.
                    if(!StringUtil.isNullOrEmpty(transParamList.get(i).getParamValue()))
                    {
                        pstmt.setString(3, transParamList.get(i).getParamValue());  
                    }
                    else
                    {
                        pstmt.setString(3, null);
                    }
                    
                    pstmt.setString(4, transParamList.get(i).getParamType());
                    
                    // Rows are only queued here and nothing is sent until executeBatch, so a list
                    // of three parameters becomes one batch of three inserts.
                    pstmt.addBatch();
                }
                pstmt.executeBatch();
                trans.commit();
            }
            catch(ServiceLocatorException e)
            {
                trans.rollback();
                LOG.error("Unable to connect to dataSource", e);
                throw new SQLException("Unable to connect to datasource, " + e.getMessage());
            } 
            catch(SQLException sqlException) 
            {
                trans.rollback();
                LOG.error(("Error while inserting virtual tag transaction parameter") + sqlException);
                
                throw sqlException;
            } 
            finally 
            {
                XMIIDataSource.close(conn, pstmt);
            }
        }
    }
    
    /**
     * Changes only PARAMVALUE of the row matching both the tag id and the parameter's name,
     * leaving PARAMTYPE as it is. Returns the update count, which is 0 when no such row exists; in
     * that case no row is inserted. Unlike insert and delete, this runs without a JTAHandler
     * transaction.
     */
    public static final int updateVirtualTagTransaction(VirtualTagTransactionParameter virtualtagTransParam, long tagId) throws SQLException
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        
        int result = 0;
        
        try
        {
            conn = XMIIDataSource.getConnection();
            StringBuffer statement = new StringBuffer("UPDATE XMII_TAG_TRX_ACT SET PARAMVALUE = ? WHERE TAGID = ? AND PARAMNAME = ?");

            pstmt = conn.prepareStatement(statement.toString());
            // Same rule as on insert: a null or empty value is written as SQL NULL.
            if(!StringUtil.isNullOrEmpty(virtualtagTransParam.getParamValue()))
            {
                pstmt.setString(1, virtualtagTransParam.getParamValue());
            }
            else
            {
                pstmt.setString(1, null);
            }
            pstmt.setLong(2, tagId);
            pstmt.setString(3, virtualtagTransParam.getParamName());
            
            result = pstmt.executeUpdate();            
        }
        catch(ServiceLocatorException e)
        {
            LOG.error("Unable to connect to dataSource", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } 
        catch(SQLException sqlException) 
        {
            LOG.error(("Error while update virtual tag transaction parameter ") + sqlException);
            
            throw sqlException;
        } 
        finally 
        {
            XMIIDataSource.close(conn, pstmt);
        }
        
        return result;
    }
    
    /**
     * Removes every parameter row of the tag inside a transaction and returns how many rows went,
     * for example 5 for a tag with five stored parameters, or 0 for a tag with none. Unlike the
     * reads, a tag id of -1 gets no special case and is sent to the database.
     */
    public static final int deleteVirtualTagTransactionParam(long tagId) throws SQLException
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        JTAHandler trans = new JTAHandler();

        int result = 0;
        try
        {
            trans.begin();

            conn = XMIIDataSource.getConnection();
            StringBuffer statement = new StringBuffer("DELETE FROM XMII_TAG_TRX_ACT WHERE TAGID = ? ");

            pstmt = conn.prepareStatement(statement.toString());
            pstmt.setLong(1, tagId);
            
            result = pstmt.executeUpdate();
            
            trans.commit();
        }
        catch(ServiceLocatorException e)
        {
            trans.rollback();
            LOG.error("Unable to connect to dataSource", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } 
        catch(SQLException sqlException) 
        {
            trans.rollback();
            LOG.error(("Error while deleting all virtual tag transaction") + sqlException);
            
            throw sqlException;
        } 
        finally 
        {
            XMIIDataSource.close(conn, pstmt);
        }
        
        return result;
    }

    /**
     * Returns the namespace of each tag in XMII_TAG_ACT whose TRX_PATH equals the given path, in
     * result order, skipping NULL namespaces; if no tag matches, the list is empty.
     */
    public static List<String> getTagLinkedToTransaction(String transactionPath) throws Exception
    {
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        String tagNamespace = null;
        List<String> tagNamespaceList = new ArrayList<String>();
        // Everything from the first dot on is dropped before the lookup, so "Folder/Trx.xml" is
        // matched as "Folder/Trx" and "A.b.c" as "A". transactionPath must not be null, because
        // indexOf is called on it outside the try block.
        int dotPos = transactionPath.indexOf(".");
        if (dotPos != -1)
        {
            transactionPath = transactionPath.substring(0, dotPos);
        }
        
        try 
        {
            connection = XMIIDataSource.getConnection();
            String sql = "select tag.NAMESPACE from XMII_TAG_ACT as tag where tag.TRX_PATH = ? ";
            pStmt = connection.prepareStatement(sql);
            pStmt.setString(1, transactionPath);
            rs = pStmt.executeQuery();
            while(rs.next())
            {
                tagNamespace = rs.getString(1);
                if(null != tagNamespace)
                {
                    tagNamespaceList.add(tagNamespace);
                }
            }
            
        } 
        catch(ServiceLocatorException e) 
        {
            LOG.error("Unable to connect to dataSource", e);                       
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } 
        catch(SQLException sqlException) 
        {
            LOG.error("Error while retrieving tags associated with transaction" + sqlException);
            throw sqlException;
        } 
        finally 
        {
            XMIIDataSource.close(connection, pStmt);
        }
        return tagNamespaceList;
    }
    
    /**
     * Works like getVirtualTransactionParameters, but asks the database only for rows whose
     * PARAMTYPE is INPUT and then drops the system parameters, leaving the remaining input
     * parameters. A tag id of -1 again returns an empty list without a query.
     */
    public static final List<VirtualTagTransactionParameter> getVTNonSystemParameters(long tagId) throws SQLException
    {
        List<VirtualTagTransactionParameter> vtTransactionParam = new ArrayList<VirtualTagTransactionParameter>();

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        if(tagId != -1L)
        {
            try
            {
                conn = XMIIDataSource.getConnection();
                StringBuffer statement = new StringBuffer("SELECT TAGID, PARAMNAME, PARAMVALUE, PARAMTYPE FROM XMII_TAG_TRX_ACT WHERE TAGID = ? and PARAMTYPE = ?");

                pstmt = conn.prepareStatement(statement.toString());
                
                pstmt.setLong(1, tagId);
                // The INPUT match is done by the database, so its own case and collation rules
                // decide which rows come back.
                pstmt.setString(2, "INPUT");
                
                rs = pstmt.executeQuery();

                vtTransactionParam = populateVTTransactionNonSysParam(rs);
            } 
            catch(ServiceLocatorException e) 
            {
                LOG.error("Unable to connect to dataSource", e);                       
                throw new SQLException("Unable to connect to datasource, " + e.getMessage());
            } 
            catch(SQLException sqlException) 
            {
                LOG.error(("Error while getting virtual tag transaction parameter ") + sqlException);
                throw sqlException;
            } 
            finally 
            {
                XMIIDataSource.close(conn, pstmt, rs);
            }
        }
        
        return vtTransactionParam;
    }
    
    /**
     * Builds parameter objects from the INPUT rows while skipping system entries. Here column 3
     * (PARAMVALUE) is read into value and column 4 (PARAMTYPE) into inpType, and both are passed
     * in the same constructor order as in populateVirtualTagTransactionParam.
     */
    private static List<VirtualTagTransactionParameter> populateVTTransactionNonSysParam(ResultSet rs) throws SQLException 
    {
        List<VirtualTagTransactionParameter> virtualTagTransactionParam = new ArrayList<VirtualTagTransactionParameter>();

        while (rs.next()) 
        {
            long tagid = rs.getLong(1);
            String name = rs.getString(2);
            String value = rs.getString(3);
            String inpType = rs.getString(4);
            
            //skip the transactional parameter(StartDate, EndDate, Mode etc) saved in XMII_TAG_TRX_ACT
            if ( START_DATE.equalsIgnoreCase(value) || END_DATE.equalsIgnoreCase(value) 
                    || MODE.equalsIgnoreCase(value)        
                    || OUTPUT.equalsIgnoreCase(value)
                    || LOG_LEVEL.equalsIgnoreCase(name)
                    || PERSIST_TYPE.equalsIgnoreCase(name) ) 
            {
                // A row named EndTime whose value is EndDate is skipped because of its value; a
                // row named LogLevel is skipped because its name matches logLevel ignoring case,
                // whatever its value; a row named Count with value 10 is kept.
                continue;
            }

            //It is a non-system param
            virtualTagTransactionParam.add(new VirtualTagTransactionParameter("" + tagid, name, inpType, value));
        }

        // The surviving rows stay in database order, and when every row is a system parameter the
        // list is empty, not null.
        return virtualTagTransactionParam;
    }
}
