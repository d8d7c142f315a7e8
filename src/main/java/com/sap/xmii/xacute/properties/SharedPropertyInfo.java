/*
 * Holds one shared property's settings and values in a string-keyed map, with typed getters and
 * setters over it, conversion to and from an XML element, and comparisons that tell whether an
 * edited copy differs from an original. Setters that route through setValue/setRawValue (name,
 * project, namespace, description, createdBy, modifiedBy) fire property-change events and raise
 * the changes flag. The other setters write the map directly and do neither. fromXml starts from a
 * fully defaulted instance and overwrites each entry, and toXml writes the entries back with Y/N
 * flags. Equality and hashing rest on the project and on the namespace-qualified name.
 */
package com.sap.xmii.xacute.properties;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.properties.editors.SharedPropertyPanel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implements ValueHolder so generic editors can read and write entries by key, and exposes editor
 * widgets from an attached panel.
 */
public class SharedPropertyInfo implements ValueHolder, Serializable, Comparable<SharedPropertyInfo> {

    private static final long serialVersionUID = 1L;
    /**
     * Notifies listeners registered through addPropertyChangeListener whenever setRawValue records
     * a change.
     */
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    /**
     * Backing store for every attribute, so each value's runtime type matters: the flags hold the
     * strings "true"/"false", timeout and expirationTime hold Long, and type and storagetype hold
     * Integer. Most keys are lowercase, but "RuntimeCreated", "RuntimeModified" and
     * "expirationTime" are not.
     */
    private Map<String, Object> data;

    /**
     * Fills every key so that the getters which unbox or cast (getTimeout, getType,
     * getStorageType) never meet a missing entry. The string setters go through setRawValue, so a
     * new instance already reports hasChanges() as true.
     */
    public SharedPropertyInfo() {
        data = new HashMap<>();

        setName("");
        setProject("");
        setNamespace("");
        setDescription("");
        // Timeout -1 and runtime times -1 are placeholders; -1 becomes a Calendar one millisecond
        // before the epoch.
        setTimeout(-1);
        setReadOnly(false);
        setType(VariantDataTypes.NULL);
        setStorageType(SharedPropertyManager.PERSISTENT_STORAGE_TYPE);
        setCreatedBy("");
        setModifiedBy("");
        setRuntimeCreated(-1);
        setRuntimeModified(-1);

        // A single VariantData object is stored under both "defaultvalue" and "runtimevalue", so
        // the two keys share it until one is replaced.
        VariantData emptyData = new VariantData();
        setDefaultValue(emptyData);
        setRuntimeValue(emptyData);

        setProtected(false);
        setCache(false);
        // Matches the fallback getExpirationTime returns when the key is absent.
        setExpirationTime(Long.MAX_VALUE);
    }

    /**
     * Shallow copy: the Calendar and VariantData objects are shared with the source. The copy
     * starts with no listeners, no panel and hasChanges false, because nothing here goes through
     * setRawValue.
     */
    public SharedPropertyInfo(SharedPropertyInfo source) {
        data = new HashMap<>(source.getDataMap());
    }

    /**
     * Returns the live map; writing to it skips events and the changes flag.
     */
    public Map<String, Object> getDataMap() {
        return data;
    }

    public String getName() {
        return getValue("name");
    }

    public void setName(String name) {
        setValue("name", name);
    }

    public String getProject() {
        return getValue("project");
    }

    public void setProject(String project) {
        setValue("project", project);
    }

    public String getDescription() {
        return getValue("description");
    }

    public void setDescription(String description) {
        setValue("description", description);
    }

    /**
     * Accepts any Number, so a value stored through setRawValue as an Integer still reads back
     * correctly.
     */
    public long getTimeout() {
        return ((Number) data.get("timeout")).longValue();
    }

    public void setTimeout(long timeout) {
        data.put("timeout", new Long(timeout));
    }

    /**
     * The flag is stored as a string; new Boolean(String) yields true only for "true" in any case,
     * and false for null or any other text.
     */
    public boolean isReadOnly() {
        return new Boolean((String) data.get("readonly"));
    }

