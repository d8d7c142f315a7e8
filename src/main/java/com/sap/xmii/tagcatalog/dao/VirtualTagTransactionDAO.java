/*
 * Keeps the transaction parameters of a virtual tag in XMII_TAG_TRX, with rows keyed by tag id and
 * parameter name. insertVirtualTagTransactionParams batches the rows inside a JTAHandler
 * transaction. Values naming STARTDATE, ENDDATE, MODE or OUTPUT are normalised to upper case
 * through getSystemValue, and a missing type defaults to INPUT. getVirtualTransactionParameters
 * reads the rows back, updateVirtualTagTransaction changes one value, and
 * deleteVirtualTagTransactionParam removes all of a tag's rows.
 */
package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.VirtualTagTransactionParameter;
import com.sap.xmii.tagcatalog.util.TransactionParamType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VirtualTagTransactionDAO
{
    private static Logger LOG=new Logger(VirtualTagTransactionDAO.class);
    
    /**
     * Returns every parameter row for the tag; a tagId of -1 skips the query and returns an empty
     * list, never null.
     */
    public final static List<VirtualTagTransactionParameter> getVirtualTransactionParameters(long tagId) throws SQLException
    {
        List<VirtualTagTransactionParameter> vtTransactionParam = new ArrayList<VirtualTagTransactionParameter>();
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        if(tagId != -1)
        {
            try
            {
                conn = XMIIDataSource.getConnection();
                StringBuffer statement = new StringBuffer("SELECT TAGID, PARAMNAME, PARAMVALUE, PARAMTYPE FROM XMII_TAG_TRX WHERE TAGID = ?");
                pstmt = conn.prepareStatement(statement.toString());
                pstmt.setLong(1, tagId);
                    
                rs = pstmt.executeQuery(); 
                // The rows are copied into objects here, before the finally block closes the
                // result set.
                vtTransactionParam = populateVirtualTagTransactionParam(rs);
            }
            catch(ServiceLocatorException e)
            {
                LOG.error("Unable to connect to dataSource",e);
                throw new SQLException("Unable to connect to datasource, " + e.getMessage());
            }
            catch(SQLException t)
            {
                LOG.error("Error while getting virtual tag transaction parameter " + t);
                throw t;
            }
            finally
            {
                XMIIDataSource.close(conn,pstmt,rs);
            }
        }
        return vtTransactionParam;
    }
    
    /**
     * Reads by position from the SELECT order TAGID, PARAMNAME, PARAMVALUE, PARAMTYPE, and turns
     * the tag id into a string by concatenating it with "". Column 3 is held in inpType and column
     * 4 in value, and the constructor receives them in the order value, inpType.
     */
    private static List<VirtualTagTransactionParameter> populateVirtualTagTransactionParam(ResultSet rs) throws SQLException
    {
        List<VirtualTagTransactionParameter> virtualTagTransactionParam = new ArrayList<VirtualTagTransactionParameter>();
        while(rs.next())
        {
            long tagid=rs.getLong(1);           
            String name=rs.getString(2); 
            String inpType=rs.getString(3);  
            String value=rs.getString(4);
            
            virtualTagTransactionParam.add(new VirtualTagTransactionParameter(""+tagid,name,value,inpType));                   
                                  
        }
        return virtualTagTransactionParam;
    }
    
    /**
     * Inserts one row per parameter for tagId inside a transaction; a null or empty list returns
     * without touching the database. Values are trimmed and normalised before storing, and a null
     * type is stored as INPUT.
     */
    public final static void insertVirtualTagTransactionParams(List<VirtualTagTransactionParameter> transParamList, long tagId) throws SQLException, ETCValidationException
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        JTAHandler trans = new JTAHandler();

        if (transParamList != null && transParamList.size() > 0)
        {
            try
            {
                trans.begin();
                conn = XMIIDataSource.getConnection();

                StringBuffer statement = new StringBuffer("INSERT INTO XMII_TAG_TRX (TAGID, PARAMNAME, PARAMVALUE, PARAMTYPE) VALUES (?, ?, ?, ?)");
                pstmt = conn.prepareStatement(statement.toString());

                for (int i = 0; i < transParamList.size(); i++)
                {
                    pstmt.setLong(1, tagId);
                    pstmt.setString(2, transParamList.get(i).getParamName());
                    // A null or empty value is stored as SQL NULL rather than as an empty string.
                    if(!StringUtil.isNullOrEmpty(transParamList.get(i).getParamValue())){
                    	String paramvalue = getSystemValue(transParamList.get(i).getParamValue());
                        // After getSystemValue, a value equal to one of the four words ignoring
                        // case is upper-cased. Locale.ENGLISH keeps the result independent of the
                        // server's default locale, where for example Turkish rules would map i to
                        // a dotted capital. Any other value is stored trimmed but otherwise
                        // unchanged.
                        if("STARTDATE".equalsIgnoreCase(paramvalue) ||  "ENDDATE".equalsIgnoreCase(paramvalue) || "MODE".equalsIgnoreCase(paramvalue) || "OUTPUT".equalsIgnoreCase(paramvalue))
                        {
                        	paramvalue = paramvalue.toUpperCase(Locale.ENGLISH);
                        	
                        }                        
                        pstmt.setString(3, paramvalue);   
                    }                    
                    else {
                    	pstmt.setString(3, null); 
                    }	
                    
                    // A non-null type is upper-cased the same way, so an empty type is stored as
                    // an empty string; only null falls back to INPUT.
                    if(transParamList.get(i).getParamType() != null)
    				{
                        pstmt.setString(4, transParamList.get(i).getParamType().toUpperCase(Locale.ENGLISH)); 
    			    }else{
    			    	
    			    	pstmt.setString(4, "INPUT"); 
    			    }
                    
                
                    pstmt.addBatch();
                }

                // The whole batch is sent at once and committed together; any SQLException rolls
                // it all back.
                pstmt.executeBatch();
                trans.commit();
            }
            catch (ServiceLocatorException e)
            {
                trans.rollback();
                LOG.error("Unable to connect to dataSource", e);
                throw new SQLException("Unable to connect to datasource, " + e.getMessage());
            }
            catch (SQLException t)
            {
                trans.rollback();
                LOG.error("Error while inserting virtual tag transaction parameter" + t);
                throw t;
            }
            finally
            {
                XMIIDataSource.close(conn, pstmt);
            }
        }
    }
    
    /**
     * Trims the value and compares it, ignoring case, with the names of the four
     * TransactionParamType constants. On a match it returns that constant's name; otherwise it
     * returns the trimmed input. The caller has already checked that paramValue is neither null
     * nor empty.
     */
    private static String getSystemValue(String paramValue)
    {
    	
    	paramValue = paramValue.trim();
    	if(TransactionParamType.STARTDATE.getName().equalsIgnoreCase(paramValue) ) {
    		paramValue = TransactionParamType.STARTDATE.getName();
    	}else if(TransactionParamType.ENDDATE.getName().equalsIgnoreCase(paramValue) ) {
    		paramValue = TransactionParamType.ENDDATE.getName();
    	}else if(TransactionParamType.MODE.getName().equalsIgnoreCase(paramValue) ) {
    		paramValue = TransactionParamType.MODE.getName();
    	}else if(TransactionParamType.OUTPUT.getName().equalsIgnoreCase(paramValue) ) {
    		paramValue = TransactionParamType.OUTPUT.getName();
    	}
    	
    	return paramValue;
    }
        
    /**
     * Sets PARAMVALUE of the row matched by tag id and parameter name, leaving PARAMTYPE
     * unchanged; an empty value becomes NULL. The value is written as given, without the trimming
     * and upper-casing applied on insert, and no JTAHandler transaction is started. Returns the
     * number of rows changed.
     */
    public final static int updateVirtualTagTransaction(VirtualTagTransactionParameter virtualtagTransParam, long tagId) throws SQLException
    {
        Connection conn=null;
        PreparedStatement pstmt=null;
        int result = 0; 
        try
        {
            conn = XMIIDataSource.getConnection();
            StringBuffer statement = new StringBuffer("UPDATE XMII_TAG_TRX SET PARAMVALUE = ? WHERE TAGID = ? AND PARAMNAME = ?");
            pstmt = conn.prepareStatement(statement.toString());
            
            if(!StringUtil.isNullOrEmpty(virtualtagTransParam.getParamValue())){         
                pstmt.setString(1, virtualtagTransParam.getParamValue()); 
            }
            else {
            	pstmt.setString(1, null); 
            }	
            pstmt.setLong(2, tagId); 
            pstmt.setString(3, virtualtagTransParam.getParamName());     
              
            result = pstmt.executeUpdate();
        }
        catch (ServiceLocatorException e)
        {
            LOG.error("Unable to connect to dataSource", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        }
        catch (SQLException t)
        {
            LOG.error("Error while update virtual tag transaction parameter " + t);
            throw t;
        }
        finally
        {
            XMIIDataSource.close(conn, pstmt);
        }
        return result;
    }
    
    /**
     * Deletes every parameter row of the tag inside a transaction and returns how many were
     * removed, 0 if there were none.
     */
    public final static int deleteVirtualTagTransactionParam(long tagId) throws SQLException
    {        
        Connection conn = null;
        PreparedStatement pstmt = null;
        JTAHandler trans = new JTAHandler();

        int result = 0;
        try
        {
            trans.begin();
            conn = XMIIDataSource.getConnection();

            StringBuffer statement = new StringBuffer("DELETE FROM XMII_TAG_TRX WHERE TAGID = ? ");
            pstmt = conn.prepareStatement(statement.toString());
            pstmt.setLong(1, tagId);

            result = pstmt.executeUpdate();
            trans.commit();
        }
        catch (ServiceLocatorException e)
        {
            trans.rollback();
            LOG.error("Unable to connect to dataSource", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        }
        catch (SQLException t)
        {
            trans.rollback();
            LOG.error("Error while deleting all virtual tag transaction" + t);
            throw t;
        }
        finally
        {
            XMIIDataSource.close(conn, pstmt);
        }
        return result;
    }
}
