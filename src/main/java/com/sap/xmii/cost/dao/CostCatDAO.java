package com.sap.xmii.cost.dao;

import com.sap.xmii.cost.CostCat;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The class has the methods to manipulate XMII_CAT_INFO table
 * 
 * XMII_CAT_INFO stores the cost categories.
 */

public class CostCatDAO {
	
	/**
	 * Shared by all static methods; errors are logged here before being rethrown to the caller.
	 */
	private static Logger LOG = new Logger(CostCatDAO.class, LogCategory.COST);
	
	/**
	 * Create cost category
	 * @param conn connection
	 * @param costCat the cost category
	 * @return the cost category id for the created category
	 * @throws SQLException
	 */

	public static long createCostCat(Connection conn, CostCat costCat) throws SQLException {
		
		PreparedStatement pStmt = null;
		
		try{
			// The statement is prepared before the sequence value is drawn, so a failed prepare
			// draws no id.
			pStmt = createCostCatQuery(conn);
			// The id comes from the sequence, not from the table, so it is known before the insert
			// and returned even though the update count is never checked.
			long costCatId = SequenceDAO.next(conn, SequenceDAO.COSTCATID_SEQUENCE);
			pStmt = setCostCatParameter(costCat, pStmt, costCatId);
			long count = pStmt.executeUpdate();
			return costCatId;
		} catch(SQLException e){
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			// Only the statement is closed; the connection belongs to the caller, who commits or
			// rolls back.
			XMIIDataSource.close(null, pStmt);
		}

	}
	
	/**
	 * @return get all cost categories from DB
	 * @throws SQLException
	 */
	public static List<CostCat> getAllCostCats() throws SQLException {
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		List<CostCat> costCatList = new ArrayList<CostCat>();
		
		try {
			connection = XMIIDataSource.getConnection();
			// Sorted on the upper-case pattern so the listing order ignores letter case.
			String sql = "SELECT ID, CATPATTERN, CATPATTERNUP, CATEGORYID, UOM, EUOM FROM XMII_CAT_INFO ORDER BY CATPATTERNUP ASC ";
			pStmt = connection.prepareStatement(sql);
			
			rs = pStmt.executeQuery();
			while (rs.next()) {
				costCatList.add(wrapCostCat(rs));
			}
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			// Any non-SQL failure, such as failing to obtain a connection, is rethrown as
			// SQLException with only its message, so callers handle a single exception type.
			throw new SQLException(e.getMessage());
		} finally{
			XMIIDataSource.close(connection, pStmt, rs);
		}
		
		return costCatList;
		
	}
	
	/**
	 * get CostCat by id
	 * 
	 * @param costCatId
	 * @return the cost category for the id
	 * @throws SQLException
	 */
	public static CostCat getCostCatById(long costCatId) throws SQLException {
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		CostCat costCat = null;
		try {
			connection = XMIIDataSource.getConnection();
			String sql = "select ID, CATPATTERN, CATPATTERNUP, CATEGORYID, UOM, EUOM from XMII_CAT_INFO where ID = ? ";
			pStmt = connection.prepareStatement(sql);
			pStmt.setLong(1, costCatId);
			rs = pStmt.executeQuery();
			// Returns null when no row has this id; callers must check for null.
			if (rs.next()){
				costCat = wrapCostCat(rs);
			}
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			throw new SQLException(e.getMessage());
		} finally{
			XMIIDataSource.close(connection, pStmt, rs);
		}
		// null means not found.
		return costCat;
	}
	

	/**
	 * get the cost categories by category id
	 * 
	 * @param categoryId
	 * @return the cost categories for the categoryId
	 * @throws SQLException
	 */

