/*
 * Reads and writes rows of XMII_COST_DEF, each holding an id, RULENAME, RULENAMEUP and an optional
 * DESCRIPTION. The create, update and delete methods take a caller-supplied Connection and close
 * only their own statement, so the caller controls commit and connection lifetime. The query
 * methods each open a connection from XMIIDataSource and close it in finally. Every row is turned
 * into a CostDefinition by wrapCostDefinition, which reads columns by position, so each SELECT
 * must list ID, RULENAME, RULENAMEUP, DESCRIPTION in that order. createCostDefinition prepares the
 * insert, takes a new id from SequenceDAO, binds the fields and then executes.
 */
package com.sap.xmii.cost.dao;

import com.sap.xmii.cost.CostDefinition;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access class for costdef. XMII_COST_DEF stores the cost definitions.
 */
public class CostDefinitionDAO {
	/**
	 * Created without a log category.
	 */
	private static Logger LOG = new Logger(CostDefinitionDAO.class);

	/**
	 * Creates cost definition
	 * 
	 * @param conn
	 * @param costDefinition
	 * @return cost definition id
	 * @throws SQLException
	 */

	public static long createCostDefinition(Connection conn, CostDefinition costDefinition) throws SQLException {

		PreparedStatement pStmt = null;
		try {
			// The statement is prepared before the sequence call, so if SequenceDAO.next fails the
			// finally block still closes it.
			pStmt = createCostDefQuery(conn);
			long costDefId = SequenceDAO.next(conn, SequenceDAO.COSTDEFID_SEQUENCE);
			pStmt = setCostDefParameter(costDefinition, pStmt, costDefId);
			pStmt.executeUpdate();
			// The method returns the sequence id, not the update count.
			return costDefId;
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			// Null is passed for the connection because the caller owns it and may still need it
			// to commit.
			XMIIDataSource.close(null, pStmt);
		}

	}

	/**
	 * Get costdefinition
	 * 
	 * @param cdfId
	 * @return costdefinition by id
	 * @throws SQLException
	 */

	public static CostDefinition getCostDefinitionById(long cdfId) throws SQLException {
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		CostDefinition cdf = null;
		try {
			connection = XMIIDataSource.getConnection();
			String sql = "select ID, RULENAME, RULENAMEUP, DESCRIPTION from XMII_COST_DEF where ID = ? ";
			pStmt = connection.prepareStatement(sql);
			pStmt.setLong(1, cdfId);
			rs = pStmt.executeQuery();
			// Only the first row is read; if no row has this ID the method returns null.
			if (rs.next()) {
				cdf = wrapCostDefinition(rs);
			}
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			// Non-SQL failures are logged with their stack trace, then rethrown as a new
			// SQLException that carries only the message.
			throw new SQLException(e.getMessage());
		} finally {
			XMIIDataSource.close(connection, pStmt, rs);
		}
		return cdf;
	}

