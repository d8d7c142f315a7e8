/*
 * Stores and retrieves the folder tree kept in the paths table, where each row has an ID, a parent
 * ID (-1 for a project root) and a slash-separated full path. Readers open a connection, run one
 * prepared query, map rows through populate or populateBasic and close everything in finally.
 * Writers wrap their statements in a JTAHandler transaction and roll back on SQLException.
 * Subtrees are found by matching full-path prefixes with LIKE rather than by walking parent IDs,
 * so rename and move rewrite the full path of every descendant. Deleting a path also removes its
 * files, its project row and rows in related tables that no longer point at an existing file.
 */
package com.sap.xmii.sqlj;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.PathBasic;
import com.sap.xmii.system.ProjectInfo;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All methods are static and most open and close their own resources. The overloads that take a
 * Connection leave commit, rollback and connection closing to the caller.
 */
public class PathsDAO {
	private static Logger LOG = new Logger(PathsDAO.class);

	/**
	 * Returns the full row for the given ID, or null when no row has it. A ServiceLocatorException
	 * from getting the connection is turned into a SQLException carrying its message, the same
	 * conversion the other public methods use.
	 */
	public static Path getPath(long pathId) throws SQLException {
		Path path = null;

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = XMIIDataSource.getConnection();

			// The column order must match what populate reads by position: ID, PARENTID, FULLPATH,
			// CREATED, CREATEDBY, MODIFIED, MODIFIEDBY, REMOTEPATH, CHECKEDOUTBY, STATUS.
			final String queryStmt
				= "SELECT ID, PARENTID, FULLPATH, CREATED, CREATEDBY, MODIFIED, MODIFIEDBY, REMOTEPATH, CHECKEDOUTBY, STATUS FROM XMII_PATHS WHERE ID =  ?  ";


			stmt = conn.prepareStatement(queryStmt);
			stmt.setLong(1, pathId);
			rs = stmt.executeQuery();

			if (rs.next()) {
				path = populate(rs);
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			// Closing in finally releases the connection, statement and result set whether the
			// query succeeded or threw.
			XMIIDataSource.close(conn, stmt, rs);
		}

		return path;
	}

	/**
	 * Lighter lookup that fetches only ID, parent ID and full path, for callers that need no audit
	 * or check-out data. Returns null when the ID is absent.
	 */
	public static PathBasic getBasicPath(long pathId) throws SQLException {
		PathBasic path = null;

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = XMIIDataSource.getConnection();

			final String queryStmt
				= "SELECT ID, PARENTID, FULLPATH  FROM XMII_PATHS WHERE ID =  ?  ";

			stmt = conn.prepareStatement(queryStmt);
			stmt.setLong(1, pathId);
			rs = stmt.executeQuery();

			if (rs.next()) {
				path = populateBasic(rs);
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}

		return path;
	}

