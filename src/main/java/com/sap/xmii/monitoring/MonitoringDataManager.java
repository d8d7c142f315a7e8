package com.sap.xmii.monitoring;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.bobj.crystal.util.TimeUtilities;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.dao.query.ObjectList;
import com.sap.xmii.dao.query.ObjectQuery;
import com.sap.xmii.dao.reader.DatabaseObjectReader;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ProjectManager;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The monitoring data manager is temporary location for monitoring data.
 * Components can add entries via the add method and a separate thread will
 * write out the data to the database.  Note there are a number
 * of methods on this class that watch for errors when saving data but will
 * flag an error that occurred to the log but will not throw an exception.
 * 
 */
public class MonitoringDataManager {

	private static Logger LOG = new Logger(MonitoringDataManager.class, LogCategory.MONITORING);

	private static MonitoringDataManager instance = null;

	/**
	 * Shared by every instance and read by the static update methods, so turning monitoring off
	 * here silences all of them at once.
	 */
	private static boolean enable = true;
	
	/**
	 * Returns the singleton instance of the monitoring data manager.
	 * 
	 * @return monitoring data manager instance
	 */
	public static synchronized MonitoringDataManager getInstance() {
		if (instance == null) {
			instance = new MonitoringDataManager();
		}
		return instance;
	}

	private Map<String, Boolean> projectFlags = new Hashtable<String, Boolean>();
	private MonitoringDataWriter writer = null;

	/**
	 * Creates the monitoring data manager
	 */
	private MonitoringDataManager() {
	}

	/**
	 * Starts the monitoring data writer thread if it is not already running.
	 * 
	 */
	public synchronized void start() {
		if (writer == null) {
			LOG.debug("Starting monitoring queue writer...");
			writer = new MonitoringDataWriter("MonitoringQueueWriter");
		}
	}

	/**
	 * Stops the monitoring data writer threads.
	 */
	public synchronized void stop() {
		if (writer != null) {
			LOG.debug("Stopping monitoring queue writer...");
			writer.stop();
			writer = null;
		}
	}

	/**
	 * Queues a statistics record for writing to the database, starting the
	 * writer if needed.
	 *  
	 * @param stats the statistics record to queue
	 */
	private synchronized void add(IStats stats) {
		// When monitoring is disabled, records are dropped silently rather than queued.
		if (enable) {
			// Lazily restarts the writer, so a record added after stop() brings the writer thread
			// back while monitoring is still enabled.
			if (writer == null) {
				start();
			}
			// Checked again in case start() failed to create the writer.
			if (writer != null) {
				writer.add(stats);
			} else {
				LOG.error("Could not add monitoring stats, monitor could not be started");	
			}
		}
	}

	/**
	 * Reloads project monitoring data.
	 * 
	 * @throws SQLException
	 */
	public synchronized void load() throws SQLException {
		// Replaces the whole map rather than merging, so projects dropped from the database stop
		// being reported as monitored after a reload.
		projectFlags = ProjectManager.getMonitoringData();
	}

	/**
	 * Returns flag indicating if a project is monitored or not or throws
	 * an exception if error occurred.
	 * 
	 * @param projectName the project name to check
	 * @return true if monitored, false if not monitored
	 * @throws SQLException
	 */
	public boolean isMonitored(final String projectName) throws SQLException {
		// A project missing from the map triggers a full reload, so each check of an unknown or
		// unmonitored-but-absent project costs a database read; the map is read here without
		// holding the instance lock.
		if (projectFlags.get(projectName) == null) {
			projectFlags = ProjectManager.getMonitoringData();
		}
		Boolean flag = projectFlags.get(projectName);
		// A project still absent after the reload counts as not monitored instead of raising an
		// error.
		return flag == null ? false : flag;
	}
	
