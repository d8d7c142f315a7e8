package com.sap.xmii.tagcatalog.manager;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.indexing.IndexInfo;
import com.sap.xmii.indexing.IndexingManager;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.dao.ETCDAO;
import com.sap.xmii.tagcatalog.dao.NodeAdminDAO;
import com.sap.xmii.tagcatalog.dao.PropertySetDAO;
import com.sap.xmii.tagcatalog.dao.TagGroupAuthorizationDAO;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.Category;
import com.sap.xmii.tagcatalog.objects.ChangeList;
import com.sap.xmii.tagcatalog.objects.NodeAdmin;
import com.sap.xmii.tagcatalog.objects.PCoGroup;
import com.sap.xmii.tagcatalog.objects.PCoTag;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.objects.TagGroupAuthorization;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ETCManager {

    private static Logger LOG = new Logger(ETCManager.class);
    /**
     * Matches names ignoring case. If several sets match, the last one in the list wins. Returns
     * null when none match.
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
     * Matches names ignoring case, and the last match in the list wins. Returns null when none
     * match or the list is empty.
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
        // Each stored property set is checked against the tag's standard set with the same name,
        // ignoring case. Sets the tag lacks are skipped, and so are sets that match.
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
                        // A type mismatch, compared by type name ignoring case, marks the set out
                        // of sync once and stops checking that set.
                        if (!datatypeDB.equalsIgnoreCase(datatypeGrp)) {
                            catPS.setSynchronized(false);
                            updateTagSyncStatus(tag.getId(), catPS);
                            break;
                        }
                    } else {
                        // A missing property does not stop the loop. Each further missing property
                        // in the same set calls updateTagSyncStatus again with the same
                        // out-of-sync set.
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
    public static String getTagGroupOperation(long grpId) throws SQLException, ETCValidationException {
        return ETCDAO.getTagGroupOperation(grpId);
    }
    /**
     * Appends every element of setsToAdd to setsAdded. A null source adds nothing.
     */
    private static void getObjectList(final List<CatalogObjectPropertySet> setsToAdd, final List<Object> setsAdded) {
        if (setsToAdd != null) {
            for (final Object obj : setsToAdd) {
                setsAdded.add(obj);
            }
        }
    }
    /**
     * Returns true when the category id differs from the one the set is associated with.
     */
    private static boolean isCategoryIDToBeUpdated(CatalogObjectPropertySet groupSet, Category category) {
        if (category.getId() != groupSet.getAssociatedCategoryId()) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Copies tags and group subtrees under the target namespace within one JTA transaction. The
     * target and each source group hierarchy must have no nodes in an open change list. Returns
     * true only when the elements were pasted.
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
            // A value of -1 means no group exists at the target path. In that case nothing is
            // inherited, and the lists stay empty.
            final long targetId = ETCDAO.getTagGroupId(null, targetNameSpace);
            if (targetId != -1L) {
                final Iterator<NodeAdmin> nodeAdminItr = NodeAdminDAO.getNodeAdmin(targetId).iterator();
                final Iterator<TagGroupAuthorization> tagGroupAuthorizationItr = TagGroupAuthorizationDAO.getTagGroupAuthorization(targetId).iterator();
                while (nodeAdminItr.hasNext()) {
                	 NodeAdmin nodeAdmin = nodeAdminItr.next();
                	 // Only administrators flagged as inherited ("Y", any case) are passed down to
                	 // the pasted groups.
                	 if ("Y".equalsIgnoreCase(nodeAdmin.getIsInherited())) {
						nodeAdminList.add(nodeAdmin);
					}
                    
                }
                while (tagGroupAuthorizationItr.hasNext()) {
                	TagGroupAuthorization tagGroupAuthorization =  tagGroupAuthorizationItr.next();
                    // Only authorizations flagged to propagate ("Y", any case) are passed down.
                    if ( "Y".equalsIgnoreCase(tagGroupAuthorization.getPropagate())) {
                    	tagGroupAuthorizationList.add(tagGroupAuthorization);
					}
                }
            }
            // The write permission on the target is checked after the inherited entries are read
            // and before anything is written.
            if (isAuthCheckRequired(targetId) && !checkPermissionAtNode(targetId,"write")){
            	throw new ETCValidationException("PERMISSION_DENIED");
            }
                // If the target group is marked deleted, nothing is pasted and the method returns
                // false, but the transaction still commits.
                if (!ETCDAO.isTagGroupDeleted(targetNameSpace)) {
                    ArrayList<Tag> tagsList = new ArrayList<Tag>();
                    ArrayList<TagGroup> tagGroupList = new ArrayList<TagGroup> ();
                    for (PCoTag tag : tags) {
                        String tagNameSpace = tag.getNamespace();
                        Tag tagDetail = ETCDAO.getTagDetails(tagNameSpace);
                        // A tag pasted directly lands right under the target, using its resolved
                        // name, which may differ from the source name.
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
                        if (!group.getName().equalsIgnoreCase(group.getResolvedName())) {
                            newNamespace = targetNameSpace + "/" + group.getResolvedName();
                        }
                        // The copied groups are the source group and its subtree. The replacement
                        // prefix is the parent path of the first one, including its trailing
                        // slash. For example, "/A/G" gives "/A/".
                        ArrayList<TagGroup> copiedTagGroups = ETCDAO.getTagGroupsList(oldNamespace, true);
                        String replacementString = null;
                        String newTargetNamespace = targetNameSpace+ "/";
                        if(copiedTagGroups!=null && !copiedTagGroups.isEmpty()){
                        	replacementString= copiedTagGroups.get(0).getNamespace().substring(0, copiedTagGroups.get(0).getNamespace().lastIndexOf("/")+1);
                        }
                        for (TagGroup tagGroup : copiedTagGroups) {
                            // Groups whose path does not contain the old namespace keep their path
                            // but are still renamed, restamped and added.
                            if (tagGroup.getNamespace().contains(oldNamespace)) {
                                if (newNamespace != null) {
                                    tagGroup.setNamespace(tagGroup.getNamespace().replace(oldNamespace, newNamespace));
                                } else {
                                    // Only the first group without a rename gets here. Its full
                                    // new path, for example "/T/G" from "/A/G" pasted under "/T",
                                    // becomes newNamespace. Later groups then go through the
                                    // replace branch, so "/A/G/H" becomes "/T/G/H". replaceFirst
                                    // reads the prefix as a regular expression.
                                    newNamespace=tagGroup.getNamespace().replaceFirst(replacementString, newTargetNamespace);
                                    tagGroup.setNamespace(newNamespace);
                                }
                            }
                            // The name is always derived from the final path, so it follows any
                            // rewrite above.
                            tagGroup.setName(tagGroup.getNamespace().substring(tagGroup.getNamespace().lastIndexOf("/") + 1));
                            tagGroup.setPreviousDesc(tagGroup.getDescription());
                            tagGroup.setChangeListObj(associatedChangeListObj);
                            // Each group starts from the target's inherited entries only, so
                            // entries from one copied group do not reach the next.
                            List<NodeAdmin> nodeAdminListwithparentGroups = new ArrayList<NodeAdmin>();
                            List<TagGroupAuthorization> tagGroupauthorizationWithparentgroup = new ArrayList<TagGroupAuthorization>();
                            nodeAdminListwithparentGroups.addAll(nodeAdminList);
                            nodeAdminListwithparentGroups.addAll(tagGroup.getNodeAdmin());
                            tagGroupauthorizationWithparentgroup.addAll(tagGroupAuthorizationList);
                            tagGroupauthorizationWithparentgroup.addAll(tagGroup.getNodeAuthorization());
                            // Target permissions are merged with the group's own permissions, and
                            // duplicates are dropped by the objects' equality. The set does not
                            // keep the order of the entries.
                            HashSet<NodeAdmin> nodeAdminSet = new HashSet<NodeAdmin>(nodeAdminListwithparentGroups);
                            HashSet<TagGroupAuthorization> nodeAuthorizationSet = new HashSet<TagGroupAuthorization>(tagGroupauthorizationWithparentgroup);
                            List<NodeAdmin> updatedNodeAdminList = new ArrayList<NodeAdmin>(nodeAdminSet);
                            List<TagGroupAuthorization> updatedNodeAuthorizationList = new ArrayList<TagGroupAuthorization>(nodeAuthorizationSet);
                            tagGroup.setNodeAdmin(updatedNodeAdminList);
                            tagGroup.setNodeAuthorization(updatedNodeAuthorizationList);
                            tagGroupList.add(tagGroup);
                            
                        }

                        // Tags under the group reuse newNamespace as left by the group loop. After
                        // the first group rewrite, that value is the group's full new path, so
                        // tags take the replace branch.
                        ArrayList<Tag> copiedTags = ETCDAO.getTagsList(oldNamespace, true);
                        replacementString=null;
                        if(copiedTags!=null && !copiedTags.isEmpty()){
                        	// The prefix is recomputed from the first copied tag in case the group
                        	// list was empty.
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
                    // Tags and groups are written together inside the transaction begun above. A
                    // validation or SQL failure rolls back all of them.
                    pasteElements(tagsList, tagGroupList, true, username);
                    pasteResult = true;
                }
            trans.commit();
            return pasteResult;
        } catch (ServiceLocatorException e) {
            // A service lookup failure is rethrown as SQLException, and the message text is kept.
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
     * Moves tags and group subtrees under the target. The copies are written first, and then the
     * originals are marked for delete in the same transaction. Returns true unless an exception is
     * thrown, even when the target is deleted and nothing moves.
     */
    public static boolean cutAndPaste(List<PCoTag> tags, List<PCoGroup> groups, String targetNameSpace, String username, ChangeList associatedChangeListObj) throws SQLException, ETCValidationException {
        boolean cutPasteResult = false;
        JTAHandler trans = new JTAHandler();
        try {
            trans.begin();
            // Super administrators skip the delete and write permission checks. The open change
            // list check below still applies to everyone.
            if (!isPIMSuperAdmin()) {
                String idsAsStr = getNamespacesAsString(tags);
                // An empty namespace string means there are no tags, so the delete check is
                // skipped.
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
                    // The delete record carries only the source id and the change list. The
                    // fetched tag itself is reused as the pasted copy.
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
                    // The whole source group is recorded for deletion with the change list
                    // attached.
                    TagGroup selectedtagGroup = ETCDAO.getTagGroupDetails(group.getNamespace());
                    selectedtagGroup.setChangeListObj(associatedChangeListObj);
                    deletedTagGroupsList.add(selectedtagGroup);
                    String newNamespace = null;
                    String oldNamespace = group.getNamespace();

                    if (!group.getName().equalsIgnoreCase(group.getResolvedName())) {
                        // A renamed group keeps its source parent in this path. For example,
                        // "/A/G" resolved as "H" gives "/A/H".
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
                        // Unlike in paste, these lists are shared across every group in this call.
                        // Each later group also receives the administrators and authorizations
                        // gathered from earlier groups.
                        nodeAdminList.addAll(tagGroup.getNodeAdmin());
                        tagGroupAuthorizationList.addAll(tagGroup.getNodeAuthorization());
                        HashSet<NodeAdmin> nodeAdminSet = new HashSet<NodeAdmin>(nodeAdminList);
                        HashSet<TagGroupAuthorization> nodeAuthorizationSet = new HashSet<TagGroupAuthorization>(tagGroupAuthorizationList);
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
                // The copies are written before the originals are marked, so both steps use the
                // same change list and transaction.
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
     * Initializes only when the stored flag says this has not been done, so repeated calls do not
     * initialize again.
     */
    public static void initializePropertyStringValues() throws SQLException {
        if (!ETCDAO.isPropertyStringValuesInitialized()) {
            ETCDAO.initializePropertyStringValues();
        }
    }

    /**
     * Delegates the where-used lookup to the indexing service for the given namespace.
     */
    public static List<IndexInfo> getETCObjectWhereUsedList(String namespace) throws Exception {
        return IndexingManager.listForPICObject(namespace);
    }
    
    public static boolean isTagKpiExisted (String kpiPath) throws SQLException{
    	try{
    		 // The existence check can fail with SQLException, which is logged and rethrown.
    		 return FileManager.exists(kpiPath);	
    	}
    	catch(SQLException e){
    		  LOG.error("SQLException occurred in checking KPI exists", e);
    		throw e;
    	}
    	
    }

}
