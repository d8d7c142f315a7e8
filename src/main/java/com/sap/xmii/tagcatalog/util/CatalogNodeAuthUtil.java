/*
 * Propagates changes to the admin groups and authorized user groups of one catalog node down its
 * whole subtree. propagateNodeAuthChanges first turns the caller's per-group actions into insert
 * and delete lists, taking the records to insert from what is stored for the node itself. It then
 * opens a transaction, records a task row and hands the lists to updateChildNodes.
 * updateChildNodes locks each child, rewrites its admin and authorization rows, and recurses with
 * the lists it applied to that child. The instance fields hold the state of the current call and
 * are reset at its start.
 */
package com.sap.xmii.tagcatalog.util;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.dao.NodeAdminDAO;
import com.sap.xmii.tagcatalog.dao.TagGroupAuthTaskDAO;
import com.sap.xmii.tagcatalog.dao.TagGroupAuthorizationDAO;
import com.sap.xmii.tagcatalog.manager.ETCManager;
import com.sap.xmii.tagcatalog.objects.NodeAdmin;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.objects.TagGroupAuthTask;
import com.sap.xmii.tagcatalog.objects.TagGroupAuthorization;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CatalogNodeAuthUtil {
	private static final Logger LOG = new Logger(CatalogNodeAuthUtil.class);

	/**
	 * Node id, namespace and changelist of the current call; the changelist id is used when
	 * locking every child node in the subtree.
	 */
	Long tagGroupID;
	String namespace;
	Long changelistId;
	
	/**
	 * Filled by the two getUpdatedList methods and read by updateChildNodes for the direct
	 * children only; deeper levels receive per-node lists instead.
	 */
	List<NodeAdmin> insertAdminList;
	List<String> deleteAdminList;
	List<TagGroupAuthorization> insertUserGroupList;
	List<String> deleteUserGroupList;

	private String username;
	
	/**
	 * Expects params keys ID and ChangelistId as Long, NameSpace and User as String, and
	 * adminGroupMap and userGroupMap mapping a group name to an action; a missing map fails at
	 * keySet before the transaction starts, so no task row is written.
	 */
	public void propagateNodeAuthChanges(Map<String, Object> params) throws SQLException, ServiceLocatorException {
		this.tagGroupID = (Long)params.get("ID");
		this.namespace = (String)params.get("NameSpace");
		this.username = (String)params.get("User");
		this.changelistId = (Long)params.get("ChangelistId");
		
		this.insertAdminList = new ArrayList<NodeAdmin>();
		this.deleteAdminList = new ArrayList<String>();
		this.insertUserGroupList = new ArrayList<TagGroupAuthorization>();
		this.deleteUserGroupList = new ArrayList<String>();
		
		Map<String, String> adminGroupMap = (Map<String, String>)params.get("adminGroupMap");
		Map<String, String> userGroupMap = (Map<String, String>)params.get("userGroupMap");
		
		// Both lists are computed before the transaction begins, so a failure here leaves nothing
		// to roll back.
		this.getUpdatedListOfNodeAdmins(adminGroupMap);
		this.getUpdatedListOfUserGroupsForAuth(userGroupMap);
		
		LOG.info("Start Propagation");
		
		TagGroupAuthTask task = new TagGroupAuthTask();
		task.setTagGroupId(tagGroupID);
		task.setNamespace(namespace);
		task.setUsername(username);
		task.setChangelistId(changelistId);
		task.setStatus("I");
		
		JTAHandler trans = new JTAHandler();
		trans.begin();
		try {
			//Insert the propagation task
			TagGroupAuthTaskDAO.insertTagGroupAuthTask(task);
			//Start propagation to child nodes 
			updateChildNodes(tagGroupID, insertAdminList, deleteAdminList, 
						 	 insertUserGroupList, deleteUserGroupList, username);
			//If everything alright update the status to C i.e. completed
			TagGroupAuthTaskDAO.updateTagGroupAuthTaskStatus(tagGroupID, "C");
		} catch (SQLException sqle) {
			LOG.error("SQLException occured during propagation: ", sqle);
			//If does not work roll back our work
			trans.rollback();
			throw sqle;
		} catch (ServiceLocatorException sle) {
			LOG.error("ServiceLocatorException occured during propagation: ", sle);
			//If does not work roll back our work
			trans.rollback();
			throw sle;
		} catch(Exception e) {
			LOG.error("Exception occured during propagation: ", e);
			trans.rollback();
			throw new SQLException("Exception occured during propagation", e);
		}
		
		// Commit is reached only when propagation succeeded; failures are rolled back and
		// passed on to the caller.
		trans.commit();
		
		LOG.info("Propagation over");
	}
	
	/**
	 * Only groups marked Insert that already have a stored admin record on this node are kept, and
	 * that stored record itself is queued; an Insert for a group with no such record is dropped.
	 * Any action other than Insert counts as a delete. The sort is required because binarySearch
	 * needs a list ordered by the same comparator.
	 */
	private void getUpdatedListOfNodeAdmins(Map<String, String> adminGroupMap) throws SQLException{
		List<NodeAdmin> pimAdminUGs = NodeAdminDAO.getNodeAdmin(this.tagGroupID);
		Collections.sort(pimAdminUGs, NodeAdmin.NODE_ADMIN_UGCOMPARATOR);
		
		NodeAdmin admin;
		for(String adminUG:adminGroupMap.keySet()){
			String action = adminGroupMap.get(adminUG);
			if(action.equals("Insert")){
				admin = new NodeAdmin();
				admin.setAdminGroup(adminUG);
				int index = Collections.binarySearch(pimAdminUGs, admin, NodeAdmin.NODE_ADMIN_UGCOMPARATOR);
				if(index >= 0){
					NodeAdmin UGForInsert = pimAdminUGs.get(index);
					insertAdminList.add(UGForInsert);
				}
			}else{
				deleteAdminList.add(adminUG);
			}
		}
	}
	
	/**
	 * Works like the admin case, plus Update, which queues the group for deletion and, if a stored
	 * authorization exists on this node, also for insertion, so children end up with a copy of the
	 * node's current record.
	 */
	private void getUpdatedListOfUserGroupsForAuth(Map<String, String> userGroupMap) throws SQLException{
		List<TagGroupAuthorization> pimAuthUGs = TagGroupAuthorizationDAO.getTagGroupAuthorization(this.tagGroupID);
		Collections.sort(pimAuthUGs, TagGroupAuthorization.TGAUTH_UGCOMPARATOR);
		
		TagGroupAuthorization authUserGroup;
		for(String usergroup:userGroupMap.keySet()){
			String action = userGroupMap.get(usergroup);
			if(action.equals("Insert")){
				authUserGroup = new TagGroupAuthorization();
				authUserGroup.setUserGroup(usergroup);
				int index = Collections.binarySearch(pimAuthUGs, authUserGroup, TagGroupAuthorization.TGAUTH_UGCOMPARATOR);
				if(index >= 0){
					TagGroupAuthorization UGForInsert = pimAuthUGs.get(index);
					insertUserGroupList.add(UGForInsert);
				}
			}else if(action.equals("Update")){
				//An update is handled as a delete followed by an insert
				deleteUserGroupList.add(usergroup);
				authUserGroup = new TagGroupAuthorization();
				authUserGroup.setUserGroup(usergroup);
				int index = Collections.binarySearch(pimAuthUGs, authUserGroup, TagGroupAuthorization.TGAUTH_UGCOMPARATOR);
				if(index >= 0){
					TagGroupAuthorization UGForInsert = pimAuthUGs.get(index);
					insertUserGroupList.add(UGForInsert);
				}
			}else{
				deleteUserGroupList.add(usergroup);
			}
		}
	}

	/**
	 * Applies the lists to each direct child and recurses with what was applied to that child;
	 * recursion ends when all four lists are empty or a node has no children. Example: parent
	 * lists insert {A}, delete {B}; child holds A and C. The delete list becomes {B, A}, B is
	 * filtered out as absent, so A is deleted and reinserted, and the grandchildren receive insert
	 * {A}, delete {A}.
	 */
	private void updateChildNodes(
			Long tagGroupID,
			List<NodeAdmin> insertAdminList_p, 
			List<String> deleteAdminList_p,
			List<TagGroupAuthorization> insertUGList_p,
			List<String> deleteUGList_p, 
			String username
			) throws SQLException {
			
		if(insertAdminList_p.size() == 0 && deleteAdminList_p.size() == 0 &&
				insertUGList_p.size() == 0 && deleteUGList_p.size() == 0){
			return;
		}
		
		if(LOG.isDebugEnabled()) {
			LOG.debug("Propagation for node id " + tagGroupID);
		}
		List<TagGroup> children = ETCManager.searchTagGroupsForCatalogNode(tagGroupID);
		if(children == null || children.size() == 0){
			return;
		}
		for(TagGroup tg:children){
			//If operation is null or empty, set it to 'Edit' and lock it 
			String action = tg.getTagGroupOperation();
			
			if(StringUtil.isNullOrEmpty(action)) {
				action = ETCOperations.EDIT.getValue();
			}
			// Each child is locked under the current changelist with its own pending operation, or
			// Edit when none is set, before its rows are changed.
			ETCManager.lockObjectWithChangeList(tg.getId(), true, action , username, this.changelistId);
			
			//Handle admin insert and delete
			List<NodeAdmin> existingAdminList = tg.getNodeAdmin();
			Collections.sort(existingAdminList, NodeAdmin.NODE_ADMIN_UGCOMPARATOR);
			
			List<NodeAdmin> insertListForNode = new ArrayList<NodeAdmin>();
			// The same NodeAdmin objects are reused for every child and only their node id is
			// overwritten, so the insert for one child must run before the loop or the recursion
			// retargets them to another node.
			for(Iterator<NodeAdmin> insIterator = insertAdminList_p.iterator(); insIterator.hasNext();){
				NodeAdmin adminUG = insIterator.next();
				adminUG.setNodeId(tg.getId());
				insertListForNode.add(adminUG);
			}
			
			List<String> deleteListForNode = new ArrayList<String>();
			deleteListForNode.addAll(deleteAdminList_p);
			
			if(existingAdminList != null && existingAdminList.size() > 0){
				for(Iterator<NodeAdmin> insIterator = insertListForNode.iterator(); insIterator.hasNext();){
					NodeAdmin adminUG = insIterator.next();
					// An inserted group that already exists on the child is also queued for
					// deletion, so the child ends up with the parent's record instead of keeping
					// its own.
					int index = Collections.binarySearch(existingAdminList, adminUG, NodeAdmin.NODE_ADMIN_UGCOMPARATOR);
					if(index >= 0){
						deleteListForNode.add(adminUG.getAdminGroup());
					}
				}
				
				for(Iterator<String> insIterator = deleteListForNode.iterator(); insIterator.hasNext();){
					NodeAdmin adminUG = new NodeAdmin();
					adminUG.setAdminGroup(insIterator.next());
					adminUG.setNodeId(tg.getId());
					int index = Collections.binarySearch(existingAdminList, adminUG, NodeAdmin.NODE_ADMIN_UGCOMPARATOR);
					// Deletes are narrowed to groups present on the child, and the narrowed list
					// is what the grandchildren receive; when the child has no admins this
					// filtering is skipped and the full list is passed on.
					if(index < 0){
						insIterator.remove();//Filter all records which do not exist currently
					}
				}
			}
			
			//Perform the actual deletes and inserts
			NodeAdminDAO.deleteNodeAdmin(tg.getId(),deleteListForNode);
			NodeAdminDAO.insertNodeAdmin(insertListForNode);
			
			//Handle user group authorization
			List<TagGroupAuthorization> existingUGList = tg.getNodeAuthorization();
			// User group authorizations follow the same replace-and-filter steps as the admins
			// above.
			Collections.sort(existingUGList, TagGroupAuthorization.TGAUTH_UGCOMPARATOR);
			
			List<TagGroupAuthorization> insertUGListForNode = new ArrayList<TagGroupAuthorization>();
			for(Iterator<TagGroupAuthorization> insIterator = insertUGList_p.iterator(); insIterator.hasNext();){
				TagGroupAuthorization nodeAuthUG = insIterator.next();
				nodeAuthUG.setTagGroupId(tg.getId());
				insertUGListForNode.add(nodeAuthUG);
			}

			List<String> deleteUGListForNode = new ArrayList<String>();
			deleteUGListForNode.addAll(deleteUGList_p);
			
			if(existingUGList != null && existingUGList.size() > 0){
				for(Iterator<TagGroupAuthorization> insIterator = insertUGListForNode.iterator(); insIterator.hasNext();){
					TagGroupAuthorization nodeAuthUG = insIterator.next();
					nodeAuthUG.setTagGroupId(tg.getId());
					int index = Collections.binarySearch(existingUGList, nodeAuthUG, TagGroupAuthorization.TGAUTH_UGCOMPARATOR);
					if(index >= 0){
						deleteUGListForNode.add(nodeAuthUG.getUserGroup());
					}
				}
				
				for(Iterator<String> insIterator = deleteUGListForNode.iterator(); insIterator.hasNext();){
					TagGroupAuthorization nodeAuthUG = new TagGroupAuthorization();
					nodeAuthUG.setUserGroup(insIterator.next());
					nodeAuthUG.setTagGroupId(tg.getId());
					int index = Collections.binarySearch(existingUGList, nodeAuthUG, TagGroupAuthorization.TGAUTH_UGCOMPARATOR);
					if(index < 0){
						insIterator.remove();//Filter all records which do not exist currently
					}
				}
			}
			
			TagGroupAuthorizationDAO.deleteTagGroupAuthorization(tg.getId(),deleteUGListForNode);
			TagGroupAuthorizationDAO.insertTagGroupAuthorization(insertUGListForNode);
			
			//Handle child nodes
			updateChildNodes(tg.getId(), insertListForNode, deleteListForNode, insertUGListForNode, deleteUGListForNode, username);
		}
	}
	
	/**
	 * Delegates to NodeAdminDAO.initializeAuthorization and uses no instance state.
	 */
	public static void initializeNodeAuthorization() throws SQLException, ServiceLocatorException{
		NodeAdminDAO.initializeAuthorization();
	}
}
