/*
 * Holds one SSCE extension property as string-keyed entries in a map, with typed getters and
 * setters over keys such as name, path, project, description, enable and readerRoles. Most setters
 * route through setRawValue, which stores the value, notifies PropertyChangeListeners and sets the
 * hasChanges flag. toXml and fromXml map the same fields to and from attributes of a Property
 * element. Instances are ordered by project name, and are equal when project and name match.
 */
package com.sap.xmii.xacute.properties;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.properties.editors.SSCEExtnPanel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *
 * This is the wrapper class object that encapsulates an SSCE extension property
 */


public class SSCEExtnPropertyInfo implements ValueHolder, Serializable, Comparable<SSCEExtnPropertyInfo> {

    private static final long serialVersionUID = 1L;
    /**
     * Listeners added through addListDataListener are held here; the copy constructor gives the
     * new instance its own empty support, so listeners are not carried over.
     */
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    public Map<String, Object> getDataMap() {
        return data;
    }

    /**
     * The basic data map that will hold this object...
     * Since it has to be converted to XML anyway...
     */

    private Map<String, Object> data = new HashMap<String, Object>();

    /**
     * Each setter call here goes through setRawValue, so a freshly built instance already reports
     * hasChanges() as true; setEnable is the exception because it writes the map directly.
     */
    public SSCEExtnPropertyInfo() {
        setName(""); //$NON-NLS-1$
        setPath(""); //$NON-NLS-1$
        setProject("");
        setDescription("");
        setEnable(false);
        setReaderRoles("");
    }

    public SSCEExtnPropertyInfo(SSCEExtnPropertyInfo source) {
        // Copies only the map's entries into a new map, leaving hasChanges false; the values
        // themselves are shared with the source.
        data = new HashMap<String, Object>(source.getDataMap());
    }

    public String getName() {
        return getValue("name"); //$NON-NLS-1$
    }

    public void setName(String name) {
        setValue("name",name); //$NON-NLS-1$
    }

    public String getPath() {
        return getValue("path"); //$NON-NLS-1$
    }


   public void setProject(String project) {
        setValue("project",project); //$NON-NLS-1$
    }

    public String getProject() {
        return getValue("project"); //$NON-NLS-1$
    }

    public void setPath(String path) {
        setValue("path",path); //$NON-NLS-1$
    }

    public String getDescription() {
        return getValue("description"); //$NON-NLS-1$
    }

    public void setDescription(String description) {
        setValue("description", description); //$NON-NLS-1$
    }

    public boolean isEnable() {
        // The flag is stored as text, so only a value equal to "true" ignoring case yields true; a
        // missing entry yields false.
        return new Boolean((String) data.get("enable"));  //$NON-NLS-1$
    }

    public void setEnable(boolean eanble) {
        // Writes the map directly, bypassing setRawValue, so toggling the flag fires no event and
        // leaves hasChanges unchanged.
        data.put("enable", new String(""+eanble)); //$NON-NLS-1$ //$NON-NLS-2$
    }

        public String getReaderRoles() {
        return getValue("readerRoles"); //$NON-NLS-1$
    }

    public void setReaderRoles(String roles) {
        setValue("readerRoles", roles); //$NON-NLS-1$
    }


    /**
     * @param parentDocument
     * @return
     * Returns the XML representation of this element
     */
    public Node toXml(final Document parentDocument) {
        final Element result = parentDocument.createElement(LHUtilFunctions.xmlEncodeName("Property")); //$NON-NLS-1$
        result.setAttribute("Name", getName()); //$NON-NLS-1$
        result.setAttribute("Path", getPath()); //$NON-NLS-1$
        result.setAttribute("Project", getProject()); //$NON-NLS-1$
        result.setAttribute("Description", getDescription()); //$NON-NLS-1$        
        // Enable is written as "Y" or "N" rather than the stored "true"/"false" text.
        result.setAttribute("Enable", (isEnable()) ? "Y" : "N"); //$NON-NLS-1$ //$NON-NLS-2$   
        result.setAttribute("ReaderRoles", (getReaderRoles())) ; //$NON-NLS-1$

        return result;
    }

