/*
 * Static service layer over the tag-catalog DAOs. It validates, authorizes and applies inserts,
 * updates, copies, moves, renames and deletions of tags and tag groups, along with their property
 * sets, categories, node admins and node authorizations. Most write paths follow the same steps:
 * resolve the permission node, call isAuthCheckRequired and checkPermissionAtNode, reject nodes
 * that are locked, marked for delete or inside a hierarchy with an open change list, and then pass
 * the objects to ETCDAO, usually inside a JTAHandler transaction that commits at the end and rolls
 * back on validation or SQL errors. The class also runs the dead-tag scan against active data
 * servers, resolves PCo name conflicts before mapping, keeps property sets in step with categories
 * and master definitions, and validates virtual-meter and transaction settings of the tags in a
 * change list. The static fields groupName and parentGroup carry state from
 * runJobForScanningDeadTags into organizeGroups.
 */
package com.sap.xmii.tagcatalog.manager;
import com.sap.lhcommon.exceptions.ExpressionException;
import com.sap.lhcommon.expressioneval.ExpressionLoader;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.security.api.IGroup;
import com.sap.security.api.IGroupFactory;
import com.sap.security.api.IGroupSearchFilter;
import com.sap.security.api.ISearchResult;
import com.sap.security.api.IUser;
import com.sap.security.api.UMException;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.common.QueueMessageSender;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.server.Connector;
import com.sap.xmii.Illuminator.server.ConnectorStatus;
import com.sap.xmii.Illuminator.server.QueryEngine;
import com.sap.xmii.Illuminator.server.Server;
import com.sap.xmii.Illuminator.server.ServerManager;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.Illuminator.system.UserCache;
import com.sap.xmii.Illuminator.util.XacuteBrowserUtil;
import com.sap.xmii.applet.dialogs.DescribedItem;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.indexing.IndexInfo;
import com.sap.xmii.indexing.IndexingManager;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.kpi.core.KPIMonitorManager;
import com.sap.xmii.kpi.core.KPIMonitorRuntimeException;
import com.sap.xmii.kpi.core.KPIRuntimeException;
import com.sap.xmii.kpi.core.RuntimeKPIDefinition;
import com.sap.xmii.kpi.utils.KPIConstants;
import com.sap.xmii.scheduler.CronManager;
import com.sap.xmii.scheduler.Job;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.system.UMEManager;
import com.sap.xmii.tagcatalog.dao.ETCChangeListDAO;
import com.sap.xmii.tagcatalog.dao.ETCDAO;
import com.sap.xmii.tagcatalog.dao.NodeAdminDAO;
import com.sap.xmii.tagcatalog.dao.PropertySetDAO;
import com.sap.xmii.tagcatalog.dao.TagGroupAuthorizationDAO;
import com.sap.xmii.tagcatalog.dao.TagKpiDimDAO;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.Category;
import com.sap.xmii.tagcatalog.objects.ChangeList;
import com.sap.xmii.tagcatalog.objects.ETCKpiDimension;
import com.sap.xmii.tagcatalog.objects.GroupSearchFilter;
import com.sap.xmii.tagcatalog.objects.NodeAdmin;
import com.sap.xmii.tagcatalog.objects.PCoGroup;
import com.sap.xmii.tagcatalog.objects.PCoTag;
import com.sap.xmii.tagcatalog.objects.PICObject;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.objects.TagGroupAuthorization;
import com.sap.xmii.tagcatalog.objects.TagGroupPropLog;
import com.sap.xmii.tagcatalog.objects.TagMetaData;
import com.sap.xmii.tagcatalog.objects.TagPropLog;
import com.sap.xmii.tagcatalog.objects.TagSearchFilter;
import com.sap.xmii.tagcatalog.objects.VirtualTagTransactionParameter;
import com.sap.xmii.tagcatalog.populator.ETCSearchListPopulator;
import com.sap.xmii.tagcatalog.search.URLParameters;
import com.sap.xmii.tagcatalog.util.ETCConstants;
import com.sap.xmii.tagcatalog.util.ETCOperations;
import com.sap.xmii.tagcatalog.util.ETCTagPropertyType;
import com.sap.xmii.tagcatalog.util.PICAnalysisUtil;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class to handle corresponding data for Insert, Delete and Updates of various Objects  of Tag Catalog.
 *
 * This class is used to perform the ETC specific operations on tags and tag
 * groups.
 */
public class ETCManager {

    // Initialize the logger for this class
    private static Logger LOG = new Logger(ETCManager.class);

    /**
     * Name of the data-server group currently being placed by runJobForScanningDeadTags.
     * organizeGroups reads this field instead of taking a parameter, so it must be set before each
     * call. Being static, it is shared by every caller of the class.
     */
    private static String groupName = null;
    /**
     * Description of the current group item, which runJobForScanningDeadTags passes to
     * organizeGroups as the parent group name. Like groupName, it is static state shared across
     * calls.
     */
    private static String parentGroup = null;


    /**
     * Calls ETCDAO.selectAll only for its effect. The rows are not kept, and a SQL failure is
     * logged rather than thrown.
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

    /**
     * Creates a catalog node from separate fields. Write permission is checked on tagGroupId, the
     * node that receives the new entry. A denial becomes a SQLException carrying the validation
     * message. The method returns -1 when the namespace already exists, and otherwise returns the
     * id from ETCDAO.insert.
     */
    public static final long insert(long tagGroupId, String name, String description, String namespace, String dataServerName, String tagAlias, String username,
                                    boolean isTagGroup) throws SQLException {
        long retval = -1;
        try {
            if (isAuthCheckRequired(tagGroupId) && (!checkPermissionAtNode(tagGroupId,"write"))){
                throw new ETCValidationException("", "write");
            }
            // isDuplicateNamespace answers false for a null or empty namespace, so such a
            // namespace still reaches the DAO insert.
            if (!isDuplicateNamespace(namespace)) {
                retval = ETCDAO.insert(tagGroupId, name, description, namespace, dataServerName, tagAlias, username, isTagGroup);
            }
        } catch (SQLException e) {
            LOG.error("Unable to connect to dataSource",e);
            throw e;
        } catch (ETCValidationException e) {
            LOG.error("Exception occurred in insertTag",e);
            throw new SQLException(e.getLocalizedMessage());
        }

        return retval;
    }

    /**
     * Lists the child tag groups of parentId with no permission filtering and sorts them in place
     * by TAG_GROUP_NAME_COMPARATOR. getPICConflictsForGroup uses this unfiltered listing to
     * compare PCo groups with existing catalog groups.
     */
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

    /**
     * Same listing as searchTagGroupsForCatalogNode, but the DAO is asked to filter by the user's
     * permissions unless isAuthCheckRequired returns false. An IllegalStateException from that
     * check, raised when no user is logged in, is not caught and reaches the caller.
     */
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

    /**
     * Decides whether node permissions must be checked. Id -1 stands for no parent node and needs
     * no check. A cached user holding the MaintainPIMADMIN access permission is exempt. Every
     * other user needs the check, including one missing from UserCache. With nobody logged in, the
     * method throws IllegalStateException instead of answering.
     */
    public static boolean isAuthCheckRequired(long parentId) throws ETCValidationException{

        if (parentId == -1) {
            return false;
        }
        IUser iuser = com.sap.security.api.UMFactory.getLogonAuthenticator().getLoggedInUser();
        if(iuser == null) throw new IllegalStateException("No logged in user");
        // The UME unique name is the cache key. A null result falls through to true, so an
        // uncached user is checked like any ordinary user.
        User user = UserCache.getInstance().getUserFromCache(iuser.getUniqueName());
        if(user != null && user.hasPermission(new UMEPermissionActionManager("MaintainPIMADMIN","access"))){
            return  false;
        }
        return true;

    }

    /**
     * Pass-through to the DAO. The perm values used in this class are read, write, delete and
     * transport.
     */
    public static boolean checkPermissionAtNode(long id,String perm) throws SQLException{
        return ETCDAO.checkPermissionAtNode(id,perm);
    }

