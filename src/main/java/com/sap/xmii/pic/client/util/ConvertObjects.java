/*
 * Converts objects between the tag catalog model (com.sap.xmii.tagcatalog.objects) and the client
 * model (com.sap.xmii.pic.client.objects). Group and tag search filters go from catalog to client,
 * with date values rebuilt as XMLGregorianCalendar instances. Property sets, properties,
 * categories and custom properties go the other way, from client to catalog. All methods are
 * static and share no state; the two property-set converters call the matching single-property
 * converter once for each element.
 */
package com.sap.xmii.pic.client.util;

import com.sap.xmii.pic.client.objects.CustomProperty;
import com.sap.xmii.pic.client.objects.GroupSearchFilter;
import com.sap.xmii.pic.client.objects.Property;
import com.sap.xmii.pic.client.objects.PropertySet;
import com.sap.xmii.pic.client.objects.TagSearchFilter;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.Category;
import com.sap.xmii.tagcatalog.objects.PropertyType;

import java.sql.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Holds only static conversion methods and has no fields, so no instance or call order is needed.
 */
public class ConvertObjects {

    /**
     * The filter argument must be non-null, because its first getter is called outside any null
     * check. Scalar fields are copied as they are, and list fields are appended only when the
     * source list is non-null.
     */
    public static GroupSearchFilter getFilterGroupObject(com.sap.xmii.tagcatalog.objects.GroupSearchFilter filter) {
        GroupSearchFilter filterObject = new GroupSearchFilter();
        GregorianCalendar lastChange = new GregorianCalendar();
        GregorianCalendar created = new GregorianCalendar();
        GregorianCalendar appliedOn = new GregorianCalendar();
        GregorianCalendar approvedOn = new GregorianCalendar();
        // Every assignment sits after DatatypeFactory.newInstance inside this try. If that call
        // fails, the stack trace is printed and a filter with none of the source values is
        // returned.
        try {

            DatatypeFactory factory = DatatypeFactory.newInstance();
            XMLGregorianCalendar lastChangedSince;
            XMLGregorianCalendar createdSince;

            if (filter.getCreatedSince() != null) {

                lastChange.setTime(new Date(filter.getCreatedSince().getTime()));

                lastChangedSince = factory.newXMLGregorianCalendar(lastChange);
                filterObject.setLastChangedSince(lastChangedSince);

            }

            if (filter.getCreatedSince() != null) {

                // The getTime() value is read as milliseconds since the epoch, and the calendar
                // keeps the JVM default time zone. For example, 0 in a UTC+1 zone becomes
                // 1970-01-01T01:00:00.000+01:00 in the XML calendar.
                created.setTime(new Date(filter.getCreatedSince().getTime()));

                createdSince = factory.newXMLGregorianCalendar(created);
                filterObject.setCreatedSince(createdSince);

            }

            filterObject.setDescription(filter.getDescription());
            filterObject.setName(filter.getGroupName());
            filterObject.setNamespace(filter.getNamespace());
            // addAll appends to the list the new filter already holds rather than replacing it,
            // and duplicate names in the source are kept.
            if (filter.getProperties() != null)
                filterObject.getPropertyNames().addAll(filter.getProperties());
            if (filter.getPropertySets() != null)
                filterObject.getPropertySetNames().addAll(filter.getPropertySets());
            filterObject.setSearchKeyword(filter.getSearchKeyword());
            filterObject.setCategory(filter.getCategoryLevel());

            filterObject.setApprovedBy(filter.getApprovedBy());
            filterObject.setAppliedBy(filter.getAppliedBy());

            // Each date field uses its own calendar, created before the try even when the value is
            // null, so one conversion cannot change another field's instant.
            if (filter.getApprovedOn() != null) {
                approvedOn.setTime(new Date(filter.getApprovedOn().getTime()));

                XMLGregorianCalendar approved = factory.newXMLGregorianCalendar(approvedOn);
                filterObject.setApprovedOn(approved);
            }

            // The applied-on value is stored in its own field, next to the approved-on value.
            if (filter.getAppliedOn() != null) {
                appliedOn.setTime(new Date(filter.getAppliedOn().getTime()));

                XMLGregorianCalendar applied = factory.newXMLGregorianCalendar(appliedOn);
                filterObject.setAppliedOn(applied);
            }
        }

        catch (DatatypeConfigurationException e) {
            e.printStackTrace();
        }

        return filterObject;

    }

