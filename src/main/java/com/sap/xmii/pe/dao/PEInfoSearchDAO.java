/*
 * Reads production event definitions from XMII_PE_INF and answers existence checks over the
 * template, column-definition, job and per-event data tables. Each static method gets its own
 * connection from XMIIDataSource, runs one prepared query and releases connection, statement and
 * result set in its finally block, so calls share no state besides the logger and need no set
 * order. Lookups that ask for detail call PETemplateSearchDAO once per row to add the template
 * name and column definitions. A ServiceLocatorException from the data source is rethrown as an
 * SQLException with its message appended, while an SQLException is logged and rethrown unchanged.
 */
package com.sap.xmii.pe.dao;

import com.sap.xmii.Illuminator.connectors.KPI.KPIUtils;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.pe.objects.PEColDefinition;
import com.sap.xmii.pe.objects.PEInfoDetail;
import com.sap.xmii.pe.objects.PETemplateInfo;
import com.sap.xmii.pe.util.ProductionEventUtil;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Data Access Object for production event info records (XMII_PE_INF) and related lookups. Connection problems are
 * reported to callers as SQLExceptions.
 */
public class PEInfoSearchDAO {

	private static Logger LOG = new Logger(PEInfoSearchDAO.class);

	/**
	 * Loads every event row, always with template detail. The list is created only when the first
	 * row arrives, so an empty table returns null rather than an empty list.
	 */
	public static List<PEInfoDetail> getAllPEInfoDetails() throws SQLException {
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		final String query =
				"SELECT ID, NAME, TABLENAME, TEMPLATEID, SERVERNAME, " + "CREATED, CREATEDBY, MODIFIED, MODIFIEDBY FROM XMII_PE_INF";
		List<PEInfoDetail> peInfos = null;

		try {
			connection = XMIIDataSource.getConnection();
			pStmt = connection.prepareStatement(query);
			rs = pStmt.executeQuery();

			while (rs.next()) {
				PEInfoDetail peInfoDetail = new PEInfoDetail();
				if (peInfos == null) {
					peInfos = new ArrayList<PEInfoDetail>();
				}
				peInfoDetail.setId(rs.getLong(1));
				peInfoDetail.setPeName(rs.getString(2));
				peInfoDetail.setTableName(rs.getString(3));
				peInfoDetail.setTemplateId(rs.getLong(4));
				peInfoDetail.setServerName(rs.getString(5));
				peInfoDetail.setCreated(rs.getTimestamp(6));
				peInfoDetail.setCreatedBy(rs.getString(7));
				peInfoDetail.setModified(rs.getTimestamp(8));
				peInfoDetail.setModifiedBy(rs.getString(9));

				// Runs one extra template lookup per event row, so loading N events costs N+1
				// queries. The template is read by the same TEMPLATEID stored on the line above.
				PETemplateInfo templateInfo = PETemplateSearchDAO.getPETemplateById(rs.getLong(4));
				peInfoDetail.setTemplateName(templateInfo.getName());
				peInfoDetail.setPeCols(templateInfo.getPeColDef());

				peInfos.add(peInfoDetail);
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} catch (Throwable e) {
			LOG.error(e.getMessage(), e);
			return peInfos;
		} finally {
			XMIIDataSource.close(connection, pStmt, rs);
		}
		return peInfos;
	}

	/**
	 * Looks up an event by exact name. Returns null when no row matches. If several rows match,
	 * each overwrites the last, so the last row read is returned. The template name and columns
	 * are filled only when getDetail is true.
	 */
	public static PEInfoDetail getPEInfoDetailByName(final String peName, boolean getDetail) throws SQLException {
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		final String query = "SELECT ID, NAME, TABLENAME, TEMPLATEID, SERVERNAME FROM XMII_PE_INF WHERE NAME = ? ";
		PEInfoDetail peInfoDetail = null;
		try {
			connection = XMIIDataSource.getConnection();
			pStmt = connection.prepareStatement(query);
			pStmt.setString(1, peName);
			rs = pStmt.executeQuery();

			while (rs.next()) {
				peInfoDetail = new PEInfoDetail();
				peInfoDetail.setId(rs.getLong(1));
				peInfoDetail.setPeName(rs.getString(2));
				peInfoDetail.setTableName(rs.getString(3));
				peInfoDetail.setTemplateId(rs.getLong(4));
				peInfoDetail.setServerName(rs.getString(5));

				if (getDetail) {
					PETemplateInfo templateInfo = PETemplateSearchDAO.getPETemplateById(rs.getLong(4));
					peInfoDetail.setTemplateName(templateInfo.getName());
					peInfoDetail.setPeCols(templateInfo.getPeColDef());
				}

			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(connection, pStmt, rs);
		}
		return peInfoDetail;
	}

	/**
	 * Always loads the event with detail so that its column definitions come from the template.
	 */
	public static List<PEColDefinition> getPEColumnMapByPEInfoId(final long peInfoId) throws SQLException {
		try {
			PEInfoDetail peInfo = getPEInfoDetailByPEInfoId(peInfoId, true);
			return peInfo.getPeCols();
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Works like the name lookup but matches on ID. Returns null when the ID is absent, and
	 * template fields stay unset unless getDetail is true.
	 */
	public static PEInfoDetail getPEInfoDetailByPEInfoId(final long peInfoId, boolean getDetail) throws SQLException {
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		final String query = "SELECT ID, NAME, TABLENAME, TEMPLATEID, SERVERNAME FROM XMII_PE_INF WHERE ID = ? ";
		PEInfoDetail peInfoDetail = null;

		try {
			connection = XMIIDataSource.getConnection();
			pStmt = connection.prepareStatement(query);
			pStmt.setLong(1, peInfoId);
			rs = pStmt.executeQuery();

			while (rs.next()) {
				peInfoDetail = new PEInfoDetail();
				peInfoDetail.setId(rs.getLong(1));
				peInfoDetail.setPeName(rs.getString(2));
				peInfoDetail.setTableName(rs.getString(3));
				peInfoDetail.setTemplateId(rs.getLong(4));
				peInfoDetail.setServerName(rs.getString(5));

				if (getDetail) {
					PETemplateInfo templateInfo = PETemplateSearchDAO.getPETemplateById(rs.getLong(4));
					peInfoDetail.setTemplateName(templateInfo.getName());
					peInfoDetail.setPeCols(templateInfo.getPeColDef());
				}
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(connection, pStmt, rs);
		}
		return peInfoDetail;
	}

	/**
	 * COUNT(*) always yields one row. Any count above zero, for example 3 events sharing template
	 * 7, marks the template as used.
	 */
	public static boolean checkIsTemplateUsed(final long templateId) throws SQLException {
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		boolean isTmpltUsed = false;

		final String query = "SELECT COUNT(*) FROM XMII_PE_INF WHERE TEMPLATEID = ?";

		try {
			connection = XMIIDataSource.getConnection();
			pStmt = connection.prepareStatement(query);
			pStmt.setLong(1, templateId);
			rs = pStmt.executeQuery();
			if (rs.next()) {
				long count = rs.getLong(1);
				if (count > 0) {
					isTmpltUsed = true;
				}
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(connection, pStmt, rs);
		}

		return isTmpltUsed;
	}

	/**
	 * Reports whether the event's own data table holds at least one row. The table name cannot be
	 * bound as a parameter, so it is concatenated into the SQL after the isSqlInjection check.
	 */
	public static boolean checkIsPEDataExisted(final PEInfoDetail peInfoDetail) throws SQLException {
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		boolean isPEDataExisted = false;

		String query = "SELECT * FROM ";

		try {

			String tableName = peInfoDetail.getTableName();

			// The rejection is thrown inside the try, so the SQLException handler below logs it
			// before it reaches the caller.
			if (KPIUtils.isSqlInjection(tableName)) {
				throw new SQLException("INVALID_TABLE_NAME");
			}

			query = query.concat(tableName);

			connection = XMIIDataSource.getConnection();
			pStmt = connection.prepareStatement(query);
			// One row is enough to answer existence, so the driver is told to stop after it.
			pStmt.setMaxRows(1);
			rs = pStmt.executeQuery();

			if (rs.next()) {
				isPEDataExisted = true;
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(connection, pStmt, rs);
		}
		return isPEDataExisted;
	}

	/**
	 * Existence of a scheduled job is tested by matching the job's FILEPATH against the event
	 * name, not against a file path built from it.
	 */
	public static boolean checkIsPESchedulerExisted(final PEInfoDetail peInfoDetail) throws SQLException {
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		boolean isPESchedulerExisted = false;

		String query = "SELECT * FROM XMII_JOBS WHERE FILEPATH = ? ";

		try {

			connection = XMIIDataSource.getConnection();
			pStmt = connection.prepareStatement(query);
			pStmt.setString(1, peInfoDetail.getPeName());
			pStmt.setMaxRows(1);
			rs = pStmt.executeQuery();

			if (rs.next()) {
				isPESchedulerExisted = true;
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(connection, pStmt, rs);
		}
		return isPESchedulerExisted;
	}

	/**
	 * True when at least one template row has exactly this name. Only the first match is fetched.
	 */
	public static boolean checkIsPETmpltExisted(final String tmpltName) throws SQLException {
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		boolean isPETemplateExisted = false;

		String query = "SELECT * FROM XMII_PE_TMPLTS WHERE NAME = ? ";

		try {

			connection = XMIIDataSource.getConnection();
			pStmt = connection.prepareStatement(query);
			pStmt.setString(1, tmpltName);
			pStmt.setMaxRows(1);
			rs = pStmt.executeQuery();

			if (rs.next()) {
				isPETemplateExisted = true;
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(connection, pStmt, rs);
		}
		return isPETemplateExisted;
	}

	/**
	 * Matches on both column name and template, so the same column name under another template
	 * does not count.
	 */
	public static boolean checkIsPEColExisted(final String colName, final long templateId) throws SQLException {
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		boolean isPEColExisted = false;

		String query = "SELECT * FROM XMII_PE_COL_DEFINE WHERE COLUMNNAME = ? AND TEMPLATEID = ?";

		try {

			connection = XMIIDataSource.getConnection();
			pStmt = connection.prepareStatement(query);
			pStmt.setString(1, colName);
			pStmt.setLong(2, templateId);
			pStmt.setMaxRows(1);
			rs = pStmt.executeQuery();

			if (rs.next()) {
				isPEColExisted = true;
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(connection, pStmt, rs);
		}
		return isPEColExisted;
	}

	/**
	 * Lists the distinct target tables used by a template's columns. The list is created before
	 * reading, so no matching rows gives an empty list, not null. The ServiceLocatorException path
	 * throws before this point.
	 */
	public static List<String> getTargetTableByTemplateId(final long templateId) throws SQLException {
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		List<String> targetTableList = null;

		String query = "SELECT DISTINCT TARGETTABLE FROM XMII_PE_COL_DEFINE WHERE TEMPLATEID = ?";

		try {

			connection = XMIIDataSource.getConnection();
			pStmt = connection.prepareStatement(query);
			pStmt.setLong(1, templateId);
			rs = pStmt.executeQuery();

			targetTableList = new ArrayList<String>();
			while (rs.next()) {
				targetTableList.add(rs.getString(1));
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(connection, pStmt, rs);
		}
		return targetTableList;
	}

	/**
	 * Fetches at most 1000 rows of an event's data table, converted by ProductionEventUtil into
	 * one string map per row. The query text comes from buildPETableDataSearchQuery, and the
	 * binding below relies on its placeholder order.
	 */
	public static List<Map<String, String>> getPETableData(final PEInfoDetail peInfoDetail, Timestamp startTime, Timestamp endTime)
			throws SQLException {
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		List<Map<String, String>> result = null;

		try {
			String query = ProductionEventUtil.buildPETableDataSearchQuery(peInfoDetail, startTime, endTime);
			connection = XMIIDataSource.getConnection();
			pStmt = connection.prepareStatement(query);

			// Placeholder indexes follow which bounds are present. Both bounds give start=1 and
			// end=2. Only start gives start=1. Only end gives end=1. Neither bound binds nothing.
			if (startTime != null) {
				pStmt.setTimestamp(1, startTime);
				if (endTime != null) {
					pStmt.setTimestamp(2, endTime);
				}
			} else if (endTime != null) {
				pStmt.setTimestamp(1, endTime);
			}

			// Caps the result at 1000 rows whatever the time range matches.
			pStmt.setMaxRows(1000);
			rs = pStmt.executeQuery();
			result = ProductionEventUtil.buildPETableDataResult(rs);
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(connection, pStmt, rs);
		}
		return result;
	}

	/**
	 * Reads the TIME_ZONE value from the first row of the given event table. Returns null when the
	 * table is empty.
	 */
	public static String getPETimezoneByName(final String peTableName) throws SQLException {
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;

		String timeZoneId = null;

		// The query string is assembled before the check, but it is executed only after the check
		// passes.
		String query = "SELECT TIME_ZONE FROM " + peTableName;

		try {
			// the table name is concatenated into the query, so reject anything that looks like injected SQL
			if (peTableName != null && KPIUtils.isSqlInjection(peTableName)) {
				throw new SQLException("INVALID_TABLE_NAME");
			}

			connection = XMIIDataSource.getConnection();
			pStmt = connection.prepareStatement(query);
			pStmt.setMaxRows(1);
			rs = pStmt.executeQuery();

			// Only the first row's zone is used, because one zone per table is expected and max
			// rows is set to 1.
			if (rs.next()) {
				timeZoneId = rs.getString(1);
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(connection, pStmt, rs);
		}
		return timeZoneId;
	}
}
