/*
 * Writes, deletes and reads rows of the XMII_COST_DET table through static JDBC methods. Methods
 * that take a Connection use the caller's connection and close only the statement they prepared,
 * so committing and closing the connection stay with the caller. getCostUOMByCategoryName opens
 * and closes its own connection. Inserts follow a fixed order: createCostDetQuery prepares the
 * INSERT once, then for each record an ID is drawn from the sequence and setCostDetParameters
 * binds the eleven placeholders. SQLExceptions are logged and rethrown unchanged.
 */
package com.sap.xmii.cost.dao;

import com.sap.xmii.cost.CostDet;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.mdo.dao.MDODBUtils;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class CostDetDAO {
  private static Logger LOG = new Logger(CostDetDAO.class);

  /**
   * Create Cost Details, batched when the connection supports it
   *
   * @param conn
   * @param cdtList
   * @return
   * @throws SQLException
   */
  public static int createCostDets(Connection conn, List<CostDet> cdtList)
      throws SQLException {
    // Counts the records bound and sent, one per list entry, not the row counts reported by the
    // driver.
    int count = 0;
    boolean batchProcessing = true;
    PreparedStatement pStmt = null;
    try {
      // When batching is supported, rows are queued with addBatch and sent in one executeBatch
      // after the loop; otherwise each row is written as soon as it is bound.
      batchProcessing = MDODBUtils.checkIfConnectionSupportsBatchUpdates(conn);
      pStmt = createCostDetQuery(conn);

      for (CostDet cdt : cdtList) {
        // A fresh ID is drawn from the sequence on the same connection for every record, so three
        // records use three sequence values.
        long cdtId = SequenceDAO.next(conn, SequenceDAO.COSTDETID_SEQUENCE);
        // Rebinds all eleven parameters on the one shared statement, overwriting the previous
        // record's values before this one is queued or executed.
        pStmt = setCostDetParameters(cdt, pStmt, cdtId);
        if (batchProcessing)
          pStmt.addBatch();
        else
          pStmt.executeUpdate();
        count++;
      }
      if (batchProcessing)
        pStmt.executeBatch();
    } catch (SQLException e) {
      LOG.error(e.getMessage(), e);
      throw e;
    } finally {
      // Passing null leaves the caller's connection open, so only the statement is closed.
      XMIIDataSource.close(null, pStmt);
    }
    return count;
  }

  /**
   * Delete Cost Detail By Cost Category Id and Tariff Id
   * 
   * @param conn
   * @param costcatId
   * @param tariffId
   * @return
   * @throws SQLException
   */
  public static long deleteCostDetByCostCatIdAndTariffId(Connection conn, long costcatId,
      long tariffId) throws SQLException {
    PreparedStatement pStmt = null;
    int count;
    try {
      final String query = "DELETE FROM "
          + "XMII_COST_DET WHERE CATINFOID = ? AND COSTID = ?";
      pStmt = conn.prepareStatement(query);

      pStmt.setLong(1, costcatId);
      // The tariff id is matched against COSTID, so only rows whose CATINFOID and COSTID both
      // match are deleted; the int row count is widened to long on return.
      pStmt.setLong(2, tariffId);

      count = pStmt.executeUpdate();
    } catch (SQLException e) {
      LOG.error(e.getMessage(), e);
      throw e;
    } finally {
      XMIIDataSource.close(null, pStmt);
    }
    return count;
  }

  /**
   * Delete Cost Detail By Cost Date Id
   * 
   * @param conn
   * @param dateId
   * @return
   * @throws SQLException
   */
  public static long deleteCostDetByCostDateId(Connection conn, long dateId) throws SQLException {
    PreparedStatement pStmt = null;
    int count;
    try {
      final String query = "DELETE FROM "
          + "XMII_COST_DET WHERE  DATEID = ?";
      pStmt = conn.prepareStatement(query);

      pStmt.setLong(1, dateId);

      count = pStmt.executeUpdate();
    } catch (SQLException e) {
      LOG.error(e.getMessage(), e);
      throw e;
    } finally {
      XMIIDataSource.close(null, pStmt);
    }
    return count;
  }

  /**
   * Delete Cost Detail By Cost Category Id
   * 
   * @param conn
   * @param costcatId
   * @return
   * @throws SQLException
   */
  public static long deleteCostDetByCostCatId(Connection conn, long costcatId)
      throws SQLException {
    PreparedStatement pStmt = null;
    int count;
    try {
      final String query = "DELETE FROM "
          + "XMII_COST_DET WHERE  CATINFOID = ?";
      pStmt = conn.prepareStatement(query);
      pStmt.setLong(1, costcatId);
      count = pStmt.executeUpdate();
    } catch (SQLException e) {
      LOG.error(e.getMessage(), e);
      throw e;
    } finally {
      XMIIDataSource.close(null, pStmt);
    }
    return count;
  }

  /**
   * Create Cost Detail Query
   * 
   * @param conn
   * @return
   * @throws SQLException
   */
  public static PreparedStatement createCostDetQuery(Connection conn) throws SQLException {
    PreparedStatement pStmt = null;
    final String query = "INSERT INTO XMII_COST_DET "
        + "(ID, COSTID, DATEID, CATEGORYID, CATEGORYNAME, "
        + "UOM, HOURID, PRICE, RULENAME, EUOM, CATINFOID)" + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    // Returns an open statement that the caller owns and must close, as createCostDets does in its
    // finally block.
    pStmt = conn.prepareStatement(query);
    return pStmt;
  }

  /**
   * Set Cost Detail Query parameters
   * 
   * @param cdt
   * @param pStmt
   * @param cdtId
   * @return
   * @throws SQLException
   */
  public static PreparedStatement setCostDetParameters(CostDet cdt, PreparedStatement pStmt,
      long cdtId) throws SQLException {
    // Positions follow the column list in createCostDetQuery: ID, COSTID, DATEID, CATEGORYID,
    // CATEGORYNAME, UOM, HOURID, PRICE, RULENAME, EUOM, CATINFOID, so changing either list means
    // changing both.
    pStmt.setLong(1, cdtId);
    pStmt.setLong(2, cdt.getCostId());
    pStmt.setLong(3, cdt.getDateId());
    pStmt.setLong(4, cdt.getCategoryId());
    pStmt.setString(5, cdt.getCategoryName());
    pStmt.setString(6, cdt.getUom());
    pStmt.setLong(7, cdt.getHourId());
    pStmt.setBigDecimal(8, cdt.getPrice());
    pStmt.setString(9, cdt.getRuleName());
    pStmt.setString(10, cdt.getEUOM());
    pStmt.setLong(11, cdt.getCostCatId());
    return pStmt;
  }

  /**
   * Get the Cost UOM By Category Name
   * 
   * @param categoryName
   * @param patternName
   * @return
   * @throws SQLException
   */
  public static String[] getCostUOMByCategoryName(String categoryName, String patternName)
      throws SQLException {
    Connection connection = null;
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    // Index 0 holds UOM and index 1 holds EUOM; if no row matches, both stay null and the array is
    // still returned.
    String[] costUOM = new String[2];
    try {
      connection = XMIIDataSource.getConnection();
      String sql = "SELECT "
          + "DISTINCT UOM, EUOM FROM XMII_COST_DET "
          + "WHERE CATEGORYNAME = ? AND RULENAME = ?";
      pStmt = connection.prepareStatement(sql);
      pStmt.setString(1, categoryName);
      pStmt.setString(2, patternName);
      rs = pStmt.executeQuery();
      // Only the first distinct pair is read; any further pairs for the same category and rule
      // name are ignored.
      if (rs.next()) {
        costUOM[0] = rs.getString(1);
        costUOM[1] = rs.getString(2);
      }
    } catch (SQLException e) {
      LOG.error(e.getMessage(), e);
      throw e;
    } catch (ServiceLocatorException e) {
      LOG.error(e.getMessage(), e);
      // A failed connection lookup is rethrown as an SQLException carrying only the message, so
      // callers deal with a single exception type.
      throw new SQLException(e.getMessage());
    } finally {
      // This method owns its connection, so it closes the connection together with the statement
      // and result set.
      XMIIDataSource.close(connection, pStmt, rs);
    }
    return costUOM;
  }

}