    /**
     * Follows the same steps and failure behaviour as getFilterGroupObject. Here the name comes
     * from getTagName, the category from getCategory, and the inactive-tags flag is copied as
     * well.
     */
    public static TagSearchFilter getFilterTagObject(com.sap.xmii.tagcatalog.objects.TagSearchFilter filter) {
        TagSearchFilter filterObject = new TagSearchFilter();
        GregorianCalendar lastChange = new GregorianCalendar();
        GregorianCalendar created = new GregorianCalendar();
        GregorianCalendar appliedOn = new GregorianCalendar();
        GregorianCalendar approvedOn = new GregorianCalendar();

        try {

            DatatypeFactory factory = DatatypeFactory.newInstance();
            XMLGregorianCalendar lastChangedSince;
            XMLGregorianCalendar createdSince;

            if (filter.getCreatedSince() != null) {

                lastChange.setTime(new Date(filter.getCreatedSince().getTime()));

                lastChangedSince = factory.newXMLGregorianCalendar(lastChange);
                filterObject.setLastChangedSince(lastChangedSince);

            }

            if (filter.getCreatedSince() != null) {

                created.setTime(new Date(filter.getCreatedSince().getTime()));

                createdSince = factory.newXMLGregorianCalendar(created);
                filterObject.setCreatedSince(createdSince);

            }

            filterObject.setDescription(filter.getDescription());
            // Copied unconditionally, since it is not checked for null.
            filterObject.setInactiveTags(filter.isInActiveTags());

            filterObject.setNamespace(filter.getNamespace());
            // Null source lists are skipped. Non-null lists are added in their existing order,
            // duplicates included.
            if (filter.getProperties() != null)
                filterObject.getPropertyNames().addAll(filter.getProperties());
            if (filter.getPropertySets() != null)
                filterObject.getPropertySetNames().addAll(filter.getPropertySets());
            filterObject.setSearchKeyword(filter.getSearchKeyword());
            filterObject.setName(filter.getTagName());
            filterObject.setCategory(filter.getCategory());

            filterObject.setAppliedBy(filter.getAppliedBy());
            filterObject.setApprovedBy(filter.getApprovedBy());

            if (filter.getApprovedOn() != null) {
                approvedOn.setTime(new Date(filter.getApprovedOn().getTime()));

                XMLGregorianCalendar approved = factory.newXMLGregorianCalendar(approvedOn);
                filterObject.setApprovedOn(approved);
            }

            if (filter.getAppliedOn() != null) {
                appliedOn.setTime(new Date(filter.getAppliedOn().getTime()));

                XMLGregorianCalendar applied = factory.newXMLGregorianCalendar(appliedOn);
                filterObject.setAppliedOn(applied);
            }
        }

        catch (DatatypeConfigurationException e) {
            e.printStackTrace();
        }
        // Reached after a factory failure too, in which case none of the source values have been
        // copied.
        return filterObject;
    }

    /**
     * A null set gives null. Otherwise each property is converted in list order, and the set is
     * passed along so every property records the set's name. getProperties() must not return null,
     * and a null element becomes a null entry in the result list.
     */
    public static CatalogObjectPropertySet getGroupPropertySet(PropertySet set) {
        CatalogObjectPropertySet groupPropSet = null;
        CatalogObjectProperty prop = null;

        if (set != null) {
            groupPropSet = new CatalogObjectPropertySet("TagGroup");
            groupPropSet.setName(set.getName());
            groupPropSet.setDescription(set.getDescription());
            for (Property property : set.getProperties()) {
                prop = getGroupProperty(property, set);
                groupPropSet.getPropertiesList().add(prop);
            }

        }

        return groupPropSet;

    }

    /**
     * When prop is non-null, set must also be non-null, because its name is read. The client's
     * default value is stored as the property's old value.
     */
    public static CatalogObjectProperty getGroupProperty(Property prop, PropertySet set) {
        CatalogObjectProperty groupProp = null;
        if (prop != null) {
            groupProp = new CatalogObjectProperty("TagGroup");

            groupProp.setName(prop.getName());
            groupProp.setType(PropertyType.getEnumValue(prop.getDatatype()));
            groupProp.setPropSetName(set.getName());
            groupProp.setValue(prop.getValue());
            groupProp.setPropertyOldValue(prop.getDefaultValue());

        }

        return groupProp;

    }

    /**
     * Matches getGroupPropertySet, except that the set is built with "Tag" and each element goes
     * through getTagProperty.
     */
    public static CatalogObjectPropertySet getTagPropertySet(PropertySet set) {
        CatalogObjectPropertySet tagPropSet = null;
        CatalogObjectProperty prop = null;

        if (set != null) {
            tagPropSet = new CatalogObjectPropertySet("Tag");
            tagPropSet.setName(set.getName());
            tagPropSet.setDescription(set.getDescription());
            for (Property property : set.getProperties()) {
                prop = getTagProperty(property, set);
                tagPropSet.getPropertiesList().add(prop);
            }

        }

        return tagPropSet;

    }

    /**
     * Unlike getGroupProperty, no old value is set; the PcoMetaDataName is copied instead. A
     * non-null prop still needs a non-null set.
     */
    public static CatalogObjectProperty getTagProperty(Property prop, PropertySet set) {
        CatalogObjectProperty tagProp = null;
        if (prop != null) {
            tagProp = new CatalogObjectProperty("Tag");

            tagProp.setName(prop.getName());
            tagProp.setType(PropertyType.getEnumValue(prop.getDatatype()));
            tagProp.setPropSetName(set.getName());
            tagProp.setValue(prop.getValue());
            tagProp.setPcoMetaDataName(prop.getPcoMetaDataName());

        }

        return tagProp;

    }

    /**
     * Only the id and name are copied, and a null category gives null.
     */
    public static Category getCategory(com.sap.xmii.pic.client.objects.Category category) {

        Category cat = null;

        if (category != null) {
            cat = new Category();
            cat.setId(category.getId());
            cat.setName(category.getName());
        }

        return cat;

    }

    /**
     * Unlike getGroupProperty, neither a property-set name nor an old value is set, because a
     * CustomProperty is converted without a set.
     */
    public static CatalogObjectProperty getGroupCustomProperty(CustomProperty prop) {
        CatalogObjectProperty groupProp = null;
        if (prop != null) {
            groupProp = new CatalogObjectProperty("TagGroup");

            groupProp.setName(prop.getName());
            groupProp.setType(PropertyType.getEnumValue(prop.getDatatype()));
            groupProp.setValue(prop.getValue());

        }

        return groupProp;

    }

    /**
     * Same as getGroupCustomProperty, but the result is built with "Tag" instead of "TagGroup".
     */
    public static CatalogObjectProperty getTagCustomProperty(CustomProperty prop) {
        CatalogObjectProperty groupProp = null;
        if (prop != null) {
            groupProp = new CatalogObjectProperty("Tag");

            groupProp.setName(prop.getName());
            groupProp.setType(PropertyType.getEnumValue(prop.getDatatype()));
            groupProp.setValue(prop.getValue());

        }

        return groupProp;

    }

}