	/**
	 * Loads the server statistics for the specified date range.  This includes timings and error
	 * counts for queries.
	 * 
	 * @param fromDate the starting date (date only portion is included)
	 * @param toDate the ending date (date only portion is included)
	 * @return the list of server statistics records matching criteria
	 * @throws MonitoringException 
	 */
	public static List<ServerStats> getServerStats(Calendar fromDate, Calendar toDate) throws MonitoringException {
		try {
			return ServerStatsDAO.select(fromDate, toDate);
		} catch (SQLException e) {
			throw new MonitoringException("Unable to load server statistics", e);
		}
	}
	
	/**
	 * Loads the server statistics for the specified server name.  This includes timings and error
	 * counts for queries.
	 * 
	 * @param serverName the name of the server
	 * @return the list of server statistics records matching criteria
	 * @throws MonitoringException 
	 */
	public static List<ServerStats> getServerStats(String serverName) throws MonitoringException {
		try {
			return ServerStatsDAO.select(serverName);
		} catch (SQLException e) {
			throw new MonitoringException("Unable to load server statistics", e);
		}
	}
	
	/**
	 * Loads the user statistics for the specified date range.  This includes the number of requests and
	 * number of rows.
	 * 
	 * @param fromDate the starting date (date only portion is included)
	 * @param toDate the ending date (date only portion is included)
	 * @return the list of server statistics records matching criteria
	 * @throws MonitoringException 
	 */
	public static List<UserStats> getUserStats(Calendar fromDate, Calendar toDate) throws MonitoringException {
		try {
			return UserStatsDAO.select(fromDate, toDate);
		} catch (SQLException e) {
			throw new MonitoringException("Unable to load user statistics", e);
		}
	}
	
	/**
	 * Loads the user statistics for the specified user name.  This includes number of requests and
	 * number of rows.
	 * 
	 * @param username the name of the user
	 * @return the list of server statistics records matching criteria
	 * @throws MonitoringException 
	 */
	public static List<UserStats> getUserStats(String username) throws MonitoringException {
		try {
			return UserStatsDAO.select(username);
		} catch (SQLException e) {
			throw new MonitoringException("Unable to load user statistics", e);
		}
	}

