/*
 * Manages tag catalog change lists: creating and updating them, moving them through statuses,
 * picking a user's default list, resetting pending tag and tag group changes, applying approved
 * changes to the live version, and deleting lists. Most public methods hand off to
 * ETCChangeListDAO. Methods that change state usually first call
 * isChangelistPresentInNodePermissionJob, which blocks a list while one of its propagation tasks
 * has status "I". Batch methods skip blocked lists and name them in a single
 * XMSG_CHANGELIST_PRESENT_IN_JOB error or return code. Writes sit between begin and commit of a
 * JTAHandler, and each object's operation ("New", "Edit" or "Delete") decides whether it is
 * restored, hard deleted or copied live.
 */
package com.sap.xmii.tagcatalog.manager;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.dao.ETCChangeListDAO;
import com.sap.xmii.tagcatalog.dao.ETCDAO;
import com.sap.xmii.tagcatalog.dao.TagGroupAuthTaskDAO;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.Category;
import com.sap.xmii.tagcatalog.objects.ChangeList;
import com.sap.xmii.tagcatalog.objects.ChangeListFilter;
import com.sap.xmii.tagcatalog.objects.ChangeListLog;
import com.sap.xmii.tagcatalog.objects.ETCReturnCode;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.objects.TagGroupAuthTask;
import com.sap.xmii.tagcatalog.util.ETCConstants;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class ETCChangeListManager {

    /**
     * Shared logger in the TAG_CATALOG category. getDefaultChangeList, resetObjects,
     * applyChangesDirectlyToLiveVersion and deleteChangeList use it to record failures.
     */
    private static Logger LOG = new Logger(ETCManager.class, LogCategory.TAG_CATALOG);

    /**
     * Rejects a null change list before any database work and returns the id that
     * ETCChangeListDAO.insert reports. getDefaultChangeList treats a result of zero or less as a
     * failed insert.
     */
    public static long insertChangeList(@SuppressWarnings("rawtypes") ChangeList changeList, String user) throws SQLException,
            ETCValidationException {
        long changeListId = -1;
        if (changeList == null) {
            throw new ETCValidationException("Invalid change list");
        }
        changeListId = ETCChangeListDAO.insert(changeList, user);
        return changeListId;
    }

    /**
     * Rejects a null change list, then refuses the update while the list is held by a propagation
     * job. The XMSG_CHANGELIST_PRESENT_IN_JOB error carries the list's name as its only argument.
     * A ServiceLocatorException from the job check is rethrown as SQLException, so callers only
     * handle SQL and validation failures.
     */
    public static boolean updateChangeList(@SuppressWarnings("rawtypes") ChangeList changeList, String user) throws SQLException,
            ETCValidationException {
        boolean updated = false;
        if (changeList == null) {
            throw new ETCValidationException("Invalid change list");
        }
        try
        {
            // check if one of associated tag group is referred in job propagation
            if (isChangelistPresentInNodePermissionJob(changeList.getChangeListId())) {
                throw new ETCValidationException("XMSG_CHANGELIST_PRESENT_IN_JOB", 
                        Arrays.asList(new String[] {changeList.getName()})); 
            }
            updated = ETCChangeListDAO.update(changeList, user);
        }
        catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        }
        return updated;
    }

    /**
     * A view type of exactly "ChangeList", or null, reads the user's own lists. Any other non-null
     * text reads the lists waiting for this user's approval. The comparison is case-sensitive, so
     * "changelist" takes the approval branch.
     */
    @SuppressWarnings("rawtypes")
    public static List<ChangeList> getChangeLists(String user, String status, String viewType) throws SQLException {
        // This empty list is always replaced by a DAO result on every branch.
        List<ChangeList> list = new ArrayList();
        if (viewType != null) {
            if (viewType.equals("ChangeList")) {
                list = ETCChangeListDAO.getChangeLists(user, status);
            } else {
                list = ETCChangeListDAO.getChangeListsForApproval(user, status);
            }
        } else {
            list = ETCChangeListDAO.getChangeLists(user, status);
        }
        return list;
    }

    /**
     * A null or empty status is rejected before any database access. The status text is otherwise
     * passed to the DAO unchecked, so callers supply values such as "OPEN", "APPROVED" or "CLOSED"
     * themselves.
     */
    public static boolean updateChangeListStatus(long changeListId, String status, String user) throws ETCValidationException,
            SQLException {
        boolean updated = false;
        if (StringUtil.isNullOrEmpty(status)) {
            throw new ETCValidationException("Status cannot be empty or null");
        }
        try
        {
            // check if one of associated tag group is referred in job propagation
            if (isChangelistPresentInNodePermissionJob(changeListId)) {
                // The change list is loaded only to put its name into the error message.
                ChangeList changeList = getChangeList(changeListId);
                throw new ETCValidationException("XMSG_CHANGELIST_PRESENT_IN_JOB",
                        Arrays.asList(new String[] { changeList.getName() }));
            }
            updated = ETCChangeListDAO.updateChangeListStatus(changeListId, status, user);
        }
        catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        }
        return updated;
    }

    /**
     * Clears the default flag on the user's current default list, if there is one, and then sets
     * it on the given id, all between begin and commit. The method returns true whenever commit
     * completes, because the DAO result from the second call is replaced by true. If the given id
     * is already the default, it is unset and then set again.
     */
    public static boolean setChangeListAsDefault(long changeListId, String user) throws SQLException {
        boolean updated = false;
        JTAHandler trans = new JTAHandler();
        try {
            trans.begin();
            // The default is looked up inside the same begin/commit span as the two flag writes.
            ChangeList changeList = ETCChangeListDAO.getDefaultChangeList(user);
            if (changeList != null) {
                ETCChangeListDAO.setChangeListAsDefault(changeList.getChangeListId(), user, false);
            }
            updated = ETCChangeListDAO.setChangeListAsDefault(changeListId, user, true);
            trans.commit();
            updated = true;
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        }
        return updated;
    }

    public static ChangeList getChangeList(long changeListId) throws SQLException {
        return ETCChangeListDAO.getChangeList(changeListId);
    }

    /**
     * getAssociatedObjectCount is used by updateMultipleChangeListStatus and
     * applyChangesDirectlyToLiveVersion to treat a count below one as an empty change list.
     */
    public static long getAssociatedObjectCount(long changeListId) throws SQLException {
        return ETCChangeListDAO.getAssociatedObjectCount(changeListId);
    }

    /**
     * Returns the user's stored default list. When there is none and the GenerateChangeList system
     * property is true, it builds a new OPEN list, inserts it and returns it. When the property is
     * false, it returns null. If the insert raises a validation error, the error is logged and the
     * unsaved object is returned without an id.
     */
    public static ChangeList getDefaultChangeList(String user) throws SQLException {
        ChangeList changeList = ETCChangeListDAO.getDefaultChangeList(user);
        // A default change list is only created when GenerateChangeList is enabled.
        if (changeList != null) {
            return changeList;
        } else {
            // The property comes back as a Boolean object, which is cast and unboxed here.
            boolean generateChangeList = ((Boolean) SystemPropertyManager.getSystemProperties().getBooleanProperty("GenerateChangeList"))
                    .booleanValue();
            if (generateChangeList) {
                // For a user U, the new list is named U, described as "Current change list for U",
                // owned by U and created with status OPEN.
                changeList = new ChangeList();
                changeList.setName(user);
                changeList.setDescription("Current change list for " + user);
                changeList.setStatus("OPEN");
                changeList.setUserId(user);
                // inserted starts at zero, so a validation error thrown by the insert ends in the
                // "Unable to create Change List" error log below.
                long inserted = 0L;
                try {
                    inserted = insertChangeList(changeList, user);
                    changeList.setChangeListId(inserted);
                } catch (ETCValidationException e) {
                    LOG.error("Unable to create Change List", e);
                }
                if (inserted > 0) {
                    LOG.info("Change List created");
                } else {
                    LOG.error("Unable to create Change List");
                }
            }
        }
        return changeList;
    }

    /**
     * Works in two passes. The first pass checks every id before any write: one list with fewer
     * than one associated object fails the whole call with XMSG_EMPTY_CHANGELIST, and no status
     * changes. The second pass updates each unblocked list inside one transaction. The return
     * value is the DAO result for the last list updated, or false if none was.
     */
    public static boolean updateMultipleChangeListStatus(List<Long> idList, String status, String user) throws SQLException,
            ETCValidationException {
        if (idList != null) {
            // Validation is kept apart from the writes, so an empty list found late in idList
            // still stops every update.
            for (Long l : idList) {
                long id = l;
                if (getAssociatedObjectCount(id) < 1) {
                    ChangeList changeListObj = getChangeList(id);
                    throw new ETCValidationException("XMSG_EMPTY_CHANGELIST", Arrays.asList(new String[] { changeListObj.getName() }));
                }
            }
        }
        boolean updated = false;
        JTAHandler trans = new JTAHandler();
        try {
            trans.begin();
            List<String> changeListsPresentInJob = new ArrayList<String>(); 
            for (Long l : idList) {
                long id = l;
                // check if one of associated tag group is referred in job propagation
                if (isChangelistPresentInNodePermissionJob(id)) {
                    ChangeList changeListObj = getChangeList(id);
                    changeListsPresentInJob.add(changeListObj.getName());
                    continue;
                }
                updated = ETCChangeListDAO.updateChangeListStatus(id, status, user); 
            }
            // Commit happens before the job error is thrown, so updates to unblocked lists persist
            // even though the caller receives an exception.
            trans.commit();
            if (changeListsPresentInJob != null && changeListsPresentInJob.size() > 0) {
                throw new ETCValidationException("XMSG_CHANGELIST_PRESENT_IN_JOB", changeListsPresentInJob);
            }
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        }
        return updated;
    }

    public static boolean setLastModifiedChangeListAsDefault(String user) throws SQLException {
        return ETCChangeListDAO.setLastModifiedChangeListAsDefault(user);
    }

    public static Map<String, Integer> getObjectChangesCount(long changeListId) throws SQLException {
        return ETCChangeListDAO.getObjectChangesCount(changeListId);
    }

    /**
     * Discards pending changes for the given groups and tags of one change list inside a single
     * transaction. "Edit" objects are restored from their live copy and then have their sync flags
     * recomputed. "New" objects are hard deleted. "Delete" objects are restored unless their
     * parent is also pending "Delete". A "Reset Object" log entry is written. Validation or SQL
     * errors call rollback and are rethrown.
     */
    @SuppressWarnings("rawtypes")
    public static boolean resetObjects(List<TagGroup> groupList, List<Tag> tagList, long changeListId, String user) throws SQLException,
            ETCValidationException, ClassNotFoundException, IOException {
        boolean reset = false;
        JTAHandler trans = new JTAHandler();
        String operation = null;
        // Collects ids of groups handled by the non-Edit branch. A later group whose parent id is
        // already collected is skipped entirely.
        List<Long> idList = new ArrayList<Long>();
        // These two lists are reused for every property set. They are cleared before each
        // compareProperties call, which fills them with the differences between the master
        // definition and the object's stored properties.
        List<CatalogObjectProperty> propsToBeAdded = new ArrayList<CatalogObjectProperty>();
        List<CatalogObjectProperty> propsToBeDeleted = new ArrayList<CatalogObjectProperty>();
        try {
            // check if one of associated tag group is referred in job propagation
            if (isChangelistPresentInNodePermissionJob(changeListId)) {
                ChangeList changeListObj = ETCChangeListDAO.getChangeList(changeListId);
                throw new ETCValidationException("XMSG_CHANGELIST_PRESENT_IN_JOB",
                        Arrays.asList(new String[] { changeListObj.getName() }));
            }
            trans.begin();
            for (TagGroup group : groupList) {
                operation = group.getTagGroupOperation();
                // For "Edit", the live copy is reloaded and written back with operation, change
                // list and lock cleared, which removes the pending edit.
                if (operation != null && operation.equals("Edit")) {
                    TagGroup tagGroup = ETCLiveManager.getTagGroupDetails(group.getName(), group.getNamespace());
                    if (tagGroup != null) {
                        tagGroup.setTagGroupOperation(null);
                        tagGroup.setChangeListObj(null);
                        tagGroup.setLockedBy(null);
                        ETCManager.updateTagGroupOnReset(tagGroup, user);
                        List<Property> masterProperties = null;
                        // Each standard property set on the restored group is compared with its
                        // master definition from PropertySetManager. Any added or removed property
                        // marks that set unsynchronized and stores the flag. Sets that match are
                        // not written here.
                        for (CatalogObjectPropertySet catalogObjectPropertySet : tagGroup.getStandardPropSetList()) {
                            propsToBeAdded.clear();
                            propsToBeDeleted.clear();
                            masterProperties = PropertySetManager.getProperties(catalogObjectPropertySet.getName());
                            ETCManager.compareProperties(masterProperties, (List) catalogObjectPropertySet.getPropertiesList(), propsToBeAdded,
                                    propsToBeDeleted, false);
                            if (propsToBeAdded.size() > 0 || propsToBeDeleted.size() > 0) {
                                catalogObjectPropertySet.setSynchronized(false);
                                ETCManager.updateTagGroupSyncStatus(tagGroup.getId(), catalogObjectPropertySet);
                            }
                        }
                        // Category synchronisation is recomputed only for groups with a type id
                        // above zero.
                        if (tagGroup.getTagGroupTypeId() > 0) {
                            List<CatalogObjectPropertySet> groupPSList = ETCManager.getPropertySetsForTagGroup(tagGroup.getId());
                            Category assignedCategory = CategoryManager.getTagGroupTypeDetails(null, tagGroup.getTagGroupTypeId());
                            if (assignedCategory != null && assignedCategory.getPropertySets() != null && groupPSList != null) {
                                boolean isSyncStatusUpdated = false;
                                // If the category has more property sets than the group, the group
                                // cannot hold them all, so it is marked unsynchronized without
                                // comparing names. For example, 3 category sets against 2 group
                                // sets gives false.
                                if (assignedCategory.getPropertySets().size() > groupPSList.size()) {
                                    tagGroup.setCategorySynchronized(false);
                                    ETCManager.updateTagGroupCategorySyncStatus(tagGroup);
                                    isSyncStatusUpdated = true;
                                }
                                // Otherwise, each category set name must match some group set
                                // name, ignoring case. The first missing name sets false and stops
                                // the search. For example, category {A,B} against group {a,b,c}
                                // ends true, while category {A,D} against group {A,B} ends false
                                // at D.
                                if (!isSyncStatusUpdated) {
                                    if (assignedCategory.getPropertySets().size() != 0) {
                                        boolean isPSFound = false;
                                        for (PropertySet propertySet : assignedCategory.getPropertySets()) {
                                            isPSFound = false;
                                            for (CatalogObjectPropertySet catalogObjectPropertySet : groupPSList) {
                                                if (propertySet.getName().equalsIgnoreCase(catalogObjectPropertySet.getName())) {
                                                    isPSFound = true;
                                                    break;
                                                } else {
                                                    isPSFound = false;
                                                    continue;
                                                }
                                            }
                                            if (!isPSFound) {
                                                tagGroup.setCategorySynchronized(false);
                                                break;
                                            }
                                            tagGroup.setCategorySynchronized(true);
                                        }
                                    } else {
                                        /*
                                         * The category has no property sets, so the group's category sync status is true.
                                         */
                                        tagGroup.setCategorySynchronized(true);
                                    }
                                    // A single write stores whichever flag the name comparison, or
                                    // the empty-category rule, produced.
                                    ETCManager.updateTagGroupCategorySyncStatus(tagGroup);
                                }
                            }
                        }
                        /* EDIT ends here */
                    } else {
                        // An "Edit" group with no live copy cannot be restored, so it is only
                        // released, logged and skipped.
                        ETCManager.releaseObject(group.getId(), true);
                        LOG.error("Cannot find group " + group.getId() + " in active version");
                        continue;
                    }
                } else {
                    if (!idList.contains(group.getParentId())) {
                        if (operation != null && operation.equals("New")) {
                            ETCManager.hardDeleteGroup(group);
                        } else if (operation != null && operation.equals("Delete")) {
                            // A deleted group cannot be restored while its parent group is itself
                            // pending "Delete". The exception reaches the catch below, which calls
                            // rollback for everything done so far in this call.
                            String parentOperation = ETCDAO.getParentOperation(group.getParentId());
                            if (!StringUtil.isNullOrEmpty(parentOperation) && parentOperation.equals("Delete")) {
                                throw new ETCValidationException("XMSG_CANNOT_RESET");
                            }
                            ETCManager.resetDeletedGroup(group);
                        }
                        // The id is recorded for every non-Edit group processed here, including
                        // those with any other operation or none.
                        idList.add(group.getId());
                    }
                }
            }
            // Tags follow the same pattern as groups: "Edit" restores from the live copy, "New" is
            // hard deleted, and "Delete" is restored unless its group is pending "Delete".
            for (Tag tag : tagList) {
                operation = tag.getTagOperation();
                if (operation.equals("Edit")) {
                    Tag tagObj = ETCLiveManager.getTagDetails(tag.getId());
                    if (tagObj != null) {
                        tagObj.setTagOperation(null);
                        tagObj.setChangeListObj(null);
                        tagObj.setLockedBy(null);
                        ETCManager.updateTagDetailsOnReset(tagObj, user);
                        List<Property> masterProperties = null;
                        // compareProperties gets true here and false for groups. Otherwise the
                        // sync handling matches the group loop above.
                        for (CatalogObjectPropertySet catalogObjectPropertySet : tagObj.getStandardPropSetList()) {
                            propsToBeAdded.clear();
                            propsToBeDeleted.clear();
                            masterProperties = PropertySetManager.getProperties(catalogObjectPropertySet.getName());
                            ETCManager.compareProperties(masterProperties, (List) catalogObjectPropertySet.getPropertiesList(),
                                    propsToBeAdded, propsToBeDeleted, true);
                            if (propsToBeAdded.size() > 0 || propsToBeDeleted.size() > 0) {
                                catalogObjectPropertySet.setSynchronized(false);
                                ETCManager.updateTagSyncStatus(tagObj.getId(), catalogObjectPropertySet);
                            }
                        }
                        // For tags, any category property set missing from the tag's current sets
                        // marks it unsynchronized with one write and stops the search. Unlike
                        // groups, a full match never sets the flag back to true here.
                        if (tagObj.getCategoryId() > 0) {
                            List<CatalogObjectPropertySet> tagPSList = ETCManager.getPropertySetsForTag(tagObj.getId());
                            Category assignedCategory = CategoryManager.getTagGroupTypeDetails(null, tagObj.getCategoryId());
                            List<PropertySet> propsetforcatinDB = assignedCategory.getPropertySets();
                            for (PropertySet ps : propsetforcatinDB) {
                                if (!tagPSList.contains(ps)) {
                                    tag.setCategorySynchronized(false);
                                    ETCManager.updateTagCategorySyncStatus(tag);
                                    break;
                                }
                            }
                        }
                    } else {
                        ETCManager.releaseObject(tag.getId(), false);
                        LOG.error("Cannot find tag " + tag.getId() + " in active version");
                        continue;
                    }
                } else {
                    if (!idList.contains(tag.getId())) {
                        if (operation != null && operation.equals("New")) {
                            ETCManager.hardDeleteTag(tag);
                        } else if (operation != null && operation.equals("Delete")) {
                            String parentOperation = ETCDAO.getParentOperation(tag.getTagGroupId());
                            if (!StringUtil.isNullOrEmpty(parentOperation) && parentOperation.equals("Delete")) {
                                throw new ETCValidationException("XMSG_CANNOT_RESET");
                            }
                            ETCManager.resetDeletedTag(tag);
                        }
                    }
                }
            }
            // The log entry is written before commit, so it is kept or discarded together with the
            // reset itself.
            ETCChangeListDAO.insertChangeListLog(changeListId, "Reset Object", user);
            trans.commit();
            reset = true;
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (ETCValidationException e) {
            trans.rollback();
            throw e;
        } catch (SQLException e) {
            trans.rollback();
            throw e;
        }
        return reset;
    }

    /**
     * For each unblocked id, the method loads the list's pending tags and groups, bulk-resets its
     * deleted and new objects through ETCDAO, and then runs resetObjects on the loaded lists. On
     * success it marks the list CLOSED and removes its tag group auth tasks. The return value
     * reflects the last list processed, and is false when every list was blocked or the input was
     * empty.
     */
    public static boolean resetChangeList(List<Long> changeListIdList, String user) throws SQLException, ETCValidationException,
            IOException, ClassNotFoundException {
        boolean reset = false;
        JTAHandler trans = new JTAHandler();
        List<String> changeListsPresentInJob = new ArrayList<String>(); 
        try {
            trans.begin();
            for (Long l : changeListIdList) {
                long changeListId = l;
                // check if one of associated tag group is referred in job propagation
                if (isChangelistPresentInNodePermissionJob(changeListId)) {
                    ChangeList changeListObj = ETCChangeListDAO.getChangeList(changeListId);
                    changeListsPresentInJob.add(changeListObj.getName());
                    continue;
                }
                // Tags and groups are loaded before the bulk resets, so resetObjects sees each
                // object's operation as it was before those resets.
                ArrayList<Tag> tagList = ETCManager.getTagDetails(changeListId, null);
                ArrayList<TagGroup> groupList = ETCManager.getTagGroupDetails(changeListId, null);
                ETCDAO.resetAllDeletedGroupAndTags(changeListId);
                ETCDAO.resetAllNewGroupAndTags(changeListId);
                reset = resetObjects(groupList, tagList, changeListId, user);
                if (reset) {
                    ETCChangeListDAO.updateChangeListStatus(changeListId, "CLOSED", user);
                    TagGroupAuthTaskDAO.deleteTagGroupAuthTaskForChangeList(changeListId);
                }
            }
            // Commit precedes the job error, so lists that were not blocked stay reset and CLOSED
            // when the exception reaches the caller.
            trans.commit();
            if (changeListsPresentInJob != null && changeListsPresentInJob.size() > 0) {
                throw new ETCValidationException("XMSG_CHANGELIST_PRESENT_IN_JOB", changeListsPresentInJob);
            }
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (ETCValidationException e) {
            trans.rollback();
            throw e;
        } catch (SQLException e) {
            trans.rollback();
            throw e;
        }
        return reset;
    }

    /**
     * Applies every change list whose status is APPROVED, one at a time, through the per-list
     * overload, and skips blocked lists. Because the job error is thrown after commit, a caller
     * that receives it still has the other lists applied, and the true result is never returned in
     * that case.
     */
    public static boolean applyChangesToLiveVersion(String user) throws SQLException, ETCValidationException {
        boolean changesApplied = false;
        JTAHandler trans = new JTAHandler();
        List<String> changeListsPresentInJob = new ArrayList<String>(); 
        try {
            trans.begin();
            ChangeListFilter filter = new ChangeListFilter();
            filter.setStatus("APPROVED");
            // The filter sets only the status.
            ArrayList<ChangeList> changeLists = ETCChangeListDAO.queryChangeLists(filter);
            for (ChangeList cL : changeLists) {
                long changeListId = cL.getChangeListId();
                // check if one of associated tag group is referred in job propagation
                if (isChangelistPresentInNodePermissionJob(changeListId)) {
                    ChangeList changeListObj = getChangeList(changeListId);
                    changeListsPresentInJob.add(changeListObj.getName());
                    continue;
                }
                applyChangesToLiveVersion(user, changeListId);
            }
            trans.commit();
            changesApplied = true;
            if (changeListsPresentInJob != null && changeListsPresentInJob.size() > 0) {
                throw new ETCValidationException("XMSG_CHANGELIST_PRESENT_IN_JOB", changeListsPresentInJob);
            }
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (ETCValidationException e) {
            trans.rollback();
            throw e;
        } catch (SQLException e) {
            trans.rollback();
            throw e;
        }
        return changesApplied;
    }

    /**
     * Processes each id on its own: checks, status moves and apply, with a separate transaction
     * handler per list. Any exception for one list becomes a CL_ERROR code and rollback, and the
     * loop moves on. The result is a list of return codes that is not one-to-one with the input,
     * since skipped lists, warnings and errors each add their own entries.
     */
    public static List<ETCReturnCode> applyChangesDirectlyToLiveVersion(List<Long> changeListIdList, String user) throws SQLException,
            ETCValidationException {
        List<ETCReturnCode> returnCode = new ArrayList<ETCReturnCode>();
        List<String> changeListsPresentInJob = new ArrayList<String>();
        // index counts the lists reached so far and is incremented before any check. It decides
        // below whether a success code is still needed.
        int index = -1;
        for (Long l : changeListIdList) {
            long changeListId = l;
            JTAHandler trans = new JTAHandler();
            try {
                boolean changesApplied = false;
                index++;
                ChangeList cl = getChangeList(changeListId);
                String clStatus = cl.getStatus();
                String clName = cl.getName();
                // check if one of associated tag group is referred in job propagation
                if (isChangelistPresentInNodePermissionJob(changeListId)) {
                    ChangeList changeListObj = ETCChangeListDAO.getChangeList(changeListId);
                    changeListsPresentInJob.add(changeListObj.getName());
                    continue;
                }
                // Lists with no associated objects get CL_EMPTY, and lists whose status is not
                // OPEN (case-insensitive) get CL_NOT_OPEN. Neither case writes anything.
                if (getAssociatedObjectCount(changeListId) > 0) {
                    if (clStatus.equalsIgnoreCase("OPEN")) {
                        // A KPI that does not exist only adds a warning code. Processing of this
                        // list continues.
                        List<String> result = ETCManager.isKpiInTagExisted(Arrays.asList(new Long[] { changeListId }));
                        if (result != null && result.size() > 0) {
                            returnCode.add(new ETCReturnCode(ETCConstants.CL_KPI_NOT_EXISTED_AND_SUCCESS, new Object[] { result }));
                        }
                        // The remaining checks block in a fixed order: dimension, empty UOM,
                        // transaction existence, transaction parameters, then the single output
                        // parameter. Only the first failing check's code is added, and the list is
                        // skipped.
                        Map<String, List<String>> resultMap = ETCManager.isDimensionValidate(Arrays.asList(new Long[] { changeListId }));
                        if (resultMap != null && resultMap.size() > 0) {
                            returnCode.add(new ETCReturnCode(ETCConstants.CL_KPI_DIMENSION_CHANGE, new Object[] { resultMap }));
                            continue;
                        }
                        List<String> noUOMKpis = ETCManager.isKpiUOMEmpty(Arrays.asList(new Long[] { changeListId }));
                        if (noUOMKpis != null && noUOMKpis.size() > 0) {
                            returnCode.add(new ETCReturnCode(ETCConstants.CL_KPI_UOM_CHANGE_EMPTY, new Object[] { noUOMKpis }));
                            continue;
                        }
                        Map<String, List<String>> trxResultMap = ETCManager.isTransactionInTagExisted(changeListId);
                        if (trxResultMap != null && trxResultMap.size() > 0) {
                            returnCode.add(new ETCReturnCode(ETCConstants.CL_TAG_TRX_DOESNOT_EXIST, new Object[] { trxResultMap }));
                            continue;
                        }
                        Map<String, List<String>> trxvalidateResultMap = ETCManager.isTagTransactioParameterValid(changeListId);
                        if (trxvalidateResultMap != null && trxvalidateResultMap.size() > 0) {
                            returnCode.add(new ETCReturnCode(ETCConstants.CL_TAG_TRX_PARAM_NOT_SAME, new Object[] { trxvalidateResultMap }));
                            continue;
                        }
                        Map<String, List<String>> trxOutputvalidateResultMap = ETCManager.transactionParamContainOneOutputParam(changeListId);
                        if (trxOutputvalidateResultMap != null && trxOutputvalidateResultMap.size() > 0) {
                            returnCode.add(new ETCReturnCode(ETCConstants.CL_TAG_TRX_PARAM_OUTPUT_NOT_CORRECT_MAP, new Object[] { trxOutputvalidateResultMap }));
                            continue;
                        }
                        // begin is reached only after all checks pass, so rejected lists never
                        // open a transaction.
                        trans.begin();
                        String status = "WAITING FOR APPROVAL";
                        // The list moves OPEN, then WAITING FOR APPROVAL, then APPROVED through
                        // updateChangeListStatus, which runs the job check again before each
                        // write.
                        changesApplied = updateChangeListStatus(changeListId, status, user);
                        if (changesApplied) {
                            status = "APPROVED";
                            changesApplied = updateChangeListStatus(changeListId, status, user);
                            if (changesApplied) {
                                changesApplied = applyChangesToLiveVersion(user, changeListId);
                                if (changesApplied) {
                                    // A success code is added only when nothing occupies position
                                    // index. Take the first list, at index 0, with a KPI warning
                                    // at position 0: the size is 1, which is not at most 0, and
                                    // get(0) is not null, so no CL_SUCCESS is added and the
                                    // warning code stands as its result.
                                    if (returnCode.size() <= index || returnCode.get(index) == null) {
                                        returnCode.add(new ETCReturnCode(ETCConstants.CL_SUCCESS));
                                    }
                                    trans.commit();
                                } else {
                                    returnCode.add(new ETCReturnCode(ETCConstants.CL_ERROR, new Object[] { clName }));
                                    trans.rollback();
                                }
                            } else {
                                LOG.error("Unable to approve Change List");
                                // The approve or submit error is placed at position index instead
                                // of being appended.
                                returnCode.add(index, new ETCReturnCode(ETCConstants.CL_APPROVE_ERROR, new Object[] { clName }));
                                trans.rollback();
                                continue;
                            }
                        } else {
                            LOG.error("Unable to submit Change List");
                            returnCode.add(index, new ETCReturnCode(ETCConstants.CL_SUBMIT_ERROR, new Object[] { clName }));
                            trans.rollback();
                            continue;
                        }
                    } else {
                        returnCode.add(new ETCReturnCode(ETCConstants.CL_NOT_OPEN, new Object[] { clName }));
                        continue;
                    }
                } else {
                    returnCode.add(new ETCReturnCode(ETCConstants.CL_EMPTY, new Object[] { clName }));
                    continue;
                }
            } catch (Exception e) {
                returnCode.add(new ETCReturnCode(ETCConstants.CL_ERROR, new Object[] { getChangeList(changeListId).getName() }));
                trans.rollback();
            }
        }
        // All blocked lists are reported in one code at the end, with their names in processing
        // order.
        if (changeListsPresentInJob != null && changeListsPresentInJob.size() > 0) {
            returnCode.add(new ETCReturnCode(ETCConstants.CL_PRESENT_IN_JOB, new Object[] { changeListsPresentInJob }));
        }
        return returnCode;
    }

    /**
     * Copies one change list's pending objects to the live version, groups before tags. "Edit"
     * updates the live copy and releases the object, "Delete" removes it from live and then hard
     * deletes the working copy, and "New" inserts it live and releases it. A null or unknown
     * operation is skipped. The list is then marked CHANGES APPLIED and its auth tasks are
     * deleted, all before commit.
     */
    public static boolean applyChangesToLiveVersion(String user, long changeListId) throws SQLException, ETCValidationException {
        boolean applied = false;
        String operation = null;
        JTAHandler trans = new JTAHandler();
        try {
            // check if one of associated tag group is referred in job propagation
            if (isChangelistPresentInNodePermissionJob(changeListId)) {
                ChangeList changeListObj = ETCChangeListDAO.getChangeList(changeListId);
                throw new ETCValidationException("XMSG_CHANGELIST_PRESENT_IN_JOB",
                        Arrays.asList(new String[] { changeListObj.getName() }));
            }
            trans.begin();
            List<ChangeListLog> cLLogs = ETCChangeListDAO.getChangeListLog(changeListId);
            ChangeListLog approvedLogEntry = null;
            // Takes the first log entry whose operation is "APPROVED", ignoring case. When the log
            // is null or has no such entry, null is passed on to every live write.
            if (cLLogs != null) {
                for (ChangeListLog log : cLLogs) {
                    if ("APPROVED".equalsIgnoreCase(log.getOperation())) {
                        approvedLogEntry = log;
                        break;
                    }
                }
            }
            ArrayList<Tag> tagList = ETCDAO.getTagDetails(changeListId, null);
            ArrayList<TagGroup> groupList = ETCDAO.getTagGroupDetails(changeListId, null);
            for (TagGroup group : groupList) {
                operation = group.getTagGroupOperation();
                if (operation != null && operation.equals("Edit")) {
                    ETCLiveManager.updateTagGroup(group, approvedLogEntry, user);
                    ETCManager.releaseObject(group.getId(), true);
                } else if (operation != null && operation.equals("Delete")) {
                    ETCLiveManager.hardDeleteGroupFromActiveVersion(group);
                    ETCManager.hardDeleteGroup(group);
                } else if (operation != null && operation.equals("New")) {
                    ETCLiveManager.insertTagGroup(group, approvedLogEntry, user);
                    ETCManager.releaseObject(group.getId(), true);
                }
            }
            for (Tag tag : tagList) {
                operation = tag.getTagOperation();
                if (operation != null && operation.equals("Edit")) {
                    ETCLiveManager.updateTagDetails(tag, approvedLogEntry, user);
                    ETCManager.releaseObject(tag.getId(), false);
                } else if (operation != null && operation.equals("Delete")) {
                    ETCLiveManager.hardDeleteTagFromActiveVersion(tag);
                    ETCManager.hardDeleteTag(tag);
                } else if (operation != null && operation.equals("New")) {
                    ETCLiveManager.insertTag(tag, approvedLogEntry, user);
                    ETCManager.releaseObject(tag.getId(), false);
                }
            }
            // The status change and the auth task cleanup share the same begin/commit as the
            // object writes, so a later SQL error calls rollback on all of them together.
            ETCChangeListDAO.updateChangeListStatus(changeListId, "CHANGES APPLIED", user);
            TagGroupAuthTaskDAO.deleteTagGroupAuthTaskForChangeList(changeListId);
            trans.commit();
            applied = true;
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (ETCValidationException e) {
            trans.rollback();
            throw e;
        } catch (SQLException e) {
            trans.rollback();
            throw e;
        }
        return applied;
    }

    public static ArrayList<ChangeList> queryChangeLists(ChangeListFilter filter) throws SQLException, ETCValidationException {
        return ETCChangeListDAO.queryChangeLists(filter);
    }

    public static boolean updateChangeListRemarks(long changeListId, byte[] remarks, String user) throws SQLException {
        return ETCChangeListDAO.updateChangeListRemarks(changeListId, remarks, user);
    }

    public static ArrayList<ChangeListLog> getChangeListLog(long changeListId) throws SQLException {
        return ETCChangeListDAO.getChangeListLog(changeListId);
    }

    /**
     * Deletes each unblocked change list. Unlike the other batch methods, this one throws the job
     * error before commit, and the catch calls rollback. For ids [1,2] with list 2 blocked, list 1
     * is deleted, rollback is called, and the error names list 2. A ServiceLocatorException is
     * only logged, and the current value of deleted is returned.
     */
    public static boolean deleteChangeList(List<Long> changeLists) throws SQLException, ETCValidationException {
        boolean deleted = false;
        JTAHandler trans = new JTAHandler();
        List<String> changeListsPresentInJob = new ArrayList<String>();
        try {
            trans.begin();
            for (Long l : changeLists) {
                long id = l;
                // check if one of associated tag group is referred in job propagation
                if (isChangelistPresentInNodePermissionJob(id)) {
                    ChangeList changeListObj = ETCChangeListDAO.getChangeList(id);
                    changeListsPresentInJob.add(changeListObj.getName());
                    continue;
                }
                // deleted holds the result for the last list deleted.
                deleted = ETCChangeListDAO.deleteChangeList(id);
            }
            if (changeListsPresentInJob != null && changeListsPresentInJob.size() > 0) {
                throw new ETCValidationException("XMSG_CHANGELIST_PRESENT_IN_JOB", changeListsPresentInJob);
            }
            trans.commit();
        } catch (ServiceLocatorException e) {
            LOG.error(e.getMessage());
        } catch (SQLException e) {
            trans.rollback();
            throw e;
        } catch (ETCValidationException e) {
            trans.rollback();
            throw e;
        }
        return deleted;
    }

    /**
     * Looks up each non-empty string in tagList and groupList within the change list through
     * ETCDAO. Strings with no match are dropped without error. The method then delegates to
     * resetObjects, which runs the job check a second time. A ServiceLocatorException from the
     * first job check propagates unchanged, since nothing here catches it.
     */
    @SuppressWarnings("rawtypes")
    public static boolean resetObjectsWS(ArrayList<String> groupList, ArrayList<String> tagList, long changeListId, String user)
            throws SQLException, ETCValidationException, IOException, ClassNotFoundException, ServiceLocatorException {
        // check if one of associated tag group is referred in job propagation
        if (isChangelistPresentInNodePermissionJob(changeListId)) {
            ChangeList changeListObj = ETCChangeListDAO.getChangeList(changeListId);
            throw new ETCValidationException("XMSG_CHANGELIST_PRESENT_IN_JOB",
                    Arrays.asList(new String[] { changeListObj.getName() }));
        }
        ArrayList<TagGroup> groupsList = new ArrayList();
        ArrayList<Tag> tagsList = new ArrayList();
        if (tagList != null) {
            for (String namespace : tagList) {
                if (!StringUtil.isNullOrEmpty(namespace)) {
                    Tag tag = ETCDAO.getTagDetails(namespace, changeListId);
                    if (tag != null) {
                        tagsList.add(tag);
                    }
                }
            }
        }
        if (groupList != null) {
            for (String namespace : groupList) {
                if (!StringUtil.isNullOrEmpty(namespace)) {
                    TagGroup group = ETCDAO.getTagGroupDetails(namespace, changeListId);
                    if (group != null) {
                        groupsList.add(group);
                    }
                }
            }
        }

        // Tags are collected before groups, but resetObjects still handles all groups before any
        // tags.
        return resetObjects(groupsList, tagsList, changeListId, user);
    }
    
    /**
     * Returns true as soon as any propagation task for the change list has status exactly "I",
     * using a case-sensitive comparison. A null or empty task list gives false. Most
     * state-changing methods in this class call this first and either fail with, or collect,
     * XMSG_CHANGELIST_PRESENT_IN_JOB.
     */
    private static boolean isChangelistPresentInNodePermissionJob(long changelistId) 
            throws SQLException, ServiceLocatorException{
        // check if one of associated tag group is referred in job propagation
        List<TagGroupAuthTask> propagationTaskForChangeList = TagGroupAuthTaskDAO.getPropagationTaskForChangeList(changelistId);
        if (propagationTaskForChangeList != null && !propagationTaskForChangeList.isEmpty()) {
            for (TagGroupAuthTask task : propagationTaskForChangeList) {
                if (task.getStatus().equals("I")) {
                    return true;
                }
            }
        }
        return false;
    }
}
