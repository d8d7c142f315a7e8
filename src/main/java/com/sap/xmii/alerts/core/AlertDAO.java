/*
 * Reads and writes alerts in XMII_ALERT and their rows in the role, follow-up action, container
 * property and log tables. Writes run between JTAHandler begin and commit, rolling back on
 * SQLException, and the private insert and delete helpers work on the caller's connection. Reads
 * apply one visibility rule: readall holders see every alert, users without roles see only alerts
 * with no role rows, and others see alerts assigned to one of their roles plus unassigned ones,
 * via UNION. Filtered queries write the SQL text first and bind values afterwards, so each text
 * builder and its binder must keep the same order.
 */
package com.sap.xmii.alerts.core;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.alerts.utils.AlertFilter;
import com.sap.xmii.alerts.utils.AlertLog;
import com.sap.xmii.alerts.utils.AlertSeverity;
import com.sap.xmii.alerts.utils.AlertStatus;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Data access for alerts and their related tables.
 */
public class AlertDAO {

	/** the Logger definition */
	private static Logger LOG = new Logger(AlertDAO.class);

	/**
	 * inserts the alert the the database 
	 * @param the data object containing the alert details
	 * @return the alert Id
	 */
	private static final long insertAlert(Connection conn, AlertDefinitionObject instance) throws SQLException, AlertValidationException {

		// RAISEDON is stamped from the application server clock at this moment, not by the
		// database; the expiry and cleanup lookups further down compare it against the current
		// time.
		Timestamp now = new Timestamp(new Date().getTime());
		PreparedStatement pstmt = null;
		StringBuffer sqlStatement = null;

		long id;

		try {
			// The new id is drawn from SequenceDAO on the same connection before the INSERT, so it
			// can be returned and used as ALERTID for the child rows the public insertAlert writes
			// next.
			id = SequenceDAO.next(conn, SequenceDAO.ALERTID_SEQUENCE);
			sqlStatement = new StringBuffer();
			sqlStatement.append("INSERT INTO XMII_ALERT (ID, SHORTTEXT, LONGTEXT, EXPIRATION, RAISEDON, STATUS,")
				.append(" FILEPATH, SEVERITY, SOURCEOBJECT) VALUES (?,?,?,?,?,?,?,?,?)");

			int count = 0;
			pstmt = conn.prepareStatement(sqlStatement.toString());
			
			pstmt.setLong(1, id);
			
			// An empty short text is stored as NULL rather than as an empty string, and the long
			// text below follows the same rule. The literal is compared first, so a null getter
			// result also takes the NULL branch without a NullPointerException.
			if ("".equals(instance.getShortText()) || instance.getShortText() == null)
				pstmt.setString(2, null);
			else
				pstmt.setString(2, instance.getShortText());

			if ("".equals(instance.getLongText()) || instance.getLongText()== null)
				pstmt.setString(3, null);
			else
				pstmt.setString(3, instance.getLongText());
			
			// Expiration is stored as given. getAlertsEligibleForExpiry only picks rows whose
			// EXPIRATION is above zero, so zero or a negative value keeps the alert out of expiry.
			pstmt.setInt(4, instance.getExpiration());
			
			pstmt.setTimestamp(5, now);
			// Every new alert starts as NEW whatever the definition object holds;
			// checkExistingAlert, the open-alert list and the expiry query all look for this
			// value.
			pstmt.setShort(6, AlertStatus.NEW.getNumericalValue());
			pstmt.setString(7, instance.getFullPath());
			pstmt.setShort(8, instance.getSeverity());
			pstmt.setString(9, instance.getSourceObject());

			pstmt.executeUpdate();

		} finally {
			// Only the statement is closed here. The connection belongs to the caller, which runs
			// this insert and the child inserts on it and closes it after commit or rollback.
			XMIIDataSource.close(null, pstmt);
		}

		return id;
	}

	/**
	 * inserts the container properties of an alert into the database
	 * @param the container properties of the alert
	 */
	private static final void insertContainerProps(Connection conn, long alertId , Map<String, String> containerProperties)
		throws SQLException {

			PreparedStatement pstmt = null;
			StringBuffer sqlStatement = null;
			
			// One prepared INSERT is reused for every map entry, with one executeUpdate per entry.
			// A null or empty map inserts nothing and leaves pstmt null.
			sqlStatement = new StringBuffer();

		try {

			// Insert the container properties in XMII_ALRT_CNTAINER table
			if(containerProperties != null && containerProperties.size() > 0) {
				sqlStatement.append(
				    "INSERT INTO XMII_ALRT_CNTAINER (ALERTID, PROPNAME, PROPVALUE)")
				    .append(" VALUES (?,?,?)");

				pstmt = conn.prepareStatement(sqlStatement.toString());

				for(Map.Entry<String, String> entry : containerProperties.entrySet()) {
					// count restarts at zero for each entry, so the three placeholders are always
					// bound as 1, 2 and 3.
					int count = 0;
					pstmt.setLong(++count, alertId);
					pstmt.setString(++count, entry.getKey());

					// Empty values become NULL. Example: {plant=P1, line=} gives the rows (id,
					// plant, P1) and (id, line, NULL).
					if (!StringUtil.isNullOrEmpty(entry.getValue())) {
						pstmt.setString(++count, entry.getValue());
					} else {
						pstmt.setString(++count, null);
					}

					pstmt.executeUpdate();
				}
			}

		} finally {
			XMIIDataSource.close(null, pstmt);
		}

	}

	/**
	 * inserts the roles assigned to an alert into the database
	 * @param the roles assigned to the alert
	 */
	private static final void insertRoles(Connection conn, long alertId , String[] rolesAssigned)
		throws SQLException {

			PreparedStatement pstmt = null;
			// Each array element becomes its own XMII_ALERT_ROLES row exactly as passed, with no
			// trimming or duplicate check. A null or empty array writes nothing, which leaves the
			// alert unassigned and so visible to every user under the read methods' visibility
			// rule.
			StringBuffer sqlStatement = new StringBuffer();

		try {

			// Insert the assigned roles in XMII_ALERT_ROLES table
			if(rolesAssigned != null && rolesAssigned.length > 0) {
				sqlStatement.append("INSERT INTO XMII_ALERT_ROLES (ALERTID, ROLE_USER)")
					.append(" VALUES (?,?)");

				pstmt = conn.prepareStatement(sqlStatement.toString());

				for(String role : rolesAssigned) {
					int count = 0;
					pstmt.setLong(++count, alertId);
					pstmt.setString(++count, role); 
					// If the database rejects any row, the SQLException propagates and the public
					// insertAlert rolls back everything written for the alert.
					pstmt.executeUpdate();
				}
			}

		} finally {
			XMIIDataSource.close(null, pstmt);
		}

	}

	/**
	 * inserts the followup actions of an alert into the database
	 * @param the followup actions of the alert
	 */
	private static final void insertFollowupActions(Connection conn, long alertId , Map<String, String> followupActions)
		throws SQLException {

			PreparedStatement pstmt = null;
			// The map key becomes NAME and the value becomes URL, with an empty or null URL stored
			// as NULL. getFollowupActionForAlert reads these rows back into a map keyed by NAME.
			StringBuffer sqlStatement = new StringBuffer();

		try {

			// Insert the action Information in XMII_ALERT_ACTIONS table
			if(followupActions != null && followupActions.size() > 0)	{
				sqlStatement.append(
				    "INSERT INTO XMII_ALERT_ACTIONS (ALERTID, NAME, URL)")
				    .append(" VALUES (?,?,?)");

				pstmt = conn.prepareStatement(sqlStatement.toString());

				for(Map.Entry<String, String> entry : followupActions.entrySet()) {
					int count = 0;
					pstmt.setLong(++count, alertId);
					pstmt.setString(++count, entry.getKey());
					if (!StringUtil.isNullOrEmpty(entry.getValue())) {
						pstmt.setString(++count, entry.getValue());
					} else {
						pstmt.setString(++count, null);
					}

					pstmt.executeUpdate();
				}
			}

		} finally {
			XMIIDataSource.close(null, pstmt);
		}

	}

	/**
	 * inserts the alert information into the database.
	 * @param the data object containing the alert details
	 * @param a parameter saying whether to insert the alert irrespective of whether an alert
	 * for the same file already exists or not
	 * @return the alert Id
	 */
	public static final long insertAlert(AlertDefinitionObject instance, boolean raiseAgain) throws SQLException,
			AlertValidationException {

		// Stays null when the definition has no roles, which makes insertRoles skip the role rows.
		String[] assignedRolesArray = null;

		long alertId = -1;
		Connection conn = null;

		// With raiseAgain false, an alert for the same full path that is still NEW or IN_PROCESS
		// is reused instead of inserting a second one. checkExistingAlert returns 0 when nothing
		// matches, which is why the test below requires a positive id.
		if (!raiseAgain) {
			List<Short> openStatuses = new ArrayList<Short>();
			openStatuses.add(AlertStatus.NEW.getNumericalValue());
			openStatuses.add(AlertStatus.IN_PROCESS.getNumericalValue());
			alertId = checkExistingAlert(instance.getFullPath(), openStatuses);
		}

		if(alertId > 0 && !raiseAgain ) {
			return alertId;//user doesn't want to raise the alert again even though an alert already exists
		}

		// All inserts below run between begin and commit. Any SQLException rolls back the alert
		// row together with its child rows, and the exception is rethrown after logging.
		JTAHandler trans = new JTAHandler();

		try {

			trans.begin();
			conn = XMIIDataSource.getConnection();

			// The alert row goes in first because its id is the ALERTID of every child row
			// inserted after it.
			alertId = insertAlert(conn, instance);

			//Insert the action Information in XMII_ALERT_ACTIONS table  
			insertFollowupActions(conn, alertId, instance.getFollowUpActions());

			//Insert container properties in XMII_ALRT_CNTAINER table
			insertContainerProps(conn, alertId, instance.getContainerProperties());

			if (!StringUtil.isNullOrEmpty(instance.getRolesAssigned())) {
				// Roles are split on commas without trimming, so 'A,B' yields 'A' and 'B', while
				// 'A, B' yields 'A' and ' B' with the space kept.
				assignedRolesArray = instance.getRolesAssigned().split(",");
			}

			//insert assigned roles/ users info.
			insertRoles(conn, alertId, assignedRolesArray);

			trans.commit();

		} catch (ServiceLocatorException e) {
			// A datasource lookup failure is rethrown as an SQLException that carries only the
			// message text.
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			LOG.error("SQLException occurred during insert operation", e);
			throw e;
		} finally {
			// The connection is closed on every path, whether after commit or after rollback.
			XMIIDataSource.close(conn);
		}

		return alertId;
	}

	/**
	 * checks whether an alert already exists with the path containing the full name of the alert and status being one or more of the status values 
	 * contained in the status List
	 * @param the full name of the alert file
	 * @param the list of statuses for which the check should be made
	 * @return the alertId if an alert already exists
	 */
	public static final long checkExistingAlert(String fullPath, List<Short> statusList) throws SQLException {

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StringBuffer sqlstmt = new StringBuffer();

		long alertId = 0L;

		try {
			// Status values are written into the SQL text as numbers, not bound. Example: a list
			// holding 2 and 3 builds '(2,3,', and dropping the last comma and closing gives
			// '(2,3)'. For an empty list deleteCharAt is skipped and the result is '()'.
			StringBuffer sqlForStatusClause = new StringBuffer();
			sqlForStatusClause.append("(");
			for(Short s : statusList) {
				// Unboxing each Short throws NullPointerException if the list contains a null
				// element.
				short status = s;
				sqlForStatusClause.append(status);
				sqlForStatusClause.append(",");
			}
			if(sqlForStatusClause.length() > 1) {
				sqlForStatusClause.deleteCharAt(sqlForStatusClause.length() - 1);
			}
			sqlForStatusClause.append(")");

			// The connection is opened only after the clause text is ready. A lookup failure
			// becomes an SQLException with the original exception as its cause.
			conn = XMIIDataSource.getConnection();

			sqlstmt.append("SELECT ID FROM XMII_ALERT " +
				"WHERE FILEPATH = ? AND STATUS IN " + sqlForStatusClause.toString());

			stmt = conn.prepareStatement(sqlstmt.toString());

			// Only the path is bound as a parameter, and it must match FILEPATH exactly.
			stmt.setString(1, fullPath);

			rs = stmt.executeQuery();

			// Only the first row is read, so when several open alerts share the path, the id
			// returned is whichever one the database yields first; 0 means no match.
			if (rs.next() ) {
				alertId = rs.getLong("ID");
			}

		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource", e);
		} finally {
			XMIIDataSource.close(conn);
		}

		return alertId;
	}

