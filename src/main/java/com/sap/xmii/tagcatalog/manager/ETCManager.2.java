package com.sap.xmii.tagcatalog.manager;
import com.sap.lhcommon.util.StringUtil;
import com.sap.security.api.IUser;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.server.Connector;
import com.sap.xmii.Illuminator.server.ConnectorStatus;
import com.sap.xmii.Illuminator.server.Server;
import com.sap.xmii.Illuminator.server.ServerManager;
import com.sap.xmii.applet.dialogs.DescribedItem;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.system.UMEManager;
import com.sap.xmii.tagcatalog.dao.ETCDAO;
import com.sap.xmii.tagcatalog.dao.NodeAdminDAO;
import com.sap.xmii.tagcatalog.dao.TagGroupAuthorizationDAO;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.NodeAdmin;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.objects.TagGroupAuthorization;
import com.sap.xmii.tagcatalog.objects.TagMetaData;
import com.sap.xmii.tagcatalog.objects.TagPropLog;
import com.sap.xmii.tagcatalog.search.URLParameters;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * Class to handle corresponding data for Insert, Delete and Updates of various Objects  of Tag Catalog. 
 */

public class ETCManager {

	private static Logger LOG = new Logger(ETCManager.class);
	
	
	/**
	 * This method is used to insert the tag group passed by user.
	 * Checks for permission are done here
	 * @param tagGroup (TagGroup object to be inserted)
	 * @param username (User who is inserting)
	 * @return insertResult (long value of the id)
	 * @throws SQLException
	 * @throws ETCValidationException 
	 */
	public static final long insertTagGroup(TagGroup tagGroup, String username) throws SQLException, ETCValidationException {
		long insertResult = -1;
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			// Permission is checked on the parent node, because the new group does not exist yet.
			// Any ETCValidationException from here on is caught below and rolls back the
			// transaction begun above.
			if (isAuthCheckRequired(tagGroup.getParentId()) && (!ETCManager.checkPermissionAtNode(tagGroup.getParentId(), "write"))) {
				throw new ETCValidationException("PERMISSION_DENIED");
			}
			String nameSpaceOfStratNodeofHierarchy;
			checkParentGroupLockedByAnotherUser(username,tagGroup.getParentId());

			/*	Reject the insert if nodes of the hierarchy are in an open change list */
			nameSpaceOfStratNodeofHierarchy = namespaceOfStartNodeOfHierarchy(tagGroup.getNamespaceOnly());
			// A null start namespace skips the open change list check entirely. Otherwise the
			// insert is refused while any node of that hierarchy sits in an open change list.
			if (nameSpaceOfStratNodeofHierarchy != null && isHierarchynodesAreinOpenChangeList(nameSpaceOfStratNodeofHierarchy)) {            
				throw new ETCValidationException("XMSG_NODES_IN_OPENCL", nameSpaceOfStratNodeofHierarchy);
			}

			//Check the Characters used in the PIC Node Name
			if((!StringUtil.isNullOrEmpty(tagGroup.getName())))
			{
				// A name containing a slash, square bracket, "->", comma or space is rejected. A
				// null or empty name passes this check.
				if(tagGroup.getName().contains("/")|| tagGroup.getName().contains("[") || tagGroup.getName().contains("]") || tagGroup.getName().contains("->") || tagGroup.getName().contains(",") || tagGroup.getName().contains(" ")){
					throw new ETCValidationException("XMSG_PIC_NODE_NAME_UNSUPPORTED_CHARACTERS");
				}
			}
			/* Verify that node admin and node authorization are present */
			validateTagGroupWithNodeAdminPermission(tagGroup);
			validateTagGroupWithUserAuthorizationPermission(tagGroup);

			// A deleted parent or an existing namespace does not raise an error. Nothing is
			// inserted, the transaction still commits, and the caller gets -1.
			if((!ETCDAO.isTagGroupDeleted(tagGroup.getParentId())) && (!ETCDAO.isTagGroupDuplicate(tagGroup.getNamespace())))
			{
				validateCategoryAndPSForTagGroup(tagGroup);
				validateCustomPropertiesForPICNode(tagGroup);
				/* Check duplicate namespace logic */
				if(!ETCManager.isDuplicateNamespace(tagGroup.getNamespace()))    
				{
					//Inserting Tag group into Tag Catalog if namespace is not duplicate
					insertResult = ETCDAO.insertTagGroup(tagGroup, username);
					// The id is written back so the admin and authorization rows built next can
					// point at the new group.
					tagGroup.setId(insertResult);
	
					// Rows are only written when the insert returned a positive id.
					if(tagGroup.getId() > 0){
						//updating Node Admin records
						ETCManager.updateNodeAdmin(tagGroup);
						List<NodeAdmin> nodeAdmin = propagatedToNodeAdmin(tagGroup.getNodeAdmin(),tagGroup);
						NodeAdminDAO.updateNodeAdmin(nodeAdmin);
						//Updating Tag group Authorization records
						ETCManager.updateTagGroupAuthorization(tagGroup);
						List<TagGroupAuthorization> nodeAuthorization = propagatedToNodeAuthorization(tagGroup.getNodeAuthorization(),tagGroup);
						TagGroupAuthorizationDAO.updateTagGroupAuthorization(nodeAuthorization);
					}
					// Sync runs whenever the namespace was not a duplicate, even if the returned
					// id was not positive.
					UpdateSyncForTagGroup(tagGroup);
				}
			}
			// The commit is reached on every path that does not throw, including the paths where
			// nothing was inserted.
			trans.commit();
		} catch (SQLException e) {
			LOG.error("Exception occurred in insertTagGroup", e);
			trans.rollback();
			throw e;
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to dataSource", e);
			throw new SQLException(e);
		} catch(ETCValidationException e) {
			LOG.error("Exception occurred in insertTagGroup", e);
			trans.rollback();
			throw e;
		}
		return insertResult;
	}

	/**
	 * Requires a non-empty authorization list in which at least one entry has propagate "Y",
	 * compared case-insensitively. The loop stops at the first match, so the count is only ever 0
	 * or 1.
	 */
	private static void validateTagGroupWithUserAuthorizationPermission(TagGroup tagGroup) throws ETCValidationException {
		List<TagGroupAuthorization> nodeauthorizationList = tagGroup.getNodeAuthorization();
		int isPropagateCount = 0;
		if (nodeauthorizationList != null && nodeauthorizationList.size()>0) {
			Iterator<TagGroupAuthorization> tagGroupAthorizationItr = nodeauthorizationList.iterator();
			TagGroupAuthorization nodeAuthorizationItr = null;
			while(tagGroupAthorizationItr.hasNext()) {
				nodeAuthorizationItr  = tagGroupAthorizationItr.next();
				if("Y".equalsIgnoreCase(nodeAuthorizationItr.getPropagate())){
					isPropagateCount = isPropagateCount+1;
					break;    
				}
			}
			if(isPropagateCount == 0){
				throw new ETCValidationException("XMSG_PROPAGATE_TO_CHILDREN_VALIDATION");
			}
		}else {
			throw new ETCValidationException("XMSG_NODEUSERGRP_NOT_PRESENT");
		}
	}

	/**
	 * Same rule as the authorization check, applied to node admins. At least one admin group must
	 * have isInherited "Y".
	 */
	private static void validateTagGroupWithNodeAdminPermission(TagGroup tagGroup) throws ETCValidationException {
		List<NodeAdmin> nodeadminList = tagGroup.getNodeAdmin();
		int isPropagateCount = 0;
		if (nodeadminList != null && nodeadminList.size()>0) {
			Iterator<NodeAdmin> nodeAdminItr = nodeadminList.iterator();
			NodeAdmin nodeAdminAtrr = null;
			while(nodeAdminItr.hasNext()) {
				nodeAdminAtrr  = nodeAdminItr.next();
				if("Y".equalsIgnoreCase(nodeAdminAtrr.getIsInherited())){
					isPropagateCount = isPropagateCount+1;
					break;    
				}
			}
			if(isPropagateCount == 0){
				throw new ETCValidationException ("XMSG_PROPAGATE_TO_CHILDREN_VALIDATION");
			}
		}else{
			throw new ETCValidationException("XMSG_NODEADMINGRP_NOT_PRESENT");
		}
	}

	/**
	 * Replaces each authorization with a fresh copy stamped with this group's id. Copying after
	 * the insert is what gives the rows a valid id. A null list leaves the group unchanged.
	 */
	public static void updateTagGroupAuthorization(TagGroup tagGroup){
		List<TagGroupAuthorization> tagGroupAthorizationList = new ArrayList<TagGroupAuthorization>();
		List<TagGroupAuthorization> nodeauthorizationList = tagGroup.getNodeAuthorization();
		if(nodeauthorizationList != null){
			Iterator<TagGroupAuthorization> tagGroupAthorizationItr = nodeauthorizationList.iterator();
			TagGroupAuthorization nodeAuthorizationItr = null;
			while(tagGroupAthorizationItr.hasNext()) {
				TagGroupAuthorization tagGroupAthorization = new TagGroupAuthorization();  
				nodeAuthorizationItr  = tagGroupAthorizationItr.next();
				tagGroupAthorization.setUserGroup(nodeAuthorizationItr.getUserGroup());
				tagGroupAthorization.setReadPerm(nodeAuthorizationItr.getReadPerm());
				tagGroupAthorization.setWritePerm(nodeAuthorizationItr.getWritePerm());
				tagGroupAthorization.setDeletePerm(nodeAuthorizationItr.getDeletePerm());
				tagGroupAthorization.setExecutePerm(nodeAuthorizationItr.getExecutePerm());
				tagGroupAthorization.setPropagate(nodeAuthorizationItr.getPropagate());
				tagGroupAthorization.setTransportPerm(nodeAuthorizationItr.getTransportPerm());
				tagGroupAthorization.setTagGroupId(tagGroup.getId());
				tagGroupAthorizationList.add(tagGroupAthorization);
			}
			tagGroup.setNodeAuthorization(tagGroupAthorizationList);
		}
	}
	
	/**
	 * Replaces each node admin with a fresh copy carrying this group's id as node id. A null list
	 * leaves the group unchanged.
	 */
	public static void updateNodeAdmin(TagGroup tagGroup) { 
		List<NodeAdmin> nodeAdminList = new ArrayList<NodeAdmin>();
		List<NodeAdmin> nodeadminList = tagGroup.getNodeAdmin();
		if (nodeadminList != null) {
			Iterator<NodeAdmin> nodeAdminItr = nodeadminList.iterator();
			NodeAdmin nodeAdminAtrr = null;
			while(nodeAdminItr.hasNext()) {
				NodeAdmin nodeAdmin = new NodeAdmin();
				nodeAdminAtrr  =nodeAdminItr.next();
				nodeAdmin.setAdminGroup(nodeAdminAtrr.getAdminGroup());
				nodeAdmin.setIsInherited(nodeAdminAtrr.getIsInherited());
				nodeAdmin.setNodeId(tagGroup.getId());
				nodeAdminList.add(nodeAdmin);
			}
			tagGroup.setNodeAdmin(nodeAdminList);
		}
	}

	/**
	 * Appends the parent's inherited admins to the given list, re-pointed at the child, so
	 * inheritance flows one level down at insert time. If reading the parent fails, the error is
	 * only logged and the child keeps just its own entries.
	 */
	private static List<NodeAdmin> propagatedToNodeAdmin(List<NodeAdmin> nodeAdmin,TagGroup tagGroup){
		HashSet<NodeAdmin> nodeAdminSet = null ;
		List<NodeAdmin> nodeAdminList = null;
		if (nodeAdmin != null){
			try {
				nodeAdminList  = ETCManager.getTagGroupDetails(tagGroup.getParentId()).getNodeAdmin();
				if(nodeAdminList != null) {
					Iterator<NodeAdmin> nodeAdminItr = nodeAdminList.iterator();
					NodeAdmin nodeAdminobj = null;
					while(nodeAdminItr.hasNext()) {
						nodeAdminobj = nodeAdminItr.next();
						if ("Y".equalsIgnoreCase(nodeAdminobj.getIsInherited())){
							// The parent's objects are modified in place to carry the child id
							// before they are added.
							nodeAdminobj.setNodeId(tagGroup.getId());
							nodeAdmin.add(nodeAdminobj);
						}
					}
				}
			} catch (Exception e) {
				LOG.error("Exception occurred in propagatedToNodeAdmin",e);
			} 
		}
		// Duplicates are collapsed through NodeAdmin equality. The original order is not kept in
		// the returned list.
		nodeAdminSet = new HashSet<NodeAdmin>(nodeAdmin);
		nodeAdminList = new ArrayList<NodeAdmin>(nodeAdminSet);
		return nodeAdminList;
	}

	/**
	 * Adds the parent's propagated authorizations to the given list and removes duplicates.
	 * @param nodeAuthorization
	 * @param tagGroup
	 * @return list of authorizations for the tag group
	 */
	private static List<TagGroupAuthorization> propagatedToNodeAuthorization(List<TagGroupAuthorization> nodeAuthorization,TagGroup tagGroup){
		HashSet<TagGroupAuthorization> nodeAuthorizationSet = null ;
		List<TagGroupAuthorization> nodeAuthorizationList = null;
		if (nodeAuthorization != null){
			try {
				nodeAuthorizationList  = ETCManager.getTagGroupDetails(tagGroup.getParentId()).getNodeAuthorization();
				if(nodeAuthorizationList != null) {
					Iterator<TagGroupAuthorization> nodeAuthorizationItr = nodeAuthorizationList.iterator();
					TagGroupAuthorization nodeAuthorizationobj = null;
					while(nodeAuthorizationItr.hasNext()) {
						nodeAuthorizationobj = nodeAuthorizationItr.next();
						if ("Y".equalsIgnoreCase(nodeAuthorizationobj.getPropagate())){
							// Parent authorizations are re-pointed at the child in place, as for
							// node admins.
							nodeAuthorizationobj.setTagGroupId(tagGroup.getId());
							nodeAuthorization.add(nodeAuthorizationobj);
						}
					}
				}
			} catch (Exception e) {
				LOG.error("Exception occurred in propagatedToNodeAdmin",e);
			} 
		}
		// Duplicates are collapsed through TagGroupAuthorization equality, and order is lost.
		nodeAuthorizationSet = new HashSet<TagGroupAuthorization>(nodeAuthorization);
		nodeAuthorizationList = new ArrayList<TagGroupAuthorization>(nodeAuthorizationSet);
		return nodeAuthorizationList;
	}
	/** mapToDataSource() maps the tag to a data source if it is neither locked nor deleted.
	 * @param tagId
	 * @param mappedtag
	 * @param isDataServerChanged
	 * @param metaDataList
	 * @param username
	 * @return
	 * @throws SQLException
	 * @throws ETCValidationException
	 */
	public static boolean mapToDataSource(long tagId, Tag mappedtag, boolean isDataServerChanged, List<TagMetaData> metaDataList, String username) throws SQLException, ETCValidationException {
		boolean isTrue = false;
		long parentId = -1L;
		try {
			parentId = ETCDAO.getTagGroupIdForTag(tagId);
			// Write permission is checked on the tag's group, not on the tag itself.
			if (isAuthCheckRequired(parentId) && (!ETCManager.checkPermissionAtNode(parentId, "write"))) {
				throw new ETCValidationException("PERMISSION_DENIED");
			}
			// A locked or deleted tag makes the method return false without mapping and without an
			// error.
			if (!ETCDAO.isTagLocked(tagId, username) && !ETCDAO.isTagDeleted(tagId))
			{
			 isTrue = ETCDAO.mapToDataSource(tagId, mappedtag, isDataServerChanged, metaDataList, username);
			}
		} catch (SQLException e) {
			LOG.error("Unable to connect to dataSource", e);
			isTrue = false;
			throw e;
		}catch (Exception e) {
			LOG.error("Exception while mapping tag");
			throw new ETCValidationException(e.getLocalizedMessage());
		}
		return isTrue;
	}
	
	public static boolean unmapFromDataSource(ArrayList<Tag> unmapTagsList, String username) throws SQLException, ETCValidationException {
		boolean bReturn = false;
		long parentId = -1L;
		// A null or empty list returns false without touching the database.
		if (unmapTagsList == null || unmapTagsList.size() == 0)
		{
			return bReturn;
		}
		try{
			// Every tag passes the permission check before any unmapping is done. One denied tag
			// aborts the whole batch.
			for(Tag tag:unmapTagsList)
			{
				parentId = ETCDAO.getTagGroupIdForTag(tag.getId());
				if (isAuthCheckRequired(parentId) && (!ETCManager.checkPermissionAtNode(parentId, "write"))) {
					throw new ETCValidationException("PERMISSION_DENIED");
				}
				ETCDAO.isTagLocked(tag.getId(), username);
				ETCDAO.isTagDeleted(tag.getId());
			}
			bReturn = ETCDAO.unmapFromDataSource(unmapTagsList, username);
		}catch(SQLException e){
			LOG.error("SQLException occurred in unmapFromDataSource",e);
			throw e;
		}catch(Exception e){
			LOG.error("Exception while unmapping tag(s)");
			throw new ETCValidationException(e.getLocalizedMessage());
		}
		return bReturn;
	}

	/**
	 * This method is to get the tag logs on the tag.
	 * @param tagId (long value of tag id)
	 * @return tagPropLogList (List of Tag logs)
	 * @throws SQLException
	 */
	public static List<TagPropLog> getLogsForTag (long tagId) throws SQLException {
		// A SQLException is only logged here, so callers receive null rather than an exception.
		List<TagPropLog> tagPropLogList = null;
		try {
			tagPropLogList = ETCDAO.getLogsForTag(tagId);
		} catch (SQLException e) {
			LOG.error("Unable to connect to dataSource", e);       
		}
		return tagPropLogList;
	}
	
	/**
	 * This method is to get the logs for tag property
	 * @param tagId (long value of tag propertyId)
	 * @return tagPropLogList (List of Tag property logs)
	 * @throws SQLException
	 */
	public static List<TagPropLog> getLogsForTagProperty(long tagId) throws SQLException {
		// As with tag logs, a SQLException yields null.
		List<TagPropLog> tagPropLogList = null;
		try {
			tagPropLogList = ETCDAO.getLogsForTagProperty(tagId);
		} catch (SQLException e) {
			LOG.error("Unable to connect to dataSource", e);
		}
		return tagPropLogList;
	}
	
	/**
	 * This method is to get translations for the object type, name and namespace
	 * @param objectType (type of the object)
	 * @param name (name of the object)
	 * @param nameSpace (namespace of the object)
	 * @return translateMap (map of translations)
	 * @throws SQLException
	 */
	public static Map<String, String> getTranslations(String objectType, String name, String nameSpace) throws SQLException {
		Map<String, String> translateMap = null;
		try {
			String key = null;
			// For any object type other than "Tag" or "Group", including null or empty, the key
			// stays null.
			if (!(StringUtil.isNullOrEmpty(objectType))) {
				if (objectType.equals("Tag")) {
					key = "Tag:" + ETCDAO.getTagId(name, nameSpace);
				} else if (objectType.equals("Group")) {
					key = "Group:" + ETCDAO.getTagGroupId(name, nameSpace);
				}
			}
			translateMap = ETCDAO.getTranslations(key);
		} catch (SQLException e) {
			LOG.error("Unable to connect to dataSource", e);
		} catch (ServiceLocatorException e) {			
			// Only a lookup failure surfaces as a SQLException. Database errors just return null.
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		}
		return translateMap;
	}
	
	/**
	 * This method is to update the PICJRAINFO. It calls the method of DAO.
	 * @param resourceAdapterID (long value of the id)
	 * @param sapServerName (name of the SAP server)
	 * @param sapClientName (Client Name for the Server)
	 */
	public static void updatePICJRAInfo(Long resourceAdapterID, String sapServerName, String sapClientName) {
		try {
			ETCDAO.updatePICJRAInfo(resourceAdapterID, sapServerName, sapClientName);
		} catch (SQLException e) {
			LOG.error("Unable to connect to dataSource", e);
		}
	}
	
	/**
	 * Update TGMETAINFO : Tag Group Id and Resource Id.
	 * @param resourceAdapterID
	 * @param groupID
	 */
	public static void updateTGMETAINFOTable(Long resourceAdapterID, Long groupID)
	{   
		try {
			ETCDAO.updateTGMETAINFOTable(resourceAdapterID, groupID);
		} catch (SQLException e) {
			LOG.error("Unable to connect to datasource", e);
		}
	}
	
	public static void updateTAGMETAINFOTable(Long resourceAdapterID, Long tagID)
	{  
		try {
			ETCDAO.updateTAGMETAINFOTable(resourceAdapterID, tagID);
		} catch (SQLException e) {
			LOG.error("Unable to connect to datasource", e);
		}
	}
	
	public static void runJobForScanningDeadTags() throws Exception {
		// The map is keyed by server name, then namespace, then tag alias, ending in a list of
		// tags.
		Map<String, Map<String, Map<String, List<Tag>>>> mapServerNamespaceTagMap = ETCDAO.getMappedTagsWithServers();
		// Only enabled servers with an available connector are scanned. Tags on the other servers
		// are left untouched.
		List<Server> mappedActiveServers = getMappedActiveServers(mapServerNamespaceTagMap);
		Iterator<Server> serverIter = mappedActiveServers.iterator();
		while(serverIter.hasNext()){
			Server server = serverIter.next();
			Map<String, Map<String,List<Tag>>> mapNamespaceTagMap = mapServerNamespaceTagMap.get(server.getName());
			URLParameters url = new URLParameters();
			url.setServerName(server.getName());
			List<String> groupStructureList = new ArrayList<String>();
			List<String> groupStructure = new ArrayList<String>();
			try {
				Object[] list = ETCManager.fetchGroups(url, getAdministrationUser());
				if (list != null) {
					int listSize = list.length;
					for (int i = 0; i < listSize; i++) {
						Object group = list[i];
						if (group instanceof DescribedItem) {
							DescribedItem item = (DescribedItem) group;
							groupName = item.getName();
							parentGroup = item.getDescription();
							// organizeGroups reads groupName from the static field set just above,
							// so the assignments must stay ahead of the call.
							groupStructureList = ETCManager.organizeGroups(parentGroup, groupStructure);
						}
					}
				} else {
					LOG.error("group list is null");
				}
			} catch (Exception e) {
				// When group search fails, every mapped namespace is treated as present. Those
				// tags then go through the per-tag lookup instead of all being marked dead.
				LOG.error("group search is not allowed on " + server.getName() + " server.");
				for (String namespace : mapNamespaceTagMap.keySet()) {
					groupStructureList.add(namespace);
				}
			}
			Set<String> mappedGroupList = mapNamespaceTagMap.keySet();
			List<Tag> tagsNotFoundInDS = null;
			for(String namespace : mappedGroupList) {
				if ((namespace.indexOf("/")) != -1) {
					namespace = namespace.substring(namespace.indexOf("/") + 1);
				}
				Map<String, List<Tag>> tagMap = mapNamespaceTagMap.get(namespace);
				// A namespace missing from the server's group tree, and not equal to the server
				// name, has all of its tags marked dead.
				if (!groupStructureList.contains(namespace) && !namespace.equalsIgnoreCase(server.getName())) 
				{
					Iterator<String> tagMapItr = tagMap.keySet().iterator();
					String tagAlias = null;
					tagsNotFoundInDS = new ArrayList<Tag>();
					while (tagMapItr.hasNext()) {
						tagAlias = tagMapItr.next();
						tagsNotFoundInDS.addAll(tagMap.get(tagAlias));
					}       
				} else {
					tagsNotFoundInDS = ETCManager.getDeadTagsForServer(server,namespace,tagMap, getAdministrationUser());
				}    
				// Dead tags are recorded under the currently logged-in user.
				ETCDAO.markTagsAsDead(tagsNotFoundInDS, ETCManager.getAdministrationUser().getName());
			}
		} 
	}
	
	private static String groupName = null;
	private static String parentGroup = null;

	/**
	 * Extends a known path when the parent matches an entry exactly or as its last segment,
	 * ignoring case. For example, with ["A"], parent "A" and group "B", "A/B" is added. With no
	 * match, or a null or empty parent, the bare group name is added. The list passed in is
	 * modified and then returned.
	 */
	private static List<String> organizeGroups(String parentGroup, List<String> groupStructure) {
		try {
			boolean parentFound = false;
			if (parentGroup != null && parentGroup.length() >= 1) {
				if (groupStructure != null && groupStructure.size() >= 1) {
					for (String str : groupStructure) {
						if (str.equalsIgnoreCase(parentGroup) || str.endsWith("/" + parentGroup)) {
							parentFound = true;
							groupStructure.add(str + "/" + groupName);
							break;   
						} 
					}
					if (!parentFound) {
						groupStructure.add(groupName);         
					}
				} else {
					groupStructure.add(groupName);           
				}
			} else {
				groupStructure.add(groupName);
			} 
		} catch (Exception e) {
			// Errors are only logged at debug level, and the list is returned as built so far.
			LOG.debug("Error while organizing group :" + e.getMessage());
		}
		return groupStructure;
	}

	/**
	 * This needs a logged-in UME user and throws IllegalStateException when there is none.
	 */
	private static User getAdministrationUser() {
		User user = null;
		IUser iUsr = UMFactory.getLogonAuthenticator().getLoggedInUser();
		if (iUsr == null) {
			throw new IllegalStateException("No logged in user");
		}
		user = new UMEManager().convert(iUsr);
		return user;
	}    

	private static List<Server> getMappedActiveServers(Map<String, Map<String, Map<String, List<Tag>>>> mapServerNamespaceTagMap) throws SQLException{
		List<Server> activeServers = new ArrayList<Server>();
		Iterator<String> keyIter = mapServerNamespaceTagMap.keySet().iterator();
		String serverName = null;
		Server server = null;
		Connector connector = null;
		ConnectorStatus status = null;
		while(keyIter.hasNext())     {
			serverName = keyIter.next();    
			server = ServerManager.get(serverName);
			if(server != null && server.isEnabled()) {
				connector = server.getConnector();
				status = connector.getStatus();
				// A server counts as active only when its connector reports an availability above
				// zero.
				if(status.getAvailable() > 0) {
					activeServers.add(server);
				}
			}
		}               
		return activeServers;            
	}    
}
