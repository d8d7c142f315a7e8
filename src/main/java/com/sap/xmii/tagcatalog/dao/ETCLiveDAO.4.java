package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.UserCache;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.manager.CategoryManager;
import com.sap.xmii.tagcatalog.manager.ETCLiveManager;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.Category;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.util.ETCTagPropertyType;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ETCLiveDAO
{
	/**
	 * Builds a map from each tag group id to its direct child groups and tags, covering the
	 * requested group and every group and tag whose namespace begins with its namespace. Returns
	 * an empty map when the group is not found or, with authCheckReq, when the logged-in user
	 * lacks a matching transport permission.
	 */
	public static HashMap<Long,List<Object>> getTagsAndTagGroupsForExport(long tagGroupId, boolean authCheckReq) throws SQLException, ETCValidationException
	{
		Connection conn =  null;
		JTAHandler trans = new JTAHandler();
		List<Tag> tags = new ArrayList<Tag>();
		List<TagGroup> tagGroupList = new ArrayList<TagGroup>();
		TagGroup parentObj = null;
		TagGroup childObj = null;
		HashMap<Long,List<Object>> childrenMap = new HashMap<Long,List<Object>>();
		List<Object> list = null;
		String localizedDesc = null;
		try
		{
			trans.begin();
			conn = XMIIDataSource.getConnection();
			StringBuffer query = new StringBuffer();
			query.append("select NAMESPACE from XMII_TAGGROUP_ACT TAGGROUP where ID=?");
			if(authCheckReq)
			{
				User user = UserCache.getInstance().getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
				// Only groups with at least one authorization row granting transport permission
				// qualify; the user-group filter is added just when the user has groups, otherwise
				// any group with transport permission matches.
				query.append(" AND EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = TAGGROUP.ID AND TGA.TRANSPORTPERM = 'Y' ");
				String grpsAsStr = user.getGroupsAsStr();
				if (!StringUtil.isNullOrEmpty(grpsAsStr))
				{
					query.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
				}
				query.append(")");
			}
			PreparedStatement pst = conn.prepareStatement(query.toString());
			pst.setLong(1,tagGroupId);
			ResultSet rs = pst.executeQuery();
			String nameSpace = null;
			// If several rows come back, the namespace of the last one is kept.
			while(rs.next())
			{
				nameSpace = rs.getString(1);
			}
			// With no namespace found nothing is loaded, the transaction still commits and the
			// returned map is empty.
			if(!StringUtil.isNullOrEmpty(nameSpace))
			{
			// The pattern is the group's namespace plus "%", so the requested group itself and all
			// groups below it in the namespace are returned, ordered by ID for the child pass
			// below.
			String sqlQuery = ("SELECT ID, PARENTID, NAME, DESCRIPTION, NAMESPACE, CATEGORYID FROM XMII_TAGGROUP_ACT WHERE NAMESPACE like ?" + "ORDER BY ID");
			PreparedStatement ps = conn.prepareStatement(sqlQuery);
			ps.setString(1, nameSpace + "%");
			ResultSet rs1 = ps.executeQuery();
			TagGroup tagGroup = null;
			while (rs1.next())
			{
				tagGroup = new TagGroup();
				tagGroup.setId(rs1.getLong(1));
				tagGroup.setParentId(rs1.getLong(2));
				tagGroup.setName(rs1.getString(3));
				// for description in different language
				localizedDesc = ETCLiveManager.getLocalizedDescription(rs1.getString(4));
				if (localizedDesc != null)
				{
					tagGroup.setDescription(localizedDesc);
				}
				else
				{
					tagGroup.setDescription(rs1.getString(4));
				}
				String ns = rs1.getString(5);
				tagGroup.setNamespace(ns);
				tagGroup.setTagGroupTypeId(rs1.getLong(6));
				tagGroup.setTagGroupTypeName(CategoryManager.getCategoryName(rs1.getLong(6)));
				List<CatalogObjectPropertySet> setList = ETCLiveDAO.getPropertySetsForGroupNode(tagGroup.getName(), tagGroup.getNamespace());
				if (setList != null && setList.size() > 0)
				{
					tagGroup.setStandardPropSetList(setList);
				}
				List<CatalogObjectProperty> customPropertiesList = ETCLiveDAO.getPropertiesForGroupNode(tagGroup.getName(), tagGroup.getNamespace(), 0L);
				if (customPropertiesList != null && customPropertiesList.size() > 0)
				{
					tagGroup.setCustomPropertiesList(customPropertiesList);
				}
				// Translations are fetched only for groups with a description, keyed as "Group:"
				// plus the id, e.g. "Group:42".
				if (tagGroup.getDescription() != null)
				{
					tagGroup.setTranslateMap(ETCDAO.getTranslations("Group:" + tagGroup.getId()));
				}
				tagGroup.setNodeAdmin(NodeAdminDAO.getNodeAdmin(tagGroup.getId()));
				tagGroup.setNodeAuthorization(TagGroupAuthorizationDAO.getTagGroupAuthorization(Long.valueOf(tagGroup
						.getId())));
				tagGroupList.add(tagGroup);
			}
			sqlQuery = "SELECT NAME, DESCRIPTION, NAMESPACE, SERVERNAME, TAGALIAS, SRCHTAGNAMESPACE, CATEGORYID,ISINACTIVE,ID,TAGGROUPID,SRCHKEYWORDS,FULL_KPI_PATH,MAPPINGTYPE,TRX_PATH FROM XMII_TAG_ACT WHERE NAMESPACE LIKE ?";
			ps = conn.prepareStatement(sqlQuery);
			ps.setString(1, nameSpace + "%");
			Tag tag = null;
			ResultSet rs2 = ps.executeQuery();
			while (rs2.next())
			{
				tag = new Tag();
				String tagName = rs2.getString(1);
				tag.setName(tagName);
				String desc = rs2.getString(2);
				localizedDesc = null;
				if(!StringUtil.isNullOrEmpty(desc))
				{
				localizedDesc = ETCLiveManager.getLocalizedDescription(desc);
				}
				if (localizedDesc != null)
				{
					tag.setDescription(localizedDesc);
				}
				else
				{
					tag.setDescription(rs2.getString(2));
				}
				String tagNameSpace = rs2.getString(3);
				tag.setNamespace(tagNameSpace);
				tag.setServername(rs2.getString(4));
				tag.setTagAlias(rs2.getString(5));
				tag.setServerNameSpace(rs2.getString(6));
				tag.setCategoryId(rs2.getLong(7));
				tag.setCategoryName(CategoryManager.getCategoryName(rs2.getLong(7)));
				tag.setInactive(Boolean.parseBoolean(rs2.getString(8)));
				tag.setId(rs2.getLong(9));
				tag.setTagGroupId(rs2.getLong(10));
				String srchKeyWords = rs2.getString(11);
				if(!StringUtil.isNull(srchKeyWords)){
					// Drops the first character of the stored keyword string before handing it to
					// the tag.
					srchKeyWords = srchKeyWords.substring(1);
				}
				tag.setSearchKeywords(srchKeyWords);
				String kpiPath = rs2.getString(12);
				tag.setMappingType(rs2.getShort(13));
				if (!StringUtil.isNullOrEmpty(kpiPath))
				{
					tag.setKpiPath(kpiPath);
					tag.setKpiDimensions(TagKpiDimLiveDAO.getAllDimensions(tag.getId()));
					// Mapping type 3 also carries tag id and virtual expressions, but only when a
					// KPI path is present.
					if (tag.getMappingType() == 3)
					{
						long tagId = tag.getId();
						tag.setTagIdExpression(TagKpiDimLiveDAO.getTagIdExpression(tagId));
						tag.setVirtualExpression(TagKpiDimLiveDAO.getVritualExpression(tagId));
					}
				}
				else
				{
					tag.setKpiPath("");
				}
				// The transaction path is read for mapping type 3 only; other types leave it unset
				// instead of empty.
				if (tag.getMappingType() == 3)
				{
					long tagId = tag.getId();
					String transactionPath = rs2.getString(14);
					if (!StringUtil.isNullOrEmpty(transactionPath))
					{
						tag.setTransactionPath(transactionPath);
						tag.setVirtualTagTransactionParameters(VirtualTagTransactionLiveDAO
								.getVirtualTransactionParameters(tagId));
					}
					else
					{
						tag.setTransactionPath("");
					}
				}
				try
				{
					// Overwrites the category name set above with the one from the category
					// details when that lookup finds a category.
					Category category = CategoryManager.getTagGroupTypeDetails(null, tag.getCategoryId());
					if (category != null)
					{
						tag.setCategoryName(category.getName());
					}
				}
				catch(SQLException exp)
				{
					throw exp;
				}

				List<CatalogObjectProperty> customProps = getPropertiesForTag(tagName, tagNameSpace,ETCTagPropertyType.CUSTOM.getValue());
				tag.setCustomPropertiesList(customProps);
				List<CatalogObjectPropertySet> tagPropSet = getPropertySetsForTag(tagName, tagNameSpace);
				for (CatalogObjectPropertySet cTagPropSet : tagPropSet)
				{
					List<CatalogObjectProperty> propsForSet = getStandardPropertiesForTag(tagName, tagNameSpace,cTagPropSet.getName());
					cTagPropSet.setPropertiesList(propsForSet);
				}
				tag.setStandardPropSetList(tagPropSet);
				// Same rule for tags, keyed as "Tag:" plus the tag id.
				if (tag.getDescription() != null)
				{
					tag.setTranslateMap(ETCDAO.getTranslations("Tag:" + tag.getId()));
				}
				tags.add(tag);
			}
			}
			trans.commit();
		}
		catch (ServiceLocatorException e)
		{
			// Connection lookup failures surface as SQLException without rolling back the
			// transaction.
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		}
		catch (SQLException t)
		{
			// The rethrown exception keeps the original message and stack trace but not the cause.
			trans.rollback();
			SQLException e = new SQLException(t.getMessage());
			e.setStackTrace(t.getStackTrace());
			throw e;
		}
		catch (ClassNotFoundException e)
		{
			throw new ETCValidationException("Error occured while getting property data");
		}
		catch (IOException e)
		{
			throw new ETCValidationException("Error occured while getting property data");
		}
		finally
		{
			// The connection is closed on every path, including after commit or rollback.
			XMIIDataSource.close(conn);
		}
		// map each group id to its child groups and tags
		for(int i=0;i<tagGroupList.size();i++){
			parentObj = tagGroupList.get(i);
			list = new ArrayList<Object>();
			// Children are looked for only after the parent in the list; this relies on a child's
			// ID being larger than its parent's, since the groups were loaded in ID order. A child
			// with a smaller ID would be left out of every list.
			for(int j=i+1;j<=tagGroupList.size()-1;j++)
			{
				childObj = tagGroupList.get(j);
				if(childObj.getParentId() == parentObj.getId())
					list.add(childObj);
			}
			for(Tag tagchild : tags)
			{
				if(tagchild.getTagGroupId() == parentObj.getId())
					list.add(tagchild);
			}
			// Every loaded group gets an entry, with an empty list when it has no children or
			// tags.
			childrenMap.put(parentObj.getId(), list);
		}

		return childrenMap;
	}

}
