package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.util.ETCOperations;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ETCDAO {
	private static Logger LOG = new Logger(ETCDAO.class);
	
	/**
	 * Returns fully populated tags of the change list, optionally filtered by operation; an empty
	 * list when nothing matches.
	 */
	public static ArrayList<Tag> getTagDetails(long ChangeListId,String operation) throws SQLException{
		PreparedStatement ps = null;
		Connection con = null;
		ResultSet rs = null;
		ArrayList<Tag> tagList = new ArrayList<Tag>();
		
		try {
			con = XMIIDataSource.getConnection();
			StringBuffer sqlQuery = new StringBuffer();
			sqlQuery.append("SELECT ID,TAGGROUPID,NAME,DESCRIPTION,NAMESPACE,LOCKEDBY,SERVERNAME,TAGALIAS,SERVERNAMESPACE")
					.append(",SRCHKEYWORDS,CREATED,CREATEDBY,MODIFIED,MODIFIEDBY,TAGOPERATION,ISINACTIVE,CATEGORYID,ISCATEGORYSYNC,MAPPINGTYPE,FULL_KPI_PATH,TRX_PATH FROM XMII_TAG WHERE CHANGELISTID = ?");
			
			// The operation filter and its second parameter are added together; a null or empty
			// operation returns all tags of the change list.
			if(!StringUtil.isNullOrEmpty(operation))
				sqlQuery.append(" AND TAGOPERATION = ?");
			
			// Rows come sorted by group ID, highest first.
			sqlQuery.append(" ORDER BY TAGGROUPID DESC");
	
			ps = con.prepareStatement(sqlQuery.toString());
			ps.setLong(1, ChangeListId);
			
			// Must match the check that added the second placeholder, or the bind index and the
			// SQL disagree.
			if(!StringUtil.isNullOrEmpty(operation))
				ps.setString(2,operation );
	
			Tag tag = null;
			rs = ps.executeQuery();
			while (rs.next()) {
				tagList.add(populateTagWithProps(rs));
			}
			
			} catch (ServiceLocatorException e) {
						// The lookup failure becomes an SQLException so callers handle one
						// exception type; only its message is kept.
						throw new SQLException("Unable to connect to datasource, "
								+ e.getMessage());
			} catch (SQLException e) {
						LOG.error("SQLException occurred in getTagDetails", e);
						throw e;
				
			} finally{
						XMIIDataSource.close(con, ps, rs);
			}
		
		return tagList;
	}
	
	/**
	 * Returns the groups of the change list, optionally filtered by operation; an empty list when
	 * nothing matches.
	 */
	public static ArrayList<TagGroup> getTagGroupDetails(long ChangeListId, String operation) throws SQLException{
		PreparedStatement ps = null;
		Connection con = null;
		ResultSet rs = null;
		ArrayList<TagGroup> groupList = new ArrayList<TagGroup>();
		
		try {
			con = XMIIDataSource.getConnection();
			StringBuffer sqlQuery = new StringBuffer();
			
			sqlQuery.append("SELECT ID,PARENTID,NAME,DESCRIPTION,NAMESPACE,LOCKEDBY,CREATED,CREATEDBY,MODIFIED,MODIFIEDBY")
					.append(",CATEGORYID,ISCATEGORYSYNC,TAGGROUPOPERATION,SRCHKEYWORDS,CHANGELISTID,MAPPINGTYPE FROM XMII_TAGGROUP WHERE CHANGELISTID = ?");
			// A null or empty operation returns all groups of the change list.
			if(!StringUtil.isNullOrEmpty(operation))
				sqlQuery.append(" AND TAGGROUPOPERATION = ?");
			
			// Rows come sorted by parent ID, highest first.
			sqlQuery.append(" ORDER BY PARENTID DESC");
	
			ps = con.prepareStatement(sqlQuery.toString());
	
			ps.setLong(1, ChangeListId);
	
			if(!StringUtil.isNullOrEmpty(operation)){
				ps.setString(2,operation );
			}
	
			rs = ps.executeQuery();
			while (rs.next()) {
				groupList.add(populateTagGroup(rs));
			}
		} catch (ServiceLocatorException e) {
						throw new SQLException("Unable to connect to datasource, "
								+ e.getMessage());
		} catch (SQLException e) {
						LOG.error("SQLException occurred in getTagGroupDetails", e);
						throw e;
				
		} finally{
						XMIIDataSource.close(con, ps, rs);
		}
		return groupList;
	}

	/**
	 * Deletes the group, all subgroups and all tags under it, with their properties, node admin
	 * and authorization entries, in one transaction.
	 */
	public static boolean hardDeleteGroup(TagGroup group) throws SQLException {
		
		boolean reset = false;
		Connection conn = null;
		PreparedStatement stmt = null;
		JTAHandler trans = new JTAHandler();
		String namespace = group.getNamespace();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			
			// Properties, property sets and localizations are removed before the group and tag
			// rows, since the lookup inside reads those rows by namespace to find the IDs.
			deletePropertiesAndTranslations(namespace, -1);
			
			stmt = conn
			.prepareStatement("DELETE FROM XMII_TAGGROUP WHERE NAMESPACE like ? OR NAMESPACE =?");
			
			// The pattern "ns/%" matches only descendants, so the second parameter is needed to
			// delete the group row itself; a plain "ns%" would also hit siblings such as "ns2".
			stmt.setString(1, namespace + "/" + "%");
			stmt.setString(2, namespace);
			stmt.executeUpdate();
			stmt.close();
			
			stmt = conn.prepareStatement("DELETE FROM XMII_TAG WHERE NAMESPACE LIKE ?");
			// Tags are removed only under the group's path (namespace + "/"), so every tag below
			// the group at any depth goes, and no tag outside it.
			String tagNameSpaceCondition = namespace + "/" + "%";
			stmt.setString(1, tagNameSpaceCondition);
			stmt.executeUpdate();
			stmt.close();
			NodeAdminDAO.deleteNodeAdmin(group.getId());
			TagGroupAuthorizationDAO.deleteTagGroupAuthorization(group.getId());
			// The result is true only when both search-detail deletions report success; the row
			// deletions above still go ahead either way.
			if(deleteTagGroupSearchDetails(conn, namespace) && deleteTagSearchDetails(conn, tagNameSpaceCondition))
				reset = true;
			
			trans.commit();
			
		} catch (ServiceLocatorException e) {
					reset = false;
					throw new SQLException("Unable to connect to datasource, "
						+ e.getMessage());
		} catch (SQLException t) {
					reset = false;
					// The rollback runs only for SQLException; a failed data source lookup
					// rethrows without it.
					trans.rollback();
					throw t;
		} finally {
					XMIIDataSource.close(conn, stmt);
		}

		return reset;
	}

	/**
	 * Deletes one tag by ID with its properties, property set, localization, dimensions and
	 * virtual transaction parameters.
	 */
	public static boolean hardDeleteTag(Tag tag) throws SQLException	
	{	
		Connection conn = null;
		PreparedStatement stmt = null;
		JTAHandler trans = new JTAHandler();
		ResultSet rs = null;
		long tagId = tag.getId();
		boolean deleted =false;
		
		try {
					trans.begin();
					conn = XMIIDataSource.getConnection();
					stmt = conn.prepareStatement("DELETE FROM XMII_TAG WHERE ID = ?");
					stmt.setLong(1, tagId);
					stmt.executeUpdate();
					stmt.close();
					
					stmt=conn.prepareStatement("DELETE FROM XMII_TAGPROP WHERE TAGID = ? ");
					stmt.setLong(1, tagId);
					stmt.executeUpdate();
					stmt.close();
					
					stmt=conn.prepareStatement("DELETE FROM XMII_TAG_PROPSET WHERE TAGID = ? ");
					stmt.setLong(1, tagId);
					stmt.executeUpdate();
					stmt.close();
					// Localization keys for tags are "Tag:" followed by the ID, e.g. "Tag:42".
					LocalizationManager.delete("Tag:"+tag.getId());
					TagKpiDimDAO.deleteAllDimensions(tag.getId());
					
					VirtualTagTransactionDAO.deleteVirtualTagTransactionParam(tagId);
					
					if(deleteTagSearchDetails(conn, tagId)){
						deleted = true;	
					}
					trans.commit();
				
				} catch (ServiceLocatorException e) {
						deleted = false;
						throw new SQLException("Unable to connect to datasource, "
								+ e.getMessage());
				
		} catch (SQLException t) {
					deleted= false;
					trans.rollback();
					throw t;
		} finally {
					XMIIDataSource.close(conn, stmt, rs);
		}

		return deleted;
	}

	
	
	
	/**
	 * Clears the delete mark, lock and change list of the group, its subgroups and its tags.
	 */
	public static boolean resetDeletedGroup(TagGroup group) throws SQLException {
		
		boolean updated = false;
		Connection conn = null;
		PreparedStatement stmt = null;
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			stmt = conn
			.prepareStatement("UPDATE XMII_TAGGROUP SET TAGGROUPOPERATION=?, LOCKEDBY=?, CHANGELISTID=? WHERE NAMESPACE LIKE ? OR NAMESPACE = ?");

			stmt.setString(1, null);
			stmt.setString(2, null);
			// -1 is the change list value this class writes for rows that belong to no change
			// list.
			stmt.setLong(3, -1);
			// The same descendant pattern plus exact match as in hardDeleteGroup, so the group and
			// every subgroup get cleared.
			stmt.setString(4, group.getNamespace() + "/" + "%");
			stmt.setString(5, group.getNamespace());

			stmt.executeUpdate();
			stmt.close();
			
			stmt = conn
					.prepareStatement("UPDATE XMII_TAG SET TAGOPERATION=?, LOCKEDBY=?, CHANGELISTID=? WHERE NAMESPACE LIKE ?");
			
			stmt.setString(1, null);
			stmt.setString(2, null);
			stmt.setLong(3, -1);
			// Tags match only by the descendant pattern, since no tag has the group's own
			// namespace.
			stmt.setString(4, group.getNamespace() + "/" + "%");
		
			stmt.executeUpdate();
			stmt.close();
			
			updated = true;
			
		} catch (ServiceLocatorException e) {
				updated = false;
				throw new SQLException("Unable to connect to datasource, "
						+ e.getMessage());
		} catch (SQLException t) {
			updated = false;
			trans.rollback();
			throw t;
		} finally {
			XMIIDataSource.close(conn, stmt);
		}

		return updated;
	}

	/**
	 * Clears operation, lock and change list of one tag by ID.
	 */
	public static boolean resetDeletedTag(Tag tag) throws SQLException {	
		Connection conn = null;
		PreparedStatement stmt = null;
		JTAHandler trans = new JTAHandler();
		boolean updated =false;
		
		try {
					trans.begin();
					conn = XMIIDataSource.getConnection();
					stmt = conn.prepareStatement("UPDATE XMII_TAG SET TAGOPERATION=?, LOCKEDBY=?, CHANGELISTID=? WHERE ID=?");
		
					stmt.setString(1, null);
					stmt.setString(2, null);
					stmt.setLong(3, -1);
					stmt.setLong(4, tag.getId());
		
					stmt.executeUpdate();
					stmt.close();
					
					trans.commit();
					updated=true;
				
				} catch (ServiceLocatorException e) {
						updated =false;
						throw new SQLException("Unable to connect to datasource, "
								+ e.getMessage());
				
		} catch (SQLException t) {
					updated = false;
					trans.rollback();
					throw t;
		} finally {
					XMIIDataSource.close(conn, stmt);
		}

		return updated;
	}

	
	
	
	/**
	 * Removes properties, property sets and, where marked, localizations for every tag and group
	 * found by namespace or by change list, in one transaction.
	 */
	private static void deletePropertiesAndTranslations(String namespace , long changeListId) throws SQLException{
				
				Connection conn = null;
				PreparedStatement stmt = null;
				JTAHandler trans = new JTAHandler();
				ResultSet rs = null;
				ArrayList<Tag> tagList=null;
				ArrayList<TagGroup> groupList=null;
				
				try {
							trans.begin();
							conn = XMIIDataSource.getConnection();
							// A null namespace switches the lookup to the change list; otherwise
							// changeListId is not read, which is why callers pass -1 with a
							// namespace.
							if(namespace == null){
								tagList = getTagsList(changeListId);
								groupList = getTagGroupsList(changeListId);
							}
							else{
								tagList = getTagsList(namespace, true);
								groupList = getTagGroupsList(namespace, true);
							}
							
							// Delete all group properties
							
							if(groupList!=null)
							for(TagGroup group : groupList){
									stmt=conn.prepareStatement("DELETE FROM XMII_TG_PROP WHERE TAGGROUPID = ? ");
									stmt.setLong(1, group.getId());
									stmt.executeUpdate();
									stmt.close();
									
									stmt=conn.prepareStatement("DELETE FROM XMII_TG_PSET WHERE TAGGROUPID = ? ");
									stmt.setLong(1, group.getId());
									stmt.executeUpdate();
									stmt.close();
									
									// Group localizations are removed only for groups marked "New"
									// or "Delete"; other groups in the list keep their
									// translations.
									if("New".equals(group.getTagGroupOperation()) || "Delete".equals(group.getTagGroupOperation()))		
										LocalizationManager.delete("Group:"+group.getId());
							}
							
							//Delete all properties of tags
							if(tagList!=null)
							for(Tag tag : tagList){
									stmt=conn.prepareStatement("DELETE FROM XMII_TAGPROP WHERE TAGID = ? ");
									stmt.setLong(1, tag.getId());
									stmt.executeUpdate();
									stmt.close();
									
									stmt=conn.prepareStatement("DELETE FROM XMII_TAG_PROPSET WHERE TAGID = ? ");
									stmt.setLong(1, tag.getId());
									stmt.executeUpdate();
									stmt.close();
									// Dimensions are removed only for tags with no KPI path.
									if(StringUtil.isNullOrEmpty(tag.getKpiPath()))
										TagKpiDimDAO.deleteAllDimensions(tag.getId());
									//Delete localizations of tags that are new or marked for delete
									
									if(tag.getTagOperation().equals("New") || tag.getTagOperation().equals("Delete") )		
										LocalizationManager.delete("Tag:"+tag.getId());
							}
							
							trans.commit();

				} catch (ServiceLocatorException e) {
							throw new SQLException("Unable to connect to datasource, "
							+ e.getMessage());
				
				} catch (SQLException t) {
							trans.rollback();
							throw t;
				} finally {
							XMIIDataSource.close(conn, stmt, rs);
				}
	}
	
	
	/**
	 * Clears operation, lock and change list of every tag and group in the change list, so all of
	 * them leave it as they are.
	 */
	public static boolean updateObjectStatusOnUpdateChange(long changeListId) throws SQLException{
		
		Connection conn = null;
		PreparedStatement stmt = null;
		JTAHandler trans = new JTAHandler();
		boolean updated = false;
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
		
			// Clear operation, lock and change list of all tags and groups in the change list
			stmt = conn
					.prepareStatement("UPDATE XMII_TAG SET TAGOPERATION=?, LOCKEDBY=?, CHANGELISTID=? WHERE CHANGELISTID=?");
			
				stmt.setString(1, null);
				stmt.setString(2, null);
				// -1 sets the rows to no change list; rows already at -1 are untouched, as long as
				// changeListId is not -1 itself.
				stmt.setLong(3, -1);
				stmt.setLong(4, changeListId);
			
			stmt.executeUpdate();
			stmt.close();
			stmt = conn
					.prepareStatement("UPDATE XMII_TAGGROUP SET TAGGROUPOPERATION=?, LOCKEDBY=?, CHANGELISTID=? WHERE CHANGELISTID=?");
				
					stmt.setString(1, null);
					stmt.setString(2, null);
					stmt.setLong(3, -1);
					stmt.setLong(4, changeListId);
				
			stmt.executeUpdate();
			trans.commit();
			updated = true;
			
		} catch (ServiceLocatorException e) {
			updated = false;
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} catch (SQLException t) {
			updated = false;
			trans.rollback();
			throw t;
		} finally {
			XMIIDataSource.close(conn, stmt);
		}
		return updated;
	}
	
	
	/**
	 * Removes every tag and group added as "New" in the change list, together with their
	 * properties and localizations.
	 */
	public static boolean resetAllNewGroupAndTags(long changeListId) throws SQLException {
		boolean reset = false;
		Connection conn = null;
		PreparedStatement stmt = null;
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			
			// Child rows go first, while the "New" rows are still there to be found by change
			// list.
			deletePropertiesAndTranslations(null, changeListId);
			
			stmt = conn
			.prepareStatement("DELETE FROM XMII_TAGGROUP WHERE CHANGELISTID = ? AND TAGGROUPOPERATION = ?");
			
			stmt.setLong(1, changeListId);
			// Only rows added in this change list are deleted; rows with other operations keep
			// their state here.
			stmt.setString(2, "New");
			
			stmt.executeUpdate();
			stmt.close();
			
			stmt = conn.prepareStatement("DELETE FROM XMII_TAG WHERE CHANGELISTID = ? AND TAGOPERATION=?");
			
			stmt.setLong(1, changeListId);
			stmt.setString(2, "New");
			stmt.executeUpdate();
			stmt.close();

			trans.commit();
			
			reset = true;
			
		} catch (ServiceLocatorException e) {
					reset = false;
					throw new SQLException("Unable to connect to datasource, "
						+ e.getMessage());
		} catch (SQLException t) {
					reset = false;
					trans.rollback();
					throw t;
		} finally {
					XMIIDataSource.close(conn, stmt);
		}
		return reset;
	}
	
	
	/**
	 * Takes back the pending delete of every group and tag marked "Delete" in the change list.
	 */
	public static boolean resetAllDeletedGroupAndTags(long changeListId) throws SQLException {
		
		boolean updated = false;
		Connection conn = null;
		PreparedStatement stmt = null;
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			stmt = conn
			.prepareStatement("UPDATE XMII_TAGGROUP SET TAGGROUPOPERATION=?, LOCKEDBY=?, CHANGELISTID=? WHERE CHANGELISTID = ? AND TAGGROUPOPERATION=?");

			stmt.setString(1, null);
			stmt.setString(2, null);
			stmt.setLong(3, -1);
			stmt.setLong(4, changeListId);
			// Only rows marked "Delete" in this change list are restored; -1 as the change list
			// and null lock and operation mark them as in no change list.
			stmt.setString(5, "Delete");
			
			stmt.executeUpdate();
			stmt.close();
			
			stmt = conn
			.prepareStatement("UPDATE XMII_TAG SET TAGOPERATION=?, LOCKEDBY=?, CHANGELISTID=? WHERE CHANGELISTID = ? AND TAGOPERATION=?");

			stmt.setString(1, null);
			stmt.setString(2, null);
			stmt.setLong(3, -1);
			stmt.setLong(4, changeListId);
			stmt.setString(5, "Delete");
			
			stmt.executeUpdate();
			stmt.close();
			updated = true;
			
		} catch (ServiceLocatorException e) {
				updated = false;
				throw new SQLException("Unable to connect to datasource, "
						+ e.getMessage());
		} catch (SQLException t) {
			updated = false;
			trans.rollback();
			throw t;
		} finally {
			XMIIDataSource.close(conn, stmt);
		}

		return updated;
	}
	
	/**
	 * Reads only ID, namespace, description and operation; other fields of the returned tags stay
	 * unset.
	 */
	public static ArrayList<Tag> getTagsList(long changeListId) throws SQLException{
		
		ArrayList<Tag> tagList = new ArrayList<Tag>();
		PreparedStatement ps = null;
		Connection con = null;
		ResultSet rs = null;
		try {
			con = XMIIDataSource.getConnection();
			StringBuffer sqlQuery = new StringBuffer();
			sqlQuery.append("SELECT ID,NAMESPACE, DESCRIPTION, TAGOPERATION FROM XMII_TAG WHERE CHANGELISTID = ?");
	
			ps = con.prepareStatement(sqlQuery.toString());
			ps.setLong(1, changeListId);
	
			rs = ps.executeQuery();
			Tag tag = null;
			while (rs.next()) {
				tag = new Tag(); 
				tag.setId(rs.getLong(1));
				tag.setNamespace(rs.getString(2));
				tag.setDescription(rs.getString(3));
				tag.setTagOperation(rs.getString(4));
				tagList.add(tag);
			}
		} catch (ServiceLocatorException e) {
				throw new SQLException("Unable to connect to datasource, "
						+ e.getMessage());
		} catch (SQLException e) {
				LOG.error("SQLException occurred in getTagDetails", e);
				throw e;
		} finally{
				XMIIDataSource.close(con, ps, rs);
		}
		return tagList;
	}

	/**
	 * Reads only ID, namespace, description and operation; other fields of the returned groups
	 * stay unset.
	 */
	public static ArrayList<TagGroup> getTagGroupsList(long changeListId) throws SQLException{
		
		ArrayList<TagGroup> tagGroupsList = new ArrayList<TagGroup>();
		PreparedStatement ps = null;
		Connection con = null;
		ResultSet rs = null;
		TagGroup group = null;
		
		try {
			con = XMIIDataSource.getConnection();
			StringBuffer sqlQuery = new StringBuffer();
			sqlQuery.append("SELECT ID, NAMESPACE, DESCRIPTION, TAGGROUPOPERATION  FROM XMII_TAGGROUP WHERE CHANGELISTID = ?");
	
			ps = con.prepareStatement(sqlQuery.toString());
			ps.setLong(1, changeListId);
	
			rs = ps.executeQuery();
			while (rs.next()) {
				group = new TagGroup();
				group.setId(rs.getLong(1));
				group.setNamespace(rs.getString(2));
				group.setDescription(rs.getString(3));
				group.setTagGroupOperation(rs.getString(4));
				tagGroupsList.add(group);
			}
		} catch (ServiceLocatorException e) {
				throw new SQLException("Unable to connect to datasource, "
						+ e.getMessage());
		} catch (SQLException e) {
				LOG.error("SQLException occurred in getTagGroupsList", e);
				throw e;
		} finally{
				XMIIDataSource.close(con, ps, rs);
		}
		
		return tagGroupsList;
	}
	
	/**
	 * True only if a group with this ID exists and is marked for delete; a missing group gives
	 * false.
	 */
	public static boolean isParentMarkedForDelete( long parentId) throws SQLException {
				PreparedStatement ps = null;
				Connection con = null;
				ResultSet rs = null;
				boolean parentMarkedForDelete = false;
				try {
		    				con = XMIIDataSource.getConnection();
		    				StringBuffer sqlQuery = new StringBuffer();
		    				sqlQuery.append("SELECT NAME FROM XMII_TAGGROUP WHERE ID = ? AND TAGGROUPOPERATION = ?");
		    				ps = con.prepareStatement(sqlQuery.toString());
		    				ps.setLong(1, parentId);
		    				ps.setString(2, ETCOperations.DELETE.getValue());
		    				rs = ps.executeQuery();
		    				if (rs.next()) {
		    					parentMarkedForDelete = true;
		    				}
				} catch (ServiceLocatorException e) {
		    				throw new SQLException("Unable to connect to datasource, " + e.getMessage());
				} catch (SQLException e) {
		    				LOG.error("SQLException occurred in getTagGroupsList", e);
		    				throw e;
				} finally{
		    			XMIIDataSource.close(con, ps, rs);
				}
				return parentMarkedForDelete;
    }
	
}
