/*
 * Stores and queries KPI bookkeeping in three tables: role assignments per KPI name
 * (XMII_KPI_ROLES), parent-to-child KPI links (XMII_KPI_RELATIONS), and the generated data table,
 * unit and time zone per KPI file (XMII_KPI_TBS). It also rounds a time down to a KPI interval
 * boundary and checks whether a generated KPI table holds a row for given dimension values. Each
 * database method opens its own connection, runs one or a few prepared statements and closes what
 * it opened in finally; the logger is the only state shared between calls. Most connections come
 * from XMIIDataSource, but updateKPIRelations, updateKPIRelationsForFileId and
 * checkIfSpecificDimExisted take theirs from MDODataSource. Failures are logged and rethrown as
 * KPIValidationException or KPIMonitorRuntimeException, except in the XMII_KPI_TBS writers and
 * getKpiMinutes, which log and swallow them.
 */
package com.sap.xmii.kpi.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.kpi.core.KPIMonitorRuntimeException;
import com.sap.xmii.kpi.core.KPIRoleInfo;
import com.sap.xmii.kpi.core.KPIValidationException;
import com.sap.xmii.kpi.core.RuntimeKPIDefinition;
import com.sap.xmii.mdo.core.MDORuntimeException;
import com.sap.xmii.mdo.dao.MDODataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class KPIDAO
{

	/**
	 * Shared by every method for error logging; the class holds no other state.
	 */
	private static Logger LOG = new Logger(KPIDAO.class);

	public static final void saveKPIRoles(String kpiName, List<String> assignedRoles, int mode, boolean isInsert)
			throws KPIValidationException
	{

		Connection conn = null;
		PreparedStatement pst = null;

		try
		{
			conn = XMIIDataSource.getConnection();

			// When isInsert is false the method replaces the KPI's roles: all existing rows for
			// kpiName are deleted before the new ones are added.
			if (!isInsert)
			{
				pst = conn.prepareStatement("DELETE FROM XMII_KPI_ROLES WHERE KPINAME = ?");
				pst.setString(1, kpiName);
				pst.executeUpdate();
				// The delete statement is closed here because pst is reassigned next; finally
				// closes only the last statement held in pst.
				pst.close();
			}
			pst = conn.prepareStatement("INSERT INTO XMII_KPI_ROLES (KPINAME, ASSIGNEDROLE, MODE) VALUES (?,?,?)");
			// Adds one row per role, all with the same mode. An empty list adds nothing, so with
			// isInsert false the call just clears the KPI's roles. A role listed twice produces
			// two rows.
			for (String assignedRole : assignedRoles)
			{
				pst.setString(1, kpiName);
				pst.setString(2, assignedRole);
				pst.setInt(3, mode);
				pst.addBatch();
			}
			pst.executeBatch();
		}
		catch (SQLException e)
		{
			LOG.error("Unable to save roles in the XMII_KPI_ROLES table, ", e);
			throw new KPIValidationException(e);
		}
		catch (ServiceLocatorException e)
		{
			LOG.error("Unable to save roles in the XMII_KPI_ROLES table, ", e);
			throw new KPIValidationException(e);
		}
		finally
		{
			XMIIDataSource.close(conn, pst);
		}
	}

	public static final void saveKPIRelations(long parentFileId, HashMap<String, Long> kpiDataProviderMap, String kpiName, boolean isInsert)
			throws KPIValidationException
	{

		Connection conn = null;
		PreparedStatement pst = null;

		try
		{
			conn = XMIIDataSource.getConnection();

			// When isInsert is false, every relation row for this parent name is removed first, so
			// the map becomes the full set of children.
			if (!isInsert)
			{

				pst = conn.prepareStatement("DELETE FROM XMII_KPI_RELATIONS WHERE KPINAME = ?");
				pst.setString(1, kpiName);
				pst.executeUpdate();
				pst.close();
			}
			pst = conn.prepareStatement("INSERT INTO XMII_KPI_RELATIONS (KPIID, CHILDKPIID, KPINAME, CHILDKPINAME) VALUES (?,?,?,?)");
			// Each map entry becomes one row: the key is the child KPI name and the value is its
			// id, stored next to the parent's id and name. A null id fails on unboxing with a
			// NullPointerException, which these catch blocks do not wrap.
			for (Map.Entry<String, Long> entry : kpiDataProviderMap.entrySet())
			{
				pst.setLong(1, parentFileId);
				pst.setLong(2, entry.getValue().longValue());
				pst.setString(3, kpiName);
				pst.setString(4, entry.getKey());
				pst.addBatch();
			}
			pst.executeBatch();
		}
		catch (SQLException e)
		{
			LOG.error("Unable to save roles in the XMII_KPI_RELATIONS table, ", e);
			throw new KPIValidationException(e);
		}
		catch (ServiceLocatorException e)
		{
			LOG.error("Unable to save roles in the XMII_KPI_RELATIONS table, ", e);
			throw new KPIValidationException(e);
		}
		finally
		{
			XMIIDataSource.close(conn, pst);
		}
	}

	public static List<String> selectKPIsForRole(String userRole)
			throws KPIMonitorRuntimeException
	{

		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		List<String> kpiNamesList = new ArrayList<String>();
		try
		{

			conn = XMIIDataSource.getConnection();
			// Exact match on the role. One name is returned per matching row, in the order the
			// database returns them.
			pst = conn.prepareStatement("SELECT KPINAME FROM XMII_KPI_ROLES WHERE ASSIGNEDROLE = ?");
			pst.setString(1, userRole);
			rs = pst.executeQuery();
			while (rs.next())
				kpiNamesList.add(rs.getString(1));

		}
		catch (SQLException e)
		{
			LOG.error("Unable to get KPI file names from the XMII_KPI_ROLES table, ", e);
			throw new KPIMonitorRuntimeException(e);
		}
		catch (ServiceLocatorException e)
		{
			LOG.error("Unable to get KPI file names from the XMII_KPI_ROLES table, ", e);
			throw new KPIMonitorRuntimeException(e);
		}
		finally
		{
			XMIIDataSource.close(conn, pst);
		}

		return kpiNamesList;
	}
	
	public static List<KPIRoleInfo> selectKPIRoles(String kpiPath) throws KPIMonitorRuntimeException {
	        
	        Connection conn = null;
	        PreparedStatement pst = null;
	        ResultSet rs = null;
	        List<KPIRoleInfo> kpiRolesList = new ArrayList<KPIRoleInfo>();
	        StringBuilder sb = new StringBuilder();
	        String sqlQuery = String.format(
	                "SELECT KPINAME, ASSIGNEDROLE, MODE  "
	              + "FROM XMII_KPI_ROLES WHERE KPINAME LIKE ?", sb.toString());        

	        try {
	            conn = XMIIDataSource.getConnection();
	            pst = conn.prepareStatement(sqlQuery);
	            // kpiPath is used as a prefix: "Plant/Line" matches every KPI name that starts
	            // with it. Any % or _ in kpiPath also act as LIKE wildcards.
	            pst.setString(1, kpiPath + '%');
	            rs = pst.executeQuery();
	            
	            while (rs.next())
	            {
	                // Builds one KPIRoleInfo per role row, so a KPI with three assigned roles
	                // appears three times.
	                KPIRoleInfo kpiRole = new KPIRoleInfo();
	                kpiRole.setKpiName(rs.getString(1));
	                kpiRole.setAssignedRole(rs.getString(2));
	                kpiRole.setMode(rs.getInt(3));
	                
	                kpiRolesList.add(kpiRole);
	            }
	        } 
	        catch (SQLException e) {
	            LOG.error("Unable to get KPI file names from the XMII_KPI_ROLES table, ", e);
				throw new KPIMonitorRuntimeException(e);
	        }
	        catch (ServiceLocatorException e)
			{
				LOG.error("Unable to get KPI file names from the XMII_KPI_ROLES table, ", e);
				throw new KPIMonitorRuntimeException(e);
			}
	        finally {
	            XMIIDataSource.close(conn, pst, rs);
	        }
	        
	        return kpiRolesList;
	    }

	public static List<String> selectChildKPIs(String parentKPI)
			throws KPIMonitorRuntimeException
	{

		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		List<String> childKPIList = new ArrayList<String>();
		try
		{

			conn = XMIIDataSource.getConnection();
			// Only the child names are read. The child ids stored by saveKPIRelations are not
			// returned.
			pst = conn.prepareStatement("SELECT CHILDKPINAME FROM XMII_KPI_RELATIONS WHERE KPINAME = ?");
			pst.setString(1, parentKPI);
			rs = pst.executeQuery();
			while (rs.next())
				childKPIList.add(rs.getString(1));

		}
		catch (SQLException e)
		{
			LOG.error("Unable to get child KPI names from the XMII_KPI_RELATIONS table, ", e);
			throw new KPIMonitorRuntimeException(e);
		}
		catch (ServiceLocatorException e)
		{
			LOG.error("Unable to get child KPI names from the XMII_KPI_RELATIONS table, ", e);
			throw new KPIMonitorRuntimeException(e);
		}
		finally
		{
			XMIIDataSource.close(conn, pst);
		}

		return childKPIList;
	}

	public static int selectKPIMode(String kpiName)
			throws KPIMonitorRuntimeException
	{

		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		int kpiMode = 0;
		try
		{

			conn = XMIIDataSource.getConnection();
			// The mode is stored on every role row of a KPI. If several rows match, the last row
			// read wins. If none match, the result is 0.
			pst = conn.prepareStatement("SELECT MODE FROM XMII_KPI_ROLES WHERE KPINAME = ?");
			pst.setString(1, kpiName);
			rs = pst.executeQuery();
			while (rs.next())
				kpiMode = rs.getInt(1);

		}
		catch (SQLException e)
		{
			LOG.error("Unable to get KPI mode from the XMII_KPI_ROLES table, ", e);
			throw new KPIMonitorRuntimeException(e);
		}
		catch (ServiceLocatorException e)
		{
			LOG.error("Unable to get KPI mode from the XMII_KPI_ROLES table, ", e);
			throw new KPIMonitorRuntimeException(e);
		}
		finally
		{
			XMIIDataSource.close(conn, pst);
		}

		return kpiMode;
	}

	public static final void cleanupKPIRelations(String kpiName)
			throws KPIValidationException
	{

		Connection conn = null;
		PreparedStatement pst = null;
		try
		{
			conn = XMIIDataSource.getConnection();

			// Removes only the rows where the KPI is the parent; rows that list it as CHILDKPINAME
			// are left as they are.
			pst = conn.prepareStatement("DELETE FROM XMII_KPI_RELATIONS WHERE KPINAME = ? ");

			pst.setString(1, kpiName);
			pst.executeUpdate();

		}
		catch (SQLException sql)
		{
			LOG.error("Unable to clear data from XMII_KPI_RELATIONS table, ", sql);
			throw new KPIValidationException(sql);
		}
		catch (ServiceLocatorException e)
		{
			LOG.error("Unable to get connection for cleanupKPIRelations() ", e);
			throw new KPIValidationException(e);
		}
		finally
		{
			XMIIDataSource.close(conn, pst);
		}

	}

	public static final void cleanupKPIRoles(String kpiName) throws KPIValidationException
	{

		Connection conn = null;
		PreparedStatement pst = null;
		try
		{
			conn = XMIIDataSource.getConnection();

			// Deletes every role row for this exact name. No match is not an error.
			pst = conn.prepareStatement("DELETE FROM XMII_KPI_ROLES WHERE KPINAME = ?");

			pst.setString(1, kpiName);
			pst.executeUpdate();

		}
		catch (ServiceLocatorException e)
		{
			LOG.error("Unable to get connection for cleanupKPIRelations() ", e);
			throw new KPIValidationException(e);
		}
		catch (SQLException sql)
		{
			LOG.error("Unable to clear data from XMII_KPI_ROLES table, ", sql);
			throw new KPIValidationException(sql);
		}
		finally
		{
			XMIIDataSource.close(conn, pst);
		}

	}

	public static final void updateKPIRelations(String oldKPIName, String newKPIName) throws KPIValidationException
	{

		Connection conn = null;
		PreparedStatement pst = null;
		try
		{
			// Connection comes from MDODataSource, so its failures surface as MDORuntimeException
			// rather than ServiceLocatorException.
			conn = MDODataSource.getConnection();
			// Renames only the parent side of each relation. Rows that name the old KPI in
			// CHILDKPINAME keep the old name.
			pst = conn.prepareStatement("UPDATE XMII_KPI_RELATIONS SET KPINAME = ? WHERE KPINAME = ? ");

			pst.setString(1, newKPIName);
			pst.setString(2, oldKPIName);
			pst.executeUpdate();

		}
		catch (SQLException sql)
		{
			LOG.error("Unable to clear data from XMII_KPI_RELATIONS table, ", sql);
			throw new KPIValidationException(sql);
		}
		catch (MDORuntimeException e)
		{
			LOG.error("Unable to clear data from XMII_KPI_RELATIONS table, ", e);
			throw new KPIValidationException(e);
		}
		finally
		{
			XMIIDataSource.close(conn, pst);
		}

	}

	public static final void updateKPIRelationsForFileId(String fileName, long fileId) throws KPIValidationException
	{

		Connection conn = null;
		PreparedStatement pst = null;
		try
		{
			conn = MDODataSource.getConnection();
			// Sets the child id on every relation row that names fileName as a child, across all
			// parents.
			pst = conn.prepareStatement("UPDATE XMII_KPI_RELATIONS SET CHILDKPIID = ? WHERE CHILDKPINAME = ? ");

			pst.setLong(1, fileId);
			pst.setString(2, fileName);
			pst.executeUpdate();

		}
		catch (SQLException sql)
		{
			LOG.error("Unable to update data for XMII_KPI_RELATIONS table, ", sql);
			throw new KPIValidationException(sql);
		}
		catch (MDORuntimeException e)
		{
			LOG.error("Unable to update data for XMII_KPI_RELATIONS table, ", e);
			throw new KPIValidationException(e);
		}
		finally
		{
			XMIIDataSource.close(conn, pst);
		}

	}

	public static final void updateKPIRoles(String oldKPIName, String newKPIName) throws KPIValidationException
	{

		Connection conn = null;
		PreparedStatement pst = null;
		try
		{
			conn = XMIIDataSource.getConnection();
			// Renames every role row of the KPI in one statement, keeping each row's role and
			// mode.
			pst = conn.prepareStatement("UPDATE XMII_KPI_ROLES SET KPINAME = ? WHERE KPINAME = ? ");

			pst.setString(1, newKPIName);
			pst.setString(2, oldKPIName);
			pst.executeUpdate();

		}
		catch (ServiceLocatorException e)
		{
			LOG.error("Unable to get connection for cleanupKPIRelations() ", e);
			throw new KPIValidationException(e);
		}
		catch (SQLException sql)
		{
			LOG.error("Unable to clear data from XMII_KPI_ROLES table, ", sql);
			throw new KPIValidationException(sql);
		}
		finally
		{
			XMIIDataSource.close(conn, pst);
		}

	}

	public static final List<String> selectKPIs(String kpiPath) throws KPIValidationException
	{

		Connection conn = null;
		PreparedStatement pst = null;
		List<String> kpiNames = new ArrayList<String>();
		ResultSet rs = null;

		try
		{
			conn = XMIIDataSource.getConnection();
			pst = conn.prepareStatement("SELECT KPINAME FROM XMII_KPI_ROLES WHERE KPINAME LIKE ?");

			// Same prefix match as selectKPIRoles. One name is returned per role row, so names
			// repeat when a KPI has several roles.
			pst.setString(1, kpiPath + "%");
			rs = pst.executeQuery();

			while (rs.next())
				kpiNames.add(rs.getString(1));

		}
		catch (ServiceLocatorException e)
		{
			LOG.error("Unable to get connection for cleanupKPIRelations() ", e);
			throw new KPIValidationException(e);
		}
		catch (SQLException sql)
		{
			LOG.error("Unable to clear data from XMII_KPI_ROLES table, ", sql);
			throw new KPIValidationException(sql);
		}
		finally
		{
			XMIIDataSource.close(conn, pst);
		}

		return kpiNames;
	}

	public static final List<String> getAllKpis() throws KPIMonitorRuntimeException
	{

		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		List<String> kpiNamesList = new ArrayList<String>();
		try
		{

			conn = XMIIDataSource.getConnection();
			// Returns every KPI path in XMII_KPI_TBS with no filter or ordering.
			pst = conn.prepareStatement("SELECT FULL_KPI_PATH FROM XMII_KPI_TBS ");
			rs = pst.executeQuery();
			while (rs.next())
			{
				kpiNamesList.add(rs.getString(1));
			}
		}
		catch (SQLException e)
		{
			LOG.error("Unable to get KPI full path from the XMII_KPI_TBS table, ", e);
			throw new KPIMonitorRuntimeException(e);
		}
		catch (ServiceLocatorException e)
		{
			LOG.error("Unable to get KPI full path from the XMII_KPI_TBS table, ", e);
			throw new KPIMonitorRuntimeException(e);
		}
		finally
		{
			XMIIDataSource.close(conn, pst, rs);
		}

		return kpiNamesList;
	}

	public static final List<String> getAllBaseKpis() throws KPIMonitorRuntimeException
	{

		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		List<String> kpiNamesList = new ArrayList<String>();
		try
		{
			conn = XMIIDataSource.getConnection();
			// '%kpib' matches any path that ends in kpib.
			String sql = "SELECT FULL_KPI_PATH FROM XMII_KPI_TBS WHERE FULL_KPI_PATH LIKE '%kpib'";
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			while (rs.next())
			{
				kpiNamesList.add(rs.getString(1));
			}
		}
		catch (SQLException e)
		{
			LOG.error("Unable to get KPI full path from the XMII_KPI_TBS table, ", e);
			throw new KPIMonitorRuntimeException(e);
		}
		catch (ServiceLocatorException e)
		{
			LOG.error("Unable to get KPI full path from the XMII_KPI_TBS table, ", e);
			throw new KPIMonitorRuntimeException(e);
		}
		finally
		{
			XMIIDataSource.close(conn, pst, rs);
		}

		return kpiNamesList;
	}

	public static void insertTableNameForKPI(long fileId, String tableName, String fullPath, String unitOfMeasure, final TimeZone zone)
	{
		Connection conn = null;
		PreparedStatement kpiInsert = null;
		// An empty unit counts the same as a null unit, so both are stored as SQL NULL.
		boolean uomHasValue = !StringUtil.isNullOrEmpty(unitOfMeasure);

		try
		{
			conn = XMIIDataSource.getConnection();

			String insertKpiTables = "INSERT INTO XMII_KPI_TBS "
					+ "(FILEID, FULL_KPI_PATH, GEN_TABLE_NAME, UOM, TIMEZONEID, TIMEZONE_OFFSET) VALUES (?, ?, ?, ?, ?, ?)";
			kpiInsert = conn.prepareStatement(insertKpiTables);

			kpiInsert.setLong(1, fileId);
			kpiInsert.setString(2, fullPath);
			kpiInsert.setString(3, tableName);
			if (uomHasValue)
				kpiInsert.setString(4, unitOfMeasure);
			else
				kpiInsert.setString(4, null);
			// Without a time zone the id is stored as NULL and the offset as -1. checkAndUpdate
			// uses the same marker.
			if (null == zone)
			{
				kpiInsert.setString(5, null);
				kpiInsert.setInt(6, -1);
			}
			else
			{
				kpiInsert.setString(5, zone.getID());
				// getRawOffset is the zone's standard offset in milliseconds, ignoring daylight
				// saving; a zone at UTC+1 stores 3600000.
				kpiInsert.setInt(6, zone.getRawOffset());
			}

			kpiInsert.executeUpdate();
		}
		catch (Throwable ex)
		{
			LOG.error(ex);
		}
		finally
		{
			XMIIDataSource.close(conn, kpiInsert);
		}

	}

	public static void deleteForKPI(String pathAndName)
	{
		Connection conn = null;
		PreparedStatement kpiDelete = null;

		try
		{
			conn = XMIIDataSource.getConnection();

			// Exact path match; a path that is not there deletes nothing, without error.
			String deleteKPI = "DELETE FROM XMII_KPI_TBS WHERE FULL_KPI_PATH = ?";
			kpiDelete = conn.prepareStatement(deleteKPI);

			kpiDelete.setString(1, pathAndName);

			kpiDelete.executeUpdate();
		}
		catch (Throwable ex)
		{
			LOG.error(ex);
		}
		finally
		{
			XMIIDataSource.close(conn, kpiDelete);
		}
	}

	public static void updateKPIPath(String sSource, String sDestination)
	{
		Connection conn = null;
		PreparedStatement kpiUpdate = null;

		try
		{
			conn = XMIIDataSource.getConnection();

			String updateKPI = "UPDATE XMII_KPI_TBS " + "SET FULL_KPI_PATH = ?" + " WHERE FULL_KPI_PATH like ?";
			kpiUpdate = conn.prepareStatement(updateKPI);

			kpiUpdate.setString(1, sDestination);
			// Matches every path that starts with sSource followed by a dot: "Area/OEE" matches
			// "Area/OEE.kpib". Each matched row is set to sDestination exactly as given.
			kpiUpdate.setString(2, sSource + ".%");

			kpiUpdate.executeUpdate();
		}
		catch (Throwable ex)
		{
			LOG.error(ex);
		}
		finally
		{
			XMIIDataSource.close(conn, kpiUpdate);
		}
	}

	/**
	 * Check if there is a record for current KPI's fileId exists in XMII_KPI_TBS If found, then update the GEN_TABLE_NAME. If not found, insert a new record.
	 */
	public static void checkAndUpdate(RuntimeKPIDefinition definition)
	{
		// Uses two statements on one connection: the select finds the rows for the file id, and
		// the update rewrites them. updatePstmt is closed separately in finally because
		// XMIIDataSource.close is passed only the select and its result set.
		Connection conn = null;
		PreparedStatement selectPstmt = null;
		PreparedStatement updatePstmt = null;
		ResultSet rs = null;

		JTAHandler transaction = new JTAHandler();

		try
		{
			// The transaction is begun before the connection is taken, and is rolled back in catch
			// if any step throws.
			transaction.begin();
			conn = XMIIDataSource.getConnection();
			selectPstmt = conn.prepareStatement("SELECT FULL_KPI_PATH, GEN_TABLE_NAME, UOM FROM XMII_KPI_TBS WHERE FILEID = ?");
			selectPstmt.setLong(1, definition.getFileId());
			rs = selectPstmt.executeQuery();
			boolean toBeInserted = true;
			// An update runs for each row found. The update is keyed by FILEID, so each run
			// rewrites all of that file's rows with the same values.
			while (rs.next())
			{
				toBeInserted = false;
				updatePstmt = conn.prepareStatement("UPDATE XMII_KPI_TBS SET GEN_TABLE_NAME = ?, UOM = ?, TIMEZONEID = ?, TIMEZONE_OFFSET = ? WHERE FILEID = ?");
				updatePstmt.setString(1, definition.getDatabaseTableName());
				// An empty unit is stored as NULL and a missing time zone as a NULL id with offset
				// -1, matching insertTableNameForKPI.
				if (StringUtil.isNullOrEmpty(definition.getUnitOfMeasue()))
				{
					updatePstmt.setString(2, null);
				}
				else
				{
					updatePstmt.setString(2, definition.getUnitOfMeasue());
				}
				if (null == definition.getTimezone())
				{
					updatePstmt.setString(3, null);
					updatePstmt.setInt(4, -1);
				}
				else
				{
					updatePstmt.setString(3, definition.getTimezone().getID());
					updatePstmt.setInt(4, definition.getTimezone().getRawOffset());
				}
				updatePstmt.setLong(5, definition.getFileId());
				updatePstmt.executeUpdate();
			}
			// If no row was found, a new row is inserted through insertTableNameForKPI, which
			// opens its own connection. That method logs and swallows its own errors, so an insert
			// failure does not reach the rollback here.
			if (toBeInserted)
			{
				insertTableNameForKPI(definition.getFileId(), definition.getDatabaseTableName(), definition.getFullPath(), definition.getUnitOfMeasue(),
						definition.getTimezone());
			}
			transaction.commit();
		}
		catch (Throwable ex)
		{

			try
			{
				transaction.rollback();
			}
			catch (Exception e)
			{
				LOG.error(e);
			}
			LOG.error(ex);
		}
		finally
		{
			if (updatePstmt != null)
			{
				try
				{
					updatePstmt.close();
				}
				catch (Exception e)
				{
					// intended
				}
			}
			XMIIDataSource.close(conn, selectPstmt, rs);
		}
	}

	/**
	 * get previous kpi time by kpi interval and date
	 */
	public static Timestamp getKpiMinutes(Timestamp date, String kpiInterval)
	{
		// The result starts as a copy of date, so the caller's Timestamp is not modified. That
		// copy is returned as it is when kpiInterval is null, is not digits, or no lookup row is
		// found.
		Timestamp timestamp = new Timestamp(date.getTime());
		// target is to select previous kpiminute/kpi2minute/... before current time
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.setTime(date);

		Connection conn = null;
		StringBuffer sqlStatement = new StringBuffer();
		PreparedStatement selectPstmt = null;
		ResultSet rs = null;

		JTAHandler transaction = new JTAHandler();
		String columnName = null;
		if (null != kpiInterval)
		{
			// Interval "1" drops the seconds and milliseconds: 10:37:25.500 becomes 10:37:00.
			if ("1".equals(kpiInterval))
			{
				// 1 minute kpi
				columnName = "KPI_MINUTE";
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				timestamp.setTime(calendar.getTimeInMillis());
			}
			else if ("60".equals(kpiInterval))
			{
				// 60 minutes kpi
				calendar.setTime(date);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				timestamp.setTime(calendar.getTimeInMillis());
			}
			else
			{
				// the interval becomes part of a column name, so only plain numbers are accepted
				if (!kpiInterval.matches("\\d+"))
				{
					return timestamp;
				}
				// For interval "15" the column read is KPI_15MINUTE.
				columnName = "KPI_" + kpiInterval + "MINUTE";
				try
				{
					transaction.begin();
					conn = XMIIDataSource.getConnection();
					sqlStatement.append("SELECT ").append(columnName).append(" FROM XMII_KPI_MINUTES").append(" WHERE KPI_MINUTE = ?");
					selectPstmt = conn.prepareStatement(sqlStatement.toString());

					// The lookup row is chosen by the current minute of the hour, 0 to 59.
					selectPstmt.setInt(1, calendar.get(Calendar.MINUTE));

					rs = selectPstmt.executeQuery();
					if (rs.next())
					{
						// The minute is replaced by the stored value and one interval is then
						// subtracted. If the stored value for 10:07 were 0 and the interval were
						// 15, the result would be 10:00 minus 15 minutes, which is 09:45.
						// Calendar.add carries the change into the hour.
						calendar.set(Calendar.MINUTE, rs.getInt(1));
						calendar.set(Calendar.SECOND, 0);
						calendar.set(Calendar.MILLISECOND, 0);
						// kpiInterval is known to be digits here. A value too large for an int
						// throws, which the catch only logs, so the original time is returned.
						calendar.add(Calendar.MINUTE, (-1) * Integer.parseInt(kpiInterval));
						timestamp.setTime(calendar.getTimeInMillis());
					}
					transaction.commit();
				}
				catch (Throwable ex)
				{

					try
					{
						transaction.rollback();
					}
					catch (Exception e)
					{
						LOG.error(e);
					}
					LOG.error(ex);
				}
				finally
				{
					// for unit test, we should not close connection.
					if (!XMIIDataSource.isMockConnection())
					{
						XMIIDataSource.close(conn, selectPstmt, rs);
					}
				}
			}
		}

		return timestamp;
	}

	public static final String getKPITableName(String fullPath) throws KPIMonitorRuntimeException
	{
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		// If no row matches, the result is the empty string. If several match, the last row read
		// wins.
		String tableName = "";
		try
		{
			conn = XMIIDataSource.getConnection();
			String sql = "SELECT GEN_TABLE_NAME FROM XMII_KPI_TBS WHERE FULL_KPI_PATH LIKE ? ";
			pst = conn.prepareStatement(sql);
			// No wildcard is appended, so this is an exact match unless fullPath itself contains %
			// or _.
			pst.setString(1, fullPath);
			rs = pst.executeQuery();
			while (rs.next())
				tableName = rs.getString(1);
		}
		catch (Exception e)
		{
			LOG.error("Unable to get KPI table name from the XMII_KPI_TBS table, ", e);
			throw new KPIMonitorRuntimeException(e);
		}
		finally
		{
			XMIIDataSource.close(conn, pst, rs);
		}
		return tableName;
	}

	/**
	 * if dimension column values are specified in specific_dims, then check if these values existed on table, so that we can determine whether current kpi is null/empty
	 * 
	 * @throws KPIMonitorRuntimeException
	 */
	public static final boolean checkIfSpecificDimExisted(RuntimeKPIDefinition kpiDef, String tableName, Map<String, String> dimensionMap)
			throws KPIMonitorRuntimeException
	{
		// Builds SELECT <Value column> FROM tableName WHERE dim1 = ? AND dim2 = ?, with one
		// condition per map key. Each key is turned into its mapped column name through the KPI
		// definition. For {Plant: "P1", Line: "L2"} the query gets two conditions, bound to "P1"
		// and "L2".
		String mappedFieldName = "";
		String mappedFieldNameForValue = kpiDef.getAttribute("Value").getMappedFieldName();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try
		{
			conn = MDODataSource.getConnection();
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ").append(mappedFieldNameForValue).append(" FROM ").append(tableName);
			// The same Set is walked twice: once to write the conditions and once to bind the
			// values. The two walks keep the same order because the set is not changed between
			// them, which keeps each value paired with its column.
			Set<String> keySet = dimensionMap.keySet();
			int i = 0;
			for (String key : keySet)
			{
				mappedFieldName = kpiDef.getAttribute(key).getMappedFieldName();
				// The first key opens the WHERE clause and each later key adds AND. An empty map
				// leaves no WHERE clause, so the result is true whenever the table has any row.
				if (i == 0)
				{
					sql.append(" WHERE ");
				}
				else
				{
					sql.append(" AND ");
				}
				sql.append(mappedFieldName).append(" = ?");
				i++;
			}
			pst = conn.prepareStatement(sql.toString());
			int marks = 0;
			if (keySet.size() > 0)
			{
				// for dimension column, assume they are all varchar type
				for (String key : keySet)
				{
					marks++;
					pst.setString(marks, dimensionMap.get(key));
				}
			}
			rs = pst.executeQuery();
			// One matching row is enough; its value is not read.
			if (rs.next())
			{
				return true;
			}
		}
		catch (SQLException e)
		{
			LOG.error("Unable to get connection from MDODataSource, ", e);
			throw new KPIMonitorRuntimeException(e);
		}
		catch (MDORuntimeException e)
		{
			LOG.error("Unable to get connection from MDODataSource, ", e);
			throw new KPIMonitorRuntimeException(e);
		}
		finally
		{
			MDODataSource.close(conn, pst, rs);
		}
		return false;
	}
}