	/**
	 * Get all costdefinitions from DB
	 * 
	 * @return costdefinition list
	 * @throws SQLException
	 */
	public static List<CostDefinition> getAllCostDefs() throws SQLException {
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement pStmt = null;
		// When the table has no rows, an empty list is returned, never null.
		List<CostDefinition> cdfList = new ArrayList<CostDefinition>();
		try {
			conn = XMIIDataSource.getConnection();
			String query = "SELECT ID, RULENAME, RULENAMEUP, DESCRIPTION from XMII_COST_DEF ORDER BY RULENAME ASC";
			pStmt = conn.prepareStatement(query);
			rs = pStmt.executeQuery();
			while (rs.next()) {
				cdfList.add(wrapCostDefinition(rs));
			}
		} catch (ServiceLocatorException e) {
			// A failure to obtain a connection is rethrown as SQLException without being logged
			// here.
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(conn, pStmt, rs);
		}
		return cdfList;
	}

	
	/**
	 * Delete CostDefinition by id
	 * @param conn
	 * @param cdfId
	 * @return number of rows deleted
	 * @throws SQLException
	 */
	public static long deleteCostDefById(Connection conn, long cdfId) throws SQLException {
		PreparedStatement pStmt = null;
		long count;
		try {
			String query = "DELETE FROM XMII_COST_DEF WHERE ID = ?";
			pStmt = conn.prepareStatement(query);
			pStmt.setLong(1, cdfId);
			// Returns 0 when no row has this id. Rows in XMII_CAT_INFO with a matching DEFID are
			// not touched by this method; CostCatDAO.deleteCostCatByCostDefId removes those.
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
	 * Wrap resultset to CostDefinition object
	 * @param rs
	 * @return CostDefinition
	 * @throws SQLException
	 */
	public static CostDefinition wrapCostDefinition(ResultSet rs) throws SQLException {
		// Pre-increment makes the first read column 1, so the four reads map to the four SELECT
		// columns in order.
		int count = 0;
		CostDefinition cdf = new CostDefinition();
		cdf.setId(rs.getLong(++count));
		cdf.setRuleName(rs.getString(++count));
		cdf.setRuleNameUp(rs.getString(++count));
		cdf.setDescription(rs.getString(++count));
		return cdf;
	}

	/**
	 * Create prepared statement to insert CostDefinition to DB
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	public static PreparedStatement createCostDefQuery(Connection conn) throws SQLException {
		PreparedStatement pStmt = null;
		String query = "INSERT INTO XMII_COST_DEF (ID, RULENAME, RULENAMEUP, DESCRIPTION) VALUES (?, ?, ?, ?)";
		pStmt = conn.prepareStatement(query);
		return pStmt;
	}

	/**
	 * Update the name and description of CostDefinition
	 * @param conn
	 * @param cdf
	 * @return
	 * @throws SQLException
	 */
	public static long updateCostDef(Connection conn, CostDefinition cdf) throws SQLException {

		PreparedStatement pStmt = null;
		int count = 0;
		try {
			String query = "UPDATE XMII_COST_DEF SET RULENAME = ?,RULENAMEUP = ? , DESCRIPTION = ? WHERE ID=?";
			pStmt = conn.prepareStatement(query);
			pStmt.setString(1, cdf.getRuleName());
			pStmt.setString(2, cdf.getRuleNameUp());
			// A null or empty description is stored as SQL NULL typed NVARCHAR, so saving "" reads
			// back as null, not as an empty string.
			if (cdf.getDescription() != null && !cdf.getDescription().isEmpty())
				pStmt.setString(3, cdf.getDescription());
			else
				pStmt.setNull(3, Types.NVARCHAR);
			pStmt.setLong(4, cdf.getId());
			// Returns 0 when no row has the id, without throwing.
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
	 * Check if the CostDefinition already exists
	 * @param ruleNameUp
	 * @param id
	 * @return whether CostDefinition exists or not needed for validation
	 * @throws SQLException
	 */

	public static boolean checkCostDefExisted(String ruleNameUp, long id) throws SQLException {
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			// Only column 1, the ID, is used from this result.
			String sql = "select ID, RUlENAME from XMII_COST_DEF where RULENAMEUP = ?";
			pStmt = conn.prepareStatement(sql);
			pStmt.setString(1, ruleNameUp);
			rs = pStmt.executeQuery();
			// Returns true only when a row with this RULENAMEUP belongs to a different id. For
			// example, if row 7 holds the name, a call with id 7 gives false and a call with id 9
			// gives true. If several rows share the name, only the first returned is compared.
			if (rs.next())
				if (rs.getLong(1) != id)
					return true;
				else
					return false;
			else
				return false;
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			throw new SQLException(e.getMessage());
		} finally {
			XMIIDataSource.close(conn, pStmt, rs);
		}
	}

	/**
	 * Set parameters for prepared statement for insert
	 * @param costDefinition
	 * @param pStmt
	 * @param costDefId
	 * @return
	 * @throws SQLException
	 */
	private static PreparedStatement setCostDefParameter(CostDefinition costDefinition, PreparedStatement pStmt,
			long costDefId) throws SQLException {
		pStmt.setLong(1, costDefId);
		pStmt.setString(2, costDefinition.getRuleName());
		pStmt.setString(3, costDefinition.getRuleNameUp());

		// Same rule as in updateCostDef: null or empty becomes SQL NULL in the DESCRIPTION column.
		if (costDefinition.getDescription() != null && !costDefinition.getDescription().isEmpty())
			pStmt.setString(4, costDefinition.getDescription());
		else
			pStmt.setNull(4, Types.NVARCHAR);

		return pStmt;

	}

	
	/**
	 * get CostDefinition by rule name
	 * @param tariffNameUp
	 * @return
	 * @throws SQLException
	 */
	public static CostDefinition getCostDefIdByNameUp(String tariffNameUp) throws SQLException {
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		CostDefinition cdf = null;
		try {
			connection = XMIIDataSource.getConnection();
			// Matches on RULENAMEUP and returns the first matching definition, or null when none
			// matches.
			String sql = "select ID, RULENAME, RULENAMEUP, DESCRIPTION from XMII_COST_DEF where RULENAMEUP = ? ";
			pStmt = connection.prepareStatement(sql);
			pStmt.setString(1, tariffNameUp);
			rs = pStmt.executeQuery();
			if (rs.next()) {
				cdf = wrapCostDefinition(rs);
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
		return cdf;
	}

}
