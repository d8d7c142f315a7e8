/*
 * Static JDBC access to the XMII_ALERT_CLEANUP table of alert cleanup rules: insert, list all or
 * only enabled rules, look up by name or ID, update, enable, disable and delete. Every method
 * takes a connection from XMIIDataSource and hands it, with its statement and any result set, back
 * to XMIIDataSource.close in a finally block. The ENABLED column holds Y or N, and status and
 * severity are stored as short codes converted to and from AlertStatus and AlertSeverity. Only the
 * insert runs inside a JTAHandler transaction, and it takes its row ID from SequenceDAO before
 * writing.
 */
package com.sap.xmii.alerts.core;

import com.sap.xmii.alerts.utils.AlertSeverity;
import com.sap.xmii.alerts.utils.AlertStatus;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * AlertCleanupDAO provides the generic DAO operations as applied for an
 * alert cleanup rule.
 * 
 * 
 */

public class AlertCleanupDAO {

    /**
     * Creates an AlertCleanup in the database.
     * 
     * @param cleanupRule
     *            is the alert cleanup rule to be saved in the data source.
     * @return the ID of the newly inserted alert cleanup rule.
     * @throws SQLException
     */
    public static long insertAlertCleanupRule (AlertCleanupRule cleanupRule) throws SQLException, ServiceLocatorException {
        Connection connection = null;
        PreparedStatement statement = null;
        long id = 0;

        // begin is called before the connection is obtained and the ID drawn, and either caught
        // exception type rolls the transaction back before being rethrown unchanged.
        JTAHandler trans = new JTAHandler();

        try {
            trans.begin();
            connection = XMIIDataSource.getConnection();
            // The row ID comes from a named sequence, not from the database insert, and reaches
            // the caller only after commit; on failure the exception propagates instead.
            id = SequenceDAO.next(SequenceDAO.ALERTCLEANUPRULEID_SEQUENCE);
            
            // Persist the AlertCleanupRule
            statement = connection
                    .prepareStatement("INSERT INTO XMII_ALERT_CLEANUP (ID, NAME, DESCRIPTION, ALERTPATH, " +
                    		"OLDERBY, ALERTSTATUS, ALERTSEVERITY, ENABLED, CREATEDBY, CREATEDON) VALUES (?,?,?,?,?,?,?,?,?,?)");

            statement.setLong(1, id);
            statement.setString(2, cleanupRule.getName());
            statement.setString(3, cleanupRule.getDescription());
            statement.setString(4, cleanupRule.getAlertPath());
            statement.setLong(5, cleanupRule.getOlderBy());
            // The rule must carry a status and a severity, since their numerical codes are written
            // directly into the short columns.
            statement.setShort(6, cleanupRule.getAlertStatus().getNumericalValue());
            statement.setShort(7, cleanupRule.getAlertSeverity().getNumericalValue());
            // Stored as the single character Y or N, which the read methods and the enabled filter
            // compare against.
            statement.setString(8, cleanupRule.isEnabled()?"Y":"N");
            statement.setString(9, cleanupRule.getCreatedBy());
            // CREATEDON comes from the rule object; MODIFIEDBY and MODIFIEDON are not in the
            // column list, so the insert leaves them unset.
            statement.setTimestamp(10, cleanupRule.getCreatedOn());
            statement.executeUpdate();

            trans.commit();
        } catch (SQLException e) {
            trans.rollback();
            throw e;
        }catch (ServiceLocatorException e) {
        	trans.rollback();
            throw e;
        }finally {
            // Runs after both commit and rollback, so the connection and statement are released
            // whether or not the insert succeeded.
            XMIIDataSource.close(connection, statement);
        }
        
        return id;
    }

    
    /**
     * Retrieves all the alert cleanup rules.
     * 
     * @return List of all alert cleanup rules.
     * @throws SQLException
     */
    
    public static List<AlertCleanupRule> getAlertCleanupRules ()
    						throws SQLException, ServiceLocatorException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultset = null;
        // Stays an empty list, not null, when the table has no rows.
        List<AlertCleanupRule> listOfRules = new ArrayList<AlertCleanupRule>();

