package com.sap.xmii.tagcatalog.manager;
import com.sap.lhcommon.util.StringUtil;
import com.sap.security.api.IGroup;
import com.sap.security.api.IUser;
import com.sap.security.api.UMException;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.common.QueueMessageSender;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.UserCache;
import com.sap.xmii.scheduler.CronManager;
import com.sap.xmii.scheduler.Job;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.dao.ETCDAO;
import com.sap.xmii.tagcatalog.dao.NodeAdminDAO;
import com.sap.xmii.tagcatalog.dao.TagGroupAuthorizationDAO;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.NodeAdmin;
import com.sap.xmii.tagcatalog.objects.PICObject;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.objects.TagGroupAuthorization;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ETCManager {

    private static Logger LOG = new Logger(ETCManager.class);

    private static String groupName = null;
    private static String parentGroup = null;


    /**
     * Always returns false, whether the select succeeds or not; connection errors are only logged.
     */
    public static boolean searchTags() {
        boolean bVal = false;
        try {
            ETCDAO.selectAll();
        } catch (SQLException e) {
            LOG.error("Unable to connect to dataSource",e);
            bVal = false;
        }
        return bVal;
    }

    public static final long insert(long tagGroupId, String name, String description, String namespace, String dataServerName, String tagAlias, String username,
                                    boolean isTagGroup) throws SQLException {
        long retval = -1;
        try {
            // A node id of -1 skips the permission check entirely, since isAuthCheckRequired
            // returns false for it.
            if (isAuthCheckRequired(tagGroupId) && (!checkPermissionAtNode(tagGroupId,"write"))){
                throw new ETCValidationException("", "write");
            }
            // A duplicate namespace is not an error: nothing is inserted and -1 is returned.
            if (!isDuplicateNamespace(namespace)) {
                retval = ETCDAO.insert(tagGroupId, name, description, namespace, dataServerName, tagAlias, username, isTagGroup);
            }
        } catch (SQLException e) {
            LOG.error("Unable to connect to dataSource",e);
            throw e;
        } catch (ETCValidationException e) {
            LOG.error("Exception occurred in insertTag",e);
            // Validation failures reach the caller as SQLException carrying only the localized
            // message; the original exception type is not kept.
            throw new SQLException(e.getLocalizedMessage());
        }

        return retval;
    }

    public static List<TagGroup>searchTagGroupsForCatalogNode(long parentId) throws SQLException{
        List<TagGroup> tagGroupList =null;
        try {


            tagGroupList = ETCDAO.searchTagGroupsForCatalogNode(parentId, false);
            Collections.sort(tagGroupList, TagGroup.TAG_GROUP_NAME_COMPARATOR);
            return tagGroupList;
        } catch (SQLException e) {
            LOG.error("Exception occurred in searchTagGroupsForCatalogTable",e);
            throw e;
        }

    }

    public static List<TagGroup>searchTagGroupsForCatalogNodeWithAuth(long parentId) throws SQLException{
        List<TagGroup> tagGroupList =null;
        try {
            boolean authCheckReq = isAuthCheckRequired(parentId);
            tagGroupList = ETCDAO.searchTagGroupsForCatalogNode(parentId, authCheckReq);
            Collections.sort(tagGroupList, TagGroup.TAG_GROUP_NAME_COMPARATOR);
            return tagGroupList;
        } catch (SQLException e) {
            LOG.error("Exception occurred in searchTagGroupsForCatalogTable",e);
            throw e;
        } catch (ETCValidationException e) {
            throw new SQLException(e.getMessage());
        }

    }

    public static boolean isAuthCheckRequired(long parentId) throws ETCValidationException{

        // -1 marks a request with no parent node and never needs an auth check; for any other id a
        // logged-in user is required, otherwise IllegalStateException is thrown.
        if (parentId == -1) {
            return false;
        }
        IUser iuser = com.sap.security.api.UMFactory.getLogonAuthenticator().getLoggedInUser();
        if(iuser == null) throw new IllegalStateException("No logged in user");
        User user = UserCache.getInstance().getUserFromCache(iuser.getUniqueName());
        // Holders of MaintainPIMADMIN access bypass node-level checks; a user missing from the
        // cache is treated as needing the check.
        if(user != null && user.hasPermission(new UMEPermissionActionManager("MaintainPIMADMIN","access"))){
            return  false;
        }
        return true;

    }

    public static boolean checkPermissionAtNode(long id,String perm) throws SQLException{
        return ETCDAO.checkPermissionAtNode(id,perm);
    }

    /**
     * Builds a comma-separated list of distinct tag group ids, using a tag's parent group id for a
     * Tag entry. Example: groups 5 and 7 plus a tag in group 5 give "5,7". Other PICObject types
     * are skipped, and an empty list gives "".
     */
    private static String getIdsAsString(List<? extends PICObject> tagGroups){
        StringBuilder sb = new StringBuilder();
        for (PICObject picObj: tagGroups){
            if (picObj instanceof  TagGroup){
                StringBuilder grpId = new StringBuilder().append(picObj.getId()).append(",");
                // The indexOf test matches substrings, so an id such as 5 is seen as already
                // present once "15," is in the buffer and is dropped.
                if (sb.indexOf(grpId.toString()) == -1) {
                    sb.append(grpId);
                }
            }
            else if (picObj instanceof  Tag){
                StringBuilder tagId = new StringBuilder().append(((Tag)picObj).getTagGroupId()).append(",");
                if (sb.indexOf(tagId.toString()) == -1) {
                    sb.append(tagId);
                }
            }
        }
        // Drops the trailing comma left by the last append.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Builds a quoted, comma-separated list of distinct namespaces, such as "'a','b'". Namespaces
     * are inserted as they are, without escaping quotes.
     */
    private static String getNamespacesAsString(List<? extends PICObject> tagGroups){
        StringBuilder sb = new StringBuilder();
        for (PICObject picObj: tagGroups){
                StringBuilder namespace = new StringBuilder().append("'").append(picObj.getNamespace()).append("',");
                if (sb.indexOf(namespace.toString()) == -1) {
                    sb.append(namespace);
                }

        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public static List<Tag>searchTagsForCatalogNode(long parentId) throws SQLException{
        List<Tag> tagList =null;
        try {
            tagList = ETCDAO.searchTagsForCatalogNode(parentId, false);
            Collections.sort(tagList, Tag.TAG_NAME_COMPARATOR);
            return tagList;
        } catch (SQLException e) {
            LOG.error("Exception occurred in searchTagsForCatalogTable",e);
            throw e;
        }

    }

    public static List<Tag>searchTagsForCatalogNodeWithAuth(long parentId) throws SQLException{
        List<Tag> tagList =null;
        try {
            boolean authCheckReq = isAuthCheckRequired(parentId);
            tagList = ETCDAO.searchTagsForCatalogNode(parentId, authCheckReq);
            Collections.sort(tagList, Tag.TAG_NAME_COMPARATOR);
            return tagList;
        } catch (SQLException e) {
            LOG.error("Exception occurred in searchTagsForCatalogTable",e);
            throw e;
        } catch (ETCValidationException e) {
            throw new SQLException(e.getMessage());
        }

    }

    /**
     * SQL errors are logged and reported as false rather than rethrown, despite the throws clause.
     */
    public static boolean delete(String namespace) throws SQLException {
        boolean bval = false;
        try {
            bval = ETCDAO.delete(namespace);
        } catch (SQLException e) {
            LOG.error("Unable to connect to dataSource",e);
        }
        return bval;
    }

    /**
     * Updating existing tag Details for the given Tag object
     *
     * @param tag
     * @param username who is updating the tag
     * @return true if updating tag details is successful else false
     * @throws SQLException
     */
    public static boolean updateTagDetails(Tag tag, String username) throws SQLException, ETCValidationException {
        boolean updateTagResult = false;
        try {
            // The tag is dereferenced here before the null test on the next line, so a null tag
            // throws NullPointerException instead of returning false.
            if (isAuthCheckRequired(tag.getTagGroupId()) && (!checkPermissionAtNode(tag.getTagGroupId(),"write"))){
                throw new ETCValidationException("PERMISSION_DENIED");
            }
            // A tag that is locked for this user or already deleted is skipped silently and the
            // method returns false.
            if (tag != null && !ETCDAO.isTagLocked(tag.getId(), username) && !ETCDAO.isTagDeleted(tag.getId())) {
                validateCustomPropertiesForPICNode(tag);
                validateVirtualMeter(tag);
                validateSchedulerMapping(tag);
                updateTagResult= ETCDAO.updateTagDetails(tag, username);
            }
        } catch (SQLException e) {
            LOG.error("Exception occurred in updateTagDetails",e);
            throw e;
        }catch (ETCValidationException e) {
            LOG.error("Exception occurred in updateTagDetails",e);
            throw e;
        }
        return updateTagResult;
    }

    /**
     * Updating existing Tag Group Details for the given TagGroup object
     *
     * @param tagGroup
     * @param username who is updating the tag group
     * @return true if updating Tag Group Details is successful else false
     * @throws SQLException
     */
    public static boolean updateTagGroup(TagGroup tagGroup, String username) throws SQLException, ETCValidationException {
        boolean updateTGresult = false;
        try {
            if ((isAuthCheckRequired(tagGroup.getId())) && (!checkPermissionAtNode(tagGroup.getId(), "write"))){
                throw new ETCValidationException("PERMISSION_DENIED");
            }
            // The open-changelist check runs before the lock and deleted checks, so a hierarchy
            // with open changes rejects the update even when the group itself is locked or
            // deleted.
            String nameSpaceOfStratNodeofHierarchy =  namespaceOfStartNodeOfHierarchy(tagGroup.getNamespace());
            if((nameSpaceOfStratNodeofHierarchy != null ) && isHierarchynodesAreinOpenChangeList(nameSpaceOfStratNodeofHierarchy)){
                throw new ETCValidationException("XMSG_NODES_IN_OPENCL", nameSpaceOfStratNodeofHierarchy);
            }
            // When the group is locked by the given user or already deleted, nothing is validated
            // or written and false is returned without an exception.
            if (!ETCDAO.isTagGroupLocked(tagGroup.getId(), username) && !ETCDAO.isTagGroupDeleted(tagGroup.getId())) {
                validateCustomPropertiesForPICNode(tagGroup);
                validateTagGroupWithNodeAdminPermission(tagGroup);
                validateTagGroupWithUserAuthorizationPermission(tagGroup);
                // Both diffs read the stored admin and authorization rows before
                // ETCDAO.updateTagGroup writes the new ones; moving these calls after the update
                // would compare the new data with itself and yield empty maps.
                Map<String,String> adminGroupMap = getUpdatedListOfNodeAdmins(tagGroup.getId(), tagGroup.getNodeAdmin());
                Map<String,String> userGroupMap = getUpdatedListOfUserGroupsForAuth(tagGroup.getId(), tagGroup.getNodeAuthorization());
                updateTGresult = ETCDAO.updateTagGroup(tagGroup, username);
                // The propagation message is sent only when at least one admin or user group
                // changed; the changelist object must be non-null here, because its id is read
                // unguarded.
                if(adminGroupMap.size()>0 || userGroupMap.size()>0){
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("ID",tagGroup.getId());
                    params.put("NameSpace",tagGroup.getNamespace());
                    params.put("User",username);
                    params.put("ChangelistId",tagGroup.getChangeListObj().getChangeListId());
                    params.put("adminGroupMap", adminGroupMap);
                    params.put("userGroupMap", userGroupMap);
                    // A send failure is rethrown as SQLException after ETCDAO.updateTagGroup has
                    // already run, so the stored update is not undone by this method.
                    try {
                        QueueMessageSender.getInstance().sendMessage("UPDATE_PIM", "PROPAGATE_AUTH_CHANGES", params);
                    }catch (Exception e){
                        throw new SQLException("Unable to trigger JMS message to propagate changes "+e.getMessage());
                    }
                }
            }
        } catch (SQLException e) {
            LOG.error("Exception occurred in updateTagGroup",e);
            throw e;
        } catch (ETCValidationException e){
            LOG.error("Exception occurred in updateTagGroup",e);
            throw e;
        }
        return updateTGresult;
    }
    /**
     * @fn getUpdatedListOfNodeAdmins(long tagGroupId, List<NodeAdmin> changedList )
     * @brief This methods compares the Node Admins List in the DB and  the List sent the UI
     * for the given TagGroup object.
     *
     *
     * @param tagGroupId
     * @param changedList - list of Node Admins constructed in Update Flow
     * @return Map<String,String> - UserGroup List where last modified modes are stored
     * @throws SQLException
     */
    private static Map<String,String> getUpdatedListOfNodeAdmins(long tagGroupId, List<NodeAdmin> changedList) throws SQLException {
        List<NodeAdmin> pimAdminUGs = NodeAdminDAO.getNodeAdmin(tagGroupId);
        Map<String,String> nodeAdminMap = new HashMap<String, String>();
        Collections.sort(pimAdminUGs, NodeAdmin.NODE_ADMIN_UGCOMPARATOR);
        /*
         * Compare each item in the changedList with the PIMAdmins list (containing data from the table).
         If a match is found, check if the inherit flag has changed. If yes, put this item in the map
         with the appropriate operation. If not found, add an Insert operation in the map only if the
         inherit flag is "Y". In case the flag is "N", ignore the operation.
         */
        for(NodeAdmin adminUG: changedList){
            // Binary search needs pimAdminUGs sorted with this same comparator, which the sort
            // above provides; changing either comparator alone makes lookups miss and turns every
            // entry into a false Insert or Delete.
            int index = Collections.binarySearch(pimAdminUGs, adminUG, NodeAdmin.NODE_ADMIN_UGCOMPARATOR);
            //Item not found
            if(index < 0){
                if ("Y".equals(adminUG.getIsInherited())) {
                    nodeAdminMap.put(adminUG.getAdminGroup(), "Insert");
                }
            }
            else{
                NodeAdmin existingUG = pimAdminUGs.get(index);
                // getIsInherited() on the stored row is dereferenced directly, so a stored admin
                // group whose flag is null throws NullPointerException here.
                if(!existingUG.getIsInherited().equals(adminUG.getIsInherited())){ //Inherit flag has changed
                    if(adminUG.getIsInherited().equals("Y")){
                        nodeAdminMap.put(adminUG.getAdminGroup(), "Insert");
                    }
                    else{
                        nodeAdminMap.put(adminUG.getAdminGroup(), "Delete");
                    }
                }
            }
        }
        // changedList must be sorted with the same comparator before the reverse binarySearch
        // below; the sort reorders the caller's list in place, so tagGroup.getNodeAdmin() leaves
        // this method in comparator order.
        Collections.sort(changedList, NodeAdmin.NODE_ADMIN_UGCOMPARATOR);
        /*
         * Compare each item in the PIMAdmins list (containing data from the table) and the changedList.
         If a match is found, do nothing. If not found, it implies that this item was removed from the list
         sent from the UI and hence a Delete operation is performed.
         */
        for(NodeAdmin adminUG: pimAdminUGs){
            // A stored admin group absent from the submitted list is reported as "Delete" and
            // overwrites any earlier entry for the same group name in the map.
            int index = Collections.binarySearch(changedList, adminUG, NodeAdmin.NODE_ADMIN_UGCOMPARATOR);
            //Item not found
            if(index < 0){
                nodeAdminMap.put(adminUG.getAdminGroup(), "Delete");
            }
        }
        return nodeAdminMap;
    }

    /**
     * @fn getUpdatedListOfUserGroupsForAuth(long tagGroupID, List<TagGroupAuthorization> authUGList)
     * @brief This methods compares the authorization user groups List in the DB and  the List sent the UI
     * for the given TagGroup object.
     *
     *
     * @param tagGroupID
     * @param authUGList - list of authorization user groups constructed in Update Flow
     * @return Map<String,String> - UserGroup List where last modified modes are stored
     * @throws SQLException
     */
    private static Map<String,String> getUpdatedListOfUserGroupsForAuth(long tagGroupID, List<TagGroupAuthorization> authUGList) throws SQLException {
        List<TagGroupAuthorization> pimAuthUGs = TagGroupAuthorizationDAO.getTagGroupAuthorization(tagGroupID);
        Collections.sort(pimAuthUGs, TagGroupAuthorization.TGAUTH_UGCOMPARATOR);
        Map<String,String> userGroupMap = new HashMap<String, String>();
        /*
        Compare each item in the authUGList with the PIMAuthUserGroups list (containing data from the table).
        If a match is found, compare each of the permission and propagate flags to get the applicable operation.
        If not found, add an Insert operation in the map only if the propagate flag is "Y".
         */
        for(TagGroupAuthorization usergroup: authUGList){
            // Same lookup rule as for node admins: pimAuthUGs is sorted by TGAUTH_UGCOMPARATOR
            // just above, and the search must use that comparator.
            int index = Collections.binarySearch(pimAuthUGs, usergroup, TagGroupAuthorization.TGAUTH_UGCOMPARATOR);
            if(index < 0){
                if ("Y".equals(usergroup.getPropagate())) {
                    userGroupMap.put(usergroup.getUserGroup(), "Insert");
                }
            }
            else{
                TagGroupAuthorization existingUG = pimAuthUGs.get(index);
                // "Update" is recorded only while the submitted entry propagates; a changed
                // permission set on a non-propagating entry produces no map entry at all.
                if (usergroup.getPropagate().equals("Y") && !usergroup.comparePermissions(existingUG)){
                    userGroupMap.put(usergroup.getUserGroup(), "Update");
                }
                else if (!usergroup.getPropagate().equals(existingUG.getPropagate()) && usergroup.getPropagate().equals("Y")){
                    userGroupMap.put(usergroup.getUserGroup(), "Insert");
                }
            }
        }
        // Sorts the caller's authorization list in place so the reverse lookup below can
        // binary-search it.
        Collections.sort(authUGList, TagGroupAuthorization.TGAUTH_UGCOMPARATOR);
        /*
        Compare each item in the PIMAuthUserGroups list (containing data from the table) and the authUGList.
        If a match is found, do nothing. If not found, it implies that this item was removed from the list
        sent from the UI and hence a Delete operation is performed.
         */
        for(TagGroupAuthorization usergroup: pimAuthUGs){
            int index = Collections.binarySearch(authUGList, usergroup, TagGroupAuthorization.TGAUTH_UGCOMPARATOR);
            //Item not found
            if(index < 0){
                userGroupMap.put(usergroup.getUserGroup(), "Delete");
            }
        }
        return userGroupMap;
    }


    public static long getJRAIDOFMappedParentGroups(ArrayList<String> parentNamespaces) throws SQLException {
        try {
            long jraID = ETCDAO.getJRAIDOFMappedParentGroups(parentNamespaces);
            return jraID;
        } catch (SQLException e) {
            LOG.error("Exception occurred in updateTagGroup",e);
            throw e;
        }
    }

    public static long getJRAIDOFMappedChildGroups(String tagGroupNameSpace) throws SQLException {
        try {
            long jraID = ETCDAO.getJRAIDOFMappedChildGroups(tagGroupNameSpace);
            return jraID;
        } catch (SQLException e) {
            LOG.error("Exception occurred in updateTagGroup",e);
            throw e;
        }
    }

    public static long getJRAIDOFMappedTags(String tagGroupNameSpace) throws SQLException {
        try {
            long jraID = ETCDAO.getJRAIDOFMappedTags(tagGroupNameSpace);
            return jraID;
        } catch (SQLException e) {
            LOG.error("Exception occurred in updateTagGroup",e);
            throw e;
        }
    }

    public static final long insertTag(Tag tag, String username) throws  SQLException, ETCValidationException {
        long tagId = -1;
        long parentTagGroupId = -1;
        try {
            if (isAuthCheckRequired(tag.getTagGroupId()) && (!checkPermissionAtNode(tag.getTagGroupId(),"write"))){
                throw new ETCValidationException("PERMISSION_DENIED");
            }
            parentTagGroupId = tag.getTagGroupId();
            // Fails fast when another user holds the parent group's lock; the parent must exist,
            // since its details are dereferenced without a null check.
            checkParentGroupLockedByAnotherUser(username, parentTagGroupId);
            // Names with '/', '[', ']', "->", ',' or a space are rejected; a null or empty name
            // passes this check.
            if (!StringUtil.isNullOrEmpty(tag.getName()) &&
                    (tag.getName().contains("/") || tag.getName().contains("[") || tag.getName().contains("]") ||
                    tag.getName().contains("->") || tag.getName().contains(",") || tag.getName().contains(" "))) {
                throw new ETCValidationException("XMSG_PIC_NODE_NAME_UNSUPPORTED_CHARACTERS");
            }

            // A deleted parent group or a duplicate tag namespace makes this method return -1
            // without an exception.
            if(!ETCDAO.isTagGroupDeleted(tag.getTagGroupId()) && !ETCDAO.isTagDuplicate(tag.getNamespace())){
                validateCategoryAndPSForTag(tag);
                validateCustomPropertiesForPICNode(tag);
                validateVirtualMeter(tag);
                validateKpiAndDimForTag(tag);
                validateSchedulerMapping(tag);
                // A second duplicate check follows the validations; the id returned by the insert
                // is stored on the tag before the sync update uses it.
                if (!isDuplicateNamespace(tag.getNamespace())) {
                    tagId = ETCDAO.insertTag(tag, username);
                    tag.setId(tagId);
                    UpdateSyncForTag(tag);
                }
            }
        }  catch (SQLException e) {
            LOG.error("SQLException occurred in insertTag",e);
            throw e;
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to dataSource",e);
            throw new SQLException(e);
        }catch (ETCValidationException e) {
            LOG.error("Exception occurred in insertTag",e);
            throw e;
        }
        return tagId;
    }

    private static void checkParentGroupLockedByAnotherUser(String username, long parentTagGroupId) throws SQLException, ETCValidationException {
        String lockedByUser;
        TagGroup parenttagGroupDetails = ETCDAO.getTagGroupDetails(parentTagGroupId, true);
        lockedByUser = parenttagGroupDetails.getLockedBy();
        if (lockedByUser != null && !lockedByUser.equals(username)) {
            throw new ETCValidationException("PARENT_LOCKED_BY_DIFF_USER");
        }
    }

    /**
     * Returns true only for a cached user holding MaintainPIMADMIN access and throws
     * IllegalStateException when nobody is logged in.
     */
    public static boolean isPIMSuperAdmin(){
        IUser iuser = com.sap.security.api.UMFactory.getLogonAuthenticator().getLoggedInUser();
        if(iuser == null) throw new IllegalStateException("No logged in user");
        User user = UserCache.getInstance().getUserFromCache(iuser.getUniqueName());
        if(user != null && user.hasPermission(new UMEPermissionActionManager("MaintainPIMADMIN","access"))){
            return  true;
        }
        else{
            return false;
        }
    }

    private static boolean isUserMemberOfNodeAdminGroup(IUser user, TagGroup tagGroup){
        if (tagGroup != null){
            User usr = UserCache.getInstance().getUserFromCache(user.getUniqueName());
            // The if statement has no braces, so the whole try block is its body: without
            // MaintainAuthorization access the admin groups are never examined and the result is
            // false.
            if(usr != null && usr.hasPermission(new UMEPermissionActionManager("MaintainAuthorization","access")))
            try{
                List<NodeAdmin> nodeAdminList = tagGroup.getNodeAdmin();
                Iterator<NodeAdmin> nodeAdminItr = nodeAdminList.iterator();
                while(nodeAdminItr.hasNext()) {
                    NodeAdmin nextNodeAdmin = nodeAdminItr.next();
                    String uniqueName =  nextNodeAdmin.getAdminGroup();
                    IGroup group  = UMFactory.getGroupFactory().getGroupByUniqueName(uniqueName);
                    // The second argument also counts indirect membership through nested groups;
                    // any UMException while resolving groups yields false.
                    if(user.isMemberOfGroup(group.getUniqueID(), true)){
                        return true;
                    }
                }
            }
            catch(UMException e){
                LOG.error("Unable to get the Group by unique Name",e);
                return false;
            }
        }
        return false;
    }

    public static boolean isNodeAuthorizationEnabled(TagGroup tagGroup){
        IUser iuser = com.sap.security.api.UMFactory.getLogonAuthenticator().getLoggedInUser();
        // Super admins pass without a group lookup; other users pass only as members of one of the
        // node's admin groups.
        if (isPIMSuperAdmin()){
            return true;
        }
        else if(isUserMemberOfNodeAdminGroup(iuser, tagGroup)){
            return true;
        }
        else{
            return false;
        }
    }

    private static void validateSchedulerMapping(Tag tag) throws ETCValidationException{
        List<Job> jobList;
        try{
            jobList = CronManager.selectByObjectPath(tag.getNamespace());
            String list = "";
            // Only enabled jobs bound to the tag's namespace block the change, and their names are
            // joined with spaces into the message.
            if(jobList.size() >0){
                for(Job job : jobList){
                    if(job.isEnabled()){
                        list = list + job.getName();
                        list = list + " ";
                    }
                }
            }
            if(!StringUtil.isNullOrEmpty(list)){
                throw new ETCValidationException("XMSG_MAPPED_JOBS",list);
            }
        }
        catch(Exception e){
            throw new ETCValidationException(e);
        }
    }

}
