/*
 * Keeps the XMII_KPIGROUPFIELD table, which maps a KPI's database field name (FNAME) to its
 * business name (BNAME) and is keyed by KPI id and full KPI path. One method writes rows for the
 * attributes flagged for analysis and another deletes them. The rest read rows back, by KPI id, by
 * tag namespace through a join with XMII_TAG_ACT, or as a single name lookup in either direction.
 * Each method opens its own connection from XMIIDataSource and releases it in its finally block. A
 * SQLException or ServiceLocatorException is logged and rethrown wrapped in
 * KPIMonitorRuntimeException, and the static logger is the only shared state.
 */
package com.sap.xmii.kpi.dao;

import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.kpi.core.KPIMonitorRuntimeException;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KPIGroupFieldDAO {

	private static Logger LOG = new Logger(KPIDAO.class);
	
	 /**
	  * Writes one row per attribute whose isForPicAnalysis is true, with AGGTYPE fixed at 1 and
	  * the same fileId and path on every row. With isInsert false, all existing rows for fileId
	  * are deleted first, so the call replaces the KPI's set instead of adding to it. For example,
	  * three attributes with two of them flagged leave exactly two rows. If none is flagged, the
	  * batch runs empty.
	  */
	 public static final void updateGroupByDimension(long fileId, String path, List<MDOAttribute> attrList, boolean isInsert) throws Exception {
	        Connection conn = null;
	        PreparedStatement pst = null;

	        try {
	            conn = XMIIDataSource.getConnection();
	                    
	            // The delete must come before the insert so that attributes no longer in attrList
	            // do not remain from an earlier save.
	            if (!isInsert) {
	            	pst = conn.prepareStatement("DELETE FROM XMII_KPIGROUPFIELD WHERE KPIID = ? ");
	            	pst.setLong(1, fileId);
	            	pst.executeUpdate();
	            	// The delete statement is closed here because pst is reassigned on the next
	            	// line, and the finally block only closes the statement that pst holds at the
	            	// end.
	            	pst.close();
	            }
	            
	            pst = conn.prepareStatement(
	            		"INSERT INTO XMII_KPIGROUPFIELD (KPIID, FNAME, BNAME, AGGTYPE, FULL_KPI_PATH ) VALUES (?,?,?,?,?)");
	            
	            for (MDOAttribute attr : attrList) {
	            	if(attr.isForPicAnalysis()){
		           		pst.setLong(1, fileId);
		                pst.setString(2, attr.getMappedFieldName());
		                pst.setString(3, attr.getName());
		                pst.setInt(4, 1);
		                pst.setString(5, path);
		            	pst.addBatch();
	            	}
	            }
	            // All flagged rows go to the database together in a single batch execution.
	            pst.executeBatch();
	        }
	        catch (SQLException e) {
	            LOG.error("Unable to save roles in the XMII_KPI_ROLES table, ", e);
	            throw new KPIMonitorRuntimeException(e);
	        } catch (ServiceLocatorException e) {
	            LOG.error("Unable to save roles in the XMII_KPI_ROLES table, ", e);
	            throw new KPIMonitorRuntimeException(e);
			}
	        finally {
	            XMIIDataSource.close(conn, pst);
	        }
	    }

	 /**
	  * With a null attr, this deletes every row for fileId. Otherwise it deletes only the rows
	  * whose FNAME equals attr's mapped field name.
	  */
	 public static final void deleteGroupByDimension(long fileId, MDOAttribute attr) throws Exception {
	        Connection conn = null;
	        PreparedStatement pst = null;

	        try {
	            conn = XMIIDataSource.getConnection();

	            StringBuffer query = new StringBuffer("DELETE FROM XMII_KPIGROUPFIELD WHERE KPIID = ? ");
	            
	            if (attr != null)
	            	query.append(" AND FNAME = ? ");
	            
	            pst = conn.prepareStatement(query.toString());
	            pst.setLong(1, fileId);
	            // The second parameter is bound only when the FNAME clause was appended, so the
	            // placeholders and the bindings stay in step.
	            if (attr != null)
	            	pst.setString(2, attr.getMappedFieldName());
            	pst.executeUpdate();
            	pst.close();
	        }
	        catch (SQLException e) {
	            LOG.error("Unable to save roles in the XMII_KPI_ROLES table, ", e);
	            throw new KPIMonitorRuntimeException(e);
	        } catch (ServiceLocatorException e) {
	            LOG.error("Unable to save roles in the XMII_KPI_ROLES table, ", e);
	            throw new KPIMonitorRuntimeException(e);
			}
	        finally {
	            XMIIDataSource.close(conn, pst);
	        }
	    }

	    /**
	     * Fills only the mapped field name and the name of each attribute. If the KPI has no rows,
	     * the result is an empty list, never null.
	     */
	    public static final List<MDOAttribute> getAllGroupByDimensionByKpiId(long fileId) throws Exception {
	        Connection conn = null;
	        PreparedStatement pst = null;
	        ResultSet rs = null;
	        List<MDOAttribute> attrList = new ArrayList<MDOAttribute>();

	        String sqlQuery = "SELECT FNAME, BNAME FROM XMII_KPIGROUPFIELD WHERE KPIID = ? ";

	        try {
	            conn = XMIIDataSource.getConnection();

	    
	            pst = conn.prepareStatement(sqlQuery);
	            pst.setLong(1, fileId);

	            rs = pst.executeQuery();

	            while (rs.next()) {
	                MDOAttribute attr = new MDOAttribute();
	                attr.setMappedFieldName(rs.getString(1));
                	attr.setName(rs.getString(2));
	                attrList.add(attr);
	            }
	        }
	        catch (SQLException e) {
	            LOG.error("Unable to get KPI file names from the XMII_KPI_ROLES table, ", e);
	            throw new KPIMonitorRuntimeException(e);
	        } catch (ServiceLocatorException e) {
	            LOG.error("Unable to get KPI file names from the XMII_KPI_ROLES table, ", e);
	            throw new KPIMonitorRuntimeException(e);
			}
	        finally {
	            XMIIDataSource.close(conn, pst, rs);
	        }
	        return attrList;
	    }
	    
	    /**
	     * Joins field rows to tag rows on the full KPI path and filters by namespace. The
	     * attribute list is returned only if every requested namespace matched at least one row;
	     * otherwise the method returns null.
	     */
	    public static final List<MDOAttribute> getAllGroupByDimensionByTagId(List<String> tagIds) throws Exception {
	        Connection conn = null;
	        PreparedStatement pst = null;
	        ResultSet rs = null;
	    	Set<String> tagPath = new HashSet<String>();
	        List<MDOAttribute> attrList = new ArrayList<MDOAttribute>();

	        String sqlQuery = "SELECT DISTINCT D.KPIID, D.FNAME, D.BNAME, D.FULL_KPI_PATH, T.NAMESPACE "
	        		+ "FROM XMII_KPIGROUPFIELD D INNER JOIN XMII_TAG_ACT T "
	        		+ "ON D.FULL_KPI_PATH = T.FULL_KPI_PATH "
	        		+ "WHERE T.NAMESPACE IN ( " ;

	        try {
	        	// Adds one placeholder per tag id, separated by commas. For example, three ids
	        	// give "IN ( ?,?,?)", which the binding loop below then fills in order.
	        	for (int i=0; i<tagIds.size(); i++) {
		            if(i > 0)
		            	sqlQuery = sqlQuery.concat(",");
		        	sqlQuery = sqlQuery.concat("?");
	        	}
	        	sqlQuery = sqlQuery.concat(")");
	            conn = XMIIDataSource.getConnection();
	    
	            pst = conn.prepareStatement(sqlQuery);

	            for (int i=0; i<tagIds.size(); i++) {
	            	pst.setString(i+1, tagIds.get(i));
	            }

	            rs = pst.executeQuery();

	            while (rs.next()) {
	                MDOAttribute attr = new MDOAttribute();
	                // KPIID is read as a long and narrowed to int for setId.
	                attr.setId((int) rs.getLong(1));
	                attr.setMappedFieldName(rs.getString(2));
                	attr.setName(rs.getString(3));
	                // The description field carries the full KPI path rather than descriptive
	                // text.
	                attr.setDescription(rs.getString(4));
	                tagPath.add(rs.getString(5));
	                attrList.add(attr);
	            }
	            
	            // For example, with tagIds [A, B] where only namespace A matched, tagPath is {A},
	            // containsAll is false, and the method returns null.
	            if(tagPath.containsAll(tagIds)) {
	            	return attrList;
	            }
	            else {
	            	return null;
	            }
	        }
	        catch (SQLException e) {
	            LOG.error("Unable to get KPI file names from the XMII_KPI_ROLES table, ", e);
	            throw new KPIMonitorRuntimeException(e);
	        } catch (ServiceLocatorException e) {
	            LOG.error("Unable to get KPI file names from the XMII_KPI_ROLES table, ", e);
	            throw new KPIMonitorRuntimeException(e);
			}
	        finally {
	            XMIIDataSource.close(conn, pst, rs);
	        }
	    }
	    
	    /**
	     * Finds the database column name (FNAME) stored for a business name under one KPI path.
	     * Returns an empty string when no row matches.
	     */
	    public static String getKpiDimensionDBColName(String businessName, String kpiPath)throws KPIMonitorRuntimeException{
	    	 Connection conn = null;
		        PreparedStatement pst = null;
		        ResultSet rs = null;
		        String fieldName = "";
		        String sqlQuery = "SELECT DISTINCT D.FNAME, D.BNAME FROM XMII_KPIGROUPFIELD D WHERE D.BNAME= ? AND D.FULL_KPI_PATH = ?";
		        try {
		            conn = XMIIDataSource.getConnection();
		            pst = conn.prepareStatement(sqlQuery);
		            pst.setString(1, businessName);
		            pst.setString(2, kpiPath);
		            rs = pst.executeQuery();
		            
		            // Each row overwrites fieldName, so if several distinct rows match, the last
		            // one the database returns is the result.
		            while (rs.next()) {
		            	fieldName = rs.getString(1);
		            }
		            
		         }catch (SQLException e) {
			            LOG.error("Unable to get KPI file names from the XMII_KPI_ROLES table, ", e);
			            throw new KPIMonitorRuntimeException(e);
			        } catch (ServiceLocatorException e) {
			            LOG.error("Unable to get KPI file names from the XMII_KPI_ROLES table, ", e);
			            throw new KPIMonitorRuntimeException(e);
					}
			        finally {
			            XMIIDataSource.close(conn, pst, rs);
			        }
		        return fieldName;
	    }
	    
	    /**
	     * The reverse of getKpiDimensionDBColName: it maps a database column name to its business
	     * name (BNAME) for one KPI path. Returns an empty string when nothing matches.
	     */
	    public static String getKpiDimBusinessName(String dbColName, String kpiPath)throws KPIMonitorRuntimeException{
	    	 Connection conn = null;
		        PreparedStatement pst = null;
		        ResultSet rs = null;
		        String fieldName = "";
		        String sqlQuery = "SELECT DISTINCT D.FNAME, D.BNAME FROM XMII_KPIGROUPFIELD D WHERE D.FNAME= ? AND D.FULL_KPI_PATH = ?";
		        try {
		            conn = XMIIDataSource.getConnection();
		            pst = conn.prepareStatement(sqlQuery);
		            pst.setString(1, dbColName);
		            pst.setString(2, kpiPath);
		            rs = pst.executeQuery();
		            
		            // Reads column 2 (BNAME), not column 1. As above, the last matching row wins.
		            while (rs.next()) {
		            	fieldName = rs.getString(2);
		            }
		            
		         }catch (SQLException e) {
			            LOG.error("Unable to get KPI file names from the XMII_KPI_ROLES table, ", e);
			            throw new KPIMonitorRuntimeException(e);
			        } catch (ServiceLocatorException e) {
			            LOG.error("Unable to get KPI file names from the XMII_KPI_ROLES table, ", e);
			            throw new KPIMonitorRuntimeException(e);
					}
			        finally {
			            XMIIDataSource.close(conn, pst, rs);
			        }
		        return fieldName;
	    }


}