        try {
            StringBuffer sqlStatement = new StringBuffer();
            
        	sqlStatement.append("SELECT ID, NAME, DESCRIPTION, ALERTPATH, OLDERBY, ALERTSTATUS, ALERTSEVERITY,");
        	sqlStatement.append(" ENABLED, CREATEDBY, CREATEDON, MODIFIEDBY, MODIFIEDON FROM XMII_ALERT_CLEANUP");
            
            connection = XMIIDataSource.getConnection();
            statement = connection.prepareStatement(sqlStatement.toString());

            resultset = statement.executeQuery();
            
            while (resultset.next()) {
                AlertCleanupRule rule = new AlertCleanupRule();
                rule.setId(resultset.getLong(1));
                rule.setName(resultset.getString(2));
                rule.setDescription(resultset.getString(3));
                rule.setAlertPath(resultset.getString(4));
                rule.setOlderBy(resultset.getLong(5));
                // getEnumValue maps the stored code back to the enum, the reverse of the
                // getNumericalValue call made on insert and update.
                rule.setAlertStatus(AlertStatus.getEnumValue(resultset.getShort(6)));
                rule.setAlertSeverity(AlertSeverity.getEnumValue(resultset.getShort(7)));
                // Only the exact uppercase Y reads as enabled; any other stored value reads as
                // disabled.
                rule.setEnabled(resultset.getString(8).equals("Y"));
                rule.setCreatedBy(resultset.getString(9));
                rule.setCreatedOn(resultset.getTimestamp(10));
                // These columns are written only by the update, enable and disable methods, never
                // by the insert.
                rule.setModifiedBy(resultset.getString(11));
                rule.setModifiedOn(resultset.getTimestamp(12));
                listOfRules.add(rule);
            }
        }  finally {
            // There is no catch here: SQL and lookup failures propagate to the caller after the
            // resources are closed.
            XMIIDataSource.close(connection, statement, resultset);
        }