	/**
	 * returns all the alertIds for a user
	 * @param The user
	 * @return the list of alertIds
	 */
	public static List<Long> getAlertIdsForUser(User user) throws SQLException, ServiceLocatorException {
		   Connection connection = null;
		   PreparedStatement preparedStatement = null;
		   ResultSet resultset = null;
		   // When nothing is visible, an empty list is returned rather than null.
		   List<Long> listOfIds = new ArrayList<Long>();

		   StringBuffer query =  new StringBuffer();
		   int paramIndex=0;

			try {
				// Visibility has three cases. A readall user gets every alert. A user with no
				// roles gets only alerts without rows in XMII_ALERT_ROLES. Any other user gets
				// alerts that have a role row naming one of their roles, UNION the alerts that
				// have no role rows.
				boolean userHasReadAllAccess = user.hasPermission(new UMEPermissionActionManager("AlertManager", "readall"));
				String[] roleNames = null;
				//check for the readall permission
				if (userHasReadAllAccess) {
					query.append("SELECT DISTINCT ID FROM XMII_ALERT ");
				} else {
					roleNames =  user.getRoleNames();
					if (roleNames.length == 0) {
						query.append("SELECT DISTINCT ID FROM XMII_ALERT ");
						query.append("WHERE ID NOT IN (SELECT DISTINCT ALERTID FROM XMII_ALERT_ROLES) ");
					} else {
						// One placeholder per role. Example with two roles: '(' followed by ' ? '
						// and ',' twice gives '( ? , ? ,', and dropping the last comma and closing
						// gives '( ? , ? )'.
						StringBuffer sqlForRolesClause = new StringBuffer();
						sqlForRolesClause.append("(");
						for (String roleName: roleNames) {
							sqlForRolesClause.append(" ? ");
							sqlForRolesClause.append(",");
						}
						if(sqlForRolesClause.length() > 1) {
							sqlForRolesClause.deleteCharAt(sqlForRolesClause.length() - 1);
						}
						sqlForRolesClause.append(")");

						query.append("SELECT XMII_ALERT.ID ");
						query.append("FROM XMII_ALERT, XMII_ALERT_ROLES WHERE XMII_ALERT.ID = XMII_ALERT_ROLES.ALERTID AND XMII_ALERT_ROLES.ROLE_USER IN ");
						query.append(sqlForRolesClause.toString() + " ");
						// UNION also removes duplicate ids. This matters because an alert assigned
						// to two of the user's roles joins to two role rows.
						query.append("UNION ");
						query.append("SELECT XMII_ALERT.ID FROM XMII_ALERT ");
						query.append("WHERE XMII_ALERT.ID NOT IN (SELECT ALERTID FROM XMII_ALERT_ROLES GROUP BY ALERTID) ");
					}
				}

				// ORDER BY is appended after the whole statement, so in the role case it sorts the
				// combined UNION result.
				query.append("ORDER BY ID ");
				connection = XMIIDataSource.getConnection();
				preparedStatement = connection.prepareStatement(query.toString());

				// Only the role query has placeholders, bound in the order getRoleNames returned
				// them; the readall and no-role queries take no parameters.
				if (!userHasReadAllAccess && roleNames != null) {
					for (String roleName: roleNames) {
						paramIndex++;
						preparedStatement.setString(paramIndex, roleName);
					}
				}

				resultset = preparedStatement.executeQuery();

				while(resultset.next()) {
					listOfIds.add(resultset.getLong(1));
				}
			} finally {
				XMIIDataSource.close(connection, preparedStatement, resultset);
			}


		return listOfIds;
	}

	/**
	 * returns the alertIds for a user for a particular source file 
	 * @param the user
	 * @param the alert source file name
	 * @param the status of the alert
	 * @return alertIds corresponding to the above
	 */
	public static List<Long> getAlertIdsForUser(User user, String alertFilePath, AlertStatus status) throws SQLException,ServiceLocatorException {
		Connection connection = null;
		   PreparedStatement preparedStatement = null;
		   ResultSet resultset = null;
		   List<Long> listOfIds = new ArrayList<Long>();

		   StringBuffer query =  new StringBuffer();
		   int paramIndex=0;
		
			try {
				// This uses the same three visibility cases as the overload above, narrowed to an
				// exact FILEPATH match and, when status is not null, to that status. In the role
				// case each UNION branch repeats the path and status conditions, so those values
				// are bound twice.
				boolean userHasReadAllAccess = user.hasPermission(new UMEPermissionActionManager("AlertManager", "readall"));
				String[] roleNames = null;
				if (userHasReadAllAccess) {
					query.append("SELECT DISTINCT ID FROM XMII_ALERT WHERE FILEPATH = ? ");
					if (null != status) {
						query.append("AND STATUS = ? ");
					}
					query.append("ORDER BY ID ");
				} else {
					roleNames = user.getRoleNames();
					if (roleNames.length == 0) {
						query.append("SELECT DISTINCT ID FROM XMII_ALERT ");
						query.append("WHERE ID NOT IN (SELECT DISTINCT ALERTID FROM XMII_ALERT_ROLES) ");
						query.append("AND FILEPATH = ? ");
						if (null != status) {
							query.append("AND STATUS = ? ");
						}

					} else {
						StringBuffer sqlForRolesClause = new StringBuffer();
						sqlForRolesClause.append("(");
						for (String roleName: roleNames) {
							sqlForRolesClause.append(" ? ");
							sqlForRolesClause.append(",");
						}
						if(sqlForRolesClause.length() > 1) {
							sqlForRolesClause.deleteCharAt(sqlForRolesClause.length() - 1);
						} 
						sqlForRolesClause.append(")");

						// This branch selects STATUS and FILEPATH as well as ID so its column list
						// matches the second branch, as UNION requires; only column 1 is read
						// afterwards.
						query.append("SELECT XMII_ALERT.ID, XMII_ALERT.STATUS, XMII_ALERT.FILEPATH ");
						query.append("FROM XMII_ALERT, XMII_ALERT_ROLES WHERE XMII_ALERT.ID = XMII_ALERT_ROLES.ALERTID AND XMII_ALERT_ROLES.ROLE_USER IN ");
						query.append(sqlForRolesClause.toString() + " ");
						query.append("AND FILEPATH = ? ");
						if (null != status) {
							query.append("AND STATUS = ? ");
						}
						query.append("UNION ");
						query.append("SELECT XMII_ALERT.ID, XMII_ALERT.STATUS, XMII_ALERT.FILEPATH FROM XMII_ALERT ");
						query.append("WHERE XMII_ALERT.ID NOT IN (SELECT ALERTID FROM XMII_ALERT_ROLES GROUP BY ALERTID) ");
						query.append("AND FILEPATH = ? ");
						if (null != status) {
							query.append("AND STATUS = ? ");
						}
						query.append("ORDER BY ID ");
					}
				}

				connection = XMIIDataSource.getConnection();
				preparedStatement = connection.prepareStatement(query.toString());
				// Readall and no-role queries share one binding layout. The readall test comes
				// first, so roleNames, which stays null for readall users, is only read when the
				// user lacks readall.
				if (userHasReadAllAccess || roleNames.length == 0) {
					paramIndex++;
					preparedStatement.setString(paramIndex, alertFilePath);
					if (null != status) {
						paramIndex++;
						preparedStatement.setShort(paramIndex, status.getNumericalValue());
					}

				} else if (roleNames != null && roleNames.length != 0) {
					for (String roleName: roleNames) {
						paramIndex++;
						preparedStatement.setString(paramIndex, roleName);
					}

					paramIndex++;
					preparedStatement.setString(paramIndex, alertFilePath);
					if (null != status) {
						paramIndex++;
						preparedStatement.setShort(paramIndex, status.getNumericalValue());
					}
					paramIndex++;
					preparedStatement.setString(paramIndex, alertFilePath);
					if (null != status) {
						paramIndex++;
						preparedStatement.setShort(paramIndex, status.getNumericalValue());
					}
				}
				resultset = preparedStatement.executeQuery();

				while(resultset.next()) {
					listOfIds.add(resultset.getLong(1));
				}
			} finally {
				XMIIDataSource.close(connection, preparedStatement, resultset);
			}
	 

		return listOfIds;
	}

