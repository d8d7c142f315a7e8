/*
 * Reads and writes scheduler jobs kept in XMII_JOBS, their name/value properties in XMII_JOBPROP
 * and their run records in XMII_JOBHISTORY. Most methods take a connection from XMIIDataSource,
 * run their statements and close everything in a finally block, while the private helpers and the
 * Connection overloads work on a connection the caller owns. A job's STATUS moves by conditional
 * updates: PENDING to SCHEDULED (scheduleToRun, updateAndSelectReadyToRunJobs), SCHEDULED to
 * RUNNING (updateScheduledToRunning) and SCHEDULED back to PENDING (resetToPending), each matching
 * only a row still in the expected state. Rows become Job objects through populate, which also
 * loads the properties and decrypts runAsPassword, while saveProperties replaces a job's
 * properties and encrypts that value. Writes spanning several tables run inside a JTAHandler
 * transaction that is rolled back when a SQLException occurs.
 */
package com.sap.xmii.scheduler;

import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.security.EncryptManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.system.SystemInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

public class JobDAO {
	private static Logger LOG = new Logger(JobDAO.class);
	/**
	 * Lists the 17 columns in the order populate reads them by index, with placeholders for STATUS
	 * and the latest NEXTRUNTIME; it ends in a space so that "FOR UPDATE" can be appended
	 * directly.
	 */
	private static final String SELECT_READY_JOBS = "SELECT ID, NAME, DESCRIPTION, PATTERN, STATUS, " + " ENABLED, WORKERCLASSNAME, CREATED, CREATEDBY, " + " MODIFIED, MODIFIEDBY, " + " NEXTRUNTIME, " + " FILEID, FILEPATH, LASTRUNTIME, SYSTEM, THREAD_NAME FROM XMII_JOBS " + " WHERE STATUS = ? AND ENABLED = 'Y' AND NEXTRUNTIME <= ? ";
	/**
	 * Left open after "in ( ": updateAndSelectReadyToRunJobs appends one "?" per job id, separated
	 * by ", ", and then " )". For two jobs the statement becomes "... WHERE ID in ( ?, ? )".
	 */
	private static final String UPDATE_JOBS_BY_ID = "UPDATE XMII_JOBS SET STATUS = ? WHERE ID in ( ";
	
	/**
	 * Returns, in ascending order, the ids of enabled PENDING jobs whose NEXTRUNTIME is not after
	 * the current time. No row is locked or changed here; a job is claimed separately through
	 * scheduleToRun, which succeeds only while the row is still PENDING.
	 */
	protected static final List<Long> getReadyToRunJobIDs() throws CronException, SQLException {
		List<Long> list = new ArrayList<Long>();
		// nur laufbereite Jobs, dann enabled=Y
		// und nextruntime <= now
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			Date now = new Date();
			String sql = "SELECT ID FROM XMII_JOBS WHERE STATUS = ? AND ENABLED = 'Y' AND NEXTRUNTIME <= ? "
					+ "ORDER BY ID";
			conn = XMIIDataSource.getConnection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, JobState.PENDING.intValue());
			// always use a Timestamp set to GMT time for nextRunTIme
			// comparison.
			Calendar newCal = Calendar.getInstance();
			newCal.setTimeZone(TimeZone.getTimeZone("GMT"));
			// Calendar.getTimeInMillis gives milliseconds since the epoch, which the zone set on
			// the calendar does not change, so the bound Timestamp is the current instant.
			pstmt.setTimestamp(2, new Timestamp(newCal.getTimeInMillis())); // bind
			
			rs = pstmt.executeQuery();
			while (rs.next()) {
				list.add(rs.getLong(1));
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} finally {
			// Runs on success and on failure, so the connection, statement and result set are
			// released even when the query throws.
			XMIIDataSource.close(conn, pstmt, rs);
		}
		
