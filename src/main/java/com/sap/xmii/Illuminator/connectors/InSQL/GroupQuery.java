package com.sap.xmii.Illuminator.connectors.InSQL;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.server.TagListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/** This class defines the query for retrieving the Group List from the InSQL database: the groups
 *  (namespaces) below the Group parameter, with their parent. Without a group it lists the public
 *  and the private tree; a group path is searched in the tree it starts with, as TagQuery does,
 *  and its last segment names the parent whose children are listed.
 */
public final class GroupQuery extends Query implements IRequestProcessor
{
   public GroupQuery(InSQL insql) {
      super(insql);
   }

   /** Main driver method for retrieving & processing data from the database
    */
   public void processRequest(QueryData data) {
      TagListProcessor TP = new TagListProcessor(data);
      String sGroup = insql.getParameters().getGroup();
      if (sGroup == null) {
         TP.processData(new String[] {Parameters.PUBLIC_GROUP_INDICATOR, Parameters.PRIVATE_GROUP_INDICATOR},
               new String[] {"", ""}, processMetaData());
         return;
      }

      String sTable = sGroup.startsWith(Parameters.PUBLIC_GROUP_INDICATOR) ? "publicnamespace" : "privatenamespace";
      String sParent = sGroup.substring(sGroup.lastIndexOf("/") + 1);
      boolean bTop = sGroup.equals(Parameters.PUBLIC_GROUP_INDICATOR) || sGroup.equals(Parameters.PRIVATE_GROUP_INDICATOR);
      // The top groups of a tree are those whose parent is no group of the tree.
      String sQuery = bTop
            ? "SELECT c.name FROM " + sTable + " c WHERE NOT EXISTS (SELECT 1 FROM " + sTable + " e WHERE e.namekey = c.parentkey) ORDER BY c.name"
            : "SELECT c.name FROM " + sTable + " c, " + sTable + " e WHERE c.parentkey = e.namekey AND e.name = ? ORDER BY c.name";

      Connection connection = getConnector().getConnection();
      PreparedStatement stmt = null;
      List<String> names = new ArrayList<String>();
      try {
         stmt = connection.prepareStatement(sQuery);
         if (!bTop) {
            stmt.setString(1, sParent);
         }
         ResultSet rs = stmt.executeQuery();
         while (rs.next()) {
            names.add(rs.getString(1));
         }
         rs.close();
      } catch (SQLException ex) {
         ErrorHandler.handleError(this, ex);
      } finally {
         try {
            if (stmt != null) {
               stmt.close();
            }
         } catch (SQLException ex) {
            LOG.debug(ex);
         }
      }
      String[] parents = new String[names.size()];
      for (int i = 0; i < parents.length; i++) {
         parents[i] = sParent;
      }
      TP.processData(names.toArray(new String[names.size()]), parents, processMetaData());
   }

   /** MetaData creation for consumer: the group and its parent.
    */
   public MetaData[] processMetaData() {
      return MetaDataGenerator.generate(new String[] {"GroupName", "ParentGroupName"}, new int[] {Types.CHAR, Types.CHAR});
   }
}
