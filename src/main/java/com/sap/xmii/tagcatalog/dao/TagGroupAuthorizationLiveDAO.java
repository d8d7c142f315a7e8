package com.sap.xmii.tagcatalog.dao;

import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.PermissionMode;
import com.sap.xmii.tagcatalog.objects.TagGroupAuthorization;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles queries to the Tag Group-related tables to manipulate
 * TagGroupAuthorization objects.
 * 
 */
public class TagGroupAuthorizationLiveDAO
{
	/**
	 * The logger uses the TagGroupAuthorization category, the same one the non-live DAO uses.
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

			// The column order fixes the getter indexes 1 to 8 below.
			sqlQuery = new StringBuffer("SELECT TAGGROUPID, USERGROUP, "
					+ "READPERM, WRITEPERM,DELETEPERM, TRANSPORTPERM, EXECUTEPERM, PROPAGATE "
					+ "FROM XMII_TAGG_AUTH_ACT WHERE TAGGROUPID = ?");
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
					+ "READPERM, WRITEPERM,DELETEPERM, TRANSPORTPERM, EXECUTEPERM, PROPAGATE "
					+ "FROM XMII_TAGG_AUTH_ACT WHERE TAGGROUPID = ? AND ");
			// Only fixed column names from the cases below are appended. The perm string itself
			// never reaches the SQL.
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
			// Exactly two parameters are bound: the tag group id, then "Y".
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
				sqlQuery = new StringBuffer("INSERT INTO XMII_TAGG_AUTH_ACT (TAGGROUPID, USERGROUP, "
						+ "READPERM, WRITEPERM, DELETEPERM, TRANSPORTPERM, EXECUTEPERM, "
						+ "PROPAGATE ) VALUES(?, ?, ?, ?, ?, ?, ?, ?)");
				pst = conn.prepareStatement(sqlQuery.toString());
				for (TagGroupAuthorization tagGroupAuth : tagGroupAuthorizations)
				{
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
			sqlQuery = new StringBuffer("DELETE FROM XMII_TAGG_AUTH_ACT WHERE TAGGROUPID = ?");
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
	 * Deletes TagGroupAuthorization of all Tag Groups for a list of User
	 * Groups
	 * 
	 * @param userGroups
	 *            - List of User Groups to which removal of permissions have to
	 *            be performed
	 * @throws SQLException
	 */
	public static void deleteTagGroupAuthorization(List<String> userGroups) throws SQLException
	{
		// Skipping an empty list avoids generating an invalid "IN ()" clause.
		if (userGroups != null && userGroups.size() > 0)
		{
			int userGroupSize = userGroups.size();
			PreparedStatement pst = null;
			Connection conn = null;
			StringBuffer sqlQuery = new StringBuffer();
			JTAHandler trans = new JTAHandler();
			try
			{
				trans.begin();
				conn = XMIIDataSource.getConnection();
				sqlQuery = new StringBuffer("DELETE FROM XMII_TAGG_AUTH_ACT WHERE "
						+ "USERGROUP IN (");
				// For 2 user groups the statement ends "USERGROUP IN (?, ? )". The placeholder
				// count always equals the list size.
				for (; userGroupSize > 1; userGroupSize--)
					sqlQuery.append("?, ");
				sqlQuery.append("? )");

				pst = conn.prepareStatement(sqlQuery.toString());
				// Binding starts at 1 because no tag group id precedes the user groups.
				int index = 1;
				for (String userGroup : userGroups)
					pst.setString(index++, userGroup);

				pst.executeUpdate();
				trans.commit();
			}
			catch (ServiceLocatorException e)
			{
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
		if (tagGroupAuthorizations != null && tagGroupAuthorizations.size() > 0)
		{
			JTAHandler trans = new JTAHandler();
			try
			{
				trans.begin();
				// Deletion precedes insertion so that re-inserted user groups replace their old
				// rows.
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
				// The rollback undoes the delete when the insert fails, so the previous
				// authorization set survives.
				trans.rollback();
				LOG.error("SQLException occurred in update ", e);
				throw e;
			}
		}
	}
}
