package com.sap.xmii.tagcatalog.manager;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.dao.ETCDAO;
import com.sap.xmii.tagcatalog.dao.NodeAdminDAO;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.GroupSearchFilter;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.objects.TagMetaData;
import com.sap.xmii.tagcatalog.objects.TagSearchFilter;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ETCManager {

	private static Logger LOG = new Logger(ETCManager.class);

	public static ArrayList<TagGroup> searchTagGroups(GroupSearchFilter filter) throws SQLException, ETCValidationException {
		// A PIM super admin skips the authorization filtering in the DAO search.
		boolean authCheckReq = !isPIMSuperAdmin();
		ArrayList<TagGroup> tagGroupList = ETCDAO.searchTagGroups(filter, authCheckReq);

		// Results are ordered by group name, whatever order the DAO returned them in.
		Collections.sort(tagGroupList,TagGroup.TAG_GROUP_NAME_COMPARATOR);
		return tagGroupList;
	}

	/**
	 * A SQLException is logged and not rethrown, so a datasource failure reads as "not in an open
	 * change list" and this returns false.
	 */
	public static boolean isHierarchynodesAreinOpenChangeList(String nameSpaceofStratNode) {
		boolean isNodePartOfOpenChangeList  = false;
		try {
			isNodePartOfOpenChangeList = NodeAdminDAO.isHierarchynodesAreinOpenChangeList(nameSpaceofStratNode);
		} catch (SQLException e) {
			LOG.error("Unable to connect to datasource",e);
		}
		return isNodePartOfOpenChangeList;
	}

	/**
	 * Returns the namespace cut just before its second slash, or null for "Root" in any letter
	 * case. The argument must not be null. With zero or one slash the value comes back unchanged.
	 * For example, "/Plant/Area/Line" gives "/Plant", and "/Plant" gives "/Plant".
	 */
	public static String namespaceOfStartNodeOfHierarchy( String nameSpace){
		int numOfSlash = 0;
		int index =  0;
		if(!"Root".equalsIgnoreCase(nameSpace) )
		{
				if(nameSpace.indexOf("/") == nameSpace.lastIndexOf("/")){
					return nameSpace;
				}
				else{
					// cut the namespace at its second slash
					for (int i = 0; i < nameSpace.length(); i++) {
						if ('/' == nameSpace.charAt(i)) {
							numOfSlash++;
							if (numOfSlash > 1) {
								index = i;
								break;
							}
						}
					}
					// index holds the position of the second slash, so the slash itself is left
					// out of the prefix.
					String nameSpaceOfStartNodeOfHierarchy = nameSpace.substring(0, index);
					return nameSpaceOfStartNodeOfHierarchy;
				}
		}
		return null;
	}

	/**
	 * When both the name and the namespace are empty, every group is returned with id -1 and no
	 * permission check. Otherwise the group must exist and be readable, or a validation exception
	 * is thrown.
	 */
	public static List<TagGroup> fetchGroups (String tagGroupName, String tagGroupNamespace) throws ServiceLocatorException, ETCValidationException, SQLException {
		List<TagGroup> tagGroupList = null;
		if ((StringUtil.isNullOrEmpty(tagGroupName) && StringUtil.isNullOrEmpty(tagGroupNamespace))) {
			tagGroupList = ETCDAO.searchTagGroupsForCatalogNode(-1, false);
		} else  {
			long tagGroupId = ETCDAO.getTagGroupId(tagGroupName, tagGroupNamespace);
			if (tagGroupId == -1) {
				throw new ETCValidationException("INVALID_GROUP_NAME", new Object[] {tagGroupName});
			}
			if(isAuthCheckRequired(tagGroupId)) { 
				if(!checkPermissionAtNode(tagGroupId,"read")) { 
					throw new ETCValidationException("PERMISSION_DENIED"); 
				}
			} 
			tagGroupList = searchTagGroupsForCatalogNodeWithAuth(tagGroupId);
		}
		return tagGroupList;
	}
	
	/**
	 * Method to fetch the list of tags for the tag group with the given name and namespace
	 * @param tagGroupName
	 * @param tagGroupNamespace
	 * @return
	 * @throws ServiceLocatorException
	 * @throws SQLException
	 * @throws ETCValidationException
	 */
	@SuppressWarnings("unused")
	public static List<Tag> fetchTags(String tagGroupName, String tagGroupNamespace) throws ServiceLocatorException, SQLException, ETCValidationException {
		List<Tag> tagList = new ArrayList<Tag>();
		long tagGroupId = ETCDAO.getTagGroupId(tagGroupName, tagGroupNamespace);
		if (tagGroupId == -1) {
			throw new ETCValidationException("INVALID_GROUP_NAME", new Object[] {tagGroupName});
		} 
		if(isAuthCheckRequired(tagGroupId)) { if(!checkPermissionAtNode(tagGroupId,"read")) { throw new
					ETCValidationException("PERMISSION_DENIED"); } } 
		tagList = searchTagsForCatalogNodeWithAuth(tagGroupId);
		return tagList;
	}

	/**
	 * The filter built here is not passed on. The overload rebuilds it and receives the auth flag,
	 * which is false for a PIM super admin.
	 */
	public static TagGroup getTagGroupDetails(String tagGroupName,
			String tagGroupNamespace) throws SQLException, ETCValidationException  {
		GroupSearchFilter filter = new GroupSearchFilter();
		if(StringUtil.isNullOrEmpty(tagGroupName) && StringUtil.isNullOrEmpty(tagGroupNamespace)) {
			throw new ETCValidationException("Both Tag Group Name and Tag Group Namespace are empty");
		}
		if(!StringUtil.isNullOrEmpty(tagGroupName)) {
			filter.setGroupName(tagGroupName);
		}
		if(!StringUtil.isNullOrEmpty(tagGroupNamespace)) {
			filter.setNamespace(tagGroupNamespace);
		}
		boolean authCheckReq = !isPIMSuperAdmin();
		return ETCManager.getTagGroupDetails(tagGroupName,tagGroupNamespace, authCheckReq);
	}

	/**
	 * Only the first match is returned, or null when nothing matches. The read check uses the id
	 * looked up from the name and namespace before the search runs.
	 */
	public static TagGroup getTagGroupDetails(String tagGroupName, String tagGroupNamespace,
			boolean authCheckReq) throws SQLException, ETCValidationException {
		TagGroup returnTagGroup = null;
		GroupSearchFilter filter = new GroupSearchFilter();
		if(StringUtil.isNullOrEmpty(tagGroupName) && StringUtil.isNullOrEmpty(tagGroupNamespace)) {
			throw new ETCValidationException("Both Tag Group Name and Tag Group Namespace are empty");
		}
		if(!StringUtil.isNullOrEmpty(tagGroupName)) {
			filter.setGroupName(tagGroupName);
		}
		if(!StringUtil.isNullOrEmpty(tagGroupNamespace)) {
			filter.setNamespace(tagGroupNamespace);
		}
		try {
			if (authCheckReq) {
				long tagGroupId = ETCDAO.getTagGroupId(tagGroupName, tagGroupNamespace);
				if (!(checkPermissionAtNode(tagGroupId, "read")))
					throw new ETCValidationException("PERMISSION_DENIED");
			}
		} catch (ServiceLocatorException e) {
			throw new ETCValidationException(e);
		}
		List<TagGroup> tagGroupList = ETCDAO.searchTagGroups(filter, authCheckReq);
		if(tagGroupList != null && !tagGroupList.isEmpty()) {
			returnTagGroup = tagGroupList.get(0);
		}
		return returnTagGroup;
	}
	
	public static Tag getTagDetails(String tagName, String tagNamespace) throws SQLException, ETCValidationException {
    	TagSearchFilter filter = new TagSearchFilter();
		if(StringUtil.isNullOrEmpty(tagName) && StringUtil.isNullOrEmpty(tagNamespace)) {
			throw new ETCValidationException("Both Tag Name and Tag Namespace are empty");
		}
		if(!StringUtil.isNullOrEmpty(tagName)) {
			filter.setTagName(tagName);
		}
		if(!StringUtil.isNullOrEmpty(tagNamespace)) {
			filter.setNamespace(tagNamespace);
		}
		boolean authCheckReq = !isPIMSuperAdmin();
		return ETCManager.getTagDetails(tagName, tagNamespace, authCheckReq);
	}
	
	@SuppressWarnings("unused")
	public static Tag getTagDetails(String tagName, String tagNamespace,
			boolean authCheckReq) throws SQLException, ETCValidationException {
		Tag returnTag = null;
		TagSearchFilter filter = new TagSearchFilter();
		if(StringUtil.isNullOrEmpty(tagName) && StringUtil.isNullOrEmpty(tagNamespace)) {
			throw new ETCValidationException("Both Tag Name and Tag Namespace are empty");
		}
		if(!StringUtil.isNullOrEmpty(tagName)) {
			filter.setTagName(tagName);
		}
		if(!StringUtil.isNullOrEmpty(tagNamespace)) {
			filter.setNamespace(tagNamespace);
		}
		try {
			if (authCheckReq) {
				long tagGroupId = ETCDAO.getTagGroupIdForTag(tagName,tagNamespace);
				if (!(checkPermissionAtNode(tagGroupId, "read")))
					throw new ETCValidationException("PERMISSION_DENIED");
			}
		} catch (ServiceLocatorException e) {
			throw new ETCValidationException(e);
		}
		List<Tag> tagList = ETCDAO.searchTags(filter, authCheckReq);
		if(tagList != null && !tagList.isEmpty()) {
			returnTag = tagList.get(0);
		}
		return returnTag;
	}
	
	/**
	 * A single namespace can resolve to a tag, to a group, or to both. Tag properties come first
	 * in the result, followed by group properties. For a tag, read permission is checked on its
	 * parent group.
	 */
	public static List<CatalogObjectProperty> getPropertyValue(String namespace, String propertyName) throws ETCValidationException,ServiceLocatorException, SQLException {
		if(StringUtil.isNullOrEmpty(namespace)){
			throw new ETCValidationException("namespace is Empty");
		}
		if(StringUtil.isNullOrEmpty(propertyName)){
			throw new ETCValidationException("Property Name is Empty");
		}
		long tagId = -1;
		long groupId = -1;
		List<CatalogObjectProperty> propList = new ArrayList<CatalogObjectProperty>();
		List<CatalogObjectProperty> tagPropList = new ArrayList<CatalogObjectProperty>();
		List<CatalogObjectProperty> tagGroupPropList = new ArrayList<CatalogObjectProperty>();
		tagId = ETCDAO.getTagId(null, namespace);
		groupId = ETCDAO.getTagGroupId(null,namespace);
		if(tagId != -1) {
			long parentId = ETCDAO.getTagGroupIdForTag(tagId);
			if(isAuthCheckRequired(parentId)) { 
				if(!checkPermissionAtNode(parentId,"read")) { 
					throw new ETCValidationException("PERMISSION_DENIED"); 
				}
			} 
			tagPropList = ETCDAO.getPropertyValueForTag(propertyName,tagId);
		}

		if(groupId != -1) {
			if(isAuthCheckRequired(groupId)) { 
				if(!checkPermissionAtNode(groupId,"read")) { 
					throw new ETCValidationException("PERMISSION_DENIED"); 
				}
			}
			tagGroupPropList = ETCDAO.getPropertyValueForGroup(propertyName,groupId);
		}

		for(CatalogObjectProperty tagProp : tagPropList) {
			propList.add(tagProp);
		}

		for(CatalogObjectProperty tagGroupProp : tagGroupPropList) {
			propList.add(tagGroupProp);
		}
			return propList;
	}

	@SuppressWarnings("unused")
	public static Object getPropertyValue(String tagNamespace, String propertySetName, String propertyName) throws ETCValidationException, ServiceLocatorException, SQLException {
		if(StringUtil.isNullOrEmpty(tagNamespace)){
			throw new ETCValidationException("Tag Namespace is Empty");
		}
		if(StringUtil.isNullOrEmpty(propertyName)){
			throw new ETCValidationException("Property Name is Empty");
		}
		
		long tagId = ETCDAO.getTagId(null, tagNamespace);
		if(tagId != -1) {
			long parentId = ETCDAO.getTagGroupIdForTag(tagId);
			if(isAuthCheckRequired(parentId)) { 
				if(!checkPermissionAtNode(parentId,"read")) { 
					throw new ETCValidationException("PERMISSION_DENIED"); 
				}
			}
		}

		long propertySetID = PropertySetManager.getPropertySetId(propertySetName);
		String tagPropValue = ETCDAO.getPropertyValue(tagId, propertySetID, propertyName);
		return tagPropValue;
	}



	public static Tag getTagDetails(String tagNewNameSpace) throws SQLException {
		return ETCDAO.getTagDetails(tagNewNameSpace);
	}

	/**
	 * An ETCValidationException from the lookup is taken to mean the group is marked for delete,
	 * so it yields true instead of propagating.
	 */
	public static boolean isTagGroupDeleted(String tagGroupNewNameSpace) throws SQLException {
		boolean isDeleted = false;
		try{
		  return ETCDAO.isTagGroupDeleted(tagGroupNewNameSpace);
		}catch(ETCValidationException ex){
          //Exception implies group is marked for delete
			isDeleted = true;
			return isDeleted;
		}
	}

	/**
	 * Method to get duplicate elements of the given group.
	 * @param tagGroup
	 * @return
	 * @throws SQLException
	 */
	public static ArrayList<Object> getDuplicateElements(TagGroup tagGroup) throws SQLException{
		return ETCDAO.getDuplicateElements(tagGroup);
	}

	/**
	 * This method deletes the logs which are older than the given time stamp
	 * @param timestamp
	 * @throws ETCValidationException
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static void deleteOldLogs(Timestamp timestamp) throws ETCValidationException, SQLException, ServiceLocatorException{
		ETCDAO.deleteOldLogs(timestamp);
	}

	/**
	 * This method updates a tag group in case of reset
	 * @param tagGroup
	 * @param username
	 * @return
	 * @throws SQLException
	 * @throws ETCValidationException
	 */
	public static boolean updateTagGroupOnReset(TagGroup tagGroup, String username)
			throws SQLException, ETCValidationException {
		return ETCDAO.updateTagGroupOnReset(tagGroup,username);
	}

	/**
	 * {@link ETCDAO#updateTagDetailsOnReset(Tag,String)}
	 * @param tag
	 * @param username
	 * @return
	 * @throws SQLException
	 * @throws ETCValidationException
	 */
	public static boolean updateTagDetailsOnReset(Tag tag, String username) throws SQLException,
			ETCValidationException {
		return ETCDAO.updateTagDetailsOnReset(tag,username);
	}

	public static boolean getPropertySetsSyncStatusForTag(long tagId)
			throws SQLException {
		return ETCDAO.getPropertySetsSyncStatusForTag(tagId);
	}
	
	public static boolean getPropertySetsSyncStatusForTagGroup(long tagGroupId)
			throws SQLException {
		return ETCDAO.getPropertySetsSyncStatusForTagGroup(tagGroupId);
	}
	
	/**
	 * The write permission is checked on the tag's parent group, not on the tag itself. The rename
	 * is done as a mark-for-delete followed by a paste, and it returns false if the tag is not
	 * found or the marking fails.
	 */
	public static boolean renameTagNode(Tag tag, String username) throws SQLException, ETCValidationException {
		try {
			if(isAuthCheckRequired(tag.getTagGroupId())) { 
				if(!checkPermissionAtNode(tag.getTagGroupId(),"write")) { 
					throw new ETCValidationException("PERMISSION_DENIED"); 
				}
			} 
		}catch(ETCValidationException e) {
			LOG.error("Exception occurred in permission check in renameTagNode", e); 
			throw e;
		} 

		// Names containing "/", "[", "]", "->", "," or a space are refused. An empty or null name
		// skips this check.
		if (!StringUtil.isNullOrEmpty(tag.getName())) {
			if (tag.getName().contains("/") || tag.getName().contains("[")
					|| tag.getName().contains("]") || tag.getName().contains("->")
					|| tag.getName().contains(",") || tag.getName().contains(" ")) {
				throw new ETCValidationException("XMSG_PIC_NODE_NAME_UNSUPPORTED_CHARACTERS");
			}
		}
		Tag currentTag = null;
		boolean markedForDelete = false;
		boolean success = false;
		currentTag = ETCDAO.getTagDetails(tag.getId(), true);
		if (currentTag != null) {
			// The caller's change list is applied to the stored tag, so the delete and the paste
			// are recorded under it.
			currentTag.setChangeListObj(tag.getChangeListObj());
			markedForDelete = markForDelete(new ArrayList<Tag>(Arrays.asList(currentTag)), null,
					username);
			if (markedForDelete) {
				currentTag.setName(tag.getName());
				// The parent path is kept and only the last segment changes. For example,
				// "/Plant/G/old" becomes "/Plant/G/new".
				currentTag.setNamespace(currentTag.getNamespace().substring(0,
						currentTag.getNamespace().lastIndexOf("/"))
						+ "/" + tag.getName());
				success = ETCDAO.pasteElements(new ArrayList<Tag>(Arrays.asList(currentTag)),
						null, true, username);
			}
		}
		return success;
	}
	
	/**
	 * The steps run in this order: a write check on the group, a name check, a refusal if any node
	 * under the same top-level namespace is in an open change list, then marking the whole subtree
	 * for delete, then pasting it again under the new name. Nothing is pasted unless the marking
	 * succeeded.
	 */
	public static boolean renameGroupNode(TagGroup group, String username)
			throws SQLException, ETCValidationException {
		try {
			if(isAuthCheckRequired(group.getId())) { 
				if(!checkPermissionAtNode(group.getId(),"write")) { 
					throw new ETCValidationException("PERMISSION_DENIED"); 
				}
			} 
		}catch(ETCValidationException e) {
			LOG.error("Exception occurred in permission check in renameGroupNode", e); 
			throw e;
		} 

		if (!StringUtil.isNullOrEmpty(group.getName())) {
			if (group.getName().contains("/") 
					|| group.getName().contains("[")
					|| group.getName().contains("]") 
					|| group.getName().contains("->")
					|| group.getName().contains(",") 
					|| group.getName().contains(" ")) {
				throw new ETCValidationException("XMSG_PIC_NODE_NAME_UNSUPPORTED_CHARACTERS");
			}
		}
		
		boolean markedForDelete = false;
		boolean renameGroupResult = false;
		ArrayList<Tag> childTags = null;
		ArrayList<TagGroup> childGroups = null;
		ArrayList<Tag> tagsToCreate = null;
		ArrayList<TagGroup> groupsToCreate = null;
		TagGroup tagGroup = ETCDAO.getTagGroupDetails(group.getId(), false);
		if(tagGroup != null){
			// For the hierarchy "/Plant/Area/G" this checks "/Plant". A null result, which comes
			// from "Root", skips the check.
			String nameSpaceOfStratNodeofHierarchy = namespaceOfStartNodeOfHierarchy(tagGroup.getNamespace());
			if(nameSpaceOfStratNodeofHierarchy != null && isHierarchynodesAreinOpenChangeList(nameSpaceOfStratNodeofHierarchy)){
				throw new ETCValidationException("XMSG_NODES_IN_OPENCL", nameSpaceOfStratNodeofHierarchy);
			}
		}
		if(tagGroup != null){
			String originalNamespace = tagGroup.getNamespace();
			// Only the last path segment is replaced. For example, "/Plant/Area/Old" renamed to
			// "New" gives "/Plant/Area/New".
			String newNamespace = originalNamespace.substring(0,originalNamespace.lastIndexOf("/")) + "/"+ group.getName();
			childGroups = ETCDAO.getTagGroupsList(ETCDAO.getTagGroupDetails(group.getId(), true).getNamespace(), true);
			childTags = ETCDAO.getTagsList(ETCDAO.getTagGroupDetails(group.getId(), true).getNamespace(), true);

			for (TagGroup tgGroup : childGroups) {
				tgGroup.setChangeListObj(group.getChangeListObj());
			}
			for (Tag tg : childTags) {
				tg.setChangeListObj(group.getChangeListObj());
			}
			try {
				markedForDelete = markForDelete(childTags, childGroups, username);
			} catch (ETCValidationException etcExcep) {
				// PERMISSION_DENIED is passed on unchanged. A first argument of "Delete" or
				// "Locked" becomes a child-specific message, and an exception with no arguments is
				// rethrown. Any other first argument falls through, which leaves markedForDelete
				// false, so the method returns false.
				if (etcExcep.getMessage().equalsIgnoreCase("PERMISSION_DENIED")) {
					throw etcExcep;
				}
				
				Object[] args = etcExcep.getArguments();
				if (args != null && args.length > 0) {
					String arg = (String) args[0];
					if (!StringUtil.isNullOrEmpty(arg) && arg.equalsIgnoreCase("Delete")) {
						throw new ETCValidationException("XMSG_CHILD_MARKED_FOR_DELETE");
					} else if (!StringUtil.isNullOrEmpty(arg)&& arg.equalsIgnoreCase("Locked")) {
							throw new ETCValidationException("XMSG_CHILD_LOCKED_BY_OTHERS");
					}
				} else {
					throw etcExcep;
				}
			}


			if (markedForDelete) {
				tagsToCreate = new ArrayList<Tag>();
				groupsToCreate  = new ArrayList<TagGroup>();
				for (Tag tag : childTags) {
					tag.setChangeListObj(group.getChangeListObj());
					// The trailing slash is part of the match, so "/Plant/Old/" does not match the
					// start of "/Plant/OldX/...". Only descendants get the new prefix.
					tag.setNamespace(tag.getNamespace().replace(originalNamespace+"/",newNamespace+"/"));		
					tagsToCreate.add(tag);
				}
				for (TagGroup grp : childGroups) {
					grp.setChangeListObj(group.getChangeListObj());
					// The renamed group is the child whose namespace equals the original
					// namespace, ignoring case. It takes the new name and namespace directly,
					// while deeper groups only have their prefix replaced.
					if(tagGroup.getNamespace().equalsIgnoreCase(grp.getNamespace())){
						grp.setName(group.getName());
						grp.setNamespace(newNamespace);
					}
					else{
						grp.setNamespace(grp.getNamespace().replace(originalNamespace+"/",newNamespace+"/"));
					}
					//Retaining Admin specific settings of top most group (this group)
					if(isPIMSuperAdmin()) {
						grp.setNodeAdmin(tagGroup.getNodeAdmin());
					}
					if(isNodeAuthorizationEnabled(tagGroup)) {
						grp.setNodeAuthorization(tagGroup.getNodeAuthorization());
					}
					groupsToCreate.add(grp);
				}
				renameGroupResult = pasteElements(tagsToCreate, groupsToCreate, true, username);
			}
		}
		return renameGroupResult;
	}

	/**
	 * The method is to update metadata values for tag
	 * @param tag
	 * @param metaDataList
	 * @param username
	 * @return
	 * @throws SQLException
	 * @throws ETCValidationException
	 */
	public static boolean updateMetadataValuesForTag(Tag tag,List<TagMetaData> metaDataList,String username) throws SQLException , ETCValidationException
	{
		// Returns false without updating when the tag is null, when it is locked by another user,
		// or when it is marked for deletion. A SQLException is logged and then rethrown.
		boolean metaDataValuesrefreshed = false;
		try {
	    if (tag != null) {
			// check performed to see tag is not locked by others
			if(!ETCDAO.isTagLocked(tag.getId(), username)){
				// check performed to see tag is not marked for deletion
				if(!ETCDAO.isTagDeleted(tag.getId()))
					metaDataValuesrefreshed = ETCDAO.updateMetadataValuesForTag(tag,metaDataList,username);
			}
		}
		}catch(SQLException e){
			LOG.error("Exception occurred in updateMetadataValuesForTag", e);
			throw e;
		}
		return 	metaDataValuesrefreshed;
	}


	/**
	 * To add properties to the tag property set of the tag with given Id.
	 * @param tagId
	 * @param tagPropertySet
	 * @throws SQLException 
	 */
	public static final void addPropertiesToTagPropertySet(long tagId, PropertySet tagPropertySet) throws SQLException {
		// Passing null as the delete list means properties are only added, never removed.
		ETCDAO.updateTagPropertySet(tagId, tagPropertySet, null, false);
	}

	/**
	 * To add properties to the tag group property set of the tag group with given Id.
	 * @param tagGroupId
	 * @param tagGroupPropertySet
	 * @throws SQLException 
	 */
	public static final void addPropertiesToTagGroupPropertySet (long tagGroupId, CatalogObjectPropertySet tagGroupPropertySet) throws SQLException {
		ETCDAO.updateTagGroupPropertySet(tagGroupId, tagGroupPropertySet, null, false, false);
	}

	/**
	 * To delete properties from the tag property set of the tag with given Id.
	 * @param tagId
	 * @param tagPropertySet
	 * @param tagPropertiesToDeleteMap
	 * @throws SQLException 
	 */
	public static final void deletePropertiesFromTagPropertySet (long tagId, CatalogObjectPropertySet tagPropertySet, List<CatalogObjectProperty> tagPropertiesToDeleteMap) throws SQLException {
		ETCDAO.updateTagPropertySet(tagId, tagPropertySet, tagPropertiesToDeleteMap, false);
	}

	/**
	 * To delete properties from the tag group property set of the tag group with given Id.
	 * @param tagId
	 * @param tagGroupPropertySet
	 * @param tagGroupPropertiesToDeleteMap
	 * @throws SQLException 
	 */
	public static final void deletePropertiesFromTagGroupPropertySet (long tagId, CatalogObjectPropertySet tagGroupPropertySet, List<CatalogObjectProperty> tagGroupPropertiesToDeleteMap) throws SQLException {
		ETCDAO.updateTagGroupPropertySet(tagId, tagGroupPropertySet, tagGroupPropertiesToDeleteMap, false,false);
	}
}
