package com.sap.xmii.cost.dao;

import com.sap.xmii.cost.CostDate;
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
 * Class to manipulate CostCat Dates
 * 
 * XMII_COST_DATE stores the effective dates for the cost categories. The
 * static methods of this class can be used to retrieve and manipulate cost
 * category dates.
 */
public class CostDateDAO {

	/**
	 * Shared by all static methods; errors are logged before being rethrown.
	 */
	private static Logger LOG = new Logger(CostDateDAO.class, LogCategory.COST);

	/**
	 * Create a CostDate for existing CostCat
	 * @param conn
	 * @param costDate
	 * @return create costDate id
	 * @throws SQLException
	 */
	public static long createCostDate(Connection conn, CostDate costDate) throws SQLException {

		PreparedStatement pStmt = null;

		try {
			pStmt = createCostDateQuery(conn);
			// The new id comes from the date sequence and is returned without checking the insert
			// count.
			long costDateId = SequenceDAO.next(conn, SequenceDAO.COSTDATEID_SEQUENCE);
			pStmt = setCostDateParameter(costDate, pStmt, costDateId);
			long count = pStmt.executeUpdate();
			return costDateId;
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			// The caller owns the connection, so only the statement is closed.
			XMIIDataSource.close(null, pStmt);
		}

	}

	/**
	 * Get CostDate by CostCat ID
	 * @param costCatId
	 * @return list of CostDate (effective dates)
	 * @throws SQLException
	 */

	public static List<CostDate> getCostDateByCostCatId(long costCatId) throws SQLException {
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		List<CostDate> cdateList = new ArrayList<CostDate>();
		try {
			connection = XMIIDataSource.getConnection();
			// No ORDER BY, so the effective dates come back in database order; an empty list means
			// the category has no dates.
			String sql = "select ID, CATID, FROMDATE, TODATE from XMII_COST_DATE where CATID = ? ";
			pStmt = connection.prepareStatement(sql);
			pStmt.setLong(1, costCatId);
			rs = pStmt.executeQuery();
			while (rs.next()) {
				cdateList.add(wrapCostDate(rs));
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
		return cdateList;
	}

	/**
	 * Delete the CostDate records of a CostCat
	 * @param conn
	 * @param costCatId
	 * @return number of rows affected
	 * @throws SQLException
	 */
	public static long deleteCostDateByCostCatId(Connection conn, long costCatId) throws SQLException {
		PreparedStatement pStmt = null;
		// Assigned only in the try; every failure path rethrows.
		long count;
		try {
			String query = "DELETE FROM XMII_COST_DATE WHERE CATID = ?";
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
	 * Delete CostDate by id
	 * @param conn
	 * @param dateId
	 * @return number of rows affected
	 * @throws SQLException
	 */

	public static long deleteCostDateById(Connection conn, long dateId) throws SQLException {
		PreparedStatement pStmt = null;
		long count;
		try {
			String query = "DELETE FROM XMII_COST_DATE WHERE ID = ?";
			pStmt = conn.prepareStatement(query);
			pStmt.setLong(1, dateId);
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
	 * Create a prepared statement to insert a CostDate 
	 * @param conn
	 * @return PreparedStatement
	 * @throws SQLException
	 */
	public static PreparedStatement createCostDateQuery(Connection conn) throws SQLException {
		PreparedStatement pStmt = null;
		// Column order must match the indexes in setCostDateParameter.
		String query = "INSERT INTO XMII_COST_DATE (ID, CATID, FROMDATE, TODATE) VALUES (?, ?, ?, ?)";
		pStmt = conn.prepareStatement(query);
		return pStmt;
	}
	
	/**
	 * Set parameters for insert prepared statement
	 * @param costDate
	 * @param pStmt
	 * @param costDateId
	 * @return PreparedStatement
	 * @throws SQLException
	 */
	public static PreparedStatement setCostDateParameter(CostDate costDate, PreparedStatement pStmt, long costDateId) throws SQLException {
		pStmt.setLong(1, costDateId);
		pStmt.setLong(2, costDate.getCatId());
		// Dates are bound as strings, so their format is whatever CostDate holds; no parsing
		// happens here.
		pStmt.setString(3, costDate.getFromDate());
		pStmt.setString(4, costDate.getToDate());
		return pStmt;
	}

	/**
	 * Wrap resultset to CostDate
	 * @param rs
	 * @return CostDate object
	 * @throws SQLException
	 */
	public static CostDate wrapCostDate(ResultSet rs) throws SQLException {
		// Positional read: the select must list ID, CATID, FROMDATE, TODATE in that order, giving
		// indexes 1 to 4.
		int count = 0;
		CostDate cDate = new CostDate();
		cDate.setId(rs.getLong(++count));
		cDate.setCatId(rs.getLong(++count));
		cDate.setFromDate(rs.getString(++count));
		cDate.setToDate(rs.getString(++count));
		return cDate;
	}
}
