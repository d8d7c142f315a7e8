package com.sap.xmii.tagcatalog.manager;

import com.sap.lhcommon.util.StringUtil;
import com.sap.security.api.IUser;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.Illuminator.system.UserCache;
import com.sap.xmii.rpco.PICNode;
import com.sap.xmii.scheduler.CronException;
import com.sap.xmii.scheduler.CronManager;
import com.sap.xmii.scheduler.Job;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.dao.ETCLiveDAO;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.Category;
import com.sap.xmii.tagcatalog.objects.ChangeListLog;
import com.sap.xmii.tagcatalog.objects.GroupSearchFilter;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.objects.TagSearchFilter;
import com.sap.xmii.tagcatalog.util.ETCConstants;
import com.sap.xmii.tagcatalog.util.ETCTagPropertyType;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ETCLiveManager {

	private static Logger LOG = new Logger(ETCLiveManager.class);

	/**
	 * fetch the displayable tagGroup object from db excluding
	 * tags,properties.
	 * 
	 * @param groupName
	 * @param namespace
	 * @return List of TagGroup object representing tag group in form of
	 *         TagGroup object.
	 * @throws SQLException
	 * @throws ServiceLocatorException 
	 */
	public static List<TagGroup> fetchGroups(String groupName, String namespace)
			throws SQLException, ETCValidationException, ServiceLocatorException {
		// The permission check only runs when the group resolves to an id (not -1). An unknown
		// group name or namespace falls through to the DAO query instead of being denied.
		boolean authCheckRequired = isAuthCheckRequired();
		long tgId = ETCLiveDAO.getTagGroupId(groupName, namespace);
		if(tgId != -1L && authCheckRequired && !checkPermissionAtNode(tgId, "read")) {
			throw new ETCValidationException("PERMISSION_DENIED");
		}
		// The same auth flag is handed to the DAO so that it can also filter what it returns. The
		// result is sorted by group name before returning.
		List<TagGroup> tagGrpList = ETCLiveDAO.getTagGroups(groupName, namespace,
				authCheckRequired);
		Collections.sort(tagGrpList, TagGroup.TAG_GROUP_NAME_COMPARATOR);
		return tagGrpList;
	
	}

	/**
	 * fetch the tags object associated with the requested tag group.
	 * 
	 * @param groupName
	 * @param namespace
	 * @param dataServer
	 * @return List of Tag objects
	 * @throws SQLException 
	 * @throws ServiceLocatorException 
	 */
	public static List<Tag> fetchTags(String groupName, String namespace,
			String dataServer) throws SQLException, ETCValidationException, ServiceLocatorException {
		// Checks "read" on the owning group before listing its tags. The DAO call then filters the
		// individual tags for "read".
		boolean authCheckRequired = isAuthCheckRequired();
		long tgId = ETCLiveDAO.getTagGroupId(groupName, namespace);
		if(tgId != -1L && authCheckRequired && !checkPermissionAtNode(tgId, "read")) {
			throw new ETCValidationException("PERMISSION_DENIED");
		}
		List<Tag> tagList = ETCLiveDAO.getTags(groupName, namespace,
				dataServer, authCheckRequired, "read");
		Collections.sort(tagList, Tag.TAG_NAME_COMPARATOR);
		return tagList;
	}

	/**
	 * fetch the tags object associated with the requested tag group.
	 * 
	 * @param groupName
	 * @param namespace
	 * @param dataServer
	 * @param permission
	 * @return List<Tag> of Tag objects
	 * @throws SQLException 
	 * @throws ServiceLocatorException 
	 */
	public static List<Tag> fetchTags(String groupName, String namespace,
			String dataServer, String permission) throws ETCValidationException, SQLException, ServiceLocatorException {
		// The group itself is always checked for "read". The supplied permission only governs the
		// per-tag filtering in the DAO.
		boolean authCheckRequired = isAuthCheckRequired();
		long tgId = ETCLiveDAO.getTagGroupId(groupName, namespace);
		if(tgId != -1L && authCheckRequired && !checkPermissionAtNode(tgId, "read")) {
			throw new ETCValidationException("PERMISSION_DENIED");
		}
		List<Tag> tagList = ETCLiveDAO.getTags(groupName, namespace,
				dataServer, authCheckRequired, permission);
		Collections.sort(tagList, Tag.TAG_NAME_COMPARATOR);
		return tagList;
	}

	

	/**
	 * Fetches all the available Tag and returns to user as generic Tag object
	 * 
	 * @return List of Tag objects
	 * @throws SQLException 
	 */
	public static List<Tag> fetchAllTags() throws SQLException {
		// Returns all tags, filtered by the DAO according to the caller's admin status.
		return ETCLiveDAO.getAllTags(isAuthCheckRequired());
	}

	/**
	 * Fetches the standard(system generated) properties that the user have
	 * defined for the tags and its property set.
	 * 
	 * @param tagName
	 * @param namespace
	 * @param propSetName
	 * @return list of catalogObjectProperty instances.
	 * @throws SQLException
	 * @throws ETCValidationException 
	 */
	public static List<CatalogObjectProperty> getStandardProperties(
			String tagName, String namespace, String propSetName)
			throws SQLException, ETCValidationException {
		// Both the tag name and the property set name are required. Namespace may be empty here.
		if ((!StringUtil.isNullOrEmpty(tagName))
				&& (!StringUtil.isNullOrEmpty(propSetName))) {
			return ETCLiveDAO.getStandardPropertiesForTag(
					tagName, namespace, propSetName);
		} else {

			throw new ETCValidationException("PARAMS_NOT_DEFINED");
		}

	}

	/**
	 * Fetches all the available tag group and returns to user group tree
	 * 
	 * 
	 * @return List of TagGroup objects
	 * @throws Exception
	 */
	public static List<TagGroup> fetchAllGroups() throws Exception {
		return ETCLiveDAO.getAllTagGroups(isAuthCheckRequired());

	}

	public static List<TagGroup> fetchAllSimplifiedGroups() throws Exception {
		return ETCLiveDAO.getAllSimplifiedTagGroups(isAuthCheckRequired());
	}

	public static List<TagGroup> fetchAllSimplifiedGroups(User user)
			throws Exception {
		return ETCLiveDAO.getAllSimplifiedTagGroups(isAuthCheckRequired(user),
				user);
	}

	/**
	 * Returns the name of the Tag Group with the supplied group id.
	 * 
	 * @param groupId
	 * @return
	 * @throws SQLException
	 * @throws ETCValidationException 
	 */
	public static String getGroupName(long groupId) throws SQLException,
			ETCValidationException {
		boolean authCheckRequired = isAuthCheckRequired();
		// An id of -1 skips the check and goes straight to the DAO.
		if(groupId != -1L && authCheckRequired && !checkPermissionAtNode(groupId, "read")) {
			throw new ETCValidationException("PERMISSION_DENIED");
		}
		return ETCLiveDAO.getGroupName(groupId, authCheckRequired);
	}
	
	
	
	public static String getGroupName(long groupId, User user) throws SQLException,
		ETCValidationException {
		// The admin decision and the node check are both made for the supplied user. The DAO
		// lookup is then done without filtering, so access depends on the check above.
		boolean authCheckRequired = isAuthCheckRequired(user);
		if(groupId != -1L && authCheckRequired && !checkPermissionAtNode(groupId, "read", user)) {
			throw new ETCValidationException("PERMISSION_DENIED");
		}
		return ETCLiveDAO.getGroupName(groupId, false, user);
	}


	/**
	 * returns group type value from the group type table for the group
	 * identifier.
	 * 
	 * @param id
	 * @return
	 * @throws SQLException
	 * @throws ServiceLocatorException 
	 */
	public static String getTagGroupType(long id) throws SQLException, ServiceLocatorException {
		return CategoryManager.getCategoryName(id);
	}
	
	

	/**
	 * Returns all the property values for a particular PIC Node
	 * 
	 * @param propertyName
	 * @param namespace
	 * @return
	 * @throws ETCValidationException
	 * @throws SQLException
	 */
	public static List<CatalogObjectProperty> getPropertyValue(
			String propertyName, String namespace)
			throws ETCValidationException, SQLException {
		// Both inputs must be non-empty; each failure raises its own message key.
		if (StringUtil.isNullOrEmpty(propertyName)) {
			throw new ETCValidationException("XMSG_INVALID_PROPERTY_NAME");
		}
		if (StringUtil.isNullOrEmpty(namespace)) {
			throw new ETCValidationException("XMSG_INVALID_NAMESPACE");
		}
		long tagId = -1;
		long tagGroupId = -1;
		List<CatalogObjectProperty> propList = new ArrayList<CatalogObjectProperty>();
		List<CatalogObjectProperty> tagPropList = null;
		List<CatalogObjectProperty> tagGroupPropList = null;
		tagId = ETCLiveDAO.getTagId(null, namespace);
		// Tags take precedence over groups. The group lookup is tried only when no tag matches, so
		// results are never merged from both.
		if (tagId != -1L) {
			tagPropList = ETCLiveDAO.getPropertyValueForTag(
					propertyName, tagId);
			if (tagPropList != null) {
				for (CatalogObjectProperty tagProp : tagPropList) {
					propList.add(tagProp);
				}
			}
		} else {
			tagGroupId = ETCLiveDAO.getTagGroupId(null, namespace);
			if (tagGroupId != -1L) {
				tagGroupPropList = ETCLiveDAO
						.getPropertyValueForTagGroup(propertyName,
								tagGroupId);
				if (tagGroupPropList != null) {
					for (CatalogObjectProperty tagGroupProp : tagGroupPropList) {
						propList.add(tagGroupProp);
					}
				}
			}
		}
		// Returns an empty list, never null, when nothing matches.
		return propList;
	}

	/**
	 * get the tag group details for the requested group name
	 * 
	 * @param groupName
	 * @param namespace
	 * @return Object of type TagGroup
	 * @throws ETCValidationException 
	 * @throws IOException 
	 * @throws SQLException 
	 * @throws ClassNotFoundException 
	 * @throws ServiceLocatorException 
	 */
	public static TagGroup getTagGroupDetails(String groupName, String namespace)
			throws ETCValidationException, SQLException, IOException, ClassNotFoundException, ServiceLocatorException {
		// Rejected only when both name and namespace are empty; either one alone is enough to
		// resolve the group.
		if(StringUtil.isNullOrEmpty(groupName) && StringUtil.isNullOrEmpty(namespace)) {
			throw new ETCValidationException("NAME_NAMESPACE_EMPTY");
		}
		boolean authCheckRequired = isAuthCheckRequired();
		long tgId = ETCLiveDAO.getTagGroupId(groupName, namespace);
		if(tgId != -1L && authCheckRequired && !checkPermissionAtNode(tgId, "read")) {
			throw new ETCValidationException("PERMISSION_DENIED");
		}
		return ETCLiveDAO.getTagGroupDetails(groupName, namespace,
				authCheckRequired);
	}

	/**
	 * this method will get the tag details for the requested tag group and the
	 * tag name
	 * 
	 * @param tagName
	 * @param namespace
	 * @return object of type Tag.
	 * @throws SQLException 
	 * @throws ETCValidationException 
	 * @throws ServiceLocatorException 
	 */
	public static Tag getTagDetails(String tagName, String namespace)
			throws SQLException, ETCValidationException, ServiceLocatorException {
		return getTagDetails(tagName, namespace, (User) null);
	}

	/**
	 * Same as the two-argument form, but checks the read permission of the given user instead of
	 * the logged-in one, for a caller without a logon context such as a scheduler job; a null user
	 * stands for the logged-in one.
	 */
	public static Tag getTagDetails(String tagName, String namespace, User user)
			throws SQLException, ETCValidationException, ServiceLocatorException {
		// An empty Tag is the default result. If the DAO throws an unexpected exception, the error
		// is logged and rethrown.
		Tag tagObj = new Tag();
		List<CatalogObjectPropertySet> setList = new ArrayList<CatalogObjectPropertySet>();
		List<CatalogObjectProperty> standardPropertiesList = new ArrayList<CatalogObjectProperty>();
		List<CatalogObjectProperty> customPropertiesList = new ArrayList<CatalogObjectProperty>();
		if(StringUtil.isNullOrEmpty(tagName) && StringUtil.isNullOrEmpty(namespace)) {
			throw new ETCValidationException("NAME_NAMESPACE_EMPTY");
		}
		try {
			tagObj = ETCLiveDAO.getTagDetails(tagName,
					namespace, false, "read");
			if(tagObj != null) {
				boolean authCheckRequired = user == null ? isAuthCheckRequired() : isAuthCheckRequired(user);
				if(authCheckRequired && !(user == null ? checkPermissionAtNode(tagObj.getTagGroupId(), "read")
						: checkPermissionAtNode(tagObj.getTagGroupId(), "read", user))) {
					throw new ETCValidationException("PERMISSION_DENIED");
				}
				setList = ETCLiveDAO.getPropertySetsForTag(
						tagObj.getName(), tagObj.getNamespace());
				if (setList != null && setList.size() > 0) {
					// The standard properties of each property set are appended into that set's
					// own property list. A set that is already populated therefore grows rather
					// than being replaced.
					for (CatalogObjectPropertySet set : setList) {
						standardPropertiesList = ETCLiveDAO
								.getStandardPropertiesForTag(tagName,
										namespace, set.getName());
						set.getPropertiesList().addAll(standardPropertiesList);
					}
				}
				customPropertiesList = ETCLiveDAO.getPropertiesForTag(tagName,
						namespace, ETCTagPropertyType.CUSTOM.getName());
				tagObj.setStandardPropSetList(setList);
				tagObj.setCustomPropertiesList(customPropertiesList);
			}
		} catch (ClassNotFoundException e) {
			throw new ETCValidationException("PROPERTY_ERROR");
		} catch (IOException e) {
			throw new ETCValidationException("PROPERTY_ERROR");
		} catch (ETCValidationException e) {
			// Permission denial is rethrown rather than being swallowed by the generic catch
			// below.
			throw e;
		} catch(Exception e) {
			LOG.error("Unable to connect to dataSource" , e);
			throw e;
		}
		return tagObj;
	}

	public static Tag getTagDetails(String tagName, String namespace,
			String permission) throws ETCValidationException {
		// Unlike the two-argument overload, permission denial here yields null instead of an
		// exception. The supplied permission is checked on the tag's group.
		Tag tagObj = null;
		List<CatalogObjectPropertySet> setList = new ArrayList<CatalogObjectPropertySet>();
		List<CatalogObjectProperty> standardPropertiesList = new ArrayList<CatalogObjectProperty>();
		List<CatalogObjectProperty> customPropertiesList = new ArrayList<CatalogObjectProperty>();
		if(StringUtil.isNullOrEmpty(tagName) && StringUtil.isNullOrEmpty(namespace)) {
			throw new ETCValidationException("NAME_NAMESPACE_EMPTY");
		}
		try {
			tagObj = ETCLiveDAO.getTagDetails(tagName,
					namespace, false, permission);
			if(tagObj != null) {
				boolean authCheckRequired = isAuthCheckRequired();
				if(authCheckRequired && !checkPermissionAtNode(tagObj.getTagGroupId(), permission)) {
					throw new ETCValidationException("PERMISSION_DENIED");
				}
				setList = ETCLiveDAO.getPropertySetsForTag(
						tagObj.getName(), tagObj.getNamespace());
				if (setList != null && setList.size() > 0) {
					for (CatalogObjectPropertySet set : setList) {
						standardPropertiesList = ETCLiveDAO
								.getStandardPropertiesForTag(tagName,
										namespace, set.getName());
						set.getPropertiesList().addAll(standardPropertiesList);
					}
				}
				customPropertiesList = ETCLiveDAO.getPropertiesForTag(tagName,
						namespace, ETCTagPropertyType.CUSTOM.getName());
				tagObj.setStandardPropSetList(setList);
				tagObj.setCustomPropertiesList(customPropertiesList);
			}
		} catch (ClassNotFoundException e) {
			throw new ETCValidationException("PROPERTY_ERROR");
		} catch (IOException e) {
			throw new ETCValidationException("PROPERTY_ERROR");
		} catch(ETCValidationException e) {
			tagObj = null;
		}catch(Exception e) {
			LOG.error("Unable to connect to dataSource" , e);
		}
		return tagObj;
	}

	/**
	 * get all the group types configured in the system
	 * 
	 * @param userLocale
	 * @return List of Categories
	 * @throws SQLException 
	 * @throws ServiceLocatorException 
	 */
	public static List<Category> getTagGroupTypes(String userLocale) throws SQLException, ServiceLocatorException {
		return CategoryManager.getAllCategories(userLocale);
	}

	/**
	 * getLocalizedDescription: fetches the translation for a property set key
	 * from the LocalizationTable. First tries to get the translation
	 * corresponding to the user's locale default if the string is null or
	 * empty, will return the translation from the default locale corresponding
	 * to the system properties
	 * 
	 * @param key
	 * @throws SQLException
	 */
	public static String getLocalizedDescription(String key)
			throws SQLException {
		// Returns null when the logged-in user has no locale.
		Locale locale = UMFactory.getAuthenticator().getLoggedInUser()
				.getLocale();
		if (locale == null)
			return null;
		String language = locale.getLanguage();
		Map<String, String> translationsForKey = LocalizationManager
				.getTranslations(key);
		if (translationsForKey != null) {
			String localizedDesc = translationsForKey.get(language);
			// Falls back to the system property language when the user's language has no
			// translation or an empty one. It can still return null if that language is missing as
			// well.
			if (StringUtil.isNullOrEmpty(localizedDesc)) {
				String systemLocale = SystemPropertyManager
						.getSystemProperties().getLanguage();
				return translationsForKey.get(systemLocale);
			}
			return localizedDesc;
		}
		// Also returns null when the key has no translations at all.
		return null;
	}

	/**
	 * this method will get the details for the TagGroupTree for the requested
	 * tag group id.
	 * 
	 * @param tagGroupId
	 * @return Object of type TagGroup.
	 * @throws SQLException 
	 * @throws ETCValidationException 
	 * @throws ClassNotFoundException 
	 * @throws IOException 
	 */
	public static TagGroup getTagsAndTagGroupsForExport(long tagGroupId)
			throws SQLException, ETCValidationException, IOException, ClassNotFoundException {
		 // Export needs the "transport" permission, not "read". The node with id 1 is exempt from
		 // the check, as are users for whom isAuthCheckRequired is false.
		 if(tagGroupId != 1 && isAuthCheckRequired() && !checkPermissionAtNode(tagGroupId, "transport")) {
				throw new ETCValidationException("PERMISSION_DENIED");
			}
		TagGroup selectedTagGroup = ETCLiveDAO.getTagGroupDetails(tagGroupId);

		HashMap<Long, List<Object>> orderedTagGrpBasedOnParentId = null;
		try {
			// The map groups export children by parent id. The selected group and every nested
			// group are resolved from this single map, not through further queries.
			orderedTagGrpBasedOnParentId = ETCLiveDAO.getTagsAndTagGroupsForExport(tagGroupId, isAuthCheckRequired());
		}catch(SQLException e) {
			LOG.error("Unable to connect to dataSource" , e);
			throw e;
		}
		
		// The children of the selected group are taken from the map by its id. Each TagGroup among
		// them is then filled in recursively through loopThroChildren.
		List<Object> childElmntsOfSelectedTagGrp = orderedTagGrpBasedOnParentId.get(selectedTagGroup.getId());
		selectedTagGroup.setChildrenCollection(childElmntsOfSelectedTagGrp);

		loopThroChildren(childElmntsOfSelectedTagGrp,
				orderedTagGrpBasedOnParentId);

		return selectedTagGroup;
	}

	/**
	 * this method will loop through the children elements and build the
	 * structure recursively for each child of type tag group.
	 * 
	 * @param children
	 * @param orderedTagGrpBasedOnParentId
	 */
	private static void loopThroChildren(List<Object> children,
			HashMap<Long, List<Object>> orderedTagGrpBasedOnParentId) {

		// Only TagGroup children recurse; tags are leaves and are left as they are.
		Iterator iterator = children.iterator();
		while (iterator.hasNext()) {
			Object cElement = iterator.next();
			if (cElement instanceof TagGroup) {
				buildStructureForTagGroupRecursively((TagGroup) cElement,
						orderedTagGrpBasedOnParentId);
			}
		}

	}

	/**
	 * this method will take care of building recursive structure of data for
	 * export.
	 * 
	 * @param tagGroup
	 * @param orderedTagGrpBasedOnParentId
	 */
	private static void buildStructureForTagGroupRecursively(TagGroup tagGroup, HashMap<Long, List<Object>> orderedTagGrpBasedOnParentId) {
		// Each group's children are looked up by its id and attached before descending. The
		// recursion ends at groups whose child list is empty.
		long tId = tagGroup.getId();
		List<Object> childElmntsOfTagGroup = orderedTagGrpBasedOnParentId.get(tId);
		tagGroup.setChildrenCollection(childElmntsOfTagGroup);
		if (childElmntsOfTagGroup.size() > 0) {
			loopThroChildren(childElmntsOfTagGroup,
					orderedTagGrpBasedOnParentId);
		}
	}

	public static ArrayList<Tag> searchTags(TagSearchFilter filter)
			throws SQLException, ETCValidationException {
		ArrayList<Tag> tagList = ETCLiveDAO.searchTags(filter, isAuthCheckRequired());
		Collections.sort(tagList, Tag.TAG_NAME_COMPARATOR);
		return tagList;
	}

	/**
	 * 
	 * checks whether the current user has the requested perm on the node
	 * 
	 * @param id
	 * @param perm
	 * @throws SQLException 
	 */
	public static boolean checkPermissionAtNode(long id, String perm) throws SQLException {
		return ETCLiveDAO.checkPermissionAtNode(id, perm);
	}
	
	

	public static boolean checkPermissionAtNode(long id, String perm,
			User user) throws SQLException {
		return ETCLiveDAO.checkPermissionAtNode(id, perm, user);
	}

	/**
	 * ServiceLocatorException is logged and rethrown as SQLException, so callers only deal with
	 * SQL failures.
	 */
	public static List<Tag> searchTagsInGroupAndSubGroups(String namespace,
			String tagNameExpression) throws ETCValidationException, SQLException {
		try {
			return ETCLiveDAO.searchTagsInGroupAndSubGroups(namespace,
					tagNameExpression, isAuthCheckRequired());
		} catch (SQLException e) {
			LOG.error("SQLException while searching the Tags in ETC", e);
			throw e;
		} catch (ServiceLocatorException e) {
			LOG.error("ServiceLocatorException while searching the Tags in ETC", e);
			throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
		}
	}

	public static List<TagGroup> searchTagGroupsInGroupAndSubGroupsExcludeCurrent(
			String namespace, String searchExpression) throws ETCValidationException,
			SQLException {
		try {
			return ETCLiveDAO
					.searchTagGroupsInGroupAndSubGroupsExcludeCurrent(
							namespace, searchExpression, isAuthCheckRequired());
		} catch (SQLException e) {
			LOG.error("SQLException while searching the Tags in ETC", e);
			throw e;
		} catch (ServiceLocatorException e) {
			LOG.error("ServiceLocatorException while searching the Tags in ETC", e);
			throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
		}
	}

	public static List<TagGroup> searchTagGroupsInGroupAndSubGroupsIncludeCurrent(
			String namespace, String searchExpression) throws ETCValidationException,
			SQLException {
		try {
			return ETCLiveDAO
					.searchTagGroupsInGroupAndSubGroupsIncludeCurrent(
							namespace, searchExpression, isAuthCheckRequired());
		} catch (SQLException e) {
			LOG.error("SQLException while searching the Tags in ETC", e);
			throw e;
		} catch (ServiceLocatorException e) {
			LOG.error("ServiceLocatorException while searching the Tags in ETC", e);
			throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
		}
	}

	/**
	 * 
	 * this method will take care of searching the tag with passed group name
	 * and tag name expression.
	 * 
	 * @param groupName
	 * @param tagNameExpression
	 * @return return List of Tag objects
	 * @throws ETCValidationException
	 * @throws SQLException
	 */
	public static List<Tag> searchTags(String groupName, String tagNameExpression)
			throws ETCValidationException, SQLException {
		// Validation errors from the DAO are logged before being rethrown unchanged.
		try {
			return ETCLiveDAO.searchTags(groupName, tagNameExpression, isAuthCheckRequired());
		} catch (ETCValidationException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} catch (SQLException e) {
			LOG.error("SQLException while searching the Tags in ETC", e);
			throw e;
		} catch (ServiceLocatorException e) {
			LOG.error("ServiceLocatorException while searching the Tags in ETC", e);
			throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
		}
	}

	public static List<Tag> searchTagsForDataserver(String searchExpression,
			String dataServer) throws SQLException {
		try {
			List<Tag> tagList = ETCLiveDAO.searchTagsForDataserver(
					searchExpression, dataServer, isAuthCheckRequired());
			Collections.sort(tagList, Tag.TAG_NAME_COMPARATOR);
			return tagList;
		}catch (SQLException e) {
			LOG.error("SQLException while searching the Tags in ETC", e);
			throw e;
		}
	}

	/**
	 * 
	 * this method will take care of searching the tag group with passed
	 * search expression and return the result.
	 * 
	 * @param searchExpression
	 * @return return List of TagGroup object
	 * @throws SQLException 
	 */
	public static List<TagGroup> searchTagGroups(String searchExpression) throws SQLException {
		try {
			List<TagGroup> tagGroupList = ETCLiveDAO.searchTagGroups(
					searchExpression, isAuthCheckRequired());
			Collections.sort(tagGroupList, TagGroup.TAG_GROUP_NAME_COMPARATOR);
			return tagGroupList;
		}catch (SQLException e) {
			LOG.error("SQLException while searching the Tags in ETC", e);
			throw e;
		}
	}

	/**
	 * this method will get the resultant tag groups based on the search filter.
	 * 
	 * @param filter
	 * @return
	 * @throws SQLException 
	 * @throws ETCValidationException 
	 */
	public static ArrayList<TagGroup> searchTagGroups(GroupSearchFilter filter)
			throws SQLException, ETCValidationException {
		ArrayList<TagGroup> tagGrpList = ETCLiveDAO.searchTagGroups(filter, isAuthCheckRequired());
		Collections.sort(tagGrpList, TagGroup.TAG_GROUP_NAME_COMPARATOR);
		return tagGrpList;
	}

	/**
	 * get the tag details for the requested id.
	 * 
	 * @param id
	 * @return Tag
	 * @throws ETCValidationException 
	 * @throws SQLException
	 */
	public static Tag getTagDetails(long id) throws SQLException, ETCValidationException{
		// Looks up by id with the auth flag passed through. No node-level check is made here.
		return ETCLiveDAO.getTagDetails(id, isAuthCheckRequired());
	}

	public static boolean updateTagGroup(TagGroup tagGroup, ChangeListLog approvedLogEntry, String username)
			throws SQLException, ETCValidationException{
		return ETCLiveDAO.updateTagGroup(tagGroup, approvedLogEntry, username);
	}

	/**
	 * this method will delete the tag group from live table.
	 * 
	 * @param group
	 */
	public static boolean hardDeleteGroupFromActiveVersion(TagGroup group)
	throws SQLException {
		return ETCLiveDAO.hardDeleteGroupFromActiveVersion(group);
		
	}
	/**
	 * this method will delete the tag from live table, together with the
	 * scheduler jobs of a virtual meter tag.
	 * 
	 * @param tag
	 * @throws SQLException 
	 */
	public static void hardDeleteTagFromActiveVersion(Tag tag)
			throws SQLException, ETCValidationException {
		// The tag row is deleted first. For mapping type 3, scheduler jobs whose object path
		// equals the tag's namespace are then removed. If the job lookup fails, the row is already
		// gone and the failure surfaces as ETCValidationException.
		ETCLiveDAO.hardDeleteTagFromActiveVersion(tag);
		if (ETCConstants.VIRTUAL_METER_MAPPED == tag.getMappingType()) {
			List<Job> virtualMeterJobs = new ArrayList<Job>();
			try {
				virtualMeterJobs = CronManager.selectByObjectPath(tag
						.getNamespace());
			} catch (CronException e) {
				LOG.error("CronException while getting schedulers of Virtual Meter",
						e);
				throw new ETCValidationException(e);
			}
			// Each matching job is deleted by id, one at a time.
			for (Job virtualJob2Delete : virtualMeterJobs) {
				CronManager.delete(virtualJob2Delete.getId());
			}
		}

	}
	
	
	
	
	/**
	 * this method will insert the TagGroup object in to TagGroup collection.
	 * 
	 * @param tagGroup
	 * @param approvedLogEntry
	 * @param username
	 * @throws SQLException
	 * @throws ETCValidationException 
	 */
	public static final long insertTagGroup(TagGroup tagGroup,
			ChangeListLog approvedLogEntry, String username)
			throws SQLException, ETCValidationException {
		return ETCLiveDAO.insertTagGroup(tagGroup,
				approvedLogEntry, username);
	}

	/**
	 * this method will insert the tag in to Tags table.
	 * 
	 * @param tag
	 * @param approvedLogEntry
	 * @param username
	 * @throws SQLException 
	 * @throws ETCValidationException 
	 */
	public static void insertTag(Tag tag, ChangeListLog approvedLogEntry,
			String username) throws SQLException, ETCValidationException {
		ETCLiveDAO.insertTag(tag, approvedLogEntry,
				username);

	}


	public static boolean updateTagDetails(Tag tag,
			ChangeListLog approvedLogEntry, String username) throws SQLException, ETCValidationException{
		return ETCLiveDAO.updateTagDetails(tag,
				approvedLogEntry, username);
	}

	public static List<Property> getCustomPropertiesForTag() throws SQLException, ETCValidationException {
		return ETCLiveDAO.getCustomPropertiesForTag();
	}

	/**
	 * this method will get the property sets for the requested node (tag group).
	 * @param name
	 * @param namespace
	 * @return
	 * @throws ETCValidationException 
	 * @throws SQLException 
	 */
	public static List<CatalogObjectPropertySet> getPropertySetsForGroupNode(
			String name, String namespace) throws ETCValidationException,
			SQLException {
		// Rejected only when both name and namespace are empty.
		if(StringUtil.isNullOrEmpty(name) && StringUtil.isNullOrEmpty(namespace)) {
			throw new ETCValidationException("NAME_NAMESPACE_EMPTY");
		}
		try {
			return ETCLiveDAO.getPropertySetsForGroupNode(
					name, namespace);
		} catch (ClassNotFoundException e) {
			throw new ETCValidationException("PROPERTY_ERROR");
		} catch (IOException e) {
			throw new ETCValidationException("PROPERTY_ERROR");
		}
	}

	/**
	 * this method will get the properties for the requested tag group.
	 * @param name
	 * @param namespace
	 * @param propertySetName 
	 * @return
	 * @throws ETCValidationException 
	 * @throws SQLException 
	 */
	public static List<CatalogObjectProperty> getPropertiesForGroupNode(
			String name, String namespace, String propertySetName)
			throws ETCValidationException, SQLException {
		if(StringUtil.isNullOrEmpty(name) && StringUtil.isNullOrEmpty(namespace)) {
			throw new ETCValidationException("NAME_NAMESPACE_EMPTY");
		}
		try {
			return ETCLiveDAO.getPropertiesForGroupNode(
					name, namespace,
					PropertySetManager.getPropertySetId(propertySetName));
		} catch (ClassNotFoundException e) {
			throw new ETCValidationException("PROPERTY_ERROR");
		} catch (IOException e) {
			throw new ETCValidationException("PROPERTY_ERROR");
		}
	}

	public static Map<String, String> getServerNamesForTags(
			List<String> tagNamespaces) throws SQLException,
			ServiceLocatorException {
		try {
			return ETCLiveDAO.getMappedServerNamesforTags(tagNamespaces);
		} catch (SQLException e) {
			LOG.error("SQLException : while fetching the mapped server names for the tags ", e);
			throw e;
		} catch (ServiceLocatorException e) {
			LOG.error("ServiceLocatorException : while fetching the mapped server names for the tags ", e);
			throw e;
		}
	}
	
	public static List<String> getPCoNamespacesForTags(
			List<String> tagNameSpaces) throws SQLException,
			ServiceLocatorException {
		try {
			return ETCLiveDAO.getPCoNamespacesForTags(tagNameSpaces);
		} catch (SQLException e) {
			LOG.error("SQLException : while fetching the tag aliases for the tags ", e);
			throw e;
		} catch (ServiceLocatorException e) {
			LOG.error("ServiceLocatorException : while fetching the tag aliases for the tags ", e);
			throw e;
		}
	}
	
	public static String getPCoNameSpaceForTag(
			String tagNamespace, String permission) throws SQLException,
			ServiceLocatorException {
		try {
			return ETCLiveDAO.getPCoNameSpaceForTag(tagNamespace, permission, isAuthCheckRequired());
		} catch (SQLException e) {
			LOG.error("SQLException : while fetching the tag aliases for the tags ", e);
			throw e;
		} catch (ServiceLocatorException e) {
			LOG.error("ServiceLocatorException : while fetching the tag aliases for the tags ", e);
			throw e;
		}
	}
	
	
	public static CatalogObjectProperty getPropertyForTag(
			String tagNamespace,
			String propertyName, String propertySetName) throws ETCValidationException, SQLException, ServiceLocatorException, IOException, ClassNotFoundException {
		long propertySetId = -1;
		CatalogObjectProperty property = null;
		if (StringUtil.isNullOrEmpty(propertyName)) {
			throw new ETCValidationException("XMSG_INVALID_PROPERTY_NAME");
		}
		if (StringUtil.isNullOrEmpty(tagNamespace)) {
			throw new ETCValidationException("XMSG_INVALID_NAMESPACE");
		}
		// An empty property set name maps to id 0. A named set that resolves to 0 or below is
		// rejected with the name as a message argument.
		if(StringUtil.isNullOrEmpty(propertySetName)) {
			propertySetId = 0;
		} else {
			propertySetId = PropertySetManager.getPropertySetId(propertySetName);
			if(propertySetId <= 0) {
				throw new ETCValidationException("XMSG_INVALID_PROPERTYSET", new Object[] {propertySetName});
			}
		}
		// Only a positive tag id counts as found. Anything else, including -1, reports the
		// namespace as an invalid tag.
		long tagId = ETCLiveDAO.getTagId(null, tagNamespace);
		if(tagId > 0) {
			property = ETCLiveDAO.getPropertyForTag(tagId, propertySetId, propertyName);
			if(property == null) {
				// The message depends on whether a named set was given. With a set, the property
				// is reported as missing from that set; without one, it is reported as not
				// belonging to the tag.
				if(propertySetId > 0) {
					throw new ETCValidationException("XMSG_PROP_DOESNT_EXIST", new Object[] {propertyName, propertySetName});
				}
				throw new ETCValidationException("XMSG_INVALID_PIC_PROPERTY", new Object[] {propertyName, tagNamespace});
			}
			return property;
		} else {
			throw new ETCValidationException("XMSG_INVALID_TAG", new Object[]{tagNamespace});
		}
	}
	
	
	
	public static CatalogObjectProperty getPropertyForGroup(
			String groupNamespace,
			String propertyName, String propertySetName) throws ETCValidationException, SQLException, ServiceLocatorException, IOException, ClassNotFoundException {
		long propertySetId = -1;
		CatalogObjectProperty property = null;
		if (StringUtil.isNullOrEmpty(propertyName)) {
			throw new ETCValidationException("XMSG_INVALID_PROPERTY_NAME");
		}
		if (StringUtil.isNullOrEmpty(groupNamespace)) {
			throw new ETCValidationException("XMSG_INVALID_NAMESPACE");
		}
		if(StringUtil.isNullOrEmpty(propertySetName)) {
			propertySetId = 0;
		} else {
			propertySetId = PropertySetManager.getPropertySetId(propertySetName);
			if(propertySetId <= 0) {
				throw new ETCValidationException("XMSG_INVALID_PROPERTYSET", new Object[] {propertySetName});
			}
		}
		// Same flow as getPropertyForTag but for groups. An unknown group reports
		// XMSG_INVALID_NAMESPACE instead of naming the object.
		long tagGroupId = ETCLiveDAO.getTagGroupId(null, groupNamespace);
		if(tagGroupId > 0) {
			property = ETCLiveDAO.getPropertyForTagGroup(tagGroupId, propertySetId, propertyName);
			if(property == null) {
				if(propertySetId > 0) {
					throw new ETCValidationException("XMSG_PROP_DOESNT_EXIST", new Object[] {propertyName, propertySetName});
				}
				throw new ETCValidationException("XMSG_INVALID_PIC_PROPERTY", new Object[] {propertyName, groupNamespace});
			}
			return property;
		} else {
			throw new ETCValidationException("XMSG_INVALID_NAMESPACE");
		}
	}

	public static CatalogObjectProperty getPropertyForObject(
			String objectNamespace, String objectType, 
			String propertyName, String propertySetName) throws SQLException, ServiceLocatorException, IOException, ClassNotFoundException {
		try {
			// Unlike the tag and group variants, an unknown or empty property set name silently
			// falls back to id 0 instead of failing.
			long propertySetId = PropertySetManager.getPropertySetId(propertySetName);
			if(propertySetId <= 0) {
				propertySetId = 0;
			}
			// "Tag" and "Group" are matched exactly and are case-sensitive. Any other non-empty
			// type returns null. With no type, a tag is tried first and then a group.
			if(!StringUtil.isNullOrEmpty(objectType)) {
				if(objectType.equals("Tag")) {
					long tagId = ETCLiveDAO.getTagId(null, objectNamespace);
					if (tagId > 0) {
						return ETCLiveDAO.getPropertyForTag(tagId,
								propertySetId, propertyName);
					} else {
						return null;
					}
				} else if(objectType.equals("Group")) {
					long tagGroupId = ETCLiveDAO.getTagGroupId(null, objectNamespace);
					if(tagGroupId > 0) {
						return ETCLiveDAO.getPropertyForTagGroup(tagGroupId, propertySetId, propertyName);
					}
				} 
				return null;
			} else {
				long tagId = ETCLiveDAO.getTagId(null, objectNamespace);
				if(tagId > 0) {
					return ETCLiveDAO.getPropertyForTag(tagId, propertySetId, propertyName);
				} else {
					long tagGroupId = ETCLiveDAO.getTagGroupId(null, objectNamespace);
					if(tagGroupId > 0) {
						return ETCLiveDAO.getPropertyForTagGroup(tagGroupId, propertySetId, propertyName);
					}
				}
			}
		} catch (SQLException e) {
			LOG.error("SQLException : while fetching Property for Object ", e);
			throw e;
		} catch (ServiceLocatorException e) {
			LOG.error("SQLException : while fetching Property for Object ", e);
			throw e;
		} catch (IOException e) {
			LOG.error("SQLException : while fetching Property for Object ", e);
			throw e;
		} catch (ClassNotFoundException e) {
			LOG.error("SQLException : while fetching Property for Object ", e);
			throw e;
		}
		// Reached only when no tag or group matches the namespace.
		return null;
	}

	public static List<Property> getCustomPropertiesForTagGroup() throws SQLException, ETCValidationException {
		return ETCLiveDAO.getCustomPropertiesForTagGroup();
	}
	
	public static long getTagId(String tagName, String namespace) throws SQLException {
		return ETCLiveDAO.getTagId(tagName, namespace);
	}
	
	public static long getTagGroupId(String groupName, String namespace) throws SQLException {
		return ETCLiveDAO.getTagGroupId(groupName, namespace);
	}
	
	public static List<CatalogObjectProperty> getAllPropertiesForTag(
			String namespace, String dataType, boolean ignoreDatatype) throws SQLException, ServiceLocatorException, IOException, ClassNotFoundException {
		try {
			// Returns null when no tag matches, and a new list otherwise. Changing the returned
			// list does not affect the DAO's list.
			long tagId = ETCLiveDAO.getTagId(null, namespace);
			if (tagId > 0) {
				List<CatalogObjectProperty> propertiesList = new ArrayList<CatalogObjectProperty>();
				propertiesList.addAll(ETCLiveDAO.getAllPropertiesForTag(
						tagId, dataType, ignoreDatatype));
				return propertiesList;
			} else {
				return null;
			}
		} catch (SQLException e) {
			LOG.error("SQLException : while fetching Property for Object ", e);
			throw e;
		} catch (ServiceLocatorException e) {
			LOG.error("SQLException : while fetching Property for Object ", e);
			throw e;
		} catch (IOException e) {
			LOG.error("SQLException : while fetching Property for Object ", e);
			throw e;
		} catch (ClassNotFoundException e) {
			LOG.error("SQLException : while fetching Property for Object ", e);
			throw e;
		}
	}
	
	public static List<CatalogObjectProperty> getAllPropertiesForTagGroup(
			String namespace, String dataType, boolean ignoreDatatype) throws SQLException, ServiceLocatorException, IOException, ClassNotFoundException {
		try {
			long tagGroupId = ETCLiveDAO.getTagGroupId(null, namespace);
			// Returns null when no group matches, and a new list otherwise.
			if(tagGroupId > 0) {
				List<CatalogObjectProperty> propertiesList = new ArrayList<CatalogObjectProperty>();
				propertiesList.addAll(ETCLiveDAO.getAllPropertiesForTagGroup(
						tagGroupId, dataType, ignoreDatatype));
				return propertiesList;
			}
			return null;
		} catch (SQLException e) {
			LOG.error("SQLException : while fetching Property for Object ", e);
			throw e;
		} catch (ServiceLocatorException e) {
			LOG.error("SQLException : while fetching Property for Object ", e);
			throw e;
		} catch (IOException e) {
			LOG.error("SQLException : while fetching Property for Object ", e);
			throw e;
		} catch (ClassNotFoundException e) {
			LOG.error("SQLException : while fetching Property for Object ", e);
			throw e;
		}
	}

	/**
	 * fetch the Tag details based on the tag namespace
	 * @param namespace
	 * @return 
	 * @throws SQLException 
	 */
	public static Tag resolveTagDetails(String namespace) throws SQLException {
		// A null or empty namespace returns null without querying the database.
		if(StringUtil.isNullOrEmpty(namespace)) {
			return null;
		}
		try {
			// The "read" permission and the admin flag are passed to the DAO, which does the
			// filtering.
			return ETCLiveDAO.getTagDetails(null, namespace, isAuthCheckRequired(), "read");
		}catch (SQLException e) {
			LOG.error("SQLException : while fetching Details for Tag ", e);
			throw e;
		}
	}
	/**
	 * fetch the Tag Group details based on the tag group namespace
	 * @param namespace
	 * @return 
	 * @throws ClassNotFoundException 
	 * @throws IOException 
	 */
	public static TagGroup resolveTagGroupDetails(String namespace) throws SQLException, IOException, ClassNotFoundException{
		// A null or empty namespace returns null without querying the database.
		if(StringUtil.isNullOrEmpty(namespace)) {
			return null;
		}
		try {
			return ETCLiveDAO.getTagGroupDetails(
					null, namespace, isAuthCheckRequired());
		}catch (SQLException e) {
			LOG.error("SQLException : while fetching Details for Tag Group ", e);
			throw e;
		}catch (IOException e) {
			LOG.error("IOException : while fetching Details for Tag ", e);
			throw e;
		} catch (ClassNotFoundException e) {
			LOG.error("ClassNotFoundException : while fetching Details for Tag ", e);
			throw e;
		}
	}

	/**
	 * this method will get all the Mapped Nodes for the requested data server, displayable only the parent and the tag itself.
	 * @param dataServerName
	 * @return list of Mapped PIC Nodes 
	 * @throws Exception 
	 */
	public static List<PICNode> getMappedPICNodesForDataServer(
			String dataServerName) throws Exception {
		// Keyed by namespace, so a node reached both as a mapped tag and as an ancestor appears
		// once in the result.
		Map<String, PICNode> mappedPICNodesMap = new HashMap<String, PICNode>();
		List<PICNode> mappedTagsList = ETCLiveDAO
				.getMappedTagsForDataServer(dataServerName);
		
		for (PICNode tag: mappedTagsList) {
			mappedPICNodesMap.put(tag.getNamespace(), tag);
			findParentAndAdd(tag, mappedPICNodesMap);
		}
		// With no mapped tags, the list still contains the node with id 1. Callers then always
		// receive at least one node.
		if (mappedTagsList.size() == 0) {
			PICNode rootNode = ETCLiveDAO.getParentDetails(1);
			mappedPICNodesMap.put(rootNode.getNamespace(), rootNode);
		}
		// HashMap order is not preserved, so the returned list has no defined ordering.
		return new ArrayList<PICNode>(mappedPICNodesMap.values());
	}
	
	
	/**
	 * this method will find the parent of the tag and tag group
	 * and add the same recursively.
	 * @param currentObj
	 * @param mappedPICNodesMap
	 * @throws ETCValidationException 
	 * @throws SQLException 
	 * @throws IOException 
	 * @throws ClassNotFoundException 
	 */
	private static void findParentAndAdd(PICNode currentObj, Map<String, PICNode> mappedPICNodesMap) throws ETCValidationException, SQLException, IOException, ClassNotFoundException {
		// Walks up from the given node, adding each ancestor keyed by namespace. Recursion stops
		// at the node with id 1 or at an ancestor already in the map. Tags that share ancestors
		// therefore cost one lookup per new ancestor only.
		PICNode parentGroup = ETCLiveDAO.getParentDetails(currentObj.getParentId());
		if(parentGroup.getId() != 1 && !mappedPICNodesMap.containsKey(parentGroup.getNamespace())) {
			// The ancestor's own parents are added before the ancestor itself. Because the map is
			// keyed by namespace, the order of insertion does not affect the result.
			findParentAndAdd(parentGroup, mappedPICNodesMap);
			mappedPICNodesMap.put(parentGroup.getNamespace(), parentGroup);
		} else {
			// The stopping node (id 1 or an already present ancestor) is still put into the map.
			// Re-putting an existing namespace only replaces the value, so duplicates cannot
			// appear.
			mappedPICNodesMap.put(parentGroup.getNamespace(), parentGroup);
		}
	}
	
	public static Map<String, String> searchTagsAndGroupsByNamespaces(List<String> namespaces) throws Exception{
		// A null or empty list returns null rather than an empty map.
		if(namespaces != null && !namespaces.isEmpty()) {
			try {
				return ETCLiveDAO.searchTagsAndGroupsByNamespaces(namespaces);
			}catch (SQLException e) {
				LOG.error("SQLException : while searching for Tags and Groups by namespaces ", e);
				throw e;
			} catch (ServiceLocatorException e) {
				LOG.error("ServiceLocatorException : while searching for Tags and Groups by namespaces ", e);
				throw e;
			}
		}
		return null;
	}

	public static boolean isKpiObjectBeUsed(long kpiId) throws Exception{
		try {
			return ETCLiveDAO.isKpiObjectBeUsed(kpiId);
		}catch (SQLException e) {
			LOG.error("SQLException : while searching for KPI Object used in Tag or not ", e);
			throw e;
		}
	}

	public static boolean checkPatternPropertyUsed(String patternName) throws SQLException{
		try {
			// Checks usage of the pattern name against property id 19.
			return ETCLiveDAO.checkPropertyUsed(patternName, 19L);
		}catch (SQLException e) {
			LOG.error("SQLException : while searching for KPI Object used in Tag or not ", e);
			throw e;
		}
	}
	
	public static StringBuilder getPropertyNotEligibleForAnalysis(long propSetId,
			List<String> propNameList) throws SQLException{
		try {
			return ETCLiveDAO.getPropertyNotEligibleForAnalysis(propSetId, propNameList);
		}catch (SQLException e) {
			LOG.error("SQLException : while searching for KPI Object used in Tag or not ", e);
			throw e;
		}
	}


	/**
	 * this method will get the details for the Simply TagGroupTree for the requested
	 * parent namespace.  
	 * @param nameSpace
	 * @return List of Tag Group. 
	 * @throws Exception 
	 */
	public static List<TagGroup> fetchSimplifiedGroupsByParent(String nameSpace) throws Exception {
		// Children of the given parent namespace, filtered by the DAO according to the caller's
		// admin status.
		return ETCLiveDAO.getSimplifiedTagGroupsByParentName(nameSpace, isAuthCheckRequired());
	}
	
	/**
	 * users with the MaintainPIMADMIN access permission skip the node level
	 * permission checks.
	 */
	private static boolean isAuthCheckRequired() {
		IUser iuser = UMFactory.getLogonAuthenticator().getLoggedInUser();
		if (iuser == null) {
			throw new IllegalStateException("No logged in user");
		}
		// The cached User, not the IUser, carries the permission check, so the lookup is keyed by
		// the unique name of the logon user.
		User user = UserCache.getInstance().getUserFromCache(iuser.getUniqueName());
		if(user.hasPermission(new UMEPermissionActionManager("MaintainPIMADMIN", "access"))) 
			return false;
		return true;				
	
	}
	
	/**
	 * Same rule as the no-argument form, but for an explicit user instead of the logged-in one. It
	 * lets callers evaluate another user's rights without a logon context.
	 */
	private static boolean isAuthCheckRequired(User user) {
		if(user.hasPermission(new UMEPermissionActionManager("MaintainPIMADMIN", "access"))) 
			return false;
		return true;
	}
}