	/**
	 * Builds the same visibility query as getAlertDetailsForUser, including the
	 * container-property subquery for readall users.
	 */
	public static List<AlertWatchListObject> getAlertDetailsForUser2 (User user, AlertFilter filter, String colName, boolean isAscending) throws SQLException, ServiceLocatorException, ParseException {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultset = null;
		List<AlertWatchListObject> listOfAlerts = new ArrayList<AlertWatchListObject>();

		StringBuffer query = new StringBuffer();

		try {
			// Builds a single SQL string and records in isContainerPropPresent and noOfParams
			// which placeholder groups were written, so the binding pass below repeats them in the
			// same order.
			boolean userHasReadAllAccess = user.hasPermission 
					(new UMEPermissionActionManager("AlertManager", "readall"));

			int noOfParams = 0;
			String[] roleNames = null;
			boolean isContainerPropPresent = false;

			if (userHasReadAllAccess) {

				query.append("SELECT DISTINCT ID, SHORTTEXT, LONGTEXT, EXPIRATION, RAISEDON, ");
				query.append("LASTACTIONON, STATUS, FILEPATH, SEVERITY, SOURCEOBJECT FROM XMII_ALERT ");

				// For readall users the container filter opens the WHERE clause with 'WHERE ID IN
				// (...)', so any regular filter conditions after it must be joined with AND
				// instead of WHERE.
				if (null != filter &&
						null != filter.getContainerNameValue() &&
						filter.getContainerNameValue().size() >= 1) {
					isContainerPropPresent = true;
					setContainerPropFilterQuery(query, filter);
				}

				// false writes the columns without the XMII_ALERT prefix, because this query reads
				// a single table.
				String filterWhereClause = setWhereClauseForFilter (filter, false);
				if (!StringUtil.isNullOrEmpty (filterWhereClause)) {
					if (isContainerPropPresent) {
						query.append ("AND ");
					} else {
						query.append ("WHERE ");
					}
					query.append (filterWhereClause);
				}
				noOfParams = 1;

			} else {
				roleNames = user.getRoleNames();

				// Users without roles see only unassigned alerts. No container property condition
				// is added in this case; only the plain filter conditions narrow the result.
				if (roleNames.length == 0) {
					query.append("SELECT DISTINCT ID, SHORTTEXT, LONGTEXT, EXPIRATION, RAISEDON, ");
					query.append("LASTACTIONON, STATUS, FILEPATH, SEVERITY, SOURCEOBJECT FROM XMII_ALERT ");
					query.append("WHERE ID NOT IN (SELECT DISTINCT ALERTID FROM XMII_ALERT_ROLES) ");

					String filterWhereClause = setWhereClauseForFilter (filter, false);
					if (!StringUtil.isNullOrEmpty (filterWhereClause)) {
						query.append ("AND ");
						query.append (filterWhereClause);
					}
					noOfParams = 1;

				} else {
					StringBuffer sqlForRolesClause = new StringBuffer();
					sqlForRolesClause.append("(");
					for (String roleName: roleNames) {
						sqlForRolesClause.append(" ? ");
						sqlForRolesClause.append(",");
					}
					if(sqlForRolesClause.length() > 1) {
						sqlForRolesClause.deleteCharAt(sqlForRolesClause.length() - 1);
					}
					sqlForRolesClause.append(")");

					// Role rows are matched in the ON clause, and DISTINCT collapses the
					// duplicates that appear when an alert carries several of the user's roles.
					query.append("SELECT DISTINCT XMII_ALERT.ID, XMII_ALERT.SHORTTEXT, XMII_ALERT.LONGTEXT, XMII_ALERT.EXPIRATION, XMII_ALERT.RAISEDON, ");
					query.append("XMII_ALERT.LASTACTIONON, XMII_ALERT.STATUS, XMII_ALERT.FILEPATH, XMII_ALERT.SEVERITY, XMII_ALERT.SOURCEOBJECT ");
					query.append("FROM XMII_ALERT INNER JOIN XMII_ALERT_ROLES ON XMII_ALERT.ID = XMII_ALERT_ROLES.ALERTID AND XMII_ALERT_ROLES.ROLE_USER IN ");
					query.append(sqlForRolesClause.toString() + " ");

					if (null != filter &&
							null != filter.getContainerNameValue() &&
							filter.getContainerNameValue().size() >= 1) {
						isContainerPropPresent = true;
						setContainerPropFilterQuery(query, filter);
					}

					// true prefixes the columns with XMII_ALERT. because XMII_ALERT_ROLES is
					// joined. The same clause text is reused in the second branch.
					String filterWhereClause = setWhereClauseForFilter (filter, true);
					if (!StringUtil.isNullOrEmpty (filterWhereClause)) {
						query.append ("AND ");
						query.append (filterWhereClause);
					}

					// The second branch covers alerts that have no role rows. It repeats the
					// container condition and the filter clause, which is why noOfParams becomes 2
					// and those values are bound a second time.
					query.append("UNION ");

					query.append("SELECT XMII_ALERT.ID, XMII_ALERT.SHORTTEXT, XMII_ALERT.LONGTEXT, XMII_ALERT.EXPIRATION, XMII_ALERT.RAISEDON, ");
					query.append("XMII_ALERT.LASTACTIONON, XMII_ALERT.STATUS, XMII_ALERT.FILEPATH, XMII_ALERT.SEVERITY, XMII_ALERT.SOURCEOBJECT FROM XMII_ALERT ");
					// This join has no condition linking the two tables, so each unassigned alert
					// is paired with role rows. The UNION, without ALL, removes the repeated rows
					// this produces.
					query.append("INNER JOIN XMII_ALERT_ROLES ON XMII_ALERT.ID NOT IN (SELECT ALERTID FROM XMII_ALERT_ROLES GROUP BY ALERTID)");

					if (null != filter &&
							null != filter.getContainerNameValue() &&
							filter.getContainerNameValue().size() >= 1) {
						setContainerPropFilterQuery(query, filter);
					}

					if (!StringUtil.isNullOrEmpty (filterWhereClause)) {
						query.append ("AND ");
						query.append (filterWhereClause);
					}

					noOfParams = 2;
				}
			}

			//if ordering should be done on the basis of any column 
			if(!StringUtil.isNullOrEmpty(colName) && colName.matches("[\\w.]+")) {
				query.append("ORDER BY " + colName + " ");
			} else {
				query.append("ORDER BY RAISEDON ");
			}

			// The direction applies to the chosen column; with a null or rejected column and
			// isAscending false, the newest alerts come first.
			if(isAscending) {
				query.append("ASC ");
			} else {
				query.append("DESC ");
			}

			connection = XMIIDataSource.getConnection();
			preparedStatement = connection.prepareStatement(query.toString());

			// Binding must follow the text order: roles first (role case only), then container
			// property keys and values, then filter values. In the role case the last two groups
			// are bound again for the UNION branch.
			int index = 1;
			if (roleNames != null && roleNames.length > 0) {
				boolean firstRole = true;
				for(String roleName: roleNames) {
					if ( firstRole ) {
						preparedStatement.setString(index++, roleName); 
						firstRole = false;
					} else {
						preparedStatement.setString(index++, roleName); 
					}
				}
			}

			if (isContainerPropPresent) {
				index = setParametersForContainerProps (filter, preparedStatement, index);
			}
			index = setParametersForFilter (filter, preparedStatement, index);

			if (noOfParams == 2){
				if (isContainerPropPresent) {
					index = setParametersForContainerProps (filter, preparedStatement, index);
				}
				index = setParametersForFilter (filter, preparedStatement, index);
			}

			//execute the query
			resultset = preparedStatement.executeQuery();

			// Columns are read by position from the select list, where ID is 1 and SOURCEOBJECT is
			// 10.
			while (resultset.next()) {
				AlertWatchListObject alertDetails = new AlertWatchListObject();

				alertDetails.setAlertId(resultset.getLong (1));
				alertDetails.setShortText(resultset.getString(2));
				alertDetails.setLongText(resultset.getString(3));
				alertDetails.setExpiration(resultset.getInt(4));
				alertDetails.setRaisedOn(resultset.getTimestamp(5));
				alertDetails.setLastActionOn(resultset.getTimestamp(6));
				alertDetails.setStatus(resultset.getShort(7));
				alertDetails.setFullPath(resultset.getString(8));
				alertDetails.setSeverity(resultset.getShort(9));
				alertDetails.setSourceObject(resultset.getString(10));

				//setting the container properties for the alert
				alertDetails.setContainerProperties(getContainerInformationForAlert(resultset.getLong(1)).getContainerProperties());

				listOfAlerts.add(alertDetails);
			}

		} finally {
			XMIIDataSource.close(connection, preparedStatement, resultset);
		}

		return listOfAlerts;
	}

	/**
	 * gets the the details about all the alerts for users
	 * @param the user
	 * @return the list of all alerts along with the details
	 */
	public static List<AlertWatchListObject> getAlertDetailsForUser (User user, AlertFilter filter, String colName, boolean isAscending) throws SQLException, ServiceLocatorException, ParseException {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultset = null;
		List<AlertWatchListObject> listOfAlerts = new ArrayList<AlertWatchListObject>();

		StringBuffer query = new StringBuffer();

		try {
			// Produces the same SQL and bindings as getAlertDetailsForUser2. The loop below sets
			// hasMoreFilter to false on entry, so its body runs exactly once.
			boolean userHasReadAllAccess = user.hasPermission 
					(new UMEPermissionActionManager("AlertManager", "readall"));

			int noOfParams = 0;
			boolean isContainerPropPresent = false;

			//getting the container properties names
			Set<String> keys = null;
			Iterator<String> itr = null;

			if ( null != filter &&
					 null != filter.getContainerNameValue() &&
					 filter.getContainerNameValue().size() >= 1 ) {
				keys = filter.getContainerNameValue().keySet();
				itr = keys.iterator();
			}

			String[] roleNames = null;
			boolean hasMoreFilter = true;

			while ( hasMoreFilter ) {
				// the query is built in a single pass
				hasMoreFilter = false;
				if (userHasReadAllAccess) {

					query.append("SELECT DISTINCT ID, SHORTTEXT, LONGTEXT, EXPIRATION, RAISEDON, ");
					query.append("LASTACTIONON, STATUS, FILEPATH, SEVERITY, SOURCEOBJECT FROM XMII_ALERT ");

					// For readall users with container filters the text becomes 'FROM XMII_ALERT
					// WHERE ID IN (SELECT ALERTID ...) AND <filter>'; without container filters
					// the filter clause opens with WHERE.
					if (null != filter &&
							null != filter.getContainerNameValue() &&
							filter.getContainerNameValue().size() >= 1) {
						isContainerPropPresent = true;
						setContainerPropFilterQuery(query, filter);
					}

					String filterWhereClause = setWhereClauseForFilter (filter, false);
					if (!StringUtil.isNullOrEmpty (filterWhereClause)) {
						if (isContainerPropPresent) {
							query.append ("AND ");
						} else {
							query.append ("WHERE ");
						}
						query.append (filterWhereClause);
					}
					noOfParams = 1;

				} else {
					roleNames = user.getRoleNames();

					// Users with no roles see only unassigned alerts. The NOT IN subquery has
					// already opened WHERE, so the filter is appended with AND.
					if (roleNames.length == 0) {
						query.append("SELECT DISTINCT ID, SHORTTEXT, LONGTEXT, EXPIRATION, RAISEDON, ");
						query.append("LASTACTIONON, STATUS, FILEPATH, SEVERITY, SOURCEOBJECT FROM XMII_ALERT ");
						query.append("WHERE ID NOT IN (SELECT DISTINCT ALERTID FROM XMII_ALERT_ROLES) ");

						String filterWhereClause = setWhereClauseForFilter (filter, false);
						if (!StringUtil.isNullOrEmpty (filterWhereClause)) {
							query.append ("AND ");
							query.append (filterWhereClause);
						}
						noOfParams = 1;

					} else {
						StringBuffer sqlForRolesClause = new StringBuffer();
						sqlForRolesClause.append("(");
						for (String roleName: roleNames) {
							sqlForRolesClause.append(" ? ");
							sqlForRolesClause.append(",");
						}
						if(sqlForRolesClause.length() > 1) {
							sqlForRolesClause.deleteCharAt(sqlForRolesClause.length() - 1);
						}
						sqlForRolesClause.append(")");

						query.append("SELECT DISTINCT XMII_ALERT.ID, XMII_ALERT.SHORTTEXT, XMII_ALERT.LONGTEXT, XMII_ALERT.EXPIRATION, XMII_ALERT.RAISEDON, ");
						query.append("XMII_ALERT.LASTACTIONON, XMII_ALERT.STATUS, XMII_ALERT.FILEPATH, XMII_ALERT.SEVERITY, XMII_ALERT.SOURCEOBJECT ");
						query.append("FROM XMII_ALERT INNER JOIN XMII_ALERT_ROLES ON XMII_ALERT.ID = XMII_ALERT_ROLES.ALERTID AND XMII_ALERT_ROLES.ROLE_USER IN ");
						query.append(sqlForRolesClause.toString() + " ");

						if (null != filter &&
								null != filter.getContainerNameValue() &&
								filter.getContainerNameValue().size() >= 1) {
							isContainerPropPresent = true;
							setContainerPropFilterQuery(query, filter);
						}

						String filterWhereClause = setWhereClauseForFilter (filter, true);
						if (!StringUtil.isNullOrEmpty (filterWhereClause)) {
							query.append ("AND ");
							query.append (filterWhereClause);
						}

						query.append("UNION ");

						query.append("SELECT XMII_ALERT.ID, XMII_ALERT.SHORTTEXT, XMII_ALERT.LONGTEXT, XMII_ALERT.EXPIRATION, XMII_ALERT.RAISEDON, ");
						query.append("XMII_ALERT.LASTACTIONON, XMII_ALERT.STATUS, XMII_ALERT.FILEPATH, XMII_ALERT.SEVERITY, XMII_ALERT.SOURCEOBJECT FROM XMII_ALERT ");
						// As in getAlertDetailsForUser2, the UNION, without ALL, removes the
						// repeated rows this condition-free join produces for each unassigned
						// alert.
						query.append("INNER JOIN XMII_ALERT_ROLES ON XMII_ALERT.ID NOT IN (SELECT ALERTID FROM XMII_ALERT_ROLES GROUP BY ALERTID)");

						if (null != filter &&
								null != filter.getContainerNameValue() &&
								filter.getContainerNameValue().size() >= 1) {
							setContainerPropFilterQuery(query, filter);
						}

						if (!StringUtil.isNullOrEmpty (filterWhereClause)) {
							query.append ("AND ");
							query.append (filterWhereClause);
						}

						noOfParams = 2;
					}
				}
			}

			//if ordering should be done on the basis of any column 
			if(!StringUtil.isNullOrEmpty(colName) && colName.matches("[\\w.]+")) {
				query.append("ORDER BY " + colName + " ");
			} else {
				query.append("ORDER BY RAISEDON ");
			}

			if(isAscending) {
				query.append("ASC ");
			} else {
				query.append("DESC ");
			}

			connection = XMIIDataSource.getConnection();
			preparedStatement = connection.prepareStatement(query.toString());

			int index = 1;
			// roleNames stays null for readall users and is an empty array for users with no
			// roles, so in both cases this loop binds nothing.
			if (roleNames != null) {
				for (String roleName: roleNames) {
					preparedStatement.setString(index++, roleName);
				}
			}

			if (isContainerPropPresent) {
				index = setParametersForContainerProps (filter, preparedStatement, index);
			}
			// Example for a readall user filtering on severity, with one container key holding
			// 'a;b': 1 key, 2 a, 3 b, 4 severity.
			index = setParametersForFilter (filter, preparedStatement, index);
			if (noOfParams == 2){
				if (isContainerPropPresent) {
					index = setParametersForContainerProps (filter, preparedStatement, index);
				}
				index = setParametersForFilter (filter, preparedStatement, index);
			}


			//execute the query
			resultset = preparedStatement.executeQuery();
			while (resultset.next()) {
				AlertWatchListObject alertDetails = new AlertWatchListObject();

				alertDetails.setAlertId(resultset.getLong (1));
				alertDetails.setShortText(resultset.getString(2));
				alertDetails.setLongText(resultset.getString(3));
				alertDetails.setExpiration(resultset.getInt(4));
				alertDetails.setRaisedOn(resultset.getTimestamp(5));
				alertDetails.setLastActionOn(resultset.getTimestamp(6));
				alertDetails.setStatus(resultset.getShort(7));
				alertDetails.setFullPath(resultset.getString(8));
				alertDetails.setSeverity(resultset.getShort(9));
				alertDetails.setSourceObject(resultset.getString(10));
				//setting the container properties for the alert
				alertDetails.setContainerProperties(getContainerInformationForAlert(resultset.getLong(1)).getContainerProperties());

				listOfAlerts.add(alertDetails);
			}


		} finally {
			XMIIDataSource.close(connection, preparedStatement, resultset);
		}

		return listOfAlerts;
	}