	/**
	 * Updates the monitoring statistics for a successful query.
	 * 
	 * @param serverName the name of the server that was queried
	 * @param templateName the name of the template queried
	 * @param templateID the file identifier for the template queried
	 * @param username the the username that made the query
	 * @param rows the number of rows of data returned
	 * @param milliseconds the amount of time it took the query to run 
	 */
	public static void update(String serverName, String templateName, long templateID, String username, long rows, long milliseconds) {
		if (enable) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Update stats for [" + templateName + ", " + templateID + "," + serverName + "," + username + "," + rows + "," + milliseconds + "]");
			}
			// File usage is only recorded when a template name is given; server and user records
			// are queued either way.
			if (templateName != null) {
				updateFileUsage(templateName, templateID, milliseconds);
			}
			ServerStats stats = new ServerStats(serverName);
			stats.setRowsReturned(rows);
			stats.setTimeToRun(milliseconds);
			// Each call counts as one hit, and the stored totals are built from these per-call
			// increments.
			stats.setNumberHits(1);
			getInstance().add(stats);
			UserStats userstat = new UserStats(username);
			userstat.setRowsReturned(rows);
			userstat.setNumberRequests(1);
			getInstance().add(userstat);
		}
	}
	
	/**
	 * Updates the monitoring statistics for an error that occurred on the query.  An error that means
	 * something was wrong with the query such as invalid table, invalid SQL, invalid parameters but not
	 * an invalid password or username.
	 * 
	 * @param serverName the name of the server that was queried
	 */
	public static void queryError(String serverName) {
		if (enable) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Query error for server [" + serverName + "]");
			}
			// A query error counts as a hit as well as an error, so hit totals include failed
			// queries.
			ServerStats stats = new ServerStats(serverName);
			stats.setNumberHits(1);
			stats.setErrorCount(1);
			getInstance().add(stats);
		}
	}

	/**
	 * Updates the monitoring statistics for a communication error such as the server could not
	 * be access, invalid username or password, SID, domain, etc.
	 * 
	 * @param serverName the name of the server that was queried
	 */
	public static void communicationError(String serverName) {
		if (enable) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Communication error for server [" + serverName + "]");
			}
			// Communication errors do not add a hit, unlike query errors.
			ServerStats stats = new ServerStats(serverName);
			stats.setCommunicationErrorCount(1);
			getInstance().add(stats);
		}
	}
	
	/**
	 * Loads the login summary for all users.  This displays the number of times a user 
	 * has logged in and when and when the user last logged in.
	 * 
	 * @param fromDate the start date for login summary
	 * @param toDate the ending data for the login summary
	 * @return the list of login statistics for the date range specified
	 * @throws MonitoringException 
	 */
	public static List<LoginSummary> getLoginSummary(Calendar fromDate, Calendar toDate) throws MonitoringException {
		try {
			return LoginStatsDAO.selectSummary(fromDate, toDate);
		} catch (SQLException e) {
			throw new MonitoringException("Unable to load login statistics", e);
		}
	}
	
	/**
	 * Loads the set of users who logged in during in the specified date range.
	 * 
	 * @param fromDate the start date
	 * @param toDate the end date
	 * @return the list of logins for the users between specified dates
	 * @throws MonitoringException 
	 */
	public static List<LoginStats> getLoginUsers(Calendar fromDate, Calendar toDate) throws MonitoringException {
		try {
			return LoginStatsDAO.select(fromDate, toDate);
		} catch (SQLException e) {
			throw new MonitoringException("Unable to load login statistics", e);
		}
	}

	/**
	 * Loads the set of logins for the specified user.
	 * 
	 * @param username the username to load login data for
	 * @return the list of logins for the users between specified dates
	 * @throws MonitoringException
	 */
	public static List<LoginStats> getLogins(String username) throws MonitoringException {
		try {
			return LoginStatsDAO.select(username);
		} catch (SQLException e) {
			throw new MonitoringException("Unable to load login statistics", e);
		}
	}

	/**
	 * Updates the login monitoring data for a successful login
	 * 
	 * @param username the name of the user that logged in
	 */
	public static void updateLogins(String username) {
		if (enable) {
			LoginStats stats = new LoginStats(username);
			getInstance().add(stats);
		}
	}
	
	/**
	 * Returns summary count of inbound messages processed between start and end dates.  Data is
	 * summarized by server.
	 * 
	 * @param fromDate the start date for the set of records
	 * @param toDate the end date for the set of records
	 * @return the list of server statistics records
	 */
	public static List<MessageStats> getMessageSummary(Calendar fromDate, Calendar toDate) throws MonitoringException {
		try {
			return MessageStatsDAO.select(fromDate, toDate, null);
		} catch (SQLException e) {
			throw new MonitoringException("Unable to load login statistics", e);
		}
	}

	/**
	 * Returns summary count of inbound messages processed between start and end dates for
	 * the specified server.
	 * 
	 * @param fromDate the start date for the set of records
	 * @param toDate the end date for the set of records
	 * @param serverName the server to load the records for
	 * @return the list of server statistics records
	 */
	public static List<MessageStats> getMessageSummary(Calendar fromDate, Calendar toDate, String serverName) throws MonitoringException {
		try {
			return MessageStatsDAO.select(fromDate, toDate, serverName);
		} catch (SQLException e) {
			throw new MonitoringException("Unable to load login statistics", e);
		}
	}
	
	/**
	 * Updates the inbound message statistics record for the specified server.
	 * 
	 * @param serverName the server that received the message
	 * @param categorized true if message was categorized successfully, false if not
	 * @param isDuplicate true if message was a duplicate, false if not
	 */
	public static void receiveMessage(String serverName, boolean categorized, boolean isDuplicate) {
		if (enable) {
			MessageStats stats = new MessageStats(serverName);
			// A message counts as either received or duplicate, never both; the categorized flag
			// is counted separately in both cases.
			if (!isDuplicate) {
				stats.setTotalReceived(1);
			} else {
				stats.setTotalDuplicate(1);
			}
			if (categorized) {
				stats.setMappedCategory(1);
			}
			getInstance().add(stats);
		}
	}

	/**
	 * Updates the statistics for an inbound message that was not processed
	 * correctly or is an invalid message.
	 * 
	 * @param serverName the server that received the message
	 */
	public static void processMessageError(String serverName) {
		if (enable) {
			MessageStats stats = new MessageStats(serverName);
			stats.setProcessingError(1);
			getInstance().add(stats);
		}
	}

	/**
	 * Updates the statistics for an inbound message that was not processed
	 * correctly and caused an internal exception.
	 * 
	 * @param serverName the server that received the message
	 */
	public static void processMessageException(String serverName) {
		if (enable) {
			MessageStats stats = new MessageStats(serverName);
			stats.setProcessingException(1);
			getInstance().add(stats);
		}
	}

	/**
	 * Updates the statistics for an inbound message that could not be
	 * mapped to a category and did not have a rule to process.
	 * 
	 * @param serverName the server that received the message
	 */
	public static void processMessageNoRule(String serverName) {
		if (enable) {
			MessageStats stats = new MessageStats(serverName);
			stats.setNoRuleDefined(1);
			getInstance().add(stats);
		}
	}

	/**
	 * Loads file usage statistics for the associated file.
	 * 
	 * @param fileID the file to load data for
	 * @return the file usage statistics for the file
	 * @throws MonitoringException 
	 */
	public static List<FileUsageStats> getFileUsage(long fileID) throws MonitoringException {
		try {
			return FileUsageStatsDAO.select(fileID);
		} catch (SQLException e) {
			throw new MonitoringException("Unable to load file usage statistics", e);
		}
	}

	/**
	 * Loads all file usage statistics between two dates.
	 * 
	 * @param startDate the starting date for the usage
	 * @param endDate the ending date for the usage
	 * @param path the path of the object, launchpad, etc
	 * @return the file usage statistics for the file
	 * @throws MonitoringException 
	 */
	public static List<FileUsageStats> getFileUsage(Calendar startDate, Calendar endDate, String path) throws MonitoringException {
		try {
			return FileUsageStatsDAO.select(startDate, endDate, path);
		} catch (SQLException e) {
			throw new MonitoringException("Unable to load file usage statistics", e);
		}
	}
	
	/**
	 * Loads summary data for file usage between begin and end date.
	 * 
	 * @param startDate the stating date for statistics
	 * @param endDate the ending date for statistics
	 * @param path the path of the object, launchpad, etc
	 * @return the list of file usage statistics
	 * @throws MonitoringException
	 */
	public static List<FileUsageStats> getFileUsageSummary(Calendar startDate, Calendar endDate, String path) throws MonitoringException {
		try {
			return FileUsageStatsDAO.selectSummary(startDate, endDate, path);
		} catch (SQLException e) {
			throw new MonitoringException("Unable to load file usage statistics", e);
		}
	}


	 /**
	  * Returns an object list of file usage statistics for the specified path
	  * based on the object query passed in.
	  * 
	  * @param path the path of the object
	  * @param objQuery the object query
	  * @return the object list based on object query and path
	  * @throws DAOException 
	  */
	 public static ObjectList<FileUsageStats> getFileUsageStats(String path, ObjectQuery<FileUsageStats> objQuery) throws DAOException {
		 FileUsageStatsCustomizer customizer = new FileUsageStatsCustomizer(path);
		 return new DatabaseObjectReader<FileUsageStats>(customizer).getObjects(objQuery);
	 }
	 
	 /**
	  * Queues a file usage record for the file if its project is monitored.
	  * Temporary files (negative identifiers) are skipped.
	  * 
	  * @param name the full path to the file
	  * @param fileID the file identifier
	  * @param milliseconds the time the file took to execute
	  */
	public static void updateFileUsage(String name, long fileID, long milliseconds) {
		if (enable) {
			try {
				// Negative identifiers mark temporary files, which are never recorded.
				if (fileID < 0) {
					LOG.debug("Skipping stats for temporary file");
				} else {
					MonitoringDataManager mgr = MonitoringDataManager.getInstance();
					String projectName = ProjectManager.extractProjectName(name);
					// Only files whose project is monitored are recorded; a database failure here
					// is logged, not thrown.
					if (mgr.isMonitored(projectName)) {
						FileUsageStats stats = new FileUsageStats(fileID);
						stats.add(milliseconds);
						mgr.add(stats);
					}
				}
			} catch (Exception e) {
				LOG.error("Unable to update project monitoring information", e);
			}
		}
	}
	
	/**
	 * Sends a notification to the other servers in the cluster to reload their monitoring data.
	 * 
	 */
	public static void sendReloadNotificationMessage() {
		try {
			// Failures to notify the cluster are logged only, so the other servers may keep stale
			// monitoring flags.
			ServiceUpdateMessageSender.getInstance().sendMessage("MONITORING", "reload", null);
		} catch (Exception e) {
			LOG.error("Unable to update project monitoring information", e);
		}		
	}
	
	/**
	 * Cleans up all of the monitoring data tables.
	 * 
	 * @param days the duration to cleanup
	 */
	public static final void cleanup(int days) { 
		// The cutoff is the current time minus the given number of days, e.g. days = 30 removes
		// records older than 30 days before now.
		Calendar cal = new GregorianCalendar();
		cal.add(Calendar.DAY_OF_MONTH, days * -1);
		// Each table is cleaned in its own try block so that a failure on one table does not stop
		// cleanup of the rest.
		try {
			LoginStatsDAO.delete(cal);
		} catch (SQLException e) {
			LOG.error("Unable to cleanup login monitoring data", e);
		}
		try {
			MessageStatsDAO.delete(cal);
		} catch (SQLException e) {
			LOG.error("Unable to cleanup mesasge monitoring data", e);
		}
		try {
			ServerStatsDAO.delete(cal);
		} catch (SQLException e) {
			LOG.error("Unable to cleanup server monitoring data", e);
		}
		try {
			UserStatsDAO.delete(cal);
		} catch (SQLException e) {
			LOG.error("Unable to cleanup user monitoring data", e);
		}
		try {
			FileUsageStatsDAO.delete(cal);
		} catch (SQLException e) {
			LOG.error("Unable to cleanup file monitoring data", e);
		}		
	}
	
	/**
	 * Returns monitoring detail for JCo messages.
	 * 
	 * @param fromDate starting calendar filter
	 * @param toDate ending date filter
	 * @return item level JCO message informatio
	 * @throws MonitoringException
	 */
	public static List<JCoMessageDetailStats> getJCoMessageDetail(Calendar fromDate, Calendar toDate) throws MonitoringException {
		try {
			return JCoMessageDetailDAO.select(fromDate, toDate);
		} catch (SQLException e) {
			throw new MonitoringException("Unaable to load JCo Message Statistics", e);
		}
	}
	
	
	/**
	 * Saves the monitoring stats record to the database.
	 * 
	 * @param stats the monitoring stats to save
	 */
	protected static void writeToDatabase(IStats stats) {
		// Records already queued are skipped if monitoring was disabled after they were added.
		if (enable) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Writing data for " + stats.toString());
			}
			try {
				// Dispatch is by concrete type; a new IStats type needs a branch here, otherwise
				// it is only logged as unknown.
				if (stats instanceof MessageStats) {
					MessageStatsDAO.save((MessageStats)stats);
				} else if (stats instanceof UserStats) {
					UserStatsDAO.save((UserStats)stats);
				} else if (stats instanceof ServerStats) {
					ServerStatsDAO.save((ServerStats)stats);
				} else if (stats instanceof LoginStats) {
					LoginStatsDAO.save((LoginStats)stats);
				} else if (stats instanceof FileUsageStats) {
					FileUsageStatsDAO.save((FileUsageStats)stats);
				} else {
					LOG.error("Unable to write unknown monitor statistics for " + stats.toString());
				}
			} catch (SQLException e) {
				LOG.error("Unable to write out monitoring statistics for " + stats.toString(), e);
			}
		}
	}

	/**
	 * Turns monitoring on or off.
	 * 
	 * @param val true to enable, false to disable
	 */
	public void setEnabled(boolean val) {
		// Sets the static flag before starting or stopping the writer, so add() sees the new state
		// immediately.
		enable = val;
		if (!enable) {
			stop();
		} else {
			start();
		}
	}
	
	/**
	 * Returns the collection of file usage statistics.
	 * 
	 * @return list of file usage statistics
	 * @throws MonitoringException 
	 */
	public static List<FileUsageStats> getFileUsage() throws MonitoringException {
		try {
			return FileUsageStatsDAO.getFileUsageStats();
		} catch (SQLException e) {
			throw new MonitoringException("Unable to load file usage statistics", e);
		}
	}
	
	/**
	 * Converts a list of file usage statistics to a document.
	 * 
	 * @param fileUsageStatistics A list of file usage statistics.
	 * @return An XML document listing the usage statistics
	 */
	public static Document toXML(List<FileUsageStats> fileUsageStatistics) throws Exception {
		Document doc = XMLUtil.createDocument();
		
		Element statisticElem = doc.createElement("UsageStatistics");
		doc.appendChild(statisticElem);
		
		for (FileUsageStats statistic : fileUsageStatistics) {
			Element objectElem = doc.createElement("Object");
			// Each record gets its own calendar built from the recorded time in the local default
			// time zone.
			Calendar cal = new GregorianCalendar();
			cal.setTimeInMillis(statistic.getRecordedTimeInMillis());
			objectElem.setAttribute("RecordDate", TimeUtilities.getXMLDateString(cal));
			objectElem.setAttribute("Name", statistic.getFileName());
			statisticElem.appendChild(objectElem);
			
			Element projectElem = doc.createElement("Project");
			// The Project element holds the file's full path.
			XMLHandler.setNodeValue(projectElem, statistic.getFullPath());
			objectElem.appendChild(projectElem);
			
			Element numberOfRunsElem = doc.createElement("NumberOfRuns");
			XMLHandler.setNodeValue(numberOfRunsElem, String.valueOf(statistic.getNumberOfRuns()));
			objectElem.appendChild(numberOfRunsElem);
			
			Element averageRuntimeElem = doc.createElement("AverageRuntime");
			XMLHandler.setNodeValue(averageRuntimeElem, String.valueOf(statistic.getAverageRuntime()));
			objectElem.appendChild(averageRuntimeElem);
			
			Element minRuntimeElem = doc.createElement("MinimumRuntime");
			XMLHandler.setNodeValue(minRuntimeElem, String.valueOf(statistic.getMinimumRuntime()));
			objectElem.appendChild(minRuntimeElem);
			
			Element maxRuntimeElem = doc.createElement("MaximumRuntime");
			XMLHandler.setNodeValue(maxRuntimeElem, String.valueOf(statistic.getMaximumRuntime()));
			objectElem.appendChild(maxRuntimeElem);
		}
		
		return doc;
	}

	/**
	 * Returns the file usage statistics for the specified file path.
	 * 
	 * @param filePath the path of the file
	 * @return list of file usage statistics
	 * @throws MonitoringException 
	 */
	public static List<FileUsageStats> getFileUsageBasedOnFilePath(String filePath) throws MonitoringException {
		try {
			return FileUsageStatsDAO.getFileUsageBasedOnFilePath(filePath);
		} catch (SQLException e) {
			throw new MonitoringException("Unable to load file usage statistics", e);
		}
	}

}
