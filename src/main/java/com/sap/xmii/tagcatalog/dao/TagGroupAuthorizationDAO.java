package com.sap.xmii.tagcatalog.dao;

import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.PermissionMode;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.objects.TagGroupAuthorization;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles queries to the Tag Group-related tables to manipulate TagGroupAuthorization objects.
 * 
 */
public class TagGroupAuthorizationDAO
{
	/**
	 * The logger is keyed to the TagGroupAuthorization class, not to this DAO, so its messages
	 * appear under that class's category.
	 */
	private static Logger LOG = new Logger(TagGroupAuthorization.class);

	/**
	 * Fetches TagGroupAuthorization for a Tag Group
	 * 
	 * @param tagGroupId
	 *            - ID of the Tag Group for which the authorization is to be
	 *            fetched
	 * @return list of authorizations of the Tag Group
	 * @throws SQLException
	 */
	public static List<TagGroupAuthorization> getTagGroupAuthorization(Long tagGroupId) throws SQLException
	{
		PreparedStatement pst = null;
		Connection conn = null;
		ResultSet rs = null;
		StringBuffer sqlQuery = new StringBuffer();
		List<TagGroupAuthorization> tagGroupAuthorization = new ArrayList<TagGroupAuthorization>();
		try
		{
			conn = XMIIDataSource.getConnection();

			// The column order here fixes the getter indexes 1 to 8 below, so adding or reordering
			// a column means renumbering every rs.get call.
			sqlQuery = new StringBuffer("SELECT TAGGROUPID, USERGROUP, "
					+ "READPERM, WRITEPERM,DELETEPERM, TRANSPORTPERM, EXECUTEPERM, "
					+ "PROPAGATE FROM XMII_TAGG_AUTH WHERE TAGGROUPID = ?");
			pst = conn.prepareStatement(sqlQuery.toString());
			pst.setLong(1, tagGroupId);

			rs = pst.executeQuery();
			TagGroupAuthorization tagGroupAuth = null;
			while (rs.next())
			{
				tagGroupAuth = new TagGroupAuthorization();
				tagGroupAuth.setTagGroupId(rs.getLong(1));
				tagGroupAuth.setUserGroup(rs.getString(2));
				tagGroupAuth.setReadPerm(rs.getString(3));
				tagGroupAuth.setWritePerm(rs.getString(4));
				tagGroupAuth.setDeletePerm(rs.getString(5));
				tagGroupAuth.setTransportPerm(rs.getString(6));
				tagGroupAuth.setExecutePerm(rs.getString(7));
				tagGroupAuth.setPropagate(rs.getString(8));
				tagGroupAuthorization.add(tagGroupAuth);
			}
		}
		catch (ServiceLocatorException e)
		{
			// A lookup failure is rethrown as SQLException carrying only the message text, so
			// callers handle a single exception type.
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		}
		catch (SQLException e)
		{
			LOG.error("SQLException occurred in select ", e);
			throw e;
		}
		finally
		{
			// Runs on every path, so the connection, statement and result set are released even
			// when the query throws.
			XMIIDataSource.close(conn, pst, rs);
		}
		return tagGroupAuthorization;
	}

