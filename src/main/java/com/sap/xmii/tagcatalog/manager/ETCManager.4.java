package com.sap.xmii.tagcatalog.manager;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.server.QueryEngine;
import com.sap.xmii.Illuminator.server.Server;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.dao.ETCDAO;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.ChangeList;
import com.sap.xmii.tagcatalog.objects.PCoGroup;
import com.sap.xmii.tagcatalog.objects.PCoTag;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ETCManager {

	private static Logger LOG = new Logger(ETCManager.class);

	/**
	 * Marks the tags & tag groups for delete in Tag Catalog and changes their state. this method internally marks child tags & tag groups  for delete  
	 * and changes their state.
	 * @param selectedTagsList selectedTagsList
	 * @param selectedtagGroupsList selectedtagGroupsList 
	 * @param username username
	 * @return boolean Success / Failure
	 * @throws SQLException 
	 * @throws ETCValidationException 
	 */
	public static boolean markForDelete(ArrayList<Tag> selectedTagsList, ArrayList<TagGroup>selectedtagGroupsList, String username)  throws SQLException, ETCValidationException{

		boolean isDeleteSuccessful	= false;

		JTAHandler trans = new JTAHandler();
		try{
			trans.begin();
			ChangeList changeListObj = null;
			ArrayList<Tag> selectedTags = new ArrayList<Tag>();
			ArrayList<TagGroup>	selectedTagGroups = new ArrayList<TagGroup>();
			
			// A tag is taken only when it is neither locked nor deleted for this user. A taken tag
			// whose status is not 0 aborts the whole operation and rolls the transaction back.
			if(selectedTagsList!=null){
				for (Tag tag : selectedTagsList){

					if(!ETCDAO.isTagLocked(tag.getId(), username) && !ETCDAO.isTagDeleted(tag.getId())){
						if(tag.getStatus(username) != 0){
							throw new ETCValidationException("XMSG_ELEMENTS_CHECKED_OUT");
						}
						selectedTags.add(tag);
					}
				}
			}
			if(selectedtagGroupsList!=null){
				for (TagGroup tagGroup :selectedtagGroupsList) {

					// Both child lists are read for the group's namespace, with the boolean
					// argument set to true, before the change-list check below, so they are loaded
					// even when that check then aborts.
					ArrayList<TagGroup> childTagGroups = ETCDAO.getTagGroupsList(tagGroup.getNamespace(), true);
					ArrayList<Tag>	childTags	= ETCDAO.getTagsList(tagGroup.getNamespace(), true);
					String nameSpaceOfStratNodeofHierarchy = namespaceOfStartNodeOfHierarchy(tagGroup.getNamespace());
					// Deletion is refused while nodes of the hierarchy that contains this group
					// are in an open change list. The error names the namespace of the hierarchy's
					// start node.
					if(nameSpaceOfStratNodeofHierarchy !=null && isHierarchynodesAreinOpenChangeList(nameSpaceOfStratNodeofHierarchy)){
						throw new ETCValidationException("XMSG_NODES_IN_OPENCL",nameSpaceOfStratNodeofHierarchy);
					}
					
					for (TagGroup group : childTagGroups) {
						if(!ETCDAO.isTagGroupLocked(group.getNamespace(),username) && !ETCDAO.isTagGroupDeleted(group.getNamespace())){
							if(group.getStatus(username) != 0){
								throw new ETCValidationException("XMSG_ELEMENTS_CHECKED_OUT");
							}
							// Each child gets a new ChangeList that carries only the id from the
							// selected group's change list. The selected group must already have a
							// change list, or this line fails.
							changeListObj = new ChangeList();
							changeListObj.setChangeListId(tagGroup.getChangeListObj().getChangeListId());
							group.setChangeListObj(changeListObj);
							selectedTagGroups.add(group);
						}
					}
					for (Tag tag : childTags) {

						if(!ETCDAO.isTagLocked(tag.getId(),username) && !ETCDAO.isTagDeleted(tag.getId())){
							if(tag.getStatus(username) != 0){
								throw new ETCValidationException("XMSG_ELEMENTS_CHECKED_OUT");
							}
							changeListObj = new ChangeList();
							changeListObj.setChangeListId(tagGroup.getChangeListObj().getChangeListId());
							tag.setChangeListObj(changeListObj);
							selectedTags.add(tag);
						}
					}
				}
			}

			// Permission checks are skipped for a super admin. Otherwise each non-empty list is
			// checked as a single comma-joined id string, and one refusal aborts everything.
			if(!isPIMSuperAdmin()){
				
				if(selectedTagGroups!=null && selectedTagGroups.size() > 0){
					String idsAsStr = getIdsAsString(selectedTagGroups);
					if(!ETCDAO.checkDeletePermissionAtNode(idsAsStr,true, true)){
						throw new ETCValidationException("PERMISSION_DENIED");
					}
				}
				if(selectedTags!=null && selectedTags.size() > 0){
					String idsAsStr = getIdsAsString(selectedTags);
					if(!ETCDAO.checkDeletePermissionAtNode(idsAsStr,false, true)){
						throw new ETCValidationException("PERMISSION_DENIED");
					}
				}
			}

			// Tags are marked before tag groups. Both updates run inside the same transaction, so
			// they commit together or roll back together.
			ETCDAO.markTagsForDelete(selectedTags,username);
			ETCDAO.markTagGroupsForDelete(selectedTagGroups,username);

			isDeleteSuccessful = true;
			trans.commit();
			
		}catch(ServiceLocatorException e){
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (ETCValidationException e) {
			LOG.error("ETCValidationException occurred in markForDelete");
			trans.rollback();
			throw e;
		}catch(SQLException e){
			trans.rollback();
			LOG.error("SQLException occurred in markForDelete", e);
			throw e;
		}
		catch(Exception e){
			LOG.error("Exception occurred in markForDelete", e);
			throw new SQLException(e);
		}
		return isDeleteSuccessful;
	}
	

	/**
	 *  get the tag group with the given id together with the complete hierarchy of its child tags and tag groups for export. 
	 * @param id id of the tag group
	 * @return TagGroup TagGroup object containing complete hierarchy of tags and tag groups
	 * @throws Exception 
	 */
	public static TagGroup getTagAndTagGroupsForExport(Long id) throws Exception{

		//check permission on tag
		if(id != 1 && isAuthCheckRequired(id)){
			if(!checkPermissionAtNode(id,"transport")){
				throw new ETCValidationException("PERMISSION_DENIED");
			}
		}

		TagGroup selectedTagGroup = ETCDAO.getTagGroupDetails(id, true);


		HashMap<Long, List<Object>>	orderedTagGrpBasedOnParentId = null;
		try {
			orderedTagGrpBasedOnParentId = ETCDAO.getTagsAndTagGroupsForExport(selectedTagGroup.getNamespace(),isAuthCheckRequired(id));
		} catch (SQLException e) {
			LOG.error("Unable to connect to dataSource", e);
			throw e;
		}
		// Children are looked up by parent id in the map that the DAO returns. Only TagGroup
		// children are expanded recursively, and Tag children stay as they are.
		List<Object> childElmntsOfSelectedTagGrp = orderedTagGrpBasedOnParentId.get(selectedTagGroup.getId());
		selectedTagGroup.setChildrenCollection(childElmntsOfSelectedTagGrp);
		loopThroChildren(childElmntsOfSelectedTagGrp,orderedTagGrpBasedOnParentId);

		return selectedTagGroup;
	}

	/**
	 * @param children
	 * @param orderedTagGrpBasedOnParentId
	 */
	private static void loopThroChildren(List<Object> children,
			HashMap<Long, List<Object>> orderedTagGrpBasedOnParentId) {
		for (Iterator iterator = children.iterator(); iterator.hasNext();) {
			Object cElement = iterator.next();
			if(cElement instanceof TagGroup){
				buildStructureForTagGroupRecursively((TagGroup)cElement,orderedTagGrpBasedOnParentId);
			}
		}
	}

	/**
	 * @param tagGroup
	 * @param orderedTagGrpBasedOnParentId
	 */
	private static void buildStructureForTagGroupRecursively(TagGroup tagGroup,HashMap<Long, List<Object>> orderedTagGrpBasedOnParentId) {

		long	tId = tagGroup.getId();
		// Every group found below the selected group is expected to have an entry in the map, even
		// an empty one. A missing entry makes the size check throw.
		List<Object> childElmntsOfTagGroup = orderedTagGrpBasedOnParentId.get(tId);
		tagGroup.setChildrenCollection(childElmntsOfTagGroup); 
		if(childElmntsOfTagGroup.size()>0){
			loopThroChildren(childElmntsOfTagGroup, orderedTagGrpBasedOnParentId);
		}
	}
	

	/**
	 * @param id
	 * @param isTagGroup
	 * @param operation
	 * @param username
	 * @return
	 * @throws SQLException
	 */
	public static boolean lockObject(long id, boolean isTagGroup, String operation, String username) throws SQLException {
		try {
			long parentId = id;
			//for verifying permissions take the tag group id (parent) wrt selected tag and change list
			if(!isTagGroup){
				parentId = ETCDAO.getTagGroupIdForTag(id);//(Parent tag group id)
			}
			if(isAuthCheckRequired(parentId)){
				if(!checkPermissionAtNode(parentId,"write")){
					throw new ETCValidationException("PERMISSION_DENIED");
				}
			}
			if(isTagGroup){
				return ETCDAO.lockTagGroup(id, operation, username);
			}
			return ETCDAO.lockTag(id, operation, username);
		} catch (SQLException e) {
			LOG.error("Unable to connect to dataSource", e);
			throw e;
		} catch (Exception e){
			LOG.error("Exception while locking object", e);
			throw new SQLException(e.getLocalizedMessage());
		}
	}
	
	/**
	 * @param id
	 * @param isTagGroup
	 * @param operation
	 * @param username
	 * @param changelistid
	 * @return
	 * @throws SQLException
	 */
	public static boolean lockObjectWithChangeList(long id, boolean isTagGroup, String operation, String username,long changelistid) throws SQLException {
		try {
			long parentId = id;
			//for verifying permissions take the tag group id (parent) wrt selected tag and change list
			if(!isTagGroup){
				parentId = ETCDAO.getTagGroupIdForTag(id);//(Parent tag group id)
			}
			if(isAuthCheckRequired(parentId)){
				if(!checkPermissionAtNode(parentId,"write")){
					throw new ETCValidationException("PERMISSION_DENIED");
				}
			}
			if(isTagGroup){
				return ETCDAO.lockTagGroupWithChangeList(id, operation, username,changelistid);
			}
			return ETCDAO.lockTag(id, operation, username);
		} catch (SQLException e) {
			LOG.error("Unable to connect to dataSource", e);
			throw e;
		} catch (Exception e){
			LOG.error("Exception while locking object", e);
			throw new SQLException(e.getLocalizedMessage());
		}
	}

	/**
	 *  take tagnamesList and join them into comma separated strings of at most 128 names each
	 * @param tagNamesList list of tag names to be grouped
	 * @return tagNamesGroupList Returns the ArrayList of comma separated tag name strings
	 * @throws Exception 
	 */
	private static ArrayList<String> populateTagNamesList(
			ArrayList<String> tagNamesList) throws Exception
			{
		ArrayList<String> tagNamesGroupList = new ArrayList<String>();

		int listCounter = 0;
		double size = tagNamesList.size();
		double noOfIteration = size/128.0;
		System.out.println("noOfIteration::"+noOfIteration);
		int count =	(int)Math.ceil(noOfIteration);
		System.out.println("final number of iterations ::"+count );
		StringBuffer nameSpaces	= null; 

		// Groups of 128 names are filled while i < count and the final pass takes the remainder,
		// so 300 names give count 3 and groups of 128, 128 and 44. An empty list gives count 0 and
		// an empty result.
		for(int i=1;i<=count;i++){
			if(listCounter < size){
				if(i < count){
				// Every non-final group takes exactly 128 names, so listCounter is 128 * (i - 1)
				// at the start of pass i and never runs past the list.
				for(int j=1;j<=128;j++){
					if(nameSpaces==null){
						nameSpaces   = new StringBuffer();
						nameSpaces.append(tagNamesList.get(listCounter));
						listCounter++;
					}else{
						nameSpaces.append(',').append(tagNamesList.get(listCounter));
						listCounter++;
					}
				}
				tagNamesGroupList.add(nameSpaces.toString());
				// Resetting the buffer makes the next group start without a leading comma.
				nameSpaces	= null;
				}else{
					// the last chunk is a full one when size is a multiple of 128
					double lastChunk = (size%128.0 == 0) ? 128.0 : (size%128.0);
					// lastChunk is 128 when size is a whole multiple of 128, so 256 names give two
					// full groups and no empty trailing group.
					for(int k=1;k<=lastChunk;k++){
						if(nameSpaces==null){
							nameSpaces   = new StringBuffer();
							nameSpaces.append(tagNamesList.get(listCounter));
							listCounter++;
						}else{
							nameSpaces.append(',').append(tagNamesList.get(listCounter));
							listCounter++;
						}
					}
					tagNamesGroupList.add(nameSpaces.toString());
					nameSpaces	= null;
				}
			}
		}
		return tagNamesGroupList;
			}

	
	/**
	 * this method runs the queryEngine service with the given query parameters and removes
	 * every tag named in the result rows from the tag map
	 * @param server  the server whose name is used to run the query 
	 * @param tagMap  map contain all the tags that we need to process 
	 * @param user  the user is used to query engine 
	 * @param queryMap  the query parameters
	 * @return Map  returns the map containing the Map Row Count along with the remaining Tags
	 * @throws Exception
	 */
	private static Map<String,Map<String, List<Tag>>> getDeadTags (
			Server server, Map<String, List<Tag>> tagMap, User user,
			Map<String,String> queryMap) throws Exception{
		Map<String,Map<String, List<Tag>>> queryResultMap	= new HashMap<String,Map<String, List<Tag>>>();

		try {
			
			final String CONNECT_ERR_PREFIX = "java.net.ConnectException: ";

			InputParams params						= new InputParams(queryMap);
			ByteArrayOutputStream outputStream		= new ByteArrayOutputStream();
			QueryData data							= new QueryData(params, outputStream);
			QueryEngine.run(server.getName(), data, user);
			String content							= outputStream.toString();

			Document doc = XMLHandler.createDocument(content);

			// Look for a fatal error node, and throw exception if found one.
			Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
			if (eError != null) {
				String errorText = XMLHandler.getNodeValue(eError);
				// A connect failure is reported without its exception class prefix, so the thrown
				// message starts with the text that follows the prefix.
				if (errorText.startsWith(CONNECT_ERR_PREFIX)) {
					errorText = errorText.substring(CONNECT_ERR_PREFIX.length(), errorText.length());
				}
				throw new Exception(errorText);
			}
			NodeList columns = null;
			int rowsetCounter	= 0;
			NodeList rowSetsList = IllumXmlUtilities.getRowsetsFromDocument(doc);
			for (int i = 0, n = rowSetsList.getLength(); i < n; i++) {
				Node rowSet = rowSetsList.item(i);
				NodeList rowset = rowSet.getChildNodes();
				// The inner loop starts at 1, so the first child of every rowset is skipped and
				// only the later children are read as rows.
				for (int j = 1, n1 = rowset.getLength(); j < n1; j++) {

					NodeList rows = rowset.item(j).getChildNodes();
					if (rows != null) {
						// The first child of each row is taken as the tag name, and a matching
						// entry is removed from the caller's map itself. Names with no entry in
						// the map are ignored.
						String name   = rows.item(0).getTextContent();
						if(tagMap.containsKey(name)){
							tagMap.remove(name);
						}
						// Every row is counted, whether or not its name was in the map.
						rowsetCounter++;
					}
				}
			}

			// The result has exactly one entry, keyed by the row count as a decimal string, for
			// example "42", and its value is the same map that was passed in, with the found names
			// removed.
			String	rowCount		 = ""+rowsetCounter;
			queryResultMap.put(rowCount,tagMap);

			return queryResultMap;
		} catch (Exception e) {
			throw e;
		} 
	}
	/**
	 * @param selectedElmntId
	 * @param tagGroup
	 * @param userName
	 * @param assocChangeListObj 
	 * @return
	 * @throws SQLException
	 * @throws ETCValidationException 
	 */
	public static boolean persistTagGroupAndChildElements(long selectedElmntId, TagGroup tagGroup, String userName, ChangeList assocChangeListObj) throws SQLException, ETCValidationException{
		return ETCDAO.persistTagGroupAndChildElements(selectedElmntId,tagGroup,userName, assocChangeListObj);
	}

	/**
	 * @param selectedElementId
	 * 			selectedElementId	
	 * @param userName
	 * 			userName
	 * @return boolean
	 * @throws SQLException
	 */
	public static boolean isTagsPresentInLockedStateForTagGroup(long selectedElementId, String userName) throws SQLException{
		return ETCDAO.isTagsPresentInLockedStateForTagGroup(selectedElementId,userName);
	}

	/**
	 * @param selectedElmntId
	 * 			selectedElmntId
	 * @param currentUser
	 * @return boolean
	 * 			boolean
	 * @throws SQLException
	 * 			SQLException
	 */
	public static boolean isTagsPresentInDeleteStateForTagGroup(long selectedElmntId, String currentUser) throws SQLException{
		return ETCDAO.isTagsPresentInDeleteStateForTagGroup(selectedElmntId,currentUser);

	}

	/**
	 * @param selectedElementId
	 * @param userName
	 * @return boolean
	 * @throws SQLException
	 */
	public static boolean isTagGroupsPresentInLockedStateForTagGroup(
			long selectedElementId, String userName) throws SQLException {

		return ETCDAO.isTagGroupsPresentInLockedStateForTagGroup(selectedElementId,userName);	
	}
	
	/**
	 * @param selectedElmntId
	 * @param currentUser
	 * @return boolean
	 * @throws SQLException
	 */
	public static boolean isTagGroupsPresentInDeleteStateForTagGroup(long selectedElmntId,String currentUser) throws SQLException{

		return ETCDAO.isTagGroupsPresentInDeleteStateForTagGroup(selectedElmntId,currentUser);	
	}

	/**
	 * Maps the tags & tag groups of the data source in Tag Catalog
	 * @param mappedTagList mappedTagList
	 * @param mappedTagGroupList mappedTagGroupList 
	 * @param targetNameSpace targetNameSpace
	 * @param username username
	 * @return boolean result
	 * @throws SQLException 
	 * @throws ETCValidationException 
	 */
	public static boolean mapDataSourceToCatalog(ArrayList<Tag> mappedTagList, ArrayList<TagGroup> mappedTagGroupList, String targetNameSpace, String username) throws SQLException, ETCValidationException 
	{
		boolean mapResult = false;
		JTAHandler trans = new JTAHandler(); 
		try{
			trans.begin();
			// When the target group is marked deleted nothing is mapped, the transaction still
			// commits, and the method returns false.
			if(!ETCDAO.isTagGroupDeleted(targetNameSpace)){

				ArrayList<Tag> duplicateTagsList = new ArrayList<Tag>();
				ArrayList<TagGroup>	duplicateTagGroupsList = new ArrayList<TagGroup>();
				
				if(mappedTagList!=null && mappedTagList.size() > 0){
					for(Tag tag : mappedTagList){
						// A duplicate is signalled by an exception from the DAO, not by a return
						// value, so the catch block here is how duplicates get collected.
						try{
							ETCDAO.isTagDuplicate(tag.getNamespace());
						} catch (ETCValidationException e) {
							duplicateTagsList.add(tag);//Duplicate tags found
						}
					}
				}
				if(mappedTagGroupList!=null && mappedTagGroupList.size() > 0){
					for(TagGroup tagGroup : mappedTagGroupList){
						try{
							ETCDAO.isTagGroupDuplicate(tagGroup.getNamespace());	
						} catch (ETCValidationException e) {
							duplicateTagGroupsList.add(tagGroup);//Duplicate tag groups found
						}
					}
				}
				// Elements are pasted only when there are no duplicates at all. Otherwise both
				// input lists are cut down in place to their duplicates, so the caller gets the
				// duplicates back through the same lists.
				if(duplicateTagsList.size()==0 && duplicateTagGroupsList.size()==0){
					pasteElements(mappedTagList, mappedTagGroupList, false, username);
					mapResult = true;
				}else{
					if(mappedTagList!=null && mappedTagList.size() > 0){
						mappedTagList.retainAll(duplicateTagsList);
					}
					if(mappedTagGroupList!=null && mappedTagGroupList.size() > 0){
						mappedTagGroupList.retainAll(duplicateTagGroupsList);
					}
					mapResult = false;
				}
			}
			trans.commit();
		} catch(ServiceLocatorException e){
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		}catch (ETCValidationException e) {
			LOG.error("ETCValidationException occurred in mapDataSourceToCatalog");
			trans.rollback();
			throw e;
		}catch(SQLException e){
			trans.rollback();
			LOG.error("SQLException occurred in mapDataSourceToCatalog", e);
			throw e;
		}
		return mapResult;
	}

	/**
	 * Adds the PCoGroup & PCoTags into the Catalog
	 * @param mappedTagList mappedTagList
	 * @param mappedTagGroupList mappedTagGroupList
	 * @param conflictingObjectList conflictingObjectList
	 * @param targetNameSpace targetNameSpace
	 * @param username username
	 * @throws SQLException
	 * @throws ETCValidationException
	 */
	public static void addPCoObjects(ArrayList<Tag> mappedTagList, ArrayList<TagGroup> mappedTagGroupList, List<Object> conflictingObjectList, String targetNameSpace, String username) throws SQLException, ETCValidationException {
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();

			// The target group id is resolved inside the transaction, and write permission on it
			// is checked before any namespace is resolved or any element is pasted.
			long targetId = ETCDAO.getTagGroupId(null, targetNameSpace);
			
			if (isAuthCheckRequired(targetId)) {
				if (!checkPermissionAtNode(targetId,"write")) {
					throw new ETCValidationException("PERMISSION_DENIED");
				}
			}			
			resolveNamespacesForPCo(mappedTagList, mappedTagGroupList,conflictingObjectList, targetNameSpace);
			pasteElements(mappedTagList, mappedTagGroupList, false, username);
			
			trans.commit();
		}  catch(ServiceLocatorException e){
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (ETCValidationException e) {
			LOG.error("ETCValidationException occurred in mapDataSourceToCatalog");
			trans.rollback();
			throw e;
		}catch(SQLException e){
			trans.rollback();
			LOG.error("SQLException occurred in mapDataSourceToCatalog", e);
			throw e;
		}
	}
	
	/**
	 * @param pcoTagList
	 * @param pcoGroupList
	 * @param conflictingObjectList
	 * @param groupId
	 * @return List<Object>
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static List<Object> getConflictingNamespacesForPCo(List<PCoTag> pcoTagList, List<PCoGroup> pcoGroupList, List<Object> conflictingObjectList, long groupId) throws Exception{
		
		List<Object> duplicateObjects = new ArrayList<Object>();
		
		if (pcoGroupList != null && pcoGroupList.size() > 0) {
			
			for(PCoGroup pcoGroup : pcoGroupList){ //framing the resolved names
				
				// A name that contains "/", "[", "]", "->", "," or a space is a conflict unless a
				// conflicting object of the same type already has the same name, ignoring case.
				if(pcoGroup.getName().contains("/") || pcoGroup.getName().contains("[") 
						|| pcoGroup.getName().contains("]") || pcoGroup.getName().contains("->") 
						||pcoGroup.getName().contains(",") || pcoGroup.getName().contains(" ")){
					if(!conflictingObjectList.isEmpty()){
						boolean groupFound = false;
						for(Object object : conflictingObjectList){
							if(object instanceof PCoGroup){
								PCoGroup conflictingGroup = (PCoGroup)object;
								if(conflictingGroup.getName().equalsIgnoreCase(pcoGroup.getName())){
									groupFound = true;
								}
							}
						}
						if(!groupFound){
							duplicateObjects.add(pcoGroup);
						}
					}else{
						duplicateObjects.add(pcoGroup);
					}
				}
				
				// A resolved name from the conflicting list replaces the one on the group. Groups
				// that have no match keep their own resolved name.
				PCoGroup group = (PCoGroup)findObjectByName(conflictingObjectList,pcoGroup);

				if(group!=null){
					pcoGroup.setResolvedName(group.getResolvedName());
				}
			}
			// Groups are handled before tags, so conflicts between groups are already in
			// duplicateObjects when the tags are checked.
			getPCoGroupConflicts(pcoGroupList, duplicateObjects);
			getPICConflictsForGroup(pcoGroupList, duplicateObjects,groupId);
			
		}
		
		if (pcoTagList != null && pcoTagList.size() > 0) {
			
			for(PCoTag pcoTag : pcoTagList){
				
				if(pcoTag.getName().contains("/") || pcoTag.getName().contains("[") 
						|| pcoTag.getName().contains("]") || pcoTag.getName().contains("->") 
						||pcoTag.getName().contains(",") || pcoTag.getName().contains(" ")){
					if(!conflictingObjectList.isEmpty()){
						boolean tagFound = false;
						for(Object object : conflictingObjectList){
							if(object instanceof PCoTag){
								PCoTag conflictingGroup = (PCoTag)object;
								if(conflictingGroup.getName().equalsIgnoreCase(pcoTag.getName())){
									tagFound = true;
								}
							}
						}
						if(!tagFound){
							duplicateObjects.add(pcoTag);
						}
					}else{
						duplicateObjects.add(pcoTag);
					}
				}
				
				PCoTag tag = (PCoTag)findObjectByName(conflictingObjectList,pcoTag);

				if(tag!=null){
					pcoTag.setResolvedName(tag.getResolvedName());
				}
			}
			getPCoTagConflicts(pcoTagList, duplicateObjects);
			getPICConflictsForTag(pcoTagList, duplicateObjects,groupId);
			
		}
		
		return duplicateObjects;
	}
}
