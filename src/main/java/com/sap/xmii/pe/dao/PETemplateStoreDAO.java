/*
 * Inserts, updates and deletes production event template rows in XMII_PE_TMPLTS and their column
 * definition rows in XMII_PE_COL_DEFINE, and sets or clears the LOCKEDBY field of templates. Most
 * public methods begin a JTAHandler transaction, take a connection from XMIIDataSource and pass it
 * to private helpers that share that connection. They then commit, or roll back on failure, and
 * close the connection in finally. The private helpers only log and rethrow, so their writes
 * depend on the caller's transaction. New row ids are drawn from SequenceDAO sequences on the same
 * connection.
 */
package com.sap.xmii.pe.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.security.api.UMFactory;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.pe.objects.PEColDefinition;
import com.sap.xmii.pe.objects.PETemplateInfo;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

/**
 * DAO class to track changes in the production event template and column definition tables. 
 * When a production event template is created JTAHandler is used
 *
 */
public class PETemplateStoreDAO {

	/**
	 * Used to log an SQLException before it is rethrown.
	 */
	private static Logger LOG = new Logger(PETemplateStoreDAO.class);

	/**
	 * Creates a template and all its column definitions in one transaction and returns the new
	 * template id. If anything fails, the column rows and the template row are rolled back
	 * together.
	 */
	public static long createPETemplate(PETemplateInfo peTemplateInfo) throws SQLException {
		Connection conn = null;
		long rs;
		// The transaction is begun before the connection is obtained, and no helper commits, so
		// the commit or rollback here settles every insert made through conn.
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			rs = createPETemplate(peTemplateInfo, conn);
			trans.commit();
		} catch (ServiceLocatorException e) {
			trans.rollback();
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			// Runs after either commit or rollback; conn is still null if getConnection failed.
			XMIIDataSource.close(conn);
		}
		return rs;
	}
	
	/**
	 * Inserts the column definitions of a template that is already stored and returns how many
	 * were inserted. An empty column list inserts nothing and returns 0.
	 */
	public static long createPEColDefs(PETemplateInfo peTemplateInfo) throws SQLException {
		Connection conn = null;
		int rs = 0;
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			for (PEColDefinition peColDef : peTemplateInfo.getPeColDef()) {
				// Any template id the column already carried is overwritten, so every row is
				// attached to peTemplateInfo.getId().
				peColDef.setTemplateId(peTemplateInfo.getId());
				createPEColDef(peColDef, conn);
				rs++;
			}
			trans.commit();
		} catch (ServiceLocatorException e) {
			trans.rollback();
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(conn);
		}
		return rs;
	}

	/**
	 * Draws the next template id and writes the column rows with that id. The template row is
	 * written after them, all on the caller's connection.
	 */
	private static long createPETemplate(PETemplateInfo peTemplateInfo, Connection conn) throws SQLException {
		PreparedStatement pStmt = null;
		String query = "INSERT INTO XMII_PE_TMPLTS (ID, NAME, DESCRIPTION, CREATED, CREATEDBY, MODIFIED, MODIFIEDBY,TMPLTTYPE) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
		
		try {
			// The id is drawn first because each column row stores it in TEMPLATEID.
			long peTempId = SequenceDAO.next(conn, SequenceDAO.PETEMPLATEID_SEQUENCE);
			for (PEColDefinition peColDef : peTemplateInfo.getPeColDef()) {
				peColDef.setTemplateId(peTempId);
				createPEColDef(peColDef, conn);
			}
	
			pStmt = conn.prepareStatement(query);
			pStmt.setLong(1, peTempId);
			pStmt.setString(2, peTemplateInfo.getName());
			pStmt.setString(3, peTemplateInfo.getDescription());
			// CREATED and MODIFIED read the clock separately, so they can differ by a few
			// milliseconds. The logged-in user's unique name is written as both creator and
			// modifier.
			pStmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
			pStmt.setString(5, UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
			pStmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
			pStmt.setString(7, UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
			pStmt.setString(8, peTemplateInfo.getTemplateType());
			
			pStmt.executeUpdate();
			return peTempId;
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Inserts one column row under a new id from the column sequence and returns the executeUpdate
	 * count.
	 */
	private static int createPEColDef(PEColDefinition peColDef, Connection conn) throws SQLException {
		PreparedStatement pStmt = null;
		String query = "INSERT INTO XMII_PE_COL_DEFINE (ID, TEMPLATEID, COLUMNNAME, TARGETTABLE, TARGETCOLUMN, JOINCONDITION, DESCRIPTION,DATATYPE,MAPPINGPROPERTY, ANALYSISRELEVANT, ISWEIGHT) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		
		try {
			long peColDefId = SequenceDAO.next(conn, SequenceDAO.PECOLDEFID_SEQUENCE);
			pStmt = conn.prepareStatement(query);
			pStmt.setLong(1, peColDefId);
			pStmt.setLong(2, peColDef.getTemplateId());
			pStmt.setString(3, peColDef.getColumnName());
			pStmt.setString(4, peColDef.getTargetTable());
			pStmt.setString(5, peColDef.getTargetCol());
			// A null or empty join condition is stored as SQL NULL instead of an empty string.
			if (!StringUtil.isNullOrEmpty(peColDef.getJoinCondition())) {
				pStmt.setString(6, peColDef.getJoinCondition());
			} else {
				pStmt.setNull(6, Types.VARCHAR);
			}
			pStmt.setString(7, peColDef.getDescription());
			pStmt.setInt(8, peColDef.getDataType());
			// Same rule as the join condition: an empty mapping property becomes SQL NULL.
			if (!StringUtil.isNullOrEmpty(peColDef.getMappingPropertyValue())) {
				pStmt.setString(9, peColDef.getMappingPropertyValue());
			} else {
				pStmt.setNull(9, Types.VARCHAR);
			}
			pStmt.setString(10, peColDef.getAnalysisRelevant());
			pStmt.setString(11, peColDef.getIsWeight());
			return pStmt.executeUpdate();
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			// Only the statement is closed, because the connection belongs to the caller's
			// transaction.
			XMIIDataSource.close(null, pStmt, null);
		}
	}

	/**
	 * Inserts each column with whatever template id it already carries; unlike createPEColDefs, it
	 * does not set that id.
	 */
	private static int insertPEColDef(List<PEColDefinition> peCols, Connection conn) throws SQLException {
		int rs = 0;
		try {
			for (PEColDefinition peColDef : peCols) {
				createPEColDef(peColDef, conn);
			}
			return rs;
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Update mapping property, description, analysis relevance and weight flag of the given columns.
	 * 
	 * @param peCols
	 * @return update count of the last column
	 */
	public static final int updateMappingField(List<PEColDefinition> peCols) throws SQLException {
		Connection connection = null;
		PreparedStatement pStmt = null;
		// Stays -1 for an empty list. Otherwise it holds only the last column's count: for ids 5
		// then 9, where 9 does not exist, the result is 0 even though 5 was updated.
		int result = -1;
		String query = "UPDATE XMII_PE_COL_DEFINE SET MAPPINGPROPERTY = ?, DESCRIPTION = ?, ANALYSISRELEVANT = ?, ISWEIGHT = ? WHERE ID = ?";
		JTAHandler trans = new JTAHandler();

		try {
			trans.begin();
			connection = XMIIDataSource.getConnection();
			// One prepared statement is reused for every column, with all five parameters rebound
			// on each pass.
			pStmt = connection.prepareStatement(query);
			for (int i = 0; i < peCols.size(); i++) {
				pStmt.setString(1, peCols.get(i).getMappingPropertyValue());
				pStmt.setString(2, peCols.get(i).getDescription());
				pStmt.setString(3, peCols.get(i).getAnalysisRelevant());
				pStmt.setString(4, peCols.get(i).getIsWeight());
				// Rows are matched by column definition id, not by template id.
				pStmt.setLong(5, peCols.get(i).getId());
				result = pStmt.executeUpdate();
			}
			trans.commit();
		} catch (ServiceLocatorException e) {
			trans.rollback();
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(connection, pStmt);
		}
		return result;
	}

	/**
	 * Removes every column row of the template and returns how many were deleted, or 0 if it had
	 * none.
	 */
	private static long deletePEColDefsByTmpltId(long templateId, Connection conn) throws SQLException {

		PreparedStatement pStmt = null;
		int rs = 0;
		
		String query = "DELETE FROM XMII_PE_COL_DEFINE WHERE TEMPLATEID = ?";
		
		try {
			pStmt = conn.prepareStatement(query);
			pStmt.setLong(1, templateId);
			rs = pStmt.executeUpdate();
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(null, pStmt, null);
		}
		return rs;
	}

	/**
	 * Delete the template entry with the given id.
	 * 
	 * @param templateId
	 * @return delete count
	 */
	private static long deleteTemplateById(long templateId, Connection conn) throws SQLException {

		// Column rows are left untouched here; deleteTemplateByTempltId deletes them first in the
		// same transaction.
		PreparedStatement pStmt = null;
		int rs = 0;
		
		String query = "DELETE FROM XMII_PE_TMPLTS WHERE ID = ?";
		
		try {
			pStmt = conn.prepareStatement(query);
			pStmt.setLong(1, templateId);
			rs = pStmt.executeUpdate();
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(null, pStmt, null);
		}
		return rs;
	}

	/**
	 * Lock the template in the PE template database table for the given user.
	 * 
	 * @param templateId
	 * @param userName
	 * @return update counts
	 */
	public static int lockedCurrentPETemplate(long templateId, String userName) throws SQLException {
		
		Connection connection = null;
		PreparedStatement pStmt = null;
		int result = -1;
		// The WHERE clause does not check LOCKEDBY, so any current holder is replaced. An unknown
		// id updates 0 rows.
		String query = "UPDATE XMII_PE_TMPLTS SET LOCKEDBY = ? WHERE ID = ?";
		JTAHandler trans = new JTAHandler();
		
		try {
			trans.begin();
			connection = XMIIDataSource.getConnection();
			pStmt = connection.prepareStatement(query);
			pStmt.setString(1, userName);
			pStmt.setLong(2, templateId);
			result = pStmt.executeUpdate();
			trans.commit();
		} catch (ServiceLocatorException e) {
			trans.rollback();
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(connection, pStmt);
		}
		return result;
	}

	/**
	 * Unlock all templates in the PE template database table locked by the given user.
	 * 
	 * @param userName
	 * @return update counts
	 * @throws SQLException 
	 */
	public static int unlockedCurrentPETemplate(String userName) throws SQLException {
		
		Connection connection = null;
		PreparedStatement pStmt = null;
		int result = - 1;
		// Clears every template that userName holds, so one call releases all of that user's
		// locks. A null userName matches no rows, because SQL equality with NULL is never true.
		String query = "UPDATE XMII_PE_TMPLTS SET LOCKEDBY = ? WHERE LOCKEDBY = ?";
		JTAHandler trans = new JTAHandler();
		
		try {
			trans.begin();
			connection = XMIIDataSource.getConnection();
			pStmt = connection.prepareStatement(query);
			pStmt.setString(1, null);
			pStmt.setString(2, userName);
			result = pStmt.executeUpdate();
			trans.commit();
		} catch (ServiceLocatorException e) {
			trans.rollback();
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(connection, pStmt);
		}
		return result;
	}

	/**
	 * Set lockedBy field of all PE templates to be null.
	 * 
	 * @return update counts
	 * @throws SQLException
	 */
	public static int initialPETemplates() throws SQLException {
		Connection connection = null;
		PreparedStatement pStmt = null;
		// With no WHERE clause, this clears locks on all templates, whoever holds them.
		String query = "UPDATE XMII_PE_TMPLTS SET LOCKEDBY = NULL";
		int result = -1;
		
		// Runs without a JTAHandler transaction. An SQLException from execution is not caught
		// here, so it propagates unlogged after finally closes the resources.
		try {
			connection = XMIIDataSource.getConnection();
			pStmt = connection.prepareStatement(query);
			result = pStmt.executeUpdate();
			// executeUpdate returns a row count of zero or more, so an update count of 0 is logged
			// as well.
			if (result > -1) {
				LOG.debug("Update count:" + result + " entries in XMII_PE_TMPLTS");
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(connection, pStmt);
		}
		
		return result;
	}

	/**
	 * Delete all columns and insert again when update the template, using JTAHandler
	 * @param peCols
	 * @param templateId
	 * @return
	 */
	public static int deleteAndInsertTemplate(List<PEColDefinition> peCols, long templateId) throws SQLException {
		// Replaces a template's columns by deleting all of its rows and then inserting the given
		// list, in one transaction. If an insert fails, the rollback restores the old columns.
		Connection conn = null;
		int result;
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			long rst = deletePEColDefsByTmpltId(templateId, conn);
			// A deletion count of 0, as for a template without columns, still goes on to the
			// insert.
			if (rst > -1) {
				result = insertPEColDef(peCols, conn);
			} else {
				result = -1;
			}
			trans.commit();
		} catch (ServiceLocatorException e) {
			trans.rollback();
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(conn, null);
		}
		return result;
	}

	/**
	 * Delete all columns of a template.
	 * @param templateId
	 * @return
	 * @throws SQLException
	 */
	public static long deletePEColDefsByTmpltId(long templateId) throws SQLException {
		// Runs the two-argument private overload of the same name in its own transaction; the
		// overloads differ only by the Connection parameter.
		Connection conn = null;
		long result;
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			result = deletePEColDefsByTmpltId(templateId, conn);
			trans.commit();
		} catch (ServiceLocatorException e) {
			trans.rollback();
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(conn, null);
		}
		return result;
	}

	/**
	 * Deletes a template's columns and then its row in one transaction. If the id has no template
	 * row, matching column rows are still deleted and the method returns 0.
	 */
	public static long deleteTemplateByTempltId(long templateId) throws SQLException {
		Connection conn = null;
		long result;
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			result = deletePEColDefsByTmpltId(templateId, conn);
			if (result > -1) {
				// The result is overwritten with the template delete count, so the number of
				// column rows deleted is not returned.
				result = deleteTemplateById(templateId, conn);
			} else {
				result = -1;
			}
			trans.commit();
		} catch (ServiceLocatorException e) {
			trans.rollback();
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(conn, null);
		}
		return result;
	}
}
