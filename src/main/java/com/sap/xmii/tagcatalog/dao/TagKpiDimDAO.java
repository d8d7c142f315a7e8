/*
 * Stores, reads, updates and deletes per-tag KPI dimension rows in a single table, and also keeps
 * a tag's expression in that table as one row with value type "3". insert checks each dimension
 * against the KPI definition's mapped field before batching, and getAllDimensions returns only
 * rows with value type "1". On write, transExpressionWithId turns quoted tag names in an
 * expression into quoted tag ids; on read, getVritualExpression turns the ids back into namespaces
 * through transExpressionWithNameSpace, and both use replaceQuoted. Each method closes its
 * connection in finally. insert and both deletes run inside a JTAHandler transaction that each
 * catch block rolls back before rethrowing.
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

public class TagKpiDimDAO {
	/**
	 * Single logger shared by every static method; each catch block logs here before rethrowing.
	 */
	private static Logger LOG = new Logger(PropertyDAO.class);
	
	/**
	 * insert tag kpi dimensions
	 * @param dimensionList
	 * @param tagId
	 * @param kpiPath
	 * @throws SQLException
	 * @throws ETCValidationException
	 */
	public static final void insert(List<ETCKpiDimension> dimensionList, long tagId, String kpiPath) throws SQLException, ETCValidationException {
		Connection  				conn = null;
		PreparedStatement			pstmt = null;
		// The handler is created up front, but begin is only reached when the list is non-empty,
		// so a null or empty list returns without any database access.
		JTAHandler                  trans = new JTAHandler();
		
		if(dimensionList != null && dimensionList.size() > 0){
			try {
				// The transaction begins before the connection is fetched; commit follows
				// executeBatch, and each catch below rolls back before rethrowing.
				trans.begin();
				conn 	= XMIIDataSource.getConnection();
				StringBuffer statement = new StringBuffer("INSERT INTO "+ DBConstants.TABLE_TAGKPIDIM+" ");
				// Column order is tag id, dimension name, value type, value path, mapped column
				// name, which matches parameter indices 1 to 5 set in the loop.
				statement.append("("+DBConstants.TAGID+", "+DBConstants.DIMENSION_NAME+", "+DBConstants.VALUE_TYPE+", "+DBConstants.VALUE_PATH+", "+DBConstants.COLUMN_NAME+ ")");
				statement.append(" VALUES (?, ?, ?, ?, ?)");

				pstmt = conn.prepareStatement(statement.toString());
				for(int i = 0; i < dimensionList.size(); i++){
					// The mapped column is resolved before any parameter is set, so an unknown KPI
					// or dimension aborts with ETCValidationException before the batch runs. That
					// exception rolls the transaction back before it is rethrown.
					String columnName = getMappedFieldName(dimensionList.get(i).getName(),kpiPath);
					pstmt.setLong(1,tagId);
					pstmt.setString(2, dimensionList.get(i).getName());
                    pstmt.setString(3, (dimensionList.get(i).getValueType()));
                    pstmt.setString(4, dimensionList.get(i).getValue());
                    pstmt.setString(5, columnName);
                    // Rows are only queued here and nothing is sent until executeBatch. For
                    // example, with three dimensions where the second is unknown, the first is
                    // queued, validation throws on the second, and the rollback leaves none
                    // stored.
                    pstmt.addBatch();
				}
				
				pstmt.executeBatch();
	            trans.commit();
			} catch (ServiceLocatorException e) {
				trans.rollback();
				LOG.error("Unable to connect to dataSource", e);
				// A lookup failure reaches callers only as SQLException carrying the original
				// message; the cause is logged but not attached.
				throw new SQLException("Unable to connect to datasource, " + e.getMessage());
			} catch (SQLException t) {
				trans.rollback();
				LOG.error("Error while inserting a new Tag Kpi Dimension"+ t);
				throw t;
			} catch (ETCValidationException e) {
				trans.rollback();
				throw e;
			} finally {
				XMIIDataSource.close(conn, pstmt);
			}
		}
	}

	/**
	 * get the tag kpi dimensions with value type "1"
	 * @param tagId
	 * @return the dimensions, empty if tagId is -1
	 * @throws SQLException
	 */
	public static final List<ETCKpiDimension> getAllDimensions(long tagId) throws SQLException{
		List<ETCKpiDimension> 		tagKpiDims = new ArrayList<ETCKpiDimension>();
		Connection  				conn = null;
		PreparedStatement			pstmt = null;
		ResultSet					rs = null;
		
		// A tag id of -1 means no tag, so the method returns the empty list without querying.
		if(tagId != -1){
			try {
				conn 	= XMIIDataSource.getConnection();
				StringBuffer statement = new StringBuffer("SELECT ");
				statement.append(DBConstants.TAGID+", "+DBConstants.DIMENSION_NAME+ ", "+ DBConstants.VALUE_TYPE+", "+DBConstants.VALUE_PATH);
				statement.append(" FROM "+ DBConstants.TABLE_TAGKPIDIM+ " ");
				statement.append("WHERE "+DBConstants.TAGID+" = ?"+ " ");
				statement.append("AND "+DBConstants.VALUE_TYPE+" LIKE ?");
				pstmt = conn.prepareStatement(statement.toString());
				pstmt.setLong(1, tagId);
				// With no wildcard, LIKE "1" acts as an equality test on the value type, so
				// expression rows (type "3") are left out of the result.
				pstmt.setString(2, "1");
	            rs = pstmt.executeQuery();
	            tagKpiDims = populateTagKpiDim(rs);
			} catch (ServiceLocatorException e) {
				LOG.error("Unable to connect to dataSource", e);
				throw new SQLException("Unable to connect to datasource, " + e.getMessage());
			} catch (SQLException t) {
				LOG.error("Error while getting All Dimensions " + t);
				throw t;
			} finally {
				XMIIDataSource.close(conn, pstmt, rs);
			}   
				
		}
		return tagKpiDims;
	}
	
	/**
	 * Changes only the value type and value path of the row matching tag id and dimension name,
	 * with no transaction and no KPI validation; the mapped column name stays as inserted. Returns
	 * the affected row count, 0 when no such row exists.
	 */
	public static final int updateTagKpiDimension(ETCKpiDimension tagKpiDim, long tagId) throws SQLException{
		Connection  				conn = null;
		PreparedStatement			pstmt = null;
		int reslut = 0;
		try {
			conn 	= XMIIDataSource.getConnection();
			StringBuffer statement = new StringBuffer("UPDATE "+ DBConstants.TABLE_TAGKPIDIM+" ");
			statement.append("SET "+DBConstants.VALUE_TYPE+" = ?, "+ DBConstants.VALUE_PATH+" = ? ");
			statement.append("WHERE "+DBConstants.TAGID+" = ? AND "+ DBConstants.DIMENSION_NAME+" = ?");
			pstmt = conn.prepareStatement(statement.toString());
			pstmt.setString(1, tagKpiDim.getValueType());
            pstmt.setString(2, tagKpiDim.getValue());
            pstmt.setLong(3, tagId);
            pstmt.setString(4, tagKpiDim.getName());
            reslut = pstmt.executeUpdate();
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to dataSource", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException t) {
			LOG.error("Error while getting Tag Kpi Dimensions " + t);
			throw t;
		} finally {
			XMIIDataSource.close(conn, pstmt);
		}
		return reslut;
	}
	
	/**
	 * No value-type filter, so this removes every row for the tag, including its expression row;
	 * returns how many rows went.
	 */
	public static final int deleteAllDimensions(long tagId) throws SQLException{
		Connection  				conn = null;
		PreparedStatement			pstmt = null;
		JTAHandler                  trans = new JTAHandler();

		int result = 0;
		try {
			trans.begin();
			conn 	= XMIIDataSource.getConnection();
			StringBuffer statement = new StringBuffer("DELETE FROM "+ DBConstants.TABLE_TAGKPIDIM+" ");
			statement.append("WHERE ").append(DBConstants.TAGID).append(" = ? ");
			pstmt = conn.prepareStatement(statement.toString());
			pstmt.setLong(1, tagId);
			result = pstmt.executeUpdate();
            trans.commit();
		} catch (ServiceLocatorException e) {
			trans.rollback();
			LOG.error("Unable to connect to dataSource", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException t) {
			trans.rollback();
			LOG.error("Error while deleting all Tag Kpi Dimension"+ t);
			throw t;
		} finally {
			XMIIDataSource.close(conn, pstmt);
		}
		return result;
	}
	
	/**
	 * Removes only the row with this dimension name; passing "Expression" would remove the row
	 * written by insertExpression.
	 */
	public static final int deleteTagKpiDimension(long tagId, String dimensionName) throws SQLException{
		Connection  				conn = null;
		PreparedStatement			pstmt = null;
		JTAHandler                  trans = new JTAHandler();

		int result = 0;
		try {
			trans.begin();
			conn 	= XMIIDataSource.getConnection();
			StringBuffer statement = new StringBuffer("DELETE FROM "+ DBConstants.TABLE_TAGKPIDIM+" ");
			statement.append("WHERE ").append(DBConstants.TAGID).append(" = ? ");
			statement.append("AND "+ DBConstants.DIMENSION_NAME+" = ? ");
			pstmt = conn.prepareStatement(statement.toString());
			pstmt.setLong(1, tagId);
			pstmt.setString(2, dimensionName);
			result = pstmt.executeUpdate();
			trans.commit();
		} catch (ServiceLocatorException e) {
			trans.rollback();
			LOG.error("Unable to connect to dataSource", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException t) {
			trans.rollback();
			LOG.error("Error while delete a Tag Kpi Dimension"+ t);
			throw t;
		} finally {
			XMIIDataSource.close(conn, pstmt);
		}
		return result;
	}
	
	/**
	 * Reads columns by position in the SELECT order used by its callers: column 1 (tag id) is
	 * skipped, and 2, 3, 4 are name, value type, value path. The constructor takes them as name,
	 * value, valueType.
	 */
	private static List<ETCKpiDimension> populateTagKpiDim(ResultSet rs) throws SQLException {
		List<ETCKpiDimension> tagKpiDimensions = new ArrayList<ETCKpiDimension>();
		
		while(rs.next()){
			String name = rs.getString(2);
			String valueType = rs.getString(3);
			String value = rs.getString(4);
			tagKpiDimensions.add(new ETCKpiDimension(name,value,valueType));
		}
		return tagKpiDimensions;
	}
	
	/**
	 * Resolves the table column behind a dimension from the KPI definition's dimension attributes,
	 * fetching the definition once per call and so once per list element in insert. A failed KPI
	 * lookup maps to XMSG_TAG_KPI_NOT_EXIST; an unknown name or an empty mapped field maps to
	 * XMSG_INVALID_TAG_DIMENSION.
	 */
	private static String getMappedFieldName(String dimensionName, String kpiFullPath) throws ETCValidationException{
		String columnName = "";
		Map<String, MDOAttribute> dimAttrMap = new HashMap<String, MDOAttribute>();
		try{
			dimAttrMap  = KPIMonitorManager.getDimensionsAttributeFromDefinition(kpiFullPath);
		} catch(KPIMonitorRuntimeException e){
			LOG.error("Error while finding KPI definitaion" + e);
			throw new ETCValidationException("XMSG_TAG_KPI_NOT_EXIST");
		}
		MDOAttribute dimAttr = dimAttrMap.get(dimensionName);
		if (dimAttr == null) {
			throw new ETCValidationException("XMSG_INVALID_TAG_DIMENSION");
		}
        columnName = dimAttr.getMappedFieldName();
        if (StringUtil.isNullOrEmpty(columnName)) {
            throw new ETCValidationException("XMSG_INVALID_TAG_DIMENSION");
        }
		return columnName;
	}

	/**
	 * Writes one expression row with no transaction: name "Expression", type "3", column "VMETER",
	 * and the expression with names converted to ids. Nothing here removes an earlier expression
	 * row for the tag.
	 */
	public static void insertExpression(long tagId, String expression) throws SQLException {
		Connection  				conn = null;
		PreparedStatement			pstmt = null;
		try {
			conn 	= XMIIDataSource.getConnection();
			StringBuffer statement = new StringBuffer("INSERT INTO "+ DBConstants.TABLE_TAGKPIDIM+" ");
			statement.append("("+DBConstants.TAGID+", "+DBConstants.DIMENSION_NAME+", "+DBConstants.VALUE_TYPE+", "+DBConstants.VALUE_PATH+", "+DBConstants.COLUMN_NAME+ ")");
			statement.append(" VALUES (?, ?, ?, ?, ?)");

			pstmt = conn.prepareStatement(statement.toString());
			pstmt.setLong(1,tagId);
			pstmt.setString(2, "Expression");
            pstmt.setString(3, "3");
            // An unknown tag name makes transExpressionWithId throw SQLException before
            // executeUpdate, so no row is written; the catch below logs and rethrows it.
            pstmt.setString(4, transExpressionWithId(expression));
            pstmt.setString(5, "VMETER");

            pstmt.executeUpdate();
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to dataSource", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException t) {
			LOG.error("Error while inserting a new Tag Kpi Dimension"+ t);
			throw t;
		} finally {
			XMIIDataSource.close(conn, pstmt);
		}
	}

    /**
     * Returns null when the tag id is -1 or no type-3 row exists; an empty stored value is
     * returned unconverted.
     */
    public static String getVritualExpression(long tagId) throws SQLException {
        String expression =  getTagIdExpression(tagId);
        if (!StringUtil.isNullOrEmpty(expression)) {
            expression = transExpressionWithNameSpace(expression);
        }

        return expression;

    }

    public static String getTagIdExpression(long tagId) throws SQLException {
        String tagIdExpression = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        if(tagId != -1){
            try {
                conn 	= XMIIDataSource.getConnection();
                StringBuffer statement = new StringBuffer("SELECT ");
                statement.append(DBConstants.TAGID+", "+DBConstants.DIMENSION_NAME+ ", "+ DBConstants.VALUE_TYPE+", "+DBConstants.VALUE_PATH);
                statement.append(" FROM "+ DBConstants.TABLE_TAGKPIDIM+ " ");
                statement.append("WHERE "+DBConstants.TAGID+" = ?"+ " ");
                statement.append("AND "+DBConstants.VALUE_TYPE+" LIKE ?");
                pstmt = conn.prepareStatement(statement.toString());
                pstmt.setLong(1, tagId);
                pstmt.setString(2, "3");
                rs = pstmt.executeQuery();
                // Each row overwrites the previous value, so if several type-3 rows exist the
                // result is the last one in the order the database returns them.
                while (rs.next()) {
                    tagIdExpression = rs.getString(4);
                }
            } catch (ServiceLocatorException e) {
                LOG.error("Unable to connect to dataSource", e);
                throw new SQLException("Unable to connect to datasource, " + e.getMessage());
            } catch (SQLException t) {
                LOG.error("Error while getting All Dimensions " + t);
                throw t;
            } finally {
                XMIIDataSource.close(conn, pstmt, rs);
            }

        }
        return tagIdExpression;
    }

    /**
     * Example: "'A/B' + 'C'" with tag ids 17 and 42 becomes "'17' + '42'". The non-greedy pattern
     * pairs each opening quote with the next quote, and an odd trailing quote stays untouched. Any
     * name whose id lookup returns -1 throws SQLException "XMSG_INVALID_TAG" before anything is
     * replaced.
     */
    public static String transExpressionWithId(String expression) throws SQLException {
        List<String> tagIdList = new ArrayList<String>();
        // match string in '', like 'SomeTagName'
        Pattern p = Pattern.compile("'(.*?)'");
        Matcher m = p.matcher(expression);
        try {
            while (m.find()) {
                // group() includes the surrounding quotes, which are stripped here; the inner text
                // cannot contain a quote because matching stops at the first closing one.
                String nameSpace = m.group().replace("'","");
                long tagId = ETCDAO.getTagId(null, nameSpace);
                if (tagId == -1) {
                    throw new SQLException("XMSG_INVALID_TAG");
                }
                tagIdList.add(String.valueOf(tagId));
            }

            // Only the quoted tokens are replaced, in the order they were found.
            expression = replaceQuoted(expression, p, tagIdList);
            expression.split("\'");
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        }
        return expression;
    }

    /**
     * Reverse of transExpressionWithId: "'17' + '42'" becomes "'A/B' + 'C'". Each quoted token
     * must parse as a long. Any failure, including NumberFormatException from a non-numeric token,
     * is caught by the broad catch and rethrown as SQLException with the datasource message.
     */
    public static String transExpressionWithNameSpace(String expression) throws SQLException {
        expression.split("'");
        List<String> tagList = new ArrayList<String>();
        // match string in '', like '02341213'
        Pattern p = Pattern.compile("'(.*?)'");
        Matcher m = p.matcher(expression);
        try {
            while (m.find()) {
                String tagId = m.group().replace("'","");
                String tagNameSpace = ETCDAO.getTagNameSpace(Long.valueOf(tagId));
                // A null or empty namespace is written as the literal NULL in quotes, so the token
                // count and order are preserved.
                if (StringUtil.isNullOrEmpty(tagNameSpace)) {
                    // special process the empty namespace
                    tagNameSpace = "NULL";
                }
                tagList.add(tagNameSpace);

            }

            // Only the quoted tokens are replaced, in the order they were found.
            expression = replaceQuoted(expression, p, tagList);

        } catch (Exception e) {
            LOG.error("Unable to connect to datasource, ",e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        }
        return expression;
    }

    /**
     * Rescans the string with the same pattern, so the j-th match gets values[j]; the match count
     * equals the list size the callers built from the same string, keeping j in range.
     * quoteReplacement keeps any $ or \ in a value literal, and re-adding quotes lets the opposite
     * conversion find the tokens again.
     */
    private static String replaceQuoted(String expression, Pattern p, List<String> values) {
        StringBuffer sb = new StringBuffer();
        Matcher m = p.matcher(expression);
        int j = 0;
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement("'" + values.get(j++) + "'"));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