	/**
	 * Fetches TagGroupAuthorization for a particular permission. The
	 * permission columns of the tag group are checked for the value 'Y'.
	 * 
	 * @param tagGroupId
	 *            - ID of the Tag Group for which the permission is to be
	 *            fetched
	 * @param perm
	 *            - Permission that is to be fetched
	 * @return list of matching authorizations of the Tag Group
	 * @throws SQLException
	 */
	public static List<TagGroupAuthorization> getTagGroupAuthorization(Long tagGroupId, String perm) throws SQLException
	{
		PreparedStatement pst = null;
		Connection conn = null;
		ResultSet rs = null;
		StringBuffer sqlQuery = new StringBuffer();
		List<TagGroupAuthorization> tagGroupAuthorization = new ArrayList<TagGroupAuthorization>();
		try
		{
			conn = XMIIDataSource.getConnection();

			sqlQuery = new StringBuffer("SELECT TAGGROUPID, USERGROUP, "
					+ "READPERM, WRITEPERM,DELETEPERM, TRANSPORTPERM, EXECUTEPERM, "
					+ "PROPAGATE FROM XMII_TAGG_AUTH WHERE TAGGROUPID = ? AND ");
			// The permission name is mapped to a number first, so only the fixed column names
			// written below ever enter the SQL text. The caller's string is never appended.
			switch (PermissionMode.getEnumValue(perm).getNumericalValue())
			{
				case 0: // Read permission is to be checked
					sqlQuery.append("READPERM = ?");
					break;
				case 1: // Write permission is to be checked
					sqlQuery.append("WRITEPERM = ?");
					break;
				case 2: // Delete permission is to be checked
					sqlQuery.append("DELETEPERM = ?");
					break;
				case 3: // Transport permission is to be checked
					sqlQuery.append("TRANSPORTPERM = ?");
					break;
				case 4: // Execute permission is to be checked
					sqlQuery.append("EXECUTEPERM = ?");
					break;
				case 5: // Propagate permission is to be checked
					sqlQuery.append("PROPAGATE = ?");
					break;
			}

			// The statement binds exactly two parameters: the tag group id at position 1 and the
			// literal "Y" at position 2.
			pst = conn.prepareStatement(sqlQuery.toString());
			pst.setLong(1, tagGroupId);
			pst.setString(2, "Y");

			rs = pst.executeQuery();
			TagGroupAuthorization tagGroupAuth = null;
			while (rs.next())
			{
				tagGroupAuth = new TagGroupAuthorization();
				tagGroupAuth.setTagGroupId(rs.getLong(1));
				tagGroupAuth.setUserGroup(rs.getString(2));
				tagGroupAuth.setReadPerm(rs.getString(3));
				tagGroupAuth.setWritePerm(rs.getString(4));
				tagGroupAuth.setDeletePerm(rs.getString(5));
				tagGroupAuth.setTransportPerm(rs.getString(6));
				tagGroupAuth.setExecutePerm(rs.getString(7));
				tagGroupAuth.setPropagate(rs.getString(8));
				tagGroupAuthorization.add(tagGroupAuth);
			}
		}
		catch (ServiceLocatorException e)
		{
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		}
		catch (SQLException e)
		{
			LOG.error("SQLException occurred in select ", e);
			throw e;

		}
		finally
		{
			XMIIDataSource.close(conn, pst, rs);
		}
		return tagGroupAuthorization;
	}

	/**
	 * Inserts TagGroupAuthorization for a Tag Group
	 * 
	 * @param tagGroupAuthorizations
	 *            - TagGroupAuthorization objects to be inserted in the database.
	 * @throws SQLException
	 */
	public static void insertTagGroupAuthorization(List<TagGroupAuthorization> tagGroupAuthorizations)
			throws SQLException
	{
		if (tagGroupAuthorizations != null && tagGroupAuthorizations.size() > 0)
		{
			PreparedStatement pst = null;
			Connection conn = null;
			StringBuffer sqlQuery = new StringBuffer();
			try
			{
				conn = XMIIDataSource.getConnection();
				sqlQuery = new StringBuffer("INSERT INTO XMII_TAGG_AUTH (TAGGROUPID, USERGROUP, "
						+ "READPERM, WRITEPERM, DELETEPERM, TRANSPORTPERM, EXECUTEPERM, "
						+ "PROPAGATE ) VALUES(?, ?, ?, ?, ?, ?, ?, ?)");
				// One prepared statement is reused for all rows. Each row's values are bound and
				// queued with addBatch, and the whole batch is sent once by executeBatch.
				pst = conn.prepareStatement(sqlQuery.toString());
				for (TagGroupAuthorization tagGroupAuth : tagGroupAuthorizations)
				{
					// The tag group id is taken from each element, so one call can write rows for
					// several tag groups.
					pst.setLong(1, tagGroupAuth.getTagGroupId());
					pst.setString(2, tagGroupAuth.getUserGroup());
					pst.setString(3, tagGroupAuth.getReadPerm());
					pst.setString(4, tagGroupAuth.getWritePerm());
					pst.setString(5, tagGroupAuth.getDeletePerm());
					pst.setString(6, tagGroupAuth.getTransportPerm());
					pst.setString(7, tagGroupAuth.getExecutePerm());
					pst.setString(8, tagGroupAuth.getPropagate());
					pst.addBatch();
				}
				pst.executeBatch();
			}
			catch (ServiceLocatorException e)
			{
				throw new SQLException("Unable to connect to datasource, " + e.getMessage());
			}
			catch (SQLException e)
			{
				LOG.error("SQLException occurred in insert ", e);
				throw e;
			}
			finally
			{
				XMIIDataSource.close(conn, pst, null);
			}
		}
	}

