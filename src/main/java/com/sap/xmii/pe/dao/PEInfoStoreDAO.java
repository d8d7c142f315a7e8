/*
 * Stores PE definitions in XMII_PE_INF and fills each definition's data table with rows read from
 * a remote server. The create, update and delete methods each take an XMIIDataSource connection
 * inside their own JTAHandler transaction and stamp the logged-in user and the current time on the
 * row. storeData runs the generated query on the remote connection, builds one INSERT for the
 * local table from the result set's columns, and passes each row to a copier for its template.
 * Each copier binds the values at the same parameter indexes, appends calendar columns and a
 * sequence ID, and cuts rows that cross an hour boundary into hourly pieces through
 * addRestStmtReTime and addInsertRowReTime, all on that one prepared statement.
 */
package com.sap.xmii.pe.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.security.api.UMFactory;
import com.sap.sql.NativeSQLAccess;
import com.sap.xmii.Illuminator.connectors.KPI.KPIUtils;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.mdo.dao.MDODBUtils;
import com.sap.xmii.pe.core.ProductEventEngine;
import com.sap.xmii.pe.objects.PEColDefinition;
import com.sap.xmii.pe.objects.PEInfoDetail;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.util.PICAnalysisUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class PEInfoStoreDAO {

	/**
	 * One static logger shared by every method; errors are logged here and then rethrown, so
	 * callers still see each failure.
	 */
	private static Logger LOG = new Logger(PEInfoSearchDAO.class);

	/**
	 * Inserts a new definition row and returns its ID from the PE info sequence. The insert and
	 * both sequence draws run in one transaction, and any SQLException rolls it back before it is
	 * rethrown.
	 */
	public static long createPEInfoDetail(PEInfoDetail peInfo) throws SQLException {
		Connection conn = null;
		PreparedStatement pStmt = null;
		String query = "INSERT INTO XMII_PE_INF (ID, NAME, TABLENAME, TEMPLATEID, SERVERNAME, CREATED, CREATEDBY, MODIFIED, MODIFIEDBY) VALUES (?,?,?,?,?,?,?,?,?)";
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			// The ID is drawn before the statement is prepared because it is both bound as column
			// ID and returned to the caller.
			long peInfoId = SequenceDAO.next(conn, SequenceDAO.PEINFOID_SEQUENCE);
			pStmt = conn.prepareStatement(query);
			pStmt.setLong(1, peInfoId);
			pStmt.setString(2, peInfo.getPeName());
			// When the detail carries no table name, one is made from the table sequence; for
			// example, a draw of 42 gives MIIG_P42. That name is written only to the row and is
			// not set on peInfo, so a caller who needs it has to read the row back.
			if (!StringUtil.isEmpty(peInfo.getTableName())) {
				pStmt.setString(3, peInfo.getTableName());
			} else {
				String tbName = "MIIG_P"
						+ SequenceDAO.next(conn, SequenceDAO.PETABLEID_SEQUENCE);
				pStmt.setString(3, tbName);
			}
			// Parameters are bound out of order (TEMPLATEID is set last), which JDBC allows
			// because each call names its index.
			pStmt.setString(5, peInfo.getServerName());
			// CREATED and MODIFIED each get their own clock read, so on a new row they can differ
			// by a few milliseconds.
			pStmt.setTimestamp(6, new Timestamp((new java.util.Date()).getTime()));
			// CREATEDBY and MODIFIEDBY both take the unique name of the user logged in on this
			// thread.
			pStmt.setString(7, UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
			pStmt.setTimestamp(8, new Timestamp((new java.util.Date()).getTime()));
			pStmt.setString(9, UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
			pStmt.setLong(4, peInfo.getTemplateId());
			pStmt.executeUpdate();
			trans.commit();
			return peInfoId;
		} catch (ServiceLocatorException e) {
			trans.rollback();
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(conn, pStmt);
		}
	}

	/**
	 * Overwrites NAME, TABLENAME, TEMPLATEID and SERVERNAME of the row with the detail's ID, so
	 * the caller must pass a fully filled detail. It returns the update count, which is 0 when no
	 * row has that ID.
	 */
	public static int updatePEInfoDetailById(PEInfoDetail peInfo) throws SQLException {
		Connection conn = null;
		PreparedStatement pStmt = null;
		String query = "UPDATE XMII_PE_INF SET NAME = ?, TABLENAME = ?, TEMPLATEID = ?, SERVERNAME = ?, MODIFIED = ?, MODIFIEDBY = ? WHERE ID = ?";
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			pStmt = conn.prepareStatement(query);
			pStmt.setString(1, peInfo.getPeName());
			pStmt.setString(2, peInfo.getTableName());
			pStmt.setLong(3, peInfo.getTemplateId());
			pStmt.setString(4, peInfo.getServerName());
			pStmt.setTimestamp(5, new Timestamp((new java.util.Date()).getTime()));
			pStmt.setString(6, UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
			pStmt.setLong(7, peInfo.getId());
			int rs = pStmt.executeUpdate();
			trans.commit();
			return rs;
		} catch (ServiceLocatorException e) {
			trans.rollback();
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(conn, pStmt);
		}
	}

	/**
	 * Same update keyed by NAME instead of ID: the name itself cannot change here, and every row
	 * sharing that name gets the same values. The returned count tells how many rows matched.
	 */
	public static int updatePEInfoDetailByName(PEInfoDetail peInfo) throws SQLException {
		Connection conn = null;
		PreparedStatement pStmt = null;
		String query = "UPDATE XMII_PE_INF SET TABLENAME = ?, TEMPLATEID = ?, SERVERNAME = ?, MODIFIED = ?, MODIFIEDBY = ? WHERE NAME = ?";
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			pStmt = conn.prepareStatement(query);
			pStmt.setString(1, peInfo.getTableName());
			pStmt.setLong(2, peInfo.getTemplateId());
			pStmt.setString(3, peInfo.getServerName());
			pStmt.setTimestamp(4, new Timestamp((new java.util.Date()).getTime()));
			pStmt.setString(5, UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
			pStmt.setString(6, peInfo.getPeName());
			int rs = pStmt.executeUpdate();
			trans.commit();
			return rs;
		} catch (ServiceLocatorException e) {
			trans.rollback();
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(conn, pStmt);
		}
	}

	/**
	 * Deletes a definition together with its data table and its scheduler job, all inside one
	 * transaction. The table name and PE name come from the passed detail rather than from the
	 * deleted row, so they must match what is stored.
	 */
	public static int deletePEDefDetailById(PEInfoDetail peInfoDetail) throws SQLException {
		Connection conn = null;
		PreparedStatement pStmt = null;
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			int rs = deletePEInfoById(peInfoDetail.getId(), conn, pStmt);
			// The table and job are removed only when exactly one row was deleted. With 0 rows
			// nothing is dropped, and 0 is returned.
			if (rs == 1) {
				dropPETableByName(peInfoDetail.getTableName(), conn);
				dropPEScheduerJob(peInfoDetail.getPeName(), conn);
			}
			trans.commit();
			return rs;
		} catch (ServiceLocatorException e) {
			trans.rollback();
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(conn, pStmt);
		}

	}

	/**
	 * Deletes the XMII_PE_INF row by ID on the caller's connection and returns the count. It
	 * neither begins nor ends a transaction; that is left to the caller.
	 */
	private static int deletePEInfoById(long peInfoId, Connection conn, PreparedStatement pStmt) throws SQLException {
		String query = "DELETE FROM XMII_PE_INF WHERE ID = ?";
		try {
			pStmt = conn.prepareStatement(query);
			pStmt.setLong(1, peInfoId);
			return pStmt.executeUpdate();
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		}

	}

	/**
	 * Drops a data table, then removes that table's entry from BC_DDDBTABLERT on the same
	 * connection, and returns the DROP statement's update count.
	 */
	private static int dropPETableByName(String name, Connection conn) throws SQLException {
		Statement stmt = null;
		PreparedStatement pStmt = null;
		boolean isSqlInj = false;
		// The table name has to be concatenated into the text because JDBC cannot bind an
		// identifier as a parameter; that is also why a native statement runs it.
		String query = "DROP TABLE " + name;
		try {
			stmt = NativeSQLAccess.createNativeStatement(conn);
			// The name is screened by KPIUtils.isSqlInjection before execution. On a hit, the
			// SQLException carries "SQL_INJECTION" as its reason and the query text as its
			// SQLState.
			isSqlInj = KPIUtils.isSqlInjection(name);
			if (isSqlInj) {
				throw new SQLException("SQL_INJECTION", query);
			}
			int rs = stmt.executeUpdate(query);
			String sql = "DELETE From BC_DDDBTABLERT where NAME = ?";
			pStmt = conn.prepareStatement(sql);
			// The entry is matched on the name upper-cased with Locale.ENGLISH, so the result does
			// not depend on the server's default locale (for example, Turkish dotted and dotless
			// i).
			pStmt.setString(1, name.toUpperCase(Locale.ENGLISH));
			pStmt.executeUpdate();
			return rs;
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(null, stmt, null);
			XMIIDataSource.close(null, pStmt, null);
		}
	}

	/**
	 * Removes every XMII_JOBS row whose FILEPATH equals the PE name and returns how many were
	 * deleted; 0 is not treated as an error.
	 */
	private static int dropPEScheduerJob(String peName, Connection conn) throws SQLException {
		PreparedStatement pStmt = null;
		String query = "DELETE FROM XMII_JOBS WHERE FILEPATH = ? ";
		try {
			pStmt = conn.prepareStatement(query);
			pStmt.setString(1, peName);
			return pStmt.executeUpdate();
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;

		} finally {
			XMIIDataSource.close(null, pStmt, null);
		}
	}

	/**
	 * Writes the pieces of a split row that follow the first one, which the caller has already
	 * bound and written. Example with start 10:20 and end 13:45 in tz: c1 becomes 11:00, two
	 * full-hour rows follow for 11:00 and 12:00, then a 45-minute row from the start of the 13:00
	 * hour to 13:45. It returns the end time of the last row written, or null if none was written.
	 */
	private static Timestamp addRestStmtReTime(Connection localConn, PreparedStatement localStmt, int startTimeIndex,
			int dateTimeIndex, int elapseTimeIndex, TimeZone tz, Timestamp startTime, Timestamp dateTime,
			long goneElapseTime, boolean batchFlag, Long templateID, int columnCount, Double insertDouble)
			throws SQLException {
		Timestamp lastAccuTime = null;
		long remainder = 0;
		// c1 is the first whole hour after startTime, in tz: add one hour, then zero the minutes,
		// seconds and milliseconds. For 10:20 this gives 11:00; for 10:00 exactly it gives 11:00
		// as well.
		Calendar c1 = Calendar.getInstance();
		c1.setTimeZone(tz);
		c1.setTimeInMillis(startTime.getTime());
		c1.add(Calendar.HOUR_OF_DAY, 1);
		c1.set(Calendar.MINUTE, 0);
		c1.set(Calendar.SECOND, 0);
		c1.set(Calendar.MILLISECOND, 0);

		long hourMill = 1000 * 60 * 60;
		// A given weight is the whole row's, so each split row stores its share by time.
		long span = dateTime.getTime() - startTime.getTime();
		Calendar c2 = Calendar.getInstance();
		c2.setTimeZone(tz);
		c2.setTimeInMillis(dateTime.getTime());
		// remainder is the part of the last hour that is not full. For an end of 13:45 against c1
		// at 11:00 it is 45 minutes; for an end exactly on the hour it is 0, so no partial row
		// follows. When the end lies before c1, the value is negative and the partial row is
		// skipped too.
		remainder = (c2.getTimeInMillis() - c1.getTimeInMillis()) % hourMill;
		// The loop runs when at least one full hour lies between c1 and the end.
		if (c2.getTimeInMillis() - c1.getTimeInMillis() >= hourMill) {
			// Number of whole hours between c1 and the end, rounded down; for 11:00 to 13:45 that
			// is 2.
			long rows = (c2.getTimeInMillis() - c1.getTimeInMillis()) / hourMill;
			for (int i = 0; i < rows; i++) {
				lastAccuTime = addInsertRowReTime(localConn, localStmt, c1, new Timestamp(c1.getTimeInMillis()),
						startTimeIndex, PICAnalysisUtil.getEndTimeForCurrentHour(c1.getTimeInMillis(), c1.getTimeZone()),
						dateTimeIndex, hourMill, elapseTimeIndex, batchFlag, templateID, columnCount,
						(null == insertDouble) ? null : insertDouble * hourMill / span);
				// Advancing c1 moves the calendar that addInsertRowReTime reads for the calendar
				// columns, so each row gets the hour it covers.
				c1.add(Calendar.HOUR_OF_DAY, 1);
			}
		}

		if (remainder > 0) {
			// The partial row starts where the helper places the start of the end time's hour.
			// After the loop, c1 stands in that same hour, so the calendar columns it supplies
			// still match.
			Timestamp newStartTime = PICAnalysisUtil.getStartTimeForCurrentHour(c2.getTimeInMillis(), c1.getTimeZone());
			if ((c2.getTimeInMillis() - newStartTime.getTime()) > 0) {
				lastAccuTime = addInsertRowReTime(localConn, localStmt, c1, newStartTime, startTimeIndex,
						new Timestamp(c2.getTimeInMillis()), dateTimeIndex, dateTime.getTime() - newStartTime.getTime(),
						elapseTimeIndex, batchFlag, templateID, columnCount,
						(null == insertDouble) ? null : insertDouble * (dateTime.getTime() - newStartTime.getTime()) / span);
			}
		}
		return lastAccuTime;
	}

	/**
	 * Rebinds only the time, elapsed (or weight) and calendar columns of the statement and writes
	 * one more row. Every other parameter keeps the value bound for the source row, because JDBC
	 * parameters stay set until they are changed, so each split row repeats the copied source
	 * columns. The trailing offsets have to match the column list that generateInsertQuery built
	 * for the template.
	 */
	private static Timestamp addInsertRowReTime(Connection localConn, PreparedStatement localStmt,
			Calendar startCalendar, Timestamp startTime, int startTimeIndex, Timestamp endTime, int dateTimeIndex,
			long elapseTime, int elapseTimeIndex, boolean batchFlag, Long templateID, int columnCount,
			Double insertDouble) throws SQLException {
		// In the ME order history layout, columnCount+1 holds the derived STARTTIME, which the
		// caller passes as startTimeIndex, so the calendar columns begin at +2 and the ID lands at
		// +8.
		if (templateID.equals(ProductEventEngine.MEOrderHistoryTemplate)) {
			// Without a weight, the elapsed column gets the piece's length in milliseconds,
			// widened to double.
			localStmt.setDouble(elapseTimeIndex, (null != insertDouble) ? insertDouble : elapseTime);
			localStmt.setTimestamp(startTimeIndex, startTime);
			localStmt.setTimestamp(dateTimeIndex, endTime);
			localStmt.setInt(columnCount + 2, startCalendar.get(Calendar.YEAR));
			int monthNum = startCalendar.get(Calendar.MONTH);
			// Calendar.MONTH is zero-based, so 0–2 maps to Q1; for example, May (4) gives Q2 and
			// is stored as month 5.
			if (0 <= monthNum && monthNum <= 2) {
				localStmt.setString(columnCount + 3, "Q1");
			} else if (3 <= monthNum && monthNum <= 5) {
				localStmt.setString(columnCount + 3, "Q2");
			} else if (6 <= monthNum && monthNum <= 8) {
				localStmt.setString(columnCount + 3, "Q3");
			} else {
				localStmt.setString(columnCount + 3, "Q4");
			}
			localStmt.setInt(columnCount + 4, monthNum + 1);
			// WEEK_OF_YEAR follows the calendar's locale rules for the first day of the week and
			// the minimal days in the first week, so the same date can get a different week number
			// under another default locale.
			localStmt.setInt(columnCount + 5, startCalendar.get(Calendar.WEEK_OF_YEAR));
			localStmt.setInt(columnCount + 6, startCalendar.get(Calendar.DAY_OF_MONTH));
			localStmt.setInt(columnCount + 7, startCalendar.get(Calendar.HOUR_OF_DAY));
			// Each piece draws its own ID from the data sequence; reusing the source row's ID
			// would give duplicates.
			Long dataId = SequenceDAO.next(localConn, SequenceDAO.PETABLEDATAID_SEQUENCE);
			localStmt.setLong(columnCount + 8, dataId);
		} else if (templateID.equals(ProductEventEngine.MEEquipmentStatusTemplate)) {
			localStmt.setDouble(elapseTimeIndex, (null != insertDouble) ? insertDouble : elapseTime);
			localStmt.setTimestamp(startTimeIndex, startTime);
			localStmt.setTimestamp(dateTimeIndex, endTime);
			localStmt.setInt(columnCount + 1, startCalendar.get(Calendar.YEAR));
			int monthNum = startCalendar.get(Calendar.MONTH);
			if (0 <= monthNum && monthNum <= 2) {
				localStmt.setString(columnCount + 2, "Q1");
			} else if (3 <= monthNum && monthNum <= 5) {
				localStmt.setString(columnCount + 2, "Q2");
			} else if (6 <= monthNum && monthNum <= 8) {
				localStmt.setString(columnCount + 2, "Q3");
			} else {
				localStmt.setString(columnCount + 2, "Q4");
			}
			localStmt.setInt(columnCount + 3, monthNum + 1);
			localStmt.setInt(columnCount + 4, startCalendar.get(Calendar.WEEK_OF_YEAR));
			localStmt.setInt(columnCount + 5, startCalendar.get(Calendar.DAY_OF_MONTH));
			localStmt.setInt(columnCount + 6, startCalendar.get(Calendar.HOUR_OF_DAY));
			Long dataId = SequenceDAO.next(localConn, SequenceDAO.PETABLEDATAID_SEQUENCE);
			localStmt.setLong(columnCount + 7, dataId);
		} else if (templateID.equals(ProductEventEngine.OEEOrderHistoryTemplate)) {
			localStmt.setDouble(elapseTimeIndex, (null != insertDouble) ? insertDouble : elapseTime);
			localStmt.setTimestamp(startTimeIndex, startTime);
			localStmt.setTimestamp(dateTimeIndex, endTime);
			localStmt.setInt(columnCount + 1, startCalendar.get(Calendar.YEAR));
			int monthNum = startCalendar.get(Calendar.MONTH);
			if (0 <= monthNum && monthNum <= 2) {
				localStmt.setString(columnCount + 2, "Q1");
			} else if (3 <= monthNum && monthNum <= 5) {
				localStmt.setString(columnCount + 2, "Q2");
			} else if (6 <= monthNum && monthNum <= 8) {
				localStmt.setString(columnCount + 2, "Q3");
			} else {
				localStmt.setString(columnCount + 2, "Q4");
			}
			localStmt.setInt(columnCount + 3, monthNum + 1);
			localStmt.setInt(columnCount + 4, startCalendar.get(Calendar.WEEK_OF_YEAR));
			localStmt.setInt(columnCount + 5, startCalendar.get(Calendar.DAY_OF_MONTH));
			localStmt.setInt(columnCount + 6, startCalendar.get(Calendar.HOUR_OF_DAY));
			// Only the OEE layout has the TIME_ZONE column, filled with the zone ID of the
			// calendar, which is tz as passed by the caller.
			localStmt.setString(columnCount + 7, startCalendar.getTimeZone().getID());
			Long dataId = SequenceDAO.next(localConn, SequenceDAO.PETABLEDATAID_SEQUENCE);
			localStmt.setLong(columnCount + 8, dataId);
		}

		// In batch mode the row is only queued; storeData sends the whole batch after the last
		// source row.
		if (batchFlag) {
			localStmt.addBatch();
		} else {
			localStmt.executeUpdate();
		}

		// A copy is returned so the caller's value does not share the Timestamp object that was
		// bound.
		return new Timestamp(endTime.getTime());
	}

	/**
	 * Copies up to rowCount rows for one definition from its remote server into its local table
	 * and returns the last accumulated time of the last row processed, or null when the query
	 * returns no rows. rowCount must not be null, because it is unboxed for setMaxRows. Remote
	 * connection failures surface as ServiceLocatorException, and SQL failures are wrapped in a
	 * new SQLException after the rollback.
	 */
	public static Timestamp storeData(PEInfoDetail peInfoDetail, User user, Timestamp endDate, Integer rowCount,
			int pageIndex, boolean largerFlag)
			throws SQLException, ServiceLocatorException, ParseException {
		Timestamp lastAccumulatedTime = null;
		Connection localConn = null;
		PreparedStatement localStmt = null;
		Connection remoteConn = null;
		PreparedStatement targetPreStatement = null;
		JTAHandler trans = new JTAHandler();
		ResultSet rs = null;
		// tz is only the default zone passed to the copiers; the OEE and ME order history copiers
		// replace it with a zone read from the row, and since Java passes references by value, the
		// replacement lasts only for that one row.
		TimeZone tz = TimeZone.getDefault();
		TimeZone utcTz = TimeZone.getTimeZone("UTC");
		Calendar cal = Calendar.getInstance();
		// The UTC calendar is used both to bind endDate and to read remote timestamps, so values
		// travel as UTC wall-clock times.
		cal.setTimeZone(utcTz);
		String serverName = peInfoDetail.getServerName();
		try {
			remoteConn = PEDataMappingDAO.getConnectorByName(serverName);
			Long templateId = peInfoDetail.getTemplateId();
			List<PEColDefinition> columnList = PETemplateSearchDAO.getPEColDefByTempID(templateId);
			String targetQuery = ProductEventEngine.generateQuery(columnList, peInfoDetail, endDate, templateId,
					rowCount, pageIndex, largerFlag);
			targetPreStatement = NativeSQLAccess.prepareNativeStatement(remoteConn, targetQuery);

			// endDate is bound as parameter 1 only when it is non-null and after the epoch;
			// otherwise nothing is bound.
			if (null != endDate && endDate.getTime() > 0) {
				targetPreStatement.setTimestamp(1, endDate, cal);
			}
			// setMaxRows caps the rows returned to rowCount, in addition to the rowCount and
			// pageIndex passed to generateQuery.
			targetPreStatement.setMaxRows(rowCount);
			rs = targetPreStatement.executeQuery();

			// The local transaction starts only after the remote query has run, so the remote read
			// is not part of it.
			trans.begin();
			localConn = XMIIDataSource.getConnection();
			boolean batchProcessing = MDODBUtils.checkIfConnectionSupportsBatchUpdates(localConn);
			// The INSERT is built once from the result set's metadata, and the same statement
			// serves every row. It works because each copier binds the source column i to
			// parameter i and appends the extra columns in the order this query lists them.
			String sqlQuery = generateInsertQuery(peInfoDetail, rs, templateId);
			localStmt = localConn.prepareStatement(sqlQuery);
			// lastAccumulatedTime is overwritten on every row, so the value returned comes from
			// the final row of the page.
			while (rs.next()) {
				if (templateId.equals(ProductEventEngine.MEOrderHistoryTemplate)) {
					lastAccumulatedTime = insertMEOrderHistoryReTime(rs, localStmt, tz, cal, localConn, batchProcessing);
				}
				if (templateId.equals(ProductEventEngine.MEEquipmentStatusTemplate)) {
					lastAccumulatedTime = insertMEEquipmentStatusReTime(rs, localStmt, tz, cal, localConn,
							batchProcessing);
				}
				if (templateId.equals(ProductEventEngine.OEEOrderHistoryTemplate)) {
					lastAccumulatedTime = insertOEEHistoryTemplate(rs, localStmt, tz, cal, localConn, batchProcessing);
				}
				// Template IDs above ThirdPartyTemplateIDMargin use the generic copier, which maps
				// types through the definition's column list.
				if (templateId > ProductEventEngine.ThirdPartyTemplateIDMargin) {
					lastAccumulatedTime = insert3rdReTime(columnList, peInfoDetail, rs, localStmt, tz, cal, localConn,
							batchProcessing);
				}
			}

			// The queued rows are sent together just before commit; a failure here rolls back the
			// whole page.
			if (batchProcessing) {
				localStmt.executeBatch();
			}

			trans.commit();

			return lastAccumulatedTime;
		} catch (SQLException e) {
			// A failed rollback is only logged, so that the original exception still reaches the
			// caller.
			if (null != trans) {
				try {
					trans.rollback();
				} catch (SQLException e1) {
					LOG.error("Rollback transaction error");
				}
			}
			LOG.error("Run PE table: " + peInfoDetail.getTableName() + " append error, accumulatedDate is:" + endDate
					+ " " + e.getMessage());
			LOG.error(e.getStackTrace());
			throw new SQLException(e);
		} catch (ServiceLocatorException e) {
			if (null != trans) {
				try {
					trans.rollback();
				} catch (SQLException e1) {
					LOG.error("Rollback transaction error");
				}
			}
			LOG.error("Run PE table: " + peInfoDetail.getTableName() + " append error, accumulatedDate is:" + endDate
					+ " " + e.getMessage());
			throw new ServiceLocatorException(e);
		} finally {
			// Both connections are released even on failure; the remote one goes back through
			// PEDataMappingDAO under the same server name it was opened with.
			XMIIDataSource.close(localConn, localStmt, null);
			PEDataMappingDAO.closeConnection(serverName, remoteConn);
		}
	}

	/**
	 * Copies one OEE row, splits it at the hour of START_TIMESTAMP when it spans hours, and
	 * appends the calendar columns, TIME_ZONE and ID. It returns END_TIMESTAMP, or the end of the
	 * last piece when the row was split; the result is null when END_TIMESTAMP is absent or null.
	 */
	private static Timestamp insertOEEHistoryTemplate(ResultSet rs, PreparedStatement localStmt, TimeZone tz,
			Calendar cal, Connection localConn, boolean batchProcessing) throws SQLException {
		Timestamp lastAccumlatedTime = null;
		Timestamp endDateTime = null;
		Timestamp startDateTime = null;
		Long elapseTime = null;
		int elapseTimeIndex = 0;
		int endDateTimeIndex = 0;
		int startTimeIndex = 0;
		Timestamp newEndTime = null;
		ResultSetMetaData rsMetaData = rs.getMetaData();
		int columnCount = rs.getMetaData().getColumnCount();
		int i;
		for (i = 1; i <= columnCount; i++) {
			String columnName = rsMetaData.getColumnName(i);
			int columnType = rsMetaData.getColumnType(i);
			switch (columnType) {
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGVARCHAR:
			case Types.VARCHAR:
				String tempString = rs.getString(i);
				localStmt.setString(i, tempString);
				// OEE_SERVER_TZ sets the zone used for the hour split and the calendar columns of
				// this row. TimeZone.getTimeZone gives GMT for an ID it does not know.
				if ("OEE_SERVER_TZ".equals(columnName)) {
					tz = TimeZone.getTimeZone(tempString);
				}
				break;
			case Types.BIT:
			case Types.BOOLEAN:
				Boolean tempBoolean = rs.getBoolean(i);
				localStmt.setBoolean(i, tempBoolean);
				break;
			case Types.TINYINT:
				Byte tempByte = rs.getByte(i);
				localStmt.setByte(i, tempByte);
				break;
			case Types.BIGINT:
			case Types.NUMERIC:
			case Types.DECIMAL:
				Long tempLong = rs.getLong(i);
				localStmt.setLong(i, tempLong);
				if ("DURATION".equals(columnName)) {
					// DURATION is read as seconds and kept in milliseconds, for example 90 becomes
					// 90,000.
					elapseTime = tempLong * 1000L;
					elapseTimeIndex = i;
				}
				break;
			case Types.INTEGER:
				int tempInt = rs.getInt(i);
				localStmt.setInt(i, tempInt);
				break;
			case Types.FLOAT:
				Float tempFloat = rs.getFloat(i);
				localStmt.setFloat(i, tempFloat);
			case Types.DOUBLE:
				Double tempDouble = rs.getDouble(i);
				localStmt.setDouble(i, tempDouble);
				break;
			case Types.DATE:
				Date tempDate = rs.getDate(i);
				localStmt.setDate(i, tempDate);
				break;
			case Types.TIME:
				Time tempTime = rs.getTime(i);
				localStmt.setTime(i, tempTime);
				break;
			case Types.TIMESTAMP:
				Timestamp tempTimestamp = rs.getTimestamp(i, cal);
				localStmt.setTimestamp(i, tempTimestamp);
				if ("END_TIMESTAMP".equals(columnName)) {
					endDateTime = tempTimestamp;
					if (null != endDateTime) {
						lastAccumlatedTime = new Timestamp(endDateTime.getTime());
					}
					endDateTimeIndex = i;
				}
				if ("START_TIMESTAMP".equals(columnName)) {
					startDateTime = tempTimestamp;
					startTimeIndex = i;
				}
				break;
			default:
				break;
			}
		}
		// generate new data to satisfy time range
		Timestamp startTime = null;
		Timestamp endTime = null;
		if (null != endDateTime) {
			endTime = new Timestamp(endDateTime.getTime());
		}
		if (null != startDateTime) {
			startTime = new Timestamp(startDateTime.getTime());
		}

		// When START_TIMESTAMP is missing or null, c keeps the current time, so the calendar
		// columns come from the clock.
		Calendar c = Calendar.getInstance();
		c.setTimeZone(tz);
		if (null != startTime) {
			c.setTimeInMillis(startTime.getTime());
		}

		Calendar c2 = Calendar.getInstance();
		c2.setTimeZone(tz);
		if (null != endTime) {
			c2.setTimeInMillis(endTime.getTime());
		}
		boolean isNeedSplit;
		// A row needs splitting when its start and end fall in different clock hours in tz,
		// comparing year, month, day and hour.
		if (c.get(Calendar.HOUR_OF_DAY) == c2.get(Calendar.HOUR_OF_DAY)
				&& c.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH)
				&& c.get(Calendar.MONTH) == c2.get(Calendar.MONTH) && c.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) {
			isNeedSplit = false;
		} else {
			isNeedSplit = true;
		}
		// A row shorter than one hour that ends exactly on the hour stays whole; for example,
		// 10:20–11:00 belongs entirely to hour 10.
		if (null != endDateTime && null != startDateTime
				&& (3600000L > (endDateTime.getTime() - startDateTime.getTime()))
				&& ((0 == c2.get(Calendar.MINUTE)) && (0 == c2.get(Calendar.SECOND))
						&& (0 == c2.get(Calendar.MILLISECOND)))) {
			isNeedSplit = false;
		}

		if (isNeedSplit) {
			// For a split, the first row is cut at the end of the start hour as the helper gives
			// it, and its elapsed column is set to that piece's length in milliseconds.
			newEndTime = PICAnalysisUtil.getEndTimeForCurrentHour(c.getTimeInMillis(), c.getTimeZone());
			localStmt.setTimestamp(endDateTimeIndex, newEndTime);
			if (null != startTime) {
				localStmt.setLong(elapseTimeIndex, newEndTime.getTime() - startTime.getTime());
			}
		}

		// insert not exist column

		// KPI_YEAR

		localStmt.setInt(i++, c.get(Calendar.YEAR));

		// KPI_QUARTER
		int monthNum = c.get(Calendar.MONTH);
		// The calendar columns always describe the start hour in tz, whether or not the row was
		// split.
		if (0 <= monthNum && monthNum <= 2) {
			localStmt.setString(i++, "Q1");
		} else if (3 <= monthNum && monthNum <= 5) {
			localStmt.setString(i++, "Q2");
		} else if (6 <= monthNum && monthNum <= 8) {
			localStmt.setString(i++, "Q3");
		} else {
			localStmt.setString(i++, "Q4");
		}

		// KPI_MONTH
		localStmt.setInt(i++, monthNum + 1);

		// KPI_WEEK
		localStmt.setInt(i++, c.get(Calendar.WEEK_OF_YEAR));

		// KPI_DAY
		localStmt.setInt(i++, c.get(Calendar.DAY_OF_MONTH));

		// KPI_HOUR
		localStmt.setInt(i++, c.get(Calendar.HOUR_OF_DAY));

		// TIME_ZONE
		localStmt.setString(i++, tz.getID());

		// ID
		Long dataId = SequenceDAO.next(localConn, SequenceDAO.PETABLEDATAID_SEQUENCE);
		// The ID is the last parameter of the OEE insert, at columnCount+8.
		localStmt.setLong(i++, dataId);

		// The first piece is written before the remaining pieces, so ID order follows time order
		// within one source row.
		if (batchProcessing) {
			localStmt.addBatch();
		} else {
			localStmt.executeUpdate();
		}

		// The remaining pieces carry no weight, so each one stores its own length in milliseconds
		// in the elapsed column.
		if (isNeedSplit && null != endTime && null != startTime) {
			lastAccumlatedTime = addRestStmtReTime(localConn, localStmt, startTimeIndex, endDateTimeIndex,
					elapseTimeIndex, tz, startTime, endTime, newEndTime.getTime() - startTime.getTime(), batchProcessing,
					ProductEventEngine.OEEOrderHistoryTemplate, columnCount, null);
		}

		// Without a split this is still the unmodified END_TIMESTAMP.
		return lastAccumlatedTime;
	}

	/**
	 * Copies one row for a template above the third-party margin, converting each value to the
	 * local column type from the column definitions. Split handling works only when definitions
	 * for STARTTIME, ENDTIME and a weight column are all present. The row's weight is shared among
	 * the hourly pieces in proportion to their time, and the method returns the end time of the
	 * row or of its last piece.
	 */
	private static Timestamp insert3rdReTime(List<PEColDefinition> columnList, PEInfoDetail peInfoDetail, ResultSet rs,
			PreparedStatement localStmt, TimeZone tz, Calendar cal, Connection localConn, boolean batchProcessing)
			throws SQLException {
		String startDateTimeTargetCol = null;
		String endDateTimeTargetCol = null;
		String weightTargetColumn = null;
		Timestamp lastAccuTime = null;
		Timestamp startDateTime = null;
		Timestamp endDateTime = null;
		int startDateTimeIndex = 0;
		int weightValueIndex = 0;
		int endDateTimeIndex = 0;
		Double weightValueDouble = 0D;
		// The definitions name the remote columns through getTargetCol; when several match, the
		// last match wins.
		for (PEColDefinition def : columnList) {
			if ("STARTTIME".equals(def.getColumnName())) {
				startDateTimeTargetCol = def.getTargetCol();
			}
			if ("ENDTIME".equals(def.getColumnName())) {
				endDateTimeTargetCol = def.getTargetCol();
			}
			if ("T".equals(def.getIsWeight())) {
				weightTargetColumn = def.getTargetCol();
			}
		}

		boolean canSplit = false;
		// Without all three mappings the row is copied whole, whatever hours it spans.
		if (null != startDateTimeTargetCol && null != endDateTimeTargetCol && null != weightTargetColumn) {
			canSplit = true;
		}
		boolean isNeedSplit = false;
		Timestamp newEndTime = null;
		ResultSetMetaData rsMetaData = rs.getMetaData();
		int columnCount = rs.getMetaData().getColumnCount();
		int i;
		for (i = 1; i <= columnCount; i++) {
			String columnName = rsMetaData.getColumnName(i);
			int columnType = rsMetaData.getColumnType(i);
			// 0 means the remote column has no definition, and such a value is then left unbound.
			int localColumnType = findLocalColumnTypeByRemoteName(columnList, columnName);
			switch (columnType) {
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGVARCHAR:
			case Types.VARCHAR:
				String tempString = rs.getString(i);
				setParameterByLocalColumnType(localStmt, i, tempString, localColumnType);
				break;
			case Types.BIT:
			case Types.BOOLEAN:
				Boolean tempBoolean = rs.getBoolean(i);
				setParameterByLocalColumnType(localStmt, i, tempBoolean, localColumnType);
				break;
			case Types.TINYINT:
				Byte tempByte = rs.getByte(i);
				setParameterByLocalColumnType(localStmt, i, tempByte, localColumnType);
				if ((null != weightTargetColumn) && weightTargetColumn.equals(columnName)) {
					weightValueIndex = i;
					weightValueDouble = tempByte.doubleValue();
				}
				break;
			case Types.BIGINT:
				Long tempLong = rs.getLong(i);
				setParameterByLocalColumnType(localStmt, i, tempLong, localColumnType);
				if ((null != weightTargetColumn) && weightTargetColumn.equals(columnName)) {
					weightValueIndex = i;
					weightValueDouble = tempLong.doubleValue();
				}
				break;
			case Types.FLOAT:
				Float tempFloat = rs.getFloat(i);
				setParameterByLocalColumnType(localStmt, i, tempFloat, localColumnType);
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.DOUBLE:
				Double tempDouble = rs.getDouble(i);
				setParameterByLocalColumnType(localStmt, i, tempDouble, localColumnType);
				if ((null != weightTargetColumn) && weightTargetColumn.equals(columnName)) {
					weightValueIndex = i;
					weightValueDouble = tempDouble;
				}
				break;
			case Types.INTEGER:
				int tempInt = rs.getInt(i);
				setParameterByLocalColumnType(localStmt, i, tempInt, localColumnType);
				if ((null != weightTargetColumn) && weightTargetColumn.equals(columnName)) {
					weightValueIndex = i;
					weightValueDouble = Double.valueOf(tempInt);
				}
				break;
			case Types.SMALLINT:
				Short tempShort = rs.getShort(i);
				setParameterByLocalColumnType(localStmt, i, tempShort, localColumnType);
				if ((null != weightTargetColumn) && weightTargetColumn.equals(columnName)) {
					weightValueIndex = i;
					weightValueDouble = tempShort.doubleValue();
				}
				break;
			case Types.DATE:
				Date tempDate = rs.getDate(i);
				setParameterByLocalColumnType(localStmt, i, tempDate, localColumnType);
				break;
			case Types.TIME:
				Time tempTime = rs.getTime(i);
				setParameterByLocalColumnType(localStmt, i, tempTime, localColumnType);
				break;
			case Types.TIMESTAMP:
				Timestamp tempTimestamp = rs.getTimestamp(i, cal);
				setParameterByLocalColumnType(localStmt, i, tempTimestamp, localColumnType);
				if ((null != endDateTimeTargetCol) && endDateTimeTargetCol.equals(columnName)) {
					endDateTime = tempTimestamp;
					endDateTimeIndex = i;
					lastAccuTime = endDateTime;
				}
				if ((null != startDateTimeTargetCol) && startDateTimeTargetCol.equals(columnName)) {
					startDateTime = tempTimestamp;
					startDateTimeIndex = i;
				}
				break;
			default:
				// Unlike the fixed templates, which skip unknown types, an unsupported remote type
				// fails the whole page here.
				throw new SQLException("METHOD_NOT_IMPLEMENTED");
			}
		}
		// generate new data to satisfy time range
		Calendar c = Calendar.getInstance();
		c.setTimeZone(tz);
		if (null != startDateTime) {
			c.setTimeInMillis(startDateTime.getTime());
		}
		Calendar c2 = Calendar.getInstance();
		c2.setTimeZone(tz);
		if (null != endDateTime) {
			c2.setTimeInMillis(endDateTime.getTime());
		}

		if (canSplit) {
			if (null != startDateTime && null != endDateTime) {
				if (c.get(Calendar.HOUR_OF_DAY) == c2.get(Calendar.HOUR_OF_DAY)
						&& c.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH)
						&& c.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
						&& c.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) {
					isNeedSplit = false;
				} else {
					isNeedSplit = true;
				}
			} else {
				isNeedSplit = false;
			}
		}

		// Here a span of up to and including one hour that ends on the hour stays whole, so
		// 10:00–11:00 is one row; the other copiers require strictly less than an hour.
		if (isNeedSplit && (3600000L >= (endDateTime.getTime() - startDateTime.getTime()))
				&& ((0 == c2.get(Calendar.MINUTE)) && (0 == c2.get(Calendar.SECOND))
						&& (0 == c2.get(Calendar.MILLISECOND)))) {
			isNeedSplit = false;
		}

		Double insrtDouble = weightValueDouble;
		if (isNeedSplit) {
			newEndTime = PICAnalysisUtil.getEndTimeForCurrentHour(c.getTimeInMillis(), c.getTimeZone());
			// The first piece gets the weight times its share of the span: weight 10 over
			// 10:20–13:45 with the cut at 11:00 gives about 10 × 40 / 205 ≈ 1.95.
			insrtDouble = weightValueDouble * (newEndTime.getTime() - startDateTime.getTime())
					/ (endDateTime.getTime() - startDateTime.getTime());
			localStmt.setTimestamp(endDateTimeIndex, newEndTime);
			localStmt.setDouble(weightValueIndex, insrtDouble);
		}

		// insert not exist column

		// KPI_YEAR

		localStmt.setInt(i++, c.get(Calendar.YEAR));

		// KPI_QUARTER
		int monthNum = c.get(Calendar.MONTH);
		if (0 <= monthNum && monthNum <= 2) {
			localStmt.setString(i++, "Q1");
		} else if (3 <= monthNum && monthNum <= 5) {
			localStmt.setString(i++, "Q2");
		} else if (6 <= monthNum && monthNum <= 8) {
			localStmt.setString(i++, "Q3");
		} else {
			localStmt.setString(i++, "Q4");
		}

		// KPI_MONTH
		localStmt.setInt(i++, monthNum + 1);

		// KPI_WEEK
		localStmt.setInt(i++, c.get(Calendar.WEEK_OF_YEAR));

		// KPI_DAY
		localStmt.setInt(i++, c.get(Calendar.DAY_OF_MONTH));

		// KPI_HOUR
		localStmt.setInt(i++, c.get(Calendar.HOUR_OF_DAY));

		// ID
		Long dataId = SequenceDAO.next(localConn, SequenceDAO.PETABLEDATAID_SEQUENCE);
		localStmt.setLong(i++, dataId);

		if (batchProcessing) {
			localStmt.addBatch();
		} else {
			localStmt.executeUpdate();
		}

		if (isNeedSplit) {
			// Passes the equipment-status template so the split rows use the +1..+7 trailing
			// layout that the generic insert query has. The row's whole weight is passed, and each
			// split row gets its share by time.
			lastAccuTime = addRestStmtReTime(localConn, localStmt, startDateTimeIndex, endDateTimeIndex,
					weightValueIndex, tz, startDateTime, endDateTime, newEndTime.getTime() - startDateTime.getTime(),
					batchProcessing, ProductEventEngine.MEEquipmentStatusTemplate, columnCount, weightValueDouble);
		}

		// lastAccuTime is the ENDTIME column's value, or the end of the last piece after a split.
		return lastAccuTime;
	}

	/**
	 * Binds a value by the local column type. NUMERIC goes through its string form into a double,
	 * and VARCHAR takes the string form. The other types that a PE column takes
	 * (ProductionEventUtil.getDataTypeByName) are handed to the driver with that type, which
	 * converts the value. The 0 returned for an unmapped column binds nothing.
	 */
	private static void setParameterByLocalColumnType(PreparedStatement localStmt, int i, Object tempObject,
			int localColumnType) throws SQLException {
		switch (localColumnType) {
		case Types.NUMERIC:
			// NUMERIC goes through the value's text form, so a Long 5 becomes 5.0, while text that
			// is not a number throws NumberFormatException.
			localStmt.setDouble(i, Double.parseDouble(String.valueOf(tempObject)));
			break;
		case Types.VARCHAR:
			localStmt.setString(i, String.valueOf(tempObject));
			break;
		case Types.TIMESTAMP:
			localStmt.setTimestamp(i, (Timestamp) tempObject);
			break;
		// Local type 0 comes from findLocalColumnTypeByRemoteName when no definition matches.
		case 0:
			break;
		default:
			localStmt.setObject(i, tempObject, localColumnType);
			break;
		}
	}

	/**
	 * Returns the data type of the first definition whose target column equals the remote column
	 * name, or 0 when none does; columnName must be non-null.
	 */
	private static int findLocalColumnTypeByRemoteName(List<PEColDefinition> columnList, String columnName) {
		int columnType = 0;
		for (PEColDefinition col : columnList) {
			String columnNameInRemote = col.getTargetCol();
			if (columnName.equals(columnNameInRemote)) {
				columnType = col.getDataType();
				break;
			}
		}
		return columnType;
	}

	/**
	 * Builds INSERT INTO table (columns) VALUES (?, …) with the remote columns first, in
	 * result-set order, followed by the template's extra columns. With 5 remote columns, the ME
	 * order history template gets 13 placeholders, OEE gets 13 and the others get 12.
	 */
	private static String generateInsertQuery(PEInfoDetail peInfoDetail, ResultSet rs, Long templateId)
			throws SQLException {
		String tableName = peInfoDetail.getTableName();
		// The table name is screened before being concatenated, because it cannot be bound as a
		// parameter.
		if (KPIUtils.isSqlInjection(tableName)) {
			throw new SQLException("SQL_INJECTION", tableName);
		}
		StringBuffer insertQuery = new StringBuffer("").append(" INSERT into ")
				.append(tableName).append("(");
		StringBuffer valuesQuery = new StringBuffer("").append(" VALUES(");
		ResultSetMetaData rsMetaData = rs.getMetaData();
		int columnCount = rsMetaData.getColumnCount();

		// Works on a copy, so removing matched definitions leaves peInfoDetail's own list
		// unchanged.
		List<PEColDefinition> peCols = new ArrayList<PEColDefinition>();
		peCols.addAll(peInfoDetail.getPeCols());
		for (int i = 1; i <= columnCount; i++) {
			String remoteColumnName = rsMetaData.getColumnName(i);
			String localColumnName = null;
			// A remote TIME_ZONE column keeps its own name and is not looked up.
			if ("TIME_ZONE".equals(remoteColumnName)) {
				localColumnName = "TIME_ZONE";
			} else {
				for (PEColDefinition tempCol : peCols) {
					if (null != remoteColumnName && null != tempCol.getTargetCol()) {
						if (remoteColumnName.equals(tempCol.getTargetCol())) {
							localColumnName = tempCol.getColumnName();
							// Each definition is used for one remote column only. The break right
							// after remove is needed, since continuing a for-each after a removal
							// would throw ConcurrentModificationException.
							peCols.remove(tempCol);
							break;
						} else {
							continue;
						}
					}
				}
			}

			insertQuery.append(localColumnName);
			valuesQuery.append("?");
			if (i < columnCount) {
				insertQuery.append(",");
				valuesQuery.append(",");
			}
		}

		// Append other columns not exist;
		if (templateId.equals(ProductEventEngine.MEOrderHistoryTemplate)) {
			// ME order history gets an extra STARTTIME column, which insertMEOrderHistoryReTime
			// fills at columnCount+1.
			insertQuery.append(", STARTTIME");
			valuesQuery.append(",?");
		}

		if (templateId.equals(ProductEventEngine.OEEOrderHistoryTemplate)) {
			// Only OEE gets the extra TIME_ZONE column, which gives it one more placeholder than
			// the other templates.
			insertQuery.append(", KPI_YEAR, KPI_QUARTER, KPI_MONTH, KPI_WEEK, KPI_DAY, KPI_HOUR, TIME_ZONE, ID)");
			valuesQuery.append(",?,?,?,?,?,?,?,?)");
		} else {
			insertQuery.append(", KPI_YEAR, KPI_QUARTER, KPI_MONTH, KPI_WEEK, KPI_DAY, KPI_HOUR, ID)");
			valuesQuery.append(",?,?,?,?,?,?,?)");
		}

		String allQuery = insertQuery.toString() + valuesQuery.toString();

		return allQuery;
	}

	/**
	 * Copies one ME order history row, trimming strings and binding SQL NULL where the value is
	 * null, then derives its start time and splits it by hour. DATE_TIME and ELAPSED_TIME must
	 * both be present and non-null, because the start time is computed from them. The method
	 * returns DATE_TIME, or the end of the last piece when the row was split.
	 */
	private static Timestamp insertMEOrderHistoryReTime(ResultSet rs, PreparedStatement localStmt, TimeZone tz,
			Calendar cal, Connection localConn, boolean batchProcessing) throws SQLException {
		Timestamp lastAccumlatedTime = null;
		Timestamp dateTime = null;
		Long elapseTime = null;
		int elapseTimeIndex = 0;
		int dateTimeIndex = 0;
		int startTimeIndex = 0;
		Timestamp newEndTime = null;
		ResultSetMetaData rsMetaData = rs.getMetaData();
		int columnCount = rs.getMetaData().getColumnCount();
		int i;
		for (i = 1; i <= columnCount; i++) {
			String columnName = rsMetaData.getColumnName(i);
			int columnType = rsMetaData.getColumnType(i);
			// The first column is always read as a zone ID, whatever its name; null falls back to
			// the default zone.
			if (i == 1) {
				String timeZoneString = rs.getString(i);
				if (null != timeZoneString) {
					tz = TimeZone.getTimeZone(timeZoneString);
				} else {
					tz = TimeZone.getDefault();
				}
			}
			switch (columnType) {
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGVARCHAR:
			case Types.VARCHAR:
				String tempString = rs.getString(i);
				if (null == tempString) {
					localStmt.setNull(i, columnType);
				} else {
					localStmt.setString(i, tempString.trim());
				}
				break;
			case Types.BIT:
			case Types.BOOLEAN:
				Boolean tempBoolean = rs.getBoolean(i);
				localStmt.setBoolean(i, tempBoolean);
				break;
			case Types.TINYINT:
				Byte tempByte = rs.getByte(i);
				localStmt.setByte(i, tempByte);
				break;
			case Types.BIGINT:
			case Types.NUMERIC:
			case Types.DECIMAL:
				Long tempLong = rs.getLong(i);
				localStmt.setLong(i, tempLong);
				// ELAPSED_TIME is taken as milliseconds, since it is subtracted directly from
				// DATE_TIME.
				if ("ELAPSED_TIME".equals(columnName)) {
					elapseTime = tempLong;
					elapseTimeIndex = i;
				}
				break;
			case Types.INTEGER:
				int tempInt = rs.getInt(i);
				localStmt.setInt(i, tempInt);
				break;
			case Types.FLOAT:
				Float tempFloat = rs.getFloat(i);
				localStmt.setFloat(i, tempFloat);
			case Types.DOUBLE:
				Double tempDouble = rs.getDouble(i);
				localStmt.setDouble(i, tempDouble);
				break;
			case Types.DATE:
				Date tempDate = rs.getDate(i);
				localStmt.setDate(i, tempDate);
				break;
			case Types.TIME:
				Time tempTime = rs.getTime(i);
				if (null == tempTime) {
					localStmt.setNull(i, columnType);
				} else {
					localStmt.setTime(i, tempTime);
				}
				break;
			case Types.TIMESTAMP:
				Timestamp tempTimestamp = rs.getTimestamp(i, cal);
				if (null == tempTimestamp) {
					localStmt.setNull(i, columnType);
				} else {
					localStmt.setTimestamp(i, tempTimestamp);
				}
				// DATE_TIME is the row's end time, and its index is where a split rewrites the
				// end.
				if ("DATE_TIME".equals(columnName)) {
					dateTime = tempTimestamp;
					if (null != dateTime) {
						lastAccumlatedTime = new Timestamp(dateTime.getTime());
					}
					dateTimeIndex = i;
				}
				break;
			default:
				break;
			}
		}

		// generate startTime in timestamp format
		Timestamp startTime = new Timestamp(dateTime.getTime() - elapseTime);
		// The derived start goes into the extra STARTTIME column. For example, DATE_TIME 14:30
		// with ELAPSED_TIME 5,400,000 (90 minutes) gives 13:00, which crosses into hour 14 and is
		// split: one piece ends at the end of hour 13 and another runs from 14:00 to 14:30.
		startTimeIndex = i;
		localStmt.setTimestamp(i++, startTime);
		// generate new data to satisfy time range
		boolean isNeedSplit;
		Calendar c = Calendar.getInstance();
		c.setTimeZone(tz);
		c.setTimeInMillis(startTime.getTime());
		Calendar c2 = Calendar.getInstance();
		c2.setTimeZone(tz);
		if (null != dateTime) {
			c2.setTimeInMillis(dateTime.getTime());
		}
		// hours in startTime or endTime are not in the same hour
		if (c.get(Calendar.HOUR_OF_DAY) == c2.get(Calendar.HOUR_OF_DAY)
				&& c.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH)
				&& c.get(Calendar.MONTH) == c2.get(Calendar.MONTH) && c.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) {
			isNeedSplit = false;
		} else {
			isNeedSplit = true;
		}
		// A span under an hour that ends exactly on the hour is not split; for example,
		// 13:20–14:00 stays one row in hour 13.
		if ((3600000L > elapseTime)
				&& ((0 == c2.get(Calendar.MINUTE)) && (0 == c2.get(Calendar.SECOND))
						&& (0 == c2.get(Calendar.MILLISECOND)))) {
			isNeedSplit = false;
		}

		// The first piece ends at the helper's end of the start hour, and its ELAPSED_TIME becomes
		// that piece's length in milliseconds.
		if (isNeedSplit) {
			newEndTime = PICAnalysisUtil.getEndTimeForCurrentHour(c.getTimeInMillis(), c.getTimeZone());
			localStmt.setTimestamp(dateTimeIndex, newEndTime);
			localStmt.setLong(elapseTimeIndex, newEndTime.getTime() - startTime.getTime());
		}

		// insert not exist column

		// KPI_YEAR

		localStmt.setInt(i++, c.get(Calendar.YEAR));

		// KPI_QUARTER
		int monthNum = c.get(Calendar.MONTH);
		if (0 <= monthNum && monthNum <= 2) {
			localStmt.setString(i++, "Q1");
		} else if (3 <= monthNum && monthNum <= 5) {
			localStmt.setString(i++, "Q2");
		} else if (6 <= monthNum && monthNum <= 8) {
			localStmt.setString(i++, "Q3");
		} else {
			localStmt.setString(i++, "Q4");
		}

		// KPI_MONTH
		localStmt.setInt(i++, monthNum + 1);

		// KPI_WEEK
		localStmt.setInt(i++, c.get(Calendar.WEEK_OF_YEAR));

		// KPI_DAY
		localStmt.setInt(i++, c.get(Calendar.DAY_OF_MONTH));

		// KPI_HOUR
		localStmt.setInt(i++, c.get(Calendar.HOUR_OF_DAY));

		// ID
		Long dataId = SequenceDAO.next(localConn, SequenceDAO.PETABLEDATAID_SEQUENCE);
		localStmt.setLong(i++, dataId);

		if (batchProcessing) {
			localStmt.addBatch();
		} else {
			localStmt.executeUpdate();
		}

		// The remaining pieces store their own lengths, because no weight is passed.
		if (isNeedSplit && null != dateTime) {
			lastAccumlatedTime = addRestStmtReTime(localConn, localStmt, startTimeIndex, dateTimeIndex, elapseTimeIndex,
					tz, startTime, dateTime, newEndTime.getTime() - startTime.getTime(), batchProcessing,
					ProductEventEngine.MEOrderHistoryTemplate, columnCount, null);
		}

		return lastAccumlatedTime;
	}

	/**
	 * Copies one ME equipment status row, splitting it by hour when START_DATE_TIME and
	 * END_DATE_TIME are both present and fall in different hours. Only this copier and
	 * insert3rdReTime return the start time: START_DATE_TIME is returned unless the row is split,
	 * in which case the end of the last piece is returned.
	 */
	private static Timestamp insertMEEquipmentStatusReTime(ResultSet rs, PreparedStatement localStmt, TimeZone tz,
			Calendar cal, Connection localConn, boolean batchProcessing) throws SQLException {
		Timestamp lastAccuTime = null;
		Timestamp startDateTime = null;
		Timestamp endDateTime = null;
		int startDateTimeIndex = 0;
		int elapseTimeIndex = 0;
		int endDateTimeIndex = 0;
		Timestamp newEndTime = null;
		ResultSetMetaData rsMetaData = rs.getMetaData();
		int columnCount = rs.getMetaData().getColumnCount();
		int i;
		for (i = 1; i <= columnCount; i++) {
			String columnName = rsMetaData.getColumnName(i);
			int columnType = rsMetaData.getColumnType(i);
			switch (columnType) {
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGVARCHAR:
			case Types.VARCHAR:
				String tempString = rs.getString(i);
				localStmt.setString(i, tempString);
				break;
			case Types.BIT:
			case Types.BOOLEAN:
				Boolean tempBoolean = rs.getBoolean(i);
				localStmt.setBoolean(i, tempBoolean);
				break;
			case Types.TINYINT:
				Byte tempByte = rs.getByte(i);
				localStmt.setByte(i, tempByte);
				break;
			case Types.BIGINT:
			case Types.NUMERIC:
			case Types.DECIMAL:
				Long tempLong = rs.getLong(i);
				localStmt.setLong(i, tempLong);
				if ("ELAPSED_TIME".equals(columnName)) {
					elapseTimeIndex = i;
				}
				break;
			case Types.INTEGER:
				int tempInt = rs.getInt(i);
				localStmt.setInt(i, tempInt);
				break;
			case Types.FLOAT:
				Float tempFloat = rs.getFloat(i);
				localStmt.setFloat(i, tempFloat);
			case Types.DOUBLE:
				Double tempDouble = rs.getDouble(i);
				localStmt.setDouble(i, tempDouble);
				break;
			case Types.DATE:
				Date tempDate = rs.getDate(i);
				localStmt.setDate(i, tempDate);
				break;
			case Types.TIME:
				Time tempTime = rs.getTime(i);
				localStmt.setTime(i, tempTime);
				break;
			case Types.TIMESTAMP:
				Timestamp tempTimestamp = rs.getTimestamp(i, cal);
				localStmt.setTimestamp(i, tempTimestamp);
				if ("END_DATE_TIME".equals(columnName)) {
					endDateTime = tempTimestamp;
					endDateTimeIndex = i;
				}
				if ("START_DATE_TIME".equals(columnName)) {
					startDateTime = tempTimestamp;
					startDateTimeIndex = i;
					// START_DATE_TIME, not the end, is recorded as the accumulated time of an
					// unsplit row.
					lastAccuTime = startDateTime;
				}
				break;
			default:
				break;
			}
		}
		// generate new data to satisfy time range
		Calendar c = Calendar.getInstance();
		c.setTimeZone(tz);
		if (null != startDateTime) {
			c.setTimeInMillis(startDateTime.getTime());
		}
		Calendar c2 = Calendar.getInstance();
		c2.setTimeZone(tz);
		if (null != endDateTime) {
			c2.setTimeInMillis(endDateTime.getTime());
		}

		boolean isNeedSplit;
		// A row missing either timestamp is never split and keeps its calendar values as copied.
		if (null != startDateTime && null != endDateTime) {
			if (c.get(Calendar.HOUR_OF_DAY) == c2.get(Calendar.HOUR_OF_DAY)
					&& c.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH)
					&& c.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
					&& c.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) {
				isNeedSplit = false;
			} else {
				isNeedSplit = true;
			}
		} else {
			isNeedSplit = false;
		}

		// As in the other fixed templates, a span strictly under one hour that ends on the hour
		// stays whole.
		if (isNeedSplit && (3600000L > (endDateTime.getTime() - startDateTime.getTime()))
				&& ((0 == c2.get(Calendar.MINUTE)) && (0 == c2.get(Calendar.SECOND))
						&& (0 == c2.get(Calendar.MILLISECOND)))) {
			isNeedSplit = false;
		}

		if (isNeedSplit) {
			newEndTime = PICAnalysisUtil.getEndTimeForCurrentHour(c.getTimeInMillis(), c.getTimeZone());
			localStmt.setTimestamp(endDateTimeIndex, newEndTime);
			localStmt.setLong(elapseTimeIndex, newEndTime.getTime() - startDateTime.getTime());
		}

		// insert not exist column

		// KPI_YEAR

		localStmt.setInt(i++, c.get(Calendar.YEAR));

		// KPI_QUARTER
		int monthNum = c.get(Calendar.MONTH);
		if (0 <= monthNum && monthNum <= 2) {
			localStmt.setString(i++, "Q1");
		} else if (3 <= monthNum && monthNum <= 5) {
			localStmt.setString(i++, "Q2");
		} else if (6 <= monthNum && monthNum <= 8) {
			localStmt.setString(i++, "Q3");
		} else {
			localStmt.setString(i++, "Q4");
		}

		// KPI_MONTH
		localStmt.setInt(i++, monthNum + 1);

		// KPI_WEEK
		localStmt.setInt(i++, c.get(Calendar.WEEK_OF_YEAR));

		// KPI_DAY
		localStmt.setInt(i++, c.get(Calendar.DAY_OF_MONTH));

		// KPI_HOUR
		localStmt.setInt(i++, c.get(Calendar.HOUR_OF_DAY));

		// ID
		Long dataId = SequenceDAO.next(localConn, SequenceDAO.PETABLEDATAID_SEQUENCE);
		localStmt.setLong(i++, dataId);

		if (batchProcessing) {
			localStmt.addBatch();
		} else {
			localStmt.executeUpdate();
		}

		// The remaining pieces use the +1..+7 trailing layout that matches this template's insert,
		// where each piece's elapsed value is its length in milliseconds.
		if (isNeedSplit) {
			lastAccuTime = addRestStmtReTime(localConn, localStmt, startDateTimeIndex, endDateTimeIndex,
					elapseTimeIndex, tz, startDateTime, endDateTime, newEndTime.getTime() - startDateTime.getTime(),
					batchProcessing, ProductEventEngine.MEEquipmentStatusTemplate, columnCount, null);
		}

		return lastAccuTime;
	}

	/**
	 * Changes only SERVERNAME and the modification stamp of the row with the detail's ID, and
	 * returns the update count, which is 0 when no row matches. A failure to reach the data source
	 * is turned into an SQLException with its message, while SQL errors are rolled back, logged
	 * and rethrown.
	 */
	public static int updatePEServerConfig(PEInfoDetail peInfoDetail) throws SQLException {
		Connection conn = null;
		PreparedStatement pStmt = null;
		String query = "UPDATE XMII_PE_INF SET SERVERNAME = ?, MODIFIED = ?, MODIFIEDBY = ? WHERE ID = ?";
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			pStmt = conn.prepareStatement(query);
			pStmt.setString(1, peInfoDetail.getServerName());
			pStmt.setTimestamp(2, new Timestamp((new java.util.Date()).getTime()));
			pStmt.setString(3, UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
			pStmt.setLong(4, peInfoDetail.getId());
			int rs = pStmt.executeUpdate();
			trans.commit();
			return rs;
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(conn, pStmt);
		}
	}

}