	/**
	 * Looks a path up by its exact full path. The blank check runs before any connection is
	 * opened, so null or empty input fails at once with a SQLException instead of returning null.
	 */
	public static Path getPath(String fullPath) throws SQLException {
		Path path = null;

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		if (StringUtil.isNullOrEmpty(fullPath)) {
			throw new SQLException("Unable to retrieve a blank or null file path.");
		}

		try {
			conn = XMIIDataSource.getConnection();

			final String queryStmt = "SELECT ID, PARENTID, FULLPATH, CREATED, CREATEDBY, MODIFIED, MODIFIEDBY, REMOTEPATH, CHECKEDOUTBY, STATUS"
								+ " FROM XMII_PATHS WHERE FULLPATH =  ?  ";
			stmt = conn.prepareStatement(queryStmt);
			stmt.setString(1, fullPath);
			rs = stmt.executeQuery();

			if (rs.next()) {
				path = populate(rs);
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}

		return path;
	}

	/**
	 * Same exact-match lookup as getPath(String), but mapped through populateBasic, so only the
	 * first three columns are filled.
	 */
	public static PathBasic getBasicPath(String fullPath) throws SQLException {
		PathBasic path = null;

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		if (StringUtil.isNullOrEmpty(fullPath)) {
			throw new SQLException("Unable to retrieve a blank or null file path.");
		}

		try {
			conn = XMIIDataSource.getConnection();
			final String queryStmt
				= "SELECT ID, PARENTID, FULLPATH  FROM XMII_PATHS WHERE FULLPATH =  ?  ";

			stmt = conn.prepareStatement(queryStmt);
			stmt.setString(1, fullPath);
			rs = stmt.executeQuery();

			if (rs.next()) {
				path = populateBasic(rs);
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}

		return path;
	}


	/**
	 * Returns only the direct children, the rows whose PARENTID equals the given ID, not deeper
	 * descendants. An unknown ID gives an empty list.
	 */
	public static List<Path> getChildren(long pathId) throws SQLException {
		List<Path> result = new ArrayList<Path>();

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = XMIIDataSource.getConnection();
			final String queryStmt
				= "SELECT ID, PARENTID, FULLPATH, CREATED, CREATEDBY, MODIFIED, MODIFIEDBY, REMOTEPATH, CHECKEDOUTBY, STATUS FROM XMII_PATHS WHERE PARENTID =  ?  ";

			stmt = conn.prepareStatement(queryStmt);
			stmt.setLong(1, pathId);
			rs = stmt.executeQuery();

			while (rs.next()) {
				result.add(populate(rs));
			}

		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}

		// Sorting happens in memory after the connection is closed, since the query has no ORDER
		// BY. The order comes from Path.PATH_NAME_COMPARATOR.
		Collections.sort(result, Path.PATH_NAME_COMPARATOR);

		return result;
	}

	public static int getChildCount(long pathId) throws SQLException {
		// -1 survives only if the query returns no row. Because COUNT yields one row even when
		// nothing matches, a childless path gives 0.
		int count = -1;

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = XMIIDataSource.getConnection();
			final String queryStmt
				= "SELECT COUNT(DISTINCT ID) AS IDCOUNT FROM XMII_PATHS WHERE PARENTID =  ?  ";

			stmt = conn.prepareStatement(queryStmt);
			stmt.setLong(1, pathId);
			rs = stmt.executeQuery();

			while (rs.next()) {
				count = rs.getInt(1);
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}

		return count;
	}

	/**
	 * Lists every descendant of rootPath ordered by full path, leaving out any row whose full path
	 * contains WEB, META-INF or MIIOBJ anywhere in it. With a null or empty rootPath it lists the
	 * whole table under the same exclusions.
	 */
	public static List<Path> getPathHiearchy(String rootPath)
			throws SQLException {

		List<Path> result = new ArrayList<Path>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = XMIIDataSource.getConnection();

			if (StringUtil.isNullOrEmpty(rootPath)) {
				stmt = conn.prepareStatement(
				"SELECT ID, PARENTID, FULLPATH, CREATED, CREATEDBY, MODIFIED, MODIFIEDBY, REMOTEPATH, CHECKEDOUTBY, STATUS FROM XMII_PATHS WHERE FULLPATH NOT LIKE '%WEB%' AND FULLPATH NOT LIKE " + 
				  "'%META-INF%' AND FULLPATH NOT LIKE '%MIIOBJ%' ORDER BY FullPath");
			} else {
				// The "/%" suffix limits matches to descendants, leaving out both the root row
				// itself and siblings that share a prefix. For rootPath "ProjA" the pattern
				// "ProjA/%" matches "ProjA/Sub" but not "ProjA" or "ProjAB/Sub".
				String path = rootPath + "/" + "%";
				stmt = conn.prepareStatement(
				  "SELECT ID, PARENTID, FULLPATH, CREATED, CREATEDBY, MODIFIED, MODIFIEDBY, REMOTEPATH, CHECKEDOUTBY, STATUS FROM XMII_PATHS WHERE " + 
				  "FullPath LIKE  ? " +
				  " AND FullPath NOT LIKE '%WEB%' AND " +
				  "FULLPATH NOT LIKE " + 
				  "'%META-INF%' AND FULLPATH NOT LIKE '%MIIOBJ%' ORDER BY FullPath");
				// Only the root pattern is bound as a parameter; the exclusion patterns are fixed
				// literals in the SQL text.
				stmt.setString(1, path);
			}

			rs = stmt.executeQuery();

			while (rs.next()) {
				result.add(populate(rs));
				//Dont write any more log statements
			}

		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}

		return result;

	}
	
	/**
	 * Same as getPathHiearchy but without the WEB, META-INF and MIIOBJ exclusions, so it returns
	 * every descendant, or every row for a blank rootPath.
	 */
	public static List<Path> getPathHiearchyWithWeb(String rootPath) throws SQLException {

		List<Path> result = new ArrayList<Path>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			
			conn = XMIIDataSource.getConnection();

			if (StringUtil.isNullOrEmpty(rootPath)) {
				stmt = conn.prepareStatement(
				"SELECT ID, PARENTID, FULLPATH, CREATED, CREATEDBY, MODIFIED, MODIFIEDBY, REMOTEPATH, CHECKEDOUTBY, STATUS FROM XMII_PATHS ORDER BY FullPath");
			} else {
				String path = rootPath + "/" + "%";
				stmt = conn.prepareStatement(
				  "SELECT ID, PARENTID, FULLPATH, CREATED, CREATEDBY, MODIFIED, MODIFIEDBY, REMOTEPATH, CHECKEDOUTBY, STATUS FROM XMII_PATHS WHERE " + 
				  "FullPath LIKE ? ORDER BY FullPath");
				stmt.setString(1, path);
			}

			rs = stmt.executeQuery();

			while (rs.next()) {
				result.add(populate(rs));
				//Dont write any more log statements
			}

		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}

