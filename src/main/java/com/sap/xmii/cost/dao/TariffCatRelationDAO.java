/*
 * Manages rows of XMII_TARIFF_CAT, each linking an ID to a CATINFOID and a TARIFFID, through
 * static JDBC methods. Insert, update and delete methods run on a Connection supplied by the
 * caller and close only their own statement, so committing and closing the connection stay with
 * the caller. The two lookup methods open, use and close their own connection. An insert prepares
 * its statement with createTariffCatRelationQuery, draws an ID from the sequence and binds it with
 * setTariffCatRelationParameter. Lookups turn each result row into an object through
 * wrapTariffCatRelation. SQLExceptions are logged and rethrown.
 */
package com.sap.xmii.cost.dao;

import com.sap.xmii.cost.TariffCatRelation;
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

public class TariffCatRelationDAO {
  private static Logger LOG = new Logger(TariffCatRelationDAO.class, LogCategory.COST);

  /**
   * Create Tariff Cat Relation and return its new Id
   *
   * @param conn
   * @param tcr
   * @return
   * @throws SQLException
   */
  public static long createTariffCatRelation(Connection conn, TariffCatRelation tcr)
      throws SQLException {
    PreparedStatement pStmt = null;
    try {
      pStmt = createTariffCatRelationQuery(conn);
      // The ID is taken from the sequence on the caller's connection before the insert runs, so
      // the row is written with a known key.
      long tcrId = SequenceDAO.next(conn, SequenceDAO.TARIFFCATRELATIONID_SEQUENCE);
      pStmt = setTariffCatRelationParameter(tcr, pStmt, tcrId);
      long count = pStmt.executeUpdate();
      // Returns the generated ID rather than the row count, so callers can refer to the new
      // relation.
      return tcrId;
    } catch (SQLException e) {
      LOG.error(e.getMessage(), e);
      throw e;
    } finally {
      XMIIDataSource.close(null, pStmt);
    }
  }

  /**
   * Get Tariff Cat Relations by Tariff Id
   *
   * @param tariffId
   * @return
   * @throws SQLException
   */
  public static List<TariffCatRelation> getTariffCatRelationTariffId(long tariffId)
      throws SQLException {
    Connection connection = null;
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    // The list starts empty and is returned empty when no row has this tariff id.
    List<TariffCatRelation> tcrList = new ArrayList<TariffCatRelation>();
    try {
      connection = XMIIDataSource.getConnection();
      String sql = "select ID, CATINFOID, TARIFFID "
          + "from XMII_TARIFF_CAT where TARIFFID = ? ";
      pStmt = connection.prepareStatement(sql);
      pStmt.setLong(1, tariffId);
      rs = pStmt.executeQuery();
      // Each row becomes one object; the SELECT column order ID, CATINFOID, TARIFFID must match
      // the positions read by wrapTariffCatRelation.
      while (rs.next()) {
        tcrList.add(wrapTariffCatRelation(rs));
      }
    } catch (SQLException e) {
      LOG.error(e.getMessage(), e);
      throw e;
    } catch (Exception e) {
      LOG.error(e.getMessage(), e);
      // Any other exception is logged and rethrown as an SQLException carrying only its message.
      throw new SQLException(e.getMessage());
    } finally {
      // Closes the connection this method opened, along with the statement and result set.
      XMIIDataSource.close(connection, pStmt, rs);
    }
    return tcrList;
  }

  /**
   * Returns every relation whose CATINFOID equals the given id, in the order the database returns
   * them, using its own connection; an empty list means no match.
   */
  public static List<TariffCatRelation> getTariffCatRelationCatPatternId(long catPatternId)
      throws SQLException {
    Connection connection = null;
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    List<TariffCatRelation> tcrList = new ArrayList<TariffCatRelation>();
    try {
      connection = XMIIDataSource.getConnection();
      String sql = "select ID, CATINFOID, TARIFFID "
          + "from XMII_TARIFF_CAT where CATINFOID = ? ";
      pStmt = connection.prepareStatement(sql);
      pStmt.setLong(1, catPatternId);
      rs = pStmt.executeQuery();
      while (rs.next()) {
        tcrList.add(wrapTariffCatRelation(rs));
      }
    } catch (SQLException e) {
      LOG.error(e.getMessage(), e);
      throw e;
    } catch (Exception e) {
      LOG.error(e.getMessage(), e);
      throw new SQLException(e.getMessage());
    } finally {
      XMIIDataSource.close(connection, pStmt, rs);
    }
    return tcrList;
  }

