/*
 * Renames role references in stored security data, either from pairs of old and new role names or,
 * for content maps, by converting each stored role name. The three SQL methods share one pattern:
 * get a connection, prepare one UPDATE, run it once per pair, then release the connection and
 * statement in finally. Failure to look up the data source is reported as SQLException.
 */
package com.sap.xmii.migration;

import com.sap.xmii.Illuminator.system.ContentMap;
import com.sap.xmii.Illuminator.system.ContentMapManager;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DBRoleNameMigrator {
  private static final Logger LOG = new Logger(DBRoleNameMigrator.class);

  /**
   * Converts the mapping of Roles to Server permissions
   * 
   * @param mapping
   * @throws SQLException
   */
  public static void convertServerPermissionMapping(String[][] mapping)
      throws SQLException {

    Connection conn = null;
    PreparedStatement pstmt = null;

    try {
      conn = XMIIDataSource.getConnection();
      pstmt = conn
          .prepareStatement("UPDATE XMII_SERVERPRMMAP SET Rolename = ? WHERE Rolename = ?");

      // Each row is {oldName, newName}: index 1 is the new value and index 0 selects rows, so
      // {"A","B"} turns A into B. Pairs run one by one in array order, so {"A","B"},{"B","C"}
      // leaves former A rows as C. A row shorter than two elements throws
      // ArrayIndexOutOfBoundsException.
      for (int i = 0; i < mapping.length; i++) {
        pstmt.setString(1, mapping[i][1]);
        pstmt.setString(2, mapping[i][0]);
        pstmt.executeUpdate();
      }
      pstmt.close();

    } catch (ServiceLocatorException e) {
      // Only the message of the lookup failure is kept, so callers deal with SQLException alone.
      throw new SQLException("Unable to connect to datasource, "
          + e.getMessage());
    } finally {
      // Runs after success or failure, so the connection is released even when an update throws.
      XMIIDataSource.close(conn, pstmt);
    }
  }

  public static void convertProfileMappings(String[][] mapping)
      throws SQLException {

    Connection conn = null;
    PreparedStatement pstmt = null;

    try {
      conn = XMIIDataSource.getConnection();
      pstmt = conn
          .prepareStatement("UPDATE XMII_PROFILES SET Name = ? WHERE Name = ? AND ProfileType = ?");

      for (int i = 0; i < mapping.length; i++) {
        pstmt.setString(1, mapping[i][1]);
        pstmt.setString(2, mapping[i][0]);
        // Only profiles of type ROLE are renamed; other profiles with the same name stay
        // unchanged.
        pstmt.setString(3, "ROLE");
        pstmt.executeUpdate();
      }
      pstmt.close();

    } catch (ServiceLocatorException e) {
      throw new SQLException("Unable to connect to datasource, "
          + e.getMessage());
    } finally {
      XMIIDataSource.close(conn, pstmt);
    }
  }

  public static void convertCustomAttributeMappings(String[][] mapping)
      throws SQLException {

    Connection conn = null;
    PreparedStatement pstmt = null;

    try {
      conn = XMIIDataSource.getConnection();
      pstmt = conn
          .prepareStatement("UPDATE XMII_CSTMATTRIBMAP SET ObjectName = ? WHERE ObjectName = ? AND ObjectType = ?");

      for (int i = 0; i < mapping.length; i++) {
        pstmt.setString(1, mapping[i][1]);
        pstmt.setString(2, mapping[i][0]);
        // Only rows whose ObjectType is 1 are renamed.
        pstmt.setInt(3, 1);
        pstmt.executeUpdate();
      }
      pstmt.close();

    } catch (ServiceLocatorException e) {
      throw new SQLException("Unable to connect to datasource, "
          + e.getMessage());
    } finally {
      XMIIDataSource.close(conn, pstmt);
    }
  }
  
    
  @SuppressWarnings("unchecked")
  public static void convertContentMapMappings()
      throws SQLException {

    // Every content map is written back through ContentMapManager, even when none of its roles
    // changed.
    ContentMap[] cmaps = ContentMapManager.list();
    for (int i = 0; i < cmaps.length; i++) {
      ContentMap cmap = cmaps[i];
      List<String> roles = new ArrayList<String>(Arrays.asList(cmap.getRoles()));
      // Each role is replaced in place by its converted name, keeping order and count.
      for (int r = 0; r < roles.size(); r++) {
        String roleName = roles.get(r);
        roles.set(r, MigrationUtils.convertRoleName(roleName));
      }
      cmap.setRoles(roles.toArray(new String[0]));
      ContentMapManager.update(cmap);
    }
  }
}
