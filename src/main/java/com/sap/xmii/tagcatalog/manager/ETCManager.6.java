package com.sap.xmii.tagcatalog.manager;

import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.server.Server;
import com.sap.xmii.Illuminator.server.ServerManager;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.dao.ETCDAO;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.Category;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.objects.TagMetaData;
import com.sap.xmii.tagcatalog.objects.TagSearchFilter;
import com.sap.xmii.tagcatalog.populator.ETCSearchListPopulator;
import com.sap.xmii.tagcatalog.search.URLParameters;
import com.sap.xmii.tagcatalog.util.ETCTagPropertyType;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ETCManager {

	private static Logger LOG = new Logger(ETCManager.class);
	/**
	 * This method responsible for providing a list of installed PCo which are
	 * tag source.
	 * 
	 * @return a list of Server of connector type PCO and active.
	 * @throws ETCValidationException
	 */
	public static List<Server> fetchServers() throws ETCValidationException {
		List<Server> serverList = new ArrayList<Server>();
		List<Server> tagServerList = new ArrayList<Server>();
		try {
			serverList = ServerManager.list();
			//Filter the servers with Enabled and type PCO
			for(Server server : serverList) {
				// Only enabled servers whose connector type is "PCo", ignoring case, count as tag
				// sources.
				if(server.isEnabled() && server.getConnectorType().equalsIgnoreCase("PCo")) {
					tagServerList.add(server);
				}
			}
		} catch (Exception e) {
			// Any failure while listing servers is wrapped, so callers only have to handle
			// ETCValidationException.
			throw new ETCValidationException(e);
		}
		return tagServerList;
	}
	/**
	 * Reads the groups from the historian based on the search parameters.
	 * 
	 * @param url
	 * @param user
	 * @return
	 * @throws ETCValidationException
	 */
	public static Object[] fetchGroups(URLParameters url,User user) throws ETCValidationException {
			return ETCSearchListPopulator.getGroupsFromHistorian(url, user);
	}

	/**
	 * Reads the tags from the historian based on the search parameters.
	 * 
	 * @param url
	 * @param user
	 * @return
	 * @throws ETCValidationException
	 */
	public static Object[] fetchTags(URLParameters url,User user) throws ETCValidationException {
			return ETCSearchListPopulator.getTagsFromHistorian(url, user);
	}

	public static List<TagMetaData> fetchTagMetaDataList(URLParameters url,User user)
			throws ETCValidationException {
			return ETCSearchListPopulator.fetchTagMetaDataList(url, user);

	}

	public static List<TagMetaData> refreshMetaDataValues(URLParameters url,
			String metaDataNames, User user) throws ETCValidationException {
			return ETCSearchListPopulator.refreshMetaDataValues(url,
					metaDataNames, user);
	}
	/**
	 * This function check if duplicate exists or not
	 * @param tagNameSpaceList
	 * @param tagGroupNameSpaceList
	 * @param targetNameSpace
	 * @return
	 * @throws SQLException 
	 */
	public static boolean duplicatesExists(ArrayList<String> tagNameSpaceList,ArrayList<String> tagGroupNameSpaceList,String targetNameSpace) throws SQLException
	{
		boolean duplicateExist=false;
		
		ArrayList<String> duplicateTagNameSpaceList = new ArrayList<String>();
		
		ArrayList<String> duplicateTagGroupNameSpaceList = new ArrayList<String>();
		
		try {
			
			// A null tag list throws a NullPointerException here, before the null checks further
			// down are reached.
			for (String  tagNameSpace: tagNameSpaceList) {

				try{
					// The DAO signals a duplicate by throwing ETCValidationException, so a caught
					// exception marks this entry as a duplicate. The target is the namespace plus
					// the last path segment including its leading slash, e.g. "/A/B" + "/T1" from
					// "/X/T1" gives "/A/B/T1". With no slash, lastIndexOf returns -1 and
					// substring(-1) throws StringIndexOutOfBoundsException.
					ETCDAO.isTagDuplicate(targetNameSpace+tagNameSpace.substring(tagNameSpace.lastIndexOf("/")));
				}catch (ETCValidationException e){
					duplicateTagNameSpaceList.add(tagNameSpace);
				}

			}
			
			
			for (String  tagGroupNameSpace: tagGroupNameSpaceList) {

				try{
					// Same rule as for tags: a thrown ETCValidationException means the group
					// namespace is already taken.
					ETCDAO.isTagGroupDuplicate(targetNameSpace+ tagGroupNameSpace.substring(tagGroupNameSpace.lastIndexOf("/")));
				}catch (ETCValidationException e){
					duplicateTagGroupNameSpaceList.add(tagGroupNameSpace);
				}

			}
			
			// If no duplicate in tags and tag group return false, it means there is no duplicate
			if(duplicateTagNameSpaceList.size()==0 && duplicateTagGroupNameSpaceList.size()==0)
			{
				duplicateExist = false;
			}
			else
			{
				//Remove non-duplicate Tags from the list so that only duplicate Tags will be passing for creating copy of it.
				if(tagNameSpaceList!=null && tagNameSpaceList.size()>0)
				{
					// When duplicates exist, the caller's lists are cut in place to only the
					// duplicate entries, so callers see their arguments change. When none exist,
					// both lists are left as passed in.
					tagNameSpaceList.retainAll(duplicateTagNameSpaceList);
					
				}
				//Remove non-duplicate TagGroups from the list so that only duplicate TagGroups will be passing for creating copy of it.
				if(tagGroupNameSpaceList!=null && tagGroupNameSpaceList.size()>0)
				{
					tagGroupNameSpaceList.retainAll(duplicateTagGroupNameSpaceList);
				}

				duplicateExist = true;
			}

		} catch (SQLException e) {
			LOG.error("SQLException occurred in checkDuplicates", e);
			throw e;
		} 
		return duplicateExist;
	}
	/**
	 * Updates the properties of a property set for a tag: properties no longer in the
	 * set are deleted and new ones are added. Data source failures are logged and
	 * rethrown as SQLException; other SQL errors are logged.
	 * @param tagId
	 * @param propertySet
	 * @throws SQLException
	 */
	public static final void updateTagPropertySet(long tagId, PropertySet propertySet) throws SQLException {
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			List<Property> newProperties = new ArrayList<Property>();
			List<CatalogObjectProperty> deletedProperties = new ArrayList<CatalogObjectProperty>();
			List<CatalogObjectProperty> tagProperties = getTagPropertiesForPropertySet(tagId,propertySet.getSetid());
			deletedProperties.addAll(tagProperties);
			Iterator<Property> propertyIter = propertySet.getPropertiesList().iterator();
			while (propertyIter.hasNext()) {
				Property newProp = propertyIter.next();
				boolean isOldProp = false;
				// An existing property is kept only when name, set id and type all match; a
				// property whose type changed counts as new, and the old one stays in the delete
				// list.
				for (CatalogObjectProperty oldProp : tagProperties) {
					if (oldProp.getName().equals(newProp.getName()) && oldProp.getSetid() == propertySet.getSetid()
							&& oldProp.getType() == newProp.getType()) {
						// Removal works by equals on the same object taken from tagProperties, so
						// each matched old property leaves the delete list exactly once.
						deletedProperties.remove(oldProp);
						isOldProp = true;
						break;
					}
				}
				if (!isOldProp) {
					newProperties.add(newProp);
				}
			}
			CatalogObjectPropertySet tagPropertySet = new CatalogObjectPropertySet();
			tagPropertySet.setSetid(propertySet.getSetid());
			tagPropertySet.setSynchronized(true);
			for (Property property : newProperties) {
				CatalogObjectProperty tagProperty = new CatalogObjectProperty();
				tagProperty.setSetid(propertySet.getSetid());
				tagProperty.setName(property.getName());
				tagProperty.setValue(property.getValue());
				tagProperty.setType(property.getType());
				tagProperty.setPropType(ETCTagPropertyType.STANDARD.getValue());
				tagPropertySet.getPropertiesList().add(tagProperty);
			}
			// The DAO gets only the new properties plus the ones to delete; matched properties are
			// not sent, so their stored values stay as they are.
			ETCDAO.updateTagPropertySet(tagId, tagPropertySet, deletedProperties, false);
			trans.commit();
		} catch (ServiceLocatorException e) {
			trans.rollback();
			LOG.error("Unable to connect to dataSource", e);
			throw new SQLException("Unable to connect to update entries, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error("Exception occurred in updateTagPropertySet", e);
		}
	}
	/**
	 * Updates the properties of a property set for a tag group: properties no longer in
	 * the set are deleted and new ones are added. Data source failures are logged and
	 * rethrown as SQLException; other SQL errors are logged.
	 * @param groupId
	 * @param propertySet
	 * @throws SQLException
	 */
	public static final void updateTagGroupPropertySet(long groupId, PropertySet propertySet) throws SQLException {
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			List<Property> newProperties = new ArrayList<Property>();
			List<CatalogObjectProperty> deletedProperties = new ArrayList<CatalogObjectProperty>();
			List<CatalogObjectProperty> groupProperties = getTagGroupPropertiesForPropertySet(groupId,propertySet.getSetid());
			deletedProperties.addAll(groupProperties);
			Iterator<Property> propertyIter = propertySet.getPropertiesList().iterator();
			while (propertyIter.hasNext()) {
				Property newProp = propertyIter.next();
				boolean isOldProp = false;
				// Same matching rule as for tags: name, set id and type must all agree for a
				// property to be kept.
				for (Property oldProp : groupProperties) {
					if (oldProp.getName().equals(newProp.getName()) && oldProp.getSetid() == propertySet.getSetid()
							&& oldProp.getType() == newProp.getType()) {
						deletedProperties.remove(oldProp);
						isOldProp = true;
						break;
					}
				}
				if (!isOldProp) {
					newProperties.add(newProp);
				}
			}
			CatalogObjectPropertySet tagPropertySet = new CatalogObjectPropertySet();
			tagPropertySet.setSetid(propertySet.getSetid());
			tagPropertySet.setSynchronized(true);
			for (Property property : newProperties) {
				CatalogObjectProperty tagProperty = new CatalogObjectProperty();
				tagProperty.setObjectType("Tag");
				tagProperty.setSetid(propertySet.getSetid());
				tagProperty.setName(property.getName());
				tagProperty.setType(property.getType());
				tagProperty.setValue(property.getValue());
				tagProperty.setPropType(ETCTagPropertyType.STANDARD.getValue());
				tagPropertySet.getPropertiesList().add(tagProperty);
			}
			ETCDAO.updateTagGroupPropertySet(groupId, tagPropertySet, deletedProperties, 
					false, false);
			trans.commit();
		} catch (ServiceLocatorException e) {
			trans.rollback();
			LOG.error("Unable to connect to dataSource", e);
			throw new SQLException("Unable to connect to update entries, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error("Exception occurred in updateTagPropertySet", e);
		}
	}
	/**
	 * Performs an update on the sync status of the tag.
	 * @param tagId
	 * @param tagProp
	 * @throws SQLException
	 */
	public static void updateTagSyncStatus(long tagId, PropertySet tagProp) throws SQLException {
		ETCDAO.updateTagSyncStatus(tagId, tagProp);
	}
	/**
	 * Performs an update on the sync status of the tag group.
	 * @param groupId
	 * @param tagGroupProp
	 * @throws SQLException 
	 */
	public static void updateTagGroupSyncStatus(long groupId, PropertySet tagGroupProp) throws SQLException {
		ETCDAO.updateTagGroupSyncStatus(groupId, tagGroupProp);
	}
	/**
	 * @param tag
	 * @throws SQLException
	 */
	public static void updateTagCategorySyncStatus(Tag tag) throws SQLException {
		ETCDAO.updateTagCategorySyncStatus(tag);
	}
	/**
	 * @param group
	 * @throws SQLException
	 */
	public static void updateTagGroupCategorySyncStatus(TagGroup group) throws SQLException {
		ETCDAO.updateTagGroupCategorySyncStatus(group);
	}
	/**
	 * Fetches the property sets associated with a tag and dissociates those that are not
	 * part of the category. Existing sets of the category without a category id get it assigned,
	 * and all new property sets from category will be associated with the tag in the transaction.
	 * @param tagId
	 * @param category
	 * @throws SQLException
	 */
	public static final void updateTagCategory(long tagId, Category category) throws SQLException {
		JTAHandler trans = new JTAHandler();
		List<CatalogObjectPropertySet> toBeAssociatedPS = new ArrayList<CatalogObjectPropertySet>();
		try {
			trans.begin();
			List<PropertySet> newPropertySets = new ArrayList<PropertySet>();
			List<CatalogObjectPropertySet> toBeDisassociatedPS = new ArrayList<CatalogObjectPropertySet>();
			List<CatalogObjectPropertySet> tagPropertySets = getPropertySetsForTag(tagId);
			toBeDisassociatedPS.addAll(tagPropertySets);
			Iterator<PropertySet> propertySetIter = category.getPropertySets().iterator();
			while (propertySetIter.hasNext()) {
				PropertySet newProp = propertySetIter.next();
				boolean existingProp = false;
				for (CatalogObjectPropertySet oldProp : tagPropertySets) {
					// Set names match case-sensitively here, while updateTagGroupCategory matches
					// them ignoring case.
					if (oldProp.getName().equals(newProp.getName())) {
						existingProp = true;
						// A set that already has a category id above zero stays associated. A
						// matching set with an id of zero or below is queued to receive this
						// category's id.
						if (oldProp.getAssociatedCategoryId() > 0) {
							toBeDisassociatedPS.remove(oldProp);
						} else {
							// Such a set also stays in toBeDisassociatedPS, so it is first set to
							// -1 and then to the category id, because the dissociate loop runs
							// before the associate loop.
							toBeAssociatedPS.add(oldProp);
						}
						break;
					}
				}
				if (!existingProp) {
					newPropertySets.add(newProp);
				}
			}
			// The PCo metadata set and sets without a category stay untouched
			for (PropertySet oldProp : tagPropertySets) {
				// The "SAP_PCo Metadata" set and sets with a negative category id are never
				// dissociated, even when the category does not list them.
				if (oldProp.getName().equalsIgnoreCase("SAP_PCo Metadata")
						|| ((CatalogObjectPropertySet) oldProp).getAssociatedCategoryId() < 0) {
					toBeDisassociatedPS.remove(oldProp);
				}
			}
			for (PropertySet tagPropSet : toBeDisassociatedPS) {
				// -1 marks a set as having no category; the true flag tells the DAO the id belongs
				// to a tag.
				ETCDAO.updateCategoryForPropertySet(tagId, tagPropSet.getSetid(), true, -1);
			}
			for (PropertySet tagPropSet : toBeAssociatedPS) {
				ETCDAO.updateCategoryForPropertySet(tagId, tagPropSet.getSetid(), true, category.getId());
			}
			for (PropertySet propSet : newPropertySets) {
				CatalogObjectPropertySet tagPropertySet = new CatalogObjectPropertySet();
				tagPropertySet.setSetid(propSet.getSetid());
				tagPropertySet.setSynchronized(true);
				tagPropertySet.setAssociatedCategoryId(category.getId());
				ETCDAO.insertTagPropSet(tagId, tagPropertySet);
				// New sets take their properties from the master definition looked up by set name,
				// not from the category's copy.
				List<Property> masterProperties = PropertySetManager.getProperties(propSet.getName());
				for (Property property : masterProperties) {
					CatalogObjectProperty tagProperty = new CatalogObjectProperty();
					tagProperty.setSetid(propSet.getSetid());
					tagProperty.setName(property.getName());
					tagProperty.setValue(property.getValue());
					tagProperty.setType(property.getType());
					tagProperty.setPropType(ETCTagPropertyType.STANDARD.getValue());
					tagPropertySet.getPropertiesList().add(tagProperty);
				}
				// A null delete list together with the true flag means the insert only adds
				// properties and deletes nothing.
				ETCDAO.updateTagPropertySet(tagId, tagPropertySet, null, true);
			}
			trans.commit();
		} catch (ServiceLocatorException e) {
			trans.rollback();
			LOG.error("Unable to connect to dataSource", e);
			throw new SQLException("Unable to connect to update entries, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error("Exception occurred in updateTagPropertySet", e);
		}
	}
	/**
	 * 
	 * @param groupID - Tag Group ID of the tag group for which the category IDs of property set have to be updated
	 * @param category - Category from which the category IDs are obtained
	 * @param retainPropertyValue
	 * @throws SQLException
	 */
	public static final void updateTagGroupCategory(long groupID, Category category, boolean retainPropertyValue) throws SQLException {
		
		/* variable intialization and declaration */
		JTAHandler trans = null;
		List<PropertySet> propertySetsAssociatedWithCategory = new ArrayList<PropertySet>();  															// List of property sets associated with category 
		List<CatalogObjectPropertySet> propertySetsAssociatedWithGroup = new ArrayList<CatalogObjectPropertySet>(); 									//List of property sets associated with group
		List<CatalogObjectPropertySet> propertySetsToBeAssociatedWithCategory = new ArrayList<CatalogObjectPropertySet>();							//Sets whose category IDs have to be updated for the tag group
		List<CatalogObjectPropertySet> propertySetsToBeDissociatedFromCategory = new ArrayList<CatalogObjectPropertySet>();							//Sets which have to be dissociated from the category
		List<PropertySet> newPropertySetsToBeAdded = new ArrayList<PropertySet>();		// Sets from category which are new with respect to the tag group
		
		propertySetsAssociatedWithCategory = category.getPropertySets();																			// assigning sets of the category
		
		// Both lists are read before the transaction begins, so the comparison rests on data read
		// outside it.
		propertySetsAssociatedWithGroup = getPropertySetsForTagGroup(groupID);																	// assigning sets of the tag group
		
		/*
		 * For each property set in category, checks if property set is present in group
		 * If present, and property set is not already assigned to group, add it to the list
		 * 	of sets whose category IDs have to be updated 
		 * If new, add it to the new set list
		 */

		for (PropertySet categorySet: propertySetsAssociatedWithCategory) {
			boolean isExistingPropertySet = false;
			for (int i = 0; i < propertySetsAssociatedWithGroup.size(); i++) {
				CatalogObjectPropertySet groupSet = propertySetsAssociatedWithGroup.get(i);
				
				// Set names match ignoring case, and the loop does not stop at the first hit, so
				// every group set with that name is checked.
				if(categorySet.getName().equalsIgnoreCase(groupSet.getName())){
					isExistingPropertySet = true;
					if (isCategoryIDToBeUpdated(groupSet, category)) {
						propertySetsToBeAssociatedWithCategory.add(groupSet);
					}
				}
			}
			if(!isExistingPropertySet){
				newPropertySetsToBeAdded.add(categorySet);
			}
		}

		/* for each group property set, check if it is part of category */
		/* if NOT, set to be dissociated */
		for(CatalogObjectPropertySet groupSet: propertySetsAssociatedWithGroup){
			boolean isSetPartOfCategory = false;
			for (int i = 0; i < propertySetsAssociatedWithCategory.size(); i++) {
				PropertySet categorySet = propertySetsAssociatedWithCategory.get(i);
				if(groupSet.getName().equalsIgnoreCase(categorySet.getName())){
					isSetPartOfCategory = true;
				}
			}
			// Any group set whose name is not in the category is dissociated, with no exception
			// for the PCo metadata set, unlike the tag version.
			if(!isSetPartOfCategory) propertySetsToBeDissociatedFromCategory.add(groupSet);
		}
		
		try {
			trans = new JTAHandler();
			trans.begin();
			
			/* 
			 * passing property sets that have to be associated
			 * and category IDs are updated in the database
			 */
			for (CatalogObjectPropertySet toAddCategoryID : propertySetsToBeAssociatedWithCategory) {
				ETCDAO.updateCategoryForPropertySet(groupID, toAddCategoryID.getSetid(), false, category.getId());
			}

			/* 
			 * passing property sets that have to be dissociated
			 * and category IDs are updated in the database
			 */
			for (CatalogObjectPropertySet toAddCategoryID : propertySetsToBeDissociatedFromCategory) {
				// -1 clears the category; the false flag tells the DAO the id belongs to a tag
				// group.
				ETCDAO.updateCategoryForPropertySet(groupID, toAddCategoryID.getSetid(), false, -1);
			}

			/* 
			 * for each new property set being added, insert into the database
			 * if there is ever a case that a new property set is being added but there
			 * are no properties under this set, insert properties as well
			 */ 
			for (PropertySet propSet: newPropertySetsToBeAdded) {
				CatalogObjectPropertySet groupPropertySet = new CatalogObjectPropertySet(propSet);
				groupPropertySet.setObjectType("Group");
				groupPropertySet.setSynchronized(true);
				groupPropertySet.setAssociatedCategoryId(category.getId());
				ETCDAO.insertTagGroupPropSet(groupID, groupPropertySet);
				// Properties are loaded from the master set by id only when the copied set has
				// none, so properties already on the category's copy are kept.
				if (groupPropertySet.getPropertiesList().isEmpty()) {
					List<Property> tagGroupProperties = PropertySetManager.getProperties(groupPropertySet.getSetid());

					for (Property property : tagGroupProperties) {
						CatalogObjectProperty tgProperty = new CatalogObjectProperty(property);
						tgProperty.setPropType(ETCTagPropertyType.STANDARD.getValue());
						groupPropertySet.getPropertiesList().add(tgProperty);
					}
				}
				// retainPropertyValue is passed through so the DAO can keep existing values when
				// it writes the properties.
				ETCDAO.updateTagGroupPropertySet(groupID, groupPropertySet, null, true, retainPropertyValue);
			}
			trans.commit();
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to dataSource", e);
			throw new SQLException("Unable to connect to update entries, " + e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			LOG.error("Exception occurred in updateTagPropertySet", e);
			throw e;
		} 
	}

	/**
	 * Checks whether the tag group is locked; the DAO signals a lock by throwing
	 * an ETCValidationException.
	 * @param tagGroupId
	 * @param userName
	 * @return true if the tag group is locked
	 * @throws SQLException
	 */
	public static boolean isTagGroupLocked(long tagGroupId, String userName) throws SQLException {
		boolean isTagGrpLocked = false;
		try {
			// A lock is signalled only by a thrown ETCValidationException; a normal return means
			// the group is not locked.
			ETCDAO.isTagGroupLocked(tagGroupId, userName);
		} catch (ETCValidationException ex) {
			isTagGrpLocked = true;
		}
		return isTagGrpLocked;
	}

	public static final List<Object> getPropertySetWhereUsedList(long propertySetId) throws SQLException {
		return ETCDAO.getPropertySetWhereUsedList(propertySetId);
	}

	public static final List<Object> getCategoryWhereUsedList(long categoryID) throws SQLException {
		return ETCDAO.getCategoryWhereUsedList(categoryID);
	}

	public static boolean isCategoryLevelUsed(long tagGroupTypeId) throws SQLException {
		return ETCDAO.isCategoryLevelUsed(tagGroupTypeId);
	}

	public static ArrayList<String> getTagGroupNameSpaceList(String tagGroupNameSpace) throws SQLException {
		return ETCDAO.getTagGroupNameSpaceList(tagGroupNameSpace);
	}

	public static void updateTagForPropertySetCascading(Tag tag, String userName) throws SQLException {
		ETCDAO.updateTagForPropertySetCascading(tag, userName);
	}

	public static void updateTagGroupForPropertySetCascading(TagGroup group, String userName) throws SQLException {
		ETCDAO.updateTagGroupForPropertySetCascading(group, userName);
	}

	/**
	 * Releases a tag or a tag group.
	 * @param id
	 * @param isTagGroup - true if the id belongs to a tag group
	 * @return
	 * @throws SQLException
	 */
	public static boolean releaseObject(long id, boolean isTagGroup) throws SQLException {
		try {
			if (isTagGroup) {
				return ETCDAO.releaseTagGroup(id);
			}
			return ETCDAO.releaseTag(id);
		} catch (SQLException e) {
			LOG.error("Exception occurred in releaseObject");
			throw e;
		} catch (Exception e) {
			LOG.error("Exception occurred in releaseObject");
			throw new SQLException(e.getLocalizedMessage());
		}
	}

	public static ArrayList<TagGroup> getTagGroupDetails(long changeListId, String operation) throws SQLException {
		return ETCDAO.getTagGroupDetails(changeListId, operation);
	}

	public static ArrayList<Tag> getTagDetails(long changeListId, String operation) throws SQLException {
		return ETCDAO.getTagDetails(changeListId, operation);
	}

	public static ArrayList<Tag> getTagsList(String tagNameSpace, boolean allDetailsRequired) throws SQLException {
		return ETCDAO.getTagsList(tagNameSpace, allDetailsRequired);
	}

	public static ArrayList<TagGroup> getTagGroupsList(String tagGroupNameSpace, boolean allDetailsRequired)
			throws SQLException {
		return ETCDAO.getTagGroupsList(tagGroupNameSpace, allDetailsRequired);
	}

	public static boolean hardDeleteGroup(TagGroup group) throws SQLException {
		return ETCDAO.hardDeleteGroup(group);
	}

	public static boolean hardDeleteTag(Tag tag) throws SQLException {
		return ETCDAO.hardDeleteTag(tag);
	}

	public static boolean resetDeletedGroup(TagGroup group) throws SQLException {
		return ETCDAO.resetDeletedGroup(group);
	}

	public static boolean resetDeletedTag(Tag tag) throws SQLException {
		return ETCDAO.resetDeletedTag(tag);
	}

	public static void updateObjectStatusOnUpdateChange(long changeListId) throws SQLException {
		ETCDAO.updateObjectStatusOnUpdateChange(changeListId);
	}

	public static boolean isParentMarkedForDelete(long parentId) throws SQLException {
		return ETCDAO.isParentMarkedForDelete(parentId);
	}

	/**
	 * Searches tags with the given filter, sorted by name. The authorization check
	 * is skipped for super admins.
	 * @param filter
	 * @return
	 * @throws SQLException
	 */
	public static ArrayList<Tag> searchTags(TagSearchFilter filter) throws SQLException {
		// The authorization check is skipped only for super admins; everyone else gets filtered
		// results.
		boolean authCheckReq = !isPIMSuperAdmin();
		ArrayList<Tag> tagList = ETCDAO.searchTags(filter, authCheckReq);
		// Sorting happens in place on the returned list, by tag name.
		Collections.sort(tagList, Tag.TAG_NAME_COMPARATOR);
		return tagList;
	}
	
}