    public void setReadOnly(boolean readOnly) {
        data.put("readonly", new String("" + readOnly));
    }

    public String getNamespace() {
        return getValue("namespace");
    }

    public void setNamespace(String namespace) {
        setValue("namespace", namespace);
    }

    public Calendar getCreated() {
        return (Calendar) data.get("created");
    }

    public void setCreated(Calendar created) {
        data.put("created", created);
    }

    public Calendar getModified() {
        return (Calendar) data.get("modified");
    }

    public void setModified(Calendar modified) {
        data.put("modified", modified);
    }

    public boolean isCache() {
        return new Boolean((String) data.get("cache"));
    }

    public void setCache(boolean val) {
        data.put("cache", new String("" + val));
    }

    public int getType() {
        return (Integer) data.get("type");
    }

    public void setType(int type) {
        data.put("type", new Integer(type));
    }

    /**
     * Normalises a type given as a schema name, an Integer or a VariantDataTypes constant into an
     * Integer bit value. An unconvertible string, null or any other object is stored as -1.
     */
    public void setType(Object type) {
        Integer idx = -1;
        if (type instanceof String) {
            try {
                idx = new Integer(VariantDataTypes.getTypeFromSchema((String) type).getBitValue());
            } catch (DataConversionException e) {
            }
        } else if (type instanceof Integer) {
            idx = (Integer) type;
        } else if (type instanceof VariantDataTypes) {
            idx = ((VariantDataTypes) type).getBitValue();
        }
        data.put("type", idx);
    }

    public VariantData getDefaultValue() {
        return (VariantData) data.get("defaultvalue");
    }

    public void setDefaultValue(VariantData defaultValue) {
        data.put("defaultvalue", defaultValue);
    }

    public int getStorageType() {
        return (Integer) data.get("storagetype");
    }

    public void setStorageType(int storageType) {
        data.put("storagetype", new Integer(storageType));
    }

    public String getModifiedBy() {
        return getValue("modifiedby");
    }

    public void setModifiedBy(String modifiedBy) {
        setValue("modifiedby", modifiedBy);
    }

    public String getCreatedBy() {
        return getValue("createdby");
    }

    public void setCreatedBy(String createdBy) {
        setValue("createdby", createdBy);
    }

    public boolean isProtected() {
        return new Boolean((String) data.get("protected"));
    }

    public void setProtected(boolean is) {
        data.put("protected", new String("" + is));
    }

    /**
     * Editors show a placeholder for properties whose name is null or empty.
     */
    public String toString() {
        String name = getName();
        if (StringUtil.isEmpty(name)) {
            return "<untitled>";
        } else {
            return name;
        }
    }

    /**
     * A failure while rendering either value does not abort the dump; the exception's stack-trace
     * array is appended in its default string form instead.
     */
    public String debug() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("SHAREDPROPERTY [");
        buffer.append(",name=").append(this.getName());
        buffer.append(",project=").append(this.getProject());
        buffer.append(",namespace=").append(this.getNamespace());
        buffer.append(",description=").append(this.getDescription());
        buffer.append(",timeout=").append(this.getTimeout());
        buffer.append(",readOnly=").append(this.isReadOnly());
        buffer.append(",type=").append(this.getType());
        try {
            VariantData defaultValue = this.getDefaultValue();
            buffer.append(",defaultValue=").append(defaultValue != null ? defaultValue.toString() : null);
        } catch (Exception ex) {
            buffer.append(ex.getStackTrace());
        }
        try {
            VariantData runtimeValue = this.getRuntimeValue();
            buffer.append(",runtimeValue=").append(runtimeValue != null ? runtimeValue.toString() : null);
        } catch (Exception ex) {
            buffer.append(ex.getStackTrace());
        }

