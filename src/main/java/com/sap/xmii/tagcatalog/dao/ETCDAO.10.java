package com.sap.xmii.tagcatalog.dao;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.ChangeList;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.util.ETCOperations;
import com.sap.xmii.tagcatalog.util.ETCTagPropertyType;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ETCDAO {

    private static Logger LOG = new Logger(ETCDAO.class);

	/**
	 * Check if a tag group with the specified namespace already exists
	 * @param tagGroupNewNameSpace
	 * @return boolean
	 * @throws SQLException
	 */
	public static boolean isTagGroupDuplicate(String tagGroupNewNameSpace) throws SQLException, ETCValidationException {

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			String sqlQuery = "SELECT NAME FROM XMII_TAGGROUP WHERE NAMESPACE=?";
			stmt = conn.prepareStatement(sqlQuery);
			stmt.setString(1, tagGroupNewNameSpace);
			rs = stmt.executeQuery();
			// A matching row means a tag group with this namespace already exists
			if (rs.next()) {
				throw new ETCValidationException("XMSG_DUPLICATE_TAGGROUP");
			} // has NEXT Results
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());

		} catch (SQLException e) {
			LOG.error("SQLException occurred in isTagGroupDuplicate", e);
			throw e;
		} finally {
			// close our resultset, statements and connection.
			XMIIDataSource.close(conn,stmt, rs);
		}
		return false;
	} // fn:isTagGroupDuplicate


	/**
	 * Persist the tags and tag groups under the specified element id
	 * @param selectedElementId
	 * @param tagGroup
	 * @param userName
	 * @param assocChangeListObj
	 * @return boolean
	 * @throws SQLException
	 */
	public static boolean persistTagGroupAndChildElements(long selectedElementId, TagGroup tagGroup,
				String userName, ChangeList assocChangeListObj) throws SQLException, ETCValidationException {

		boolean result = true;

		long tagGroupId = -1;

		Connection conn = null;
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			recursivelyPersistChildElements(conn,selectedElementId,tagGroup,userName,assocChangeListObj);
			trans.commit();
		} catch ( ServiceLocatorException e) {
			result = false;
			throw new SQLException( "Unable to connect to datasource, "+ e.getMessage());
		} catch (SQLException t) {
			trans.rollback();
			throw t;
		} finally {
			XMIIDataSource.close(conn);
		}
		return result;
	}

	/**
	 * Depth-first walk: each group is inserted before its children so its new id can be handed
	 * down as their parent id. Any exception propagates unchanged to the caller, which owns the
	 * transaction.
	 */
	private static void recursivelyPersistChildElements(Connection conn, long selectedElmntId,
			TagGroup tagGroup, String userName,	ChangeList assocChangeListObj) throws SQLException, ETCValidationException {
		// First insert the tag group
		tagGroup.setParentId(selectedElmntId);
		long currTagGrpId = 0;

		tagGroup.setChangeListObj(assocChangeListObj);

		// The returned id, not tagGroup.getId(), becomes the parent for this group's children.
		currTagGrpId = insertTagGroup(conn,tagGroup,userName);

		// Now get list of children of the current tag group
		// Iterate through each child check if its a tag group if yes recursively call same function
		// along with the current tag group id as the parent id
		// else if its a tag, then make a call to insert tag method
		Collection<Object> tGrpChildren = tagGroup.getChildrenCollection();

		if(null != tGrpChildren)
		{
			Iterator<Object> iterator = tGrpChildren.iterator();
			while(iterator.hasNext())
			{
				Object currElmnt = iterator.next();

				if (currElmnt instanceof TagGroup) {
					TagGroup cTagGroup = (TagGroup) currElmnt;

					recursivelyPersistChildElements(conn,currTagGrpId,cTagGroup,userName,assocChangeListObj);

				} else { // Following done in else to avoid the class cast exception
					// Every child that is not a TagGroup is cast to Tag, so any other element type
					// in the collection throws ClassCastException here.
					Tag cTag = (Tag) currElmnt;
					cTag.setTagGroupId(currTagGrpId);
					cTag.setChangeListObj(assocChangeListObj);
					insertTag(conn,cTag,userName);
				}
			}
		}
	}

	/**
	 * Check if any tag(s) present in locked state for tag group id and user name
	 * @param selectedElmntId
	 * @param currentUser
	 * @return boolean
	 * @throws SQLException
	 */
	public static boolean isTagsPresentInLockedStateForTagGroup(long selectedElmntId, String currentUser) throws SQLException {

		boolean result = true;

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int countOfTagsLocked = 0;

		try {

			conn = XMIIDataSource.getConnection();

			String sql = null;
			// Counts tags directly in the given group whose LOCKEDBY differs from currentUser.
			// Rows with a null LOCKEDBY do not satisfy "<>" in SQL and are not counted.
			sql = "select count(*) from XMII_TAG where TAGGROUPID="+selectedElmntId +
				  " and LOCKEDBY <> ?";

			stmt = conn.prepareStatement(sql);
			stmt.setString(1, currentUser);
			rs = stmt.executeQuery();

			// count(*) yields exactly one row, so this loop reads a single value.
			while (rs.next()) {
				countOfTagsLocked =  rs.getInt(1);
			}

			// check if we have anything changes on it. if not return false;
			if (countOfTagsLocked > 0) {
				result = true;
			} else {
				result = false;
			}

		} catch (ServiceLocatorException e) {
			String errMsg = "Unable to connect to datasource, "+ e.getMessage();
            LOG.error(errMsg);
			throw new SQLException (errMsg);
		} catch (SQLException t) {
            LOG.error("SQL Exception occured in isTagsPresentInLockedStateForTagGroup");
			throw t;
		} finally {
			// close our resultset, statements and connection.
			XMIIDataSource.close(conn,stmt, rs);
		}

		return result;
	} // fn:isTagsPresentInLockedStateForTagGroup

	/**
	 * Check if any tag is present with its operation set to delete
	 * @param selectedElmntId
	 * @param currentUser
	 * @return boolean
	 * @throws SQLException
	 */
	public static boolean isTagsPresentInDeleteStateForTagGroup(long selectedElmntId, String currentUser) throws SQLException {

		boolean result = true;

		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		int countOfTagsLocked = 0;

		try {

			conn = XMIIDataSource.getConnection();

			String sql = null;
			// This count covers every tag in the table; neither selectedElmntId nor currentUser is
			// used.
			sql = "select count(*) from XMII_TAG where TAGOPERATION='"+ETCOperations.DELETE.getName()+"'";

			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);

			while (rs.next()) {
				countOfTagsLocked =  rs.getInt(1);
			}

			// check if we have anything changes on it. if not return false;
			if (countOfTagsLocked > 0) {
				result = true;
			} else {
				result = false;
			}

		} catch (ServiceLocatorException e) {
			String errorMsg = "Unable to connect to datasource, "+ e.getMessage();
			throw new SQLException (errorMsg);
		} catch (SQLException t) {
            LOG.error("SQLException in isTagsPresentInDeleteStateForTagGroup");
			throw t;
		} finally {
			// close our resultset, statements and connection.
			XMIIDataSource.close(conn,stmt, rs);
		}

		return result;
	} // fn:isTagsPresentInDeleteStateForTagGroup

	/**
	 * Check if any tag group(s) present in locked state under tag group with selectedElmntId for user with currentUser
	 * @param selectedElmntId
	 * @param currentUser
	 * @return boolean
	 * @throws SQLException
	 */
	public static boolean isTagGroupsPresentInLockedStateForTagGroup(long selectedElmntId, String currentUser) throws SQLException {

		boolean result = true;

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int countOfTagsLocked = 0;

		try {

			conn = XMIIDataSource.getConnection();

			String sql = null;
			// Only direct child groups of the given id are checked, not deeper descendants.
			sql = "select count(*) from XMII_TAGGROUP where PARENTID="+selectedElmntId +
				  " and LOCKEDBY <> ?";

			stmt = conn.prepareStatement(sql);
			stmt.setString(1, currentUser);
			rs = stmt.executeQuery();

			while (rs.next()) {
				countOfTagsLocked =  rs.getInt(1);
			}

			// check if we have anything changes on it. if not return false;
			if (countOfTagsLocked > 0) {
				result = true;
			} else {
				result = false;
			}

		} catch (ServiceLocatorException e) {
			String errorMsg = "Unable to connect to datasource, "+ e.getMessage();
			throw new SQLException (errorMsg);
		} catch (SQLException t) {
            LOG.error("SQLException in isTagGroupsPresentInLockedStateForTagGroup");
			throw t;
		} finally {
			// close our resultset, statements and connection.
			XMIIDataSource.close(conn,stmt, rs);
		}

		return result;
	} // fn: isTagGroupsPresentInLockedStateForTagGroup

	/**
	 * Check if any tag group is present with its operation set to delete
	 * @param selectedElmntId
	 * @param currentUser
	 * @return boolean
	 * @throws SQLException
	 */
	public static boolean isTagGroupsPresentInDeleteStateForTagGroup(long selectedElmntId, String currentUser) throws SQLException {

		boolean result = true;

		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		int countOfTagsLocked = 0;

		try {

			conn = XMIIDataSource.getConnection();

			String sql = null;
			// Counts delete-marked groups across the whole table; the parameters are not used.
			sql = "select count(*) from XMII_TAGGROUP where TAGGROUPOPERATION='"+ETCOperations.DELETE.getName()+"'";

			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);

			while (rs.next()) {
				countOfTagsLocked =  rs.getInt(1);
			}

			// check if we have anything changes on it. if not return false;
			if (countOfTagsLocked > 0) {
				result = true;
			} else {
				result = false;
			}

		} catch (ServiceLocatorException e) {
			String errorMsg = "Unable to connect to datasource, "+ e.getMessage();
			throw new SQLException (errorMsg);
		} catch (SQLException t) {
            LOG.error("SQLException in isTagGroupsPresentInLockedStateForTagGroup");
			throw t;
		} finally {
			// close our resultset, statements and connection.
			XMIIDataSource.close(conn,stmt, rs);
		}

		return result;
	} // fn: isTagGroupsPresentInDeleteStateForTagGroup

	/**
	 * Mark the child elements of the tag group with the given namespace for delete
	 * @param selectedTagGrpNameSpace
	 * @param userName
	 * @param dfltChngListId
	 * @param isAuthCheckRequired
	 * @return boolean
	 * @throws SQLException
	 */
	public static boolean markChildElementsForDelete(String selectedTagGrpNameSpace,String userName, long dfltChngListId, boolean isAuthCheckRequired) throws SQLException, ETCValidationException {

		boolean result = true;

		JTAHandler trans = new JTAHandler();

		// The map is loaded before the transaction begins, so the read is not part of the
		// rolled-back work; a null map would fail at the next line.
		HashMap<Long,List<Object>> childElmnts = getTagsAndTagGroupsForExport(selectedTagGrpNameSpace,isAuthCheckRequired);
		childElmnts.keySet();

		try {
			trans.begin();

			Collection<List<Object>> allChildElements = childElmnts.values();
			Iterator iterator = allChildElements.iterator();
			while(iterator.hasNext()){
				List<Object> currChildElmntColln = (List<Object>)iterator.next();
				Iterator itr = currChildElmntColln.iterator();
				while(itr.hasNext()){
					Object currChildElmnt = itr.next();
					if (currChildElmnt instanceof TagGroup) {
						TagGroup tagGrp = (TagGroup)currChildElmnt;
						// ROOT node should never be deleted, irrespective of its state
						if(tagGrp.getId() != 1) {
							// mark a tag grp for delete
							if(tagGrp.getStatus(userName) != 0 ) {
								markTagGroupForDelete(tagGrp.getId(),dfltChngListId,userName);
							} else {
								trans.rollback();
								throw new ETCValidationException("Delete cannot be performed since the TagGroup is in checked-out state.");
							}

						}
					} else if (currChildElmnt instanceof Tag) {
						Tag tag = (Tag)currChildElmnt;
						// Mark a tag for delete
						if(tag.getStatus(userName) != 0 ) {
							markTagForDelete(tag.getId(),dfltChngListId,userName);
						} else {
							trans.rollback();
							throw new ETCValidationException("Delete cannot be performed since the Tag is in checked-out state.");
						}
					}
				}
			}
			trans.commit();
		}catch (ServiceLocatorException ex) {
			throw new SQLException (ex.getMessage());
		}catch (SQLException ex) {
			trans.rollback();
			result = false;
			throw ex;
		}

		return result;
	}

	/**
	 * Paste the tags into database
	 * @param con
	 * @param tagsList
	 * @param isPaste
	 * @param username
	 * @throws SQLException
	 */
	private static void pasteTags(Connection con, List<Tag> tagsList, boolean isPaste, String username) throws SQLException, ETCValidationException {
		try {
			String finalNameSpace = null;
			if (tagsList != null && tagsList.size() > 0) {
				List<CatalogObjectPropertySet> tagStandardProperties = null;
				for (Tag tag : tagsList) {

					// With isPaste, custom properties, standard property sets with their
					// properties, and translations are loaded from the stored source tag by its id
					// before the copy is inserted.
					if (isPaste) {
						tag.setCustomPropertiesList(ETCDAO.
								getPropertiesForTag(tag.getId(), ETCTagPropertyType.CUSTOM.getValue()));
						tagStandardProperties = ETCDAO.getPropertySetsForTag(tag.getId());
						int index = 0;
						List<CatalogObjectProperty> properties = null;
						for (CatalogObjectPropertySet propSet : tagStandardProperties) {
							index = tagStandardProperties.indexOf(propSet);
							properties = ETCDAO.getTagPropertiesForPropertySet(tag.getId(), propSet.getSetid());
							propSet.setPropertiesList(properties);
							tagStandardProperties.set(index, propSet);
						}
						tag.setStandardPropSetList(tagStandardProperties);

						if (tag.getDescription() != null) {
							tag.setTranslateMap(ETCDAO.
									getTranslations("Tag:" + tag.getId()));
						}
					}
					finalNameSpace = tag.getNamespace();
					// The parent namespace is everything before the last "/", so "A/B/T" looks up
					// "A/B". A namespace with no "/" makes lastIndexOf return -1 and substring
					// throws StringIndexOutOfBoundsException.
					TagGroup parent = getParentDetails(con, finalNameSpace.
							substring(0,
									  finalNameSpace.lastIndexOf("/")));
					// The parent's getParentId() result, as returned by getParentDetails, is
					// stored as this tag's group id.
					tag.setTagGroupId(parent.getParentId());
					// A tag whose namespace already exists is skipped silently instead of failing
					// the paste.
					if (!isTagDuplicate(tag.getNamespace())) {
						ETCDAO.insertTag(con, tag, username);
					}
				}
			}
		} catch (SQLException e) {
            LOG.error("SQLException occurred in pasteTags", e);
			throw e;
		}
	}

	/**
	 * Paste the tag groups into database
	 * @param con
	 * @param tagGroupList
	 * @param username
	 * @throws SQLException
	 */
	private static void pasteTagGroups(Connection con, List<TagGroup> tagGroupList, String username) throws SQLException, ETCValidationException {
		try {
			String finalNameSpace = null;
			if (tagGroupList != null && tagGroupList.size() > 0) {
				for (TagGroup tagGroup : tagGroupList) {
					finalNameSpace = tagGroup.getNamespace();
					TagGroup parent = getParentDetails(con, finalNameSpace.
						substring(0,
								  finalNameSpace.lastIndexOf("/")));
					LOG.debug("Renaming: " + finalNameSpace + "\n");
					tagGroup.setParentId(parent.getParentId());
					LOG.debug(parent);
					finalNameSpace = null;
					if (tagGroup.getDescription() != null) {
						tagGroup.setTranslateMap(ETCDAO.
								getTranslations("Group:" + tagGroup.getId()));
					}
					// isTagGroupDuplicate never returns true; it throws ETCValidationException for
					// an existing namespace, so one duplicate group aborts and rolls back the
					// whole paste rather than being skipped.
					if (!isTagGroupDuplicate(tagGroup.getNamespace())) {
						insertTagGroup(con, tagGroup, username);
						// Node admin and authorization rows are only written when the group
						// carries a real id after insert; -1 means no id.
						if(tagGroup.getId() != -1) {
							NodeAdminDAO.insertNodeAdmin(tagGroup);
							TagGroupAuthorizationDAO.insertTagGroupAuthorization(tagGroup);
						}
					}
				}
			}
		} catch (SQLException e) {
            LOG.error("SQLException occurred in pasteTagGroups", e);
			throw e;
		}
	}

	/**
	 * Paste the elements into database
	 * @param tagsList
	 * @param tagGroupList
	 * @param isPaste
	 * @param username
	 * @throws SQLException
	 */
	public static boolean pasteElements(List<Tag> tagsList, List<TagGroup> tagGroupList,
										boolean isPaste, String username) throws SQLException, ETCValidationException {
		boolean isPasteSuccessful = false;
		JTAHandler trans = new JTAHandler();
		Connection con = null;
		try {

			trans.begin();

			con = XMIIDataSource.getConnection();
			if (tagGroupList != null && tagGroupList.size() > 0) {
				pasteTagGroups(con, tagGroupList, username);
			}

			if (tagsList != null && tagsList.size() > 0) {
				pasteTags(con, tagsList, isPaste, username);
			}
			isPasteSuccessful = true;
			trans.commit();
		} catch (ServiceLocatorException e) {
			throw new SQLException(
					"Unable to connect to datasource, "
					+ e.getMessage());
        } catch (ETCValidationException e) {
			trans.rollback();
            throw e;
		} catch (SQLException e) {
			trans.rollback();
			throw e;
		} finally {
			XMIIDataSource.close(con);
		}

		return isPasteSuccessful;

	}

	/**
	 * Insert the property set into database with the specified tag id
	 * @param conn
	 * @param tagId
	 * @param propSet
	 * @throws SQLException
	 */
	public static final void insertTagPropSet(Connection conn, long tagId, PropertySet propSet)
											  throws SQLException {
		PreparedStatement pstmt = null;
		CatalogObjectPropertySet catPropSet = (CatalogObjectPropertySet)propSet;
		try {

			// prepare a preparedstatement and persist the property set associated with the tag
			pstmt = conn.prepareStatement(
					"INSERT INTO XMII_TAG_PROPSET (TAGID,PROPERTYSETID,ISSYNC,CATEGORYID) VALUES (?,?,?,?)");
			pstmt.setLong(1, tagId);
			pstmt.setLong(2, catPropSet.getSetid());
			// ISSYNC is stored as "Y" or "N", never null.
			if(catPropSet.isSynchronized()){
				// Y indicates the property set is sync, hence should be sync-ed with
				// the assoc property set during pull operation
				pstmt.setString(3, "Y");
			}else {
				// N indicates the property set is NOT sync, hence should not be sync-ed with
				// the assoc property set during pull operation
				pstmt.setString(3, "N");
			}
			pstmt.setLong(4, catPropSet.getAssociatedCategoryId());
			pstmt.executeUpdate();

		} finally {
			XMIIDataSource.close(null, pstmt);
		} // finally
	} // fn:insertTagPropSet

	/**
	 * Runs the insert in its own transaction and rolls back on SQL failure.
	 */
	public static final void insertTagPropSet(long tagId, PropertySet tagPropSet) throws SQLException {
		Connection conn = null;

		//step 1 - begin through JTAHandler
		JTAHandler trans = new JTAHandler();

		try {
			//step2 - begin the transactions
			trans.begin();

			//step 3 - Get the datasource connection
			conn = XMIIDataSource.getConnection();
			insertTagPropSet(conn, tagId, tagPropSet);
			//commit the transaction if the insertTagPropSet call is successful.
			trans.commit();
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
								   + e.getMessage());
		} catch (SQLException e) {
			//throw the SQLException
			trans.rollback();
			throw e;
		} finally {
			XMIIDataSource.close(conn);
		}
	}

	public static final void insertTagGroupPropSet(Connection conn, long tagGroupId, PropertySet propSet)
												   throws SQLException {
		PreparedStatement pstmt = null;
		CatalogObjectPropertySet catPropertySet = null;
		// Unlike the tag variant, a plain PropertySet is accepted and wrapped instead of cast.
		if(propSet instanceof CatalogObjectPropertySet){
			catPropertySet = (CatalogObjectPropertySet)propSet;
		}else{
			catPropertySet = new CatalogObjectPropertySet(propSet);
		}
		try {

			// prepare a preparedstatement and persist the property set associated with the tag group
			pstmt = conn.prepareStatement(
					"INSERT INTO XMII_TG_PSET (TAGGROUPID, PROPERTYSETID, ISSYNC, CATEGORYID) VALUES (?,?,?,?)");
			//step 1 - fill in the tag group id
			pstmt.setLong(1, tagGroupId);
			// step 2- fill in the property set id
			pstmt.setLong(2, catPropertySet.getSetid());
			// step 3 - fill in the synchronization status details.
			if(catPropertySet.isSynchronized()){
				// Y indicates the property set is sync, hence should be sync-ed with
				// the assoc property set during pull operation
				pstmt.setString(3, "Y");
			}else {
				// N indicates the property set is NOT sync, hence should not be sync-ed with
				// the assoc property set during pull operation
				pstmt.setString(3, "N");
			}
			pstmt.setLong(4, catPropertySet.getAssociatedCategoryId());

			//step 4 - Execute the update.
			pstmt.executeUpdate();

		} finally {
			XMIIDataSource.close(null, pstmt);
		} // finally
	} // fn:insertTagGroupPropSet

	public static final void insertTagGroupPropSet(long tagGroupId, PropertySet tagGroupPropSet)
												   throws SQLException {
		Connection conn = null;

		//step 1 - begin through JTAHandler
		JTAHandler trans = new JTAHandler();

		try {
			//step2 - begin the transactions
			trans.begin();

			//step 3 - Get the datasource connection
			conn = XMIIDataSource.getConnection();
			insertTagGroupPropSet(conn, tagGroupId, tagGroupPropSet);
			//commit the transaction if the insertTagGroupPropSet call is successful.
			trans.commit();
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
								   + e.getMessage());
		} catch (SQLException e) {
			//throw the SQLException
			trans.rollback();
			throw e;
		} finally {
			XMIIDataSource.close(conn);
		}
	}

	public static final void deleteTagPropertySet(long tagId,
			PropertySet tagPropSet, boolean isDeleteAllProperties) throws SQLException {

		PreparedStatement pstmt = null;
		Connection conn = null;
        //step 1 - begin through JTAHandler
		JTAHandler trans = new JTAHandler();
		try {
		  //step2 - begin the transactions
		  trans.begin();

		  //step 3 - Get the datasource connection
		  conn = XMIIDataSource.getConnection();
		  pstmt = conn.prepareStatement(
			  "DELETE FROM XMII_TAG_PROPSET WHERE TAGID = ? AND PROPERTYSETID = ?");
		  //step 1 - fill in the tag id
		  pstmt.setLong(1, tagId);
		  // step 2- fill in the property set id
		  pstmt.setLong(2, tagPropSet.getSetid());
		  //step 3 - Execute the update.
		  pstmt.executeUpdate();
		  // The statement is closed early because updateTagPropertySet runs inside the same
		  // transaction; the finally close then acts on an already closed statement.
		  pstmt.close();

		  // A null second argument is passed along with the set's own property list;
		  // isDeleteAllProperties decides how much of that list is removed.
		  updateTagPropertySet(tagId, null, (List<CatalogObjectProperty>) tagPropSet.getPropertiesList(), isDeleteAllProperties);
		  trans.commit();
		}catch (ServiceLocatorException e) {
		  throw new SQLException("Unable to connect to datasource, "
								 + e.getMessage());
		}catch (SQLException e) {
		  //throw the SQLException
		  trans.rollback();
		  throw e;
		}finally {
		  //step 3 - Clean up the JDBC
		  XMIIDataSource.close(conn, pstmt);
		}


	}// fn:deleteTagPropertySet

	public static final void deleteTagGroupPropertySet(long groupID,
			CatalogObjectPropertySet tagGroupPropSet, boolean isDeleteAllProperties)
			throws SQLException {

		PreparedStatement pstmt = null;

        Connection conn = null;
        //step 1 - begin through JTAHandler
        JTAHandler trans = new JTAHandler();
        try {
          //step2 - begin the transactions
          trans.begin();

          //step 3 - Get the datasource connection
          conn = XMIIDataSource.getConnection();
          pstmt = conn.prepareStatement(
              "DELETE FROM XMII_TG_PSET WHERE TAGGROUPID = ? AND PROPERTYSETID = ?");
          //step 1 - fill in the tag group id
          pstmt.setLong(1, groupID);

          // step 2- fill in the property set id
          pstmt.setLong(2, tagGroupPropSet.getSetid());

          //step 3 - Execute the update.
          pstmt.executeUpdate();
          pstmt.close();

          // The trailing false is passed through unchanged; its meaning is defined by
          // updateTagGroupPropertySet.
          updateTagGroupPropertySet(groupID, null, (List<CatalogObjectProperty>) tagGroupPropSet.getPropertiesList(), isDeleteAllProperties,false);

          trans.commit();
        }catch (ServiceLocatorException e) {
          throw new SQLException("Unable to connect to datasource, "
                                 + e.getMessage());
        }catch (SQLException e) {
          //throw the SQLException
          trans.rollback();
          throw e;
        }finally {
          //step 3 - Clean up the JDBC
          XMIIDataSource.close(conn, pstmt);
        } // finally
	} // fn:deleteTagGroupPropertySet

}