		return result;

	}


	/**
	 * Lists the visible project roots: rows with PARENTID -1 joined to a project record whose
	 * hidden flag is 'F'.
	 */
	public static List<Path> getProjectPaths() throws SQLException {

		List<Path> result = new ArrayList<Path>();

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			conn = XMIIDataSource.getConnection();

			//Besides the path columns, the project's component name is read as well
			stmt = conn.prepareStatement(
				"SELECT p.ID, p.PARENTID, p.FULLPATH, p.CREATED, p.CREATEDBY, p.MODIFIED, p.MODIFIEDBY, p.REMOTEPATH, p.CHECKEDOUTBY, p.STATUS, pr.COMPONENTNAME FROM "
					+ "XMII_PATHS p, XMII_PROJECTS pr "
					+ "WHERE PARENTID = -1 AND pr.PathId = p.ID AND pr.hidden = 'F' ORDER BY FullPath");
			rs = stmt.executeQuery();

			while (rs.next()) {
				Path path = populate(rs);
				// Column 11 is COMPONENTNAME, which populate does not read, so it is set here
				// after the ten standard columns are mapped.
				path.setComponentName(rs.getString(11));
				result.add(path);
			}

		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}

		//sort
		Collections.sort(result, Path.PROJECT_NAME_COMPARATOR);

		return result;
	}

	/**
	 * Gets the project path for a given project name.
	 */
	public static Path getProjectPathByName(final String name) throws SQLException {
		// Starts as an empty Path, so the method returns an empty object rather than null when no
		// project has the name. Callers must check its contents, not test for null.
		Path path = new Path();

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = XMIIDataSource.getConnection();

	//Besides the path columns, the project's component name is read as well
	final String pathQuery = "SELECT p.ID, p.PARENTID, p.FULLPATH, p.CREATED, p.CREATEDBY, "
			   + "p.MODIFIED, p.MODIFIEDBY, p.REMOTEPATH, p.CHECKEDOUTBY, p.STATUS, pr.COMPONENTNAME "
			   + "FROM XMII_PATHS p, XMII_PROJECTS pr WHERE PARENTID = -1 AND pr.PathId = p.ID "
			   + "AND pr.name = ? ORDER BY FullPath";

	stmt = conn.prepareStatement(pathQuery);
	stmt.setString(1, name);

	rs = stmt.executeQuery();

	// If several rows match, each one overwrites the previous, so the last row in full-path order
	// is returned.
	while (rs.next()) {
		path = populate(rs);
		path.setComponentName(rs.getString(11));
	}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}

		return path;
	}


	/**
	 * Creates a non-root path with a new sequence ID and updates the parent's modified time, both
	 * inside one transaction, so both changes commit or neither does. Returns the new ID.
	 */
	public static long create(long parentId, String fullPath, String username) throws SQLException {
		Timestamp now = new Timestamp(new Date().getTime());

		// a project may not be created in this fashion
		if (parentId == -1) {
			throw new SQLException("Unable to create a root path, use create project");
		}

		long pathId = -1;

		if (LOG.isDebugEnabled()) {
			// The level check keeps the message string from being built when debug logging is off.
			LOG.debug("Creating path " + fullPath);
		}

		Connection conn = null;

		JTAHandler trans = new JTAHandler();

		try {
			trans.begin();

			conn = XMIIDataSource.getConnection();

			// The insert and the parent update share the connection opened after trans.begin(),
			// which places them in the same transaction.
			pathId = create(conn, parentId, fullPath, username);
	    setModified(conn, parentId, System.currentTimeMillis());

			trans.commit();
		} catch (SQLException t) {
			// The rethrown exception keeps the original message and stack trace. It is a new
			// SQLException built from the message alone, so the SQL state, vendor code and cause
			// are not carried over.
			trans.rollback();
			SQLException e = new SQLException(t.getMessage());
			e.setStackTrace(t.getStackTrace());
			throw e;
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn);
		}

		return pathId;
	}


	/**
	 * Internal function to create a path that operates within a connection and
	 * an implicit transaction.
	 */
	public static long create(Connection conn, long parentId, String fullPath, String username) throws SQLException {
		Timestamp now = new Timestamp(new Date().getTime());
		long pathId = SequenceDAO.next(conn, SequenceDAO.PATHID_SEQUENCE);

		if (LOG.isDebugEnabled()) {
			LOG.debug("Creating path " + fullPath + " with id " + pathId + "...");
		}

		PreparedStatement stmt = conn.prepareStatement("INSERT INTO XMII_PATHS (ID, FullPath, ParentID, Created, CreatedBy) "
													 + "VALUES ( ? ,  ? ,  ? ,  ? ,  ? )");
		stmt.setLong(1, pathId);
		stmt.setString(2, fullPath);
		stmt.setLong(3, parentId);
		stmt.setTimestamp(4, now);
		stmt.setString(5, username);

		stmt.executeUpdate();

		return pathId;
	}

	/**
	 * Variant that also stores a remote path. Unlike create(long, String, String), it does not
	 * reject parent ID -1 and does not update the parent's modified time.
	 */
	public static long create(long parentId, String fullPath, String remotePath, String username) throws SQLException {
		Timestamp now = new Timestamp(new Date().getTime());
		Connection conn = null;
		long pathId;

		JTAHandler trans = new JTAHandler();

		try {

			trans.begin();

			conn = XMIIDataSource.getConnection();

			pathId = SequenceDAO.next(conn, SequenceDAO.PATHID_SEQUENCE);

			if (LOG.isDebugEnabled()) {
				LOG.debug("Creating path " + fullPath + " with id " + pathId + "...");
			}

			PreparedStatement stmt = conn.prepareStatement(
				"INSERT INTO XMII_PATHS (ID, FullPath, ParentID, Created, CreatedBy, RemotePath) " +
					"VALUES ( ? ,  ? ,  ? ,  ? ,  ? , ?)");

			stmt.setLong(1, pathId);
			stmt.setString(2, fullPath);
			stmt.setLong(3, parentId);
			stmt.setTimestamp(4, now);
			stmt.setString(5, username);
			// Parameter 6 fills the extra RemotePath column, which the other create overloads
			// leave unset.
			stmt.setString(6, remotePath);

			stmt.executeUpdate();

			trans.commit();
		} catch (SQLException t) {
			trans.rollback();
			SQLException e = new SQLException(t.getMessage());
			e.setStackTrace(t.getStackTrace());
			throw e;
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn);
		}

		return pathId;

	}

	/**
	 * Deletes the path, its subtree and dependent rows in one transaction. It returns false
	 * without touching the database when path is null or has ID -1, and otherwise returns true
	 * once the commit has run.
	 */
	public static boolean delete(PathBasic path) throws SQLException {

		if(path == null ||  path.getPathId() == -1) {
			return false;
		}

		JTAHandler trans = new JTAHandler();
		Connection conn = null;
		boolean success = false;


		String childPathWildcard = path.getFullPath() + "/%";
		long pathId = path.getPathId();

		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();

			success = delete(conn, path);

			trans.commit();
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException t) {
			trans.rollback();
			SQLException e = new SQLException(t.getMessage());
			e.setStackTrace(t.getStackTrace());
			throw e;
		} finally {
			XMIIDataSource.close(conn);
		}

		return success;
	}

	/**
	 * Runs the same deletion as delete(PathBasic) but without beginning a JTAHandler transaction.
	 * A failure is logged with the path name and then rethrown unchanged.
	 */
	public static boolean undeploy(PathBasic path) throws SQLException {
		if(path == null ||  path.getPathId() == -1) {
			return false;
		}
		Connection conn = null;
		boolean success = false;

		try {
			conn = XMIIDataSource.getConnection();
			success = delete(conn, path);
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException exe) {
			LOG.error("Error while deleting Path " + path.getPathName(), exe);
			throw exe;
		} finally {
			XMIIDataSource.close(conn);
		}

		return success;
	}

	/**
	 * The order of steps matters. Datasets are dropped while the file rows still exist to list
	 * them. File rows go before path rows, because the subtree file delete selects path IDs by
	 * full path. The orphan cleanups run last so they see the files just removed, and they are not
	 * limited to this path: they remove any indexing, job, KPI relation or statistics row whose
	 * file no longer exists.
	 */
	private static final boolean delete(Connection conn, PathBasic path) throws SQLException {
		boolean success = false;

		String childPathWildcard = path.getFullPath() + "/%";
		long pathId = path.getPathId();

		PreparedStatement stmt = null;

		try {

			// FileDAO.getEntireFileList takes a Path, so the ID and full path of the PathBasic are
			// copied into a new one.
			Path p = new Path();
			p.setPathId(path.getPathId());
			p.setFullPath(path.getFullPath());

			List<DBFile> files = FileDAO.getEntireFileList(p);

			for (DBFile file : files) {
				try
				{
	                // Any failure while dropping a dataset is rethrown as a SQLException, which
	                // stops the method before any row has been deleted.
	                MDOManager.dropDataset(file);
				} catch(Exception e) {
					throw new SQLException(e.getLocalizedMessage());
				}
			}

			stmt = conn.prepareStatement("DELETE FROM XMII_PROJECTS where PathId = ? ");
			stmt.setLong(1, pathId);
			stmt.executeUpdate();

			stmt.close();

			// DELETE ALL FILES UNDER FOLDER PATH
			stmt = conn.prepareStatement(
				"DELETE FROM XMII_FILES WHERE PATHID IN ( SELECT ID FROM XMII_PATHS WHERE FULLPATH LIKE  ?  ) ");
			stmt.setString(1, childPathWildcard);
			stmt.executeUpdate();
			stmt.close();

			//delete file
			stmt = conn.prepareStatement("DELETE FROM XMII_FILES WHERE PATHID = ? ");
			stmt.setLong(1, pathId);
			stmt.executeUpdate();
			stmt.close();

			// DELETE ALL CHILD PATHS
			stmt = conn.prepareStatement("DELETE FROM XMII_PATHS where FullPath like  ?  ");
			// The "fullPath/%" pattern matches descendants only; the path's own row is removed by
			// ID in the next step.
			stmt.setString(1, childPathWildcard);

			stmt.executeUpdate();
			stmt.close();

			// DELETE PATH
			stmt = conn.prepareStatement("DELETE FROM XMII_PATHS WHERE ID = ? ");
			stmt.setLong(1, pathId);
			stmt.executeUpdate();
			stmt.close();

			//delete from indexing
			//delete all the records from xmii_indexing table whose fileid is no longer in xmii_files id
			stmt = conn.prepareStatement("DELETE FROM XMII_INDEXING WHERE FILEID NOT IN ( SELECT ID FROM XMII_FILES ) ");
			stmt.executeUpdate();
			stmt.close();

			//delete jobs history
			//delete all records from xmii_jobhistory whose job's fileid is no longer in xmii_files.id
			stmt = conn.prepareStatement("delete from xmii_jobhistory where jobid in (select id from xmii_jobs where fileid not in (select id from xmii_files))");
			// Job history and job property rows are found through jobs whose file is gone, so both
			// must be deleted before the jobs themselves. Once the jobs are removed, these
			// subqueries would find nothing and those rows would remain.
			stmt.executeUpdate();
			stmt.close();

			//delete from XMII_JOBPROP which is not in XMII_JOBS any more
			String statement = "DELETE FROM XMII_JOBPROP WHERE jobid in (select id from xmii_jobs where fileid not in (select id from xmii_files))";
			stmt = conn.prepareStatement(statement);
			stmt.executeUpdate();
			stmt.close();

			//delete jobs list
			//delete all jobs whose fileid is no longer in xmii_files
			statement = "DELETE FROM XMII_JOBS WHERE FILEID not in (select id from xmii_files)";
			stmt = conn.prepareStatement(statement);
			stmt.executeUpdate();
			stmt.close();

			//delete from kpi details
			statement = "DELETE FROM XMII_KPI_ROLES WHERE KPINAME like ?";
			stmt = conn.prepareStatement(statement);
			// KPI roles are matched by KPINAME against the same "fullPath/%" pattern used for
			// child paths, so only role names that begin with this path and a slash are removed.
			stmt.setString(1, childPathWildcard);
			stmt.executeUpdate();
			stmt.close();
			
			//delete from xmii_kpi_relations
			
			statement = "DELETE FROM XMII_KPI_RELATIONS WHERE KPIID not in (SELECT ID FROM XMII_FILES)";
			stmt = conn.prepareStatement(statement);
			stmt.executeUpdate();
			stmt.close();

			//delete from xmii_statsfile
			statement = "DELETE FROM XMII_STATSFILE WHERE FILEID not in (select id from xmii_files)";
			stmt = conn.prepareStatement(statement);
			stmt.executeUpdate();
			stmt.close();
			
			// This line is reached only when every statement ran. On any exception the method
			// throws instead, so it never returns false.
			success = true;

		} finally {
			// Each earlier statement was closed right after use; this closes the last one, or the
			// one that was open when an exception was thrown.
			XMIIDataSource.close(null, stmt);
		}

		return success;
	}

	/**
	 * Renames a path by rewriting the full path of the path and every descendant in one
	 * transaction, leaving parent IDs unchanged. Returns false without touching the database for a
	 * null or unsaved source, or for a null or empty destination.
	 */
	public static boolean rename(PathBasic sourcePath,
		String destinationPathName,
		String username) throws SQLException {

		boolean success = false;

		if ((sourcePath == null) ||
				(sourcePath.getPathId() == -1) ||
				(destinationPathName == null) ||
				(destinationPathName.equals(""))) {
			return success;
		}

		// One timestamp is taken up front, so every row changed by the rename gets the same
		// MODIFIED value.
		Timestamp now = new Timestamp(new Date().getTime());

		//create the transaction for this operation
		JTAHandler trans = new JTAHandler();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			trans.begin();

			conn = XMIIDataSource.getConnection();

			//get the required full paths to perform the update...
			long pathId = sourcePath.getPathId();
			String sourcePathName = sourcePath.getFullPath();
			// Together with the exact match in the query, the "/%" pattern selects the path and
			// its descendants. It does not select siblings such as "ProjA/Older" when renaming
			// "ProjA/Old".
			String marker = sourcePath.getFullPath() + "/%";

			stmt = conn.prepareStatement("SELECT ID, FULLPATH FROM XMII_PATHS WHERE FULLPATH LIKE ? OR FULLPATH = ?");
			stmt.setString(1, marker);
			stmt.setString(2, sourcePath.getFullPath());

			rs = stmt.executeQuery();

			while (rs.next()) {
				pathId = rs.getLong(1);
				String fullPath = rs.getString(2);
				// Only the first occurrence of the old full path is replaced, and quoting makes
				// regex characters and "$" in either name literal. For source "ProjA/Old" and
				// destination "ProjA/New", "ProjA/Old/Sub" becomes "ProjA/New/Sub".
				String targetPath = fullPath.replaceFirst(Pattern.quote(sourcePathName), Matcher.quoteReplacement(destinationPathName));

				LOG.debug("Renaming " + fullPath + " to " + targetPath);

				stmt = conn.prepareStatement(
					"UPDATE XMII_PATHS SET FULLPATH =  ? , " +
						"MODIFIED =  ? , MODIFIEDBY =  ?  WHERE ID =  ? ");
				stmt.setString(1, targetPath);
				stmt.setTimestamp(2, now);
				stmt.setString(3, username);
				stmt.setLong(4, pathId);
				stmt.executeUpdate();
			}
			trans.commit();
			success = true;
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (Throwable t) {
			trans.rollback();
			SQLException e = new SQLException(t.getMessage());
			e.setStackTrace(t.getStackTrace());
			throw e;
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}

		// success is set to true only once the rename has committed.
		// The same holds for move.
		return success;
	}

	/**
	 * Moves a path under a new parent by rewriting the full paths of the path and its descendants
	 * and then setting the source's PARENTID. A destination with ID -1 turns the source into a
	 * project root. Returns false for a null or unsaved source or a null destination.
	 */
	public static boolean move(PathBasic sourcePath,
		PathBasic destinationPath,
		String username)
		throws SQLException {
		boolean success = false;

		if ((sourcePath == null) ||
				(sourcePath.getPathId() == -1)) {
			return success;
		}

		if (destinationPath == null) {
			return success;
		}

		// A single timestamp is shared by every rewritten row and by the final parent update.
		Timestamp now = new Timestamp(new Date().getTime());
		ResultSet rs = null;
		PreparedStatement stmt = null;
		Connection conn = null;

		JTAHandler trans = new JTAHandler();

		try {
			trans.begin();

			conn = XMIIDataSource.getConnection();

			long sourcePathId = sourcePath.getPathId();

			long destinationPathId = destinationPath.getPathId();

			//ProjectInfo must be added BEFORE any FullPath modifications
			if (destinationPathId == -1) {
				// The new project record takes its name from the source's path name and points at
				// the source's path ID. It has no description or reference and is marked visible
				// and not a system project.
				ProjectInfo info = new ProjectInfo(sourcePath.getPathName());

				info.setDescription(null);
				info.setPathId(sourcePath.getPathId());
				info.setReference(null);
				info.setHidden(false);
				info.setSystem(false);

				ProjectDAO.insert(conn, info);
			}

			String destinationFullPath = destinationPath.getFullPath();

			if (destinationFullPath == null) {
				// A null destination full path becomes empty, so the source's parent prefix is
				// simply removed. With replace path "ProjA/Sub", "ProjA/Sub/Folder" becomes
				// "/Folder".
				destinationFullPath = "";
			}

			// The replace path is the source's parent prefix, not the source itself, so the
			// source's own name is kept after the destination prefix.
			String toBeReplaced = getReplacePath(sourcePath);

			// Unlike rename, this pattern has no "/" before "%", so it also matches siblings that
			// share the prefix; the loop below filters those out.
			String marker = sourcePath.getFullPath() + "%";
			int srcPathLength = sourcePath.getFullPath().length();

			//checkedoutby, remotepath and status are cleared while moving
			stmt = conn.prepareStatement("SELECT ID, FULLPATH FROM XMII_PATHS WHERE FULLPATH LIKE  ?  ");
			stmt.setString(1, marker);

			rs = stmt.executeQuery();
			// One UPDATE statement is prepared once and reused for every selected row.
			stmt = conn.prepareStatement(
				"UPDATE XMII_PATHS SET FULLPATH =  ? , MODIFIED =  ? , MODIFIEDBY =  ? , CHECKEDOUTBY = ? , REMOTEPATH = ?, " +
					"STATUS = ? WHERE ID =  ?  ");

			while (rs.next()) {
				long pathId = rs.getLong(1);
				String fullPath = rs.getString(2);

				// Rows longer than the source path are kept only when the next character is "/".
				// For source "ProjA/Folder" (length 12), "ProjA/Folder2" leaves "2" and is
				// skipped, while "ProjA/Folder/x" leaves "/x" and is moved. The source row has
				// equal length and is always kept.
				if (srcPathLength < fullPath.length()) {
					String subs = fullPath.substring(srcPathLength);

					if (!subs.startsWith("/")) {
						continue;
					}
				}

				// For source "ProjA/Sub/Folder" with replace path "ProjA/Sub" and destination
				// "ProjB", "ProjA/Sub/Folder/x" becomes "ProjB/Folder/x".
				String targetPath = fullPath.replaceFirst(Pattern.quote(toBeReplaced), Matcher.quoteReplacement(destinationFullPath));

				stmt.setString(1, targetPath);
				stmt.setTimestamp(2, now);
				stmt.setString(3, username);
				stmt.setString(4, null);
				stmt.setString(5, null);
				stmt.setString(6, null);
				stmt.setLong(7, pathId);
				stmt.executeUpdate();
			}

			//update the source path's parent
			stmt = conn.prepareStatement(
				"UPDATE XMII_PATHS SET PARENTID =  ? , MODIFIED =  ? , MODIFIEDBY =  ?  WHERE ID =  ?  ");

			// Only the moved path's own parent changes. Descendants keep their parent IDs because
			// their parents moved with them.
			stmt.setLong(1, destinationPathId);
			stmt.setTimestamp(2, now);
			stmt.setString(3, username);
			stmt.setLong(4, sourcePathId);
			stmt.executeUpdate();

			trans.commit();
			success = true;
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (Throwable t) {
			trans.rollback();
			SQLException e = new SQLException(t.getMessage());
			e.setStackTrace(t.getStackTrace());
			throw e;
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}

		return success;
	}

	/**
	 * Connection-owning variant that updates the modified time outside any JTAHandler transaction.
	 */
	public static void setModified(long pathId, long modifiedDate)
		throws SQLException {
		Connection conn = null;
		try {
			conn = XMIIDataSource.getConnection();
			setModified(conn, pathId, modifiedDate);
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn);
		}
	}

	/**
	 * Sets only MODIFIED, converting milliseconds since the epoch to a Timestamp. It runs on the
	 * caller's connection, so it joins whatever transaction the caller has open, which
	 * create(long, String, String) relies on.
	 */
	public static void setModified(Connection conn, long pathId, long modifiedDate)
		throws SQLException {
		Timestamp modTime = new Timestamp(modifiedDate);
		PreparedStatement stmt = null;

		try {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Setting modified time for pathId " + pathId + "...");
			}

			stmt = conn.prepareStatement("UPDATE XMII_PATHS SET MODIFIED =  ?  WHERE ID =  ?  ");
			stmt.setTimestamp(1, modTime);
			stmt.setLong(2, pathId);
			stmt.executeUpdate();
		} finally {
			XMIIDataSource.close(null, stmt);
		}
	}

	/**
	 * Maps one row by column position, not by name, so every query passed to it must select the
	 * ten path columns first and in the standard order. Further columns, such as COMPONENTNAME at
	 * 11, are ignored. STATUS becomes the path's state.
	 */
	private static final Path populate(ResultSet rs)
		throws SQLException {
		Path path = new Path();
		path.setPathId(rs.getLong(1));
		path.setParentId(rs.getLong(2));
		path.setFullPath(rs.getString(3));
		path.setCreated(rs.getTimestamp(4));
		path.setCreatedBy(rs.getString(5));
		path.setModified(rs.getTimestamp(6));
		path.setModifiedBy(rs.getString(7));
		path.setRemotePath(rs.getString(8));
		path.setCheckedOutBy(rs.getString(9));
		path.setState(rs.getString(10));

		return path;
	}

	/**
	 * Maps only the first three columns (ID, PARENTID, FULLPATH), so it works on both the basic
	 * and the full queries.
	 */
	private static final PathBasic populateBasic(ResultSet rs)
		throws SQLException {
		PathBasic path = new PathBasic();
		path.setPathId(rs.getLong(1));
		path.setParentId(rs.getLong(2));
		path.setFullPath(rs.getString(3));

		return path;
	}

	/**
	 * Derives the prefix that move replaces by cutting the path name off the end of the full path
	 * and dropping a trailing slash. If getPathName returns "Folder" for "ProjA/Sub/Folder"
	 * (length 16), cutoff is 10, the substring is "ProjA/Sub/" and the result is "ProjA/Sub". When
	 * the path name equals the whole full path, the result is an empty string.
	 */
	private static final String getReplacePath(PathBasic sourcePath)
		throws Throwable {
		String sourceFullPath = sourcePath.getFullPath();
		String sourcePathName = sourcePath.getPathName();

		int pathLength = sourcePathName.length();
		int sourcePathLength = sourceFullPath.length();

		int cutoff = sourcePathLength - pathLength;

		String sourceReplace = sourceFullPath.substring(0, cutoff);

		if (sourceReplace.endsWith("/")) {
			sourceReplace = sourceReplace.substring(0, sourceReplace.length() - 1);
		}

		return sourceReplace;
	}

	/**
	 * Inserts a fully specified path row using the caller's ID rather than the sequence, including
	 * created time, creator, remote path and state. Returns true once committed and throws on
	 * failure instead of returning false.
	 */
	public static final boolean insertPath(Path pathInfo) throws SQLException {
		boolean flag = false;
		Connection conn = null;
		String statement = null;
		PreparedStatement stmt = null;
		JTAHandler trans = new JTAHandler();
		try {

			trans.begin();

			conn =  XMIIDataSource.getConnection();

			long id = pathInfo.getPathId();
			long parentId = pathInfo.getParentId();
			String fullPath = pathInfo.getFullPath();
			String remotePath = pathInfo.getRemotePath();

			statement =
				"INSERT INTO XMII_PATHS (ID, PARENTID, FULLPATH, CREATED, CREATEDBY, REMOTEPATH, STATUS) VALUES (?,?,?,?,?,?,?)";

			stmt = conn.prepareStatement(statement);
			stmt.setLong(1, id);
			stmt.setLong(2, parentId);
			stmt.setString(3, fullPath);
			stmt.setTimestamp(4, pathInfo.getCreated());
			stmt.setString(5, pathInfo.getCreatedBy());
			stmt.setString(6, remotePath);
			stmt.setString(7, pathInfo.getState());
			stmt.executeUpdate();

			trans.commit();

			flag = true;
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException t) {
			trans.rollback();
			SQLException e = new SQLException(t.getMessage());
			e.setStackTrace(t.getStackTrace());
			throw e;
		} finally {
			XMIIDataSource.close(conn, stmt);
		}

		return flag;
	}

	/**
	 * Finds the path linked to a remote path by exact match and returns the first row, or null
	 * when none matches.
	 */
	public static final Path getLocalPathForRemotePath(String remotePath) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Path path = null;
		try {

			conn = XMIIDataSource.getConnection();

			String statement =
				"SELECT ID, PARENTID, FULLPATH, CREATED, CREATEDBY, MODIFIED, MODIFIEDBY, REMOTEPATH, CHECKEDOUTBY, STATUS FROM XMII_PATHS WHERE REMOTEPATH = ?";

			stmt = conn.prepareStatement(statement);
			stmt.setString(1, remotePath);
			rs = stmt.executeQuery();

			if (rs.next()) {
				path = populate(rs);
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}

		return path;
	}

	/**
	 * Marks a path as checked in: CREATED is reset to the current time, CHECKEDOUTBY is cleared
	 * and STATUS is set to "NotCheckedOut".
	 */
	public static void updateCreatedDateOnCheckIn(long pathId, String username) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		Timestamp now = null;

		JTAHandler trans = new JTAHandler();
		try {

			trans.begin();

			conn = XMIIDataSource.getConnection();

			now = new Timestamp(new Date().getTime());

			String statement = "UPDATE XMII_PATHS SET CREATED = ?, CHECKEDOUTBY = ?, STATUS = ? WHERE ID = ? ";

			stmt = conn.prepareStatement(statement);
			stmt.setTimestamp(1, now);
			stmt.setString(2, null);
			stmt.setString(3, "NotCheckedOut");
			stmt.setLong(4, pathId);
			stmt.executeUpdate();

			trans.commit();

		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException t) {
			trans.rollback();
			SQLException e = new SQLException(t.getMessage());
			e.setStackTrace(t.getStackTrace());
			throw e;
		} finally {
			XMIIDataSource.close(conn, stmt);
		}

	}

	/**
	 * Writes the modifiable fields of the given path in its own transaction by delegating to the
	 * connection-based overload.
	 */
	public static void updatePath(Path path) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;

		JTAHandler trans = new JTAHandler();

		try {

			trans.begin();

			conn = XMIIDataSource.getConnection();

			updatePath(path, conn);

			trans.commit();
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException t) {
			trans.rollback();
			SQLException e = new SQLException(t.getMessage());
			e.setStackTrace(t.getStackTrace());
			throw e;
		} finally {
			XMIIDataSource.close(conn, stmt);
		}

	}

	/**
	 * Overwrites MODIFIED, MODIFIEDBY, REMOTEPATH, CHECKEDOUTBY and STATUS with the path's current
	 * values, so null fields in the object become NULL in the row. A null path leaves the row
	 * untouched.
	 */
	private static void updatePath(Path path, Connection conn)
		throws SQLException {
		PreparedStatement stmt = null;

		try {
			String statement =
				"UPDATE XMII_PATHS SET MODIFIED = ?, MODIFIEDBY = ?, REMOTEPATH = ?, CHECKEDOUTBY = ?, STATUS = ? WHERE ID = ? ";

			stmt = conn.prepareStatement(statement);

			if (path == null) {
				return;
			}

			stmt.setTimestamp(1, path.getModified());
			stmt.setString(2, path.getModifiedBy());
			stmt.setString(3, path.getRemotePath());
			stmt.setString(4, path.getCheckedOutBy());
			stmt.setString(5, path.getState());
			stmt.setLong(6, path.getPathId());
			stmt.executeUpdate();
		} finally {
			XMIIDataSource.close(null, stmt);
		}
	}

	/**
	 * Sets the remote path and stamps the change with the current time and user in one
	 * transaction.
	 */
	public static void update(long pathId, String remotePath, String userName) throws SQLException {
		PreparedStatement stmt = null;
		Connection conn = null;
		Timestamp now = new Timestamp(new Date().getTime());

		JTAHandler trans = new JTAHandler();


		try {

			trans.begin();

			conn = XMIIDataSource.getConnection();
			String statement =
				"UPDATE XMII_PATHS SET REMOTEPATH = ? , MODIFIED = ? , MODIFIEDBY = ? " + "WHERE ID =  ? ";

			stmt = conn.prepareStatement(statement);
			stmt.setString(1, remotePath);
			stmt.setTimestamp(2, now);
			stmt.setString(3, userName);
			stmt.setLong(4, pathId);
			stmt.executeUpdate();

			trans.commit();

		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			// Unlike the other writers, the original SQLException object is rethrown after
			// rollback, so its SQL state and vendor code survive.
			throw e;
		} finally {
			XMIIDataSource.close(conn);
		}

	}

	/**
	 * Returns every project root whose project record has the given SCNAME, or an empty list when
	 * none match.
	 */
	public static List<Path> selectPathForProjects(String scName) throws SQLException {
		List<Path> localPaths = new ArrayList<Path>();

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = XMIIDataSource.getConnection();

			String statement =
				"SELECT ID, PARENTID, FULLPATH, CREATED, CREATEDBY, MODIFIED, MODIFIEDBY, "
					+ "REMOTEPATH, CHECKEDOUTBY, STATUS FROM XMII_PROJECTS pr, XMII_PATHS pa "
					+ "WHERE pr.pathid = pa.id and pa.parentid = -1 and pr.scname = ? ";

			stmt = conn.prepareStatement(statement);

			stmt.setString(1, scName);

			rs = stmt.executeQuery();

			while (rs.next()) {
				localPaths.add(populate(rs));
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}

		return localPaths;

	}

	/**
	 * Finds the project root whose project record matches all four component coordinates. Returns
	 * the first row if several match, or null if none do.
	 */
	public static Path selectPathForProject(String dcName, String dcVendor, String scName, String scVendor) throws SQLException {
		Path localPath = null;

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = XMIIDataSource.getConnection();

			String statement =
				"SELECT ID, PARENTID, FULLPATH, CREATED, CREATEDBY, MODIFIED, MODIFIEDBY,  "
					+ "REMOTEPATH, CHECKEDOUTBY, STATUS FROM XMII_PROJECTS pr, XMII_PATHS pa "
					+ "WHERE pr.pathid = pa.id and pa.parentid = -1 and pr.SCNAME = ? and pr.SCVENDOR = ? and "
					+ "pr.DCNAME = ? and pr.DCVENDOR = ? ";

			stmt = conn.prepareStatement(statement);

			// Parameters are bound in the query's order (SCNAME, SCVENDOR, DCNAME, DCVENDOR),
			// which differs from the method's parameter order.
			stmt.setString(1, scName);
			stmt.setString(2, scVendor);
			stmt.setString(3, dcName);
			stmt.setString(4, dcVendor);

			rs = stmt.executeQuery();

			if (rs.next()) {
				localPath = populate(rs);
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}

		return localPath;

	}

	//Get path for a parent id and full path

		public static Path getPath(String fullPath, long parentId) throws SQLException {
			// Matches both the exact full path and the parent ID, so a row with the same path
			// under a different parent is not returned; null when nothing matches.
			Path path = null;

			Connection conn = null;
			PreparedStatement stmt = null;
			ResultSet rs = null;

			if (StringUtil.isNullOrEmpty(fullPath)) {
				throw new SQLException("Unable to retrieve a blank or null file path.");
			}

			try {
				conn = XMIIDataSource.getConnection();

				final String queryStmt = "SELECT ID, PARENTID, FULLPATH, CREATED, CREATEDBY, MODIFIED, MODIFIEDBY, REMOTEPATH, CHECKEDOUTBY, STATUS"
									+ " FROM XMII_PATHS WHERE FULLPATH =  ? AND PARENTID = ?";
				stmt = conn.prepareStatement(queryStmt);
				stmt.setString(1, fullPath);
				stmt.setLong(2, parentId);
				rs = stmt.executeQuery();

				if (rs.next()) {
					path = populate(rs);
				}
			} catch (ServiceLocatorException e) {
				throw new SQLException("Unable to connect to datasource, " + e.getMessage());
			} finally {
				XMIIDataSource.close(conn, stmt, rs);
			}

			return path;
		}
	
}