		return list;
	}
	
	/**
	 * Convenience overload that borrows its own connection and delegates to
	 * scheduleToRun(Connection, long). It returns true only if the row was PENDING and is now
	 * SCHEDULED.
	 */
	protected static final boolean scheduleToRun(long id) throws SQLException {
		Connection conn = null;
		PreparedStatement pst = null;
		
		try {
			conn = XMIIDataSource.getConnection();
			return scheduleToRun(conn, id);
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} finally {
			XMIIDataSource.close(conn, pst);
		}
	}
	
	/**
	 * Moves a job from SCHEDULED to RUNNING and records this server and the calling thread as its
	 * owner. The STATUS condition in the WHERE clause makes the update match only a row still
	 * SCHEDULED, so of two callers racing for the same job only one sees a changed row and gets
	 * true.
	 */
	protected static final boolean updateScheduledToRunning(long id) throws SQLException { 
		Connection conn = null;
		PreparedStatement pst = null;
		
		try {
			conn = XMIIDataSource.getConnection();
			pst = conn.prepareStatement("UPDATE XMII_JOBS SET STATUS = ?, "
					+ "SYSTEM = ?, THREAD_NAME = ? " + " WHERE ID = ? AND STATUS = ?");
			pst.setInt(1, JobState.RUNNING.intValue());
			pst.setString(2, SystemInfo.SERVER_INFO);
			// The name recorded is that of the thread calling this method.
			pst.setString(3, Thread.currentThread().getName());
			pst.setLong(4, id);
			pst.setInt(5, JobState.SCHEDULED.intValue());
			int rows = pst.executeUpdate();
			pst.close();
			
			return rows > 0;
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} finally {
			XMIIDataSource.close(conn, pst);
		}
	}
	
	/**
	 * Sets the status of all "enabled" Jobs running in this server to
	 * "pending".<br>
	 * And sets the status of all "disabled" Jobs running in this server to
	 * "stopped".<br>
	 */
	protected static final void resetJobStatus() throws SQLException {
		Connection conn = null;
		PreparedStatement pst = null;
		
		try {
			conn = XMIIDataSource.getConnection();
			// Only rows whose SYSTEM equals this server's SERVER_INFO are touched, so jobs owned
			// by other servers keep their status. SYSTEM and THREAD_NAME are cleared, so the reset
			// jobs no longer carry an owner.
			pst = conn.prepareStatement("UPDATE XMII_JOBS SET STATUS = ?, "
					+ "SYSTEM = null, THREAD_NAME = null "
					+ "WHERE ENABLED = 'Y' AND SYSTEM = ?");
			/* pending */
			pst.setInt(1, JobState.PENDING.intValue());
			pst.setString(2, SystemInfo.SERVER_INFO);
			pst.executeUpdate();
			pst.close();
			
			// Second pass for disabled jobs owned by this server; these go to STOPPED instead of
			// PENDING.
			pst = conn.prepareStatement("UPDATE XMII_JOBS SET STATUS = ?, "
					+ "SYSTEM = null, THREAD_NAME = null "
					+ "WHERE ENABLED = 'N' AND SYSTEM = ?");
			/* stopped */
			pst.setInt(1, JobState.STOPPED.intValue());
			pst.setString(2, SystemInfo.SERVER_INFO);
			pst.executeUpdate();
			pst.close();
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} finally {
			XMIIDataSource.close(conn, pst);
		}
	}
	
	/**
	 * Get all jobs in the database
	 * 
	 * @return A list of all Jobs
	 * @throws CronException
	 * @throws SQLException
	 */
	protected static final List<Job> select() throws CronException, SQLException {
		List<Job> list = new ArrayList<Job>();
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try {
			conn = XMIIDataSource.getConnection();
			stmt = conn.createStatement();
			// Selects 17 columns, so populate also fills the server and thread name; the column
			// order must stay in step with the indexes in populate.
			String sql = "SELECT ID, NAME, DESCRIPTION, PATTERN, STATUS, "
					+ " ENABLED, WORKERCLASSNAME, CREATED, CREATEDBY, "
					+ " MODIFIED, MODIFIEDBY, "
					+ " NEXTRUNTIME, "
					+ " FILEID, FILEPATH, LASTRUNTIME, SYSTEM, THREAD_NAME "
					+ " FROM XMII_JOBS " 
					+ " ORDER BY NAME";
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				// populate runs one more query per job on the same connection to load its
				// properties, while this result set is still open.
				list.add(populate(conn, rs));
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		
		return list;
	}
	
	/**
	 * Get all jobs in the database with only defined properties
	 * 
	 * @return A list of all Jobs
	 * @throws CronException
	 * @throws SQLException
	 */
	protected static final List<Job> selectWithOnlyDefinedProperties(List<String> properties) throws CronException, SQLException {
		List<Job> list = new ArrayList<Job>();
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try {
			conn = XMIIDataSource.getConnection();
			stmt = conn.createStatement();
			// Only the first 15 columns are selected; populateOnlyDefinedProperties reads exactly
			// these and never sets the server or thread name.
			String sql = "SELECT ID, NAME, DESCRIPTION, PATTERN, STATUS, "
					+ " ENABLED, WORKERCLASSNAME, CREATED, CREATEDBY, "
					+ " MODIFIED, MODIFIEDBY, "
					+ " NEXTRUNTIME, "
					+ " FILEID, FILEPATH, LASTRUNTIME "
					+ " FROM XMII_JOBS " 
					+ " ORDER BY NAME";
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				// Each job receives only the properties whose names appear in the given list.
				list.add(populateOnlyDefinedProperties(conn, rs, properties));
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		
		return list;
	}

	/**
	 * Gets all jobs to the FileId given.
	 * 
	 * @param fileid The fileId to be searched.
	 * @return A list of all Jobs for the given fileId.
	 * @throws CronException
	 * @throws SQLException
	 */
	protected static final List<Job> selectByFileId(long fileid) throws CronException, SQLException {
		List<Job> list = new ArrayList<Job>();
		
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		
		try {
			conn = XMIIDataSource.getConnection();
			String sql = "SELECT ID, NAME, DESCRIPTION, PATTERN, STATUS, "
						+ " ENABLED, WORKERCLASSNAME, CREATED, CREATEDBY, "
						+ " MODIFIED, MODIFIEDBY, NEXTRUNTIME, "
						+ "FILEID, FILEPATH, LASTRUNTIME, SYSTEM, THREAD_NAME "
						+ " FROM XMII_JOBS jobs " 
						+ " WHERE FILEID = ? " 
						+ " ORDER BY ID";
			pst = conn.prepareStatement(sql);
			pst.setLong(1, fileid);
			rs = pst.executeQuery();
			
			while (rs.next()) {
				list.add(populate(conn, rs));
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, pst, rs);
		}
		
		return list;
	}
	
	protected static final List<Job> selectByFilePath(String fullpath) throws CronException, SQLException {
		List<Job> list = new ArrayList<Job>();
		
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		
		// A null path skips this adjustment and is bound as is; LIKE NULL matches no row in SQL,
		// so the list comes back empty.
		if (fullpath != null) {
			String[] pathAndFile = FileConstants.getPathAndName(fullpath);
			String ext = FileConstants.getExtension(pathAndFile[1]);
			String extClass = FileConstants.getExtensionClass(ext);
			// With no extension, or an extension whose class is "Content", ".%" is appended so any
			// extension matches. Example: "/a/b/report" becomes "/a/b/report.%", which matches
			// "/a/b/report.xml".
			if(StringUtil.isNullOrEmpty(ext)
						|| "Content".equals(extClass)) {
				fullpath = fullpath + ".%";
			}
		}
		
		try {
			conn = XMIIDataSource.getConnection();
			String sql = "SELECT ID, NAME, DESCRIPTION, PATTERN, STATUS, "
						+ " ENABLED, WORKERCLASSNAME, CREATED, CREATEDBY, "
						+ " MODIFIED, MODIFIEDBY, NEXTRUNTIME, "
						+ "FILEID, FILEPATH, LASTRUNTIME, SYSTEM, THREAD_NAME "
						+ " FROM XMII_JOBS jobs " 
						+ " WHERE FILEPATH LIKE ? " 
						+ " ORDER BY ID";
			pst = conn.prepareStatement(sql);
			// The path is used as a LIKE pattern, so any % or _ inside it also acts as a wildcard.
			pst.setString(1, fullpath);
			rs = pst.executeQuery();
			
			while (rs.next()){
				list.add(populate(conn, rs));
			}
		} catch(ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, pst, rs);
		}
		
		return list;
	}
	
	/**
	 * The given path is used unchanged as the LIKE pattern, so the caller supplies any wildcards;
	 * a null path returns an empty list without a database call.
	 */
	protected static final List<Job> selectByObject(String objectPath) throws CronException, SQLException {
		List<Job> list = new ArrayList<Job>();
		
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		
		if (objectPath != null){
			try {
				conn = XMIIDataSource.getConnection();
				// Only 15 columns are selected here; populate checks the column count and leaves
				// the server and thread name unset.
				String sql = "SELECT ID, NAME, DESCRIPTION, PATTERN, STATUS, "
							+ " ENABLED, WORKERCLASSNAME, CREATED, CREATEDBY, "
							+ " MODIFIED, MODIFIEDBY, NEXTRUNTIME, "
							+ "FILEID, FILEPATH, LASTRUNTIME "
							+ " FROM XMII_JOBS jobs " 
							+ " WHERE FILEPATH LIKE ? " 
							+ " ORDER BY ID";
				pst = conn.prepareStatement(sql);
				pst.setString(1, objectPath);
				rs = pst.executeQuery();
				
				while (rs.next()) {
					list.add(populate(conn, rs));
				}
			} catch (ServiceLocatorException e) {
				throw new SQLException(
						"Unable to connect to datasource, " + e.getMessage());
			} finally {
				XMIIDataSource.close(conn, pst, rs);
			}
		}
		
		return list;
	}

	/**
	 * Returns the job with the given id, or null when no row has it.
	 */
	protected static final Job select(long id) throws CronException, SQLException {
		Job job = null;
		
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		
		try {
			conn = XMIIDataSource.getConnection();
			String sql = "SELECT ID, NAME, DESCRIPTION, PATTERN, STATUS, "
					+ " ENABLED, WORKERCLASSNAME, CREATED, CREATEDBY, "
					+ " MODIFIED, MODIFIEDBY, NEXTRUNTIME, "
					+ "FILEID, FILEPATH, LASTRUNTIME, SYSTEM, THREAD_NAME "
					+ " FROM XMII_JOBS "
					+ " WHERE ID = ? "
					+ " ORDER BY ID";
			pst = conn.prepareStatement(sql);
			pst.setLong(1, id);
			rs = pst.executeQuery();
			
			if (rs.next()) {
				job = populate(conn, rs);
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} finally {
			XMIIDataSource.close(conn, pst, rs);
		}
		
		return job;
	}


	/**
	 * Checks the name for uniqueness and then inserts the job row and its properties, all between
	 * trans.begin() and trans.commit(). The id is taken from the job object and is not generated
	 * here.
	 */
	protected static final void insert(Job job, String username) throws SQLException {
		Timestamp now = new Timestamp(new Date().getTime());
		Timestamp nextruntime = null;
		
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		JTAHandler trans = new JTAHandler();
		
		try {
			// check if a job with the given name already exist.
			trans.begin();
			conn = XMIIDataSource.getConnection();
			pst = conn.prepareStatement("SELECT ID, NAME FROM XMII_JOBS WHERE NAME = ?");
			pst.setString(1, job.getName());
			rs = pst.executeQuery();
			// A job of that name already exists: the transaction is rolled back before LHException
			// is thrown. Because this method declares only SQLException, LHException must be an
			// unchecked exception.
			if (rs.next()) {
			    trans.rollback();
			    throw new LHException("DUPLICATE_JOB_NAMES_NOT_ALLOWED", job.getName());
			}
			
			if (job.getNextRunTime() != null)
				nextruntime = new Timestamp(job.getNextRunTime().getTime());
			
			String desc = (StringUtil.isNullOrEmpty(job.getDescription()) ? null
					: job.getDescription());
			String filepath = (StringUtil.isNullOrEmpty(job.getFullPath()) ? null
					: job.getFullPath());
			// ENABLED is stored as "Y" or "N"; the ready-job queries only pick rows with 'Y'.
			String enabled = (job.isEnabled() ? "Y" : "N");
			
			// CREATED and CREATEDBY are filled here; MODIFIED and MODIFIEDBY are not in the column
			// list.
			pst = conn.prepareStatement("INSERT INTO XMII_JOBS (ID, NAME, "
					+ "DESCRIPTION, PATTERN, STATUS, ENABLED, WORKERCLASSNAME, "
					+ " CREATED, CREATEDBY, NEXTRUNTIME, "
					+ "FILEID, FILEPATH, LASTRUNTIME) VALUES "
					+ "(?,?,?,?,?,?,?,?,?,?,?,?,?)");
			pst.setLong(1, job.getId());
			
			pst.setString(2, job.getName());
			pst.setString(3, desc);
			pst.setString(4, job.getPattern());
			pst.setInt(5, job.getState().intValue());
			pst.setString(6, enabled);
			pst.setString(7, job.getWorkerClassName());
			pst.setTimestamp(8, now);
			pst.setString(9, username);
			pst.setTimestamp(10, nextruntime);
			// A file id below 1 is bound as SQL NULL.
			setFileId(pst, 11, job.getFileId());
			pst.setString(12, filepath);
			// A new job has not run yet, so LASTRUNTIME starts as NULL.
			pst.setTimestamp(13, null); // LASTTRUNTIME
			pst.executeUpdate();
			
			// With update set to true, any property rows already stored under this id are deleted
			// before the job's properties are written.
			saveProperties(conn, job.getId(), job.getParameters(), true);
			
			trans.commit();
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} catch (SQLException e) {
			// Undoes the name check, the job row and the property rows together before rethrowing.
			trans.rollback();
			throw e;
		} finally {
			XMIIDataSource.close(conn, pst, rs);
		}
	}
	
	/**
	 * Binds the job's file id, or NULL for a job without a file (an id below 1), so that the
	 * clean-up of the jobs whose file is gone ("FILEID not in XMII_FILES") leaves it.
	 */
	private static void setFileId(PreparedStatement pst, int index, long fileId) throws SQLException {
		// Zero and negative ids both bind NULL. Example: 0 and -1 give NULL, while 42 binds 42.
		if (fileId > 0) {
			pst.setLong(index, fileId);
		} else {
			pst.setNull(index, Types.BIGINT);
		}
	}

	/**
	 * Returns -1 when no job has the given name. Both return paths commit the started
	 * transaction.
	 */
	protected static long getJobId(String name) throws SQLException {
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		JTAHandler trans = new JTAHandler();
		
		try {
			// check if a job with the given name already exist.
			trans.begin();
			conn = XMIIDataSource.getConnection();
			pst = conn.prepareStatement("SELECT ID, NAME FROM XMII_JOBS WHERE NAME = ?");
			pst.setString(1, name);
			rs = pst.executeQuery();
			if (!rs.next()) {
			    trans.commit();
			    return -1;
			}
			
			// The name check in insert keeps names unique, so the first row is the only match.
			long jobId = rs.getLong(1);
			trans.commit();
			return jobId;
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			throw e;
		} finally {
			XMIIDataSource.close(conn, pst, rs);
		}
	}
	

	/**
	 * Sets the status of a job regardless of its current status. SYSTEM and THREAD_NAME are set to
	 * this server and the calling thread only for RUNNING and are cleared for any other state. A
	 * null state throws NullPointerException at the first equals call.
	 */
	protected static final void update(long id, JobState state, Timestamp lastRunTime, Timestamp nextRunTime) throws SQLException {
		String system = state.equals(JobState.RUNNING) ? SystemInfo.SERVER_INFO
				: null;
		String threadName = state.equals(JobState.RUNNING) ? Thread
				.currentThread().getName() : null;
		
		Connection conn = null;
		PreparedStatement pst = null;
		
		try{
			conn = XMIIDataSource.getConnection();
			// Without a next run time only status and owner change; lastRunTime is then ignored as
			// well, and both run times keep their stored values.
			if(nextRunTime == null){
				pst = conn.prepareStatement("UPDATE XMII_JOBS SET STATUS = ?, " 
							+ "SYSTEM = ?, THREAD_NAME = ? " 
							+ "WHERE ID = ?");
				pst.setInt(1, state.intValue());
				pst.setString(2, system);
				pst.setString(3, threadName);
				pst.setLong(4, id);
				pst.executeUpdate();
			} else{
				// With a next run time both NEXTRUNTIME and LASTRUNTIME are overwritten; a null
				// lastRunTime here writes NULL.
				pst = conn.prepareStatement("UPDATE XMII_JOBS SET STATUS = ?, "
							+ "NEXTRUNTIME = ?, SYSTEM = ?, "
							+ "THREAD_NAME = ?, LASTRUNTIME = ? "
							+ "WHERE ID = ?");
				pst.setInt(1, state.intValue());
				pst.setTimestamp(2, nextRunTime);
				pst.setString(3, system);
				pst.setString(4, threadName);
				pst.setTimestamp(5, lastRunTime);
				pst.setLong(6, id);
				pst.executeUpdate();
			}
		} catch(ServiceLocatorException e){
			throw new SQLException(
					"Unable to connect to datasource, " + e.getMessage());
		} finally{
			XMIIDataSource.close(conn, pst);
		}

	}
	
	/**
	 * Rewrites every editable column of the job row and replaces its properties in one
	 * transaction. CREATED and CREATEDBY are never touched, while MODIFIED becomes the current
	 * time and MODIFIEDBY the given user.
	 */
	protected static final void update(Job job, String username) throws SQLException {
		Timestamp now = new Timestamp(new Date().getTime());
		Timestamp nextruntime = null;
		Timestamp lastruntime = null;
		
		Connection conn = null;
		PreparedStatement pst = null;
		JTAHandler trans = new JTAHandler();
		
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			
			if (job.getLastRunTime() != null)
				lastruntime = new Timestamp(job.getLastRunTime().getTime());
			if (job.getNextRunTime() != null)
				nextruntime = new Timestamp(job.getNextRunTime().getTime());
			
			String desc = (StringUtil.isNullOrEmpty(job.getDescription()) ? null
					: job.getDescription());
			String filepath = (StringUtil.isNullOrEmpty(job.getFullPath()) ? null
					: job.getFullPath());
			
			// A job without a path leaves FILEID and FILEPATH as they are stored; they are not
			// cleared.
			if (filepath == null) {
				String sql = "UPDATE XMII_JOBS SET NAME = ?, DESCRIPTION = ?, PATTERN = ?, "
					+ "STATUS = ?, ENABLED = ?, WORKERCLASSNAME = ?, "
					+ "MODIFIED = ?, MODIFIEDBY = ?, NEXTRUNTIME = ?, "
					+ "LASTRUNTIME = ? WHERE ID = ?";
				pst = conn.prepareStatement(sql);
				pst.setString(1, job.getName());
				pst.setString(2, desc);
				pst.setString(3, job.getPattern());
				pst.setInt(4, job.getState().intValue());
				pst.setString(5, (job.isEnabled() ? "Y" : "N"));
				pst.setString(6, job.getWorkerClassName());
				pst.setTimestamp(7, now);
				pst.setString(8, username);
				pst.setTimestamp(9, nextruntime);
				pst.setTimestamp(10, lastruntime);
				pst.setLong(11, job.getId());
			} else {
				// With a path present, FILEID and FILEPATH are rewritten too, and a file id below
				// 1 becomes NULL via setFileId.
				String sql = "UPDATE XMII_JOBS SET NAME = ?, DESCRIPTION = ?, PATTERN = ?, "
					+ "STATUS = ?, ENABLED = ?, WORKERCLASSNAME = ?, "
					+ "MODIFIED = ?, MODIFIEDBY = ?, NEXTRUNTIME = ?, "
					+ "FILEID = ?, FILEPATH = ?, LASTRUNTIME = ? WHERE ID = ?";
				pst = conn.prepareStatement(sql);
				pst.setString(1, job.getName());
				pst.setString(2, desc);
				pst.setString(3, job.getPattern());
				pst.setInt(4, job.getState().intValue());
				pst.setString(5, (job.isEnabled() ? "Y" : "N"));
				pst.setString(6, job.getWorkerClassName());
				pst.setTimestamp(7, now);
				pst.setString(8, username);
				pst.setTimestamp(9, nextruntime);
				setFileId(pst, 10, job.getFileId());
				pst.setString(11, filepath);
				pst.setTimestamp(12, lastruntime);
				pst.setLong(13, job.getId());
			}
			// The number of updated rows is not checked: for an unknown id no job row changes, yet
			// the property rows below are still written under that id.
			pst.executeUpdate();
			
			
			// All stored properties of the job are deleted and the current map is inserted, so a
			// property missing from the map is removed.
			saveProperties(conn, job.getId(), job.getParameters(), true);

			trans.commit();
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			throw e;
		} finally {
			XMIIDataSource.close(conn, pst);
		}
	}
	
	/**
	 * Same column rewrite as update(Job, String), but XMII_JOBPROP is left untouched, so stored
	 * properties keep their values.
	 */
	protected static final void updateWithoutProperties(Job job, String username) throws SQLException {
		Timestamp now = new Timestamp(new Date().getTime());
		Timestamp nextruntime = null;
		Timestamp lastruntime = null;
		
		Connection conn = null;
		PreparedStatement pst = null;
		JTAHandler trans = new JTAHandler();
		
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			
			if (job.getLastRunTime() != null)
				lastruntime = new Timestamp(job.getLastRunTime().getTime());
			if (job.getNextRunTime() != null)
				nextruntime = new Timestamp(job.getNextRunTime().getTime());
			
			String desc = (StringUtil.isNullOrEmpty(job.getDescription()) ? null
					: job.getDescription());
			String filepath = (StringUtil.isNullOrEmpty(job.getFullPath()) ? null
					: job.getFullPath());
			
			if (filepath == null) {
				String sql = "UPDATE XMII_JOBS SET NAME = ?, DESCRIPTION = ?, PATTERN = ?, "
					+ "STATUS = ?, ENABLED = ?, WORKERCLASSNAME = ?, "
					+ "MODIFIED = ?, MODIFIEDBY = ?, NEXTRUNTIME = ?, "
					+ "LASTRUNTIME = ? WHERE ID = ?";
				pst = conn.prepareStatement(sql);
				pst.setString(1, job.getName());
				pst.setString(2, desc);
				pst.setString(3, job.getPattern());
				pst.setInt(4, job.getState().intValue());
				pst.setString(5, (job.isEnabled() ? "Y" : "N"));
				pst.setString(6, job.getWorkerClassName());
				pst.setTimestamp(7, now);
				pst.setString(8, username);
				pst.setTimestamp(9, nextruntime);
				pst.setTimestamp(10, lastruntime);
				pst.setLong(11, job.getId());
			} else {
				String sql = "UPDATE XMII_JOBS SET NAME = ?, DESCRIPTION = ?, PATTERN = ?, "
					+ "STATUS = ?, ENABLED = ?, WORKERCLASSNAME = ?, "
					+ "MODIFIED = ?, MODIFIEDBY = ?, NEXTRUNTIME = ?, "
					+ "FILEID = ?, FILEPATH = ?, LASTRUNTIME = ? WHERE ID = ?";
				pst = conn.prepareStatement(sql);
				pst.setString(1, job.getName());
				pst.setString(2, desc);
				pst.setString(3, job.getPattern());
				pst.setInt(4, job.getState().intValue());
				pst.setString(5, (job.isEnabled() ? "Y" : "N"));
				pst.setString(6, job.getWorkerClassName());
				pst.setTimestamp(7, now);
				pst.setString(8, username);
				pst.setTimestamp(9, nextruntime);
				setFileId(pst, 10, job.getFileId());
				pst.setString(11, filepath);
				pst.setTimestamp(12, lastruntime);
				pst.setLong(13, job.getId());
			}
			pst.executeUpdate();
			
			trans.commit();
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			throw e;
		} finally {
			XMIIDataSource.close(conn, pst);
		}
	}

	/**
	 * Removes a job and its dependent rows in one transaction: history first, then properties,
	 * then the job row. A SQLException in any step rolls back all three.
	 */
	protected static final void delete(long id) throws SQLException {
		Connection conn = null;
		PreparedStatement pst = null;
		JTAHandler trans = new JTAHandler();
		
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			
			// delete history
			pst = conn.prepareStatement("DELETE FROM XMII_JOBHISTORY WHERE JOBID = ?");
			pst.setLong(1, id);
			pst.executeUpdate();
			pst.close();
			
			// delete properties
			pst = conn.prepareStatement("DELETE FROM XMII_JOBPROP WHERE JOBID = ?");
			pst.setLong(1, id);
			pst.executeUpdate();
			pst.close();
			
			// delete job
			pst = conn.prepareStatement("DELETE FROM XMII_JOBS WHERE ID = ?");
			pst.setLong(1, id);
			pst.executeUpdate();
			pst.close();
			
			trans.commit();
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			throw e;
		} finally {
			XMIIDataSource.close(conn, pst);
		}
	}
	
	/**
	 * Delete all jobs for defined fileId
	 * and jobhistory for these jobs and jobproperies. 
	 * @param fileId
	 * @throws SQLException
	 */
	public static void deleteForFile(long fileId) throws SQLException {
	
		Connection conn = null;
		PreparedStatement pst = null;
		JTAHandler trans = new JTAHandler();
		
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			
			// delete history
			pst = conn.prepareStatement("delete from xmii_jobhistory where jobid in (select id from xmii_jobs where fileid = ?)");
			pst.setLong(1,fileId);
			pst.executeUpdate();
			pst.close();
			
			// delete properties
			pst = conn.prepareStatement("DELETE FROM XMII_JOBPROP WHERE jobid in (select id from xmii_jobs where fileid = ?)");
			pst.setLong(1,fileId);
			pst.executeUpdate();
			pst.close();
			
			// delete job
			pst = conn.prepareStatement("DELETE FROM XMII_JOBS WHERE FILEID = ?");
			pst.setLong(1,fileId);
			pst.executeUpdate();
			pst.close();
			trans.commit();
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			throw e;
		} finally {
			XMIIDataSource.close(conn, pst);
		}
	}

	/**
	 * Cleans up all jobs that are not attached to an existing file. Also jobproperties
	 * and jobhistory for these jobs are deleted.
	 * @throws SQLException
	 */
	public static void cleanupObsoleteJobs() throws SQLException {
	
		Connection conn = null;
		PreparedStatement pst = null;
		JTAHandler trans = new JTAHandler();
		
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			
			// delete history
			pst = conn.prepareStatement("delete from xmii_jobhistory where jobid in (select id from xmii_jobs "
					+ "where fileid not in (select id from xmii_files))");
			pst.executeUpdate();
			pst.close();
			
			// delete properties
			pst = conn.prepareStatement("DELETE FROM XMII_JOBPROP WHERE jobid in (select id from xmii_jobs "
					+ "where fileid not in (select id from xmii_files))");
			pst.executeUpdate();
			pst.close();
			
			// delete job
			pst = conn.prepareStatement("DELETE FROM XMII_JOBS "
					+ "WHERE FILEID not in (select id from xmii_files)");
			pst.executeUpdate();
			pst.close();
			trans.commit();
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			throw e;
		} finally {
			XMIIDataSource.close(conn, pst);
		}
	}
	
	/**
	 * Adds an entry to the job history for the given id.
	 * 
	 * @param jobId
	 * @param runtime
	 * @param plannedTime
	 * @param duration
	 * @param status
	 * @param text
	 * @param threadName
	 */
	protected static void writeHistory(long jobId, Timestamp runtime, Timestamp plannedTime, long duration, JobRunStatus status, String text, String threadName)
		throws SQLException{
		Connection conn = null;
		PreparedStatement pst = null;
		
		try {
			// Runs without a transaction, so each history entry is committed or lost on its own.
			conn = XMIIDataSource.getConnection();
			pst = conn.prepareStatement("INSERT INTO XMII_JOBHISTORY "
					+ "(JOBID, RUNTIME, DURATION, STATUS, "
					+ "TEXT, SYSTEM, THREAD_NAME, PLANNED_EXEC_TIME) "
					+ "VALUES (?,?,?,?,?,?,?,?)");
			pst.setLong(1, jobId);
			pst.setTimestamp(2, runtime);
			pst.setLong(3, duration);
			pst.setInt(4, status.intValue());
			pst.setString(5, text);
			// SYSTEM is always this server, while the thread name comes from the caller.
			pst.setString(6, SystemInfo.SERVER_INFO);
			pst.setString(7, threadName);
			pst.setTimestamp(8, plannedTime);
			pst.executeUpdate();
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} finally {
			XMIIDataSource.close(conn, pst);
		}
	}
	
	/**
	 * Returns a list of JobHistoryInfos, that are at most rowcount long and filtered by the start and
	 * enddate.
	 *  
	 * @param jobId
	 * @param rowcount
	 * @param startDate
	 * @param endDate
	 * @return The list of JobHistoryInfos.
	 * @throws SQLException
	 */
	protected static List<JobHistoryInfo> readHistory(long jobId, int rowcount, Timestamp startDate, Timestamp endDate) throws SQLException {
		List<JobHistoryInfo> list = new ArrayList<JobHistoryInfo>();
		
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		
		try {
			conn = XMIIDataSource.getConnection();
			// Both date bounds are inclusive and the newest entries come first. A null bound makes
			// the comparison unknown in SQL, so no row matches.
			String sql = "SELECT RUNTIME, DURATION, STATUS, "
					+ "TEXT, SYSTEM, THREAD_NAME, PLANNED_EXEC_TIME FROM XMII_JOBHISTORY "
					+ "WHERE JOBID = ? AND RUNTIME >= ? AND RUNTIME <= ? ORDER BY RUNTIME DESC";
			pst = conn.prepareStatement(sql);
			pst.setLong(1, jobId);
			pst.setTimestamp(2, startDate);
			pst.setTimestamp(3, endDate);
			rs = pst.executeQuery();
			
			int rows = 0;
			// The row limit is applied here rather than in SQL. For rowcount 2, rows 1 and 2 pass
			// (0 < 2, 1 < 2); on row 3 the test 2 < 2 fails and the loop stops. A rowcount of 0 or
			// less yields an empty list.
			while (rs.next() && rows++ < rowcount) {
				// The constructor receives the run time, then the planned time from column 7, then
				// duration, status, text, system and thread name.
				JobHistoryInfo info = new JobHistoryInfo(jobId,
						rs.getTimestamp(1), rs.getTimestamp(7),rs.getLong(2),
						JobRunStatus.get(rs.getInt(3)), rs.getString(4), rs
								.getString(5), rs.getString(6));
				list.add(info);
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} finally {
			XMIIDataSource.close(conn, pst, rs);
		}
		
		return list;
	}
	
	/**
	 * Deletes the job history for the given job id.
	 * 
	 * @param id The job id
	 * @throws SQLException
	 */
	protected static void clearHistory(long id) throws SQLException {
		Connection conn = null;
		PreparedStatement pst = null;
		
		try {
			conn = XMIIDataSource.getConnection();
			pst = conn.prepareStatement("DELETE FROM XMII_JOBHISTORY WHERE JobID = ?");
			pst.setLong(1, id);
			pst.executeUpdate();
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} finally {
			XMIIDataSource.close(conn, pst);
		}
	}
	
	/**
	 * Deletes the job history for all jobs older that the datetime.
	 * 
	 * @param datetime The newest runtime to delete
	 * @throws SQLException
	 */
	protected static void clearHistory(Timestamp datetime) throws SQLException {
		Connection conn = null;
		PreparedStatement pst = null;
		
		try {
			conn = XMIIDataSource.getConnection();
			// Applies to every job; entries whose RUNTIME equals datetime are deleted too.
			pst = conn.prepareStatement("DELETE FROM XMII_JOBHISTORY WHERE Runtime <= ?");
			pst.setTimestamp(1, datetime);
			pst.executeUpdate();
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} finally {
			XMIIDataSource.close(conn, pst);
		}
	}


	/**
	 * Uses the caller's connection; close is passed null for the connection, so only the statement
	 * and result set are released.
	 */
	private static final List<Long> getJobIds(Connection conn) throws SQLException {
		List<Long> list = new ArrayList<Long>();
		
		Statement stmt = null;
		ResultSet rs = null;
		
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("SELECT ID FROM XMII_JOBS ORDER BY ID");
			
			while (rs.next()) {
				list.add(new Long(rs.getLong(1)));
			}
		} finally {
			XMIIDataSource.close(null, stmt, rs);
		}
		
		return list;
	}
	
	/**
	 * FOR UPDATE locks the selected row on the caller's connection until that connection's
	 * transaction ends; the row is read through populate, so properties are loaded as well.
	 * Returns null when no row has the id.
	 */
	private static final Job selectForUpdate(Connection conn, long id) throws CronException, SQLException {
		Job job = null;
		
		PreparedStatement pst = null;
		ResultSet rs = null;
		
		try {
			String sql = "SELECT ID, NAME, DESCRIPTION, PATTERN, STATUS, "
					+ " ENABLED, WORKERCLASSNAME, CREATED, CREATEDBY, "
					+ " MODIFIED, MODIFIEDBY, NEXTRUNTIME, "
					+ "FILEID, FILEPATH, LASTRUNTIME, SYSTEM, THREAD_NAME "
					+ " FROM XMII_JOBS "
					+ " WHERE id = ? " + " FOR UPDATE";
			pst = conn.prepareStatement(sql);
			pst.setLong(1, id);
			rs = pst.executeQuery();
			
			if (rs.next()) {
				job = populate(conn, rs);
			}
		} finally {
			XMIIDataSource.close(null, pst, rs);
		}
		
		return job;
	}
	
	/**
	 * Maps the current row to a Job by column index, so the SELECT must list its columns in this
	 * order: id, name, description, pattern, status, enabled, worker class, created and creator,
	 * modified and modifier, next run time, file id, file path, last run time, and optionally
	 * system and thread name.
	 */
	private static final Job populate(Connection conn, ResultSet rs) throws CronException, SQLException {
		Job job = new Job();

		job.setId(rs.getLong(1));
		job.setName(rs.getString(2));
		job.setDescription(rs.getString(3));
		job.setPattern(rs.getString(4));
		job.setState(JobState.get(rs.getInt(5)));
		job.setEnabled(ConversionUtil.safeStringToBoolean(rs.getString(6), false));
		job.setWorkerClassName(rs.getString(7));
		job.setCreated(rs.getTimestamp(8), rs.getString(9));
		job.setModified(rs.getTimestamp(10), rs.getString(11));
		job.setNextRunTime(rs.getTimestamp(12));
		// getLong returns 0 for SQL NULL, so a job without a file gets file id 0, which setFileId
		// writes back as NULL.
		job.setFileId(rs.getLong(13));
		job.setFullPath(rs.getString(14));
		job.setLastRunTime(rs.getTimestamp(15));
		// Lets the same mapping serve 15-column and 17-column queries; with 15 columns the server
		// and thread name stay unset.
		if (rs.getMetaData().getColumnCount() > 15) {
			job.setServerName(rs.getString(16));
			job.setThreadName(rs.getString(17));
		}
		
		// Issues a second query on the same connection while the caller's result set is still
		// open.
		Map<String, String> properties = getProperties(conn, job.getId());
		
		//Sensitive information is not hidden here
		job.setParameters(properties);
		return job;
	}
	
	/**
	 * Same mapping as populate for the first 15 columns, but only the properties named in the list
	 * are loaded, and runAsPassword is not decrypted.
	 */
	private static final Job populateOnlyDefinedProperties(Connection conn, ResultSet rs, List<String> properties) throws CronException, SQLException {
		Job job = new Job();
		
		job.setId(rs.getLong(1));
		job.setName(rs.getString(2));
		job.setDescription(rs.getString(3));
		job.setPattern(rs.getString(4));
		job.setState(JobState.get(rs.getInt(5)));
		job.setEnabled(ConversionUtil.safeStringToBoolean(rs.getString(6), false));
		job.setWorkerClassName(rs.getString(7));
		job.setCreated(rs.getTimestamp(8), rs.getString(9));
		job.setModified(rs.getTimestamp(10), rs.getString(11));
		job.setNextRunTime(rs.getTimestamp(12));
		job.setFileId(rs.getLong(13));
		job.setFullPath(rs.getString(14));
		job.setLastRunTime(rs.getTimestamp(15));
		
		Map<String, String> returnedProperties = getOnlyPredefinedProperties(conn, job.getId(), properties);
		job.setParameters(returnedProperties);
		
		return job;
	}
	
	/**
	 * Returns RUNNING or SCHEDULED jobs whose NEXTRUNTIME is strictly before now, sorted by name.
	 * Errors are logged, not thrown; the jobs collected before a failure are still returned, so a
	 * failed query gives an empty or partial list.
	 */
	public static final List<Job> getPastRunningJobs() {
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		List<Job> list = new ArrayList<Job>();
		
		try {
			conn = XMIIDataSource.getConnection();
			conn.setAutoCommit(false);
			
			Timestamp now = new Timestamp(new Date().getTime());
			
			String sql = "SELECT ID, NAME, DESCRIPTION, PATTERN, STATUS, "
					+ "ENABLED, WORKERCLASSNAME, " + " CREATED, CREATEDBY, "
					+ "MODIFIED, MODIFIEDBY, NEXTRUNTIME, "
					+ "FILEID, FILEPATH, LASTRUNTIME, SYSTEM, THREAD_NAME  "
					+ " FROM XMII_JOBS "
					+ " WHERE NEXTRUNTIME < ? AND STATUS IN (?,?) ORDER BY NAME";
			pst = conn.prepareStatement(sql);
			pst.setTimestamp(1, now);
			pst.setInt(2, JobState.RUNNING.intValue());
			pst.setInt(3, JobState.SCHEDULED.intValue());
			rs = pst.executeQuery();
		
			while (rs.next()){
				list.add(populate(conn, rs));
			}
		} catch (ServiceLocatorException e) {
			LOG.error("could not check running jobs", e);
			return list;
		} catch (SQLException e) {
			LOG.error("could not check running jobs", e);
			return list;
		} catch (CronException e) {
			LOG.error("could not check running jobs", e);
			return list;
		} finally {
			XMIIDataSource.close(conn, pst, rs);
		}
		
		return list;
	}
	
	private static final Map<String, String> getProperties(Connection conn, long id) throws SQLException {
		// A TreeMap keeps the properties sorted by name; if a name occurs twice, the later row
		// wins.
		Map<String, String> properties = new TreeMap<String, String>();
		PreparedStatement pst = null;
		ResultSet rs = null;
		
		try {
			pst = conn.prepareStatement("SELECT PropName, PropValue " + "FROM XMII_JOBPROP "
					+ " WHERE JOBID = ?");
			pst.setLong(1, id);
			rs = pst.executeQuery();
			
			// Read all properties from the DB into
			// the parameters. Null values and the "---"
			// placeholder are read back as empty strings.
			while (rs.next()) {
				String propName = rs.getString(1);
				String propValue = rs.getString(2);
				// The placeholder check comes first, so a NULL or "---" runAsPassword becomes ""
				// without any decryption attempt.
				if (propValue == null
						|| propValue.equals("---")) {
					propValue = "";
				}else if(propName.equals("runAsPassword")){
					// If decryption fails, the stored value is kept as read, and the failure is
					// logged only when debug logging is on.
					try{
						propValue = EncryptManager.getInstance().decryptString(propValue);
					}catch(Exception e){
						if(LOG.isDebugEnabled()){
							LOG.error("Unable to decrypt property [id=" + id + ",name=" + propName + "]");
						}
					}
				}
				properties.put(propName, propValue);
			}
		} finally {
			XMIIDataSource.close(null, pst, rs);
		}
		
		return properties;
	}
	
	/**
	 * Returns, sorted by name, only the stored properties whose names appear in the list; names
	 * not stored for the job are simply absent.
	 */
	private static Map<String, String> getOnlyPredefinedProperties(Connection conn, long id, List<String> properties) throws SQLException {
		Map<String, String> returnedProperties = new TreeMap<String, String>();
		
		PreparedStatement pst = null;
		ResultSet rs = null;
		
		try {
			pst = conn.prepareStatement("SELECT PropName, PropValue " + "FROM XMII_JOBPROP "
					+ " WHERE JOBID = ?");
			pst.setLong(1, id);
			rs = pst.executeQuery();
			
			// Read needed properties from the DB into
			// the parameters. Null values and the "---"
			// placeholder are read back as empty strings.
			while (rs.next()) {
				String propName = rs.getString(1);
				// Every property name read is logged, including those that are filtered out.
				LOG.system("JobId: " + id + ", PropName: " + propName);
				// A null list throws NullPointerException here as soon as the job has any property
				// row.
				if (properties.contains(propName)) {
					String propValue = rs.getString(2);
					if (propValue == null
							|| propValue.equals("---")) {
						propValue = "";
					}
					returnedProperties.put(propName, propValue);
				}
			}
		} finally {
			XMIIDataSource.close(null, pst, rs);
		}
		
		return returnedProperties;
	}

	/**
	 * With update set, all existing rows of the job are deleted first, so the map fully replaces
	 * them. Null or empty values are stored as NULL, which getProperties reads back as "": ""
	 * becomes NULL and then "" again.
	 */
	private static void saveProperties(Connection conn, long id, Map<String, String> properties, boolean update) throws SQLException {
		PreparedStatement pst = null;
		
		try {
			if (update) {
				pst = conn.prepareStatement("DELETE FROM XMII_JOBPROP WHERE JOBID = ?");
				pst.setLong(1, id);
				pst.executeUpdate();
				pst.close();
			}
			
			pst = conn.prepareStatement("INSERT INTO XMII_JOBPROP (JobID, PropName, PropValue) "
					+ "VALUES (?,?,?)");
			
			Set<Map.Entry<String, String>> set = properties.entrySet();
			Iterator<Map.Entry<String, String>> iter = set.iterator();
			while(iter.hasNext()){
				Map.Entry<String, String> entry = iter.next();
				String propName = entry.getKey();
				String propValue = (StringUtil.isNullOrEmpty(entry.getValue()) ?
										null : entry.getValue());
				
				// Only non-empty runAsPassword values are encrypted before storing. If encryption
				// fails, an SQLException is thrown and nothing is stored.
				if (propName.equals("runAsPassword") 
						&& propValue != null){
					try{
						// An encryption failure is thrown before executeBatch, so none of this
						// job's property rows are inserted and the calling transaction rolls back.
						propValue = EncryptManager.getInstance().encryptString(propValue);
					}catch(Exception e){
						if(LOG.isDebugEnabled()){
							LOG.error("Enable to encrypt property [id=" + id + ",name=" + propName + "]");
						}
						throw new SQLException("Unable to encrypt property [id=" + id + ",name=" + propName + "]", e);
					}
				}
								
				pst.setLong(1, id);
				pst.setString(2, propName);
				pst.setString(3, propValue);
				// Rows are only queued here and are sent together by executeBatch after the loop.
				pst.addBatch();
			}
			
			pst.executeBatch();
		} finally {
			XMIIDataSource.close(null, pst);
		}
	}
	
	public static final List<String> getJobNames() throws SQLException {
		List<String> names = new ArrayList<String>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		
		try {
			conn = XMIIDataSource.getConnection();
			conn.setAutoCommit(false);
			
			// Returns all job names sorted alphabetically.
			pst = conn.prepareStatement("SELECT NAME FROM XMII_JOBS ORDER BY NAME");
			rs = pst.executeQuery();
			while (rs.next()) {
				names.add(rs.getString(1));
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} finally {
			XMIIDataSource.close(conn, pst);
		}
		
		return names;
	}
	
	/**
	 * Returns null both when no job has the id and when the query fails; the failure is only
	 * logged.
	 */
	public static final JobState getJobState(long id) {
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		
		try {
			conn = XMIIDataSource.getConnection();
			conn.setAutoCommit(false);
			
			pst = conn.prepareStatement("SELECT STATUS FROM XMII_JOBS WHERE ID = ?");
			pst.setLong(1, id);
			rs = pst.executeQuery();
			if (!rs.next()) return null;
			return JobState.get(rs.getInt(1));
		} catch (ServiceLocatorException e) {
			LOG.error("could not check job state", e);
			return null;
		} catch (SQLException e) {
			LOG.error("could not check job state", e);
			return null;
		} finally {
			XMIIDataSource.close(conn, pst);
		}
	}
	
	/**
	 * Returns true only if the count query on XMII_JOBS runs and returns a row. Any datasource or
	 * SQL failure, including a missing table, is logged and gives false. The count itself is used
	 * only for the debug message.
	 */
	public static final boolean hasDatabaseConnection() {
		boolean hasTable = false;
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		
		try {
			conn = XMIIDataSource.getConnection();
			conn.setAutoCommit(false);
			
			pst = conn.prepareStatement("SELECT COUNT(*) AS AMTOFJOBS FROM XMII_JOBS");
			rs = pst.executeQuery();
			while (rs.next()) {
				int count = rs.getInt(1);
				if (LOG.isDebugEnabled()) 
					LOG.debug("job table has " + count + " entries");
				hasTable = true;
			}
		} catch (ServiceLocatorException e) {
			LOG.error("could not check job state", e);
			hasTable = false;
		} catch (SQLException e) {
			LOG.error("could not check job state", e);
			hasTable = false;
		} finally {
			XMIIDataSource.close(conn, pst, rs);
		}
		
		return hasTable;
	}
	
	/**
	 * Fills a list with jobs that are scheduled to run now, the status of the jobs in the database does not change
	 * 
	 * @param conn
	 */
	protected static final List<Long> getReadyToRunJobIDsWithLocking(Connection conn) throws CronException, SQLException {
		List<Long> list = new ArrayList<Long>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			Date now = new Date();
			String sql = "SELECT ID FROM XMII_JOBS WHERE STATUS = ? AND ENABLED = 'Y' AND NEXTRUNTIME <= ? "
					+ "ORDER BY ID FOR UPDATE";
			if(LOG.isDebug())
				LOG.debug("getReadyToRunJobIDsWithLocking for pending jobs and timestamp " + now);
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, JobState.PENDING.intValue());
			// Binds the current instant directly, with no Calendar involved.
			pstmt.setTimestamp(2, new Timestamp(now.getTime()));
			
			rs = pstmt.executeQuery();
			while (rs.next()) list.add(rs.getLong(1));
		} finally{
			XMIIDataSource.close(null, pstmt, rs);
		}
		
		return list;
	}
	
	/**
	 * Moves the job from PENDING to SCHEDULED only while it is still PENDING and returns whether a
	 * row changed. There is no commit here, so the change takes effect according to the caller's
	 * connection.
	 */
	protected static final boolean scheduleToRun(Connection conn, long id) throws SQLException {
		PreparedStatement pst = null;
		
		try {
			pst = conn.prepareStatement("UPDATE XMII_JOBS SET STATUS = ? WHERE ID = ? AND STATUS = ?");
			pst.setInt(1, JobState.SCHEDULED.intValue());
			pst.setLong(2, id);
			pst.setInt(3, JobState.PENDING.intValue());
			int rows = pst.executeUpdate();
			pst.close();
			
			return rows > 0;
		} finally {
			XMIIDataSource.close(null, pst);
		}
	}
	
	/**
	 * Opens its own connection for the conditional SCHEDULED-to-PENDING reset and closes it
	 * afterwards.
	 */
	public static final boolean resetToPending(long id) throws SQLException {
		Connection conn = null;
		
		try {
			conn = XMIIDataSource.getConnection();
			return resetToPending(conn, id);
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn);
		}
	}
	
	/**
	 * Only a SCHEDULED job goes back to PENDING; for a RUNNING or already PENDING job no row
	 * matches and false is returned.
	 */
	protected static final boolean resetToPending(Connection conn, long id) throws SQLException {
		PreparedStatement pst = null;
		
		try {
			pst = conn.prepareStatement("UPDATE XMII_JOBS SET STATUS = ? WHERE ID = ? AND STATUS = ?");
			pst.setInt(1, JobState.PENDING.intValue());
			pst.setLong(2, id);
			pst.setInt(3, JobState.SCHEDULED.intValue());
			int rows = pst.executeUpdate();
			pst.close();
			
			return rows > 0;
		} finally{
			XMIIDataSource.close(null, pst);
		}
	}
	
	/**
	 * Fills a list with jobs that are scheduled to run now and updates their status to SCHEDULED in one step.
	 */
	protected static final List<Job> updateAndSelectReadyToRunJobs() throws CronException, SQLException {
		// Selects the ready jobs with row locks, marks them SCHEDULED with a single UPDATE and
		// commits both steps together. The returned jobs already carry SCHEDULED, matching the
		// database.
		List<Job> list = new ArrayList<Job>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			StringBuffer updateQuery = new StringBuffer(UPDATE_JOBS_BY_ID);
			Date now = new Date();
			Timestamp ts = new Timestamp(now.getTime());
			// The selected rows stay locked until the commit below, so a node polling at the same
			// moment waits and then no longer finds them PENDING.
			String selectQuery = SELECT_READY_JOBS + "FOR UPDATE";
			
			conn = XMIIDataSource.getConnection();
			// Auto-commit is off so the locking select and the update form one transaction, which
			// ends with the commit below.
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(selectQuery);
			pstmt.setInt(1, JobState.PENDING.intValue());
			pstmt.setTimestamp(2, ts);
			if(LOG.isDebugEnabled())
				LOG.debug("updateAndSelectReadyToRunJobs for pending jobs and timestamp " + ts);
			
			rs = pstmt.executeQuery();
			int count = 0;
			while (rs.next()) {
				Job job = populate(conn, rs);
				list.add(job);
				
				// Builds one placeholder per selected job. Example: jobs 7 and 9 produce "...
				// STATUS = ? WHERE ID in ( ?, ?" before the closing parenthesis is added.
				if (count > 0) {
					updateQuery.append(", ");
				}
				updateQuery.append("?");
				++count;
			}
			// The select statement is closed before pstmt is reused for the update.
			rs.close();
			pstmt.close();
			
			// When nothing is ready, no UPDATE is issued, and the commit still ends the
			// transaction.
			if (count > 0) {
				updateQuery.append(" )");
				pstmt = conn.prepareStatement(updateQuery.toString());
				// Parameter 1 is the new status, so the job ids are bound from index 2 on. For
				// jobs 7 and 9 the bindings are SCHEDULED, 7 and 9.
				pstmt.setInt(1, JobState.SCHEDULED.intValue());
				count = 2;
				for (Job job : list) {
					// Sets the in-memory state too, so the returned jobs agree with the rows being
					// updated.
					job.setState(JobState.SCHEDULED);
					pstmt.setLong(count, job.getId());
					++count;
				}
				int updatedJobCount = pstmt.executeUpdate();
				pstmt.close();
				// A difference between the updated and the selected count is only logged, and the
				// full selected list is still returned.
				if (updatedJobCount != list.size()) {
					LOG.warn("updated marked jobs and the resulting list are out of sync: update size " + updatedJobCount + ", select size " + list.size());
				}
			}
			conn.commit();
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} finally {
			XMIIDataSource.close(conn, pstmt, rs);
		}
		return list;
	}
}