	/**
	 * gets details of open alerts for user
	 * @param the user
	 * @return the list of open alerts details
	 */
	public static List<AlertWatchListObject> getOpenAlertDetailsForUser (User user, String colName, boolean isAscending) throws SQLException, ServiceLocatorException, ParseException {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultset = null;
		List<AlertWatchListObject> listOfAlerts = new ArrayList<AlertWatchListObject>();

		StringBuffer query = new StringBuffer();
		int paramIndex=0;

		try {
			// Lists alerts whose status is NEW or IN_PROCESS under the same three visibility
			// cases, with no filter. The two status values are bound, not written into the SQL.
			boolean userHasReadAllAccess = user.hasPermission 
					(new UMEPermissionActionManager("AlertManager", "readall"));

			String[] roleNames = null;
			int noOfParams = 0;

			if(userHasReadAllAccess) {
				query.append("SELECT DISTINCT ID, SHORTTEXT, LONGTEXT, EXPIRATION, RAISEDON, ");
				query.append("LASTACTIONON, STATUS, FILEPATH, SEVERITY, SOURCEOBJECT FROM XMII_ALERT ");
				query.append("WHERE STATUS IN (?,?) ");

			} else {
				roleNames = user.getRoleNames();

				if (roleNames.length == 0) {
					query.append("SELECT DISTINCT ID, SHORTTEXT, LONGTEXT, EXPIRATION, RAISEDON, ");
					query.append("LASTACTIONON, STATUS, FILEPATH, SEVERITY, SOURCEOBJECT FROM XMII_ALERT ");
					query.append("WHERE ID NOT IN (SELECT DISTINCT ALERTID FROM XMII_ALERT_ROLES) ");
					query.append("AND STATUS IN (?,?) ");

				} else {

					StringBuffer sqlForRolesClause = new StringBuffer();
					sqlForRolesClause.append("(");
					for (String roleName: roleNames) {
						sqlForRolesClause.append(" ? ");
						sqlForRolesClause.append(",");
					}
					if(sqlForRolesClause.length() > 1) {
						sqlForRolesClause.deleteCharAt(sqlForRolesClause.length() - 1);
					}
					sqlForRolesClause.append(")");


					query.append("SELECT DISTINCT XMII_ALERT.ID, XMII_ALERT.SHORTTEXT, XMII_ALERT.LONGTEXT, XMII_ALERT.EXPIRATION, XMII_ALERT.RAISEDON, ");
					query.append("XMII_ALERT.LASTACTIONON, XMII_ALERT.STATUS, XMII_ALERT.FILEPATH, XMII_ALERT.SEVERITY, XMII_ALERT.SOURCEOBJECT ");
					query.append("FROM XMII_ALERT, XMII_ALERT_ROLES WHERE XMII_ALERT.ID = XMII_ALERT_ROLES.ALERTID AND XMII_ALERT_ROLES.ROLE_USER IN ");
					query.append(sqlForRolesClause.toString() + " ");
					// Each UNION branch has its own STATUS IN (?,?), so noOfParams is 2 and the
					// status pair is bound once per branch.
					query.append("AND STATUS IN (?,?) ");

					query.append("UNION ");

					query.append("SELECT XMII_ALERT.ID, XMII_ALERT.SHORTTEXT, XMII_ALERT.LONGTEXT, XMII_ALERT.EXPIRATION, XMII_ALERT.RAISEDON, ");
					query.append("XMII_ALERT.LASTACTIONON, XMII_ALERT.STATUS, XMII_ALERT.FILEPATH, XMII_ALERT.SEVERITY, XMII_ALERT.SOURCEOBJECT FROM XMII_ALERT ");
					query.append("WHERE XMII_ALERT.ID NOT IN (SELECT ALERTID FROM XMII_ALERT_ROLES GROUP BY ALERTID) ");
					query.append("AND STATUS IN (?,?) ");
					noOfParams = 2;

				}
			}

			// This uses the same column check as the detail lists: only letters, digits,
			// underscores and dots reach ORDER BY, and anything else falls back to RAISEDON.
			if(!StringUtil.isNullOrEmpty(colName) && colName.matches("[\\w.]+")) {
				query.append("ORDER BY " + colName + " ");
			} else {
				query.append("ORDER BY RAISEDON ");
			}

			if(isAscending) {
				query.append("ASC ");
			} else {
				query.append("DESC ");
			}

			connection = XMIIDataSource.getConnection();
			preparedStatement = connection.prepareStatement(query.toString());

			//initializing the prepared statement
			if (userHasReadAllAccess) {
				paramIndex++;
				preparedStatement.setShort(paramIndex, AlertStatus.NEW.getNumericalValue());
				paramIndex++;
				preparedStatement.setShort(paramIndex, AlertStatus.IN_PROCESS.getNumericalValue());
			} else if (roleNames.length == 0) {
				paramIndex++;
				preparedStatement.setShort(paramIndex, AlertStatus.NEW.getNumericalValue());
				paramIndex++;
				preparedStatement.setShort(paramIndex, AlertStatus.IN_PROCESS.getNumericalValue());
			} else if (roleNames != null) {
				for(String roleName: roleNames) {
					paramIndex ++;
					preparedStatement.setString(paramIndex, roleName); 
				}

				for (int index = 0; index < noOfParams; index ++) {
					paramIndex++;
					preparedStatement.setShort(paramIndex, AlertStatus.NEW.getNumericalValue());
					paramIndex++;
					preparedStatement.setShort(paramIndex, AlertStatus.IN_PROCESS.getNumericalValue());
				}
			}

			//execute the query
			resultset = preparedStatement.executeQuery();

			while (resultset.next()) {
				AlertWatchListObject alertDetails = new AlertWatchListObject();

				alertDetails.setAlertId(resultset.getLong (1));
				alertDetails.setShortText(resultset.getString(2));
				alertDetails.setLongText(resultset.getString(3));
				alertDetails.setExpiration(resultset.getInt(4));
				alertDetails.setRaisedOn(resultset.getTimestamp(5));
				alertDetails.setLastActionOn(resultset.getTimestamp(6));
				alertDetails.setStatus(resultset.getShort(7));
				alertDetails.setFullPath(resultset.getString(8));
				alertDetails.setSeverity(resultset.getShort(9));
				alertDetails.setSourceObject(resultset.getString(10));

				// Unlike the filtered lists, no container properties are loaded here, so each
				// returned object carries none.
				listOfAlerts.add(alertDetails);
			}

		} finally {
			XMIIDataSource.close(connection, preparedStatement, resultset);
		}

		return listOfAlerts;
	}

	/**
	 * Builds the filter conditions without a leading WHERE or AND, leaving the joining word to the
	 * caller. Conditions are written in a fixed order that setParametersForFilter mirrors
	 * placeholder for placeholder. Returns an empty string when the filter is null or sets
	 * nothing. Example: with severity and path set and useTableName true, the result is
	 * 'XMII_ALERT.SEVERITY = ? AND XMII_ALERT.FILEPATH LIKE ? '.
	 */
	private static String setWhereClauseForFilter(AlertFilter alertFilter, boolean useTableName) {
		boolean putAndClause = false;
		StringBuffer whereClause = new StringBuffer();

		if (null != alertFilter) {
			// -1 is the 'no id' marker; any other value, 0 included, adds an ID condition.
			if (alertFilter.getAlertId() != -1) {
				if (useTableName) {
					whereClause.append("XMII_ALERT.");
				}
				whereClause.append("ID = ? ");
				// putAndClause records that a condition has been written, so each later condition
				// is preceded by AND.
				putAndClause = true;
			}

			if (!StringUtil.isNullOrEmpty (alertFilter.getSeverity())) {
				if(putAndClause) {
					whereClause.append("AND ");
				} else {
					putAndClause = true;
				}
				if (useTableName) {
					whereClause.append("XMII_ALERT.");
				}
				whereClause.append("SEVERITY = ? ");
			}

			if (!StringUtil.isNullOrEmpty (alertFilter.getStatus())) {
				if(putAndClause) {
					whereClause.append("AND ");
				} else {
					putAndClause = true;
				}
				if (useTableName) {
					whereClause.append("XMII_ALERT.");
				}
				whereClause.append("STATUS = ? ");
			}

			if (!StringUtil.isNullOrEmpty (alertFilter.getFullPath())) {
				if(putAndClause) {
					whereClause.append("AND ");
				} else {
					putAndClause = true;
				}
				if (useTableName) {
					whereClause.append("XMII_ALERT.");
				}
				// LIKE is used for the path and the short text, so any % or _ in the caller's
				// value acts as a wildcard; without one the match is exact.
				whereClause.append("FILEPATH LIKE ? ");
			}

			if((!StringUtil.isNullOrEmpty(alertFilter.getCreationDateFilterWithWildCard()))) {
				if(putAndClause) {
					whereClause.append("AND ");
				} else {
					putAndClause = true;
				}
				if (useTableName) {
					whereClause.append("XMII_ALERT.");
				}
				// A date filter adds two placeholders, a lower and an upper bound covering one
				// day, which setParametersForFilter fills from the same date string.
				whereClause.append("RAISEDON >= ? AND ");
				if (useTableName) {
					whereClause.append("XMII_ALERT.");
				}
				whereClause.append("RAISEDON <= ? ");
			}

			if((!StringUtil.isNullOrEmpty(alertFilter.getLastActionDateFilterWithWildCard()))) {
				if(putAndClause) {
					whereClause.append("AND ");
				} else {
					putAndClause = true;
				}
				if (useTableName) {
					whereClause.append("XMII_ALERT.");
				}
				whereClause.append("LASTACTIONON >= ? AND ");
				if (useTableName) {
					whereClause.append("XMII_ALERT.");
				}
				whereClause.append("LASTACTIONON <= ? ");
			}

			if((!StringUtil.isNullOrEmpty(alertFilter.getShortText()))) {
				if(putAndClause) {
					whereClause.append("AND ");
				} else {
					putAndClause = true;
				}
				if (useTableName) {
					whereClause.append("XMII_ALERT.");
				}
				whereClause.append("SHORTTEXT LIKE ? ");
			}

			if((!StringUtil.isNullOrEmpty(alertFilter.getSourceObject()))) {
				if(putAndClause) {
					whereClause.append("AND ");
				} else {
					putAndClause = true;
				}
				if (useTableName) {
					whereClause.append("XMII_ALERT.");
				}
				// Unlike the path and the short text, the source object must match exactly.
				whereClause.append("SOURCEOBJECT = ? ");
			}
		}

		return whereClause.toString();
	}