	/**
	 * Deletes TagGroupAuthorization for a particular Tag Group
	 * 
	 * @param tagGroupId
	 *            - ID of the Tag Group for which the authorization has to be
	 *            deleted.
	 * @throws SQLException
	 */
	public static void deleteTagGroupAuthorization(Long tagGroupId) throws SQLException
	{
		PreparedStatement pst = null;
		Connection conn = null;
		StringBuffer sqlQuery = new StringBuffer();
		try
		{
			conn = XMIIDataSource.getConnection();

			sqlQuery = new StringBuffer("DELETE FROM XMII_TAGG_AUTH WHERE TAGGROUPID = ?");

			pst = conn.prepareStatement(sqlQuery.toString());
			pst.setLong(1, tagGroupId);
			pst.executeUpdate();
		}
		catch (ServiceLocatorException e)
		{
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		}
		catch (SQLException e)
		{
			LOG.error("SQLException occurred in delete ", e);
			throw e;
		}
		finally
		{
			XMIIDataSource.close(conn, pst, null);
		}
	}

	/**
	 * Deletes TagGroupAuthorization for a particular Tag Group for a list of
	 * User Groups
	 * 
	 * @param tagGroupId
	 *            - ID of the tag group where the Authorizations are to be
	 *            deleted.
	 * @param userGroups
	 *            - List of User Groups to which removal of permissions have to
	 *            be performed
	 * @throws SQLException
	 */
	public static void deleteTagGroupAuthorization(Long tagGroupId, List<String> userGroups) throws SQLException
	{
		if (userGroups != null && userGroups.size() > 0)
		{
			int userGroupSize = userGroups.size();
			PreparedStatement pst = null;
			Connection conn = null;
			StringBuffer sqlQuery = new StringBuffer();
			// The delete runs inside its own JTA transaction, which is rolled back if the
			// statement fails.
			JTAHandler trans = new JTAHandler();
			try
			{
				trans.begin();

				conn = XMIIDataSource.getConnection();

				sqlQuery = new StringBuffer("DELETE FROM XMII_TAGG_AUTH WHERE TAGGROUPID = ? AND "
						+ "USERGROUP IN (");
				// Emits size-1 placeholders followed by a final one. For 3 user groups the clause
				// becomes "USERGROUP IN (?, ?, ? )", which matches the binding loop below.
				for (; userGroupSize > 1; userGroupSize--)
					sqlQuery.append("?, ");
				sqlQuery.append("? )");

				pst = conn.prepareStatement(sqlQuery.toString());
				pst.setLong(1, tagGroupId);
				// Binding starts at 2 because position 1 holds the tag group id.
				int index = 2;
				for (String userGroup : userGroups)
					pst.setString(index++, userGroup);

				pst.executeUpdate();

				trans.commit();
			}
			catch (ServiceLocatorException e)
			{
				// This path does not call rollback, so a transaction begun above is left to the
				// JTAHandler.
				throw new SQLException("Unable to connect to datasource, " + e.getMessage());
			}
			catch (SQLException e)
			{
				trans.rollback();
				LOG.error("SQLException occurred in delete ", e);
				throw e;
			}
			finally
			{
				XMIIDataSource.close(conn, pst, null);
			}
		}
	}