    /**
     * Builds the comma-separated id list used by the delete-permission queries. A TagGroup
     * contributes its own id and a Tag contributes its parent group's id; other PICObject kinds
     * are ignored. Ids are not repeated. Example: group 15, group 5 and a tag in group 15 give
     * "15,5".
     */
    private static String getIdsAsString(List<? extends PICObject> tagGroups){
        StringBuilder sb = new StringBuilder();
        for (PICObject picObj: tagGroups){
            if (picObj instanceof  TagGroup){
                StringBuilder grpId = new StringBuilder().append(picObj.getId()).append(",");
                // Whole ids are compared, so 5 is still added after 15.
                if (("," + sb).indexOf("," + grpId) == -1) {
                    sb.append(grpId);
                }
            }
            else if (picObj instanceof  Tag){
                // A tag is represented by its parent group, so many tags of one group add a single
                // id.
                StringBuilder tagId = new StringBuilder().append(((Tag)picObj).getTagGroupId()).append(",");
                if (("," + sb).indexOf("," + tagId) == -1) {
                    sb.append(tagId);
                }
            }
        }
        // Drops the trailing comma. An empty list, or one with no tags or groups, yields an empty
        // string.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Builds a comma-separated list of single-quoted namespaces, such as 'A/x','A/y', for the
     * delete-permission checks of the PCo cut-and-paste. Unlike getIdsAsString, it takes every
     * PICObject and uses the node's own namespace rather than its parent's.
     */
    private static String getNamespacesAsString(List<? extends PICObject> tagGroups){
        StringBuilder sb = new StringBuilder();
        for (PICObject picObj: tagGroups){
                StringBuilder namespace = new StringBuilder().append("'").append(picObj.getNamespace()).append("',");
                // The lookup includes both quotes and the trailing comma, so a namespace is
                // skipped only when the identical quoted entry is already present.
                if (sb.indexOf(namespace.toString()) == -1) {
                    sb.append(namespace);
                }

        }
        // Removes the final comma; an empty input gives an empty string.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Unfiltered, name-sorted list of the tags directly under parentId. getPICConflictsForTag uses
     * it to look for name clashes.
     */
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

    /**
     * Permission-filtered variant of searchTagsForCatalogNode. fetchTags uses it after its own
     * read check on the group.
     */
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
     * Deletes the node with this namespace through the DAO. A SQL failure is logged and reported
     * as false instead of being thrown.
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
            // Write permission is checked on the tag's parent group, not on the tag itself. A
            // denial is raised before any lock or delete check runs.
            if (isAuthCheckRequired(tag.getTagGroupId()) && (!checkPermissionAtNode(tag.getTagGroupId(),"write"))){
                throw new ETCValidationException("PERMISSION_DENIED");
            }
            // The update runs only when the tag is neither locked by another user nor marked for
            // delete. If either DAO check returns true, the result stays false. If either throws
            // ETCValidationException, that exception reaches the caller through the catch below.
            if (tag != null && !ETCDAO.isTagLocked(tag.getId(), username) && !ETCDAO.isTagDeleted(tag.getId())) {
                // Validation order is custom property names, then virtual-meter settings, then
                // enabled scheduler jobs bound to the tag's namespace. The first failure stops the
                // update before anything is written.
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
            // For a group update, the group itself is the permission node. Tag updates use the
            // tag's parent group instead.
            if ((isAuthCheckRequired(tagGroup.getId())) && (!checkPermissionAtNode(tagGroup.getId(), "write"))){
                throw new ETCValidationException("PERMISSION_DENIED");
            }
            String nameSpaceOfStratNodeofHierarchy =  namespaceOfStartNodeOfHierarchy(tagGroup.getNamespace());
            // The update is refused when any node under the first two levels of this group's
            // namespace belongs to an open change list. The message names that top-level
            // namespace.
            if((nameSpaceOfStratNodeofHierarchy != null ) && isHierarchynodesAreinOpenChangeList(nameSpaceOfStratNodeofHierarchy)){
                throw new ETCValidationException("XMSG_NODES_IN_OPENCL", nameSpaceOfStratNodeofHierarchy);
            }
            // Lock and delete checks use the same scheme as tags: a true result skips the whole
            // block, and a validation exception propagates.
            if (!ETCDAO.isTagGroupLocked(tagGroup.getId(), username) && !ETCDAO.isTagGroupDeleted(tagGroup.getId())) {
                validateCustomPropertiesForPICNode(tagGroup);
                // Both validators require at least one entry in each list and at least one entry
                // flagged to propagate, so a group cannot be saved without inheritable admins and
                // authorizations.
                validateTagGroupWithNodeAdminPermission(tagGroup);
                validateTagGroupWithUserAuthorizationPermission(tagGroup);
                // Both diffs read the stored admin and authorization rows. They are computed
                // before ETCDAO.updateTagGroup is called, so they compare the request against the
                // state before this update.
                Map<String,String> adminGroupMap = getUpdatedListOfNodeAdmins(tagGroup.getId(), tagGroup.getNodeAdmin());
                Map<String,String> userGroupMap = getUpdatedListOfUserGroupsForAuth(tagGroup.getId(), tagGroup.getNodeAuthorization());
                updateTGresult = ETCDAO.updateTagGroup(tagGroup, username);
                // A message is queued only when some admin or authorization entry changed. It
                // carries the id, namespace, user, change-list id and both diff maps. A send
                // failure is rethrown as SQLException after the group update has already been
                // issued.
                if(adminGroupMap.size()>0 || userGroupMap.size()>0){
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("ID",tagGroup.getId());
                    params.put("NameSpace",tagGroup.getNamespace());
                    params.put("User",username);
                    params.put("ChangelistId",tagGroup.getChangeListObj().getChangeListId());
                    params.put("adminGroupMap", adminGroupMap);
                    params.put("userGroupMap", userGroupMap);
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
        // Stored node admins of the group, read before any change is written.
        List<NodeAdmin> pimAdminUGs = NodeAdminDAO.getNodeAdmin(tagGroupId);
        Map<String,String> nodeAdminMap = new HashMap<String, String>();
        // binarySearch below needs the stored list sorted by the same comparator it searches with.
        Collections.sort(pimAdminUGs, NodeAdmin.NODE_ADMIN_UGCOMPARATOR);
        /*
         * Compare each item in the changedList with the PIMAdmins list (containing data from the table).
         If a match is found, check if the inherit flag has changed. If yes, put this item in the map
         with the appropriate operation. If not found, add an Insert operation in the map only if the
         inherit flag is "Y". In case the flag is "N", ignore the operation.
         */
        for(NodeAdmin adminUG: changedList){
            // Worked example: stored {A:Y, B:N} and requested {A:N, C:Y, D:N}. A changes to N and
            // gives Delete. C is new with Y and gives Insert. D is new with N and is ignored. B is
            // missing from the request and gives Delete in the second loop. The result is
            // {A=Delete, C=Insert, B=Delete}.
            int index = Collections.binarySearch(pimAdminUGs, adminUG, NodeAdmin.NODE_ADMIN_UGCOMPARATOR);
            //Item not found
            if(index < 0){
                if ("Y".equals(adminUG.getIsInherited())) {
                    nodeAdminMap.put(adminUG.getAdminGroup(), "Insert");
                }
            }
            else{
                NodeAdmin existingUG = pimAdminUGs.get(index);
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
        // Sorts the list passed in, in place, so the reverse binarySearch can run on it.
        Collections.sort(changedList, NodeAdmin.NODE_ADMIN_UGCOMPARATOR);
        /*
         * Compare each item in the PIMAdmins list (containing data from the table) and the changedList.
         If a match is found, do nothing. If not found, it implies that this item was removed from the list
         sent from the UI and hence a Delete operation is performed.
         */
        for(NodeAdmin adminUG: pimAdminUGs){
            int index = Collections.binarySearch(changedList, adminUG, NodeAdmin.NODE_ADMIN_UGCOMPARATOR);
            //Item not found
            if(index < 0){
                // Keys are admin group names, so a Delete here overwrites any operation stored for
                // the same name in the first loop.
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
        // Stored authorization rows of the group, sorted for binarySearch with
        // TGAUTH_UGCOMPARATOR.
        List<TagGroupAuthorization> pimAuthUGs = TagGroupAuthorizationDAO.getTagGroupAuthorization(tagGroupID);
        Collections.sort(pimAuthUGs, TagGroupAuthorization.TGAUTH_UGCOMPARATOR);
        Map<String,String> userGroupMap = new HashMap<String, String>();
        /*
        Compare each item in the authUGList with the PIMAuthUserGroups list (containing data from the table).
        If a match is found, compare each of the permission and propagate flags to get the applicable operation.
        If not found, add an Insert operation in the map only if the propagate flag is "Y".
         */
        for(TagGroupAuthorization usergroup: authUGList){
            // A requested group not found in storage is recorded only when it propagates; a new
            // non-propagating entry needs no propagation.
            int index = Collections.binarySearch(pimAuthUGs, usergroup, TagGroupAuthorization.TGAUTH_UGCOMPARATOR);
            if(index < 0){
                if ("Y".equals(usergroup.getPropagate())) {
                    userGroupMap.put(usergroup.getUserGroup(), "Insert");
                }
            }
            else{
                TagGroupAuthorization existingUG = pimAuthUGs.get(index);
                // A propagating group whose permission flags differ from the stored row gives
                // Update. Otherwise, a group whose propagate flag changed to Y gives Insert. A
                // group that stops propagating gets no entry from this loop. Example: stored G1 Y
                // read-only, requested G1 Y read+write, gives G1=Update.
                if (usergroup.getPropagate().equals("Y") && !usergroup.comparePermissions(existingUG)){
                    userGroupMap.put(usergroup.getUserGroup(), "Update");
                }
                else if (!usergroup.getPropagate().equals(existingUG.getPropagate()) && usergroup.getPropagate().equals("Y")){
                    userGroupMap.put(usergroup.getUserGroup(), "Insert");
                }
            }
        }
        // Sorts the caller's list in place for the reverse search, as the admin diff does.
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
                // A stored group that is missing from the request gives Delete, whatever its flags
                // were.
                userGroupMap.put(usergroup.getUserGroup(), "Delete");
            }
        }
        return userGroupMap;
    }


    /**
     * Pass-through to the DAO. Errors are logged and rethrown unchanged; the same holds for the
     * two lookups that follow.
     */
    public static long getJRAIDOFMappedParentGroups(ArrayList<String> parentNamespaces) throws SQLException {
        try {
            return ETCDAO.getJRAIDOFMappedParentGroups(parentNamespaces);
        } catch (SQLException e) {
            LOG.error("Exception occurred in updateTagGroup",e);
            throw e;
        }
    }

    public static long getJRAIDOFMappedChildGroups(String tagGroupNameSpace) throws SQLException {
        try {
            return ETCDAO.getJRAIDOFMappedChildGroups(tagGroupNameSpace);
        } catch (SQLException e) {
            LOG.error("Exception occurred in updateTagGroup",e);
            throw e;
        }
    }

    public static long getJRAIDOFMappedTags(String tagGroupNameSpace) throws SQLException {
        try {
            return ETCDAO.getJRAIDOFMappedTags(tagGroupNameSpace);
        } catch (SQLException e) {
            LOG.error("Exception occurred in updateTagGroup",e);
            throw e;
        }
    }

    public static final long insertTag(Tag tag, String username) throws  SQLException, ETCValidationException {
        long tagId = -1;
        long parentTagGroupId = -1;
        try {
            // Write permission is checked on the tag group that will contain the new tag.
            if (isAuthCheckRequired(tag.getTagGroupId()) && (!checkPermissionAtNode(tag.getTagGroupId(),"write"))){
                throw new ETCValidationException("PERMISSION_DENIED");
            }
            parentTagGroupId = tag.getTagGroupId();
            // The insert is blocked when another user holds a lock on the parent. A lock held by
            // the same user, or no lock, is accepted.
            checkParentGroupLockedByAnotherUser(username, parentTagGroupId);
            // Tag names may not contain '/', '[', ']', '->', ',' or a space. The same set is
            // enforced for group names, renames and PCo objects, and '/' is also the separator
            // used when namespaces are built in this class.
            if (!StringUtil.isNullOrEmpty(tag.getName()) &&
                    (tag.getName().contains("/") || tag.getName().contains("[") || tag.getName().contains("]") ||
                    tag.getName().contains("->") || tag.getName().contains(",") || tag.getName().contains(" "))) {
                throw new ETCValidationException("XMSG_PIC_NODE_NAME_UNSUPPORTED_CHARACTERS");
            }

            // The insert continues only when the parent is not marked for delete and no tag
            // already uses the namespace. Otherwise tagId stays -1 and is returned without an
            // error, unless one of the checks throws.
            if(!ETCDAO.isTagGroupDeleted(tag.getTagGroupId()) && !ETCDAO.isTagDuplicate(tag.getNamespace())){
                // validateCategoryAndPSForTag also writes the resolved category id and
                // property-set ids onto the tag, so it must run before ETCDAO.insertTag stores the
                // tag.
                validateCategoryAndPSForTag(tag);
                validateCustomPropertiesForPICNode(tag);
                validateVirtualMeter(tag);
                validateKpiAndDimForTag(tag);
                validateSchedulerMapping(tag);
                // A final namespace-wide check runs just before the write. A match leaves tagId at
                // -1.
                if (!isDuplicateNamespace(tag.getNamespace())) {
                    tagId = ETCDAO.insertTag(tag, username);
                    // The new id is put on the tag because updatePropSetOOSForTag, reached through
                    // UpdateSyncForTag, records sync states by tag.getId().
                    tag.setId(tagId);
                    UpdateSyncForTag(tag);
                }
            }
        }  catch (SQLException e) {
            LOG.error("SQLException occurred in insertTag",e);
            throw e;
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to dataSource",e);
            // A data-source lookup failure reaches callers as a SQLException that wraps the
            // original.
            throw new SQLException(e);
        }catch (ETCValidationException e) {
            LOG.error("Exception occurred in insertTag",e);
            throw e;
        }
        return tagId;
    }

    /**
     * Loads the parent with full details and compares its lockedBy value with the caller's name. A
     * null lockedBy, meaning no lock, passes.
     */
    private static void checkParentGroupLockedByAnotherUser(String username, long parentTagGroupId) throws SQLException, ETCValidationException {
        String lockedByUser;
        TagGroup parenttagGroupDetails = ETCDAO.getTagGroupDetails(parentTagGroupId, true);
        lockedByUser = parenttagGroupDetails.getLockedBy();
        if (lockedByUser != null && !lockedByUser.equals(username)) {
            throw new ETCValidationException("PARENT_LOCKED_BY_DIFF_USER");
        }
    }

    /**
     * True only for a logged-in user found in UserCache with the MaintainPIMADMIN access
     * permission. For any node id other than -1 this is the inverse of isAuthCheckRequired. It
     * throws IllegalStateException when nobody is logged in.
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

    /**
     * True when the user holds the MaintainAuthorization access permission and belongs to one of
     * the tagGroup's node admin groups. Without braces, the permission if governs the whole try
     * statement, so a user without the permission gets false without any group lookup.
     */
    private static boolean isUserMemberOfNodeAdminGroup(IUser user, TagGroup tagGroup){
        if (tagGroup != null){
            User usr = UserCache.getInstance().getUserFromCache(user.getUniqueName());
            if(usr != null && usr.hasPermission(new UMEPermissionActionManager("MaintainAuthorization","access")))
            try{
                List<NodeAdmin> nodeAdminList = tagGroup.getNodeAdmin();
                Iterator<NodeAdmin> nodeAdminItr = nodeAdminList.iterator();
                while(nodeAdminItr.hasNext()) {
                    NodeAdmin nextNodeAdmin = nodeAdminItr.next();
                    String uniqueName =  nextNodeAdmin.getAdminGroup();
                    IGroup group  = UMFactory.getGroupFactory().getGroupByUniqueName(uniqueName);
                    // The second argument asks UME for a recursive check, so membership through
                    // nested groups also counts.
                    if(user.isMemberOfGroup(group.getUniqueID(), true)){
                        return true;
                    }
                }
            }
            catch(UMException e){
                // A UME lookup failure for any admin group answers false instead of propagating.
                LOG.error("Unable to get the Group by unique Name",e);
                return false;
            }
        }
        return false;
    }

    /**
     * Super admins may always edit node authorizations. Other users may do so only through
     * membership in one of this group's node admin groups. renameGroupNode uses this to decide
     * whether copies take the top group's authorizations.
     */
    public static boolean isNodeAuthorizationEnabled(TagGroup tagGroup){
        IUser iuser = com.sap.security.api.UMFactory.getLogonAuthenticator().getLoggedInUser();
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

    /**
     * Rejects a change to a tag while an enabled scheduler job is bound to its namespace. The
     * message lists the enabled job names, each followed by a space; for enabled J1, disabled J2
     * and enabled J3 it is "J1 J3 ". Any exception raised inside the block, the XMSG_MAPPED_JOBS
     * one included, leaves as a new ETCValidationException wrapping it.
     */
    private static void validateSchedulerMapping(Tag tag) throws ETCValidationException{
        List<Job> jobList;
        try{
            jobList = CronManager.selectByObjectPath(tag.getNamespace());
            String list = "";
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
		// One transaction covers the group row and its node admin and authorization rows, so a
		// failure in any of them rolls back the whole insert.
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			// Write permission is checked on the parent the new group goes under. The parent lock
			// check follows.
			if (isAuthCheckRequired(tagGroup.getParentId()) && (!ETCManager.checkPermissionAtNode(tagGroup.getParentId(), "write"))) {
				throw new ETCValidationException("PERMISSION_DENIED");
			}
			String nameSpaceOfStratNodeofHierarchy;
			checkParentGroupLockedByAnotherUser(username,tagGroup.getParentId());

			/*	Reject the insert if nodes of the hierarchy are in an open change list */
			nameSpaceOfStratNodeofHierarchy = namespaceOfStartNodeOfHierarchy(tagGroup.getNamespaceOnly());
			if (nameSpaceOfStratNodeofHierarchy != null && isHierarchynodesAreinOpenChangeList(nameSpaceOfStratNodeofHierarchy)) {            
				throw new ETCValidationException("XMSG_NODES_IN_OPENCL", nameSpaceOfStratNodeofHierarchy);
			}

			//Check the Characters used in the PIC Node Name
			if((!StringUtil.isNullOrEmpty(tagGroup.getName())))
			{
				// Same forbidden-character set as for tags. The check is skipped for an empty
				// name.
				if(tagGroup.getName().contains("/")|| tagGroup.getName().contains("[") || tagGroup.getName().contains("]") || tagGroup.getName().contains("->") || tagGroup.getName().contains(",") || tagGroup.getName().contains(" ")){
					throw new ETCValidationException("XMSG_PIC_NODE_NAME_UNSUPPORTED_CHARACTERS");
				}
			}
			/* Verify that node admin and node authorization are present */
			validateTagGroupWithNodeAdminPermission(tagGroup);
			validateTagGroupWithUserAuthorizationPermission(tagGroup);

			// Nothing is inserted, and -1 is returned, when the parent is marked for delete or a
			// group already uses the namespace. The transaction still commits in that case.
			if((!ETCDAO.isTagGroupDeleted(tagGroup.getParentId())) && (!ETCDAO.isTagGroupDuplicate(tagGroup.getNamespace())))
			{
				validateCategoryAndPSForTagGroup(tagGroup);
				validateCustomPropertiesForPICNode(tagGroup);
				/* Check duplicate namespace logic */
				if(!ETCManager.isDuplicateNamespace(tagGroup.getNamespace()))    
				{
					//Inserting Tag group into Tag Catalog if namespace is not duplicate
					insertResult = ETCDAO.insertTagGroup(tagGroup, username);
					// The generated id is needed by the child rows written next.
					tagGroup.setId(insertResult);

					// updateNodeAdmin and updateTagGroupAuthorization first replace the lists with
					// copies stamped with the new id. The propagated* helpers then add the
					// parent's inheriting entries before each DAO write.
					if(tagGroup.getId() > 0){
						//updating Node Admin records
						ETCManager.updateNodeAdmin(tagGroup);
						// The saved admin list is the request plus the parent's admins flagged Y,
						// with duplicates removed through a HashSet, so its order is not kept.
						List<NodeAdmin> nodeAdmin = propagatedToNodeAdmin(tagGroup.getNodeAdmin(),tagGroup);
						NodeAdminDAO.updateNodeAdmin(nodeAdmin);
						//Updating Tag group Authorization records
						ETCManager.updateTagGroupAuthorization(tagGroup);
						List<TagGroupAuthorization> nodeAuthorization = propagatedToNodeAuthorization(tagGroup.getNodeAuthorization(),tagGroup);
						TagGroupAuthorizationDAO.updateTagGroupAuthorization(nodeAuthorization);
					}
					// Flags the new group as out of sync where its sets differ from its category
					// or from the master property-set definitions.
					UpdateSyncForTagGroup(tagGroup);
				}
			}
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
	 * Requires a non-empty authorization list with at least one entry whose propagate flag is Y,
	 * ignoring case. An empty or null list raises XMSG_NODEUSERGRP_NOT_PRESENT. A list with no
	 * propagating entry raises XMSG_PROPAGATE_TO_CHILDREN_VALIDATION.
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
					// The counter only ever reaches 1; the break stops at the first propagating
					// entry.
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
	 * Same rule for node admins, using the inherit flag. A missing or empty list raises
	 * XMSG_NODEADMINGRP_NOT_PRESENT.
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
	 * Replaces the group's authorization list with fresh copies that carry the group's current id.
	 * All permission flags and the propagate flag are copied unchanged. A null list leaves the
	 * group untouched.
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
	 * Replaces the group's node admin list with fresh copies stamped with the group's current id.
	 * A null list leaves the group untouched.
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
	 * Adds to nodeAdmin, in place, each parent admin flagged Y after restamping it with the new
	 * group's id. Duplicates are then removed by building a HashSet, so NodeAdmin equality decides
	 * what counts as a duplicate. If the parent cannot be read, the failure is logged and only the
	 * given entries are returned.
	 */
	private static List<NodeAdmin> propagatedToNodeAdmin(List<NodeAdmin> nodeAdmin,TagGroup tagGroup){
		HashSet<NodeAdmin> nodeAdminSet = null ;
		List<NodeAdmin> nodeAdminList = null;
		if (nodeAdmin != null){
			try {
				// ETCManager.getTagGroupDetails checks read permission on the parent. A denial is
				// logged by the catch below, and no parent entries are inherited.
				nodeAdminList  = ETCManager.getTagGroupDetails(tagGroup.getParentId()).getNodeAdmin();
				if(nodeAdminList != null) {
					Iterator<NodeAdmin> nodeAdminItr = nodeAdminList.iterator();
					NodeAdmin nodeAdminobj = null;
					while(nodeAdminItr.hasNext()) {
						nodeAdminobj = nodeAdminItr.next();
						if ("Y".equalsIgnoreCase(nodeAdminobj.getIsInherited())){
							nodeAdminobj.setNodeId(tagGroup.getId());
							nodeAdmin.add(nodeAdminobj);
						}
					}
				}
			} catch (Exception e) {
				LOG.error("Exception occurred in propagatedToNodeAdmin",e);
			} 
		}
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
		// Authorization counterpart of propagatedToNodeAdmin. It appends the parent's entries with
		// propagate Y, restamped with the new group's id, and removes duplicates through
		// TagGroupAuthorization equality.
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
						// Only the parent's propagating authorizations are inherited.
						// Non-propagating ones apply to the parent alone.
						if ("Y".equalsIgnoreCase(nodeAuthorizationobj.getPropagate())){
							nodeAuthorizationobj.setTagGroupId(tagGroup.getId());
							nodeAuthorization.add(nodeAuthorizationobj);
						}
					}
				}
			} catch (Exception e) {
				LOG.error("Exception occurred in propagatedToNodeAdmin",e);
			} 
		}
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
			// The tag's parent group is looked up from the tag id and is used as the permission
			// node.
			parentId = ETCDAO.getTagGroupIdForTag(tagId);
			if (isAuthCheckRequired(parentId) && (!ETCManager.checkPermissionAtNode(parentId, "write"))) {
				throw new ETCValidationException("PERMISSION_DENIED");
			}
			// As with other tag updates, the mapping runs only when the tag is not locked by
			// another user and not marked for delete.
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

	/**
	 * Checks write permission on each tag's parent, then unmaps the whole list with a single DAO
	 * call. A null or empty list returns false without touching the DAO.
	 */
	public static boolean unmapFromDataSource(ArrayList<Tag> unmapTagsList, String username) throws SQLException, ETCValidationException {
		boolean bReturn = false;
		long parentId = -1L;
		if (unmapTagsList == null || unmapTagsList.size() == 0)
		{
			return bReturn;
		}
		try{
			for(Tag tag:unmapTagsList)
			{
				parentId = ETCDAO.getTagGroupIdForTag(tag.getId());
				if (isAuthCheckRequired(parentId) && (!ETCManager.checkPermissionAtNode(parentId, "write"))) {
					throw new ETCValidationException("PERMISSION_DENIED");
				}
				// These two checks run for their exceptions only. Their boolean results are not
				// read, so only a thrown validation exception stops the unmapping.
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
		List<TagPropLog> tagPropLogList = null;
		try {
			// On a SQL failure the error is logged and null is returned. The same holds for the
			// property-log variant below.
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
		// The translation key is "Tag:" or "Group:" followed by the node id, so a tag with id 42
		// gives "Tag:42". For any other object type, or an empty one, a null key is passed to the
		// DAO. A SQL failure is logged and null is returned.
		Map<String, String> translateMap = null;
		try {
			String key = null;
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
			// Failures are only logged, so callers get no signal that the update failed. The two
			// meta-info updates below behave the same way.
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
		// The internal scheduler runs the scan with nobody signed in; it then runs as the local
		// administrator, as the other jobs without a run-as user do.
		User user = UMFactory.getLogonAuthenticator().getLoggedInUser() == null
				? SessionHandler.LOCAL_ADMIN_USER : getAdministrationUser();
		// Mapped tags are nested by server name, then by group namespace, then by tag alias. All
		// later lookups go through this map.
		Map<String, Map<String, Map<String, List<Tag>>>> mapServerNamespaceTagMap = ETCDAO.getMappedTagsWithServers();
		// Only servers that exist, are enabled and report at least one available connection are
		// scanned. Tags on other servers are left unmarked.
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
				// Browses the server's groups and rebuilds them as slash-joined paths in
				// groupStructure. Each DescribedItem supplies a name and a parent description
				// through the static fields.
				Object[] list = ETCManager.fetchGroups(url, user);
				if (list != null) {
					int listSize = list.length;
					for (int i = 0; i < listSize; i++) {
						Object group = list[i];
						if (group instanceof DescribedItem) {
							DescribedItem item = (DescribedItem) group;
							groupName = item.getName();
							parentGroup = item.getDescription();
							// organizeGroups appends to and returns the list it receives, so after
							// the first item groupStructureList and groupStructure are the same
							// list object.
							groupStructureList = ETCManager.organizeGroups(parentGroup, groupStructure);
						}
					}
				} else {
					LOG.error("group list is null");
				}
			} catch (Exception e) {
				LOG.error("group search is not allowed on " + server.getName() + " server.");
				for (String namespace : mapNamespaceTagMap.keySet()) {
					groupStructureList.add(namespace);
				}
			}
			// Each mapped group of this server is examined separately, and dead tags are written
			// per group.
			Set<String> mappedGroupList = mapNamespaceTagMap.keySet();
			List<Tag> tagsNotFoundInDS = null;
			for(String namespace : mappedGroupList) {
				Map<String, List<Tag>> tagMap = mapNamespaceTagMap.get(namespace);
				// Only the text after the first slash is compared with the browsed paths. For
				// "Srv/Area/Boilers" that is "Area/Boilers".
				if ((namespace.indexOf("/")) != -1) {
					namespace = namespace.substring(namespace.indexOf("/") + 1);
				}
				// When the server does not list the group, and the group is not the server itself,
				// every tag mapped under it is treated as dead without querying. Otherwise each
				// tag is checked against the server.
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
					// Queries the server for the tags of this group and returns those it did not
					// report.
					tagsNotFoundInDS = ETCManager.getDeadTagsForServer(server,namespace,tagMap, user);
				}    
				// Dead tags are recorded under the user that the scan runs as.
				ETCDAO.markTagsAsDead(tagsNotFoundInDS, user.getName());
			}
		} 
	}

	/**
	 * Appends groupName to groupStructure as a path. The new entry goes under the first entry that
	 * equals parentGroup or ends with "/" plus parentGroup, ignoring case; if none matches, it
	 * becomes a top-level entry. Example: ["Area"], parent "Area" and name "Line1" give ["Area",
	 * "Area/Line1"].
	 */
	private static List<String> organizeGroups(String parentGroup, List<String> groupStructure) {
		try {
			boolean parentFound = false;
			if (parentGroup != null && parentGroup.length() >= 1) {
				if (groupStructure != null && groupStructure.size() >= 1) {
					for (String str : groupStructure) {
						if (str.equalsIgnoreCase(parentGroup) || str.endsWith("/" + parentGroup)) {
							parentFound = true;
							// Adding to the list inside the for-each is safe only because break
							// follows at once; continuing the loop would throw
							// ConcurrentModificationException.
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
			// Errors are logged at debug level, and the list is returned as it stands.
			LOG.debug("Error while organizing group :" + e.getMessage());
		}
		return groupStructure;
	}

	/**
	 * Converts the logged-in UME user into the product's User type through UMEManager. It throws
	 * IllegalStateException when nobody is logged in, and the dead-tag scan checks for that case
	 * before calling it.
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
				// A connector with more than zero available connections counts as active.
				if(status.getAvailable() > 0) {
					activeServers.add(server);
				}
			}
		}               
		return activeServers;            
	}    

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
			// The TagList query for the group is capped at 10000 rows. getDeadTags removes each
			// returned name from tagMap.
			map.put("RowCount", "10000");
			map.put("Group", namespace);
			Map<String, Map<String, List<Tag>>> queryResultMap = getDeadTags(server, tagMap, user, map);
			// The result map holds a single entry, so the loop only picks up its key, the row
			// count, and the reduced tag map.
			Iterator<String> resultMapItr = queryResultMap.keySet().iterator();
			String mapKey = null;
			while(resultMapItr.hasNext()) {
				mapKey = resultMapItr.next();
				tagMap = queryResultMap.get(mapKey);
			}
			//The key of the result map holds the number of rows returned.
			int rowsetCounter = Integer.parseInt(mapKey);
			// Reaching exactly the cap means the list may be cut off. In that case the remaining
			// names are checked again in Current mode, in batches built by populateTagNamesList.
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
				// Batches hold at most 128 comma-joined names each.
				ArrayList<String> tagNamesGroupList = populateTagNamesList(allTagNameList);
				for(String groupedTagNames: tagNamesGroupList) {
					Map<String, String> queryMap = new HashMap<String, String>();
					queryMap.put("Server", server.getName());
					queryMap.put("Content-Type", "text/xml");
					queryMap.put("Mode", "Current");
					StringTokenizer stringTokenizer = new StringTokenizer(groupedTagNames, ",");
					while(stringTokenizer.hasMoreTokens()) {
						// For the batch "A,B,C" the query gets TagName.1=A, TagName.2=B and
						// TagName.3=C. The counter is reset to 1 for the next batch.
						queryMap.put("TagName." + tagCounter, stringTokenizer.nextToken());
						tagCounter++;
					}
					tagCounter = 1;
					// getDeadTags removes the found names from the same map object it was given
					// and returns that object, so each batch shrinks tagMap further.
					Map<String, Map<String, List<Tag>>> curentModeQueryResultMap = getDeadTags(server, tagMap, user, queryMap);
					Iterator<String> mapItr = curentModeQueryResultMap.keySet().iterator();
					String key = null;
					while(mapItr.hasNext()) {
						key = mapItr.next();
						tagMap = curentModeQueryResultMap.get(key);
					}
				}
			}
			// The names left in tagMap, keyed by alias, are the tags the server did not report.
			// All their Tag objects are returned as dead.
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

	/**
	 * Tries the user's locale first. If that translation is missing or empty, it falls back to the
	 * system language, which can also be missing and give null. A key with no translations at all
	 * gives null.
	 */
	public static String getLocalizedDescription(String key, String userlocale) throws SQLException {
		Map<String, String> translationsForKey = null;
		translationsForKey = LocalizationManager.getTranslationsForKey(String.valueOf(key));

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
			// Read permission is required before the sets are loaded. A denial, or any failure
			// other than a SQL one, becomes a SQLException. A SQL failure is logged and null is
			// returned.
			if(isAuthCheckRequired(tagId)) {
				if(!checkPermissionAtNode(tagId, "read")) {
					throw new ETCValidationException("PERMISSION_DENIED");
				}
			}
			propSetList = ETCDAO.getPropertySetsForTag(tagId);
		} catch (SQLException e) {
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
			// Same rule for groups: the permission check runs on the group id. A denial becomes a
			// SQLException, and a SQL failure gives null.
			if(isAuthCheckRequired(tagGroupId)) {
				if(!checkPermissionAtNode(tagGroupId, "read")) {
					throw new ETCValidationException("PERMISSION_DENIED");
				}
			}
			propSetList = ETCDAO.getPropertySetsForTagGroup(tagGroupId);
		} catch (SQLException e) {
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
			// A SQL failure is logged and null is returned. The property readers below behave the
			// same way.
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
			// A SQL failure is logged and null is returned.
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
			// Every failure, the permission denial included, leaves as an ETCValidationException
			// built from the original localized message.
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
			// Read permission is checked on the group itself.
			if(isAuthCheckRequired(tagGroupId)) {
				if(!checkPermissionAtNode(tagGroupId, "read")) {
					throw new ETCValidationException("PERMISSION_DENIED");
				}
			}

			tagGroup = ETCDAO.getTagGroupDetails(tagGroupId, true);
		} 
		catch (SQLException e) {
			// Only SQL errors are wrapped here. A PERMISSION_DENIED ETCValidationException passes
			// through unchanged, and the missing-user IllegalStateException is unchecked.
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
		// All copies are written inside this transaction. A validation or SQL error rolls back
		// whatever pasteElements has written.
		JTAHandler trans = new JTAHandler();
		try {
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
				if(isHierarchynodesAreinOpenChangeList(nameSpaceOfStratNodeofHierarchy)) {	
					throw new ETCValidationException("XMSG_NODES_IN_OPENCL", nameSpaceOfStratNodeofHierarchy);				
				}	
			}

			// When the target is marked for delete, nothing is copied and false is returned after
			// the commit.
			if(!ETCDAO.isTagGroupDeleted(targetNameSpace)) {
				// Step 2 : Validate duplicates tag paths
				ArrayList<String> duplicateTagNameSpaceList = new ArrayList<String>();
				ArrayList<String> duplicateTagGroupNameSpaceList = new ArrayList<String>();
				ArrayList<Tag> tagsList = new ArrayList<Tag>();
				ArrayList<TagGroup> tagGroupList = new ArrayList<TagGroup>();

				for(String tagNameSpace: tagNameSpaceList) {				
					try {				
						// isTagDuplicate reports a clash by throwing ETCValidationException, so
						// the catch records the source namespace. The candidate path is the target
						// plus the last segment of the source: "/A/x" pasted into "/B" is checked
						// as "/B/x".
						ETCDAO.isTagDuplicate(targetNameSpace+tagNameSpace.substring(tagNameSpace.lastIndexOf("/")));				
					} catch (ETCValidationException e) {				
						duplicateTagNameSpaceList.add(tagNameSpace);				
					}			
				}

				for(String tagGroupNameSpace: tagGroupNameSpaceList) {			
					try {				
						// The same clash test is run for groups, using only the group's last
						// segment under the target.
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
						// The full stored tag is loaded and reused as the copy, so every attribute
						// other than namespace, previous description and change list is carried
						// over.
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
						// A selected group is copied together with the groups and tags that
						// getTagGroupsList and getTagsList return for its namespace. Each
						// namespace is rebased from the selected group's name onward.
						selectedtagGroup = ETCDAO.getTagGroupDetails(tagGroupNameSpace);
						String nameSpace = selectedtagGroup.getNamespace();				
						String SourceName = selectedtagGroup.getName();				
						ArrayList<TagGroup> copiedTagGroups = ETCDAO.getTagGroupsList(nameSpace,true);

						String finalNameSpace = null;

						for(TagGroup tagGroup: copiedTagGroups) {					
							// Example: source "/A/Src" with child "/A/Src/Sub" pasted into "/B"
							// gives "/B/Src/Sub". indexOf finds the first occurrence of the name
							// "Src" in the path.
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
					// Tags and groups are written together in one pasteElements call, which also
					// repeats the open change list check for the first group.
					pasteElements(tagsList, tagGroupList, true, username);			
					pasteResult = true;		
				}		
				else {			
					// With any clash, nothing is pasted and the caller's lists are trimmed in
					// place to the clashing entries.
					if(tagNameSpaceList != null && tagNameSpaceList.size() > 0) {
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
					// A tag whose lock or delete check returns true is left out. An exception from
					// either check aborts the whole operation with a rollback.
					if(!ETCDAO.isTagLocked(tag.getId(), username)) {
						if(!ETCDAO.isTagDeleted(tag.getId())) {
							// A status other than 0 for this user aborts the operation with
							// XMSG_ELEMENTS_CHECKED_OUT_WITH_NAME, naming the tag.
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
					// For a selected group, the groups and tags listed under its namespace are
					// what get marked. The selected group object is not added directly.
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
					// Child groups go through the same lock, delete and status checks as tags. A
					// blocking status names the child's namespace.
					for(TagGroup group: childTagGroups) {
						if(!ETCDAO.isTagGroupLocked(group.getNamespace(), username)) {
							if(!ETCDAO.isTagGroupDeleted(group.getNamespace())) {
								if(group.getStatus(username) != 0) {
									throw new ETCValidationException("XMSG_ELEMENTS_CHECKED_OUT_WITH_NAME",group.getNamespace());
								}
								changeListObj = new ChangeList();
								// Each child gets a new ChangeList holding only the selected
								// group's change-list id, so all children are recorded in that
								// change list.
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

					// The delete-permission query receives the group ids with the group flag set.
					// For tags it receives the parent group ids with that flag cleared.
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

			// Tags are marked before groups. The returned count covers the gathered child groups
			// and tags plus the directly selected tags.
			ETCDAO.markTagsForDelete(selectedTags, username);
			ETCDAO.markTagGroupsForDelete(selectedTagGroups, username);
			nodeCount = selectedTagGroups.size()+selectedTags.size();
			trans.commit();
		}
		catch(ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		}
		catch(ETCValidationException e) {
			LOG.error("ETCValidationException occurred in markForDelete");			
			trans.rollback();
			// Validation failures are rethrown as a new exception that keeps only the localized
			// message, so message arguments are not passed on.
			errorMessage=e.getLocalizedMessage();
			throw new ETCValidationException(errorMessage);
		}
		catch(SQLException e) {
			trans.rollback();
			LOG.error("SQLException occurred in markForDelete", e);
			// SQL errors are turned into validation errors whose text is the SQL message followed
			// by the namespace of the first selected tag. When no tag list was given, the first
			// selected group's namespace is used instead.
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

			if(selectedTagsList!=null){
				for (Tag tag : selectedTagsList){

					// The lock and delete checks are combined. A tag is skipped when either
					// returns true, and an exception from either aborts the operation.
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

					// As in markForDeleteWithNodeCount, a selected group stands for the groups and
					// tags listed under its namespace, and each child is stamped with the group's
					// change-list id.
					ArrayList<TagGroup> childTagGroups = ETCDAO.getTagGroupsList(tagGroup.getNamespace(), true);
					ArrayList<Tag>	childTags	= ETCDAO.getTagsList(tagGroup.getNamespace(), true);
					String nameSpaceOfStratNodeofHierarchy = namespaceOfStartNodeOfHierarchy(tagGroup.getNamespace());
					if(nameSpaceOfStratNodeofHierarchy !=null && isHierarchynodesAreinOpenChangeList(nameSpaceOfStratNodeofHierarchy)){
						throw new ETCValidationException("XMSG_NODES_IN_OPENCL",nameSpaceOfStratNodeofHierarchy);
					}

					for (TagGroup group : childTagGroups) {
						if(!ETCDAO.isTagGroupLocked(group.getNamespace(),username) && !ETCDAO.isTagGroupDeleted(group.getNamespace())){
							if(group.getStatus(username) != 0){
								throw new ETCValidationException("XMSG_ELEMENTS_CHECKED_OUT");
							}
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

			// Super admins skip the permission query. Other users need delete permission on every
			// gathered group and on the parent group of every gathered tag, with ids built by
			// getIdsAsString.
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
			// Exporting a group other than id 1 requires transport permission when authorization
			// checks apply.
			if(!checkPermissionAtNode(id,"transport")){
				throw new ETCValidationException("PERMISSION_DENIED");
			}
		}

		TagGroup selectedTagGroup = ETCDAO.getTagGroupDetails(id, true);


		HashMap<Long, List<Object>>	orderedTagGrpBasedOnParentId = null;
		try {
			// The DAO returns every node under the group's namespace, keyed by parent id and
			// filtered by permission when checks apply. The tree is then wired up from that map.
			orderedTagGrpBasedOnParentId = ETCDAO.getTagsAndTagGroupsForExport(selectedTagGroup.getNamespace(),isAuthCheckRequired(id));
		} catch (SQLException e) {
			LOG.error("Unable to connect to dataSource", e);
			throw e;
		}
		// Children of the selected group are attached first, then loopThroChildren recurses into
		// each child group.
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
		// Only TagGroup children recurse; tags are leaves of the export tree.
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

		// Looks up the group's children by id, attaches them and recurses only when the list is
		// not empty.
		long	tId = tagGroup.getId();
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
		// For a tag, the permission node is its parent group. For a group, it is the group itself.
		try {
			long parentId = id;
			//for verifying permissions take the tag group id (parent) wrt selected tag and change list
			if(!isTagGroup){
				parentId = ETCDAO.getTagGroupIdForTag(id);//(Parent tag group id)
			}
			// Write permission is needed to lock. The denial, and any other non-SQL failure,
			// becomes a SQLException carrying the message.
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
		// Same as lockObject, except that a group lock also records changelistid. For a tag, the
		// change-list id is not passed to the DAO.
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
		// Worked example: 300 names give ceil(300/128) = 3 chunks of 128, 128 and 44 names. 256
		// names give 2 chunks of 128, the last one taken from the size % 128 == 0 branch. An empty
		// list gives no chunks.
		ArrayList<String> tagNamesGroupList = new ArrayList<String>();

		int listCounter = 0;
		double size = tagNamesList.size();
		double noOfIteration = size/128.0;
		// These diagnostics go to standard output, not to LOG.
		System.out.println("noOfIteration::"+noOfIteration);
		int count =	(int)Math.ceil(noOfIteration);
		System.out.println("final number of iterations ::"+count );
		StringBuffer nameSpaces	= null; 

		for(int i=1;i<=count;i++){
			if(listCounter < size){
				// Every chunk before the last takes exactly 128 names.
				if(i < count){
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
				nameSpaces	= null;
				}else{
					// the last chunk is a full one when size is a multiple of 128
					double lastChunk = (size%128.0 == 0) ? 128.0 : (size%128.0);
					// k runs while k <= lastChunk, so the last chunk takes exactly lastChunk
					// names.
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

			// A connect error's text has this prefix stripped, so the thrown message shows only
			// the cause.
			final String CONNECT_ERR_PREFIX = "java.net.ConnectException: ";

			InputParams params						= new InputParams(queryMap);
			ByteArrayOutputStream outputStream		= new ByteArrayOutputStream();
			QueryData data							= new QueryData(params, outputStream);
			// QueryEngine writes the XML response into outputStream, which is read back as text
			// and parsed.
			QueryEngine.run(server.getName(), data, user);
			String content							= outputStream.toString();

			Document doc = XMLHandler.createDocument(content);

			// Look for a fatal error node, and throw exception if found one.
			Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
			// A fatal error element in the response ends the call with an Exception carrying its
			// text. Nothing in the scan catches it, so it stops the dead-tag job.
			if (eError != null) {
				String errorText = XMLHandler.getNodeValue(eError);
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
				// The children of each rowset are read from index 1, skipping the first child.
				// Each later child is a row whose first child holds the tag name.
				for (int j = 1, n1 = rowset.getLength(); j < n1; j++) {

					NodeList rows = rowset.item(j).getChildNodes();
					if (rows != null) {
						String name   = rows.item(0).getTextContent();
						// A returned name is removed from tagMap, so after the loop the map holds
						// only the tags the server did not report.
						if(tagMap.containsKey(name)){
							tagMap.remove(name);
						}
						// Every row is counted, matched or not. The caller compares this count
						// with the 10000 row cap.
						rowsetCounter++;
					}
				}
			}

			// The count becomes the only key of the result map, for example "10000", with the
			// reduced tagMap as its value.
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
		// Pass-through to the DAO. No permission or change-list check is made here.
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
		// Pass-through state queries follow. Each delegates to the DAO with the same arguments.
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
			// Duplicate checks and the paste run inside one transaction. A validation or SQL error
			// rolls back the paste.
			trans.begin();
			if(!ETCDAO.isTagGroupDeleted(targetNameSpace)){

				ArrayList<Tag> duplicateTagsList = new ArrayList<Tag>();
				ArrayList<TagGroup>	duplicateTagGroupsList = new ArrayList<TagGroup>();

				if(mappedTagList!=null && mappedTagList.size() > 0){
					for(Tag tag : mappedTagList){
						try{
							// Clashes are detected by catching the DAO's validation exception. The
							// namespaces are used as given and are not rebased on targetNameSpace.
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
				// Nothing is written unless there are no clashes at all. Otherwise both lists are
				// trimmed in place to the clashing entries and false is returned.
				if(duplicateTagsList.size()==0 && duplicateTagGroupsList.size()==0){
					// pasteElements is called with isPaste false for mapping, whereas copy and cut
					// operations pass true.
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

			// The target group is resolved by namespace alone, with a null name, and write
			// permission is required on it.
			long targetId = ETCDAO.getTagGroupId(null, targetNameSpace);

			if (isAuthCheckRequired(targetId)) {
				if (!checkPermissionAtNode(targetId,"write")) {
					throw new ETCValidationException("PERMISSION_DENIED");
				}
			}			
			// Resolved names from the conflict list must be applied before pasteElements, because
			// they change the names and namespaces that are written.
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

		// Collects the PCo groups and tags that cannot be mapped as they are: names with
		// unsupported characters not yet handled in conflictingObjectList, clashes of resolved
		// names within the selection, and clashes with existing catalog children of groupId.
		// Resolved names already chosen in conflictingObjectList are copied onto the selection
		// first.
		List<Object> duplicateObjects = new ArrayList<Object>();

		if (pcoGroupList != null && pcoGroupList.size() > 0) {

			for(PCoGroup pcoGroup : pcoGroupList){ //framing the resolved names

				if(pcoGroup.getName().contains("/") || pcoGroup.getName().contains("[") 
						|| pcoGroup.getName().contains("]") || pcoGroup.getName().contains("->") 
						||pcoGroup.getName().contains(",") || pcoGroup.getName().contains(" ")){
					// An invalid name already present in conflictingObjectList, compared by name
					// ignoring case, counts as handled and is not reported again.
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

				// findObjectByName matches on the original name, ignoring case. The match supplies
				// the resolved name the user chose earlier.
				PCoGroup group = (PCoGroup)findObjectByName(conflictingObjectList,pcoGroup);

				if(group!=null){
					pcoGroup.setResolvedName(group.getResolvedName());
				}
			}
			// The clash checks run only after all resolved names are copied, so groups are
			// compared by their final names.
			getPCoGroupConflicts(pcoGroupList, duplicateObjects);
			getPICConflictsForGroup(pcoGroupList, duplicateObjects,groupId);

		}

		if (pcoTagList != null && pcoTagList.size() > 0) {

			for(PCoTag pcoTag : pcoTagList){

				// Tags go through the same three steps as groups, using the tag variants of each
				// helper.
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

	/**
	 * Applies the resolved names of the conflicting PCo groups and tags to the
	 * mapped tag groups and tags, and updates the namespaces below them.
	 * 
	 * @param mappedTagList
	 * @param mappedTagGroupList
	 * @param conflictingObjectsList
	 * @param nameSpace
	 */
	@SuppressWarnings("unused")
	private static void resolveNamespacesForPCo(ArrayList<Tag> mappedTagList, ArrayList<TagGroup> mappedTagGroupList,
			List<Object> conflictingObjectsList, String nameSpace) {
		if (conflictingObjectsList != null) {
			for (Object pco : conflictingObjectsList) {
				if (pco instanceof PCoGroup) {
					PCoGroup pcoGroup = (PCoGroup) pco;
					if (mappedTagGroupList != null) {
						for (TagGroup tagGroup : mappedTagGroupList) {
							String myPattern = null;
							// A mapped group whose namespace equals the conflicting group's takes
							// the resolved name, and its namespace becomes the parent path plus
							// that name. Example: "/T/Src" resolved as "Src2" becomes "/T/Src2".
							if (tagGroup.getNamespace().equalsIgnoreCase(pcoGroup.getNamespace())) {
								tagGroup.setName(pcoGroup.getResolvedName());
								nameSpace = pcoGroup.getNamespace().substring(0,
										pcoGroup.getNamespace().lastIndexOf(pcoGroup.getName()) - 1);
								tagGroup.setNamespace(nameSpace + "/" + pcoGroup.getResolvedName());
								myPattern = pcoGroup.getNamespace();
							}
							// check for the subgroups now.
							if (myPattern != null) {
								// This loop starts at index 1, so the first list entry is not
								// rewritten here. replaceFirst treats myPattern as a regular
								// expression.
								for (int i = 1; i < mappedTagGroupList.size(); i++) {
									String namespace = mappedTagGroupList.get(i).getNamespace().replaceFirst(myPattern,
											nameSpace + "/" + pcoGroup.getResolvedName());
									updateConflictedGroupNamespace(conflictingObjectsList, mappedTagGroupList.get(i),
											namespace);
									mappedTagGroupList.get(i).setNamespace(namespace);
								}
								// Tags under the renamed group get the same prefix rewrite.
								// Matching conflict entries get the new path too, so later
								// iterations compare against current namespaces.
								for (Tag tag : mappedTagList) {
									String namespace = tag.getNamespace().replaceFirst(myPattern,
											nameSpace + "/" + pcoGroup.getResolvedName());
									updateConflictedTagNamespace(conflictingObjectsList, tag, namespace);
									tag.setNamespace(namespace);
								}
							}
						}
					}
				} else if (pco instanceof PCoTag) {
					PCoTag pcoTag = (PCoTag) pco;
					if (mappedTagList != null) {
						for (Tag tag : mappedTagList) {
							// A conflicting PCo tag renames the mapped tag with the same namespace
							// and keeps its parent path.
							if (pcoTag.getNamespace().equalsIgnoreCase(tag.getNamespace())) {
								tag.setName(pcoTag.getResolvedName());
								nameSpace = pcoTag.getNamespace().substring(0,
										pcoTag.getNamespace().lastIndexOf(pcoTag.getName()) - 1);
								tag.setNamespace(nameSpace + "/" + pcoTag.getResolvedName());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Sets the updated namespace on the conflicting PCo groups that have the
	 * namespace of the given tag group.
	 * 
	 * @param conflictingObjectsList
	 * @param tagGroup
	 * @param updatedNameSpace
	 */
	private static void updateConflictedGroupNamespace(List<Object> conflictingObjectsList, TagGroup tagGroup,
			String updatedNameSpace) {
		// Namespace comparison ignores case, and every matching PCo group is updated.
		for (Object pco : conflictingObjectsList) {
			if (pco instanceof PCoGroup) {
				PCoGroup pcoGroupObject = (PCoGroup) pco;
				if (tagGroup.getNamespace().equalsIgnoreCase(pcoGroupObject.getNamespace())) {
					pcoGroupObject.setNamespace(updatedNameSpace);
				}
			}
		}
	}

	/**
	 * Sets the updated namespace on the conflicting PCo tags that have the
	 * namespace of the given tag.
	 * 
	 * @param conflictingObjectsList
	 * @param tag
	 * @param updatedNameSpace
	 */
	private static void updateConflictedTagNamespace(List<Object> conflictingObjectsList, Tag tag,
			String updatedNameSpace) {
		// Namespace comparison ignores case, and every matching PCo tag is updated.
		for (Object pco : conflictingObjectsList) {
			if (pco instanceof PCoTag) {
				PCoTag pcoTagObject = (PCoTag) pco;
				if (tag.getNamespace().equalsIgnoreCase(pcoTagObject.getNamespace())) {
					pcoTagObject.setNamespace(updatedNameSpace);
				}
			}
		}
	}

	/**
	 * Copies the resolved names of the conflicting PCo groups and tags to the
	 * PCo groups and tags with the same name.
	 * 
	 * @param pcoTagList
	 * @param pcoGroupList
	 * @param conflictingObjectsList
	 * @param nameSpace
	 */
	public static void resolveNamespacesForPIC(List<PCoTag> pcoTagList, List<PCoGroup> pcoGroupList,
			List<Object> conflictingObjectsList, String nameSpace) {
		// Names are compared ignoring case. The nameSpace argument is not read.
		if (conflictingObjectsList != null) {
			for (Object pco : conflictingObjectsList) {
				if (pco instanceof PCoGroup) {
					PCoGroup conflictedPcoGroupObject = (PCoGroup) pco;
					for (int i = 0; i < pcoGroupList.size(); i++) {
						PCoGroup pcoGroup = pcoGroupList.get(i);
						if (conflictedPcoGroupObject.getName().equalsIgnoreCase(pcoGroup.getName())) {
							pcoGroup.setResolvedName(conflictedPcoGroupObject.getResolvedName());
						}
					}
				} else if (pco instanceof PCoTag) {
					PCoTag pcoTag = null;
					PCoTag resolvedPcoTag = (PCoTag) pco;
					for (int i = 0; i < pcoTagList.size(); i++) {
						pcoTag = pcoTagList.get(i);
						if (resolvedPcoTag.getName().equalsIgnoreCase(pcoTag.getName())) {
							pcoTag.setResolvedName(resolvedPcoTag.getResolvedName());
						}
					}
				}
			}
		}
	}

	/**
	 * 
	 * @param pcoList
	 * @param pcoObject
	 * @return the object of the same type and name from pcoList, or null if
	 *         there is none
	 */
	private static Object findObjectByName(List<Object> pcoList, Object pcoObject) {
		// Only entries of the same class are compared, and the first name match, ignoring case, is
		// returned.
		if (pcoList != null) {
			if (pcoObject instanceof PCoGroup) {
				PCoGroup pcoGroupObject = (PCoGroup) pcoObject;
				for (Object object : pcoList) {
					if (object instanceof PCoGroup) {
						PCoGroup conflictedPCoGroupObject = (PCoGroup) object;
						if (conflictedPCoGroupObject.getName().equalsIgnoreCase(pcoGroupObject.getName())) {
							return conflictedPCoGroupObject;
						}
					}
				}
			} else if (pcoObject instanceof PCoTag) {
				PCoTag pcoTagObject = (PCoTag) pcoObject;
				for (Object object : pcoList) {
					if (object instanceof PCoTag) {
						PCoTag conflictedPCoTagObject = (PCoTag) object;
						if (conflictedPCoTagObject.getName().equalsIgnoreCase(pcoTagObject.getName())) {
							return conflictedPCoTagObject;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Adds the selected PCo groups with the same resolved name and namespace to
	 * the conflicting objects list.
	 * 
	 * @param selectedPCoGroupList
	 * @param conflictingObjectsList
	 */
	@SuppressWarnings("unused")
	private static void getPCoGroupConflicts(List<PCoGroup> selectedPCoGroupList, List<Object> conflictingObjectsList) {
		for (int i = 0; i < selectedPCoGroupList.size(); i++) {
			boolean isNameConflict = false;
			PCoGroup currentPCoGroup = selectedPCoGroupList.get(i);
			// Each pair is compared once (j > i). When two entries share resolved name and
			// namespace, the later one is added. The current one then matches it in isGroupPresent
			// and is not added again, so each clash appears once in the list.
			for (int j = i + 1; j < selectedPCoGroupList.size(); j++) {
				PCoGroup iteratorNamePcoGroup = selectedPCoGroupList.get(j);
				if (currentPCoGroup.getResolvedName().equalsIgnoreCase(iteratorNamePcoGroup.getResolvedName())
						&& currentPCoGroup.getNamespace().equalsIgnoreCase(iteratorNamePcoGroup.getNamespace())) {
					if (currentPCoGroup.getNamespace().equalsIgnoreCase(iteratorNamePcoGroup.getNamespace())
							&& !isGroupPresent(conflictingObjectsList, iteratorNamePcoGroup)) {
						conflictingObjectsList.add(iteratorNamePcoGroup);
						isNameConflict = true;
					}
				}
			}
			if (isNameConflict && !isGroupPresent(conflictingObjectsList, currentPCoGroup)) {
				conflictingObjectsList.add(currentPCoGroup);
			}
		}
	}

	/**
	 * Adds the selected PCo tags with the same resolved name and namespace to
	 * the conflicting objects list.
	 * 
	 * @param selectedPCoTagList
	 * @param conflictingObjectsList
	 */
	@SuppressWarnings("unused")
	private static void getPCoTagConflicts(List<PCoTag> selectedPCoTagList, List<Object> conflictingObjectsList) {
		for (int i = 0; i < selectedPCoTagList.size(); i++) {
			boolean isNameConflict = false;
			PCoTag currentPCoTag = selectedPCoTagList.get(i);
			// Same pairing rule as for groups: the later tag of a clashing pair is added, and the
			// earlier one counts as already present.
			for (int j = i + 1; j < selectedPCoTagList.size(); j++) {
				PCoTag iteratorNamePcoTag = selectedPCoTagList.get(j);
				if (currentPCoTag.getResolvedName().equalsIgnoreCase(iteratorNamePcoTag.getResolvedName())
						&& currentPCoTag.getNamespace().equalsIgnoreCase(iteratorNamePcoTag.getNamespace())) {
					if (currentPCoTag.getNamespace().equalsIgnoreCase(iteratorNamePcoTag.getNamespace())
							&& !isTagPresent(conflictingObjectsList, iteratorNamePcoTag)) {
						conflictingObjectsList.add(iteratorNamePcoTag);
						isNameConflict = true;
					}
				}
			}
			if (isNameConflict && !isTagPresent(conflictingObjectsList, currentPCoTag)) {
				conflictingObjectsList.add(currentPCoTag);
			}
		}
	}

	/**
	 * 
	 * @param pcoGroupList
	 * @param conflictingObjectsList
	 * @param parentId
	 * @throws SQLException
	 */
	private static void getPICConflictsForGroup(List<PCoGroup> pcoGroupList, List<Object> conflictingObjectsList,
			long parentId) throws SQLException {
		// Compares each selected PCo group with every existing child group of parentId. Same
		// resolved name and same parent path, meaning the text before the last slash, count as a
		// clash. The catalog group and the PCo group are then each added once.
		List<TagGroup> childTagGroups = searchTagGroupsForCatalogNode(parentId);
		if (childTagGroups != null) {
			for (int i = 0; i < childTagGroups.size(); i++) {
				for (PCoGroup selectedPCoGroup : pcoGroupList) {
					// Example: "/T/Src" has the parent path "/T".
					String selectedGroupParent = selectedPCoGroup.getNamespace().substring(0,
							selectedPCoGroup.getNamespace().lastIndexOf("/"));
					String catalogGroupParent = childTagGroups.get(i).getNamespace().substring(0,
							childTagGroups.get(i).getNamespace().lastIndexOf("/"));
					// if the resolved name matches the catalog group name and the parent
					// namespaces are the same then there is a conflict
					if ((selectedPCoGroup.getResolvedName().equalsIgnoreCase(childTagGroups.get(i).getName()))
							&& (selectedGroupParent.equalsIgnoreCase(catalogGroupParent))) {
						if (!isPICObjectPresent(conflictingObjectsList, childTagGroups.get(i).getName(), true)) {
							conflictingObjectsList.add(childTagGroups.get(i));
						}
						if (!isGroupPresent(conflictingObjectsList, selectedPCoGroup)) {
							conflictingObjectsList.add(selectedPCoGroup);
						}
					}
				}
			}
		}
	}

	/**
	 * 
	 * @param pcoTagList
	 * @param conflictingObjectsList
	 * @param parentId
	 * @throws Exception
	 */
	private static void getPICConflictsForTag(List<PCoTag> pcoTagList, List<Object> conflictingObjectsList,
			long parentId) throws Exception {
		// Tag counterpart of getPICConflictsForGroup, comparing resolved tag names with existing
		// child tags of parentId under the same parent path.
		List<Tag> childTags = searchTagsForCatalogNode(parentId);
		if (childTags != null) {
			for (int i = 0; i < childTags.size(); i++) {
				for (PCoTag pcoTag : pcoTagList) {
					String pcoTagParentName = pcoTag.getNamespace().substring(0,
							pcoTag.getNamespace().lastIndexOf("/"));
					String tagParentName = childTags.get(i).getNamespace().substring(0,
							childTags.get(i).getNamespace().lastIndexOf("/"));
					if (pcoTag.getResolvedName().equalsIgnoreCase(childTags.get(i).getName())
							&& pcoTagParentName.equalsIgnoreCase(tagParentName)) {
						if (!isPICObjectPresent(conflictingObjectsList, childTags.get(i).getName(), false)) {
							conflictingObjectsList.add(childTags.get(i));
						}
						if (!isTagPresent(conflictingObjectsList, pcoTag)) {
							conflictingObjectsList.add(pcoTag);
						}
					}

				}

			}
		}
	}

	/**
	 * 
	 * @param conflictingObjectsList
	 * @param pcoGroup
	 * @return Returns true if a PCo group with the resolved name and namespace of
	 *         pcoGroup is present in the conflictingObjectsList. Otherwise,
	 *         returns false.
	 */
	private static boolean isGroupPresent(List<Object> conflictingObjectsList, PCoGroup pcoGroup) {
		// Comparison uses resolved name and namespace, both ignoring case. Two PCo groups with
		// different original names but the same resolved name therefore count as present.
		for (Object object : conflictingObjectsList) {
			if (object instanceof PCoGroup) {
				PCoGroup conflictedERPObject = (PCoGroup) object;
				if (conflictedERPObject.getResolvedName().equalsIgnoreCase(pcoGroup.getResolvedName())
						&& conflictedERPObject.getNamespace().equalsIgnoreCase(pcoGroup.getNamespace())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 
	 * @param conflictingObjectsList
	 * @param pcoTag
	 * @return Returns true if a PCo tag with the resolved name and namespace of
	 *         pcoTag is present in the conflictingObjectsList. Otherwise,
	 *         returns false.
	 */
	private static boolean isTagPresent(List<Object> conflictingObjectsList, PCoTag pcoTag) {
		for (Object object : conflictingObjectsList) {
			if (object instanceof PCoTag) {
				PCoTag conflictedERPObject = (PCoTag) object;
				if (conflictedERPObject.getResolvedName().equalsIgnoreCase(pcoTag.getResolvedName())
						&& conflictedERPObject.getNamespace().equalsIgnoreCase(pcoTag.getNamespace())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 
	 * @param conflictingObjectsList
	 * @param name
	 * @param isGroup
	 * @return Returns true if the specified name is present in the
	 *         conflictingObjectsList. Otherwise, returns false.
	 */
	private static boolean isPICObjectPresent(List<Object> conflictingObjectsList, String name, boolean isGroup) {
		// A PCo entry matches only while its resolved name is still empty. A catalog TagGroup or
		// Tag matches by name alone, ignoring case.
		for (Object pco : conflictingObjectsList) {
			if (isGroup) {
				if (pco instanceof PCoGroup) {
					PCoGroup pcoGroupObject = (PCoGroup) pco;
					if (pcoGroupObject.getName().equalsIgnoreCase(name)
							&& pcoGroupObject.getResolvedName().equalsIgnoreCase("")) {
						return true;
					}
				} else if (pco instanceof TagGroup) {
					TagGroup tagGroupObject = (TagGroup) pco;
					if (tagGroupObject.getName().equalsIgnoreCase(name)) {
						return true;
					}
				}
			} else {
				if (pco instanceof PCoTag) {
					PCoTag pcoTagObject = (PCoTag) pco;
					if (pcoTagObject.getName().equalsIgnoreCase(name)
							&& pcoTagObject.getResolvedName().equalsIgnoreCase("")) {
						return true;
					}
				} else if (pco instanceof Tag) {
					Tag tagObject = (Tag) pco;
					if (tagObject.getName().equalsIgnoreCase(name)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Method used to mark the child elements of tag Group..
	 * 
	 * @param String
	 *            selectedTagGrpNameSpace
	 * @param String
	 *            userName
	 * @return boolean success/failure in marking the tag
	 * @throws SQLException
	 * @throws ETCValidationException
	 */
	public static boolean markChildElementsForDelete(String selectedTagGrpNameSpace, String userName)
			throws SQLException, ETCValidationException {
		try {
			// The group is resolved by namespace, and delete permission is required on it.
			long id = ETCDAO.getTagGroupId(null, selectedTagGrpNameSpace);
			if (isAuthCheckRequired(id) && !checkPermissionAtNode(id, "delete")) {
				throw new ETCValidationException("PERMISSION_DENIED");
			}
			// The DAO marks the children in the user's default change list. It is told whether
			// permission filtering applies.
			return ETCDAO.markChildElementsForDelete(selectedTagGrpNameSpace, userName,
					ETCChangeListManager.getDefaultChangeList(userName).getChangeListId(), isAuthCheckRequired(id));
		} catch (ServiceLocatorException ex) {
			LOG.error("Exception occurred while checking permissions for delete operation", ex);
			throw new SQLException(ex);
		} catch (Exception ex) {
			LOG.error("Exception occurred while checking permissions for delete operation", ex);
			// Other failures, the permission denial included, are rethrown as new
			// ETCValidationExceptions that keep only the message.
			throw new ETCValidationException(ex.getLocalizedMessage());
		}
	}

	/**
	 * Method used to paste the tagList and the tagGroupList related elements..
	 * 
	 * @param ArrayList<Tag>      tagList
	 * @param ArrayList<TagGroup> tagGroupList
	 * @param boolean             isPaste
	 * @param String              username
	 * @return boolean success/failure in pasting the tag
	 * @throws SQLException
	 * @throws ETCValidationException
	 */
	public static boolean pasteElements(ArrayList<Tag> tagList, ArrayList<TagGroup> tagGroupList, boolean isPaste,
			String username) throws SQLException, ETCValidationException {
		String targetNameSpace = null;
		if (tagGroupList != null && tagGroupList.size() > 0) {
			// The open change list check uses the getNamespaceOnly value of the first group. With
			// no groups, no such check is made here.
			targetNameSpace = tagGroupList.get(0).getNamespaceOnly();
			String nameSpaceOfStratNodeofHierarchy =  namespaceOfStartNodeOfHierarchy(targetNameSpace);
			 if (nameSpaceOfStratNodeofHierarchy != null && isHierarchynodesAreinOpenChangeList(nameSpaceOfStratNodeofHierarchy)) {
				throw new ETCValidationException("XMSG_NODES_IN_OPENCL",nameSpaceOfStratNodeofHierarchy);
			}
		}
		// true is only the initial value; the DAO's result replaces it.
		boolean isPasteSuccessful = true;
		try {
			isPasteSuccessful = ETCDAO.pasteElements(tagList, tagGroupList, isPaste, username);
		} catch (SQLException e) {
			LOG.error("Exception occurred in pasteElements", e);
			throw e;
		}
		return isPasteSuccessful;
	}

	/**
	 * Copies the tags and group subtrees under targetNameSpace like paste, then marks the
	 * originals for delete, all in one transaction. No duplicate check is made. True is returned
	 * even when the target is marked for delete and nothing moves.
	 */
	public static boolean cutAndPaste(ArrayList<String> tagNameSpaceList, ArrayList<String> tagGroupNameSpaceList,
			String targetNameSpace, String username, ChangeList associatedChangeListObj)
			throws SQLException, ETCValidationException {
		boolean cutPasteResult = false;
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			String nameSpaceOfStratNodeofHierarchy =  namespaceOfStartNodeOfHierarchy(targetNameSpace);
			 if (nameSpaceOfStratNodeofHierarchy != null && isHierarchynodesAreinOpenChangeList(nameSpaceOfStratNodeofHierarchy)) {
				throw new ETCValidationException("XMSG_NODES_IN_OPENCL",nameSpaceOfStratNodeofHierarchy);
			}
			if (!ETCDAO.isTagGroupDeleted(targetNameSpace)) {
				ArrayList<Tag> tagsList = new ArrayList<>();
				ArrayList<TagGroup> tagGroupList = new ArrayList<>();
				ArrayList<Tag> deletedTagsList = new ArrayList<>();
				ArrayList<TagGroup> deletedTagGroupsList = new ArrayList<>();
				for (String tagNameSpace : tagNameSpaceList) {
					Tag tag = ETCDAO.getTagDetails(tagNameSpace);
					// preparing the object use in marking the deleted tag(s) and tag group(s)
					Tag deletedTag = new Tag();
					// Only the id and change list are needed to mark the original. The loaded tag
					// itself is rebased and written as the copy.
					deletedTag.setId(tag.getId());
					deletedTag.setChangeListObj(associatedChangeListObj);
					deletedTagsList.add(deletedTag);
					String finalNameSpace = targetNameSpace
							+ tag.getNamespace().substring(tag.getNamespace().lastIndexOf("/"));
					tag.setNamespace(finalNameSpace);
					finalNameSpace = null;
					tag.setPreviousDesc(tag.getDescription());
					tag.setChangeListObj(associatedChangeListObj);
					tagsList.add(tag);
				}
				for (String tagGroupNameSpace : tagGroupNameSpaceList) {
					TagGroup selectedtagGroup = ETCDAO.getTagGroupDetails(tagGroupNameSpace);
					selectedtagGroup.setChangeListObj(associatedChangeListObj);
					// The original group goes into the delete list, and markForDelete expands it
					// to its children again.
					deletedTagGroupsList.add(selectedtagGroup);
					String nameSpace = selectedtagGroup.getNamespace();
					String SourceName = selectedtagGroup.getName();
					ArrayList<TagGroup> copiedTagGroups = ETCDAO.getTagGroupsList(nameSpace, true);
					String finalNameSpace = null;
					for (TagGroup tagGroup : copiedTagGroups) {
						finalNameSpace = targetNameSpace + "/"
								+ tagGroup.getNamespace().substring(tagGroup.getNamespace().indexOf(SourceName));
						tagGroup.setNamespace(finalNameSpace);
						tagGroup.setPreviousDesc(tagGroup.getDescription());
						tagGroup.setChangeListObj(associatedChangeListObj);
						finalNameSpace = null;
						tagGroupList.add(tagGroup);
					}
					ArrayList<Tag> copiedTags = ETCDAO.getTagsList(nameSpace, true);
					for (Tag tag : copiedTags) {
						finalNameSpace = targetNameSpace + "/"
								+ tag.getNamespace().substring(tag.getNamespace().indexOf(SourceName));
						tag.setNamespace(finalNameSpace);

						finalNameSpace = null;
						tag.setPreviousDesc(tag.getDescription());
						tag.setChangeListObj(associatedChangeListObj);
						tagsList.add(tag);
					}
				}
				// Copies are written before the originals are marked. markForDelete creates and
				// begins its own JTAHandler while this one is open.
				pasteElements(tagsList, tagGroupList, true, username);
				markForDelete(deletedTagsList, deletedTagGroupsList, username);
			}
			cutPasteResult = true;
			trans.commit();
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (ETCValidationException ex) {
			LOG.error("ETCValidationException occurred in cutAndPaste");
			trans.rollback();
			throw ex;
		} catch (SQLException e) {
			trans.rollback();
			LOG.error("SQLException occurred in cutAndPaste", e);
			throw e;
		}

		return cutPasteResult;
	}

	/**
	 * This method responsible for providing a list of installed PCo which are
	 * tag source.
	 * 
	 * @return a list of Server of connector type PCO and active.
	 * @throws ETCValidationException
	 */
	public static List<Server> fetchServers() throws ETCValidationException {
		// Returns only enabled servers whose connector type is "PCo", ignoring case. Any failure,
		// a null connector type included, becomes an ETCValidationException.
		List<Server> serverList = new ArrayList<Server>();
		List<Server> tagServerList = new ArrayList<Server>();
		try {
			serverList = ServerManager.list();
			//Filter the servers with Enabled and type PCO
			for(Server server : serverList) {
				if(server.isEnabled() && server.getConnectorType().equalsIgnoreCase("PCo")) {
					tagServerList.add(server);
				}
			}
		} catch (Exception e) {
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
			// Delegates the historian group browse to ETCSearchListPopulator. The three methods
			// that follow delegate in the same way.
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
		// Same clash test as paste step 2, but with no writes. It returns true and trims both
		// lists in place to the clashing entries, or returns false and leaves both lists
		// unchanged.
		boolean duplicateExist=false;

		ArrayList<String> duplicateTagNameSpaceList = new ArrayList<String>();

		ArrayList<String> duplicateTagGroupNameSpaceList = new ArrayList<String>();

		try {

			for (String  tagNameSpace: tagNameSpaceList) {

				try{
					// The DAO throws when the rebased path is taken, and the catch records the
					// source namespace.
					ETCDAO.isTagDuplicate(targetNameSpace+tagNameSpace.substring(tagNameSpace.lastIndexOf("/")));
				}catch (ETCValidationException e){
					duplicateTagNameSpaceList.add(tagNameSpace);
				}

			}


			for (String  tagGroupNameSpace: tagGroupNameSpaceList) {

				try{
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
			// Every stored property starts out as deleted, and each one the new set still contains
			// is taken back off that list.
			deletedProperties.addAll(tagProperties);
			Iterator<? extends Property> propertyIter = propertySet.getPropertiesList().iterator();
			while (propertyIter.hasNext()) {
				Property newProp = propertyIter.next();
				boolean isOldProp = false;
				for (CatalogObjectProperty oldProp : tagProperties) {
					// An old property matches when name (case-sensitive), set id and type are the
					// same. A changed type counts as one delete and one add. Example: stored
					// {a:String, b:Int} and new {a:String, b:String, c:Int} delete b:Int and add
					// b:String and c:Int.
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
			// The set passed to the DAO holds only the new properties, flagged synchronized.
			// Deletions are passed separately.
			CatalogObjectPropertySet tagPropertySet = new CatalogObjectPropertySet();
			tagPropertySet.setSetid(propertySet.getSetid());
			tagPropertySet.setSynchronized(true);
			for (Property property : newProperties) {
				CatalogObjectProperty tagProperty = new CatalogObjectProperty();
				tagProperty.setSetid(propertySet.getSetid());
				tagProperty.setName(property.getName());
				tagProperty.setValue(property.getValue());
				tagProperty.setType(property.getType());
				// Properties added here are always of the standard type, not custom.
				tagProperty.setPropType(ETCTagPropertyType.STANDARD.getValue());
				tagPropertySet.getPropertiesList().add(tagProperty);
			}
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
			// Same diff as updateTagPropertySet, applied to the group's stored properties of this
			// set.
			deletedProperties.addAll(groupProperties);
			Iterator<? extends Property> propertyIter = propertySet.getPropertiesList().iterator();
			while (propertyIter.hasNext()) {
				Property newProp = propertyIter.next();
				boolean isOldProp = false;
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
			// The extra false flags are passed for this plain property-set update.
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
		// Pass-through writes of sync flags follow. Callers set the flag on the object before
		// calling.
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
			// The permission-checked reader is used, so a denial becomes a SQLException before any
			// change.
			List<CatalogObjectPropertySet> tagPropertySets = getPropertySetsForTag(tagId);
			toBeDisassociatedPS.addAll(tagPropertySets);
			Iterator<PropertySet> propertySetIter = category.getPropertySets().iterator();
			while (propertySetIter.hasNext()) {
				PropertySet newProp = propertySetIter.next();
				boolean existingProp = false;
				for (CatalogObjectPropertySet oldProp : tagPropertySets) {
					// A tag set with the same name (case-sensitive) as a category set is kept. If
					// it is already linked to a category (id > 0) it is no longer dissociated;
					// otherwise it is queued to be linked to this category.
					if (oldProp.getName().equals(newProp.getName())) {
						existingProp = true;
						if (oldProp.getAssociatedCategoryId() > 0) {
							toBeDisassociatedPS.remove(oldProp);
						} else {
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
				// Example: category {P1, P2}; tag sets P1 (category 5), P3 (category 5), P4
				// (category -1). P1 is kept, P2 is inserted, P3 is dissociated and P4 stays
				// untouched.
				if (oldProp.getName().equalsIgnoreCase("SAP_PCo Metadata")
						|| ((CatalogObjectPropertySet) oldProp).getAssociatedCategoryId() < 0) {
					toBeDisassociatedPS.remove(oldProp);
				}
			}
			for (PropertySet tagPropSet : toBeDisassociatedPS) {
				// Category id -1 removes the set's link to any category, leaving the set on the
				// tag.
				ETCDAO.updateCategoryForPropertySet(tagId, tagPropSet.getSetid(), true, -1);
			}
			for (PropertySet tagPropSet : toBeAssociatedPS) {
				ETCDAO.updateCategoryForPropertySet(tagId, tagPropSet.getSetid(), true, category.getId());
			}
			// New sets are inserted linked to this category and filled from the master definition
			// with their default values.
			for (PropertySet propSet : newPropertySets) {
				CatalogObjectPropertySet tagPropertySet = new CatalogObjectPropertySet();
				tagPropertySet.setSetid(propSet.getSetid());
				tagPropertySet.setSynchronized(true);
				tagPropertySet.setAssociatedCategoryId(category.getId());
				ETCDAO.insertTagPropSet(tagId, tagPropertySet);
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
				// The trailing true is passed for a newly inserted set, while updateTagPropertySet
				// passes false.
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

		// The diff below is computed before the transaction begins; only the writes run inside it.
		propertySetsAssociatedWithCategory = category.getPropertySets();																			// assigning sets of the category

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

				// Names are compared ignoring case here, while the tag variant compares them
				// case-sensitively.
				if(categorySet.getName().equalsIgnoreCase(groupSet.getName())){
					isExistingPropertySet = true;
					// True whenever the stored category id differs from this category's id,
					// including when it is -1.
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
				// When the category's copy of the set carries no properties, they are loaded from
				// the master definition by set id.
				if (groupPropertySet.getPropertiesList().isEmpty()) {
					List<Property> tagGroupProperties = PropertySetManager.getProperties(groupPropertySet.getSetid());

					for (Property property : tagGroupProperties) {
						CatalogObjectProperty tgProperty = new CatalogObjectProperty(property);
						tgProperty.setPropType(ETCTagPropertyType.STANDARD.getValue());
						groupPropertySet.getPropertiesList().add(tgProperty);
					}
				}
				// retainPropertyValue is passed to the DAO only for these newly added sets.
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
		// Answers true when the DAO signals a lock by throwing ETCValidationException. Any other
		// result gives false.
		boolean isTagGrpLocked = false;
		try {
			ETCDAO.isTagGroupLocked(tagGroupId, userName);
		} catch (ETCValidationException ex) {
			isTagGrpLocked = true;
		}
		return isTagGrpLocked;
	}

	/**
	 * Pass-through queries and writes follow; none of them makes a permission check.
	 */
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
		// Releases a group or a tag through the DAO. Any non-SQL failure becomes a SQLException
		// carrying the message.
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
		// Permission filtering is skipped only for super admins. The result is sorted in place by
		// tag name.
		boolean authCheckReq = !isPIMSuperAdmin();
		ArrayList<Tag> tagList = ETCDAO.searchTags(filter, authCheckReq);
		Collections.sort(tagList, Tag.TAG_NAME_COMPARATOR);
		return tagList;
	}

	public static ArrayList<TagGroup> searchTagGroups(GroupSearchFilter filter) throws SQLException, ETCValidationException {
		// Same rule for groups, sorted by group name.
		boolean authCheckReq = !isPIMSuperAdmin();
		ArrayList<TagGroup> tagGroupList = ETCDAO.searchTagGroups(filter, authCheckReq);

		Collections.sort(tagGroupList,TagGroup.TAG_GROUP_NAME_COMPARATOR);
		return tagGroupList;
	}

	/**
	 * Answers false when the query fails, because the SQL error is only logged. Callers then
	 * continue as if no node were in an open change list.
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
	 * Returns the namespace cut before its second slash, or the whole namespace when it has at
	 * most one slash. "Root", in any case, gives null. Examples: "/Plant/Area/Line" gives
	 * "/Plant", "Plant/Area" has one slash and is returned whole, and "/Plant" is returned as is.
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
					String nameSpaceOfStartNodeOfHierarchy = nameSpace.substring(0, index);
					return nameSpaceOfStartNodeOfHierarchy;
				}
		}
		return null;
	}

	/**
	 * With neither name nor namespace, lists the top-level groups (parent -1) without filtering.
	 * Otherwise it resolves the group id, rejects an unknown group with INVALID_GROUP_NAME, checks
	 * read permission and lists the permitted child groups.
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
		// Resolves the group by name and namespace, rejects an unknown one, checks read permission
		// and returns the permitted tags directly under it.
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
		// Delegates to the overload below, with authorization checks on unless the user is a super
		// admin.
		boolean authCheckReq = !isPIMSuperAdmin();
		return ETCManager.getTagGroupDetails(tagGroupName,tagGroupNamespace, authCheckReq);
	}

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
			// With checks on, read permission on the group is required before the search runs.
			if (authCheckReq) {
				long tagGroupId = ETCDAO.getTagGroupId(tagGroupName, tagGroupNamespace);
				if (!(checkPermissionAtNode(tagGroupId, "read")))
					throw new ETCValidationException("PERMISSION_DENIED");
			}
		} catch (ServiceLocatorException e) {
			throw new ETCValidationException(e);
		}
		List<TagGroup> tagGroupList = ETCDAO.searchTagGroups(filter, authCheckReq);
		// The first search match is returned, or null when nothing matches.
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
		// Delegates to the overload below, with checks on for everyone but super admins.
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
				// With checks on, read permission is required on the tag's parent group, resolved
				// from name and namespace.
				long tagGroupId = ETCDAO.getTagGroupIdForTag(tagName,tagNamespace);
				if (!(checkPermissionAtNode(tagGroupId, "read")))
					throw new ETCValidationException("PERMISSION_DENIED");
			}
		} catch (ServiceLocatorException e) {
			throw new ETCValidationException(e);
		}
		List<Tag> tagList = ETCDAO.searchTags(filter, authCheckReq);
		// The first matching tag is returned, or null when none matches.
		if(tagList != null && !tagList.isEmpty()) {
			returnTag = tagList.get(0);
		}
		return returnTag;
	}

	/**
	 * The namespace may identify a tag, a group or both. The tag's values come first in the
	 * result, then the group's, each after a read check on the tag's parent or on the group
	 * itself. An unknown namespace gives an empty list.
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
	 * Returns the DAO's answer, or true when it throws ETCValidationException.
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
		// Pass-through queries and writes on reset and sync state follow; they make no permission
		// checks.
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
	 * Renames a tag by marking the current tag for delete and pasting a copy with the new name
	 * under the same parent. It first checks write permission on the parent and the forbidden
	 * characters. It returns false when the tag cannot be loaded or is not marked.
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
			// The caller's change list is set on the loaded tag, so the delete marking is recorded
			// in it.
			currentTag.setChangeListObj(tag.getChangeListObj());
			markedForDelete = markForDelete(new ArrayList<Tag>(Arrays.asList(currentTag)), null,
					username);
			if (markedForDelete) {
				currentTag.setName(tag.getName());
				// The new namespace keeps everything up to the last slash: "/A/B/old" renamed to
				// "new" becomes "/A/B/new".
				currentTag.setNamespace(currentTag.getNamespace().substring(0,
						currentTag.getNamespace().lastIndexOf("/"))
						+ "/" + tag.getName());
				// ETCDAO.pasteElements is called directly, so the open change list check in
				// ETCManager.pasteElements does not run here.
				success = ETCDAO.pasteElements(new ArrayList<Tag>(Arrays.asList(currentTag)),
						null, true, username);
			}
		}
		return success;
	}

	/**
	 * Renames a group by marking it and everything listed under it for delete, then pasting copies
	 * under the new name. Checks come first: write permission on the group, forbidden characters,
	 * and open change lists in its hierarchy.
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
		// Loaded without full details for the checks. The child listings below reload it with full
		// details.
		TagGroup tagGroup = ETCDAO.getTagGroupDetails(group.getId(), false);
		if(tagGroup != null){
			String nameSpaceOfStratNodeofHierarchy = namespaceOfStartNodeOfHierarchy(tagGroup.getNamespace());
			if(nameSpaceOfStratNodeofHierarchy != null && isHierarchynodesAreinOpenChangeList(nameSpaceOfStratNodeofHierarchy)){
				throw new ETCValidationException("XMSG_NODES_IN_OPENCL", nameSpaceOfStratNodeofHierarchy);
			}
		}
		if(tagGroup != null){
			String originalNamespace = tagGroup.getNamespace();
			// Example: "/A/Old" renamed to "New" gives "/A/New".
			String newNamespace = originalNamespace.substring(0,originalNamespace.lastIndexOf("/")) + "/"+ group.getName();
			childGroups = ETCDAO.getTagGroupsList(ETCDAO.getTagGroupDetails(group.getId(), true).getNamespace(), true);
			childTags = ETCDAO.getTagsList(ETCDAO.getTagGroupDetails(group.getId(), true).getNamespace(), true);

			// Children carry the caller's change list into markForDelete and into the copies.
			for (TagGroup tgGroup : childGroups) {
				tgGroup.setChangeListObj(group.getChangeListObj());
			}
			for (Tag tg : childTags) {
				tg.setChangeListObj(group.getChangeListObj());
			}
			try {
				markedForDelete = markForDelete(childTags, childGroups, username);
			} catch (ETCValidationException etcExcep) {
				// A permission denial is rethrown unchanged. Other failures whose first argument
				// is Delete or Locked become child-specific messages, and failures without
				// arguments are rethrown. Failures with any other first argument end up here with
				// markedForDelete false, so the method returns false.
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
					// Only the old prefix followed by a slash is replaced, so "/A/Old/x" becomes
					// "/A/New/x". String.replace rewrites every occurrence of that prefix in the
					// path.
					tag.setNamespace(tag.getNamespace().replace(originalNamespace+"/",newNamespace+"/"));		
					tagsToCreate.add(tag);
				}
				for (TagGroup grp : childGroups) {
					grp.setChangeListObj(group.getChangeListObj());
					// The renamed group itself is recognised by its original namespace and takes
					// the new name and namespace.
					if(tagGroup.getNamespace().equalsIgnoreCase(grp.getNamespace())){
						grp.setName(group.getName());
						grp.setNamespace(newNamespace);
					}
					else{
						grp.setNamespace(grp.getNamespace().replace(originalNamespace+"/",newNamespace+"/"));
					}
					//Retaining Admin specific settings of top most group (this group)
					if(isPIMSuperAdmin()) {
						// Super admins copy the top group's node admins onto every copy, and users
						// allowed to edit authorizations copy its authorizations. Otherwise each
						// copy keeps its own lists.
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
		boolean metaDataValuesrefreshed = false;
		try {
	    // The update runs only when the tag is not locked by another user and not marked for
	    // delete. No permission check is made here.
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
		// No deletion list is passed, so the DAO only adds the set's properties.
		ETCDAO.updateTagPropertySet(tagId, tagPropertySet, null, false);
	}

	/**
	 * To add properties to the tag group property set of the tag group with given Id.
	 * @param tagGroupId
	 * @param tagGroupPropertySet
	 * @throws SQLException 
	 */
	public static final void addPropertiesToTagGroupPropertySet (long tagGroupId, CatalogObjectPropertySet tagGroupPropertySet) throws SQLException {
		// No deletion list is passed, so the DAO only adds.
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
		// The given properties are passed as the deletion list together with the set.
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

    public static final void addUpdatePropertiesToObject(Object object, List<CatalogObjectPropertySet> addPropertySets, List<CatalogObjectPropertySet> updatePropertySets, List<CatalogObjectProperty> addCustomProperties,
                                                         List<CatalogObjectProperty> updateCustomProperties) throws SQLException, ServiceLocatorException, IOException, ETCValidationException
    {
        // Adds and updates property sets and custom properties on a Tag or a TagGroup in one
        // transaction, then logs the additions. For any other object type, no per-object step
        // runs.
        Tag tag = null;
        TagGroup group = null;

        if( object instanceof Tag )
            tag = (Tag)object;
        else if(object instanceof TagGroup)
            group = (TagGroup)object;

        JTAHandler trans = new JTAHandler();
        try
        {
            trans.begin();

            if(tag != null)
            {
                // Write permission is checked on the tag's parent group.
                if(isAuthCheckRequired(tag.getTagGroupId()) && !checkPermissionAtNode(tag.getTagGroupId(), "write"))
                    throw new ETCValidationException("PERMISSION_DENIED");

                // An empty operation defaults to EDIT and an empty lock owner to the logged-in
                // user. This happens before the cascading update is issued under that user's name.
                if(StringUtil.isNullOrEmpty(tag.getTagOperation()))
                    tag.setTagOperation(ETCOperations.EDIT.getValue());

                if(StringUtil.isNullOrEmpty(tag.getLockedBy()))
                    tag.setLockedBy(getAdministrationUser().getName());

                updateTagForPropertySetCascading(tag, getAdministrationUser().getName());
            } else if(group != null)
            {
                // For a group, write permission is checked on the group itself.
                if(isAuthCheckRequired(group.getId()) && !checkPermissionAtNode(group.getId(), "write"))
                    throw new ETCValidationException("PERMISSION_DENIED");

                if(StringUtil.isNullOrEmpty(group.getTagGroupOperation()))
                    group.setTagGroupOperation(ETCOperations.EDIT.getValue());

                if(StringUtil.isNullOrEmpty(group.getLockedBy()))
                    group.setLockedBy(getAdministrationUser().getName());

                updateTagGroupForPropertySetCascading(group, getAdministrationUser().getName());
            }

            if (addPropertySets != null && addPropertySets.size() > 0)
            {
                if(tag != null)
                {
                    for (CatalogObjectPropertySet propSet : addPropertySets)
                    {
                        // Each added set row is inserted before its properties.
                        ETCDAO.insertTagPropSet(tag.getId(), propSet);
                        ETCDAO.insertTagProperties(tag.getId(), (List) propSet.getPropertiesList());
                    }
                } else if(group != null)
                {
                    for (CatalogObjectPropertySet propSet : addPropertySets)
                    {
                        ETCDAO.insertTagGroupPropSet(group.getId(), propSet);
                        ETCDAO.insertTagGroupProperties(group.getId(), (List) propSet.getPropertiesList());
                    }
                }
            }

            if (updatePropertySets != null && updatePropertySets.size() > 0)
            {
                // The boolean tells the DAO whether the id belongs to a tag (true) or a group
                // (false).
                if(tag != null)
                    ETCDAO.updatePropertySetsForObject(tag.getId(), updatePropertySets, true);
                else if(group != null)
                    ETCDAO.updatePropertySetsForObject(group.getId(), updatePropertySets, false);
            }

            if (addCustomProperties != null && addCustomProperties.size() > 0)
            {
                validateCustomPropertiesForPICNode(tag);
                if(tag != null)
                    ETCDAO.insertTagProperties(tag.getId(), addCustomProperties);
                else if(group != null)
                {
                    ETCDAO.insertTagGroupProperties(group.getId(), addCustomProperties);
                }
            }

            if (updateCustomProperties != null && updateCustomProperties.size() > 0)
            {
                // updateProperties takes tag properties in its first slot and group properties in
                // its second; the unused slot is null.
                if(tag != null)
                    ETCDAO.updateProperties(updateCustomProperties, null);
                else if(group != null)
                {
                    ETCDAO.updateProperties(null, updateCustomProperties);
                }
            }

            // Only additions are logged. Updated sets and properties produce no log rows.
            ArrayList<Object> insertLogsForTag = new ArrayList<Object>();
            if (addPropertySets != null)
                insertLogsForTag.addAll(addPropertySets);
            if (addCustomProperties != null)
                insertLogsForTag.addAll(addCustomProperties);

            //For Commiting the logs for the operation
            if(tag != null)
            {
                setLogsForTag(tag, insertLogsForTag, null);
                ETCDAO.insertLogsForTag(tag.getId(), tag.getLogsList(), getAdministrationUser().getName());
            } else if(group != null)
            {
                setLogsForTagGroup(group, insertLogsForTag, null);
                ETCDAO.insertLogsForGroup(group.getId(), group.getLogsList(), getAdministrationUser().getName());
            }

            trans.commit();
        } catch (SQLException e)
        {
            trans.rollback();
            LOG.error("SQLException occurred in addUpdatePropertiesToObject", e);
            throw e;
        } catch (ServiceLocatorException e)
        {
            trans.rollback();
            LOG.error("ServiceLocatorException occurred in ServiceLocatorException", e);
            throw e;
        } catch (IOException e)
        {
            trans.rollback();
            LOG.error("IOException occurred in IOException", e);
            throw e;
        }
    }

    public static final boolean deletePropertiesOfObject(Tag tag, TagGroup tagGroup) throws SQLException
    {
        // Removes every standard property set and every custom property from a tag, a group or
        // both, in one transaction, logging each removal. Any failure is logged, rolled back and
        // reported as false instead of thrown.
        JTAHandler trans = new JTAHandler();
        boolean deleted = false;
        try
        {
            trans.begin();
            ArrayList<Object> insertLogsForTag = new ArrayList<Object>();
            ArrayList<Object> insertLogsForGroup = new ArrayList<Object>();

            if(tag != null)
            {
                if(isAuthCheckRequired(tag.getTagGroupId()) && !checkPermissionAtNode(tag.getTagGroupId(), "write"))
                    throw new ETCValidationException("PERMISSION_DENIED");

                if(StringUtil.isNullOrEmpty(tag.getTagOperation()))
                    tag.setTagOperation(ETCOperations.EDIT.getValue());

                if(StringUtil.isNullOrEmpty(tag.getLockedBy()))
                    tag.setLockedBy(getAdministrationUser().getName());

                updateTagForPropertySetCascading(tag, getAdministrationUser().getName());

                for (PropertySet propSet : tag.getStandardPropSetList())
                {
                    insertLogsForTag.add(propSet);
                    // Each standard set is added to the log list before it is deleted.
                    ETCDAO.deleteTagPropertySet(tag.getId(), propSet, true);
                }
                // The custom properties are passed as the deletion list, with no set to add.
                ETCDAO.updateTagPropertySet(tag.getId(), null, tag.getCustomPropertiesList(), false);
                for(Property customProp : tag.getCustomPropertiesList())
                {
                    insertLogsForTag.add(customProp);
                }

                //For Commiting the logs for the operation
                setLogsForTag(tag, null, insertLogsForTag);
                ETCDAO.insertLogsForTag(tag.getId(), tag.getLogsList(), getAdministrationUser().getName());
            }

            if(tagGroup != null)
            {
                if(isAuthCheckRequired(tagGroup.getId()) && !checkPermissionAtNode(tagGroup.getId(), "write"))
                    throw new ETCValidationException("PERMISSION_DENIED");

                if(StringUtil.isNullOrEmpty(tagGroup.getTagGroupOperation()))
                    tagGroup.setTagGroupOperation(ETCOperations.EDIT.getValue());

                if(StringUtil.isNullOrEmpty(tagGroup.getLockedBy()))
                    tagGroup.setLockedBy(getAdministrationUser().getName());

                updateTagGroupForPropertySetCascading(tagGroup, getAdministrationUser().getName());

                for (CatalogObjectPropertySet propSet : tagGroup.getStandardPropSetList())
                {
                    insertLogsForGroup.add(propSet);
                    ETCDAO.deleteTagGroupPropertySet(tagGroup.getId(), propSet, true);
                }
                ETCDAO.updateTagGroupPropertySet(tagGroup.getId(), null, tagGroup.getCustomPropertiesList(), false, false);
                for(Property customProp : tagGroup.getCustomPropertiesList())
                {
                    insertLogsForGroup.add(customProp);
                }

                //For Committing the logs for the operation
                setLogsForTagGroup(tagGroup, null, insertLogsForGroup);
                ETCDAO.insertLogsForGroup(tagGroup.getId(), tagGroup.getLogsList(), getAdministrationUser().getName());
            }
            trans.commit();
            deleted = true;
        } catch (ServiceLocatorException exp)
        {
            deleted = false;
            LOG.error("ServiceLocatorException occurred in deletePropertiesOfObject", exp);
            trans.rollback();
        } catch (SQLException exp)
        {
            deleted = false;
            LOG.error("Exception occurred in updatePropertiesToObject", exp);
            trans.rollback();
        } catch (Exception e)
        {
            deleted = false;
            LOG.error("Exception occurred in updatePropertiesToObject", e);
            trans.rollback();
        }
        return deleted;
    }

    public static final void setLogsForTag(Tag tag, ArrayList<Object> newProperties, ArrayList<Object> deletedProperties)
    {
        // Turns added and removed items into log rows. A property set is logged under "Property
        // Set" and a custom property under "Custom". The name is the new value for an addition and
        // the old value for a removal. Other object types are skipped, and the tag's log list is
        // replaced.
        ArrayList<TagPropLog> logsList = new ArrayList<TagPropLog>();

        if( newProperties != null )
        {
            for(Object newProp : newProperties )
            {
                if(newProp instanceof CatalogObjectPropertySet)
                {
                    TagPropLog log = new TagPropLog();
                    log.setPropName("Property Set");
                    log.setPropValue(((CatalogObjectPropertySet)newProp).getName());
                    log.setPropOldValue(null);
                    logsList.add(log);
                } else if(newProp instanceof CatalogObjectProperty)
                {
                    TagPropLog log = new TagPropLog();
                    log.setPropName("Custom");
                    log.setPropOldValue(null);
                    log.setPropValue(((CatalogObjectProperty)newProp).getName());
                    logsList.add(log);
                }
            }
        }

        if( deletedProperties != null )
        {
            for(Object deletedProp : deletedProperties)
            {
                if(deletedProp instanceof CatalogObjectPropertySet)
                {
                    TagPropLog log = new TagPropLog();
                    log.setPropName("Property Set");
                    log.setPropOldValue(((CatalogObjectPropertySet)deletedProp).getName());
                    log.setPropValue(null);
                    logsList.add(log);
                } else if(deletedProp instanceof CatalogObjectProperty)
                {
                    TagPropLog log = new TagPropLog();
                    log.setPropName("Custom");
                    log.setPropOldValue(((CatalogObjectProperty)deletedProp).getName());
                    log.setPropValue(null);
                    logsList.add(log);
                }
            }
        }
        tag.setLogsList(logsList);
    }

    public static final void setLogsForTagGroup(TagGroup tagGroup, List<Object> newProperties, List<Object> deletedProperties)
    {
        // Group counterpart of setLogsForTag, with the same labels and value rules. The group's
        // log list is replaced.
        ArrayList<TagGroupPropLog> logsList = new ArrayList<TagGroupPropLog>();

        if( newProperties != null )
        {
            for(Object newProp : newProperties)
            {
                if(newProp instanceof CatalogObjectPropertySet)
                {
                    TagGroupPropLog log = new TagGroupPropLog();
                    log.setPropName("Property Set");
                    log.setPropOldValue(null);
                    log.setPropValue(((CatalogObjectPropertySet)newProp).getName());
                    logsList.add(log);
                } else if(newProp instanceof CatalogObjectProperty)
                {
                    TagGroupPropLog log = new TagGroupPropLog();
                    log.setPropName("Custom");
                    log.setPropOldValue(null);
                    log.setPropValue(((CatalogObjectProperty)newProp).getName());
                    logsList.add(log);
                }
            }
        }

        if( deletedProperties != null )
        {
            for(Object deletedProp : deletedProperties)
            {
                if(deletedProp instanceof CatalogObjectPropertySet)
                {
                    TagGroupPropLog log = new TagGroupPropLog();
                    log.setPropName("Property Set");
                    log.setPropOldValue(((CatalogObjectPropertySet)deletedProp).getName());
                    log.setPropValue(null);
                    logsList.add(log);
                } else if(deletedProp instanceof CatalogObjectProperty)
                {
                    TagGroupPropLog log = new TagGroupPropLog();
                    log.setPropName("Custom");
                    log.setPropOldValue(((CatalogObjectProperty)deletedProp).getName());
                    log.setPropValue(null);
                    logsList.add(log);
                }
            }
        }
        tagGroup.setLogsList(logsList);
    }

    public static final List<TagGroupPropLog> getLogsForTagGroup(long tagGroupId) throws SQLException
    {
        return ETCDAO.getLogsForTagGroup(tagGroupId);
    }

    public static List<PropertySet> getAssignablePropertySetsForTag(long tagId) throws SQLException, ETCValidationException
    {
        // For a non-positive id the DAO is not asked; every set PropertySetManager offers for tags
        // is returned.
        if( tagId > 0 )
            return ETCDAO.getAssignablePropertySetsForTag(tagId);
        else return PropertySetManager.getPropertySetsForTag();
    }

    public static List<PropertySet> getAssignablePropertySetsForGroup(long groupId) throws SQLException, ETCValidationException
    {
        // Same rule for groups: a non-positive id returns every group property set from
        // PropertySetManager.
        if( groupId > 0 )
            return ETCDAO.getAssignablePropertySetsForGroup(groupId);
        else return PropertySetManager.getPropertySetsForGroup();
    }

    public static void synchronizeCatalogNodes(List<Tag> tags, List<TagGroup> groups, ChangeList changeList) throws SQLException, ETCValidationException
    {
        // Brings each given tag and group back in line with its category and the master property
        // sets, in one transaction. An out-of-sync category is resynchronised fully; otherwise
        // only the sets flagged out of sync are refreshed.
        JTAHandler trans = new JTAHandler();

        Tag tagObj = null;
        TagGroup groupObj = null;
        try
        {
            trans.begin();

            if( tags != null && !tags.isEmpty() )
            {
                for( Tag tag : tags ) {
                    // Stored state, not the caller's copy, supplies the sets, the category sync
                    // flag and the category id.
                    tagObj = ETCDAO.getTagDetails(tag.getNamespace());

                    if(isAuthCheckRequired(tag.getTagGroupId()) && !checkPermissionAtNode(tag.getTagGroupId(), "write"))
                        throw new ETCValidationException("PERMISSION_DENIED");

                    tag.setStandardPropSetList(tagObj.getStandardPropSetList());
                    tag.setCategorySynchronized(tagObj.isCategorySynchronized());
                    tag.setCategoryId(tagObj.getCategoryId());

                    if (!tag.isCategorySynchronized()) {
                        // A missing or non-positive change list is replaced by the one passed in
                        // before any change is recorded.
                        if(tag.getChangeListObj() == null || tag.getChangeListObj().getChangeListId() <= 0 )
                            tag.setChangeListObj(changeList);
                        synchronizeCategory(tag);
                        tag.setCategorySynchronized(true);
                    } else {
                        if(tag.getChangeListObj() == null || tag.getChangeListObj().getChangeListId() <= 0)
                            tag.setChangeListObj(changeList);
                        synchronizePropertySets(tag.getStandardPropSetList(), true, tag.getId());
                    }
                    ETCDAO.setChangeListForObject(tag.getChangeListObj(), tag.getId(), true);
                    // Objects in EDIT state are locked with their recorded lock owner.
                    if( tag.getTagOperation().equals(ETCOperations.EDIT.getValue()) )
                        ETCDAO.lockTag(tag.getId(), tag.getTagOperation(), tag.getLockedBy());
                    // Writes the category sync flag, which is true after a category resync.
                    ETCDAO.updateTagCategorySyncStatus(tag);
                }
            }

            if( groups != null && !groups.isEmpty() )
            {
                for( TagGroup group : groups ) {
                    // For a group, permission is checked on the group as stored, and the tag group
                    // type stands in for the category.
                    groupObj = ETCDAO.getTagGroupDetails(group.getId(), true);

                    if(isAuthCheckRequired(groupObj.getId()) && !checkPermissionAtNode(groupObj.getId(), "write"))
                        throw new ETCValidationException("PERMISSION_DENIED");

                    group.setStandardPropSetList(groupObj.getStandardPropSetList());
                    group.setCategorySynchronized(groupObj.isCategorySynchronized());
                    group.setTagGroupTypeId(groupObj.getTagGroupTypeId());

                    if (!group.isCategorySynchronized()) {
                        if(group.getChangeListObj() == null || group.getChangeListObj().getChangeListId() <= 0)
                            group.setChangeListObj(changeList);
                        synchronizeCategory(group);
                        group.setCategorySynchronized(true);
                    } else {
                        if(group.getChangeListObj() == null || group.getChangeListObj().getChangeListId() <= 0 )
                            group.setChangeListObj(changeList);
                        synchronizePropertySets(group.getStandardPropSetList(), false, group.getId());
                    }
                    ETCDAO.setChangeListForObject(group.getChangeListObj(), group.getId(), false);
                    if( group.getTagGroupOperation().equals(ETCOperations.EDIT.getValue()) )
                        ETCDAO.lockTagGroup(group.getId(), group.getTagGroupOperation(), group.getLockedBy());
                    ETCDAO.updateTagGroupCategorySyncStatus(group);
                }
            }
            trans.commit();
        } catch( ServiceLocatorException exp )
        {
            throw new SQLException("Unable to connect to datasource, " + exp.getMessage());
        } catch(SQLException exp)
        {
            trans.rollback();
            throw exp;
        } catch(ETCValidationException exp)
        {
            trans.rollback();
            throw exp;
        }
    }

    private static void synchronizeCategory(Tag tag) throws SQLException
    {
        // Diffs the tag's sets against its category's by name, ignoring case. Category sets the
        // tag lacks are inserted with master properties. Tag sets missing from the category lose
        // their category link (id -1) if they had one. Shared sets are linked to the category and
        // refreshed when out of sync.
        List<CatalogObjectPropertySet> setsToDelete = null;
        List<CatalogObjectPropertySet> setsToAdd = null;
        List<CatalogObjectPropertySet> setsToUpdate = new ArrayList<>();
        List<CatalogObjectPropertySet> associatedSets = new ArrayList<>();
        List<PropertySet> categorySets = new ArrayList<>();
        List<CatalogObjectPropertySet> commonElementsInObject = new ArrayList<>();
        List<PropertySet> commonElementsInCategory = new ArrayList<>();
        ArrayList<Object> setsAdded = new ArrayList<>();

        associatedSets = tag.getStandardPropSetList();
        categorySets = CategoryManager.getTagGroupTypeDetails(null, tag.getCategoryId()).getPropertySets();

        for(int i = 0; i < associatedSets.size(); i++)
        {
            for(int j = 0; j < categorySets.size(); j++)
            {
                if(associatedSets.get(i).getName().equalsIgnoreCase(categorySets.get(j).getName()))
                {
                    setsToUpdate.add(associatedSets.get(i));
                    commonElementsInObject.add(associatedSets.get(i));
                    commonElementsInCategory.add(categorySets.get(j));
                }
            }
        }
        // After removeAll, each side holds only its unmatched sets; removal relies on the sets'
        // equals.
        associatedSets.removeAll(commonElementsInObject);
        categorySets.removeAll(commonElementsInCategory);

        if(!categorySets.isEmpty())
        {
            setsToAdd = new ArrayList<>();
            for(int i = 0; i < categorySets.size(); i++)
            {
                CatalogObjectPropertySet objectPropertySet = new CatalogObjectPropertySet(categorySets.get(i));
                objectPropertySet.setAssociatedCategoryId(tag.getCategoryId());
                objectPropertySet.setObjectType("Tag");
                objectPropertySet.setSynchronized(true);
                setsToAdd.add(objectPropertySet);
            }
        }

        if(!associatedSets.isEmpty())
        {
            setsToDelete = new ArrayList<>();
            for(int i = 0; i < associatedSets.size(); i++)
            {
                if(associatedSets.get(i).getAssociatedCategoryId() > 0)
                    ETCDAO.updateCategoryForPropertySet(tag.getId(), associatedSets.get(i).getSetid(), true, -1);
            }
        }

        if(setsToAdd != null)
        {
            for(int i = 0; i < setsToAdd.size(); i++)
            {
                ETCDAO.insertTagPropSet(tag.getId(), setsToAdd.get(i));
                // convertPropertyType marks each property as a standard Tag property of the set
                // and replaces null values with "".
                ETCDAO.insertTagProperties(tag.getId(), convertPropertyType(setsToAdd.get(i).getPropertiesList(), true, setsToAdd.get(i).getSetid()));
            }
        }

        if(setsToDelete != null)
        {
            for(int i = 0; i < setsToDelete.size(); i++)
            {
                ETCDAO.deleteTagPropertySet(tag.getId(), setsToDelete.get(i), false);
            }
        }

        getObjectList(setsToAdd, setsAdded);

        //For the logs of Tag
        setLogsForTag(tag, setsAdded, null);
        // Only the added sets are logged, under the logged-in user's name.
        ETCDAO.insertLogsForTag(tag.getId(), tag.getLogsList(), getAdministrationUser().getName());

        if(setsToUpdate.size() > 0)
        {
            for(CatalogObjectPropertySet set : setsToUpdate)
            {
                // A shared set not yet linked to a category is linked to the tag's category.
                if(set.getAssociatedCategoryId() <= 0)
                    ETCDAO.updateCategoryForPropertySet(tag.getId(), set.getSetid(), true, tag.getCategoryId());
            }
            synchronizePropertySets(setsToUpdate, true, tag.getId());
        }
    }

	private static void synchronizePropertySets(
			List<CatalogObjectPropertySet> setsToUpdate, boolean isTag,
			long objectId) throws SQLException {
		// For each set not flagged synchronized, compares its properties with the master
		// definition, deletes the extra ones, inserts the missing ones and flags the set
		// synchronized. Sets already flagged synchronized are not touched.
		List<CatalogObjectProperty> propertiesToAdd = new ArrayList<CatalogObjectProperty>();
		List<CatalogObjectProperty> propertiesToDelete = new ArrayList<CatalogObjectProperty>();
		List<CatalogObjectPropertySet> setsOutOfSync = null;
		CatalogObjectPropertySet propertySet = null;

		if (setsToUpdate != null && setsToUpdate.isEmpty() == false) {
			setsOutOfSync = new ArrayList<CatalogObjectPropertySet>();
			for (int i = 0; i < setsToUpdate.size(); i++) {
				if (setsToUpdate.get(i).isSynchronized() == false) {
					setsOutOfSync.add(setsToUpdate.get(i));
				}
			}

			if (setsOutOfSync != null && setsOutOfSync.isEmpty() == false) {

				if (isTag) {
					for (int i = 0; i < setsOutOfSync.size(); i++) {
						propertySet = setsOutOfSync.get(i);
						// The add and delete lists are shared across sets and cleared for each
						// one.
						propertiesToAdd.clear();
						propertiesToDelete.clear();

						compareProperties(PropertySetManager
								.getProperties(propertySet.getName()),
								(List) propertySet.getPropertiesList(), propertiesToAdd,
								propertiesToDelete, isTag);
						ETCDAO.deleteTagProperties(objectId, propertiesToDelete);
						ETCDAO.insertTagProperties(objectId, propertiesToAdd);
						propertySet.setSynchronized(true);
						ETCDAO.updateTagSyncStatus(objectId, propertySet);
					}
				} else {

					for (int i = 0; i < setsOutOfSync.size(); i++) {
						propertySet = setsOutOfSync.get(i);
						propertiesToAdd.clear();
						propertiesToDelete.clear();

						compareProperties(PropertySetManager
								.getProperties(propertySet.getName()),
								(List) propertySet.getPropertiesList(), propertiesToAdd,
								propertiesToDelete, isTag);
						ETCDAO.deleteGroupProperties(objectId, propertiesToDelete);
						ETCDAO.insertTagGroupProperties(objectId, propertiesToAdd);
						propertySet.setSynchronized(true);
						ETCDAO.updateTagGroupSyncStatus(objectId, propertySet);
					}
				}
			}
		}
	}

	private static void synchronizeCategory(TagGroup group)throws SQLException {
		// Group counterpart of synchronizeCategory(Tag), linking sets by the group's tag group
		// type id and refreshing the shared sets.
		List<CatalogObjectPropertySet> setsToAdd =null;
		List<CatalogObjectPropertySet> setsToUpdate =  new ArrayList<CatalogObjectPropertySet>();
		List<CatalogObjectPropertySet> associatedSets = new ArrayList<CatalogObjectPropertySet>();
		List<PropertySet> categorySets = new ArrayList<PropertySet>();
		List<CatalogObjectPropertySet> commonElementsInObject = new ArrayList<CatalogObjectPropertySet>();
		List<PropertySet> commonElementsInCategory = new ArrayList<PropertySet>();
		ArrayList<Object> setsAdded = new ArrayList<Object>();

		associatedSets = group.getStandardPropSetList();
		categorySets = CategoryManager.getTagGroupTypeDetails(null, group.getTagGroupTypeId()).getPropertySets();

		for(int i=0;i<associatedSets.size();i++)
		{
			for(int j=0; j<categorySets.size() ; j++)	
			{
				if(associatedSets.get(i).getName().equalsIgnoreCase(categorySets.get(j).getName()))
				{
					setsToUpdate.add(associatedSets.get(i));
					commonElementsInObject.add(associatedSets.get(i));
					commonElementsInCategory.add(categorySets.get(j));
				}

			}
		}

		associatedSets.removeAll(commonElementsInObject);
		categorySets.removeAll(commonElementsInCategory);

		if(categorySets.isEmpty() == false)
		{
			CatalogObjectPropertySet objectPropertySet = null;
			setsToAdd= new ArrayList<CatalogObjectPropertySet>();
			for(int i=0; i< categorySets.size(); i++) {
				objectPropertySet = new CatalogObjectPropertySet(categorySets.get(i));
		        objectPropertySet.setAssociatedCategoryId(group.getTagGroupTypeId());
		        objectPropertySet.setObjectType("Tag");
		        objectPropertySet.setSynchronized(true); 
		        setsToAdd.add(objectPropertySet);
			}
		}

		if(associatedSets.isEmpty() == false)
		{
			for(int i=0;i<associatedSets.size();i++)
			{
				if(associatedSets.get(i).getAssociatedCategoryId() >0)
				{
					// -1 removes the link between the set and any category.
					ETCDAO.updateCategoryForPropertySet(group.getId(), associatedSets.get(i).getSetid() ,false , -1l);
				}
			}
		}

		if(setsToAdd!=null) {
		 for (int i = 0; i < setsToAdd.size(); i++) {
		 ETCDAO.insertTagGroupPropSet(group.getId(), setsToAdd.get(i));
		 ETCDAO.insertTagGroupProperties(group.getId(),
		 convertPropertyType(
		 setsToAdd.get(i).getPropertiesList(), false,
		 setsToAdd.get(i).getSetid()));
		 }
		 }
		// Only the added sets are logged, under the logged-in user's name.
		getObjectList(setsToAdd,setsAdded);

		setLogsForTagGroup(group, setsAdded, null);

		ETCDAO.insertLogsForGroup(group.getId(), group.getLogsList(),
				getAdministrationUser().getName()); 


		for(int i=0;i<setsToUpdate.size();i++)
		{
			for (CatalogObjectPropertySet set : setsToUpdate) {
				if(set.getAssociatedCategoryId()<=0){
					ETCDAO.updateCategoryForPropertySet(group.getId(), set.getSetid() ,false , group.getTagGroupTypeId());  // marking it as added
				}
			}

			synchronizePropertySets(setsToUpdate, false, group.getId());
		}

	}

	/**
	 * Fills propsToBeAdded and propsToBeDeleted by matching master and catalog properties on name
	 * and type name, both ignoring case. Matched entries are removed from both input lists in
	 * place. Example: master {a:String, b:Int} and catalog {a:String, c:Int} give add b and delete
	 * c.
	 */
	public static void compareProperties(List<Property> masterProperties,
			List<CatalogObjectProperty> catalogProperties,
			List<CatalogObjectProperty> propsToBeAdded,
			List<CatalogObjectProperty> propsToBeDeleted, boolean isTag)
			throws SQLException {
		CatalogObjectProperty catalogproperty = null;
		List<CatalogObjectProperty> commonPropertiesInCatalog = null;
		List<Property> commonPropertiesInMaster = null;
		if (masterProperties.isEmpty() && catalogProperties.isEmpty()) {
			return;
		} else if (masterProperties.isEmpty()) {
			propsToBeDeleted.addAll(catalogProperties);
		} else if (catalogProperties.isEmpty()) {
			// With an empty catalog, new properties keep their master values. In the mixed case
			// below, added values are set to "".
			for (Property prop : masterProperties) {
				catalogproperty = new CatalogObjectProperty(prop);
				if (isTag) {
					catalogproperty.setObjectType("Tag");
				} else {
					catalogproperty.setObjectType("TagGroup");
				}
				catalogproperty.setPropType(ETCTagPropertyType.STANDARD
						.getName());
				catalogproperty.setPropSetName(PropertySetManager
						.getPropertySet(prop.getSetid()).getName());
				propsToBeAdded.add(catalogproperty);
			}
		} else {
			commonPropertiesInCatalog = new ArrayList<CatalogObjectProperty>();
			commonPropertiesInMaster = new ArrayList<Property>();

			for (Property property : masterProperties) {
				for (CatalogObjectProperty catalogprop : catalogProperties) {
					if (property.getName().equalsIgnoreCase(
							catalogprop.getName())
							&& property.getType()
									.getName()
									.equalsIgnoreCase(
											catalogprop.getType().getName())) {
						commonPropertiesInCatalog.add(catalogprop);
						commonPropertiesInMaster.add(property);
					}
				}
			}

			masterProperties.removeAll(commonPropertiesInMaster);
			catalogProperties.removeAll(commonPropertiesInCatalog);

			for (int i = 0; i < masterProperties.size(); i++) {
				catalogproperty = new CatalogObjectProperty(
						masterProperties.get(i));
				if (isTag) {
					catalogproperty.setObjectType("Tag");
				} else {
					catalogproperty.setObjectType("TagGroup");
				}

				catalogproperty.setPropType(ETCTagPropertyType.STANDARD
						.getName());
				catalogproperty.setPropSetName(PropertySetManager
						.getPropertySet(masterProperties.get(i).getSetid())
						.getName());
				catalogproperty.setValue("");
				propsToBeAdded.add(catalogproperty);
			}

			for (int i = 0; i < catalogProperties.size(); i++) {
				catalogproperty = catalogProperties.get(i);
				propsToBeDeleted.add(catalogproperty);
			}
		}
	}

	/**
	 * Copies each property as a standard property of the given set, marked as Tag or TagGroup,
	 * with null values replaced by "".
	 */
	public static List<CatalogObjectProperty> convertPropertyType(
			List<? extends Property> sourceList, boolean isTag, long setId)
			throws SQLException {
		List<CatalogObjectProperty> targetList = new ArrayList<CatalogObjectProperty>();
		CatalogObjectProperty property = null;

		for (Property prop : sourceList) {
			property = new CatalogObjectProperty(prop);
			if (isTag) {
				property.setObjectType("Tag");
			} else {
				property.setObjectType("TagGroup");
			}

			property.setPropType(ETCTagPropertyType.STANDARD.getName());
			property.setPropSetName(PropertySetManager.getPropertySet(setId)
					.getName());

			if (property.getValue() == null) {
				property.setValue("");
			}

			targetList.add(property);
		}
		return targetList;
	}

	private static void validateCategoryAndPSForTagGroup(TagGroup group )
			throws ETCValidationException, SQLException,
			ServiceLocatorException {
		// Resolves the category name to an id: -1 when the name is empty, XMSG_CAT_DOESNT_EXIST
		// when it is unknown. It then checks every property set and stamps set ids onto sets and
		// properties.
		String categoryName = group.getTagGroupTypeName();
		if (StringUtil.isNullOrEmpty(categoryName)) {
			group.setTagGroupTypeId(-1l); // default

		}
		else {

			long categoryId = CategoryManager.getCategoryId(categoryName);
			if (categoryId == -1l) {
				throw new ETCValidationException("XMSG_CAT_DOESNT_EXIST",
						categoryName);
			}
			group.setTagGroupTypeId(categoryId);

		}

		List<? extends PropertySet> propsetforGrp = group
				.getStandardPropSetList();
		List<PropertySet> propsetinDB = PropertySetDAO.getAllPropertySets();
		for (PropertySet ps : propsetforGrp) 
		{

			// check property set existence on DB
			if (!propsetinDB.contains(ps)) {
				throw new ETCValidationException("XMSG_PS_DOESNT_EXIST",
						ps.getName());
			}
			String psName = ps.getName();
			long psId = PropertySetManager.getPropertySetId(psName);
			// set property set ID
			ps.setSetid(psId);

			List<? extends Property> grpproplist = ps.getPropertiesList();

			List<String> propsForAnalysis = PropertySetManager
					.getPropsMarkedForAnalysis(psId);

			for (String propName : propsForAnalysis) {
				Property property = ps.getProperty(propName);
				// Values of properties marked for analysis may be at most 50 characters after
				// trimming; 51 characters fail.
				if (property != null && property.getValue() != null
						&& property.getValue().toString().trim().length() > 50) 
				{
					throw new ETCValidationException(
							"XMSG_INVALID_PROPVAL_LENGTH", new String[] {
									property.getName(), ps.getName() });
				}
			}

			for (Property p : grpproplist) {
				p.setSetid(psId);
			}

		}
	}

	/**
	 * Records category and property-set out-of-sync states for a newly inserted group.
	 */
	private static void UpdateSyncForTagGroup(TagGroup group) throws ETCValidationException,
			SQLException, ServiceLocatorException {
		updateCategoryOOSForGroup(group);
		updatePropSetOOSForGroup(group);		
	}

	public static boolean isETCInOpenOrMarkedForDeleteState()
			throws SQLException, ServiceLocatorException {
		return ETCDAO.isETCInOpenOrMarkedForDeleteState();
	}

	/**
	 * Custom property names must be non-empty and free of '/', '[', ']' and '->'. Commas and
	 * spaces, which node names reject, are allowed here. Any object that is not a Tag is treated
	 * as a TagGroup.
	 */
	private static void validateCustomPropertiesForPICNode(PICObject picObject) throws ETCValidationException
	{

		List<CatalogObjectProperty> customProps = new ArrayList<CatalogObjectProperty>();

		if(picObject instanceof Tag) 
		{
			customProps = ((Tag) picObject).getCustomPropertiesList();
		} 
		else 
		{
			customProps = ((TagGroup) picObject).getCustomPropertiesList();
		}
		String propName = null;
		for (CatalogObjectProperty cs : customProps) 
		{
			propName = cs.getName();
		if (StringUtil.isNullOrEmpty(propName)) // check1 - blank name
				{
					throw new ETCValidationException(
							"XMSG_PROP_NAME_CANNOT_BE_BLANK");
				}
		if (propName.contains("/") || propName.contains("[") // check2 - unsupported characters
					|| propName.contains("]") || propName.contains("->")) 
				{

					throw new ETCValidationException(
							"XMSG_PROPERTY_NAME_CONTAINS_UNSUPPORTED_CHARACTERS");
				}

		}

	}

	/**
	 * Same checks as for groups, with one difference: in the PCo metadata set, an overlong value
	 * of a property that has a PCo metadata name is cut to its first 50 trimmed characters instead
	 * of being rejected.
	 */
	private static void validateCategoryAndPSForTag(Tag tag)
			throws ETCValidationException, SQLException,
			ServiceLocatorException {

		String categoryName = tag.getCategoryName();
		if (StringUtil.isNullOrEmpty(categoryName)) {
			tag.setCategoryId(-1l); // default
		}
		else {

		long categoryId = CategoryManager.getCategoryId(categoryName);
		if (categoryId == -1l) {
			throw new ETCValidationException("XMSG_CAT_DOESNT_EXIST",
					categoryName);
		}

		tag.setCategoryId(categoryId);

		}
		List<? extends PropertySet> propsetforGrp = tag
				.getStandardPropSetList();
		List<PropertySet> propsetinDB = PropertySetDAO.getAllPropertySets();

		for (PropertySet ps : propsetforGrp) {

			// check property set existence on DB
			if (!propsetinDB.contains(ps)) {
				throw new ETCValidationException("XMSG_PS_DOESNT_EXIST",
						ps.getName());
			}
			String psName = ps.getName();
			long psId = PropertySetManager.getPropertySetId(psName);
			// set property set ID
			ps.setSetid(psId);

			List<? extends Property> grpproplist = ps.getPropertiesList();

			List<String> propsForAnalysis = PropertySetManager
					.getPropsMarkedForAnalysis(psId);

			for (String propName : propsForAnalysis) {
				CatalogObjectProperty property = ps.getProperty(propName);
				if ( property != null && property.getValue() != null
						&& property.getValue().toString().trim().length() > 50) 
				{
					Boolean flag = true;
					if(ps.getName().equalsIgnoreCase("SAP_PCo Metadata"))
					{
						if (!StringUtil.isNullOrEmpty(property.getPcoMetaDataName()))
						{
							property.setValue(property.getValue().toString().trim().substring(0,50));;
							flag = false;
						}
					}

					if(flag)
					{ 
					throw new ETCValidationException(
							"XMSG_INVALID_PROPVAL_LENGTH", new String[] {
									property.getName(), ps.getName() });
					}
				}
			}

			for (Property p : grpproplist) {
				p.setSetid(psId);
			}
		}
	}

	/**
	 * A tag with no KPI must not have a first dimension with a name or value. With a KPI, the tag
	 * needs a category, the KPI file must exist, and every named dimension needs a value and must
	 * exist in the KPI definition.
	 */
	private static void validateKpiAndDimForTag(Tag tag)
			throws ETCValidationException, SQLException {

		if (StringUtil.isNullOrEmpty(tag.getKpiPath())
				&& tag.getKpiDimensions().size() > 0) {
			ETCKpiDimension firstDim = tag.getKpiDimensions().get(0);
			if (!StringUtil.isNullOrEmpty(firstDim.getName())
					|| !StringUtil.isNullOrEmpty(firstDim.getValue())) {
				throw new ETCValidationException("XMSG_NO_KPI_SELECTED");
			}
		} else if (!StringUtil.isNullOrEmpty(tag.getKpiPath())) {

			if (StringUtil.isNullOrEmpty(tag.getCategoryName())) {
				throw new ETCValidationException("XMSG_CATEGORY_CANNOT_BLANK");
			}

			boolean isKpiExist = false;
			String kpiPath = tag.getKpiPath();
			try {

				isKpiExist = isTagKpiExisted(kpiPath);
				if (isKpiExist) {
					for (ETCKpiDimension dim : tag.getKpiDimensions()) {
						String dimensionName = dim.getName();
						String dimensionValue = dim.getValue();
						if (!(StringUtil.isNullOrEmpty(dimensionName))
								&& StringUtil.isNullOrEmpty(dimensionValue)) {
							throw new ETCValidationException("NO_VALUE_SPECIFIED");
						}

						boolean isKpiDimExist = false;
						isKpiDimExist = isImportedTagKpiDimensionExisited(
								dimensionName, kpiPath);

						if (!isKpiDimExist) {
							throw new ETCValidationException(
									"INVALID_SELECTED_DIMENSIONS", dimensionName);

						}
					}
				} else if (!isKpiExist) {
					throw new ETCValidationException("XMSG_TAG_KPI_NOT_EXIST");
				}
			} catch (SQLException e) {
				// SQL and KPI monitor failures during these checks are only logged, so the tag
				// passes this validation in that case.
				LOG.error(e);
			} catch (KPIMonitorRuntimeException e) {
				LOG.error(e);
			}
		}
	}

	/**
	 * Records category and property-set out-of-sync states for a newly inserted tag, using its new
	 * id.
	 */
	private static void UpdateSyncForTag(Tag tag) throws ETCValidationException,
			SQLException, ServiceLocatorException {
		updateCategoryOOSForTag(tag);
		updatePropSetOOSForTag(tag);
	}

	/**
	 * Resolves the category and checks that each set exists, like validateCategoryAndPSForTag, but
	 * without stamping ids or checking lengths. It then records out-of-sync states.
	 */
	private static void validateAndUpdateSyncForTag(Tag tag) throws ETCValidationException,
			SQLException, ServiceLocatorException {

		String categoryName = tag.getCategoryName();
		if (StringUtil.isNullOrEmpty(categoryName)) {
			tag.setCategoryId(-1l); // default
		}
		else {

		long categoryId = CategoryManager.getCategoryId(categoryName);
		if (categoryId == -1l) {
			throw new ETCValidationException("XMSG_CAT_DOESNT_EXIST",
					categoryName);
		}
		tag.setCategoryId(categoryId);		
	}
		List<? extends PropertySet> propsetforGrp = tag
				.getStandardPropSetList();
		List<PropertySet> propsetinDB = PropertySetDAO.getAllPropertySets();

		for (PropertySet ps : propsetforGrp) {

			// check property set existence on DB
			if (!propsetinDB.contains(ps)) {
				throw new ETCValidationException("XMSG_PS_DOESNT_EXIST",
						ps.getName());
			}
		}

		updateCategoryOOSForTag(tag);
		updatePropSetOOSForTag(tag);

	}

	/**
	 * Marks the group's category out of sync, and stores that, as soon as one category set is
	 * missing from the group's sets. contains relies on equals between the set classes.
	 */
	private static void updateCategoryOOSForGroup(TagGroup group)
			throws SQLException {
		String categoryName = group.getTagGroupTypeName();
		long categoryId = group.getTagGroupTypeId();
		Category category = CategoryManager.getTagGroupTypeDetails(categoryName,
				categoryId);

		if (category != null) {
			List<PropertySet> propsetforcatinDB = category.getPropertySets();
			List<CatalogObjectPropertySet> propsetforGrp = group
					.getStandardPropSetList();

			for (PropertySet ps : propsetforcatinDB) {

				// check property set existence in object
				if (!propsetforGrp.contains(ps)) {
					group.setCategorySynchronized(false);
					updateTagGroupCategorySyncStatus(group);
					break;
				}

			}
		}
	}

	/**
	 * Tag counterpart: the first category set missing from the tag flags and stores the tag's
	 * category as out of sync.
	 */
	private static void updateCategoryOOSForTag(Tag tag) throws SQLException {

		String categoryName = tag.getCategoryName();
		long categoryId = tag.getCategoryId();
		Category category = CategoryManager.getTagGroupTypeDetails(categoryName,
				categoryId);
		if (category != null) {
			List<PropertySet> propsetforcatinDB = category.getPropertySets();
			List<CatalogObjectPropertySet> propsetforGrp = tag
					.getStandardPropSetList();

			for (PropertySet ps : propsetforcatinDB) {

				// check property set existence in object
				if (!propsetforGrp.contains(ps)) {
					tag.setCategorySynchronized(false);
					updateTagCategorySyncStatus(tag);
					break;
				}
			}
		}

	}

	/**
	 * For each stored set the group also has, matched by name ignoring case, the set is flagged
	 * out of sync at the first master property the group lacks or whose type name differs.
	 */
	private static void updatePropSetOOSForGroup(TagGroup group)
			throws SQLException,
		ETCValidationException {
		List<CatalogObjectPropertySet> propsetforGrp = group
				.getStandardPropSetList();
		List<PropertySet> propsetinDB = PropertySetDAO.getAllPropertySets();

		for (PropertySet ps : propsetinDB) {
			CatalogObjectPropertySet catPS = new CatalogObjectPropertySet(ps);
			long psId = catPS.getSetid();;
			List<? extends Property> proplist = PropertySetManager
					.getProperties(psId);
			CatalogObjectPropertySet psGrp = getPropertySet(propsetforGrp,
					catPS.getName());

			if (psGrp != null) {
				List<? extends Property> grpproplist = psGrp.getPropertiesList();
				for (Property p : proplist) {
					String propname = p.getName();
					Property prop = getProperty(grpproplist, propname);
					if (prop != null) {
						String datatypeDB = p.getType().getName();
						String datatypeGrp = prop.getType().getName();
						if (!datatypeDB.equalsIgnoreCase(datatypeGrp)) {
							catPS.setSynchronized(false);
							updateTagGroupSyncStatus(group.getId(), catPS);
							break;
						}
					} else {
						catPS.setSynchronized(false);
						updateTagGroupSyncStatus(group.getId(), catPS);
						break;
					}
				}
			}
		}
	}

    /**
     * Case-insensitive search by name. The loop does not stop, so the last match is returned.
     */
    private static CatalogObjectPropertySet getPropertySet(final List<CatalogObjectPropertySet> psList, final String name) {
        CatalogObjectPropertySet ps = null;
        for (final CatalogObjectPropertySet set : psList) {
            if (set.getName().equalsIgnoreCase(name)) {
                ps = set;
            }
        }
        return ps;
    }

    /**
     * Case-insensitive search by name that returns the last match.
     */
    private static Property getProperty(final List<? extends Property> proplist, final String propname) {
        Property prop = null;
        for (final Property p : proplist) {
            if (propname.equalsIgnoreCase(p.getName())) {
                prop = p;
            }
        }
        return prop;
    }

    // Marks the tag's property sets as out of sync where they differ from the stored definitions
    private static void updatePropSetOOSForTag(final Tag tag) throws SQLException {
        final List<CatalogObjectPropertySet> propsetforGrp = tag.getStandardPropSetList();
        final List<? extends PropertySet> propsetinDB = PropertySetDAO.getAllPropertySets();
        for (final PropertySet ps : propsetinDB) {
            final CatalogObjectPropertySet catPS = new CatalogObjectPropertySet(ps);
            final long psId = catPS.getSetid();
            final List<? extends Property> proplist = PropertySetManager.getProperties(psId);
            final CatalogObjectPropertySet psTag = getPropertySet(propsetforGrp, catPS.getName());
            if (psTag != null) {
                final List<? extends Property> grpproplist = psTag.getPropertiesList();
                for (final Property p : proplist) {
                    final String propname = p.getName();
                    final Property prop = getProperty(grpproplist, propname);
                    if (prop != null) {
                        final String datatypeDB = p.getType().getName();
                        final String datatypeGrp = prop.getType().getName();
                        if (!datatypeDB.equalsIgnoreCase(datatypeGrp)) {
                            catPS.setSynchronized(false);
                            updateTagSyncStatus(tag.getId(), catPS);
                            break;
                        }
                    } else {
                        catPS.setSynchronized(false);
                        updateTagSyncStatus(tag.getId(), catPS);
                    }
                }
            }
        }
    }

    public static void updateETCToMarkedForDeleteState(String user, long dfltChngListId) throws SQLException, ServiceLocatorException {
        ETCDAO.updateETCToMarkedForDeleteState(user, dfltChngListId);
    }

    /**
     * Pass-through; ETCDAO.getTagGroupOperation supplies the operation recorded for the group.
     */
    public static String getTagGroupOperation(long grpId) throws SQLException, ETCValidationException {
        return ETCDAO.getTagGroupOperation(grpId);
    }

    /**
     * Copies setsToAdd into setsAdded as plain objects for the log helpers. A null source adds
     * nothing.
     */
    private static void getObjectList(final List<CatalogObjectPropertySet> setsToAdd, final List<Object> setsAdded) {
        if (setsToAdd != null) {
            for (final Object obj : setsToAdd) {
                setsAdded.add(obj);
            }
        }
    }

    /**
     * True whenever the group's stored category id differs from this category's id.
     */
    private static boolean isCategoryIDToBeUpdated(CatalogObjectPropertySet groupSet, Category category) {
        if (category.getId() != groupSet.getAssociatedCategoryId()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies nodes picked through PCo under targetNameSpace using their resolved names. Every
     * copied group gets the target's inheriting node admins and propagating authorizations in
     * addition to its own.
     */
    public static boolean paste(List<PCoTag> tags, List<PCoGroup> groups, String targetNameSpace, String username, ChangeList associatedChangeListObj) throws SQLException, ETCValidationException {
        boolean pasteResult = false;
        JTAHandler trans = new JTAHandler();
        try {
            trans.begin();
            String nameSpaceOfStratNodeofHierarchy = namespaceOfStartNodeOfHierarchy(targetNameSpace);
            if (nameSpaceOfStratNodeofHierarchy != null) {
                if (isHierarchynodesAreinOpenChangeList(nameSpaceOfStratNodeofHierarchy)) {
                    throw new ETCValidationException("XMSG_NODES_IN_OPENCL", nameSpaceOfStratNodeofHierarchy);
                }
            }

            List<NodeAdmin> nodeAdminList = new ArrayList<NodeAdmin>();
            List<TagGroupAuthorization> tagGroupAuthorizationList = new ArrayList<TagGroupAuthorization>();
            // A target that cannot be resolved (-1) contributes no inherited entries, and
            // isAuthCheckRequired needs no check for id -1.
            final long targetId = ETCDAO.getTagGroupId(null, targetNameSpace);
            if (targetId != -1L) {
                final Iterator<NodeAdmin> nodeAdminItr = NodeAdminDAO.getNodeAdmin(targetId).iterator();
                final Iterator<TagGroupAuthorization> tagGroupAuthorizationItr = TagGroupAuthorizationDAO.getTagGroupAuthorization(targetId).iterator();
                while (nodeAdminItr.hasNext()) {
                	 NodeAdmin nodeAdmin = nodeAdminItr.next();
                	 if ("Y".equalsIgnoreCase(nodeAdmin.getIsInherited())) {
						nodeAdminList.add(nodeAdmin);
					}

                }
                while (tagGroupAuthorizationItr.hasNext()) {
                	TagGroupAuthorization tagGroupAuthorization =  tagGroupAuthorizationItr.next();
                    if ( "Y".equalsIgnoreCase(tagGroupAuthorization.getPropagate())) {
                    	tagGroupAuthorizationList.add(tagGroupAuthorization);
					}
                }
            }
            if (isAuthCheckRequired(targetId) && !checkPermissionAtNode(targetId,"write")){
            	throw new ETCValidationException("PERMISSION_DENIED");
            }
                if (!ETCDAO.isTagGroupDeleted(targetNameSpace)) {
                    ArrayList<Tag> tagsList = new ArrayList<Tag>();
                    ArrayList<TagGroup> tagGroupList = new ArrayList<TagGroup> ();
                    for (PCoTag tag : tags) {
                        String tagNameSpace = tag.getNamespace();
                        Tag tagDetail = ETCDAO.getTagDetails(tagNameSpace);
                        // A tag lands directly under the target with its resolved name: "/T" and
                        // "TagX2" give "/T/TagX2".
                        String finalNameSpace= targetNameSpace + "/" + tag.getResolvedName();
                        tagDetail.setName(tag.getResolvedName());
                        tagDetail.setNamespace(finalNameSpace);
                        tagDetail.setPreviousDesc(tagDetail.getDescription());
                        tagDetail.setChangeListObj(associatedChangeListObj);
                        tagsList.add(tagDetail);
                    }

                    for (PCoGroup group : groups) {
                        String newNamespace = null;
                        String oldNamespace = group.getNamespace();
                        String nameSpaceOfStratofHierarchy = namespaceOfStartNodeOfHierarchy(oldNamespace);
                        if (nameSpaceOfStratofHierarchy != null) {
                            if (isHierarchynodesAreinOpenChangeList(nameSpaceOfStratofHierarchy)) {
                                throw new ETCValidationException("XMSG_NODES_IN_OPENCL", nameSpaceOfStratofHierarchy);
                            }
                        }
                        // A group whose resolved name differs from its name gets a fixed new path
                        // under the target. Otherwise the path is derived from the first copied
                        // entry's parent prefix.
                        if (!group.getName().equalsIgnoreCase(group.getResolvedName())) {
                            newNamespace = targetNameSpace + "/" + group.getResolvedName();
                        }
                        ArrayList<TagGroup> copiedTagGroups = ETCDAO.getTagGroupsList(oldNamespace, true);
                        String replacementString = null;
                        String newTargetNamespace = targetNameSpace+ "/";
                        if(copiedTagGroups!=null && !copiedTagGroups.isEmpty()){
                        	// replacementString is the parent prefix of the first copied group,
                        	// slash included. For "/S/G" it is "/S/", which is replaced by "/T/";
                        	// replaceFirst reads it as a regular expression.
                        	replacementString= copiedTagGroups.get(0).getNamespace().substring(0, copiedTagGroups.get(0).getNamespace().lastIndexOf("/")+1);
                        }
                        for (TagGroup tagGroup : copiedTagGroups) {
                            // Once newNamespace is set, by the resolved name or by the first
                            // entry, later entries replace oldNamespace with it as plain text.
                            if (tagGroup.getNamespace().contains(oldNamespace)) {
                                if (newNamespace != null) {
                                    tagGroup.setNamespace(tagGroup.getNamespace().replace(oldNamespace, newNamespace));
                                } else {
                                    newNamespace=tagGroup.getNamespace().replaceFirst(replacementString, newTargetNamespace);
                                    tagGroup.setNamespace(newNamespace);
                                }
                            }
                            // The name is re-derived from the last path segment after rebasing.
                            tagGroup.setName(tagGroup.getNamespace().substring(tagGroup.getNamespace().lastIndexOf("/") + 1));
                            tagGroup.setPreviousDesc(tagGroup.getDescription());
                            tagGroup.setChangeListObj(associatedChangeListObj);
                            List<NodeAdmin> nodeAdminListwithparentGroups = new ArrayList<NodeAdmin>();
                            List<TagGroupAuthorization> tagGroupauthorizationWithparentgroup = new ArrayList<TagGroupAuthorization>();
                            nodeAdminListwithparentGroups.addAll(nodeAdminList);
                            nodeAdminListwithparentGroups.addAll(tagGroup.getNodeAdmin());
                            tagGroupauthorizationWithparentgroup.addAll(tagGroupAuthorizationList);
                            tagGroupauthorizationWithparentgroup.addAll(tagGroup.getNodeAuthorization());
                            // Merging through a HashSet drops entries that are equal under their
                            // equals method; order is not kept.
                            HashSet<NodeAdmin> nodeAdminSet = new HashSet<NodeAdmin>(nodeAdminListwithparentGroups);
                            HashSet<TagGroupAuthorization> nodeAuthorizationSet = new HashSet<TagGroupAuthorization>(tagGroupauthorizationWithparentgroup);
                            List<NodeAdmin> updatedNodeAdminList = new ArrayList<NodeAdmin>(nodeAdminSet);
                            List<TagGroupAuthorization> updatedNodeAuthorizationList = new ArrayList<TagGroupAuthorization>(nodeAuthorizationSet);
                            tagGroup.setNodeAdmin(updatedNodeAdminList);
                            tagGroup.setNodeAuthorization(updatedNodeAuthorizationList);
                            tagGroupList.add(tagGroup);

                        }

                        // Tags under the group are rebased the same way, reusing any newNamespace
                        // already set by the groups.
                        ArrayList<Tag> copiedTags = ETCDAO.getTagsList(oldNamespace, true);
                        replacementString=null;
                        if(copiedTags!=null && !copiedTags.isEmpty()){
                        	replacementString= copiedTags.get(0).getNamespace().substring(0, copiedTags.get(0).getNamespace().lastIndexOf("/")+1);
                        }
                        for (Tag tag : copiedTags) {
                            if (tag.getNamespace().contains(oldNamespace)) {
                                if (newNamespace != null) {
                                    tag.setNamespace(tag.getNamespace().replace(oldNamespace, newNamespace));
                                } else {
                                    newNamespace=tag.getNamespace().replaceFirst(replacementString, newTargetNamespace);
                                    tag.setNamespace(newNamespace);
                                }
                            }
                            tag.setName(tag.getNamespace().substring(tag.getNamespace().lastIndexOf("/") + 1));
                            tag.setPreviousDesc(tag.getDescription());
                            tag.setChangeListObj(associatedChangeListObj);
                            tagsList.add(tag);
                        }
                    }
                    pasteElements(tagsList, tagGroupList, true, username);
                    pasteResult = true;
                }
            trans.commit();
            return pasteResult;
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        }catch (ETCValidationException e) {
        	LOG.error("ETCValidationException occurred in paste");
            trans.rollback();
            throw e;
        }
        catch (SQLException e) {
            trans.rollback();
            LOG.error("SQLException occurred in paste", e);
            throw e;
        }
    }

    /**
     * Moves nodes picked through PCo. Non-super-admins need delete permission on the sources,
     * given as namespace lists, and write permission on the target. Copies are then pasted as in
     * paste, and the originals are marked for delete.
     */
    public static boolean cutAndPaste(List<PCoTag> tags, List<PCoGroup> groups, String targetNameSpace, String username, ChangeList associatedChangeListObj) throws SQLException, ETCValidationException {
        boolean cutPasteResult = false;
        JTAHandler trans = new JTAHandler();
        try {
            trans.begin();
            if (!isPIMSuperAdmin()) {
                String idsAsStr = getNamespacesAsString(tags);
                // An empty namespace list skips its permission query.
                if (!StringUtil.isNullOrEmpty(idsAsStr) && !ETCDAO.checkDeletePermissionAtNode(idsAsStr, false, false)) {
                    throw new ETCValidationException("PERMISSION_DENIED");
                }
                idsAsStr = getNamespacesAsString(groups);
                if (!StringUtil.isNullOrEmpty(idsAsStr) && !ETCDAO.checkDeletePermissionAtNode(idsAsStr, true, false)) {
                    throw new ETCValidationException("PERMISSION_DENIED");
                }
                final long targetId = ETCDAO.getTagGroupId(null, targetNameSpace);
                if (isAuthCheckRequired(targetId)){
                	if (!checkPermissionAtNode(targetId, "write")) {
                        throw new ETCValidationException("PERMISSION_DENIED");
                    }
                }

            }
            String nameSpaceOfStratNodeofHierarchy = namespaceOfStartNodeOfHierarchy(targetNameSpace);
            if (nameSpaceOfStratNodeofHierarchy != null) {
                if (isHierarchynodesAreinOpenChangeList(nameSpaceOfStratNodeofHierarchy)) {
                    throw new ETCValidationException("XMSG_NODES_IN_OPENCL", nameSpaceOfStratNodeofHierarchy);
                }
            }
            List<NodeAdmin> nodeAdminList = new ArrayList<NodeAdmin>();
            List<TagGroupAuthorization> tagGroupAuthorizationList = new ArrayList<TagGroupAuthorization>();
            final long targetId = ETCDAO.getTagGroupId(null, targetNameSpace);
            if (targetId != -1L) {
                final Iterator<NodeAdmin> nodeAdminItr = NodeAdminDAO.getNodeAdmin(targetId).iterator();
                final Iterator<TagGroupAuthorization> tagGroupAuthorizationItr = TagGroupAuthorizationDAO.getTagGroupAuthorization(targetId).iterator();
                while (nodeAdminItr.hasNext()) {
                	 NodeAdmin nodeAdmin = nodeAdminItr.next();
                	 if ("Y".equalsIgnoreCase(nodeAdmin.getIsInherited())) {
						nodeAdminList.add(nodeAdmin);
					}

                }
                while (tagGroupAuthorizationItr.hasNext()) {
                	TagGroupAuthorization tagGroupAuthorization =  tagGroupAuthorizationItr.next();
                    if ("Y".equalsIgnoreCase(tagGroupAuthorization.getPropagate())) {
                    	tagGroupAuthorizationList.add(tagGroupAuthorization);
					}
                }
            }
            if (!ETCDAO.isTagGroupDeleted(targetNameSpace)) {

                ArrayList<Tag> tagsList = new ArrayList<Tag>();
                ArrayList<TagGroup> tagGroupList = new ArrayList<TagGroup>();
                ArrayList<Tag> deletedTagsList = new ArrayList<Tag>();
                ArrayList<TagGroup> deletedTagGroupsList = new ArrayList<TagGroup>();
                for (PCoTag tag : tags) {
                    String tagNameSpace = tag.getNamespace();
                    Tag tagDetail = ETCDAO.getTagDetails(tagNameSpace);
                    Tag deletedTag = new Tag();
					deletedTag.setId(tagDetail.getId());
                    deletedTag.setChangeListObj(associatedChangeListObj);
                    deletedTagsList.add(deletedTag);
                    String finalNameSpace= targetNameSpace + "/" + tag.getResolvedName();
                    tagDetail.setName(tag.getResolvedName());
                    tagDetail.setNamespace(finalNameSpace);
                    tagDetail.setPreviousDesc(tagDetail.getDescription());
                    tagDetail.setChangeListObj(associatedChangeListObj);
                    tagsList.add(tagDetail);
                }

                for (PCoGroup group : groups) {
                    TagGroup selectedtagGroup = ETCDAO.getTagGroupDetails(group.getNamespace());
                    selectedtagGroup.setChangeListObj(associatedChangeListObj);
                    deletedTagGroupsList.add(selectedtagGroup);
                    String newNamespace = null;
                    String oldNamespace = group.getNamespace();

                    if (!group.getName().equalsIgnoreCase(group.getResolvedName())) {
                        // Here a renamed group keeps its old parent path rather than the target:
                        // "/S/G" resolved as "G2" becomes "/S/G2".
                        newNamespace = group.getNamespace().substring(0, group.getNamespace().lastIndexOf("/")) + "/" + group.getResolvedName();
                    }
                    ArrayList<TagGroup> copiedTagGroups = ETCDAO.getTagGroupsList(oldNamespace, true);
                    String replacementString = null;
                    String newTargetNamespace = targetNameSpace + "/";
                    if(copiedTagGroups!=null && !copiedTagGroups.isEmpty()){
                    	replacementString = copiedTagGroups.get(0).getNamespace().substring(0, copiedTagGroups.get(0).getNamespace().lastIndexOf("/")+1);
                    }
                    for (TagGroup tagGroup : copiedTagGroups) {
                        if (tagGroup.getNamespace().contains(oldNamespace)) {
                            if (newNamespace != null) {
                                tagGroup.setNamespace(tagGroup.getNamespace().replace(oldNamespace, newNamespace));
                            } else {
                                newNamespace = tagGroup.getNamespace().replaceFirst(replacementString, newTargetNamespace);
                                tagGroup.setNamespace(newNamespace);
                            }
                        }
                        tagGroup.setName(tagGroup.getNamespace().substring(tagGroup.getNamespace().lastIndexOf("/") + 1));
                        tagGroup.setPreviousDesc(tagGroup.getDescription());
                        tagGroup.setChangeListObj(associatedChangeListObj);
                        // As in paste, each group takes the target's inherited entries and its own,
                        // and none of an earlier group's.
                        HashSet<NodeAdmin> nodeAdminSet = new HashSet<NodeAdmin>(nodeAdminList);
                        HashSet<TagGroupAuthorization> nodeAuthorizationSet = new HashSet<TagGroupAuthorization>(tagGroupAuthorizationList);
                        nodeAdminSet.addAll(tagGroup.getNodeAdmin());
                        nodeAuthorizationSet.addAll(tagGroup.getNodeAuthorization());
                        List<NodeAdmin> updatedNodeAdminList = new ArrayList<NodeAdmin>(nodeAdminSet);
                        List<TagGroupAuthorization> updatedNodeAuthorizationList = new ArrayList<TagGroupAuthorization>(nodeAuthorizationSet);
                        tagGroup.setNodeAdmin(updatedNodeAdminList);
                        tagGroup.setNodeAuthorization(updatedNodeAuthorizationList);
                        tagGroupList.add(tagGroup);
                    }

                    ArrayList<Tag> copiedTags = ETCDAO.getTagsList(oldNamespace, true);
                    replacementString = null;
                    if(copiedTags!=null && !copiedTags.isEmpty()){
                    	replacementString = copiedTags.get(0).getNamespace().substring(0, copiedTags.get(0).getNamespace().lastIndexOf("/")+1);
                    }
                    for (Tag tag : copiedTags) {
                        if (tag.getNamespace().contains(oldNamespace)) {
                            if (newNamespace != null) {
                                tag.setNamespace(tag.getNamespace().replace(oldNamespace, newNamespace));
                            } else {
                                newNamespace = tag.getNamespace().replaceFirst(replacementString, newTargetNamespace);
                                tag.setNamespace(newNamespace);
                            }
                        }
                        tag.setName(tag.getNamespace().substring(tag.getNamespace().lastIndexOf("/") + 1));
                        tag.setPreviousDesc(tag.getDescription());
                        tag.setChangeListObj(associatedChangeListObj);
                        tagsList.add(tag);
                    }
                }
                // Copies are written before the originals are marked, within one transaction.
                pasteElements(tagsList, tagGroupList, true, username);
                markForDelete(deletedTagsList, deletedTagGroupsList, username);
            }
            cutPasteResult = true;
            trans.commit();
            return cutPasteResult;
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (ETCValidationException e) {
        	LOG.error("ETCValidationException occurred in cutAndPaste");
            trans.rollback();
            throw e;
        }
    }

    /**
     * Initializes property string values only when the DAO reports that this has not been done
     * yet.
     */
    public static void initializePropertyStringValues() throws SQLException {
        if (!ETCDAO.isPropertyStringValuesInitialized()) {
            ETCDAO.initializePropertyStringValues();
        }
    }

    public static List<IndexInfo> getETCObjectWhereUsedList(String namespace) throws Exception {
        // Delegates the where-used lookup to IndexingManager.
        return IndexingManager.listForPICObject(namespace);
    }

    /**
     * The KPI path is checked as a file through FileManager.
     */
    public static boolean isTagKpiExisted (String kpiPath) throws SQLException{
    	try{
    		 return FileManager.exists(kpiPath);	
    	}
    	catch(SQLException e){
    		  LOG.error("SQLException occurred in checking KPI exists", e);
    		throw e;
    	}

    }

    /**
     * Check if the tag kpi dimension mapping existed in the CE Performance Indicator Catalog
     *
     * @param key - dimension variable key
     * @param kpi - CE Perf Indicator KPI name
     * @return true or false
     */
    public static boolean isImportedTagKpiDimensionExisited( String key, String kpi ) throws KPIMonitorRuntimeException {
        // Dimension keys are matched case-sensitively with Map.containsKey.
        try {
            Map<String, String> dimensionMap = KPIMonitorManager.getDimensionsMapFromDefinition(kpi);
            if ( dimensionMap.containsKey( key ) ) {
                return true;
            } else {
                return false;
            }
        } catch ( KPIMonitorRuntimeException e ) {
            LOG.error( "SQLException occurred in checking KPI dimension exists", e );
            throw e;
        }
    }

    /**
     * Validation: check if the tag kpi existed in the CE Performance Indicator Catalog
     *
     * @param changeList ids of the change lists to check
     * @return namespaces of the tags whose KPI does not exist
     */
    public static List<String> isKpiInTagExisted(List<Long> changeList) throws SQLException {

        // For each change-list id, loads its tags. A tag whose KPI file no longer exists is
        // reported by namespace and has its KPI path removed.
        List<String> resultList = new ArrayList<String>();
        try {
            for (int i = 0; i < changeList.size(); i++) {
                List<Tag> tagList = ETCDAO.getTagDetails((long)changeList.get(i), null);

                for (Tag tag : tagList) {
                    String kpiPath = tag.getKpiPath();
                    if (!StringUtil.isNullOrEmpty(kpiPath)) {
                        if (ETCManager.isTagKpiExisted(kpiPath) == false) {
                            resultList.add(tag.getNamespace());

                            //remove the invalid KPI path from the tag
                            ETCDAO.removeKpiInTag(tag.getNamespace());
                        }
                    }
                }
            }

            return resultList;
        } catch (SQLException e) {
            LOG.error("SQLException occurred in submitChange", e);
            throw e;
        }
    }

    /**
     * Validation: check if the tag kpi dimension existed in the CE Performance Indicator Catalog
     *
     * @param changeList ids of the change lists to check
     * @return namespaces of the tags with invalid dimensions, by change list name
     */
    public static Map<String, List<String>> isDimensionValidate(List<Long> changeList) throws SQLException {
        // A tag is reported when its number of dimensions differs from the KPI definition's, or
        // when one of its dimension names is not a definition key. If the definition cannot be
        // read, the error is printed and the tag counts as valid.
        Map<String, List<String>> resultMap = new HashMap<String, List<String>>();
        boolean result = true;
        try {
            for (int i = 0; i < changeList.size(); i++) {
                List<Tag> tagList = ETCDAO.getTagDetails(((long)changeList.get(i)), null);

                ChangeList changeListObj = ETCChangeListDAO.getChangeList((long)changeList.get(i));
                List<String> resultList = new ArrayList<String>();
                for (Tag tag : tagList) {
                    result = true;
                    String kpiPath = tag.getKpiPath();
                    try {
                        List<ETCKpiDimension> dimList = tag.getKpiDimensions();
                        Set<String> keys = KPIMonitorManager.getDimensionsLinkedHashMapFromDefinition(kpiPath).keySet();

                        if (dimList.size() != keys.size()) {
                            result = false;
                        } else {
                            for (ETCKpiDimension dim : dimList) {
                                if (!keys.contains(dim.getName())) {
                                    result = false;
                                }
                            }
                        }
                    } catch (KPIMonitorRuntimeException e) {
                        e.printStackTrace();
                    }

                    if (result == false) {
                        resultList.add(tag.getNamespace());
                        // The same resultList object is stored under the change-list name, so
                        // later additions also appear in the map.
                        resultMap.put(changeListObj.getName(), resultList);
                    }
                }
            }
            return resultMap;
        } catch (SQLException e) {
            LOG.error("SQLException occurred in submitChange", e);
            throw e;
        }
    }

    /**
     * Validation: collect the existing tag KPIs that have no unit of measure
     *
     * @param changeList ids of the change lists to check
     * @return paths of the KPIs without unit of measure
     */
    public static List<String> isKpiUOMEmpty(List<Long> changeList) throws SQLException {
        List<Tag> tagList;
        List<String> resultList = new ArrayList<String>();
        try {
            // Collects each distinct existing KPI path without a unit of measure from tags not
            // being deleted. A KPI monitor failure returns what was collected so far.
            List<String> kpisWithUOM = KPIMonitorManager.getKpisWithUOM();
            for (int i = 0; i < changeList.size(); i++) {
                tagList = ETCDAO.getTagDetails(((long)changeList.get(i)), null);
                for (Tag tag : tagList) {

                    String kpiPath = tag.getKpiPath();
                    if (!StringUtil.isNullOrEmpty(kpiPath) && ETCManager.isTagKpiExisted(kpiPath) && !kpisWithUOM.contains(kpiPath) && !resultList.contains(kpiPath) && !"Delete".equalsIgnoreCase( tag.getTagOperation() )) {
                        resultList.add(kpiPath);
                    }
                }
            }
        } catch (KPIMonitorRuntimeException e) {
            LOG.error("KPIMonitorRuntimeException occurred in submitChange", e);
        } catch (SQLException e) {
            LOG.error("SQLException occurred in submitChange", e);
            throw e;
        }
        return resultList;
    }

    /**
     * Check if namespace is unique.
     *
     * @param namespace Namespace to check.
     * @throws SQLException If there is any SQL error.
     */
    public static boolean isDuplicateNamespace( String namespace ) throws SQLException {
        // Null or empty namespaces count as not duplicate; others are trimmed before the DAO
        // check.
        try {
            if (StringUtil.isNullOrEmpty(namespace)) {
                return false;
            } else {
                namespace = namespace.trim();
                return ETCDAO.isDuplicateNamespace(namespace);
            }
        } catch (SQLException e) {
            LOG.error( "Exception occurred while checking for namespace existence", e );
            throw e;
        }
    }

    /**
    * Entry point into triggering translations migration
    * */
    public static void migrateTranslations() throws SQLException{
        ETCDAO.migrateTranslations();
    }

    /**
     * Validate Virtual Meter expression and Virtual Meter Time Zone
     * @param newTag
     * @throws ETCValidationException
     * @throws SQLException
     */
    public static void validateVirtualMeter(Tag newTag) throws ETCValidationException, SQLException{

        // Only tags mapped as virtual meters with a KPI path are checked. The expression must be
        // present and well formed; then time zone, interval and unit are checked, then minute
        // granularity.
        if(newTag.getMappingType() == ETCConstants.VIRTUAL_METER_MAPPED && !(StringUtil.isNullOrEmpty(newTag.getKpiPath()))){
            //validate expression
            String expr = newTag.getVirtualExpression();
            if ( StringUtil.isNullOrEmpty( expr)){
                throw new ETCValidationException("XMSG_EMPTY_EXPR");
            }else{
                validateVirtualExpression(expr);
            }
            //Validate Time Zone
            validateTZandInterval(newTag);

            validateMinutesSupport(newTag);
        }

    }

    /**
     * Validate that the source meters support the minute granularity the virtual meter needs
     * @param newTag
     * @throws ETCValidationException
     * @throws SQLException
     */
    private static void validateMinutesSupport(Tag newTag)throws ETCValidationException, SQLException{

        String kpiPath = newTag.getKpiPath();
        String expr = newTag.getVirtualExpression();
        com.sap.xmii.Illuminator.security.User user = ETCManager.getAdministrationUser();
        DBFile virtualFile;
        try {
            virtualFile = FileManager.select( kpiPath );

            RuntimeKPIDefinition virtualKpi =  KPIManager.loadDefinition( virtualFile, user);
            int virtualInterval = 0;
            if(!StringUtil.isNullOrEmpty(virtualKpi.getEquidistantDataCollectionInterval())) {
                virtualInterval = Integer.parseInt(virtualKpi.getEquidistantDataCollectionInterval());
            }
            boolean isVirtualSuppMin = false;
            // Only a base-mode virtual KPI reads the granularity flag. A composite virtual KPI
            // skips the rest of the check.
            if(virtualKpi.getMode()==KPIConstants.BASE_KPI_MODE){
                isVirtualSuppMin = virtualKpi.isQuarterAndMinutesGranularity();
            }else if(virtualKpi.getMode()==KPIConstants.COMPOSITE_KPI_MODE){
                return;
            }

            // Each single-quoted part of the expression is a source tag namespace: "'A/t1' +
            // 'A/t2'" names A/t1 and A/t2.
            Pattern pattern = Pattern.compile("'(.*?)'");
            Matcher matchers = pattern.matcher(expr);
            String nameSpace = null;
            while(matchers.find()){
                nameSpace = matchers.group().replace("'","");

                Tag sourceTag = ETCDAO.getTagDetails(nameSpace);
                if(StringUtil.isNullOrEmpty(sourceTag.getKpiPath())){
                    throw new ETCValidationException("XMSG_INVALID_TAG_IN_EXPR");
                }else {

                    DBFile sourceFile;
                    sourceFile = FileManager.select(sourceTag.getKpiPath());
                    RuntimeKPIDefinition sourceKpi = KPIManager.loadDefinition(sourceFile, user);
                    boolean isSourceSuppMin = false;
                    if(sourceKpi.getMode()==KPIConstants.BASE_KPI_MODE){
                        isSourceSuppMin = sourceKpi.isQuarterAndMinutesGranularity();
                        // When the source or the virtual KPI lacks quarter-and-minute granularity,
                        // the virtual interval must be 60. A composite source always requires 60.
                        if(!isSourceSuppMin || !isVirtualSuppMin){
                            if(virtualInterval!=60){
                                throw new ETCValidationException("XMSG_NO_MINS_GRANULARITY", new Object[]{sourceKpi.getFullPathWithoutExt(), virtualKpi.getFullPathWithoutExt()});
                            }
                        }
                    }else if(sourceKpi.getMode()==KPIConstants.COMPOSITE_KPI_MODE){
                        if(virtualInterval!=60){
                            throw new ETCValidationException("XMSG_NO_MINS_GRANULARITY", new Object[]{sourceKpi.getFullPathWithoutExt(), virtualKpi.getFullPathWithoutExt()});
                        }
                    }

                }

            }


        } catch (KPIMonitorRuntimeException e) {
            LOG.error("Unable to create the KPI definition object for tag " + newTag.getNamespace(), e);
            throw new ETCValidationException(e);
        }catch (SQLException t){
            LOG.error("SQLException occurred in getTagDetails", t);
            throw t;
        }catch (Exception e){
            LOG.error("Error occurred ", e);
            throw new ETCValidationException(e);
        }
    }

    /**
     * Validate the source meter time zone, interval and unit of measure
     * @param newTag
     * @throws ETCValidationException
     * @throws SQLException
     */
    private static void validateTZandInterval(Tag newTag) throws ETCValidationException, SQLException {

        String kpiPath = newTag.getKpiPath();
        String expr = newTag.getVirtualExpression();
        com.sap.xmii.Illuminator.security.User user = ETCManager.getAdministrationUser();
        DBFile virtualFile;
        try {
            virtualFile = FileManager.select( kpiPath );

            RuntimeKPIDefinition virtualKpi =  KPIManager.loadDefinition( virtualFile, user);
            // A KPI without a time zone is taken to be in the server's default zone. Zones are
            // compared by display name.
            String virtualTimeZone =  TimeZone.getDefault().getDisplayName();
            int virtualInterval = 0;
            if(virtualKpi.getTimezone()!=null) {
                virtualTimeZone = virtualKpi.getTimezone().getDisplayName();
            }
            if(!StringUtil.isNullOrEmpty(virtualKpi.getEquidistantDataCollectionInterval())) {
                virtualInterval = Integer.parseInt(virtualKpi.getEquidistantDataCollectionInterval());
            }

            Pattern pattern = Pattern.compile("'(.*?)'");
            Matcher matchers = pattern.matcher(expr);
            String nameSpace = null;
            while(matchers.find()){
                nameSpace = matchers.group().replace("'","");

                Tag sourceTag = ETCDAO.getTagDetails(nameSpace);
                if(StringUtil.isNullOrEmpty(sourceTag.getKpiPath())){
                    throw new ETCValidationException("XMSG_INVALID_TAG_IN_EXPR");
                }else {
                    DBFile sourceFile;
                    sourceFile = FileManager.select(sourceTag.getKpiPath());
                    RuntimeKPIDefinition sourceKpi = KPIManager.loadDefinition(sourceFile, user);
                    String sourceTimeZone = TimeZone.getDefault().getDisplayName();
                    int sourceInterval = 0;
                    if(sourceKpi.getTimezone()!=null) {
                        sourceTimeZone = sourceKpi.getTimezone().getDisplayName();
                    }
                    if(!sourceTimeZone.equals(virtualTimeZone)){
                        throw new ETCValidationException("XMSG_INVALID_VIIRTUAL_METER_TZ");

                    }
                    if(!StringUtil.isNullOrEmpty(sourceKpi.getEquidistantDataCollectionInterval())) {
                        sourceInterval = Integer.parseInt(sourceKpi.getEquidistantDataCollectionInterval());
                        if(sourceKpi.getMode()!=KPIConstants.COMPOSITE_KPI_MODE) {
                            // For non-composite sources, the virtual interval must be a multiple
                            // of the source interval: 60 over 15 passes, 60 over 25 fails. A
                            // virtual interval of 0 skips this test.
                            if (virtualInterval != 0 && virtualInterval % sourceInterval != 0) {
                                throw new ETCValidationException("XMSG_INVALID_KPI_INTERVAL");

                            }
                        }
                    }else{
                        // A non-composite source without an interval is rejected.
                        if(sourceKpi.getMode()!=KPIConstants.COMPOSITE_KPI_MODE) {
                            throw new ETCValidationException("XMSG_INVALID_KPI_INTERVAL");
                        }
                    }

                    String sourceUoM = sourceKpi.getUnitOfMeasue();
                    String virtualUoM = virtualKpi.getUnitOfMeasue();
                    // Called only to see whether a conversion between the two units exists. A
                    // KPIRuntimeException from it becomes XMSG_INVALID_UOM.
                    PICAnalysisUtil.getUomConversionMultiple( sourceUoM, virtualUoM, kpiPath);
                }
            }

            // An expression with no quoted source, on a base-mode virtual KPI without an interval,
            // is rejected.
            if(StringUtil.isNullOrEmpty(nameSpace) && virtualInterval == 0 && virtualKpi.getMode() == KPIConstants.BASE_KPI_MODE){
                throw new ETCValidationException("XMSG_INVALID_KPI_INTERVAL");
            }

        } catch (KPIMonitorRuntimeException e) {
            LOG.error("Unable to create the KPI definition object for tag " + newTag.getNamespace(), e);
            throw new ETCValidationException(e);
        }catch (SQLException t){
            LOG.error("SQLException occurred in getTagDetails", t);
            throw t;
        } catch (KPIRuntimeException e) {
            LOG.error("Error occurred in getMultiple", e);
            throw new ETCValidationException("XMSG_INVALID_UOM");
        } catch (Exception e) {
            LOG.error("Error occurred in getMultiple", e);
            throw new ETCValidationException(e);
        }
    }

    /**
     * validate virtual Expression
     * @param expr
     */
    public static void validateVirtualExpression(String expr) throws ETCValidationException {

        // Any of the listed special characters anywhere in the expression makes it invalid.
        String regEx = "[`~!@#$%^&=|{}:;,\\[\\]<>?~]";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(expr);
        if(matcher.find()){
            throw new ETCValidationException("XMSG_INVALID_EXPR");

        }

        /* Single quotation marks must come in pairs
         */
        Pattern p = Pattern.compile("('[^']*'|[^'])*");
        // The pattern matches only when every quote opens a complete '...' pair: "'a'+'b'"
        // matches, "'a'+'b" does not.
        Matcher m = p.matcher(expr);
        if(!m.matches()){
            throw new ETCValidationException("XMSG_INVALID_EXPR");
        }else {

            String transExpr = null;
            try {
                // Quoted namespaces are first passed through TagKpiDimDAO.transExpressionWithId.
                // Each quoted part is then replaced by (99), so "'x' * 2" becomes "(99) * 2", and
                // the result is parsed as an expression.
                transExpr = TagKpiDimDAO.transExpressionWithId(expr);
                p = Pattern.compile("'(.*?)'");
                m = p.matcher(transExpr);
                transExpr = m.replaceAll("(99)");
                transExpr = transExpr.trim().replaceAll("'","");
                ExpressionLoader.load(transExpr, ExpressionLoader.getCurrentParser(), 1, true, null );
            } catch (SQLException e1) {
                throw new ETCValidationException("XMSG_INVALID_TAG_IN_EXPR");

            } catch (ExpressionException e) {
                throw new ETCValidationException("XMSG_INVALID_EXPR");

            }

            //Validate the result of tranExpr
            regEx = "[a-zA-Z\u4e00-\u9fa5]";
            pattern = Pattern.compile(regEx);
            matcher = pattern.matcher(transExpr);
            // After substitution, any remaining Latin letter or CJK ideograph makes the expression
            // invalid.
            if(matcher.find()){
                throw new ETCValidationException("XMSG_INVALID_EXPR");
            }
        }

    }

    /**
     * Get all the groups of the user store
     * @return the groups
     * @throws UMException
     */
    public static List<IGroup> getAdminGroups() throws UMException {

        // Searches the UME group store with a wildcard unique-name filter and loads each hit by
        // its unique id.
        List<IGroup> userGroupList = new ArrayList<IGroup>();
        IGroupFactory factory = UMFactory.getGroupFactory();
        IGroupSearchFilter filter = UMFactory.getGroupFactory().getGroupSearchFilter();
        filter.setUniqueName("*", 1, false);

        ISearchResult result = factory.searchGroups(filter);
        while(result.hasNext()){
            String uniqId = (String)result.next();
            IGroup group = factory.getGroup(uniqId);
            userGroupList.add(group);
        }
        return userGroupList;

    }

    /**
     * Validation: check if the tag transaction existed in the database
     *
     * @param changeListId id of the change list to check
     * @return namespaces of the tags whose transaction does not exist, by change list name
     */
    public static Map<String, List<String>> isTransactionInTagExisted(long changeListId) throws SQLException {

        List<String> resultList = new ArrayList<String>();
        Map<String, List<String>> resultMap = new HashMap<String, List<String>>();
        try {
            List<Tag> tagList = ETCDAO.getTagDetails(changeListId, null);
            for (Tag tag : tagList) {
                String trxPath = tag.getTransactionPath();
                if (!StringUtil.isNullOrEmpty(trxPath)) {

                    // ".trx" is appended to the stored path before the file check. Missing files
                    // are reported under the change-list name.
                    if (ETCManager.isTagTrxExisted(trxPath.concat(".trx")) == false) {
                        resultList.add(tag.getNamespace());
                        com.sap.xmii.tagcatalog.objects.ChangeList changeListObj = ETCChangeListDAO.getChangeList(changeListId);
                        resultMap.put(changeListObj.getName(), resultList);
                    }
                }

            }

            return resultMap;
        } catch (SQLException e) {
            LOG.error("SQLException occurred in submitChange", e);
            throw e;
        }
    }

    /**
     * Validation: check if the tag transaction file exists
     *
     * @param kpiPath path of the transaction file
     * @return true if the file exists
     */
    public static boolean isTagTrxExisted(String kpiPath) throws SQLException {
        try {
            return FileManager.exists(kpiPath);
        } catch (SQLException e) {
            LOG.error("SQLException occurred in checking Transaction in Tag exists", e);
            throw e;
        }
    }

    /**
     *
     *check one transaction job contains only 1 output parameter or not
     *
     * **/

    public static Map<String, List<String>> transactionParamContainOneOutputParam( long changeListId ) throws SQLException {
        // Flags tags with a transaction path that have no output parameter whose value is
        // "Output", or more than one such parameter. Parameter type and value are both compared
        // ignoring case.
        List<String> resultList = new ArrayList<String>();
        Map<String, List<String>> resultMap = new HashMap<String, List<String>>();
        try {
            List<Tag> tagList = ETCDAO.getTagDetails(changeListId, null);

            for (Tag tag : tagList) {
                int count =  0;
                String transactionPath = tag.getTransactionPath();
                List<VirtualTagTransactionParameter>  paramList = tag.getVirtualTagTransactionParameters();
                if (!StringUtil.isNullOrEmpty(transactionPath)) {
                    if(paramList!=null && paramList.size()>0) {

                        for (VirtualTagTransactionParameter param : paramList) {

                            if (param.getParamType().equalsIgnoreCase("Output") &&
                                    !StringUtil.isNullOrEmpty(param.getParamValue())) {

                                if (param.getParamValue().equalsIgnoreCase("Output")) {
                                    count++;
                                    // At the second such parameter, the tag is recorded and its
                                    // scan stops.
                                    if (count > 1) {
                                        resultList.add(tag.getNamespace());
                                        com.sap.xmii.tagcatalog.objects.ChangeList changeListObj = ETCChangeListDAO.getChangeList(changeListId);
                                        resultMap.put(changeListObj.getName(), resultList);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // A tag with no output parameter, or with no parameters at all, is recorded
                    // here.
                    if(count == 0 ){

                        resultList.add(tag.getNamespace());
                        com.sap.xmii.tagcatalog.objects.ChangeList changeListObj = ETCChangeListDAO.getChangeList(changeListId);
                        resultMap.put(changeListObj.getName(), resultList);
                    }
                }
            }
            return resultMap;
        }catch (SQLException e) {
            LOG.error("SQLException occurred in submitChange", e);
            throw e;
        }

    }

    /**
     * Validation: check if the tag Transaction contains correct parameters that exist in transaction definition or
     * use reserved keyword - persisttype/logLevel.
     *
     * @param changeListId id of the change list to check
     * @return namespaces of the tags with invalid parameters, by change list name
     */

    public static Map<String, List<String>> isTagTransactioParameterValid( long changeListId ) throws SQLException {
        // For tags with a transaction path and parameters, every parameter other than persistType
        // and logLevel must name an input or output of the transaction definition. If the
        // definition cannot be read, the error is printed and the tag counts as valid.
        Map<String, List<String>> resultMap = new HashMap<String, List<String>>();
        IUser iuser = UMFactory.getLogonAuthenticator().getLoggedInUser();
        if (iuser == null ){
            throw new IllegalStateException("No logged in user");
        }
        com.sap.xmii.Illuminator.security.User user = new UMEManager().convert(iuser);
        boolean result = true;
        try {
            List<Tag> tagList = ETCDAO.getTagDetails(changeListId, null);
            com.sap.xmii.tagcatalog.objects.ChangeList changeListObj = ETCChangeListDAO.getChangeList(changeListId);
            List<String> resultList = new ArrayList<String>();
            if(tagList != null ) {
            for (Tag tag : tagList) {
                String trxPath = tag.getTransactionPath();
                result = true;

                    try {
                        if (!StringUtil.isNullOrEmpty(trxPath)) {

                            List<VirtualTagTransactionParameter> paramList = tag.getVirtualTagTransactionParameters();
                            if(paramList!=null && paramList.size()>0){
                                Map<String, ?> inputDefs =
                                        XacuteBrowserUtil.getTransactionInputsMetaData( trxPath, user, new LocalServiceConnection(null) );
                                Set<String> inputkeys = inputDefs.keySet();

                                Map<String, ?> outputDefs =
                                        XacuteBrowserUtil.getTransactionOutputsMetaData( trxPath, user, new LocalServiceConnection(null) );
                                Set<String> outputkeys = outputDefs.keySet();

                                for(VirtualTagTransactionParameter param: paramList) {

                                    if (!param.getParamName().equalsIgnoreCase("persistType") && !param.getParamName().equalsIgnoreCase("logLevel")) {
                                        // Parameter names are matched case-sensitively against the
                                        // definition keys. The first unknown name marks the tag
                                        // invalid.
                                        if (inputkeys.contains(param.getParamName()) || outputkeys.contains(param.getParamName())) {
                                            continue;
                                        } else {
                                            result = false;
                                            break;
                                        }
                                    }

                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (result == false) {

                        resultList.add(tag.getNamespace());
                        resultMap.put(changeListObj.getName(), resultList);
                    }

                }
            }

            return resultMap;
        } catch (SQLException e) {
            LOG.error("SQLException occurred in submitChange", e);
            throw e;
        }

    }

}
