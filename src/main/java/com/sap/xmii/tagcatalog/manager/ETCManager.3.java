package com.sap.xmii.tagcatalog.manager;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.server.Server;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.dao.ETCDAO;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.ChangeList;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ETCManager {
	private static Logger LOG = new Logger(ETCManager.class);
	
	/**
	 * Returns the tags of the given namespace that were not found in the data server.
	 * When the tag list query hits its row limit, the remaining tags are checked
	 * again by name in "Current" mode.
	 */
	private static List<Tag> getDeadTagsForServer(Server server, String namespace, Map<String, List<Tag>> tagMap,
			User user) throws Exception {
		List<Tag> tagsNotFoundInDS = new ArrayList<Tag>();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("Server", server.getName());
			map.put("Content-Type", "text/xml");
			map.put("Mode", "TagList");
			map.put("RowCount", "10000");
			map.put("Group", namespace);
			Map<String, Map<String, List<Tag>>> queryResultMap = getDeadTags(server, tagMap, user, map);
			Iterator<String> resultMapItr = queryResultMap.keySet().iterator();
			String mapKey = null;
			while(resultMapItr.hasNext()) {
				mapKey = resultMapItr.next();
				tagMap = queryResultMap.get(mapKey);
			}
			//The key of the result map holds the number of rows returned.
			int rowsetCounter = Integer.parseInt(mapKey);
			// The query result map is expected to hold one entry; after the loop above, mapKey and
			// tagMap come from its last key. A row count of exactly 10000 means the TagList query
			// was cut off at RowCount, so tags still left in tagMap may exist beyond the limit and
			// are checked again by name.
			if(rowsetCounter == 10000 && tagMap.size() > 0) {
				int tagCounter = 1;
				ArrayList<String> allTagNameList = new ArrayList<String>();
				List<Tag> tagList = null;
				if(!tagMap.isEmpty()) {
					Iterator<String> tagMapItr = tagMap.keySet().iterator();
					String tagAlias = null;
					while(tagMapItr.hasNext()) {
						tagAlias = tagMapItr.next();
						tagList = tagMap.get(tagAlias);
						for(Tag tag: tagList) {
							allTagNameList.add(tag.getName());
						}
					}
				}
				// The names are regrouped by populateTagNamesList into comma-separated strings;
				// each group becomes one "Current" mode query with parameters TagName.1, TagName.2
				// and so on.
				ArrayList<String> tagNamesGroupList = populateTagNamesList(allTagNameList);
				for(String groupedTagNames: tagNamesGroupList) {
					Map<String, String> queryMap = new HashMap<String, String>();
					queryMap.put("Server", server.getName());
					queryMap.put("Content-Type", "text/xml");
					queryMap.put("Mode", "Current");
					StringTokenizer stringTokenizer = new StringTokenizer(groupedTagNames, ",");
					while(stringTokenizer.hasMoreTokens()) {
						queryMap.put("TagName." + tagCounter, stringTokenizer.nextToken());
						tagCounter++;
					}
					// Numbering restarts at 1 for every group, so each query's TagName parameters
					// begin at TagName.1.
					tagCounter = 1;
					// Each group query is passed the tagMap left by the previous one and replaces
					// it, so the remaining set keeps shrinking across groups.
					Map<String, Map<String, List<Tag>>> curentModeQueryResultMap = getDeadTags(server, tagMap, user, queryMap);
					Iterator<String> mapItr = curentModeQueryResultMap.keySet().iterator();
					String key = null;
					while(mapItr.hasNext()) {
						key = mapItr.next();
						tagMap = curentModeQueryResultMap.get(key);
					}
				}
			}
			// Whatever is still in tagMap after the TagList query and any Current mode checks is
			// returned as not found, flattened across all aliases.
			if(!tagMap.isEmpty()) {
				Iterator<String> tagMapItr = tagMap.keySet().iterator();
				String tagAlias = null;
				while(tagMapItr.hasNext()) {
					tagAlias = tagMapItr.next();
					tagsNotFoundInDS.addAll(tagMap.get(tagAlias));
				}
			}
			return tagsNotFoundInDS;
		} catch (Exception e) {
			throw e;
		}
	}
	
	public static String getLocalizedDescription(String key, String userlocale) throws SQLException {
		Map<String, String> translationsForKey = null;
		translationsForKey = LocalizationManager.getTranslationsForKey(String.valueOf(key));
				
		// If there is no translation for the user locale, or it is empty, the system locale's
		// translation is used; null is returned when the key has no translations at all.
		if(translationsForKey != null){
				String localizedDesc = translationsForKey.get(userlocale);
				if(StringUtil.isNullOrEmpty(localizedDesc)){
					String systemLocale = SystemPropertyManager.getSystemProperties().getLanguage();
					return translationsForKey.get(systemLocale);
				}
				return localizedDesc;				
		}
		return null;
	}
	
	/**
	 * Retrieves list of property sets for given catalog node.
	 * @param tagId tag id.
	 * @return list of Property Sets.
	 */
	public static List<CatalogObjectPropertySet> getPropertySetsForTag(long tagId) throws SQLException {
		List<CatalogObjectPropertySet> propSetList = null;
		try {
			// The read check runs only when isAuthCheckRequired reports it is needed for this
			// node.
			if(isAuthCheckRequired(tagId)) {
				if(!checkPermissionAtNode(tagId, "read")) {
					throw new ETCValidationException("PERMISSION_DENIED");
				}
			}
			propSetList = ETCDAO.getPropertySetsForTag(tagId);
		} catch (SQLException e) {
			// A SQLException is only logged, so the caller gets null instead of an exception; any
			// other failure, including a permission denial, is rethrown as a SQLException.
			LOG.error("Unable to connect to dataSource", e);
		}
		catch (Exception e) {
			LOG.error("Exception in getPropertySetsForTag", e);
			throw new SQLException(e.getLocalizedMessage());
		}
		return propSetList;
	}
	
	
	/**
	 * Retrieves list of property sets for given catalog node.
	 * @param tagGroupId tag group id.
	 * @return list of Property Sets.
	 */
	public static List<CatalogObjectPropertySet> getPropertySetsForTagGroup(long tagGroupId) throws SQLException {
		List<CatalogObjectPropertySet> propSetList = null;
		try {
			if(isAuthCheckRequired(tagGroupId)) {
				if(!checkPermissionAtNode(tagGroupId, "read")) {
					throw new ETCValidationException("PERMISSION_DENIED");
				}
			}
			propSetList = ETCDAO.getPropertySetsForTagGroup(tagGroupId);
		} catch (SQLException e) {
			// Only SQLException and ETCValidationException are caught here; a SQLException is
			// logged and null is returned.
			LOG.error("Unable to connect to dataSource", e);
		} catch (ETCValidationException e) {
			LOG.error("Exception in getPropertySetsForTagGroup", e);
			throw new SQLException(e.getLocalizedMessage());
		}
		return propSetList;
	}
	
	public static List<CatalogObjectProperty> getTagPropertiesForPropertySet(long tagId, long propSetId) throws SQLException {
		List<CatalogObjectProperty> propertiesList = null;
		try {
			propertiesList = ETCDAO.getTagPropertiesForPropertySet(tagId, propSetId);
		} catch (SQLException e) {
			LOG.error("Unable to connect to dataSource", e);
		}
		return propertiesList;
	}
	
	public static List<CatalogObjectProperty> getPropertiesForTag(long tagId, String propType) throws SQLException {
		List<CatalogObjectProperty> propertiesList = null;
		try {
			propertiesList = ETCDAO.getPropertiesForTag(tagId, propType);
		} catch (SQLException e) {
			LOG.error("Unable to connect to dataSource", e);
		}
		return propertiesList;
	}
	
	public static List<CatalogObjectProperty> getTagGroupPropertiesForPropertySet(long tagGroupId, long propSetId) throws SQLException {
		List<CatalogObjectProperty> propertiesList = null;
		try {
			propertiesList = ETCDAO.getTagGroupPropertiesForPropertySet(tagGroupId, propSetId);
		} catch (SQLException e) {
			LOG.error("Unable to connect to dataSource", e);
		}
		return propertiesList;
	}
	
	public static List<CatalogObjectProperty> getPropertiesForTagGroup(long tagGroupId, String propType) throws SQLException {
		List<CatalogObjectProperty> propertiesList = null;
		try {
			propertiesList = ETCDAO.getPropertiesForTagGroup(tagGroupId, propType);
		} catch (SQLException e) {
			LOG.error("Unable to connect to dataSource", e);
		}
		return propertiesList;
	}
	
	public static ArrayList<Tag> getTagWhereUsedList(String serverName, String tagAlias) throws SQLException {
		ArrayList<Tag> tagWhereUserList=null;
		try {
			tagWhereUserList = ETCDAO.getTagWhereUsedList(serverName, tagAlias);
		} catch (SQLException e) {
			LOG.error("Unable to connect to dataSource", e);
		}
		return tagWhereUserList;
	}
	
	/**
	 * Returns a detailed tag object based on the unique tag id
	 * @param tagId Unique tag id
	 * @return Tag Object
	 * @throws Exception 
	 */
	public static Tag getTagDetails(long tagId)throws Exception {
		Tag tag = null;
		try {
			//Get parent for this node.
			long parentId = ETCDAO.getTagGroupIdForTag(tagId);
			if(isAuthCheckRequired(parentId)) {
				if(!checkPermissionAtNode(parentId, "read")) {
					throw new ETCValidationException("PERMISSION_DENIED");
				}
			}
			
			tag = ETCDAO.getTagDetails(tagId, true);
		} catch (Exception e) {
			LOG.error("Exception in getTagDetails", e);
			throw new ETCValidationException(e.getLocalizedMessage());
		} 
		return tag;
	}
	
	/**
	 * Returns a detailed tag group object based on the unique tag group id
	 * @param tagGroupId Unique tag group id
	 * @return tagGroup Object
	 * @throws Exception 
	 */
	public static TagGroup getTagGroupDetails(long tagGroupId)throws Exception {
		TagGroup tagGroup = null;
		try {
			if(isAuthCheckRequired(tagGroupId)) {
				if(!checkPermissionAtNode(tagGroupId, "read")) {
					throw new ETCValidationException("PERMISSION_DENIED");
				}
			}
			
			tagGroup = ETCDAO.getTagGroupDetails(tagGroupId, true);
		} 
		catch (SQLException e) {
			LOG.error("Exception in getTagGroupDetails", e);
			throw new ETCValidationException(e.getLocalizedMessage());
		}
		return tagGroup;
	}
	
	
	/**
	 * Pastes the given tags and tag groups under the target namespace
	 * @param tagNameSpaceList Tag namespaces list
	 * @param tagGroupNameSpaceList Tag group namespaces list
	 * @param targetNameSpace target namespace for copy/paste operations
	 * @param username Username
	 * @param associatedChangeListObj change list
	 * @return boolean
	 * @throws SQLException 
	 */
	public static boolean paste(ArrayList<String> tagNameSpaceList, ArrayList<String> tagGroupNameSpaceList, String targetNameSpace, 
			String username, ChangeList associatedChangeListObj) throws SQLException,ETCValidationException {
		
		
		
		boolean pasteResult = false;
		JTAHandler trans = new JTAHandler();
		try {
			// All validation and copying run in one transaction, so a validation or SQL failure
			// rolls back anything done before it.
			trans.begin();
			/*
			 * Perform copy/paste in three steps:
			 * 1. 	Check for nodes in open change list, if so throw validation exception.
			 * 2. 	Validate duplicate tag/tag group namespaces at the target.
			 * 3. 	If there are no duplicates, copy the tags and tag groups to the new namespace and return "true";
			 *		otherwise keep only the duplicates in the given lists and return "false".
			 */
			//Step 1 : Check for open change list while paste the object
			String nameSpaceOfStratNodeofHierarchy = namespaceOfStartNodeOfHierarchy(targetNameSpace);
			if(nameSpaceOfStratNodeofHierarchy != null) {
				// A paste is refused while any node in the target hierarchy is in an open change
				// list.
				if(isHierarchynodesAreinOpenChangeList(nameSpaceOfStratNodeofHierarchy)) {	
					throw new ETCValidationException("XMSG_NODES_IN_OPENCL", nameSpaceOfStratNodeofHierarchy);				
				}	
			}
			
			// If the target group is deleted, nothing is pasted, the transaction commits and false
			// is returned.
			if(!ETCDAO.isTagGroupDeleted(targetNameSpace)) {
				// Step 2 : Validate duplicates tag paths
				ArrayList<String> duplicateTagNameSpaceList = new ArrayList<String>();
				ArrayList<String> duplicateTagGroupNameSpaceList = new ArrayList<String>();
				ArrayList<Tag> tagsList = new ArrayList<Tag>();
				ArrayList<TagGroup> tagGroupList = new ArrayList<TagGroup>();
								
				for(String tagNameSpace: tagNameSpaceList) {				
					try {				
						// Only the last path segment of the source is kept, so "/A/B/T" pasted
						// into "/X" is checked as "/X/T"; a duplicate is reported by an
						// ETCValidationException.
						ETCDAO.isTagDuplicate(targetNameSpace+tagNameSpace.substring(tagNameSpace.lastIndexOf("/")));				
					} catch (ETCValidationException e) {				
						duplicateTagNameSpaceList.add(tagNameSpace);				
					}			
				}
				
				for(String tagGroupNameSpace: tagGroupNameSpaceList) {			
					try {				
						ETCDAO.isTagGroupDuplicate(targetNameSpace+tagGroupNameSpace.substring(tagGroupNameSpace.lastIndexOf("/")));				
					} catch (ETCValidationException e) {				
						duplicateTagGroupNameSpaceList.add(tagGroupNameSpace);				
					}			
				}				
				
				// Step 3 : paste the selected Tags or TagGroups nodes if there is no duplicate at target path.
				if(duplicateTagNameSpaceList.size() == 0 && duplicateTagGroupNameSpaceList.size() == 0) {			
					Tag tag = null;			
					//Copy selected tags
					for(String tagNameSpace: tagNameSpaceList) {				
						tag = ETCDAO.getTagDetails(tagNameSpace);				
						String finalNameSpace = targetNameSpace + tag.getNamespace().substring(tag.getNamespace().lastIndexOf("/"));				
						tag.setNamespace(finalNameSpace);				
						finalNameSpace = null;				
						tag.setPreviousDesc(tag.getDescription());				
						tag.setChangeListObj(associatedChangeListObj);				
						tagsList.add(tag);			
					}
					
					TagGroup selectedtagGroup = null;
					//	Copy selected tag groups with related tag groups and tags	
					for(String tagGroupNameSpace: tagGroupNameSpaceList) {				
						selectedtagGroup = ETCDAO.getTagGroupDetails(tagGroupNameSpace);
						String nameSpace = selectedtagGroup.getNamespace();				
						String SourceName = selectedtagGroup.getName();				
						ArrayList<TagGroup> copiedTagGroups = ETCDAO.getTagGroupsList(nameSpace,true);
						
						String finalNameSpace = null;
						
						for(TagGroup tagGroup: copiedTagGroups) {					
							// Each descendant keeps its path from the source group name onward, so
							// group "B" under "/A" with child "/A/B/C" becomes "/X/B/C". indexOf
							// matches the first occurrence of that name, which may be earlier in
							// the path.
							finalNameSpace = targetNameSpace + "/" + tagGroup.getNamespace().substring(tagGroup.getNamespace().indexOf(SourceName));					
							tagGroup.setNamespace(finalNameSpace);					
							finalNameSpace = null;					
							tagGroup.setPreviousDesc(tagGroup.getDescription());					
							tagGroup.setChangeListObj(associatedChangeListObj);					
							tagGroupList.add(tagGroup);				
						}				
						ArrayList<Tag> copiedTags = ETCDAO.getTagsList(nameSpace, true);				
						for(Tag tag1: copiedTags) {					
							finalNameSpace = targetNameSpace + "/" + tag1.getNamespace().substring(tag1.getNamespace().indexOf(SourceName));					
							tag1.setNamespace(finalNameSpace);					
							finalNameSpace = null;					
							tag1.setPreviousDesc(tag1.getDescription());					
							tag1.setChangeListObj(associatedChangeListObj);				
							tagsList.add(tag1);				
						}			
					}			
					// Tags and groups are collected first and written in one call, so no node is
					// written before all selected sources have been read.
					pasteElements(tagsList, tagGroupList, true, username);			
					pasteResult = true;		
				}		
				else {			
					if(tagNameSpaceList != null && tagNameSpaceList.size() > 0) {
						 // On a duplicate, the caller's lists are changed in place to hold only
						 // the conflicting entries; this is how duplicates are reported back with
						 // the false result.
						 tagNameSpaceList.retainAll(duplicateTagNameSpaceList);
					}
					
					if(tagGroupNameSpaceList != null && tagGroupNameSpaceList.size() > 0){
						tagGroupNameSpaceList.retainAll(duplicateTagGroupNameSpaceList);
					}
					pasteResult = false;		
				}		
			}
			trans.commit();
		}
		catch(ServiceLocatorException e) {
			// This path does no rollback, unlike the validation and SQL paths below.
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		}
		catch(ETCValidationException e) {
			LOG.error("ETCValidationException occurred in paste");			
			trans.rollback();
			throw e;
		}
		catch(SQLException e) {
			trans.rollback();
			LOG.error("SQLException occurred in paste", e);
			throw e;
		}		
		return pasteResult;		
	}
	

	/**
	 * Mark for delete the tag or tag groups list
	 * @param selectedTagsList
	 * @param selectedtagGroupsList
	 * @param username
	 * @return int
	 * @throws SQLException 
	 */
	public static int markForDeleteWithNodeCount(ArrayList<Tag> selectedTagsList,
			ArrayList<TagGroup> selectedtagGroupsList, String username) throws SQLException, ETCValidationException {
		
		int nodeCount=0;
		String errorMessage=null;
		JTAHandler trans = new JTAHandler();
		try{
			trans.begin();
			ChangeList changeListObj = null;
			
			ArrayList<Tag> selectedTags = new ArrayList<Tag>();
			ArrayList<TagGroup> selectedTagGroups = new ArrayList<TagGroup>();
			
			if(selectedTagsList != null) {
				for(Tag tag: selectedTagsList) {
					// Locked or already deleted tags are skipped without error; a tag with a
					// non-zero status for this user stops the whole delete.
					if(!ETCDAO.isTagLocked(tag.getId(), username)) {
						if(!ETCDAO.isTagDeleted(tag.getId())) {
							if(tag.getStatus(username) != 0) {
								throw new ETCValidationException("XMSG_ELEMENTS_CHECKED_OUT_WITH_NAME",tag.getName());
							}
							selectedTags.add(tag);
						}
					}
				}
			}
			if(selectedtagGroupsList != null) {
				for(TagGroup tagGroup: selectedtagGroupsList) {
					// Children are read before the open change list check, so the lookup runs even
					// when the check then rejects the delete.
					ArrayList<TagGroup> childTagGroups = ETCDAO.getTagGroupsList(tagGroup.getNamespace(),true);
					ArrayList<Tag> childTags = ETCDAO.getTagsList(tagGroup.getNamespace(),true);
					//Open Change List Checks
					//Node is in changelist state then we cant modify it.
					String nameSpaceOfStratNodeofHierarchy = namespaceOfStartNodeOfHierarchy(tagGroup.getNamespace());
					if( nameSpaceOfStratNodeofHierarchy != null) {
						if(isHierarchynodesAreinOpenChangeList(nameSpaceOfStratNodeofHierarchy)) {	
							throw new ETCValidationException("XMSG_NODES_IN_OPENCL", nameSpaceOfStratNodeofHierarchy);
						}	
					}
					for(TagGroup group: childTagGroups) {
						if(!ETCDAO.isTagGroupLocked(group.getNamespace(), username)) {
							if(!ETCDAO.isTagGroupDeleted(group.getNamespace())) {
								if(group.getStatus(username) != 0) {
									throw new ETCValidationException("XMSG_ELEMENTS_CHECKED_OUT_WITH_NAME",group.getNamespace());
								}
								changeListObj = new ChangeList();
								// Each child gets a new ChangeList carrying only the id of the
								// selected parent's change list, so the parent must have a change
								// list set.
								changeListObj.setChangeListId(tagGroup.getChangeListObj().getChangeListId());
								group.setChangeListObj(changeListObj);
								selectedTagGroups.add(group);
							}
						}
					}
					for(Tag tag: childTags) {
						if(!ETCDAO.isTagLocked(tag.getId(), username)) {
							if(!ETCDAO.isTagDeleted(tag.getId())) {
								if(tag.getStatus(username) != 0) {
									throw new ETCValidationException("XMSG_ELEMENTS_CHECKED_OUT_WITH_NAME",tag.getNamespace());
								}
								changeListObj = new ChangeList();
								changeListObj.setChangeListId(tagGroup.getChangeListObj().getChangeListId());
								tag.setChangeListObj(changeListObj);
								selectedTags.add(tag);
							}
						}
					}
				}
			}
			
			//Enforce delete permission on children when deleting parent.
			if(!isPIMSuperAdmin())
			{
				if(selectedTagGroups != null && selectedTagGroups.size() > 0) {
					
					String idsAsStr = getIdsAsString(selectedTagGroups);
					if(!ETCDAO.checkDeletePermissionAtNode(idsAsStr,true,true)) {
						throw new ETCValidationException("PERMISSION_DENIED");
					}
				}
				
				if(selectedTags != null && selectedTags.size() > 0) {
					String idsAsStr = getIdsAsString(selectedTags);
					if(!ETCDAO.checkDeletePermissionAtNode(idsAsStr, false, true)) {
						throw new ETCValidationException("PERMISSION_DENIED");
					}
				}
				
			}
			
			ETCDAO.markTagsForDelete(selectedTags, username);
			ETCDAO.markTagGroupsForDelete(selectedTagGroups, username);
			// The count covers every node marked for delete, including children found under the
			// selected groups.
			nodeCount = selectedTagGroups.size()+selectedTags.size();
			trans.commit();
		}
		catch(ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		}
		catch(ETCValidationException e) {
			LOG.error("ETCValidationException occurred in markForDelete");			
			trans.rollback();
			errorMessage=e.getLocalizedMessage();
			throw new ETCValidationException(errorMessage);
		}
		catch(SQLException e) {
			trans.rollback();
			LOG.error("SQLException occurred in markForDelete", e);
			// The first selected node's namespace is appended to the error message; this assumes
			// the list used is not empty, and the group list is used only when no tag list was
			// passed.
			if(selectedTagsList == null ) {
				errorMessage=e.getLocalizedMessage()+ selectedtagGroupsList.get(0).getNamespace();
				throw new ETCValidationException(errorMessage);
			}
			else {
				errorMessage=e.getLocalizedMessage()+ selectedTagsList.get(0).getNamespace();
				throw new ETCValidationException(errorMessage);
			}
		}
		return nodeCount;
	}
}