	/**
	 * Binds values in this fixed order: alert id, severity, status, file path, creation date
	 * range, last-action date range, short text, source object. Container property keys and
	 * values are bound separately by setParametersForContainerProps.
	 * Each value is bound only when the same test that added its placeholder passes. The returned
	 * index is the next free parameter position, so a caller can bind the filter a second time for
	 * a UNION branch.
	 */
	private static int setParametersForFilter(AlertFilter alertFilter, PreparedStatement preparedStatement, int index) throws SQLException, ParseException {

		if ( null != alertFilter) {
			if(alertFilter.getAlertId() != -1) {
				preparedStatement.setLong(index++, alertFilter.getAlertId());
			}

			if (!StringUtil.isNullOrEmpty (alertFilter.getSeverity())) {
				// Severity and status arrive as names and are converted through getEnumValue to
				// their numeric column values before binding.
				preparedStatement.setShort (index++, AlertSeverity.getEnumValue(alertFilter.getSeverity()).getNumericalValue()) ;
			}

			if(!StringUtil.isNullOrEmpty(alertFilter.getStatus())) {
				preparedStatement.setShort(index++, AlertStatus.getEnumValue(alertFilter.getStatus()).getNumericalValue());
			}

			if(!StringUtil.isNullOrEmpty(alertFilter.getFullPath())) {
				preparedStatement.setString(index++, alertFilter.getFullPath());
			}

			if(!StringUtil.isNullOrEmpty(alertFilter.getCreationDateFilterWithWildCard())) {
				// Only the first ten characters are parsed as MM/dd/yyyy, so any trailing wildcard
				// text is ignored. A shorter string throws StringIndexOutOfBoundsException, and an
				// unparseable one throws ParseException, before the query runs.
				DateFormat wildCardDateFormat = new SimpleDateFormat ("MM/dd/yyyy");
				String strRaisedOn =  alertFilter.getCreationDateFilterWithWildCard();
				strRaisedOn = strRaisedOn.substring(0,10);

				Date dateRaisedOn =  wildCardDateFormat.parse(strRaisedOn);


				// The lower bound is midnight at the start of the parsed day, in the server's
				// default time zone.
				preparedStatement.setTimestamp (index++, new java.sql.Timestamp(dateRaisedOn.getTime()));

				// Adding 23 hours, 59 minutes and 59 seconds moves midnight to 23:59:59 of the
				// same day, so with >= and <= the range runs from 00:00:00 to 23:59:59 of that
				// day.
				Calendar cal = Calendar.getInstance ();
				cal.setTime (dateRaisedOn);
				cal.add (Calendar.HOUR_OF_DAY, 23);
				cal.add (Calendar.MINUTE, 59);
				cal.add (Calendar.SECOND, 59);

				preparedStatement.setTimestamp (index++, new java.sql.Timestamp(cal.getTimeInMillis()));

			}

			// The same one-day range rule as for the creation date, applied to LASTACTIONON.
			if(!StringUtil.isNullOrEmpty(alertFilter.getLastActionDateFilterWithWildCard())) {
				DateFormat wildCardDateFormat = new SimpleDateFormat ("MM/dd/yyyy");
				String strLastActionOn =  alertFilter.getLastActionDateFilterWithWildCard();
				strLastActionOn = strLastActionOn.substring(0,10);

				Date dateLastActionOn =  wildCardDateFormat.parse(strLastActionOn);

				preparedStatement.setTimestamp (index++, new java.sql.Timestamp(dateLastActionOn.getTime()));
				Calendar cal = Calendar.getInstance ();
				cal.setTime (dateLastActionOn);
				cal.add (Calendar.HOUR_OF_DAY, 23);
				cal.add (Calendar.MINUTE, 59);
				cal.add (Calendar.SECOND, 59);

				preparedStatement.setTimestamp (index++, new java.sql.Timestamp(cal.getTimeInMillis()));
			}

			if(!StringUtil.isNullOrEmpty(alertFilter.getShortText())) {
				preparedStatement.setString (index++, alertFilter.getShortText());
			}

			if(!StringUtil.isNullOrEmpty(alertFilter.getSourceObject())) {
				preparedStatement.setString(index++, alertFilter.getSourceObject());
			}
		}

		// Returns the first unused index. For example, starting at 3 with only a status filter
		// set, it returns 4.
		return index;

	}

	/**
	 * Binds the container property keys and values in the order of the placeholders written by
	 * setContainerPropFilterQuery and returns the next free parameter position.
	 */
	private static int setParametersForContainerProps(AlertFilter alertFilter, PreparedStatement preparedStatement, int index) throws SQLException {

		//retrieving the container properties
		if(null != alertFilter && null != alertFilter.getContainerNameValue() && alertFilter.getContainerNameValue().size() >= 1) {
			// Walks the same key set as setContainerPropFilterQuery, so keys come out in the same
			// order as long as the map is not changed between building and binding. For each key,
			// the key is bound first and then every ';'-separated value. Example: plant='P1;P2'
			// binds plant, P1 and P2, advancing the index by 3.
			Set<String> keys = alertFilter.getContainerNameValue().keySet();
			Iterator<String> itr = keys.iterator();

			while(itr.hasNext()) {
				String key = itr.next();
				preparedStatement.setString(index++, key);
				String value = alertFilter.getContainerNameValue().get(key);

				// This method and the query builder split with the same ';' rule, which drops
				// trailing empty parts. So 'P1;' binds only P1, and the placeholder count still
				// matches.
				String[] values = value.split(";");
				for(String val: values) {
					preparedStatement.setString(index++, val);
				}
			}
		}

		return index;
	}

	/**
	 * returns the number of alerts for a user
	 * @param the user
	 * @return the number of alerts for the given user
	 */
	public static int getAlertCountForUser(User user, AlertFilter alertFilter) throws SQLException, ServiceLocatorException, ParseException {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultset = null;

		StringBuffer query = new StringBuffer();
		String filterWhereClause = null;

		int recordCount = 0;
		int iterationForParams = 0;

		try {
			// Counts using the same visibility cases as the detail lists, but without container
			// property conditions. The role case produces two rows, one count per UNION ALL
			// branch, which the loop at the end adds together.
			boolean userHasReadAllAccess = user.hasPermission 
					(new UMEPermissionActionManager("AlertManager", "readall"));
			String[] roleNames = null;

			if (userHasReadAllAccess) {
				query.append("SELECT COUNT(DISTINCT ID) FROM XMII_ALERT ");

				// The readall count reads a single table, so the filter clause opens with WHERE
				// and uses unprefixed columns.
				filterWhereClause = setWhereClauseForFilter (alertFilter, false);
				if (!StringUtil.isNullOrEmpty (filterWhereClause)) {
					query.append ("WHERE ");
					query.append (filterWhereClause);
				}

				iterationForParams = 1;

			} else {
				roleNames =  user.getRoleNames();

				if (roleNames.length == 0) {
					query.append("SELECT COUNT(DISTINCT ID) FROM XMII_ALERT ");
					// For users without roles the NOT IN subquery opens WHERE, so the filter is
					// appended with AND, and unprefixed columns are enough.
					query.append("WHERE ID NOT IN (SELECT DISTINCT ALERTID FROM XMII_ALERT_ROLES) ");

					filterWhereClause = setWhereClauseForFilter (alertFilter, false);
					if (!StringUtil.isNullOrEmpty (filterWhereClause)) {
						query.append ("AND ");
						query.append (filterWhereClause);
					}

					iterationForParams = 1;
				}

				else {
					StringBuffer sqlForRolesClause = new StringBuffer();
					sqlForRolesClause.append("(");
					for (String roleName: roleNames) {
						sqlForRolesClause.append(" ? ");
						sqlForRolesClause.append(",");
					}
					if(sqlForRolesClause.length() > 1) {
						sqlForRolesClause.deleteCharAt(sqlForRolesClause.length() - 1);
					}
					sqlForRolesClause.append(")");

					query.append("SELECT COUNT(DISTINCT XMII_ALERT.ID) ");
					query.append("FROM XMII_ALERT, XMII_ALERT_ROLES WHERE XMII_ALERT.ID = XMII_ALERT_ROLES.ALERTID AND XMII_ALERT_ROLES.ROLE_USER IN ");
					query.append(sqlForRolesClause.toString() + " ");

					// Prefixed columns are needed because XMII_ALERT_ROLES is in the FROM list.
					// The same text is reused in the second branch, which lists only XMII_ALERT.
					filterWhereClause = setWhereClauseForFilter (alertFilter, true);
					if (!StringUtil.isNullOrEmpty (filterWhereClause)) {
						query.append ("AND ");
						query.append (filterWhereClause);
					}

					// both partial counts are summed below, so equal counts must not be merged
					query.append("UNION ALL ");

					query.append("SELECT COUNT(DISTINCT XMII_ALERT.ID) FROM XMII_ALERT ");
					query.append("WHERE XMII_ALERT.ID NOT IN (SELECT ALERTID FROM XMII_ALERT_ROLES GROUP BY ALERTID) ");
					
					if (!StringUtil.isNullOrEmpty (filterWhereClause)) {
						query.append ("AND ");
						query.append (filterWhereClause);
					}

					iterationForParams = 2;
				}
			}
			connection = XMIIDataSource.getConnection();
			preparedStatement = connection.prepareStatement(query.toString());

				// roleNames stays null for readall users and is empty for users without roles, so
				// roles are bound only in the role case, and always first.
				int indexOfParam = 1;
				if (roleNames != null) {
					for (String roleName: roleNames) {
						preparedStatement.setString(indexOfParam++, roleName);
					}
				}

				// Filter values are bound only when a clause was written. In the role case they
				// are bound a second time for the UNION ALL branch, continuing from the index
				// after the first group.
				if (!StringUtil.isNullOrEmpty (filterWhereClause)){
					indexOfParam = setParametersForFilter (alertFilter, preparedStatement, indexOfParam);
					if (iterationForParams == 2) {
					setParametersForFilter (alertFilter, preparedStatement, indexOfParam);
				}

				}

			
			resultset = preparedStatement.executeQuery();

			// Example: 4 alerts reachable through the user's roles and 2 unassigned ones give the
			// rows 4 and 2, summed to 6. The other cases return a single row.
			while(resultset.next()) {
				recordCount += resultset.getInt(1);
			}

		} finally {
			XMIIDataSource.close(connection, preparedStatement, resultset);
		}

		return recordCount;
	}

	/**
	 * gets the details about the alert
	 * @param the alertId
	 * @return the alert details
	 */
	public static AlertWatchListObject getAlertDetails (long alertId) throws SQLException, ServiceLocatorException {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultset = null;
		AlertWatchListObject alertDetails = null;
		try {
			// Unlike the list queries, this one also reads REMARKS, which moves STATUS to column 8
			// and shifts the later columns by one. Returns null when no alert has the id.
			connection = XMIIDataSource.getConnection();
			preparedStatement =  connection.prepareStatement
					("SELECT ID, SHORTTEXT, LONGTEXT, EXPIRATION, RAISEDON, " +
							"LASTACTIONON, REMARKS, STATUS, FILEPATH, SEVERITY, SOURCEOBJECT " +
							"FROM XMII_ALERT WHERE ID = ?");

			preparedStatement.setLong(1, alertId);

			//execute the query
			resultset = preparedStatement.executeQuery();

			if (resultset.next()) {
				alertDetails = new AlertWatchListObject();

				alertDetails.setAlertId(resultset.getLong(1));
				alertDetails.setShortText(resultset.getString(2));
				alertDetails.setLongText(resultset.getString(3));
				alertDetails.setExpiration(resultset.getInt(4));
				alertDetails.setRaisedOn(resultset.getTimestamp(5));
				alertDetails.setLastActionOn(resultset.getTimestamp(6));
				// REMARKS is read as raw bytes and passed on unchanged; updateAlertRemarks writes
				// it the same way.
				alertDetails.setRemarks(resultset.getBytes(7));
				alertDetails.setStatus(resultset.getShort(8));
				alertDetails.setFullPath(resultset.getString(9));
				alertDetails.setSeverity(resultset.getShort(10));
				alertDetails.setSourceObject(resultset.getString(11));
			}

		} finally {
			XMIIDataSource.close(connection, preparedStatement, resultset);
		}

		return alertDetails;

	}

