package com.sap.xmii.tagcatalog.manager;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.dao.ETCDAO;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.ChangeList;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.objects.TagGroupPropLog;
import com.sap.xmii.tagcatalog.objects.TagPropLog;
import com.sap.xmii.tagcatalog.util.ETCOperations;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ETCManager
{
    private static Logger LOG = new Logger(ETCManager.class);

    /**
     * Adds and updates property sets and custom properties on a Tag or TagGroup in one
     * transaction, and logs the additions. Any other object type skips the permission and lock
     * steps, but the branches after them still run.
     */
    public static final void addUpdatePropertiesToObject(Object object, List<CatalogObjectPropertySet> addPropertySets, List<CatalogObjectPropertySet> updatePropertySets, List<CatalogObjectProperty> addCustomProperties,
                                                         List<CatalogObjectProperty> updateCustomProperties) throws SQLException, ServiceLocatorException, IOException, ETCValidationException
    {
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
                // Tags are checked against the write permission of their parent group; groups are
                // checked against their own id.
                if(isAuthCheckRequired(tag.getTagGroupId()) && !checkPermissionAtNode(tag.getTagGroupId(), "write"))
                    throw new ETCValidationException("PERMISSION_DENIED");

                // An empty operation defaults to EDIT and an empty lock owner defaults to the
                // admin user, so the cascading update marks the node as locked for editing.
                if(StringUtil.isNullOrEmpty(tag.getTagOperation()))
                    tag.setTagOperation(ETCOperations.EDIT.getValue());

                if(StringUtil.isNullOrEmpty(tag.getLockedBy()))
                    tag.setLockedBy(getAdministrationUser().getName());

                updateTagForPropertySetCascading(tag, getAdministrationUser().getName());
            } else if(group != null)
            {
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
                        ETCDAO.insertTagPropSet(tag.getId(), propSet);
                        // The raw List cast passes the set's property list where a list of custom
                        // properties is expected.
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
                if(tag != null)
                    ETCDAO.updatePropertySetsForObject(tag.getId(), updatePropertySets, true);
                else if(group != null)
                    ETCDAO.updatePropertySetsForObject(group.getId(), updatePropertySets, false);
            }

            if (addCustomProperties != null && addCustomProperties.size() > 0)
            {
                // This is called with the tag even on the group path, where tag is null.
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
                if(tag != null)
                    ETCDAO.updateProperties(updateCustomProperties, null);
                else if(group != null)
                {
                    ETCDAO.updateProperties(null, updateCustomProperties);
                }
            }

            // Only additions are logged; updates leave no log entry.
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

    /**
     * Removes every standard set and custom property from the given tag and/or group, logs each
     * removal, and commits once for both. It returns false instead of throwing on any failure,
     * including a denied permission, and the whole transaction rolls back.
     */
    public static final boolean deletePropertiesOfObject(Tag tag, TagGroup tagGroup) throws SQLException
    {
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
                    ETCDAO.deleteTagPropertySet(tag.getId(), propSet, true);
                }
                // Passing the custom property list with false seems to drop the custom properties;
                // the log entries are added after the call.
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

    /**
     * Builds a fresh log list and replaces the tag's own. Additions get a null old value, removals
     * get a null new value. Elements that are neither a set nor a property are skipped, so a
     * PropertySet that is not a CatalogObjectPropertySet leaves no entry.
     */
    public static final void setLogsForTag(Tag tag, ArrayList<Object> newProperties, ArrayList<Object> deletedProperties)
    {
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

    /**
     * Works the same as setLogsForTag, but for groups.
     */
    public static final void setLogsForTagGroup(TagGroup tagGroup, List<Object> newProperties, List<Object> deletedProperties)
    {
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
        // An id of zero or less means the node is not stored yet, so every set assignable to tags
        // is returned.
        if( tagId > 0 )
            return ETCDAO.getAssignablePropertySetsForTag(tagId);
        else return PropertySetManager.getPropertySetsForTag();
    }

    public static List<PropertySet> getAssignablePropertySetsForGroup(long groupId) throws SQLException, ETCValidationException
    {
        // An id of zero or less means the group is new, so every set assignable to groups is
        // returned.
        if( groupId > 0 )
            return ETCDAO.getAssignablePropertySetsForGroup(groupId);
        else return PropertySetManager.getPropertySetsForGroup();
    }

    /**
     * Runs in one transaction. Each node is reloaded from the store, which gives its current sets
     * and sync state. A node not yet in step with its category is fully synchronized with it;
     * otherwise only its property sets are synchronized. Then its change list, lock and sync
     * status are saved. A denied permission on any node rolls back all nodes already handled.
     */
    public static void synchronizeCatalogNodes(List<Tag> tags, List<TagGroup> groups, ChangeList changeList) throws SQLException, ETCValidationException
    {
        JTAHandler trans = new JTAHandler();

        Tag tagObj = null;
        TagGroup groupObj = null;
        try
        {
            trans.begin();

            if( tags != null && !tags.isEmpty() )
            {
                for( Tag tag : tags ) {
                    // Tags are reloaded by namespace, while groups are reloaded by id.
                    tagObj = ETCDAO.getTagDetails(tag.getNamespace());

                    if(isAuthCheckRequired(tag.getTagGroupId()) && !checkPermissionAtNode(tag.getTagGroupId(), "write"))
                        throw new ETCValidationException("PERMISSION_DENIED");

                    tag.setStandardPropSetList(tagObj.getStandardPropSetList());
                    tag.setCategorySynchronized(tagObj.isCategorySynchronized());
                    tag.setCategoryId(tagObj.getCategoryId());

                    if (!tag.isCategorySynchronized()) {
                        // A change list with id zero or less counts as none, so the given change
                        // list takes its place; a valid change list already on the node is kept.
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
                    // Only nodes being edited get locked here; getTagOperation must not be null,
                    // or this throws.
                    if( tag.getTagOperation().equals(ETCOperations.EDIT.getValue()) )
                        ETCDAO.lockTag(tag.getId(), tag.getTagOperation(), tag.getLockedBy());
                    ETCDAO.updateTagCategorySyncStatus(tag);
                }
            }

            if( groups != null && !groups.isEmpty() )
            {
                for( TagGroup group : groups ) {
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
            // This path does not roll back before it rethrows, unlike the two catches below.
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

    /**
     * Brings a tag's standard property sets in line with the sets of its category. Category sets
     * the tag lacks are added, tag sets the category lacks are unlinked from it, and shared sets
     * are linked and synchronized. It is called only from inside the open transaction of
     * synchronizeCatalogNodes.
     */
    private static void synchronizeCategory(Tag tag) throws SQLException
    {
        List<CatalogObjectPropertySet> setsToDelete = null;
        List<CatalogObjectPropertySet> setsToAdd = null;
        // Sets the object and its category share go here; they keep their rows and only get their
        // category link and properties brought in line further down.
        List<CatalogObjectPropertySet> setsToUpdate = new ArrayList<>();
        List<CatalogObjectPropertySet> associatedSets = new ArrayList<>();
        List<PropertySet> categorySets = new ArrayList<>();
        List<CatalogObjectPropertySet> commonElementsInObject = new ArrayList<>();
        List<PropertySet> commonElementsInCategory = new ArrayList<>();
        // Matches are by name ignoring case, so a set is paired with a category set whose name
        // differs only in letter case, and each equal-named pair adds the object's set once more
        // to the update list.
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
        // removeAll relies on the element types' equals, so what stays in associatedSets is the
        // object's sets with no category set of that name, and what stays in categorySets is the
        // category sets the object lacks.
        associatedSets.removeAll(commonElementsInObject);
        categorySets.removeAll(commonElementsInCategory);

        // Each category set the object lacks is wrapped as a new object set tied to this category
        // and marked synchronized before it is inserted.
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

        // Sets the object has but the category lacks are only unlinked from the category (id -1)
        // and kept on the object; setsToDelete stays an empty list, so the delete loop below
        // removes nothing.
        if(!associatedSets.isEmpty())
        {
            setsToDelete = new ArrayList<>();
            for(int i = 0; i < associatedSets.size(); i++)
            {
                // Only sets that came from a category carry an id above zero; sets added by hand
                // are left untouched.
                if(associatedSets.get(i).getAssociatedCategoryId() > 0)
                    ETCDAO.updateCategoryForPropertySet(tag.getId(), associatedSets.get(i).getSetid(), true, -1);
            }
        }

        if(setsToAdd != null)
        {
            for(int i = 0; i < setsToAdd.size(); i++)
            {
                ETCDAO.insertTagPropSet(tag.getId(), setsToAdd.get(i));
                // Properties are converted against the set id of the new set, so the insert on the
                // line above has to happen first.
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

        // Only added sets are logged as changes here; unlinked and updated sets leave no log
        // entry.
        getObjectList(setsToAdd, setsAdded);

        //For the logs of Tag
        setLogsForTag(tag, setsAdded, null);
        ETCDAO.insertLogsForTag(tag.getId(), tag.getLogsList(), getAdministrationUser().getName());

        // Shared sets with no category id yet are linked to this tag's category before their
        // properties are brought in line, so the link is in place before synchronizePropertySets
        // runs.
        if(setsToUpdate.size() > 0)
        {
            for(CatalogObjectPropertySet set : setsToUpdate)
            {
                if(set.getAssociatedCategoryId() <= 0)
                    ETCDAO.updateCategoryForPropertySet(tag.getId(), set.getSetid(), true, tag.getCategoryId());
            }
            synchronizePropertySets(setsToUpdate, true, tag.getId());
        }
    }

}