  /**
   * Delete Tariff Cat Relation By Id
   * 
   * @param conn
   * @param tcrId
   * @return
   * @throws SQLException
   */
  public static long deleteTariffCatRelationById(Connection conn, long tcrId) throws SQLException {
    PreparedStatement pStmt = null;
    long count;
    try {
      final String query = "DELETE FROM " + "XMII_TARIFF_CAT WHERE ID = ?";
      pStmt = conn.prepareStatement(query);
      pStmt.setLong(1, tcrId);

      count = pStmt.executeUpdate();
    } catch (SQLException e) {
      LOG.error(e.getMessage(), e);
      throw e;
    } finally {
      // Null keeps the caller's connection open, and only the statement is closed.
      XMIIDataSource.close(null, pStmt);
    }
    return count;
  }

  /**
   * Delete Tariff Cat Relation By Tariff Id
   * 
   * @param conn
   * @param tariffId
   * @return
   * @throws SQLException
   */
  public static long deleteTariffCatRelationByTariffId(Connection conn, long tariffId)
      throws SQLException {
    PreparedStatement pStmt = null;
    long count;
    try {
      final String query = "DELETE FROM " + "XMII_TARIFF_CAT WHERE TARIFFID = ?";
      pStmt = conn.prepareStatement(query);
      pStmt.setLong(1, tariffId);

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
   * Deletes every relation row whose CATINFOID matches and returns how many rows were removed,
   * which is 0 when none match.
   */
  public static long deleteTariffCatRelationByCatPatternId(Connection conn, long catPatternId)
      throws SQLException {
    PreparedStatement pStmt = null;
    long count;
    try {
      final String query = "DELETE FROM " + "XMII_TARIFF_CAT WHERE CATINFOID = ?";
      pStmt = conn.prepareStatement(query);
      pStmt.setLong(1, catPatternId);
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
   * Overwrites CATINFOID and TARIFFID of the row whose ID equals getId and returns the number of
   * rows changed, which is 0 if no row has that ID; the ID itself is never changed.
   */
  public static long updateTariffCatRelation(Connection conn, TariffCatRelation tcr)
      throws SQLException {
    PreparedStatement pStmt = null;
    int count = 0;
    try {
      String query = "UPDATE XMII_TARIFF_CAT SET CATINFOID = ?, " + "TARIFFID = ? WHERE ID = ?";
      pStmt = conn.prepareStatement(query);
      pStmt.setLong(1, tcr.getCatInfoId());
      pStmt.setLong(2, tcr.getTariffId());
      pStmt.setLong(3, tcr.getId());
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
   * Create Tariff Cat Relation Query
   *
   * @param conn
   * @return
   * @throws SQLException
   */
  public static PreparedStatement createTariffCatRelationQuery(Connection conn)
      throws SQLException {
    PreparedStatement pStmt = null;
    final String query = "INSERT INTO "
        + "XMII_TARIFF_CAT (ID, CATINFOID, TARIFFID) " + "VALUES (?, ?, ?)";
    // The returned statement is still open and must be closed by the caller, as
    // createTariffCatRelation does in its finally block.
    pStmt = conn.prepareStatement(query);
    return pStmt;
  }

  /**
   * Set Tariff Cat Relation Query parameters
   *
   * @param tcr
   * @param pStmt
   * @param tcrId
   * @return
   * @throws SQLException
   */
  public static PreparedStatement setTariffCatRelationParameter(TariffCatRelation tcr,
      PreparedStatement pStmt, long tcrId) throws SQLException {
    // Positions 1 to 3 follow the INSERT column list ID, CATINFOID, TARIFFID.
    pStmt.setLong(1, tcrId);
    pStmt.setLong(2, tcr.getCatInfoId());
    pStmt.setLong(3, tcr.getTariffId());
    return pStmt;
  }

  /**
   * Wraps the values returned from ResultSet and return Tariff Cat Relation
   * 
   * @param rs
   * @return
   * @throws SQLException
   */
  public static TariffCatRelation wrapTariffCatRelation(ResultSet rs) throws SQLException {
    int count = 0;
    final TariffCatRelation tcr = new TariffCatRelation();
    // The counter is incremented before each read, so columns 1, 2 and 3 go in turn into ID,
    // CATINFOID and TARIFFID.
    count++;
    tcr.setId(rs.getLong(count));
    count++;
    tcr.setCatInfoId(rs.getLong(count));
    count++;
    tcr.setTariffId(rs.getLong(count));
    return tcr;
  }
}