	/**
	 * gets all alerts which are eligible for being expired
	 * @return the list of alerts eligible for expiry
	 */
	public static List<AlertWatchListObject> getAlertsEligibleForExpiry () throws SQLException, ServiceLocatorException {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultset = null;
		List<AlertWatchListObject> listOfAlerts = new ArrayList<AlertWatchListObject>();

		try {
			// Selects alerts still in NEW status with a positive EXPIRATION; once an alert moves
			// to another status it is no longer a candidate. Only the id, expiration and raised-on
			// time are filled in, and the other fields keep whatever defaults AlertWatchListObject
			// gives them.
			connection = XMIIDataSource.getConnection();
			preparedStatement =  connection.prepareStatement
					("SELECT ID, EXPIRATION, RAISEDON FROM XMII_ALERT WHERE STATUS = ? AND EXPIRATION > 0");

			preparedStatement.setShort(1, AlertStatus.NEW.getNumericalValue());

			//execute the query
			resultset = preparedStatement.executeQuery();

			while (resultset.next()) {
				AlertWatchListObject alertDetails = new AlertWatchListObject();

				alertDetails.setAlertId(resultset.getLong(1));
				alertDetails.setExpiration(resultset.getInt(2));
				alertDetails.setRaisedOn(resultset.getTimestamp(3));

				listOfAlerts.add(alertDetails);
			}

		} finally {
			XMIIDataSource.close(connection, preparedStatement, resultset);
		}

		return listOfAlerts;
	}


	/**
	 * gets the follow up action and the url associated with the action for an alert
	 * @param the alertId for which the followup action and url should be retrieved
	 * @return the followup action details for the alert
	 */
	public static AlertWatchListObject getFollowupActionForAlert (long alertId) throws ServiceLocatorException, SQLException {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultset = null;
		// The returned object carries only the follow-up actions. An alert with no actions, or an
		// unknown id, yields an empty map rather than null.
		AlertWatchListObject alertDetails = new AlertWatchListObject();

		Map<String, String> followUpAction = new HashMap<String, String>();

		try {
			connection = XMIIDataSource.getConnection();
			preparedStatement =  connection.prepareStatement
					("SELECT NAME, URL FROM XMII_ALERT_ACTIONS WHERE ALERTID = ?");

			preparedStatement.setLong(1, alertId);

			//execute the query
			resultset = preparedStatement.executeQuery();

			while (resultset.next()) {
				// Rows are keyed by NAME, so if two rows share a name, the one read last wins.
				followUpAction.put(resultset.getString(1), resultset.getString(2));
			}

			alertDetails.setFollowUpActions(followUpAction);

		} finally {
			XMIIDataSource.close(connection, preparedStatement, resultset);
		}

		return alertDetails;
	}


	/**
	 * returns the container properties of an alert
	 * @param the alertId of the alert for which container properties needs to be returned
	 * @return the alert Details along wth the container properties as populated as member variables of the AlertWatchListObject 
	 * class
	 */
	public static AlertWatchListObject getContainerInformationForAlert (long alertId) throws SQLException, ServiceLocatorException {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultset = null;
		// Works like getFollowupActionForAlert: only containerProperties is set, and it is empty
		// when nothing matches. The detail lists call this once per alert to attach the
		// properties.
		AlertWatchListObject alertDetails = new AlertWatchListObject();

		Map<String, String> containerInformation = new HashMap<String, String>();

		try {
			connection = XMIIDataSource.getConnection();
			preparedStatement =  connection.prepareStatement
					("SELECT PROPNAME, PROPVALUE FROM XMII_ALRT_CNTAINER WHERE ALERTID = ?");

			preparedStatement.setLong(1, alertId);

			//execute the query
			resultset = preparedStatement.executeQuery();

			while (resultset.next()) {
				// PROPVALUE can be NULL because insertContainerProps stores empty values that way,
				// so map values may be null.
				containerInformation.put(resultset.getString(1), resultset.getString(2));
			}

			alertDetails.setContainerProperties(containerInformation);

		} finally {
			XMIIDataSource.close(connection, preparedStatement, resultset);
		}

		return alertDetails;
	}

	/**
	 * changes the status of an alert to the new status
	 * @param the alert for which status is to be changed
	 * @param the new status of the alert
	 * @param the timestamp at which the lastAction was done on the alert
	 */
	public static void changeStatusOfAlert (long alertId, AlertStatus newStatus, Timestamp lastActionOn, String user) 
			throws SQLException, ServiceLocatorException {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		// Updates the status and last-action time together inside a transaction, then records the
		// status name through insertAlertLog, which uses its own JTAHandler and its own
		// connection.
		JTAHandler trans = new JTAHandler();

		try {
			//update ealert status
			trans.begin();
			connection = XMIIDataSource.getConnection();
			preparedStatement =  connection.prepareStatement
					("UPDATE XMII_ALERT SET STATUS = ?,LASTACTIONON = ? WHERE ID = ? ");

			preparedStatement.setShort(1, newStatus.getNumericalValue());
			preparedStatement.setTimestamp(2, lastActionOn);
			// The caller supplies lastActionOn, so the stored time can differ from the log entry,
			// which insertAlertLog stamps with the current time.
			preparedStatement.setLong(3, alertId);

			//execute the query
			preparedStatement.executeUpdate();

			//log action in alert logs
			insertAlertLog (alertId, newStatus.getName(), user);

			trans.commit();
		} catch (SQLException e) {
			// Only SQLException is caught here; a ServiceLocatorException propagates to the caller
			// through the throws clause.
			trans.rollback();
			throw e;
		} finally {
			XMIIDataSource.close(connection, preparedStatement, null);
		}


	}

	/**
	 * returns the status of the alerts corresponding to the alert Ids input
	 * @param the list of alertIds whose status value has to be returned
	 * @return the map containg the alertId along with its corresponding status
	 */
	public static Map<Long, AlertStatus> getStatusOfAlerts (List<Long> alertIds) throws SQLException, ServiceLocatorException {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultset = null;
		StringBuffer sql =  new StringBuffer();
		Map<Long, AlertStatus> returnMap = new HashMap<Long,AlertStatus>();
		Iterator<Long> itr = null;

		int paramIndex = 0;

		try {
			// A null or empty list returns an empty map before any connection is opened.
			if (alertIds == null || alertIds.size() == 0) {
				return returnMap;
			}

			sql.append("SELECT ID, STATUS FROM XMII_ALERT WHERE ID IN (");
			// One placeholder per id. Example for three ids: ' ? ,' three times gives 'IN ( ? , ?
			// , ? ,', and deleting the last comma and closing gives 'IN ( ? , ? , ? )'.
			for ( int i = 0; i < alertIds.size(); i++) {
				sql.append(" ? ,");
			}
			sql.deleteCharAt(sql.length() - 1);
			sql.append(")");

			connection = XMIIDataSource.getConnection();
			preparedStatement =  connection.prepareStatement(sql.toString());

			itr = alertIds.iterator();

			while (itr.hasNext()) {
				paramIndex++;
				preparedStatement.setLong(paramIndex, itr.next().longValue());
			}

			resultset = preparedStatement.executeQuery();

			while (resultset.next()) {
				// Ids with no row are simply absent from the map, and an id repeated in the input
				// still yields one entry.
				returnMap.put(resultset.getLong(1), AlertStatus.getEnumValue(resultset.getShort(2)));
			}

			return returnMap;
		} finally {
			XMIIDataSource.close(connection, preparedStatement, resultset);
		}
	}


	/**
	 * Deletes all alerts with a particular file path which occur between the specified timestamps and have alert status
	 * and severity lying with the status and severity list
	 * @param the file path
	 * @param starting timestamp for the alert window during which alerts are to be deleted
	 * @param ending timestamp for the alert window during which alerts are to be deleted
	 * @param list of status values
	 * @param list of severity values
	 * @return the number of alerts deleted
	 */
	public static final int deleteAlert(String fullPath,
			Timestamp startDate,
			Timestamp endDate,
			List<Short> status,
			List<Short> severity) throws AlertValidationException, SQLException {
		Connection conn = null;
		int deletedAlerts = 0;
		PreparedStatement pstmt = null;
		PreparedStatement stmtDelete = null;
		StringBuffer sqlDelete = null;
		List<Long> alertIds = null;
		JTAHandler trans = new JTAHandler();

		try {

			// Candidate ids are selected first on this connection, and then each alert is removed
			// inside one transaction. A ServiceLocatorException from getting the connection is
			// rethrown as an SQLException with it as the cause.
			conn = XMIIDataSource.getConnection();

			alertIds = getAlertsTodelete(fullPath, startDate, endDate, status, severity, conn);
			if (alertIds != null && alertIds.size() > 0) {

				try {
					trans.begin();

					// For each id, the log, action, container and role rows keyed by ALERTID are
					// removed before the XMII_ALERT row itself. A failure on any id rolls back
					// every delete made in this call.
					for (long l : alertIds) {
						//delete from XMII_ALERT_LOGS table
						deleteAlertLogs(conn, l);

						//delete from XMII_ALERT_ACTIONS table
						deleteFollowupActions(conn, l);

						//delete from XMII_ALRT_CNTAINER table
						deleteContainerProperties(conn, l);

						//delete from xmii_alert_roles table
						deleteRoles(conn, l);

						sqlDelete = new StringBuffer();

						sqlDelete.append("DELETE FROM XMII_ALERT WHERE ID = ?");
						stmtDelete = conn.prepareStatement(sqlDelete.toString());

						stmtDelete.setLong(1,l);

						stmtDelete.executeUpdate();
						// The value returned is the number of ids selected, not a sum of
						// executeUpdate results. With no matching alerts, the method returns 0
						// without starting a transaction.
						deletedAlerts = alertIds.size();

					}
					trans.commit();
				} catch (SQLException e) {
					trans.rollback();
					throw e;
				} finally {
					XMIIDataSource.close(null, stmtDelete);
				}
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource", e);
		} finally {

			XMIIDataSource.close(conn,pstmt);

		}
		return deletedAlerts;
	}

	/**
	 * Removes every role row of the alert. Like the other delete helpers, it runs on the caller's
	 * connection, closes only its own statement, and leaves commit or rollback to the caller.
	 */
	private static final void deleteRoles(Connection conn, long alertId)
		throws SQLException {

			PreparedStatement stmtDelete = null;
			StringBuffer sqlDelete =new StringBuffer();

		try {
			sqlDelete.append("DELETE FROM XMII_ALERT_ROLES WHERE ALERTID = ?");
			stmtDelete = conn.prepareStatement(sqlDelete.toString());

			stmtDelete.setLong(1, alertId);
			stmtDelete.executeUpdate();

		} finally {
			XMIIDataSource.close(null, stmtDelete);
		}

	}

	/**
	 * Removes the alert's follow-up action rows; finding no matching rows is not an error.
	 */
	private static final void deleteFollowupActions(Connection conn, long alertId)
		throws SQLException {

			PreparedStatement stmtDelete = null;
			StringBuffer sqlDelete = new StringBuffer();

		try {

			sqlDelete.append("DELETE FROM XMII_ALERT_ACTIONS WHERE ALERTID = ?");

			stmtDelete = conn.prepareStatement(sqlDelete.toString());

			stmtDelete.setLong(1, alertId);
			stmtDelete.executeUpdate();

		} finally {
			XMIIDataSource.close(null, stmtDelete);
		}

	}

	/**
	 * Removes the alert's container property rows; finding no matching rows is not an error.
	 */
	private static final void deleteContainerProperties(Connection conn, long alertId)
		throws SQLException {

			PreparedStatement stmtDelete = null;
			StringBuffer sqlDelete = new StringBuffer();

		try {
			sqlDelete.append("DELETE FROM XMII_ALRT_CNTAINER WHERE ALERTID = ?");

			stmtDelete = conn.prepareStatement(sqlDelete.toString());

			stmtDelete.setLong(1, alertId);
			stmtDelete.executeUpdate();

		} finally {
			XMIIDataSource.close(null, stmtDelete);
		}

	}
	/**
	 * Removes the alert's log rows, which insertAlertLog adds on every status change, forward and
	 * remarks update.
	 */
	private static final void deleteAlertLogs(Connection conn, long alertId)
		throws SQLException {

			PreparedStatement stmtDelete = null;
			StringBuffer sqlDelete = new StringBuffer();

		try {
			sqlDelete.append("DELETE FROM XMII_ALERT_LOGS WHERE ALERTID = ?");

			stmtDelete = conn.prepareStatement(sqlDelete.toString());

			stmtDelete.setLong(1, alertId);
			stmtDelete.executeUpdate();

		} finally {
			XMIIDataSource.close(null, stmtDelete);
		}

	}

	/**
	 * Replaces the remarks bytes, sets LASTACTIONON and writes an 'Updated Remarks' log entry, all
	 * between begin and commit. The update count is not checked, so an unknown id still gets a log
	 * entry.
	 */
	public static void updateAlertRemarks (long alertId, byte[] remarks, String user)
			throws SQLException {

		Connection conn = null;
		PreparedStatement stmt = null;
		JTAHandler trans = new JTAHandler();
		
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			stmt = conn.prepareStatement("UPDATE XMII_ALERT SET REMARKS = ?, LASTACTIONON = ? WHERE ID =  ? ");

			stmt.setBytes(1, remarks);
			// LASTACTIONON is set from the server clock here, whereas changeStatusOfAlert and
			// forwardAlertToRoles take it from the caller.
			stmt.setTimestamp(2, new Timestamp(new Date().getTime()));
			stmt.setLong(3, alertId);

			stmt.executeUpdate();

			insertAlertLog (alertId, "Updated Remarks", user);

			trans.commit();

		} catch (ServiceLocatorException e) {
			trans.rollback();
			LOG.error("Unable to connect to datasource", e);
			// The lookup failure is wrapped as an SQLException carrying only its message, so
			// callers see a single exception type.
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException t) {
			trans.rollback();
			LOG.error("Error while updating change list remarks" + t);
			throw t;
		} finally {
			XMIIDataSource.close(conn, stmt);
		}

	}