        buffer.append(",storageType=").append(this.getStorageType());
        buffer.append(",created=").append(this.getCreated());
        buffer.append(",createdby=").append(this.getCreatedBy());
        buffer.append(",modified=").append(this.getModified());
        buffer.append(",modifiedby=").append(this.getModifiedBy());
        buffer.append(",protected=").append(this.isProtected());
        buffer.append(",cache=").append(this.isCache());
        buffer.append("]");
        return buffer.toString();
    }

    /**
     * Builds a property from a Property element. Timeout and StorageType are parsed with
     * Integer.valueOf, so a missing or non-numeric attribute throws NumberFormatException from
     * here.
     */
    public static SharedPropertyInfo fromXml(Node propNode) {
        SharedPropertyInfo info = new SharedPropertyInfo();

        info.setName(WorkbenchUtils.getAttributeValue(propNode, "Name"));
        info.setProject(WorkbenchUtils.getAttributeValue(propNode, "Project"));
        info.setNamespace(WorkbenchUtils.getAttributeValue(propNode, "Namespace"));
        info.setDescription(WorkbenchUtils.getAttributeValue(propNode, "Description"));
        info.setTimeout(Integer.valueOf(WorkbenchUtils.getAttributeValue(propNode, "Timeout")).intValue());
        info.setReadOnly(WorkbenchUtils.getAttributeValue(propNode, "ReadOnly").equals("Y"));

        // Type is set before the values because getValue parses the DefaultValue and RuntimeValue
        // text according to the stored type.
        String type = WorkbenchUtils.getAttributeValue(propNode, "Type");
        // An empty type or "-1" falls back to STRING. "12" is stored as 12, and non-numeric text
        // is logged and then resolved as a schema name by setType(Object).
        if (!StringUtil.isNullOrEmpty(type) && !type.equals("-1")) {
            try {
                info.setType(Integer.valueOf(type).intValue());
            } catch (Exception ex) {
                info.setType(type);
                ConsoleLogger.error(ex);
            }
        } else {
            info.setType(VariantDataTypes.STRING.getBitValue());
        }

        try {
            // A missing DefaultValue child yields null with no exception. Unparsable text falls
            // back to a fresh initial variant for the type, or to null if that type cannot be
            // mapped either.
            info.setDefaultValue(getValue((Element) propNode, "DefaultValue", info.getType()));
        } catch (DataConversionException ex) {
            try {
                info.setDefaultValue(WorkbenchUtils.createNewInitialVariant(VariantDataTypes.getTypeFromSqlType(info.getType())));
            } catch (DataConversionException e) {
                info.setDefaultValue(null);
            }
        }

        try {
            // Same fallback chain as the default value, applied to the RuntimeValue child.
            info.setRuntimeValue(getValue((Element) propNode, "RuntimeValue", info.getType()));
        } catch (DataConversionException ex) {
            try {
                info.setRuntimeValue(WorkbenchUtils.createNewInitialVariant(VariantDataTypes.getTypeFromSqlType(info.getType())));
            } catch (DataConversionException e) {
                info.setRuntimeValue(null);
            }
        }

        info.setStorageType(Integer.valueOf(WorkbenchUtils.getAttributeValue(propNode, "StorageType")));
        info.setCreatedBy(WorkbenchUtils.getAttributeValue(propNode, "CreatedBy"));
        info.setModifiedBy(WorkbenchUtils.getAttributeValue(propNode, "ModifiedBy"));

        String created = WorkbenchUtils.getAttributeValue(propNode, "Created");
        info.setCreated(TimeUtil.stringToCalendar(created, false));

        String modified = WorkbenchUtils.getAttributeValue(propNode, "Modified");
        info.setModified(TimeUtil.stringToCalendar(modified, false));

        info.setProtected(WorkbenchUtils.getAttributeValue(propNode, "Protected").equals("Y"));
        info.setCache(WorkbenchUtils.getAttributeValue(propNode, "Cache").equals("Y"));
        return info;
    }

    /**
     * Mirrors fromXml: flags become Y/N, and the value children are omitted when a value is null
     * or isNull, which fromXml reads back as null. Runtime times and expirationTime are not
     * written.
     */
    public Node toXml(Document parentDocument) {
        Element elem = parentDocument.createElement(LHUtilFunctions.xmlEncodeName("Property"));

        elem.setAttribute("Name", getName());
        elem.setAttribute("Project", getProject());
        elem.setAttribute("Namespace", getNamespace());
        elem.setAttribute("Description", getDescription());
        elem.setAttribute("Timeout", String.valueOf(getTimeout()));
        elem.setAttribute("ReadOnly", isReadOnly() ? "Y" : "N");
        elem.setAttribute("Type", String.valueOf(getType()));

        Element defaultValueElement = buildValueElement(parentDocument, "DefaultValue", getDefaultValue());
        if (defaultValueElement != null) {
            elem.appendChild(defaultValueElement);
        }

        Element runtimeValueElement = buildValueElement(parentDocument, "RuntimeValue", getRuntimeValue());
        if (runtimeValueElement != null) {
            elem.appendChild(runtimeValueElement);
        }

        elem.setAttribute("StorageType", String.valueOf(getStorageType()));
        elem.setAttribute("Protected", isProtected() ? "Y" : "N");
        elem.setAttribute("Cache", isCache() ? "Y" : "N");
        elem.setAttribute("Created", TimeUtil.calendarToString(getCreated()));
        elem.setAttribute("Modified", TimeUtil.calendarToString(getModified()));
        elem.setAttribute("CreatedBy", getCreatedBy());
        elem.setAttribute("ModifiedBy", getModifiedBy());

        return elem;
    }

    /**
     * Lets bound editors find the panel's widgets by URL suffix; returns null when no panel is
     * attached or no suffix matches.
     */
    @Override
    public Object getFileListener(String URL) {
        if (this.panel != null && URL.endsWith("readonly")) {
            return this.panel.getReadOnlyField();
        }

        if (this.panel != null && URL.endsWith("defaultValueEditor")) {
            return this.panel.getDefaultValueEditor();
        }

        return null;
    }

    /**
     * Set by the editing UI through setPanel. It is the only source getFileListener can draw
     * widgets from.
     */
    private SharedPropertyPanel panel = null;

    public void setPanel(SharedPropertyPanel panel) {
        this.panel = panel;
    }

    /**
     * Raw map lookup with no conversion; returns null for an unknown key.
     */
    @Override
    public Object getRawValue(String name) {

        return data.get(name);
    }

    /**
     * Casts to String, so keys holding other types, such as "timeout" or "type", throw
     * ClassCastException here.
     */
    @Override
    public String getValue(String name) {
        return (String) getRawValue(name);
    }

    /**
     * The central write path for generic editors. "type" is normalised by setType(Object), while
     * other keys are stored as given.
     */
    @Override
    public void setRawValue(String name, Object newValue) {
        Object oldValue = data.get(name);

        if (name.equals("type")) {
            setType(newValue);
        } else {
            data.put(name, newValue);
        }

        // Skips the event and flag only when both values are Numbers with equal double values; old
        // Long 5 and new Integer 5 count as unchanged. For other equal values,
        // PropertyChangeSupport fires no event, but hasChanges is still set.
        if (!(oldValue instanceof Number && newValue instanceof Number && ((Number) oldValue).doubleValue() == ((Number) newValue).doubleValue())) {
            pcs.firePropertyChange(name, oldValue, newValue);
            this.hasChanges = true;
        }
    }

    @Override
    public void setValue(String name, Object value) {
        setRawValue(name, value);
    }

    /**
     * Qualifies the name by namespace: namespace "a.b" and name "x" give "a.b.x", and an empty
     * namespace gives just "x". A null name is appended as the text "null".
     */
    public String getFullNamespace() {
        StringBuffer buf = new StringBuffer();
        String ns = getNamespace();
        if (StringUtil.isNullOrEmpty(ns)) {
            buf.append(getName());
        } else {
            buf.append(ns).append(".").append(getName());
        }
        return buf.toString();
    }

    private boolean hasChanges = false;

    @Override
    public boolean hasChanges() {
        return hasChanges;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    /**
     * Two properties are equal when their projects match (two nulls count as a match) and their
     * full names match. The object also equals a SharedPropertyNamespace or a String that carries
     * the same full name.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SharedPropertyInfo) {
            String thisProject = getProject();
            String foreignProject = ((SharedPropertyInfo) obj).getProject();
            boolean areProjectsEqual = false;
            if (thisProject == null && foreignProject == null) {
                areProjectsEqual = true;
            } else if (thisProject == null) {
                areProjectsEqual = false;
            } else {
                areProjectsEqual = thisProject.equals(foreignProject);
            }
            return areProjectsEqual && getFullNamespace().equals(((SharedPropertyInfo) obj).getFullNamespace());
        } else if (obj instanceof SharedPropertyNamespace) {
            return getFullNamespace().equals(((SharedPropertyNamespace) obj).getNamespace());
        } else if (obj instanceof String) {
            return getFullNamespace().equals((String) obj);
        } else {
            return super.equals(obj);
        }
    }

    /**
     * Uses only the full name, which every equals branch also requires to match.
     */
    @Override
    public int hashCode() {
        return getFullNamespace().hashCode();
    }

    /**
     * Returns true for null. A property with a different identity returns false rather than
     * counting as a change. Name and namespace are not rechecked because equals already covers
     * them, and default values are compared only when both are non-null.
     */
    public boolean checkAnyChanges(SharedPropertyInfo info) {
        if (info == null) {
            return true;
        }
        if (equals(info)) {
            String originalDesc = info.getDescription();
            String thisDesc = getDescription();
            return (!originalDesc.equals(thisDesc)) // Property Description
                    || (info.getStorageType() != getStorageType())
                    || (info.getTimeout() != getTimeout())
                    || (info.getType() != getType())
                    || (info.isCache() != isCache())
                    || (info.isProtected() != isProtected())
                    || (info.isReadOnly() != isReadOnly())
                    || ((info.getDefaultValue() != null) && (getDefaultValue() != null) && !info.getDefaultValue().equals(getDefaultValue()));
        } else {
            return false;
        }
    }

    /**
     * Unlike checkAnyChanges, a property with a different identity, or a null original, counts as
     * needing a runtime update.
     */
    public boolean checkRuntimeUpdateChanges(SharedPropertyInfo original) {
        if (original == null) {
            return true;
        }
        if (equals(original)) {
            // The namespace is compared separately because the full names can match while the
            // namespaces differ: namespace "a" with name "b.c" and namespace "a.b" with name "c"
            // both give "a.b.x"-style name "a.b.c".
            String oNs = original.getNamespace();
            String tNs = getNamespace();
            boolean nsChange = false;
            // Null and empty namespaces are treated as the same value here.
            if (StringUtil.isNullOrEmpty(oNs) && StringUtil.isNullOrEmpty(tNs)) {
                nsChange = false;
            } else if (!StringUtil.isNullOrEmpty(oNs) && !StringUtil.isNullOrEmpty(tNs)) {
                nsChange = !oNs.equals(tNs);
            } else {
                nsChange = true;
            }

            // For read-only properties, a changed default (both non-null) or any changed setting
            // triggers an update.
            if (isReadOnly()) {
                VariantData newVD = getDefaultValue();
                VariantData oldVD = original.getDefaultValue();
                if ((newVD != null) && (oldVD != null) && !newVD.equals(oldVD)) {
                    return true;
                }

                return nsChange || (original.getStorageType() != getStorageType())
                        || (original.getTimeout() != getTimeout())
                        || (original.getType() != getType())
                        || (original.isCache() != isCache())
                        || (original.isProtected() != isProtected())
                        || (original.isReadOnly() != isReadOnly());
            } else {
                // For writable properties, an update is signalled only when the original has no
                // runtime value or its runtime value still equals its default.
                VariantData originalRuntimeValue = original.getRuntimeValue();
                VariantData originalDefaultValue = original.getDefaultValue();
                if (originalRuntimeValue == null) {
                    return true;
                } else if (originalRuntimeValue.equals(originalDefaultValue)) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return true;
        }
    }

    public Calendar getRuntimeModified() {
        return (Calendar) data.get("RuntimeModified");
    }

    /**
     * Stores epoch milliseconds as a Calendar in the default time zone.
     */
    public void setRuntimeModified(long val) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(val);
        data.put("RuntimeModified", cal);
    }

    public Calendar getRuntimeCreated() {
        return (Calendar) data.get("RuntimeCreated");
    }

    public void setRuntimeCreated(long val) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(val);
        data.put("RuntimeCreated", cal);
    }

    public VariantData getRuntimeValue() {
        return (VariantData) data.get("runtimevalue");
    }

    public void setRuntimeValue(VariantData val) {
        data.put("runtimevalue", val);
    }

    public void setExpirationTime(long val) {
        data.put("expirationTime", new Long(val));
    }

    /**
     * Returns Long.MAX_VALUE when the key is absent; a non-Long value under the key would throw
     * ClassCastException.
     */
    public long getExpirationTime() {
        Long val = (Long) data.get("expirationTime");
        if (val == null) {
            return Long.MAX_VALUE;
        } else {
            return val.longValue();
        }
    }

    /**
     * Returns null, which the caller treats as "omit the child", for a null or isNull value and
     * for a DOM or conversion error, which is logged. A null saveable string becomes empty element
     * text.
     */
    private Element buildValueElement(Document parentDocument, String elementName, VariantData value) {
        Element eValue;
        try {
            if ((value == null) || value.isNull()) {
                return null;
            } else {
                eValue = parentDocument.createElement(LHUtilFunctions.xmlEncodeName(elementName));

                String sValue = WorkbenchUtils.getSaveableString(value);
                if (sValue == null) {
                    sValue = "";
                }
                XMLHandler.setNodeValue(eValue, sValue);
                return eValue;
            }
        } catch (DOMException e) {
            ConsoleLogger.error(e);
        } catch (DataConversionException e) {
            ConsoleLogger.error(e);
        }
        return null;
    }

    /**
     * Returns null when the child element or its text is absent. A DataConversionException from
     * parsing propagates so fromXml can apply its fallback.
     */
    private static VariantData getValue(Element property, String elementName, int type) throws DataConversionException {
        Element eValue;
        String sValue = null;

        eValue = XMLHandler.getElementByTagName(property, elementName);
        if (eValue != null) {
            sValue = XMLHandler.getNodeValue(eValue);
        }

        if (sValue != null) {
            // The stored int is interpreted as a bit value to pick the VariantDataTypes used for
            // parsing.
            return VariantData.createVariantDataByType(VariantDataTypes.getTypeFromBitValue(type), sValue);
        } else {
            return null;
        }
    }

    /**
     * Orders by project only. The argument's project is compared to this one, so this "A" against
     * other "B" gives "B".compareTo("A"), which is positive. A null argument, or an argument with
     * a null project when this one's is non-null, gives -1.
     */
    public int compareTo(SharedPropertyInfo o) {

        if (o == null) {
            return -1;
        }

        String project = o.getProject();
        if (project == null && getProject() == null) {
            return 0;
        }

        if (project != null) {
            return project.compareTo(getProject());
        } else {
            return -1;
        }
    }

    private static final String BEGIN_DYNAMIC_CHAR = "[";
    private static final String END_DYNAMIC_CHAR = "]";

    /**
     * A name is dynamic when its first "[" comes before its first "]". "a[b]c" is dynamic; "]x["
     * is not.
     */
    public boolean isDynamicVariable() {
        String name = getName();

        if (!StringUtil.isNullOrEmpty(name)) {
            int begin = name.indexOf(BEGIN_DYNAMIC_CHAR);
            int end = name.indexOf(END_DYNAMIC_CHAR);

            if (begin > -1 && end > -1 && end > begin) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the text between the first "[" and the first "]": "a[b]c" gives "b" and "[]" gives
     * "". Returns null when isDynamicVariable would be false.
     */
    public String getDynamicVariableName() {
        String name = getName();

        if (!StringUtil.isNullOrEmpty(name)) {
            int begin = name.indexOf(BEGIN_DYNAMIC_CHAR);
            int end = name.indexOf(END_DYNAMIC_CHAR);

            if (begin > -1 && end > -1 && end > begin) {
                return name.substring(begin + 1, end);
            }
        }

        return null;
    }

}
