/*
 * Stores and reads the rows of XMII_TAGKPIDIM_ACT that tie a tag id to KPI dimension values and to
 * expression text. insert looks up each dimension's database column in the KPI definition before
 * batching the rows inside a JTAHandler transaction, so an unknown KPI or dimension stops the
 * whole batch. The table is split by VALUETYPE: rows with "1" are read back by getAllDimensions as
 * ETCKpiDimension objects, while insertExpression writes "3" rows. getVritualExpression reads a
 * "3" row and rewrites its quoted tag ids into tag namespaces through ETCLiveDAO. Update and
 * delete methods match rows by tag id and, where given, dimension name.
 */
package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.kpi.core.KPIMonitorManager;
import com.sap.xmii.kpi.core.KPIMonitorRuntimeException;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.ETCKpiDimension;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagKpiDimLiveDAO
{
    private static Logger LOG = new Logger(PropertyDAO.class);

    /**
     * Inserts one row per dimension for tagId; a null or empty list returns at once without
     * starting a transaction. COLUMNNAME comes from getMappedFieldName, which reads the KPI
     * definition again for each dimension and runs before that row is bound. An invalid dimension
     * therefore throws ETCValidationException before executeBatch, and the rollback ends the
     * transaction with none of the batch written.
     */
    public final static void insert(List<ETCKpiDimension> dimensionList, long tagId, String kpiPath)
            throws SQLException, ETCValidationException
    {        
        Connection conn = null;
        PreparedStatement pstmt = null;
        JTAHandler trans = new JTAHandler();

        if (dimensionList != null && dimensionList.size() > 0)
        {
            try
            {
                trans.begin();
                conn = XMIIDataSource.getConnection();

                StringBuffer statement = 
                		new StringBuffer("INSERT INTO XMII_TAGKPIDIM_ACT (TAGID, DIMENSIONNAME, VALUETYPE, VALUEPATH, COLUMNNAME)" +
                				" VALUES (?, ?, ?, ?, ?)");
                pstmt = conn.prepareStatement(statement.toString());

                for (int i = 0; i < dimensionList.size(); i++)
                {
                	String columnName = getMappedFieldName(dimensionList.get(i).getName(), kpiPath);
                	
                    pstmt.setLong(1, tagId);
                    pstmt.setString(2, dimensionList.get(i).getName());
                    pstmt.setString(3, dimensionList.get(i).getValueType());
                    pstmt.setString(4, dimensionList.get(i).getValue());
                    pstmt.setString(5,  columnName);
                    pstmt.addBatch();
                }

                // All rows are sent in one batch, and the commit makes them visible together; a
                // SQLException here leads to the rollback below.
                pstmt.executeBatch();
                trans.commit();
            }
            catch (ETCValidationException e)
            {
                trans.rollback();
                throw e;
            }
            catch (ServiceLocatorException e)
            {
                trans.rollback();
                LOG.error("Unable to connect to dataSource", e);
                // A datasource lookup failure is rethrown as SQLException, so callers only see SQL
                // and validation errors.
                throw new SQLException("Unable to connect to datasource, " + e.getMessage());
            }
            catch (SQLException t)
            {
                trans.rollback();
                LOG.error("Error while inserting a new Tag Kpi Dimension" + t);
                throw t;
            }
            finally
            {
                // Runs on every path, after either the commit or the rollback, and releases the
                // connection and statement.
                XMIIDataSource.close(conn, pstmt);
            }
        }
    }

    /**
     * Returns the tag's rows whose VALUETYPE is "1", so rows stored with "3" by insertExpression
     * are not included. A tagId of -1 skips the query and returns an empty list, never null.
     */
    public final static List<ETCKpiDimension> getAllDimensions(long tagId) throws SQLException
    {        
        List<ETCKpiDimension> tagKpiDims = new ArrayList<ETCKpiDimension>();
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        if (tagId != -1)
        {
            try
            {
                conn = XMIIDataSource.getConnection();
                StringBuffer statement = new StringBuffer(
                		"SELECT TAGID, DIMENSIONNAME, VALUETYPE, VALUEPATH, COLUMNNAME FROM XMII_TAGKPIDIM_ACT WHERE "
                			+ "TAGID = ? AND VALUETYPE = ? ");
                pstmt = conn.prepareStatement(statement.toString());
                pstmt.setLong(1, tagId);
                pstmt.setString(2,  "1");
                rs = pstmt.executeQuery();
                // The result set is fully read here, before the finally block closes it.
                tagKpiDims = populateTagKpiDim(rs);
            }
            catch (ServiceLocatorException e)
            {
                LOG.error("Unable to connect to dataSource", e);
                throw new SQLException("Unable to connect to datasource, " + e.getMessage());
            }
            catch (SQLException t)
            {
                LOG.error("Error while getting All Dimensions " + t);
                throw t;
            }
            finally
            {
                XMIIDataSource.close(conn, pstmt, rs);
            }
        }
        return tagKpiDims;
    }

    /**
     * Changes VALUETYPE and VALUEPATH of the row matched by tag id and dimension name, and leaves
     * COLUMNNAME as set at insert. Returns the number of rows changed, 0 when nothing matched. No
     * JTAHandler transaction is started here, unlike insert and the deletes.
     */
    public final static int updateTagKpiDimension(ETCKpiDimension tagKpiDim, long tagId)
            throws SQLException
    {    	
        Connection conn = null;
        PreparedStatement pstmt = null;

        int reslut = 0;

        try
        {
            conn = XMIIDataSource.getConnection();

            StringBuffer statement = new StringBuffer("UPDATE XMII_TAGKPIDIM_ACT SET VALUETYPE = ?, "
            		+ "VALUEPATH = ? WHERE TAGID = ? AND DIMENSIONNAME = ?");
            
            pstmt = conn.prepareStatement(statement.toString());
            pstmt.setString(1, tagKpiDim.getValueType());
            pstmt.setString(2, tagKpiDim.getValue());
            pstmt.setLong(3, tagId);
            pstmt.setString(4, tagKpiDim.getName());

            reslut = pstmt.executeUpdate();
        }
        catch (ServiceLocatorException e)
        {
            LOG.error("Unable to connect to dataSource", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        }
        catch (SQLException t)
        {
            LOG.error("Error while getting Tag Kpi Dimensions " + t);
            throw t;
        }
        finally
        {
            XMIIDataSource.close(conn, pstmt);
        }
        return reslut;
    }

    /**
     * Removes every row for the tag inside a transaction, including rows of any VALUETYPE such as
     * expression rows, and returns the number deleted, 0 if the tag had none.
     */
    public final static int deleteAllDimensions(long tagId) throws SQLException
    {        
        Connection conn = null;
        PreparedStatement pstmt = null;

        JTAHandler trans = new JTAHandler();

        int result = 0;

        try
        {
            trans.begin();
            conn = XMIIDataSource.getConnection();

            StringBuffer statement = new StringBuffer("DELETE FROM XMII_TAGKPIDIM_ACT WHERE TAGID = ? ");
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
            LOG.error("Error while deleting all Tag Kpi Dimension" + t);
            throw t;
        }
        finally
        {
            XMIIDataSource.close(conn, pstmt);
        }
        return result;
    }

    /**
     * Removes only the row matching both tag id and dimension name, inside a transaction, and
     * returns the number deleted.
     */
    public final static int deleteTagKpiDimension(long tagId, String dimensionName) throws SQLException
    {        
        Connection conn = null;
        PreparedStatement pstmt = null;
        JTAHandler trans = new JTAHandler();
        int result = 0;

        try
        {
            trans.begin();
            conn = XMIIDataSource.getConnection();

            StringBuffer statement = new StringBuffer("DELETE FROM XMII_TAGKPIDIM_ACT WHERE TAGID = ? AND DIMENSIONNAME"
            		+ " = ? ");
            pstmt = conn.prepareStatement(statement.toString());
            pstmt.setLong(1, tagId);
            pstmt.setString(2, dimensionName);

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
            LOG.error("Error while delete a Tag Kpi Dimension" + t);
            throw t;
        }
        finally
        {
            XMIIDataSource.close(conn, pstmt);
        }
        return result;
    }

    /**
     * Reads columns by position, so it depends on the SELECT order TAGID, DIMENSIONNAME,
     * VALUETYPE, VALUEPATH, COLUMNNAME; TAGID at index 1 is not read. The constructor receives
     * name, value, valueType, columnName, which differs from the column order.
     */
    private static List<ETCKpiDimension> populateTagKpiDim(ResultSet rs) throws SQLException
    {
        List<ETCKpiDimension> tagKpiDimensions = new ArrayList<ETCKpiDimension>();

        while (rs.next())
        {
            String name = rs.getString(2);
            String valueType = rs.getString(3);
            String value = rs.getString(4);
            String columnName = rs.getString(5);

            tagKpiDimensions.add(new ETCKpiDimension(name, value, valueType, columnName));
        }

        return tagKpiDimensions;
    }
    
    /**
     * Returns the mapped field name of the attribute stored under dimensionName in the KPI
     * definition at kpiFullPath. A KPIMonitorRuntimeException becomes ETCValidationException
     * XMSG_TAG_KPI_NOT_EXIST. A dimension missing from the map, or one whose mapped field is null
     * or empty, becomes XMSG_INVALID_TAG_DIMENSION, so a successful call never returns null or
     * empty text.
     */
    private static String getMappedFieldName(String dimensionName, String kpiFullPath) throws ETCValidationException
    {
    	String columnName="";
    	
    	Map<String, MDOAttribute> dimAttrMap = new HashMap<String, MDOAttribute> ();
    	
    	try
    	{
    		dimAttrMap = KPIMonitorManager.getDimensionsAttributeFromDefinition(kpiFullPath);
    	}
    	catch (KPIMonitorRuntimeException e)
    	{
    		LOG.error("Error while finding KPI definitaion" + e);
    		throw new ETCValidationException("XMSG_TAG_KPI_NOT_EXIST");
    	}
    	
    	MDOAttribute dimAttr = dimAttrMap.get(dimensionName);
    	// A dimension name absent from the map gives null here, which the next check turns into
    	// the validation error.
    	columnName = dimAttr != null ? dimAttr.getMappedFieldName() : null;
    	
    	//if mapped field is null then field is not existed in dimension
    	if(StringUtil.isNullOrEmpty(columnName))
    	{
    			throw new ETCValidationException("XMSG_INVALID_TAG_DIMENSION");
    	}
    
		return columnName;
    }
    
    /**
     * Stores expression text as its own row: DIMENSIONNAME "Expression", VALUETYPE "3", the text
     * in VALUEPATH and COLUMNNAME "VMETER". It neither consults a KPI definition nor starts a
     * JTAHandler transaction. Each call adds another row, and getTagIdExpression keeps the last
     * such row its query returns.
     */
    public static void insertExpression(long tagId, String expression)  throws SQLException
	{
        Connection conn = null;
        PreparedStatement pstmt = null;
        try
        {
            conn = XMIIDataSource.getConnection();

            StringBuffer statement = new StringBuffer("INSERT INTO XMII_TAGKPIDIM_ACT (TAGID, DIMENSIONNAME, VALUETYPE, VALUEPATH, COLUMNNAME) VALUES (?, ?, ?, ?, ?)");
            pstmt = conn.prepareStatement(statement.toString());
            pstmt.setLong(1, tagId);
            pstmt.setString(2, "Expression");
            pstmt.setString(3, "3");
    		pstmt.setString(4, expression);
    		pstmt.setString(5, "VMETER");	
   
            pstmt.executeUpdate();
        }
        catch (ServiceLocatorException e)
        {
            LOG.error("Unable to connect to dataSource", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        }
        catch (SQLException t)
        {
            LOG.error("Error while inserting a new Tag Kpi Dimension" + t);
            throw t;
        }
        finally
        {
        	XMIIDataSource.close(conn, pstmt);
        }	
		
	}

	/**
	 * Returns the tag's stored expression with every quoted tag id replaced by that tag's
	 * namespace. Returns null when tagId is -1 or no "3" row exists; an empty stored value is
	 * returned untranslated.
	 */
	public static String getVritualExpression(long tagId)  throws SQLException 
	{
		String expression = null;
		expression = getTagIdExpression(tagId);	
		
		if (!StringUtil.isNullOrEmpty(expression)) 
		{
			expression = transExpressionWithNameSpace(expression);
		}	

		return expression;
	}
	
	/**
	 * Returns VALUEPATH of the tag's "3" row exactly as stored, without namespace translation. The
	 * loop overwrites on each row, so with several rows the last one read wins, and with none the
	 * result stays null.
	 */
	public static String getTagIdExpression(long tagId)  throws SQLException
	{
	      String expression = null;
	       Connection conn = null;
	        PreparedStatement pstmt = null;
	        ResultSet rs = null;

	        if (tagId != -1)
	        {
	            try
	            {
	                conn = XMIIDataSource.getConnection();
	                StringBuffer statement = new StringBuffer(
	                		"SELECT TAGID, DIMENSIONNAME, VALUETYPE, VALUEPATH FROM XMII_TAGKPIDIM_ACT WHERE "
	                			+ "TAGID = ? AND VALUETYPE LIKE ?");
	                pstmt = conn.prepareStatement(statement.toString());
	                pstmt.setLong(1, tagId);
	                pstmt.setString(2,  "3");
	                rs = pstmt.executeQuery();
	                
	                while (rs.next())
	                {
	                	expression = rs.getString(4);		
	                }
	                
	            }
	            catch (ServiceLocatorException e) {
	                LOG.error("Unable to connect to dataSource", e);
	                throw new SQLException("Unable to connect to datasource, " + e.getMessage());
	            }
	            catch (SQLException t) {
	                LOG.error("Error while getting All Dimensions " + t);
	                throw t;
	            }
	            finally
	            {
	                XMIIDataSource.close(conn, pstmt, rs);
	            }
	        }
	        return expression;
	   
	}
	
	/**
	 * Takes each single-quoted segment as a numeric tag id and asks ETCLiveDAO for that tag's
	 * namespace. Example: "'12' + '7'" yields ids 12 and 7; if their namespaces are A and B the
	 * result is "'A' + 'B'". expression must not be null; getVritualExpression only passes
	 * non-empty text. Any failure, including quoted text that Long.valueOf cannot parse, is logged
	 * and rethrown as SQLException.
	 */
	public static String transExpressionWithNameSpace(String expression) throws SQLException
	{
		expression.split("'");
		List<String> tagList = new ArrayList<String>();
		List<String> tagIdList = new ArrayList<String>();
		
		// The non-greedy .*? makes "'12' + '7'" give two matches, 12 and 7, rather than one
		// spanning from the first quote to the last.
		Pattern p = Pattern.compile("'(.*?)'");
        Matcher m = p.matcher(expression);
				
		try
		{
			while(m.find())
			{
				// group() includes the surrounding quotes, so removing them leaves the bare id for
				// Long.valueOf.
				String tagId = m.group().replace("'", "");
				tagIdList.add(tagId);
				String tagNameSpace = ETCLiveDAO.getTagNameSpace(Long.valueOf(tagId));		
				tagList.add(tagNameSpace);
			}
			
			// replace only the quoted ids so one id is not replaced inside a longer one
			for (int j=0; j<tagList.size(); j++)
			{
				// The two lists stay index-aligned, one entry per match. An id quoted twice is
				// replaced in both places on its first pass, and its second pass finds nothing
				// left to change.
				expression = expression.replace("'" + tagIdList.get(j) + "'", "'" + tagList.get(j) + "'");	
			}
		}
		catch(Exception e)
		{
			LOG.error("Unable to connect to datasource, ",  e);
			// The broad catch also wraps parse and lookup errors as SQLException, so callers see a
			// single exception type.
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		}

		
		return expression;
	}
}