	public static List<CostCat> getCostCatByCategoryId(long categoryId) throws SQLException {
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		List<CostCat> costCatList = new ArrayList<CostCat>();
		try {
			connection = XMIIDataSource.getConnection();
			// No ORDER BY, so the row order is up to the database; an unknown category yields an
			// empty list, not null.
			String sql = "select ID, CATPATTERN, CATPATTERNUP, CATEGORYID, UOM, EUOM from XMII_CAT_INFO where CATEGORYID = ? ";
			pStmt = connection.prepareStatement(sql);
			pStmt.setLong(1, categoryId);
			rs = pStmt.executeQuery();
			while (rs.next()){
				costCatList.add(wrapCostCat(rs));
			}
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			throw new SQLException(e.getMessage());
		} finally{
			XMIIDataSource.close(connection, pStmt, rs);
		}
		return costCatList;
	}
	
	public static List<CostCat> getCostCatByCostDefId(long cdfId) throws SQLException {
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		List<CostCat> costCatList = new ArrayList<CostCat>();
		try {
			connection = XMIIDataSource.getConnection();
			// Filters on DEFID, a column the insert never fills, so rows made by createCostCat do
			// not show up here unless DEFID is set elsewhere.
			String sql = "select ID, CATPATTERN, CATPATTERNUP, CATEGORYID, UOM, EUOM from XMII_CAT_INFO where DEFID = ? ";
			pStmt = connection.prepareStatement(sql);
			pStmt.setLong(1, cdfId);
			rs = pStmt.executeQuery();
			while (rs.next()){
				costCatList.add(wrapCostCat(rs));
			}
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			throw new SQLException(e.getMessage());
		} finally{
			XMIIDataSource.close(connection, pStmt, rs);
		}
		return costCatList;
	}
	
	/**
	 * update the CostCategory with the id of the given costCat
	 * @param conn
	 * @param costCat
	 * @return number of updated rows
	 * @throws SQLException
	 */
	
	public static long updateCostCat(Connection conn, CostCat costCat) throws SQLException {
		
		PreparedStatement pStmt = null;
		// Stays 0 if no row matches the id, so a 0 return means nothing was updated.
		int count = 0;
		try {
			// Parameter order must match the placeholders; ID is bound last, at index 6.
			String query = "UPDATE XMII_CAT_INFO SET CATPATTERN = ?, CATPATTERNUP = ?, CATEGORYID = ?, UOM = ?, EUOM = ? WHERE ID = ?";
			pStmt = conn.prepareStatement(query);
			pStmt.setString(1, costCat.getCatPattern());
			pStmt.setString(2, costCat.getCatPatternUp());
			pStmt.setLong(3, costCat.getCategoryId());
			pStmt.setString(4, costCat.getUOM());
			pStmt.setString(5, costCat.getEUOM());
			pStmt.setLong(6, costCat.getId());
			count = pStmt.executeUpdate();
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(null, pStmt);
		}
		return count;	
	}
	
	/**
	 * Delete all costcats associated with a costdef
	 * @param conn
	 * @param cdfId id of the CostDefinition
	 * @return the number of rows deleted
	 * @throws SQLException
	 */

	public static long deleteCostCatByCostDefId(Connection conn, long cdfId) throws SQLException {
		PreparedStatement pStmt = null;
		// Only assigned in the try; the catch always rethrows, so the return is never reached
		// without a value.
		long count;
		try {
			String query = "DELETE FROM XMII_CAT_INFO WHERE DEFID = ?";
			pStmt = conn.prepareStatement(query);
			pStmt.setLong(1, cdfId);
			count = pStmt.executeUpdate();
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(null, pStmt);
		}
		return count;	
	}
	
	/**
	 * Delete CostCat by id
	 * @param conn
	 * @param costCatId id of the CostCat
	 * @return number of rows deleted, should be 1
	 * @throws SQLException
	 */

	public static long deleteCostCatById(Connection conn, long costCatId) throws SQLException {
		PreparedStatement pStmt = null;
		long count;
		try {
			String query = "DELETE FROM XMII_CAT_INFO WHERE ID = ?";
			pStmt = conn.prepareStatement(query);
			pStmt.setLong(1, costCatId);
			count = pStmt.executeUpdate();
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(null, pStmt);
		}
		return count;	
	}

	
	/**
	 * Check if cost category already exists
	 * @param catPatternUp
	 * @param catPatternId
	 * @return true only if a record with the same cat pattern and a different id exists
	 * @throws SQLException
	 */

