/*
 * Static JDBC helpers for the XMII_ACTREQUEST table: they insert a request row stamped with the
 * current time, list a user's requests newest first, batch-update statuses by request id, and
 * delete old rows in the five end states. Each method gets its own connection from XMIIDataSource
 * and closes it in a finally block. A ServiceLocatorException raised while connecting is logged
 * and rethrown as SQLException, so callers handle one exception type.
 */
package com.sap.xmii.contentmanagement.versionmanagement.dao;

import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.ActivationRequestInfo;
import com.sap.xmii.contentmanagement.versionmanagement.ActivityManager;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContentManagementDAO {

  private static Logger LOG = new Logger(ContentManagementDAO.class);

  public static void insertRequests(long requestId, String status, String username)
    throws SQLException {
    PreparedStatement stmt = null;
    Connection conn = null;

    // The time is taken before the connection is opened, so ENTRYDATE is the JVM clock at call
    // time, not the database clock.
    Timestamp now = new Timestamp((new Date()).getTime());

    try {
      conn = XMIIDataSource.getConnection();

      String statement =
        "INSERT INTO XMII_ACTREQUEST (REQUESTID, STATUS, USERNAME, ENTRYDATE) " +
          "VALUES(?, ?, ?, ?)";
      stmt = conn.prepareStatement(statement);

      // Bind values
      stmt.setLong(1, requestId); // Request Id
      stmt.setString(2, status); // Request status
      stmt.setString(3, username); // Username
      stmt.setTimestamp(4, now); // Entry date

      stmt.executeUpdate();
    } catch (ServiceLocatorException e) {
      LOG.error("Unable to connect to datasource, ", e);
      // Only the cause's localized message is carried into the new SQLException; the full cause is
      // in the log entry above.
      throw new SQLException(
        "Unable to connect to datasource, " + e.getLocalizedMessage());
    } finally {
      // conn and stmt may still be null here if getConnection threw before they were assigned.
      XMIIDataSource.close(conn, stmt);
    }
  }

  public static List<ActivationRequestInfo> getActivationRequests(String username)
    throws SQLException {
    List<ActivationRequestInfo> requestList = new ArrayList<ActivationRequestInfo>();

    Connection con = null;
    PreparedStatement st = null;
    ResultSet rs = null;
    try {
      con = XMIIDataSource.getConnection();

      // Rows are sorted by ENTRYDATE descending, so index 0 of the returned list is the user's
      // most recent request.
      StringBuffer sql =
        new StringBuffer("SELECT REQUESTID, STATUS, ENTRYDATE").append(
          " FROM XMII_ACTREQUEST WHERE USERNAME = ?").append(
          " ORDER BY ENTRYDATE DESC");
      st = con.prepareStatement(sql.toString());

      st.setString(1, username);
      rs = st.executeQuery();

      while (rs.next()) {
        // ENTRYDATE is selected but not read; only id and status go into each
        // ActivationRequestInfo.
        long requestId = rs.getLong(1);
        String requestStatus = rs.getString(2);

        ActivationRequestInfo info =
            new ActivationRequestInfo(requestId, requestStatus);
        requestList.add(info);
      }
    } catch (ServiceLocatorException e) {
      LOG.error("Unable to connect to datasource, ", e);
      throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
    } finally {
      XMIIDataSource.close(con, st, rs);
    }

    // A user with no rows gets an empty list, not null.
    return requestList;
  }

  public static void updateRequests(List<ActivationRequestInfo> requestList)
    throws SQLException {
    PreparedStatement stmt = null;
    Connection conn = null;

    try {
      conn = XMIIDataSource.getConnection();

      String statement =
        "UPDATE XMII_ACTREQUEST SET STATUS = ? WHERE REQUESTID = ? ";
      stmt = conn.prepareStatement(statement);

      // Each element adds one batch entry with the same two parameter slots rebound; an empty list
      // adds nothing before executeBatch.
      for (int i = 0; i < requestList.size(); i++) {
        ActivationRequestInfo info = requestList.get(i);

        stmt.setString(1, info.getStatus()); // Request status
        stmt.setLong(2, info.getRequestId()); // Request Id

        stmt.addBatch();
      }

      // All status updates go out in one batch; a request id with no matching row updates zero
      // rows without error.
      stmt.executeBatch();
    } catch (ServiceLocatorException e) {
      LOG.error("Unable to connect to datasource, ", e);
      throw new SQLException(
        "Unable to connect to datasource, " + e.getLocalizedMessage());
    } finally {
      XMIIDataSource.close(conn, stmt);
    }
  }

  /**
   * Deletes finished activation requests entered before the given time.
   *
   * @param time
   * @throws SQLException
   */
  public static final void deleteActivationIDsByTime(Timestamp time)
    throws SQLException {
    Connection conn = null;
    PreparedStatement stmt = null;

    try {
      conn = XMIIDataSource.getConnection();

      // Rows must be strictly older than time and in one of the five listed states; rows in any
      // other state are kept, whatever their age.
      stmt =
          conn.prepareStatement("DELETE FROM XMII_ACTREQUEST WHERE ENTRYDATE < ? " +
            "AND (STATUS = ? OR STATUS = ? OR STATUS = ? OR STATUS = ? OR STATUS = ?)");

      stmt.setTimestamp(1, time);
      stmt.setString(2, ActivityManager.ABORTED);
      stmt.setString(3, ActivityManager.CANCELLED);
      stmt.setString(4, ActivityManager.FAILED);
      stmt.setString(5, ActivityManager.INVALID);
      stmt.setString(6, ActivityManager.SUCCEEDED);

      stmt.executeUpdate();
    } catch (ServiceLocatorException e) {
      LOG.error("Unable to connect to datasource, ", e);
      throw new SQLException(
        "Unable to connect to datasource, " + e.getLocalizedMessage());
    } finally {
      XMIIDataSource.close(conn, stmt);
    }
  }
}