    /**
     * @param propNode
     * @return the instance that has been constructed from the node
     */
    public static SSCEExtnPropertyInfo fromXml(final Node propNode) {
        final SSCEExtnPropertyInfo info = new SSCEExtnPropertyInfo();
        info.setName(WorkbenchUtils.getAttributeValue(propNode, "Name"));
        info.setProject(WorkbenchUtils.getAttributeValue(propNode, "Project"));
        info.setPath(WorkbenchUtils.getAttributeValue(propNode, "Path")); //$NON-NLS-1$
        info.setDescription(WorkbenchUtils.getAttributeValue(propNode, "Description")); //$NON-NLS-1$        
        // Only the exact text "Y" enables the property; "y" or "true" both give false.
        info.setEnable(WorkbenchUtils.getAttributeValue(propNode, "Enable").equals("Y")); //$NON-NLS-1$  //$NON-NLS-2$
        info.setReaderRoles(WorkbenchUtils.getAttributeValue(propNode, "ReaderRoles")); //$NON-NLS-1$  //$NON-NLS-2$
        return info;
    }

    private SSCEExtnPanel panel = null;

    public void setPanel(SSCEExtnPanel panel) {
        this.panel = panel;
    }

    public Object getFileListener(String URL) {
        // Always returns null; no file listener is provided.
        return null;
    }

    public Object getRawValue(String name) {
        return data.get(name);

    }

    public String getValue(String name) {
        return (String) getRawValue(name);
    }

    /**
     * Set to true by any setRawValue call that is not skipped as an equal number, and never reset
     * here.
     */
    private boolean hasChanges = false;


    /**
     * @see com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder#hasChanges()
     */
    public boolean hasChanges() {
        return hasChanges;
    }

    public void setRawValue(String name, Object newValue) {
        Object oldValue = data.get(name);
        // The "type" key is never stored, yet an event is still fired for it below.
        if (!name.equals("type")) //$NON-NLS-1$
            data.put(name, newValue);
        // Numbers are compared by value, so replacing Integer 5 with Double 5.0 stores the Double
        // but fires no event and leaves hasChanges unchanged.
        if ((oldValue instanceof Number) && (newValue instanceof Number)
                && (((Number) oldValue).doubleValue() == ((Number) newValue).doubleValue()))
            return;
        // PropertyChangeSupport itself skips notification when old and new values are equal and
        // non-null, but hasChanges is still set on the next line.
        this.pcs.firePropertyChange(name, oldValue, newValue);
        hasChanges = true;
    }

    /**
     * @return the full namespace.name
     */
    public String getFullNamespace() {
        StringBuffer buf = new StringBuffer();
        String ns = getNamespace();
        // With namespace "plant" and name "temp" this builds "plant.temp"; a null or empty
        // namespace yields just "temp".
        if(StringUtil.isNullOrEmpty(ns)) buf.append(getName());
        else buf.append(ns).append(".").append(getName());
        return buf.toString();
    }
    
    public String getNamespace(){        
        return getValue("namespace"); //$NON-NLS-1$
    }

    /**
     * Registers a PropertyChangeListener despite the method name; events come from setRawValue.
     */
    public void addListDataListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    public void setValue(String name, Object value) {
        setRawValue(name, value);
    }

    public String toString() {
        String name = getName();
        if (StringUtil.isEmpty(name)) {
            return "<untitled>"; //$NON-NLS-1$
        } else {
            return name;
        }
    }

    public int compareTo(SSCEExtnPropertyInfo o) {
        if(o == null) return -1;
        String project = o.getProject();
        if(project == null && getProject() == null) return 0;
        // The other object's project is compared against this one's, so with projects "A" here and
        // "B" there the result is positive and the order is by project name descending; names are
        // ignored.
        if(project != null) return project.compareTo(getProject());
        return -1;
    }

    public boolean equals(Object obj) {
        if(obj instanceof SSCEExtnPropertyInfo) {
            String thisProject = getProject();
            String foreignProject = ((SSCEExtnPropertyInfo) obj).getProject();
            boolean areProjectsEqual = false;
            if (thisProject == null && foreignProject == null){                                
                areProjectsEqual = true;
            }else if(thisProject == null){                                
                areProjectsEqual = false;
            }else {
                areProjectsEqual = thisProject.equals(foreignProject);                
            }
            // Two instances are equal only when both projects are null or equal and the names are
            // equal; a SharedPropertyNamespace or a String is matched against the name alone.
            return (areProjectsEqual && getName().equals(((SSCEExtnPropertyInfo) obj).getName()));
        } else if(obj instanceof SharedPropertyNamespace) {
            return getName().equals(((SharedPropertyNamespace) obj).getPropertyName());
        } else if(obj instanceof String ) {
            return getName().equals((String)obj);
        }else return super.equals(obj);
    }

    public int hashCode() {
        // Uses the name only, so instances equal by project and name share a hash code.
        return getName().hashCode();
    }
}