	public static boolean checkCostCatExisted(String catPatternUp, long catPatternId) throws SQLException {
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			String sql = "select ID, CATPATTERN, CATPATTERNUP, CATEGORYID, UOM, EUOM from XMII_CAT_INFO where CATPATTERNUP = ?";
			pStmt = conn.prepareStatement(sql);
			pStmt.setString(1, catPatternUp);
			rs = pStmt.executeQuery();
			// Only the first matching row is checked; a match with the caller's own id counts as
			// no conflict, so an update may keep its own name.
			if (rs.next()){
				// Column 1 is ID in the select list.
				if (rs.getLong(1) == catPatternId)
					return false;
				else
					return true;
			}
			else
				return false;
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			throw new SQLException(e.getMessage());
		} finally{
			XMIIDataSource.close(conn, pStmt, rs);
		}
	}
	
	/**
	 * Create a prepared statement to insert CostCategory to DB
	 * @param conn
	 * @return the prepared statement
	 * @throws SQLException
	 */

	public static PreparedStatement createCostCatQuery(Connection conn) throws SQLException{
		PreparedStatement pStmt = null;
		// Column order here must stay in step with the indexes in setCostCatParameter.
		String query = "INSERT INTO XMII_CAT_INFO (ID, CATPATTERN, CATPATTERNUP, CATEGORYID, UOM, EUOM) VALUES (?, ?, ?, ?, ?, ?)";
		pStmt = conn.prepareStatement(query);
		return pStmt;
	}

	/**
	 * Set the PreparedStatement Parameters for insert
	 * @param costCat
	 * @param pStmt
	 * @param costCatId
	 * @return PreparedStatement
	 * @throws SQLException
	 */
	public static PreparedStatement setCostCatParameter(CostCat costCat, PreparedStatement pStmt, long costCatId) throws SQLException{
		// Index 1 is the sequence id; indexes 2 to 6 follow the column list of createCostCatQuery.
		pStmt.setLong(1, costCatId);
		pStmt.setString(2, costCat.getCatPattern());
		pStmt.setString(3, costCat.getCatPatternUp());
		pStmt.setLong(4, costCat.getCategoryId());
		pStmt.setString(5, costCat.getUOM());
		pStmt.setString(6, costCat.getEUOM());
		return pStmt;
	}	

	/**
	 * Reads by position, so every select passed here must list ID, CATPATTERN, CATPATTERNUP,
	 * CATEGORYID, UOM, EUOM in that order; the counter runs 1 to 6.
	 */
	public static CostCat wrapCostCat(ResultSet rs) throws SQLException {
		int count = 0;
		CostCat costCat = new CostCat();	
		costCat.setId(rs.getLong(++count));
		costCat.setCatPattern(rs.getString(++count));
		costCat.setCatPatternUp(rs.getString(++count));
		costCat.setCategoryId(rs.getLong(++count));
		costCat.setUOM(rs.getString(++count));
		costCat.setEUOM(rs.getString(++count));
		return costCat;
	}
	
	
	/**
	 * get CostCat by NameUP
	 * 
	 * @param costCatNameUp
	 * @return
	 * @throws SQLException
	 */
	public static CostCat getCostCatByNameUp(String costCatNameUp) throws SQLException {
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		CostCat costCat = null;
		try {
			connection = XMIIDataSource.getConnection();

			String sql = "SELECT ID, CATPATTERN, CATPATTERNUP, CATEGORYID, UOM, EUOM FROM XMII_CAT_INFO WHERE CATPATTERNUP = ? ";

			pStmt = connection.prepareStatement(sql);
			pStmt.setString(1, costCatNameUp);
			rs = pStmt.executeQuery();
			// Takes the first match only; null when no pattern matches.
			if (rs.next()) {
				costCat = wrapCostCat(rs);
			}
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			throw new SQLException(e.getMessage());
		} finally {
			XMIIDataSource.close(connection, pStmt, rs);

		}
		return costCat;
	}
}