	/**
	 * Updates the TagGroupAuthorization for a Tag Group
	 * 
	 * @param tagGroupAuthorizations
	 *            - List of TagGroupAuthorization that are to be updated.
	 * @throws SQLException
	 * @throws ETCValidationException
	 */
	public static void updateTagGroupAuthorization(List<TagGroupAuthorization> tagGroupAuthorizations)
			throws SQLException, ETCValidationException
	{
		// An empty or null list throws ETCValidationException instead of clearing the group, so
		// this method can never leave a tag group with no authorization rows.
		if (tagGroupAuthorizations != null && tagGroupAuthorizations.size() > 0)
		{
			JTAHandler trans = new JTAHandler();
			try
			{
				trans.begin();
				// Delete must come before insert so that re-inserting an existing user group does
				// not collide with its old row.
				deleteTagGroupAuthorization(tagGroupAuthorizations.get(0).getTagGroupId());
				insertTagGroupAuthorization(tagGroupAuthorizations);
				trans.commit();
			}
			catch (ServiceLocatorException e)
			{
				throw new SQLException("Unable to connect to datasource, " + e.getMessage());
			}
			catch (SQLException e)
			{
				// Rolling back here restores the deleted rows if the insert fails.
				trans.rollback();
				LOG.error("SQLException occurred in update ", e);
				throw e;
			}
		}
		else
			throw new ETCValidationException("XMSG_NODEUSERGRP_NOT_PRESENT");
	}

	/**
	 * Inserts the node authorisation of the given tag group
	 * 
	 * @param tagGroup
	 *            - TagGroup whose authorisation is to be inserted
	 */
	public static void insertTagGroupAuthorization(TagGroup tagGroup)
	{
		List<TagGroupAuthorization> nodeAuthorizationList = tagGroup.getNodeAuthorization();
		if (nodeAuthorizationList != null && nodeAuthorizationList.size() > 0)
		{
			PreparedStatement pst = null;
			Connection conn = null;
			StringBuffer sqlQuery = new StringBuffer();
			try
			{
				conn = XMIIDataSource.getConnection();
				sqlQuery = new StringBuffer("INSERT INTO XMII_TAGG_AUTH (TAGGROUPID, USERGROUP, "
						+ "READPERM, WRITEPERM, DELETEPERM, TRANSPORTPERM, EXECUTEPERM, "
						+ "PROPAGATE ) VALUES(?, ?, ?, ?, ?, ?, ?, ?)");
				pst = conn.prepareStatement(sqlQuery.toString());
				for (TagGroupAuthorization tagGroupAuth : nodeAuthorizationList)
				{
					// tagGroup.getId() overrides whatever tag group id the authorization objects
					// carry.
					pst.setLong(1, tagGroup.getId());
					pst.setString(2, tagGroupAuth.getUserGroup());
					pst.setString(3, tagGroupAuth.getReadPerm());
					pst.setString(4, tagGroupAuth.getWritePerm());
					pst.setString(5, tagGroupAuth.getDeletePerm());
					pst.setString(6, tagGroupAuth.getTransportPerm());
					pst.setString(7, tagGroupAuth.getExecutePerm());
					pst.setString(8, tagGroupAuth.getPropagate());
					pst.addBatch();
				}
				pst.executeBatch();
			}
			catch (SQLException e)
			{
				LOG.error("SQLException occurred in insert ", e);
			}
			catch (ServiceLocatorException e)
			{
				LOG.error("Unable to connect to datasource, " + e.getMessage());
			}
			finally
			{
				XMIIDataSource.close(conn, pst, null);
			}
		}
	}
}