        return listOfRules;
    }
    
    /**
     * Checks if a alert cleanup rule is present with the given name.
     * 
     * @param ruleName
     *            is the rule name to be searched for.
     * @return true if a cleanup rule exists else false.
     * @throws SQLException
     */
    public static boolean doesAlertCleanupRuleExist(String ruleName) throws SQLException, ServiceLocatorException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        boolean exists = false;

        try {
            connection = XMIIDataSource.getConnection();
            // Matching is on the exact NAME value as the database compares it; only whether some
            // row exists matters.
            statement = connection.prepareStatement("SELECT ID FROM XMII_ALERT_CLEANUP WHERE NAME = ?");
            statement.setString(1, ruleName);
            resultSet = statement.executeQuery();

            // One row is enough; duplicates with the same name are not read.
            if (resultSet.next()) {
                exists = true;
            }
        }  finally {
            XMIIDataSource.close(connection, statement, resultSet);
        }

        return exists;
    }
    
    /**
     * Enables an existing alert cleanup rule
     * @param rule is the rule to be enabled.
     * @throws SQLException
     */
    public static void enableAlertCleanupRule(AlertCleanupRule rule) throws SQLException, ServiceLocatorException {
        Connection connection = null;
        PreparedStatement statement = null;

        try {
            connection = XMIIDataSource.getConnection();
            // Only ENABLED and the modification stamp change; MODIFIEDBY, MODIFIEDON and the ID
            // come from the caller's rule. An ID with no row updates nothing and raises no error.
            statement = connection.prepareStatement("UPDATE XMII_ALERT_CLEANUP SET ENABLED = ?, MODIFIEDBY = ?, MODIFIEDON = ? "
            		+ " WHERE ID = ?");
            statement.setString(1, "Y");
            statement.setString(2, rule.getModifiedBy());
            statement.setTimestamp(3, rule.getModifiedOn());
            statement.setLong(4, rule.getId());
            
            statement.executeUpdate();
        } finally {
            XMIIDataSource.close(connection, statement);
        }
    }

    /**
     * Disbles an existing alert cleanup rule
     * @param rule is the rule to be disabled.
     * @throws SQLException
     */
    public static void disableAlertCleanupRule(AlertCleanupRule rule) throws SQLException, ServiceLocatorException {
        Connection connection = null;
        PreparedStatement statement = null;

        try {
            connection = XMIIDataSource.getConnection();
            // Same statement as enableAlertCleanupRule, but the flag is bound to N.
            statement = connection.prepareStatement("UPDATE XMII_ALERT_CLEANUP SET ENABLED = ?, MODIFIEDBY = ?, MODIFIEDON = ? "
            		+ " WHERE ID = ?");
            statement.setString(1, "N");
            statement.setString(2, rule.getModifiedBy());
            statement.setTimestamp(3, rule.getModifiedOn());
            statement.setLong(4, rule.getId());
            statement.executeUpdate();
        } finally {
            XMIIDataSource.close(connection, statement);
        }
    }
    
    /**
     * Updates an existing alert cleanup rule.
     * @param rule is the rule to be updated.
     * @throws SQLException
     */
    public static void updateAlertCleanupRule(AlertCleanupRule rule) throws SQLException, ServiceLocatorException {
        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = new StringBuffer();
        
        try {
        	// NAME, CREATEDBY and CREATEDON are not in the SET list, so a rule keeps its inserted
        	// name and creation stamp.
        	sql.append("UPDATE XMII_ALERT_CLEANUP SET DESCRIPTION = ?, ALERTPATH = ?, OLDERBY = ?, ALERTSTATUS = ?, ALERTSEVERITY = ?, "); 
        	sql.append("ENABLED = ?, MODIFIEDBY = ?, MODIFIEDON = ? WHERE ID = ?");
            
            connection = XMIIDataSource.getConnection();
            statement = connection.prepareStatement(sql.toString());

            statement.setString(1, rule.getDescription());
            statement.setString(2, rule.getAlertPath());
            statement.setLong(3, rule.getOlderBy());
            statement.setShort(4, rule.getAlertStatus().getNumericalValue());
            statement.setShort(5, rule.getAlertSeverity().getNumericalValue());
            // Unlike enable and disable, ENABLED here takes whatever the rule object holds.
            statement.setString(6, rule.isEnabled()?"Y":"N");
            statement.setString(7, rule.getModifiedBy());
            statement.setTimestamp(8, rule.getModifiedOn());
            statement.setLong(9, rule.getId());
            statement.executeUpdate();
    	} finally {
            XMIIDataSource.close(connection, statement);
        }
    }
    
    /**
     * Deletes an existing alert cleanup rule
     * @param ruleId is the id of the rule to be deleted.
     * @throws SQLException
     */
    public static void deleteAlertCleanupRule(long ruleId) throws SQLException, ServiceLocatorException {
        Connection connection = null;
        PreparedStatement statement = null;

        try {
            connection = XMIIDataSource.getConnection();
            // Removes only the row with this ID; an unknown ID deletes nothing and raises no
            // error.
            statement = connection.prepareStatement("DELETE FROM XMII_ALERT_CLEANUP WHERE ID = ?");
            statement.setLong(1, ruleId);
            statement.executeUpdate();
        } finally {
            XMIIDataSource.close(connection, statement);
        }
    }
    
    /**
     * Get the alert path of an existing alert cleanup rule.
     * @param ruleId is the id of the cleanup rule. 
     * @throws SQLException
     */
    public static String getAlertPathOfCleanupRule(long ruleId) throws SQLException, ServiceLocatorException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultset = null;
        String alertPath = null;

        try {
            connection = XMIIDataSource.getConnection();

            statement = connection.prepareStatement("SELECT ALERTPATH FROM XMII_ALERT_CLEANUP WHERE ID = ?");
            statement.setLong(1, ruleId);
            
            resultset = statement.executeQuery();
            
            // If several rows matched, the loop keeps the last path read; null is returned when no
            // rule has the ID.
            while (resultset.next()) {
            	alertPath = resultset.getString(1);
            }
        }  finally {
            XMIIDataSource.close(connection, statement, resultset);
        }

        return alertPath;
    }
    

    /**
     * Retrieves the enabled alert cleanup rules.
     * 
     * @return List of enabled alert cleanup rules.
     * @throws SQLException
     */
    
    public static List<AlertCleanupRule> getEnabledCleanupRules ()
    						throws SQLException, ServiceLocatorException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultset = null;
        List<AlertCleanupRule> cleanUpRules = new ArrayList<AlertCleanupRule>();

        try {
            connection = XMIIDataSource.getConnection();
            // Only the columns needed to apply a rule are read, so enabled, creator and
            // modification fields are not set from the row.
            statement = connection.prepareStatement("SELECT ID, NAME, DESCRIPTION, ALERTPATH, OLDERBY, ALERTSTATUS, ALERTSEVERITY"
        			+ " FROM XMII_ALERT_CLEANUP WHERE ENABLED = ?");
            // Bound to the same Y written by insert, update and enable.
            statement.setString(1, "Y");

            resultset = statement.executeQuery();
            
            while (resultset.next()) {
                AlertCleanupRule rule = new AlertCleanupRule();
                rule.setId(resultset.getLong(1));
                rule.setName(resultset.getString(2));
                rule.setDescription(resultset.getString(3));
                rule.setAlertPath(resultset.getString(4));
                rule.setOlderBy(resultset.getLong(5));
                rule.setAlertStatus(AlertStatus.getEnumValue(resultset.getShort(6)));
                rule.setAlertSeverity(AlertSeverity.getEnumValue(resultset.getShort(7)));
                cleanUpRules.add(rule);
            }
        } finally {
            XMIIDataSource.close(connection, statement, resultset);
        }

        return cleanUpRules;
    }
}
