/*
 * Stores and reads KPI search templates in XMII_SRCH_TEMPLATE, together with their KPI tree in
 * XMII_KPI_HIERARCHY and per-KPI dimension name/value pairs in XMII_KPI_DIMENSION. Every method is
 * static, gets its own connection from XMIIDataSource and closes it in a finally block, so no
 * state besides the logger is shared. Reads build KPISearchTemplate objects and, when asked, walk
 * the KPI tree: top-level KPIs are rows whose parent id is -1, and composite KPIs pull in their
 * children recursively, each with its dimensions. Writes wrap their statements in a JTAHandler
 * begin/commit and request a rollback on SQLException. Inserting a template cascades into its KPIs
 * and their dimensions, and deletes go by template id or by hierarchy path prefix. Most failures
 * are logged and rethrown as KPIMonitorRuntimeException, but several write methods rethrow the raw
 * SQLException and only log connection failures.
 */
package com.sap.xmii.kpi.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.kpi.core.KPIMonitorRuntimeException;
import com.sap.xmii.kpi.core.KPIMonitorSearchObject;
import com.sap.xmii.kpi.core.KPISearchTemplate;
import com.sap.xmii.kpi.utils.KPIConstants;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class KPIMonitorDAO {
	private static Logger LOG = new Logger(KPIMonitorDAO.class);

	/**
	 * The three template selects list the same nine columns in the same order, which
	 * populateSearchTemplate reads by index 1 to 9; reordering columns here would shift every
	 * field it sets.
	 */
	private static final String GET_ALL_TEMPLATES_QUERY = "select ID, NAME, DESCRIPTION, USERNAME, DURATION, STARTDATE, ENDDATE, CREATEDON, MODIFIEDON  from XMII_SRCH_TEMPLATE";
	
	/**
	 * distinct collapses a user with several templates into one entry.
	 */
	private static final String GET_USERS_WITH_TEMPLATES = "select distinct USERNAME from XMII_SRCH_TEMPLATE";

	private static final String GET_TEMPLATES_FOR_USER_QUERY = "select ID, NAME, DESCRIPTION, USERNAME, DURATION, STARTDATE, ENDDATE, CREATEDON, MODIFIEDON  from XMII_SRCH_TEMPLATE where USERNAME = ?";

	private static final String GET_TEMPLATE_DETAILS_QUERY = "select ID, NAME, DESCRIPTION, USERNAME, DURATION, STARTDATE, ENDDATE, CREATEDON, MODIFIEDON  from XMII_SRCH_TEMPLATE where ID = ?";

	private static final String DELETE_TEMPLATE_QUERY = "DELETE FROM XMII_SRCH_TEMPLATE WHERE ID = ?";

	private static final String DELETE_CHILD_KPIS_QUERY = "DELETE FROM XMII_KPI_HIERARCHY WHERE SEARCHTEMPLATEID = ?";

	private static final String DELETE_DIMENSIONS_QUERY = "DELETE FROM XMII_KPI_DIMENSION WHERE SEARCHTEMPLATEID = ?";

	/**
	 * Matches the KPI at the path plus every descendant: for path A/B the second pattern A/B/%
	 * also catches A/B/C and A/B/C/D but not A/BX, because the slash is part of the pattern.
	 */
	private static final String DELETE_KPI_QUERY = "DELETE FROM XMII_KPI_HIERARCHY WHERE SEARCHTEMPLATEID = ? AND (KPIHIERARCHY = ? OR KPIHIERARCHY LIKE ?)";

	/**
	 * Same path match as DELETE_KPI_QUERY, applied to dimension rows so the removed KPIs leave no
	 * dimensions behind.
	 */
	private static final String DELETE_KPI_DIMENSION_QUERY = "DELETE FROM XMII_KPI_DIMENSION WHERE SEARCHTEMPLATEID = ? AND (KPIHIERARCHY = ? OR KPIHIERARCHY LIKE ?)";

	/**
	 * populateAssociatedKPIs reads these columns by index: 1 template id, 2 KPI id, 3 parent id, 4
	 * path, 5 mode, 6 hierarchy.
	 */
	private static final String GET_ASSOCIATED_KPIS_FOR_TEMPLATE_QUERY = "select SEARCHTEMPLATEID, KPIID, PARENTKPIID, KPIPATH, MODE, KPIHIERARCHY from XMII_KPI_HIERARCHY where SEARCHTEMPLATEID = ? and PARENTKPIID = ?";

	private static final String GET_CHILD_KPIS_FOR_PCM_QUERY = "select SEARCHTEMPLATEID, KPIID, PARENTKPIID, KPIPATH, MODE, KPIHIERARCHY from XMII_KPI_HIERARCHY where SEARCHTEMPLATEID = ? and PARENTKPIID = ?";

	private static final String GET_DIMENSIONS_FOR_ASSOCIATED_KPI_QUERY = "select DIMENSIONNAME, DIMENSIONVALUE from XMII_KPI_DIMENSION where SEARCHTEMPLATEID = ? and KPIHIERARCHY = ?";

	private static final String ISSEARCHTEMPLATEEXISTS_FOR_USERNAME = "SELECT ID FROM XMII_SRCH_TEMPLATE WHERE NAME = ? AND USERNAME = ?";
	
	/**
	 * Same text as ISSEARCHTEMPLATEEXISTS_FOR_USERNAME; here the ID value itself is read rather
	 * than only whether a row exists.
	 */
	private static final String GET_SEARCHTEMPLATEID ="SELECT ID FROM XMII_SRCH_TEMPLATE WHERE NAME = ? AND USERNAME = ?";
	
	/**
	 * Returns every template row without its KPI tree, because populateKPIs is passed as false, so
	 * only one query runs; an empty table gives an empty list.
	 */
	public static ArrayList<KPISearchTemplate> getAllSearchTemplates() throws KPIMonitorRuntimeException {
		ArrayList<KPISearchTemplate> templateList = new ArrayList<KPISearchTemplate>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;

		try
		{
			conn = XMIIDataSource.getConnection();
			pst = conn.prepareStatement(GET_ALL_TEMPLATES_QUERY);
			rs = pst.executeQuery();
			while (rs.next())
				templateList.add(populateSearchTemplate(rs, false));
		} catch (SQLException e) {
			LOG.error("Unable to get template names from the XII_SRCH_TEMPLATE table, ", e);
			throw new KPIMonitorRuntimeException(e);
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to database, ", e);
			throw new KPIMonitorRuntimeException(e);
		} finally {
			// close receives the result set too and runs on both the success and the failure path,
			// before any wrapped exception leaves the method.
			XMIIDataSource.close(conn, pst, rs);
		}

		return templateList;
	}

	/**
	 * Returns each distinct USERNAME once, exactly as stored; no case change is applied on read.
	 */
	public static ArrayList<String> getAllUsersWithSearchTemplates() throws KPIMonitorRuntimeException{
		ArrayList<String> userList = new ArrayList<String>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try
		{
			conn = XMIIDataSource.getConnection();
			pst = conn.prepareStatement(GET_USERS_WITH_TEMPLATES);
			rs = pst.executeQuery();
			while (rs.next())
				userList.add(rs.getString(1));
		} catch (SQLException e) {
			LOG.error("Unable to get list of users having search templates ", e);
			throw new KPIMonitorRuntimeException(e);
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to database, ", e);
			throw new KPIMonitorRuntimeException(e);
		} finally {
			XMIIDataSource.close(conn, pst, rs);
		}

		return userList;
	}
	
	/**
	 * Loads the templates of one user, optionally each with its full KPI tree; with populateKPIs
	 * true every template triggers further queries for its KPIs, children and dimensions, each on
	 * its own connection.
	 */
	public static ArrayList<KPISearchTemplate> getSearchTemplatesForUser(String username, boolean populateKPIs) throws KPIMonitorRuntimeException {
		ArrayList<KPISearchTemplate> templateList = new ArrayList<KPISearchTemplate>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;

		try
		{
			conn = XMIIDataSource.getConnection();
			pst = conn.prepareStatement(GET_TEMPLATES_FOR_USER_QUERY);
			// Upper-casing with a fixed English locale keeps the result independent of the
			// server's default locale (for example the Turkish dotless i); only rows whose
			// USERNAME is stored in upper case match, and a null username throws
			// NullPointerException before any query.
			pst.setString(1, username.toUpperCase(Locale.ENGLISH));
			rs = pst.executeQuery();
			while (rs.next())
				templateList.add(populateSearchTemplate(rs, populateKPIs));
		} catch (SQLException e) {
			LOG.error("Unable to get template names from the XII_SRCH_TEMPLATE table", e);
			throw new KPIMonitorRuntimeException(e);
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to database, ", e);
			throw new KPIMonitorRuntimeException(e);
		} finally {
			XMIIDataSource.close(conn, pst, rs);
		}

		return templateList;
	}

	/**
	 * Returns the template with its full KPI tree, or null when no row has the id; only the first
	 * row returned is read.
	 */
	public static KPISearchTemplate getSearchTemplatesDetails(long templateId) throws KPIMonitorRuntimeException {
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;

		try {
			conn = XMIIDataSource.getConnection();
			pst = conn.prepareStatement(GET_TEMPLATE_DETAILS_QUERY);
			pst.setLong(1, templateId);
			rs = pst.executeQuery();
			if(rs.next()) {
				return populateSearchTemplate(rs, true);
			}
			else 
				return null;
		} catch (SQLException e) {
			LOG.error("Unable to get template details from the XII_SRCH_TEMPLATE table", e);
			throw new KPIMonitorRuntimeException(e);
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to database", e);
			throw new KPIMonitorRuntimeException(e);
		} finally {
			XMIIDataSource.close(conn, pst, rs);
		}
	}

	/**
	 * Deletes the template row, then all its hierarchy rows, then all its dimension rows, and
	 * commits only after the third statement succeeds. It returns true or throws, never false: a
	 * SQLException requests a rollback and is wrapped, while a connection failure is wrapped
	 * without a rollback.
	 */
	public static boolean deleteSearchTemplate(long templateID) throws KPIMonitorRuntimeException,SQLException {
		boolean deleted = false;
		Connection conn = null;
		PreparedStatement pstmt = null;
		JTAHandler trans = new JTAHandler();

		try
		{
			trans.begin();

			conn = XMIIDataSource.getConnection();
			pstmt = conn.prepareStatement(DELETE_TEMPLATE_QUERY);
			pstmt.setLong(1, templateID);
			pstmt.executeUpdate();
			// Each statement is closed before pstmt is reassigned, since the finally block closes
			// only the one it last holds.
			pstmt.close();

			pstmt = conn.prepareStatement(DELETE_CHILD_KPIS_QUERY);
			pstmt.setLong(1, templateID);
			pstmt.executeUpdate();
			pstmt.close();

			pstmt = conn.prepareStatement(DELETE_DIMENSIONS_QUERY);
			pstmt.setLong(1, templateID);
			pstmt.executeUpdate();
			pstmt.close();

			trans.commit();
			deleted = true;
		} 
		catch (SQLException e) {
			LOG.error("Unable to delete search template, ", e);
			trans.rollback();
			deleted = false;
			throw new KPIMonitorRuntimeException(e);

		} 
		catch (ServiceLocatorException e) {
			deleted = false;
			LOG.error("Unable to connect to database, ", e);
			throw new KPIMonitorRuntimeException(e);
		} finally {
			XMIIDataSource.close(conn, pstmt);
		}

		return deleted;
	}

	/**
	 * Removes the KPI at kpiHierarchyPath and every KPI below it, then the dimensions of those
	 * same paths, inside one begin/commit. A SQLException is rolled back and rethrown as is; a
	 * failure to get a connection is only logged, and the method then returns false.
	 */
	public static boolean deleteKPIs(long templateID, String kpiHierarchyPath) throws SQLException {
		boolean deleted = false;
		Connection conn = null;
		PreparedStatement pstmt = null;
		JTAHandler trans = new JTAHandler();

		try
		{
			trans.begin();
			conn = XMIIDataSource.getConnection();
			pstmt = conn.prepareStatement(DELETE_KPI_QUERY);
			pstmt.setLong(1, templateID);
			pstmt.setString(2, kpiHierarchyPath);
			// The second parameter matches the path itself and the third its descendants; for
			// example, path A/B gives the pattern A/B/%.
			pstmt.setString(3, kpiHierarchyPath + "/" + "%");
			pstmt.executeUpdate();
			pstmt.close();

			pstmt = conn.prepareStatement(DELETE_KPI_DIMENSION_QUERY);
			pstmt.setLong(1, templateID);
			pstmt.setString(2, kpiHierarchyPath);
			pstmt.setString(3, kpiHierarchyPath + "/" + "%");
			pstmt.executeUpdate();
			pstmt.close();

			trans.commit();
			deleted = true;
		} catch (SQLException e) {
			LOG.error("Unable to delete KPIs,", e);
			trans.rollback();
			deleted = false;
			throw e;
		} catch (ServiceLocatorException e) {
			deleted = false;
			LOG.error("Unable to connect to database, ", e);
		} finally {
			XMIIDataSource.close(conn, pstmt);
		}

		return deleted;
	}

	/**
	 * With parentID -1 this returns the template's top-level KPIs. Otherwise it returns the direct
	 * children of parentID whose hierarchy lies under kpiHierarchyPath, so the path is read only
	 * in that case and may be null for -1.
	 */
	public static ArrayList<KPIMonitorSearchObject> getAssociatedKPIs(long templateID, long parentID, String kpiHierarchyPath) throws KPIMonitorRuntimeException {
		ArrayList<KPIMonitorSearchObject> kpiList = new ArrayList<KPIMonitorSearchObject>();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		StringBuffer buffer = new StringBuffer();

		try
		{
			conn = XMIIDataSource.getConnection();
			buffer.append(GET_ASSOCIATED_KPIS_FOR_TEMPLATE_QUERY);
			// The LIKE clause and its third binding are added under the same test, which keeps
			// placeholders and bindings in step.
			if (parentID != -1L)
				buffer.append("and KPIHIERARCHY like ?");
			psmt  = conn.prepareStatement(buffer.toString());
			psmt.setLong(1, templateID);
			psmt.setLong(2, parentID);
			if (parentID != -1L)
				psmt.setString(3,kpiHierarchyPath + "/" + "%");
			rs = psmt.executeQuery();
			while (rs.next()) {
				// populateAssociatedKPIs may recurse into getChildPIs, so this result set stays
				// open while deeper levels open their own connections.
				kpiList.add(populateAssociatedKPIs(rs, templateID));
			}
		} catch(SQLException e) {
			LOG.error("Unable to get KPI names from the XMII_KPI_HIERARCHY table, ", e);
			throw new KPIMonitorRuntimeException(e);
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to database, ", e);
			throw new KPIMonitorRuntimeException(e);
		} finally {
			XMIIDataSource.close(conn, psmt, rs);
		}

		return kpiList;
	}

	/**
	 * Same query shape as getAssociatedKPIs, but the rows are appended to kpi's own child list
	 * instead of being returned, so getChildKPIObjectList must return a modifiable list. Called
	 * from populateAssociatedKPIs for composite KPIs, it recurses back through that method until a
	 * level holds no composite KPI.
	 */
	public static void getChildPIs(long templateID, long parentID, String kpiHierarchyPath, KPIMonitorSearchObject kpi) throws SQLException,KPIMonitorRuntimeException {
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		StringBuffer buffer = new StringBuffer();

		try
		{
			conn = XMIIDataSource.getConnection();
			buffer.append(GET_CHILD_KPIS_FOR_PCM_QUERY);
			if (parentID != -1)
				buffer.append("and KPIHIERARCHY like ?");
			psmt  = conn.prepareStatement(buffer.toString());
			psmt.setLong(1, templateID);
			psmt.setLong(2, parentID);
			if (parentID != -1)
				psmt.setString(3,kpiHierarchyPath + "/" + "%");
			rs = psmt.executeQuery();
			while (rs.next()) {
				kpi.getChildKPIObjectList().add(populateAssociatedKPIs(rs, templateID));
			}
		} catch(SQLException e) {
			LOG.error("Unable to get KPI names from the XMII_KPI_HIERARCHY table, ", e);
			throw new KPIMonitorRuntimeException(e);
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to database, ", e);
			throw new KPIMonitorRuntimeException(e);
		} finally {
			XMIIDataSource.close(conn, psmt, rs);
		}
	}
	
	/**
	 * Builds a name-to-value map from rows matching the exact template id and hierarchy path;
	 * descendants are not included. No rows give an empty map, and if two rows share a name the
	 * later one overwrites the earlier.
	 */
	public static Map<String, String> getDimensionsForKPI(long templateID, String kpiHierarchyPath) throws KPIMonitorRuntimeException {
		Map<String, String> dimensionMap = new HashMap<String, String>();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;

		try
		{
			conn = XMIIDataSource.getConnection();
			psmt = conn.prepareStatement(GET_DIMENSIONS_FOR_ASSOCIATED_KPI_QUERY);
			psmt.setLong(1, templateID);
			psmt.setString(2, kpiHierarchyPath);
			rs = psmt.executeQuery();
			while (rs.next())
				dimensionMap.put(rs.getString(1), rs.getString(2));
		} catch (SQLException e) {
			LOG.error("Unable to get Dimensions names from the XMII_KPI_HIERARCHY table, ", e);
			throw new KPIMonitorRuntimeException(e);
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to database, ", e);
			throw new KPIMonitorRuntimeException(e);
		} finally {
			XMIIDataSource.close(conn, psmt, rs);
		}

		return dimensionMap;
	}

	/**
	 * Takes the next id from the template sequence, inserts the template row, then inserts each
	 * KPI with its dimensions, and commits. The returned id is always the sequence value; -1 is
	 * only the initial value and is never returned, because both catch blocks throw.
	 */
	public static long insertSearchTemplate(KPISearchTemplate template) throws SQLException, KPIMonitorRuntimeException {
		long templateId = -1;
		Connection conn = null;
		PreparedStatement psmt  = null;
		JTAHandler trans = new JTAHandler();

		try
		{
			trans.begin();
			conn = XMIIDataSource.getConnection();
			// The id is drawn on the same connection used for the insert, and the KPI rows written
			// below reuse it as SEARCHTEMPLATEID.
			templateId = SequenceDAO.next(conn, SequenceDAO.KPI_SEARCH_TEMPLATEID_SEQUENCE);

			psmt  = conn.prepareStatement("Insert into XMII_SRCH_TEMPLATE (ID, NAME, DESCRIPTION, USERNAME, DURATION, STARTDATE, ENDDATE, CREATEDON, MODIFIEDON)  values (?,?,?,?,?,?,?,?,?)");
			int count =1;
			psmt.setLong(count++, templateId);
			psmt.setString(count++, template.getName());
			// A whitespace-only description is stored as null: "  " becomes null, " a " is stored
			// unchanged with its spaces, and a null description stays null. The null test comes
			// first, so trim is never called on null.
			if(null != template.getDescription() && StringUtil.isEmpty(template.getDescription().trim()))
				psmt.setString(count++, null);
			else
				psmt.setString(count++, template.getDescription());
			// The user is stored as given, with no case change.
			psmt.setString(count++, template.getUser());
			psmt.setString(count++, template.getDuration());
			psmt.setTimestamp(count++,template.getStartDate());
			psmt.setTimestamp(count++, template.getEndDate());
			psmt.setTimestamp(count++, template.getCreatedOn());
			psmt.setTimestamp(count++, template.getModifiedOn());
			psmt.executeUpdate();
			// A null or empty KPI list skips the hierarchy insert; insertKPIHierarchy opens its
			// own connection and handler for each KPI.
			if(template.getKpiList() != null && template.getKpiList().size() > 0){
				insertKPIHierarchy(templateId, template.getKpiList());
			}

			trans.commit();
		} catch (SQLException e) {
			LOG.error("Unable to insert search template", e);
			trans.rollback();
			throw new KPIMonitorRuntimeException(e);
		} catch(ServiceLocatorException se) {
			LOG.error("Unable to connect to database, ", se);
			throw new KPIMonitorRuntimeException(se);
		} finally {
			XMIIDataSource.close(conn, psmt);
		}

		return templateId;
	}

	/**
	 * Rewrites only the description, duration, start and end dates and modification time of the
	 * row with the template's id; name, user and creation time keep their stored values. Returns
	 * true after commit, rethrows a SQLException after rollback, and returns false when no
	 * connection can be obtained. An id with no row updates nothing yet still returns true.
	 */
	public static boolean updateSearchTemplate(KPISearchTemplate template) throws SQLException{
		Connection conn = null;
		PreparedStatement psmt = null;
		JTAHandler trans = new JTAHandler();
		boolean updated = false;

		try
		{
			conn = XMIIDataSource.getConnection();
			trans.begin();

			psmt  = conn.prepareStatement("UPDATE XMII_SRCH_TEMPLATE SET DESCRIPTION = ?, DURATION = ?, STARTDATE = ?, ENDDATE = ?, MODIFIEDON = ? WHERE ID = ?");
			int count = 1;
			// Same whitespace-to-null rule for the description as in insertSearchTemplate.
			if(null != template.getDescription() && StringUtil.isEmpty(template.getDescription().trim()))
				psmt.setString(count++, null);
			else
				psmt.setString(count++, template.getDescription());
			psmt.setString(count++, template.getDuration());
			psmt.setTimestamp(count++, template.getStartDate());
			psmt.setTimestamp(count++, template.getEndDate());
			psmt.setTimestamp(count++, template.getModifiedOn());
			psmt.setLong(count++, template.getTemplateID());
			psmt.executeUpdate();
			trans.commit();
			updated = true;
		} catch (SQLException e) {
			LOG.error("Unable to update search template", e);
			trans.rollback();
			updated = false;
			throw e;
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to database, ", e);
		} finally {
			XMIIDataSource.close(conn, psmt);
		}

		return updated;
	}

	/**
	 * Inserts each KPI in list order, each in its own begin/commit. Each single insert returns
	 * true or throws, so the result is false only for an empty list. An exception stops the loop
	 * after the earlier KPIs' commits were already issued.
	 */
	public static boolean insertKPIHierarchy(long templateId, ArrayList<KPIMonitorSearchObject> kpiObjectList) throws SQLException, KPIMonitorRuntimeException {
		boolean inserted = false;
		for (KPIMonitorSearchObject kpi: kpiObjectList) {
			inserted = insertKPIHierarchy(templateId, kpi);
		}
		return inserted;
	}

	/**
	 * Writes one hierarchy row for the KPI, then its dimensions under the same template id, KPI id
	 * and hierarchy path, then commits. Only this KPI's own row and dimensions are written; its
	 * child objects are not.
	 */
	public static boolean insertKPIHierarchy(long templateId, KPIMonitorSearchObject kpi) throws  KPIMonitorRuntimeException,SQLException {
		PreparedStatement psmt  = null;
		JTAHandler trans = new JTAHandler();
		boolean inserted = false;
		Connection conn = null;

		try
		{
			conn = XMIIDataSource.getConnection();
			trans.begin();
			psmt  = conn.prepareStatement("Insert into XMII_KPI_HIERARCHY (SEARCHTEMPLATEID, KPIID, PARENTKPIID, KPIPATH, MODE, KPIHIERARCHY)  values (?,?,?,?,?,?)");
			int count = 1;
			psmt.setLong(count++, templateId);
			psmt.setLong(count++, kpi.getCurrentKPIFileId());
			psmt.setLong(count++, kpi.getParentKPIFileId());
			psmt.setString(count++, kpi.getKpiName());
			// Mode is stored as a short and read back with getShort in populateAssociatedKPIs;
			// values outside the short range would be truncated by the cast.
			psmt.setShort(count++, (short) kpi.getMode());
			// KPIHIERARCHY is the value the delete and lookup methods match on, both exactly and
			// as a prefix followed by a slash.
			psmt.setString(count++, kpi.getKpiHierarchy());
			psmt.executeUpdate();

			insertKPIDimensions(templateId, kpi.getCurrentKPIFileId(), kpi.getKpiHierarchy(), kpi.getDimensionsMap());

			trans.commit();
			inserted = true;
		} catch (SQLException e) {
			LOG.error("Unable to insert kpi Hierarchy", e);
			trans.rollback();
			throw new KPIMonitorRuntimeException(e);
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to database, ", e);
			throw new KPIMonitorRuntimeException(e);
		} finally {
			XMIIDataSource.close(conn, psmt);
		}

		return inserted;
	}

	/**
	 * Inserts one dimension row per map key with the given template id, KPI id and path. A null
	 * map inserts nothing and returns true, a connection failure is only logged and returns false,
	 * and a SQLException is rolled back and rethrown.
	 */
	public static boolean insertKPIDimensions(long templateId, long kpiId, String kpiHierarchyPath, Map<String, String> dimensionMap) throws SQLException {
		PreparedStatement psmt = null;
		Connection conn = null;
		JTAHandler trans = new JTAHandler();
		boolean inserted = false;

		try  {
			if (conn == null)
				conn = XMIIDataSource.getConnection();
			trans.begin();
			if (dimensionMap == null)
				return true;

			// Putting a new value for an existing key is not a structural change, so blanking
			// values while iterating keySet does not throw ConcurrentModificationException.
			for (String key :dimensionMap.keySet()) {
				// A new statement is prepared for each key and closed at the end of its iteration;
				// the finally block closes whichever statement was last assigned.
				psmt = conn.prepareStatement("Insert into XMII_KPI_DIMENSION (SEARCHTEMPLATEID, KPIID, DIMENSIONNAME, DIMENSIONVALUE, KPIHIERARCHY) values (?,?,?,?,?)");
				int count = 1;
				psmt.setLong(count++, templateId);
				psmt.setLong(count++, kpiId);
				psmt.setString(count++, key);
				// Empty values are stored as null and the caller's map is changed to match, so
				// after the call an empty value reads back as null.
				if(StringUtil.isEmpty(dimensionMap.get(key)))
					dimensionMap.put(key, null);
				psmt.setString(count++, dimensionMap.get(key));
				psmt.setString(count++, kpiHierarchyPath);
				psmt.executeUpdate();
				psmt.close();
			}

			trans.commit();
			inserted = true;
		} catch (SQLException e) {
			LOG.error("Unable to insert kpi dimensions", e);
			trans.rollback();
			inserted = false;
			throw e;
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to database, ", e);
		} finally {
			XMIIDataSource.close(conn, psmt);
		}

		return inserted;
	}

	/**
	 * Each statement matches the dimension row of this template and path whose name equals the
	 * key, so each key updates only its own row.
	 * Empty values become null in the caller's map, and a null map returns true.
	 */
	public static boolean updateKPIDimensions(long templateId,  String kpiHierarchypath, Map<String, String> dimensionMap) throws SQLException {
		Connection conn = null;
		PreparedStatement psmt = null;
		JTAHandler trans = new JTAHandler();
		String query = null;
		boolean updated = false;

		try
		{
			// A connection failure is only logged and yields false; a SQLException is rolled back
			// and rethrown.
			conn = XMIIDataSource.getConnection();
			trans.begin();
			if (dimensionMap == null)
				return true;

			// A key with no matching row updates nothing and no row is inserted for it.
			// DIMENSIONNAME is set to the same name it matched on, so in practice only the value
			// changes.
			for (String key :dimensionMap.keySet()) {
				int count = 1;
				psmt = conn.prepareStatement("UPDATE XMII_KPI_DIMENSION SET DIMENSIONNAME = ?, DIMENSIONVALUE = ? WHERE SEARCHTEMPLATEID = ? AND KPIHIERARCHY = ? AND DIMENSIONNAME = ?");
				psmt.setString(count++, key);
				if(StringUtil.isEmpty(dimensionMap.get(key)))
					dimensionMap.put(key, null);
				psmt.setString(count++, dimensionMap.get(key));
				psmt.setLong(count++, templateId);
				psmt.setString(count++, kpiHierarchypath);
				psmt.setString(count++, key);
				psmt.executeUpdate();
				psmt.close();
			}

			trans.commit();
			updated = true;
		} catch (SQLException e) {
			LOG.error("Unable to update kpi dimensions", e);
			trans.rollback();
			updated = false;
			throw e;
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to database, ", e);
		} finally {
			XMIIDataSource.close(conn, psmt);
		}

		return updated;
	}
	
	/**
	 * Removes the dimension rows of the exact path only; unlike deleteKPIs, descendants keep their
	 * dimensions and the hierarchy rows stay. A connection failure is logged, and the method then
	 * returns normally.
	 */
	public static void deleteDimensions(long templateId, String kpiHierarchypath) throws SQLException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		JTAHandler trans = new JTAHandler();
		String query = null;
		boolean updated = false;

		try
		{
			conn = XMIIDataSource.getConnection();
			trans.begin();
			pstmt = conn.prepareStatement("DELETE FROM XMII_KPI_DIMENSION WHERE SEARCHTEMPLATEID = ? AND KPIHIERARCHY = ?");
			pstmt.setLong(1, templateId);
			pstmt.setString(2, kpiHierarchypath);
			pstmt.executeUpdate();
			trans.commit();
			updated = true;
		}
		catch (SQLException e) {
			LOG.error("Unable to delete kpi dimensions", e);
			trans.rollback();
			updated = false;
			throw e;
		}
		catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to database, ", e);
		}
		finally {
			XMIIDataSource.close(conn, pstmt);
		}
	}
	
	/**
	 * Maps the nine columns by position into a template. With populateKPIs it loads the KPI tree
	 * from parent id -1, which needs no path, hence the null.
	 */
	private static KPISearchTemplate populateSearchTemplate(ResultSet rs, boolean populateKPIs) throws SQLException, KPIMonitorRuntimeException {
		KPISearchTemplate template = new KPISearchTemplate();
		template.setTemplateID(rs.getLong(1));
		template.setName(rs.getString(2));
		template.setDescription(rs.getString(3));
		template.setUser(rs.getString(4));
		template.setDuration(rs.getString(5));
		template.setStartDate(rs.getTimestamp(6));
		template.setEndDate(rs.getTimestamp(7));
		template.setCreatedOn(rs.getTimestamp(8));
		template.setModifiedOn(rs.getTimestamp(9));
		if (populateKPIs)
			template.setKpiList(getAssociatedKPIs(template.getTemplateID(), -1, null));

		return template;
	}

	/**
	 * Reads columns 2 to 6 into a KPI, loads the dimensions for its exact path, and for composite
	 * mode fills in its children. Column 1 supplies the template id for the dimension lookup,
	 * while templateId is used for the children; both name the same template, because the query
	 * filters on it.
	 */
	private static KPIMonitorSearchObject populateAssociatedKPIs(ResultSet rs, long templateId) throws SQLException, KPIMonitorRuntimeException {
		KPIMonitorSearchObject kpi = new KPIMonitorSearchObject();
		kpi.setCurrentKPIFileId(rs.getLong(2));
		kpi.setParentKPIFileId(rs.getLong(3));
		kpi.setKpiName(rs.getString(4));
		kpi.setMode(rs.getShort(5));
		kpi.setKpiHierarchy(rs.getString(6));
		kpi.setDimensionsMap(getDimensionsForKPI(rs.getLong(1), rs.getString(6)));
		// mode 1 KPIs carry child KPIs
		if (kpi.getMode() == KPIConstants.COMPOSITE_KPI_MODE)
			getChildPIs(templateId, kpi.getCurrentKPIFileId(), kpi.getKpiHierarchy(), kpi);
		return kpi;
	}
	
	/**
	 * True when at least one row has this name and the upper-cased username; the name is compared
	 * exactly as passed, with no case change.
	 */
	public static boolean isSearchTemplateExists(String searchTemplateName, String username) throws KPIMonitorRuntimeException{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		boolean exists = false;
		try
		{
			connection = XMIIDataSource.getConnection();
			statement = connection.prepareStatement(KPIMonitorDAO.ISSEARCHTEMPLATEEXISTS_FOR_USERNAME);
			statement.setString(1, searchTemplateName);
			statement.setString(2, username.toUpperCase(Locale.ENGLISH));
			resultSet = statement.executeQuery();
			if(resultSet.next())
				exists = true;
		}
		catch(SQLException e1)
		{
			LOG.error("Error while validating that search template exists ", e1);
			throw new KPIMonitorRuntimeException(e1);
		}
		catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to database, ", e);
			throw new KPIMonitorRuntimeException(e);
		}
		finally
		{
			XMIIDataSource.close(connection, statement, resultSet);
		}
		return exists;
	}
	
	/**
	 * Returns the id of the first row with this name and upper-cased username, or 0 when there is
	 * none, so 0 is the not-found value here.
	 */
	public static long getSearchTemplateId(String templateName, String username) throws KPIMonitorRuntimeException{
		Connection connection=null;
		PreparedStatement statement=null;
		ResultSet resultSet=null;
		long srchTemplateId=0;
		try
		{
			connection = XMIIDataSource.getConnection();
			statement = connection.prepareStatement(KPIMonitorDAO.GET_SEARCHTEMPLATEID);
			statement.setString(1, templateName);
			statement.setString(2, username.toUpperCase(Locale.ENGLISH));
			resultSet = statement.executeQuery();
			if(resultSet.next()){
				srchTemplateId = resultSet.getLong(1);
			}
		}
		catch(SQLException e){
			LOG.error("Unable to get search template id for the template "+templateName, e);
			throw new KPIMonitorRuntimeException(e);
		}
		catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to database", e);
			throw new KPIMonitorRuntimeException(e);
		}
		finally
		{
			XMIIDataSource.close(connection, statement, resultSet);
		}
		return srchTemplateId;
	}
}