	/**
	 * Adds one XMII_ALERT_ROLES row per selected role without checking for rows that already
	 * exist, then updates LASTACTIONON and logs 'Alert Forwarded'. An empty list adds no role rows
	 * but still updates the time and writes the log. Once an alert has any role row it drops out
	 * of the unassigned branch of the visibility queries, so forwarding an unassigned alert
	 * narrows who can see it.
	 */
	public static void forwardAlertToRoles(List<String> selectedRoles, long alertId, String user, Timestamp lastActionOn) throws SQLException {

		Connection conn = null;
		PreparedStatement stmt = null;
		String selectedRole = null;
		JTAHandler trans = new JTAHandler();

		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			Iterator<String> itr = selectedRoles.iterator();
			while(itr.hasNext()) {
				selectedRole = itr.next();
				stmt = conn.prepareStatement("INSERT INTO XMII_ALERT_ROLES (ALERTID, ROLE_USER) VALUES (?,?)");

				stmt.setLong(1, alertId);
				stmt.setString(2, selectedRole);

				stmt.executeUpdate();
			}

			// LASTACTIONON comes from the caller here, as it does in changeStatusOfAlert.
			stmt = conn.prepareStatement("UPDATE XMII_ALERT SET LASTACTIONON = ? WHERE ID = ? ");

			stmt.setTimestamp(1, lastActionOn);
			stmt.setLong(2, alertId);

			stmt.executeUpdate();
			//insert Alert log activity
			insertAlertLog (alertId, "Alert Forwarded", user);

			trans.commit();
		} catch (ServiceLocatorException e) {
			trans.rollback();
			LOG.error("Unable to connect to datasource", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException t) {
			trans.rollback();
			LOG.error("Error while updating change list remarks" + t);
			throw t;
		} finally {
			XMIIDataSource.close(conn, stmt);
		}

	}

	/**
	 * Deletes one alert by id and returns the number of XMII_ALERT rows removed, which is 0 when
	 * the id does not exist. Unlike deleteAlert, the parent row is deleted first and the role,
	 * action, container and log rows after it, all in one transaction.
	 */
	public static int deleteAlerts(long alertId) throws SQLException, ServiceLocatorException {

		int noOfLinesDeleted = 0;
		Connection conn = null;
		PreparedStatement stmt = null;
		JTAHandler trans = new JTAHandler();

		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			stmt = conn.prepareStatement("DELETE FROM XMII_ALERT WHERE ID =  ? ");

			stmt.setLong(1, alertId);

			noOfLinesDeleted = stmt.executeUpdate();
			// The statement is closed here because the helpers below prepare their own. Under
			// JDBC, closing an already closed statement again in the finally block has no effect.
			stmt.close();

			//deltete from xmii_alert_roles table
			deleteRoles(conn, alertId);

			//delete alert follow up actions from XMII_ALERT_ACTIONS table
			deleteFollowupActions(conn, alertId);
			//delete from XMII_ALRT_CNTAINER table
			deleteContainerProperties(conn, alertId);

			//delte from xmii_alert_logs table
			deleteAlertLogs(conn, alertId);

			trans.commit();
		} catch (ServiceLocatorException e) {
			trans.rollback();
			LOG.error("Unable to connect to datasource", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException t) {
			trans.rollback();
			LOG.error("Error while deleting change list " + t);
			throw t;
		} finally {
			XMIIDataSource.close(conn, stmt);
		}

		return noOfLinesDeleted;
	}

	/**
	 * Gets all the alerts which is referenced by the given cleanup rule
	 * @param ruleId
	 * @return list of alertIds
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static List<Long> GetAlertsUsingCleanupRule(long ruleId) throws SQLException, ServiceLocatorException {
		// Pairs every alert with the enabled cleanup rules it matches, then keeps those older than
		// the rule's OLDERBY hours. A rule ALERTSTATUS or ALERTSEVERITY equal to the INVALID value
		// matches any status or severity. With ruleId -1 every enabled rule is checked with no
		// path condition, and an alert matching several rules is listed once per rule.
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultset = null;
		List<Long> listOfIds = new ArrayList<Long>();

		StringBuffer sqlQuery =  new StringBuffer();
		String alertPath = null;
		boolean bindAlertPath = false;
		int paramIndex = 0;
		try{

			sqlQuery.append("SELECT XMII_ALERT.ID, XMII_ALERT.RAISEDON, XMII_ALERT_CLEANUP.OLDERBY FROM XMII_ALERT, XMII_ALERT_CLEANUP ");

			sqlQuery.append("WHERE ((XMII_ALERT_CLEANUP.ALERTSTATUS = XMII_ALERT.STATUS) OR (XMII_ALERT_CLEANUP.ALERTSTATUS = ?)) ");
			sqlQuery.append("AND ((XMII_ALERT_CLEANUP.ALERTSEVERITY = XMII_ALERT.SEVERITY) OR (XMII_ALERT_CLEANUP.ALERTSEVERITY = ?)) ");
			sqlQuery.append("AND (XMII_ALERT_CLEANUP.ENABLED = ?) ");

			if (ruleId != -1) {
				alertPath = AlertCleanupDAO.getAlertPathOfCleanupRule(ruleId);
				if (!(alertPath.trim().equals("*"))) {
					if (alertPath.contains("*")) {
						alertPath = alertPath.replaceAll("\\*", "%");
						sqlQuery.append("AND (XMII_ALERT.FILEPATH LIKE ?) ");
						bindAlertPath = true;
					} else {
						sqlQuery.append("AND (XMII_ALERT_CLEANUP.ALERTPATH = XMII_ALERT.FILEPATH) ");
					}
				}
			}

			if (ruleId != -1) {
				sqlQuery.append("AND (XMII_ALERT_CLEANUP.ID = ?) ");
			}

			connection = XMIIDataSource.getConnection();

			statement = connection.prepareStatement(sqlQuery.toString());

			// Binding order follows the text: INVALID status, INVALID severity, 'Y' for ENABLED,
			// then the LIKE pattern if one was written, then the rule id.
			paramIndex ++;
			statement.setShort(paramIndex, AlertStatus.INVALID.getNumericalValue());
			paramIndex ++;
			statement.setShort(paramIndex, AlertSeverity.INVALID.getNumericalValue());
			paramIndex ++;
			statement.setString(paramIndex, "Y");

			if (bindAlertPath) {
				paramIndex++;
				statement.setString(paramIndex, alertPath);
			}

			if (ruleId != -1) {
				paramIndex++;
				statement.setLong(paramIndex, ruleId);
			}

			resultset = statement.executeQuery();

			while(resultset.next()) {

				Timestamp raiesdOn = resultset.getTimestamp(2);
				long raiesdOnTime = raiesdOn.getTime();

				// Example: OLDERBY 24 puts the cutoff 24 × 3,600,000 = 86,400,000 ms before now,
				// so only alerts raised more than a day ago are kept.
				long olderBy = resultset.getLong(3);

				// olderBy is given in hours
				if (raiesdOnTime < ((new Timestamp(new Date().getTime())).getTime() - (olderBy * 3600000L))) {
					listOfIds.add(resultset.getLong(1));
				}

			}
		} finally {
			XMIIDataSource.close(connection, statement, resultset);
		}


		return listOfIds;
	}


	/**
	 * Gets all the alerts which is referenced by the given cleanup rule
	 * @param cleanUpRule
	 * @return list of alertIds
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static List<Long> GetAlertsUsingCleanupRule(AlertCleanupRule cleanUpRule) throws SQLException, ServiceLocatorException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultset = null;
		List<Long> listOfIds = new ArrayList<Long>();

		StringBuffer sqlQuery =  new StringBuffer();
		boolean firstClause = true;
		String alertPath = null;
		try{

			// Performs the same selection as the rule-id overload, but from a rule object instead
			// of the cleanup table. An INVALID status or severity adds no condition, and the
			// numeric values are written into the SQL text rather than bound. firstClause decides
			// whether each condition opens with WHERE or AND.
			sqlQuery.append("SELECT XMII_ALERT.ID, XMII_ALERT.RAISEDON FROM XMII_ALERT ");

			
			if (cleanUpRule.getAlertStatus() != AlertStatus.INVALID) {
				sqlQuery.append("WHERE XMII_ALERT.STATUS = " + cleanUpRule.getAlertStatus().getNumericalValue() + " ");
				firstClause = false;
			}
				
			if (cleanUpRule.getAlertSeverity() != AlertSeverity.INVALID) {
				if (firstClause) {
					sqlQuery.append("WHERE ");
					firstClause = false;
				} else {
					sqlQuery.append("AND ");
				}
				
				sqlQuery.append("XMII_ALERT.SEVERITY = " + cleanUpRule.getAlertSeverity().getNumericalValue() + " ");
			}
					
				
			alertPath = cleanUpRule.getAlertPath();
			if (!(alertPath.trim().equals("*"))) {
				if (firstClause) {
					sqlQuery.append("WHERE ");
					firstClause = false;
				} else {
					sqlQuery.append("AND ");
				}

				if (alertPath.contains("*")) {
					alertPath = alertPath.replaceAll("\\*", "%");
					sqlQuery.append("XMII_ALERT.FILEPATH LIKE ?");
				} else {
					sqlQuery.append("XMII_ALERT.FILEPATH = ?");
				}
			}


			connection = XMIIDataSource.getConnection();

			statement = connection.prepareStatement(sqlQuery.toString());
			if (!(alertPath.trim().equals("*"))) {
				statement.setString(1, alertPath);
			}
			resultset = statement.executeQuery();

			while(resultset.next()) {

				Timestamp raiesdOn = resultset.getTimestamp(2);
				long raiesdOnTime = raiesdOn.getTime();

				// The age limit comes from the rule object for every row. For example, olderBy 2
				// keeps alerts raised more than 7,200,000 ms before now.
				long olderBy = cleanUpRule.getOlderBy();

				// olderBy is given in hours
				if (raiesdOnTime < ((new Timestamp(new Date().getTime())).getTime() - (olderBy * 3600000L))) {
					listOfIds.add(resultset.getLong(1));
				}

			}
		} finally {
			XMIIDataSource.close(connection, statement, resultset);
		}
		

		return listOfIds;
	}

	/**
	 * Returns one AlertLog per log row of the alert, in whatever order the database returns them,
	 * since there is no ORDER BY. An unknown id yields an empty list.
	 */
	public static ArrayList<AlertLog> getAlertsLogs(long alertId) throws SQLException{

		Connection conn = null;
		ResultSet rs = null;

		AlertLog log = new AlertLog();

		ArrayList<AlertLog> logList = new ArrayList<AlertLog>();

		String activity = null;


		try {
			conn = XMIIDataSource.getConnection();
			String sqlQuery = "SELECT DATETIME, ACTIVITY, USERID FROM XMII_ALERT_LOGS WHERE ALERTID = ?";
			PreparedStatement pstmt = conn.prepareStatement(sqlQuery);
			pstmt.setLong(1, alertId);

			rs = pstmt.executeQuery();

			while(rs.next()) {
				activity = rs.getString(2);

				// A fresh AlertLog is created per row, so each list entry is a separate object.
				log = new AlertLog();

				log.setAlertId(alertId);
				log.setActivity(activity);
				log.setDateTime(rs.getTimestamp(1));
				log.setUserId(rs.getString(3));
				logList.add(log);
			}

		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException t) {
			LOG.error("Error while getting alert log" + t);
			throw t;
		} finally {
			XMIIDataSource.close(conn);
		}

		return logList;
	}


