package com.sap.xmii.cost.dao;

import com.sap.xmii.cost.CostRule;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access for XMII_COST_RULE rows; methods taking a Connection leave it open for the caller.
 */
public class CostRuleDAO {
  private static Logger LOG = new Logger(CostRuleDAO.class, LogCategory.COST);

  /**
   * Create Cost Rule and return its new Id
   *
   * @param conn
   * @param costRule
   * @return
   * @throws SQLException
   */
  public static long createCostRule(Connection conn, CostRule costRule) throws SQLException {
    PreparedStatement pStmt = null;
    try {
      pStmt = createCostRuleQuery(conn);
      // The id is drawn after the statement is prepared and is returned whatever update count the
      // insert reports.
      long costRuleId = SequenceDAO.next(conn, SequenceDAO.COSTRULEID_SEQUENCE);
      pStmt = setCostRuleParameter(costRule, pStmt, costRuleId);
      long count = pStmt.executeUpdate();
      return costRuleId;
    } catch (SQLException e) {
      LOG.error(e.getMessage(), e);
      throw e;
    } finally {
      XMIIDataSource.close(null, pStmt);
    }
  }

  /**
   * Get Cost Rules by Cost Date Id
   * 
   * @param cDateId
   * @return
   * @throws SQLException
   */
  public static List<CostRule> getCostRulesByCostDateId(long cDateId) throws SQLException {
    Connection connection = null;
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    List<CostRule> crList = new ArrayList<CostRule>();
    try {
      connection = XMIIDataSource.getConnection();
      // Column order must match the fixed indexes read in wrapCostRule; LASTHOUR is read into the
      // toHour field.
      String sql = "select ID, DATEID, FROMHOUR, LASTHOUR, PRICE from XMII_COST_RULE where DATEID = ? ";
      pStmt = connection.prepareStatement(sql);
      pStmt.setLong(1, cDateId);
      rs = pStmt.executeQuery();
      while (rs.next()) {
        crList.add(wrapCostRule(rs));
      }
    } catch (SQLException e) {
      LOG.error(e.getMessage(), e);
      throw e;
    } catch (Exception e) {
      LOG.error(e.getMessage(), e);
      throw new SQLException(e.getMessage());
    } finally {
      // Closes the connection too, since this method obtained it itself.
      XMIIDataSource.close(connection, pStmt, rs);
    }
    return crList;
  }

  /**
   * Delete Cost Rule By Cost Date Id
   * 
   * @param conn
   * @param cDateId
   * @return
   * @throws SQLException
   */
  public static long deleteCostRuleByCostDateId(Connection conn, long cDateId) throws SQLException {
    PreparedStatement pStmt = null;
    long count;
    try {
      final String query = "DELETE FROM " + "XMII_COST_RULE WHERE DATEID = ?";
      pStmt = conn.prepareStatement(query);
      pStmt.setLong(1, cDateId);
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
   * Delete Cost Rule By Cost Rule Id
   * 
   * @param conn
   * @param crId
   * @return
   * @throws SQLException
   */
  public static long deleteCostRuleById(Connection conn, long crId) throws SQLException {
    PreparedStatement pStmt = null;
    long count;
    try {
      final String query = "DELETE FROM " + "XMII_COST_RULE WHERE ID = ?";
      pStmt = conn.prepareStatement(query);
      pStmt.setLong(1, crId);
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
   * Wraps the values returned from ResultSet and return Cost Rule
   * 
   * @param rs
   * @return
   * @throws SQLException
   */
  public static CostRule wrapCostRule(ResultSet rs) throws SQLException {
    // An offset of 0 means columns are read from index 1; it must match the select list order ID,
    // DATEID, FROMHOUR, LASTHOUR, PRICE.
    final int count = 0;
    final CostRule cr = new CostRule();
    cr.setId(rs.getLong(1 + count));
    cr.setDateId(rs.getLong(2 + count));
    cr.setFromHour(rs.getInt(3 + count));
    cr.setToHour(rs.getInt(4 + count));
    cr.setPrice(rs.getBigDecimal(5 + count));
    return cr;
  }

  /**
   * Create Cost Rule Query
   * 
   * @param conn
   * @return
   * @throws SQLException
   */
  public static PreparedStatement createCostRuleQuery(Connection conn) throws SQLException {
    PreparedStatement pStmt = null;
    // The five placeholders line up with the indexes set in setCostRuleParameter, with toHour
    // stored in LASTHOUR.
    final String query = "INSERT INTO "
        + "XMII_COST_RULE (ID, DATEID, FROMHOUR, LASTHOUR, PRICE) " + "VALUES (?, ?, ?, ?, ?)";
    pStmt = conn.prepareStatement(query);
    return pStmt;
  }

  /**
   * Set Cost Rule Query parameters
   *
   * @param costRule
   * @param pStmt
   * @param costRuleId
   * @return
   * @throws SQLException
   */
  public static PreparedStatement setCostRuleParameter(CostRule costRule, PreparedStatement pStmt,
      long costRuleId) throws SQLException {
    pStmt.setLong(1, costRuleId);
    pStmt.setLong(2, costRule.getDateId());
    pStmt.setInt(3, costRule.getFromHour());
    pStmt.setInt(4, costRule.getToHour());
    pStmt.setBigDecimal(5, costRule.getPrice());
    return pStmt;
  }
}