	/**
	 * Writes one log row stamped with the current server time, the activity text and the user, in
	 * its own transaction on its own connection. Returns true when exactly one row was inserted.
	 * changeStatusOfAlert, updateAlertRemarks and forwardAlertToRoles call it before committing
	 * their own changes.
	 */
	public static boolean insertAlertLog (long alertId, String status, String user) throws SQLException {
		boolean inserted = false;

		Connection conn = null;
		PreparedStatement stmt = null;

		JTAHandler trans = new JTAHandler();

		try {
			trans.begin();

			conn = XMIIDataSource.getConnection();

			stmt =  conn.prepareStatement("INSERT INTO XMII_ALERT_LOGS (ALERTID, DATETIME, ACTIVITY, " +
					"USERID) VALUES (?, ? , ?, ?)");

			stmt.setLong(1, alertId);
			stmt.setTimestamp(2, new java.sql.Timestamp((new Date()).getTime()));
			stmt.setString(3, status);
			stmt.setString(4, user);

			int rowsAffected = stmt.executeUpdate();
			if (rowsAffected == 1) {
				inserted = true;
			}
			trans.commit();
		} catch (ServiceLocatorException e) {
			trans.rollback();
			LOG.error("Unable to connect to datasource", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException t) {
			trans.rollback();
			LOG.error("Error while inserting change list log" + t);
			throw t;
		} finally {
			XMIIDataSource.close(conn, stmt);
		}

		return inserted;

	}

	/**
	 * Lists the ROLE_USER values stored for the alert, including any added by forwardAlertToRoles.
	 * The list is empty when the alert has no role rows and is therefore visible to every user.
	 */
	public static List<String> getCurrentRolesForAlert(long alertId) throws SQLException{
		Connection conn = null;
		ResultSet rs = null;

		String role_user = null;

		List<String> role = new ArrayList<String>();


		try {
			conn = XMIIDataSource.getConnection();
			String sqlQuery = "SELECT ROLE_USER FROM XMII_ALERT_ROLES WHERE ALERTID = ?";
			PreparedStatement pstmt = conn.prepareStatement(sqlQuery);
			pstmt.setLong(1, alertId);

			rs = pstmt.executeQuery();
			while(rs.next()) {
				role_user = rs.getString(1);
				role.add(role_user);
			}

		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException t) {
			LOG.error("Error while gettin current roles for alert" + t);
			throw t;
		} finally {
			XMIIDataSource.close(conn);
		}

		return role;
	}

	/**
	 * Returns an object holding only the remarks bytes. For an unknown id the object is still
	 * returned, with the remarks left unset.
	 */
	public static AlertWatchListObject getCommentsForAlert (long alertId) throws SQLException, ServiceLocatorException {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultset = null;
		AlertWatchListObject alertDetails = new AlertWatchListObject();

		try {
			connection = XMIIDataSource.getConnection();
			preparedStatement =  connection.prepareStatement ("SELECT REMARKS FROM XMII_ALERT WHERE ID = ?");
			preparedStatement.setLong(1, alertId);
			//execute the query
			resultset = preparedStatement.executeQuery();
			if (resultset.next()) {
				alertDetails.setRemarks(resultset.getBytes(1));
			}

		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException t) {
			LOG.error("Error while gettin comments for alert" + t);
			throw t;
		} finally {
			XMIIDataSource.close(connection, preparedStatement, resultset);
		}

		return alertDetails;
	}

	/**
	 * Builds a SELECT on the exact FILEPATH, adding IN lists for statuses and severities only when
	 * those lists are non-empty, and a raise-time range only when both dates are given. Example:
	 * two statuses, one severity and both dates bind 1 path, 2–3 statuses, 4 severity, 5 start and
	 * 6 end.
	 */
	private static List<Long> getAlertsTodelete (String fullPath,
			Timestamp startDate,
			Timestamp endDate,
			List<Short> status,
			List<Short> severity,
			Connection conn) throws AlertValidationException, SQLException {

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer sqlSelect = new StringBuffer();
		int count = 1;
		List<Long> alertIds = null;

		try {

			//		Prepare SQL SELECT Statement
			sqlSelect.append("SELECT ID FROM XMII_ALERT WHERE FILEPATH = ?");

			if ((status != null) && (status.size() > 0)) {
				sqlSelect.append(" AND STATUS IN ")
				.append(" (");

				// Every placeholder except the last is followed by a comma, so two statuses give
				// '( ? , ? )'.
				for (int i = 0; i < status.size(); i++) {
					if (i < status.size() - 1) {
						sqlSelect.append(" ? ").append(",");
					} else {
						sqlSelect.append(" ? ");
					}
				}
				sqlSelect.append(")");
			}

			if ((severity != null) && (severity.size() > 0)) {
				sqlSelect.append(" AND SEVERITY IN ")
				.append(" (");

				for (int i = 0; i < severity.size(); i++) {
					if (i < severity.size() - 1) {
						sqlSelect.append(" ? ").append(",");
					} else {
						sqlSelect.append(" ? ");
					}
				}

				sqlSelect.append(")");
			}

			if ((startDate != null) && (endDate != null)) {
				// BETWEEN includes both ends, so alerts raised exactly at startDate or endDate are
				// selected. If only one date is null, the time condition is dropped entirely.
				sqlSelect.append(" AND RAISEDON BETWEEN ? AND ?");
			}

			pstmt = conn.prepareStatement(sqlSelect.toString());

			//Setting file path
			pstmt.setString(count, fullPath);

			if (status != null && status.size() > 0) {
				for (int i = 0; i < status.size(); i++) {
					if (i < status.size() - 1) {
						pstmt.setShort(++count, status.get(i));
					} else {
						pstmt.setShort(++count, status.get(i));
					}
				}
			}

			if (severity != null && severity.size() > 0) {
				for (int i = 0; i < severity.size(); i++) {
					if (i < severity.size() - 1) {
						pstmt.setShort(++count, severity.get(i));
					} else {
						pstmt.setShort(++count, severity.get(i));
					}
				}
			}

			if (startDate != null && endDate != null) {
				pstmt.setTimestamp(++count, startDate);
				pstmt.setTimestamp(++count, endDate);
			}

			rs = pstmt.executeQuery();
			if (rs == null) {
				throw new AlertValidationException("INVALID_ALERT_DETAILS");
			}

			// The list is created only after the query succeeds, so a normal return is never null.
			// An empty list makes deleteAlert skip the transaction.
			alertIds = new ArrayList<Long>();
			while(rs.next()) {
				alertIds.add(rs.getLong("ID"));
			}
		} finally {
			XMIIDataSource.close(null, pstmt);
		}

		return alertIds;
	}

	/**
	 * Check whether the given alert Id is a valid one
	 * @param alertId
	 * @return true if alertId is valid else false
	 * @throws ServiceLocatorException
	 * @throws SQLException
	 */
	public static boolean validateAlertId(long alertId) throws ServiceLocatorException, SQLException{

		// Returns true when an XMII_ALERT row with the id exists. Both exception types are passed
		// on to the caller unchanged.
		boolean validAlertId = false;

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultset = null;

		try {
			connection = XMIIDataSource.getConnection();
			statement = connection.prepareStatement("SELECT ID FROM XMII_ALERT WHERE ID = ?");
			statement.setLong(1, alertId);

			resultset = statement.executeQuery();

			if (resultset.next()) {
				validAlertId = true;
			}
		} catch (ServiceLocatorException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} finally {
			XMIIDataSource.close(connection, statement, resultset);
		}

		return validAlertId;
	}

	/**
	 * Appends 'WHERE ID IN (...)' to select alerts by container properties. The first key forms
	 * the base subquery, and each further key adds a nested 'ALERTID IN' condition joined by the
	 * filter's logical operator. Example: plant='P1;P2' and line='L1' with AND give 'WHERE ID IN
	 * (SELECT ALERTID FROM XMII_ALRT_CNTAINER WHERE PROPNAME = ? AND PROPVALUE IN ( ?,?) AND
	 * ALERTID IN (SELECT ... PROPNAME = ? AND PROPVALUE IN (?)))'.
	 */
	private static void setContainerPropFilterQuery(StringBuffer query, AlertFilter filter) {
		query.append("WHERE ID IN (");

		Set<String> keys = filter.getContainerNameValue().keySet();
		Iterator<String> itr = keys.iterator();
		String key = null;
		String value = null;
		int size = -1;
		boolean firstTime = true;

		while(itr.hasNext()) {
			key = itr.next();
			value = filter.getContainerNameValue().get(key);
			size = value.split(";").length;

			StringBuilder inClause = new StringBuilder();
			for (int i = 0; i < size; i++) {
				if (i != 0) {
					inClause.append(',');
				}
				inClause.append('?');
			}

			if (firstTime) {
				query.append("SELECT ALERTID FROM XMII_ALRT_CNTAINER " +
						"WHERE PROPNAME = ? " +
						"AND PROPVALUE IN ( " + inClause.toString() + ")");
				firstTime = false;
			} else {
				// The operator passes through toLogicalOperator before it is written into the SQL
				// text, so only AND or OR reach the query. The first key never needs an operator.
				query.append(" " + toLogicalOperator(filter.getLogicalOperator()));
				query.append(" ALERTID IN (SELECT ALERTID FROM XMII_ALRT_CNTAINER " +
						"WHERE PROPNAME = ? " +
						"AND PROPVALUE IN (" + inClause.toString() + "))");
			}

		}
		query.append(")");
	}

	/**
	 * Accepts AND or OR in any letter case, with surrounding spaces ignored, and returns the
	 * upper-case keyword. Anything else, including null, which String.valueOf turns into 'null',
	 * throws IllegalArgumentException before the query is prepared.
	 */
	private static String toLogicalOperator(Object operator) {
		String op = String.valueOf(operator).trim();
		if ("AND".equalsIgnoreCase(op)) {
			return "AND";
		}
		if ("OR".equalsIgnoreCase(op)) {
			return "OR";
		}
		throw new IllegalArgumentException("Invalid logical operator: " + op);
	}

	/**
	 * Builds an inner join on XMII_ALRT_CNTAINER for one property name and a list of values split
	 * on commas, not semicolons as in the key-set variant. Example: 'A,B' gives 'WHERE
	 * (XMII_ALRT_CNTAINER.PROPNAME = ? AND XMII_ALRT_CNTAINER.PROPVALUE IN (?,?))', three
	 * placeholders in all.
	 */
	private static void setContainerPropFilterQuery(StringBuffer query, String value) {
		query.append ("INNER JOIN XMII_ALRT_CNTAINER ON XMII_ALERT.ID = XMII_ALRT_CNTAINER.ALERTID WHERE (");

		int size = value.split(",").length;

		StringBuilder inClause = new StringBuilder();
		for (int i = 0; i < size; i++) {
			if (i != 0) {
				inClause.append(',');
			}
			inClause.append('?');
		}

		query.append ("XMII_ALRT_CNTAINER.PROPNAME = ? AND XMII_ALRT_CNTAINER.PROPVALUE IN (" + inClause.toString() + ')');

		query.append(")");
	}

}
