// Stand-in for the SAP NetWeaver user management API: the common part of the users, groups and roles kept in memory.
package com.sap.security.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A user, group or role kept by the {@link PrincipalStore}, with its text attributes.
 */
abstract class StoredPrincipal implements IPrincipal {

    private static final long serialVersionUID = 1L;

    transient PrincipalStore store;
    private final String uniqueId;
    private final String uniqueName;
    private String displayName;
    private final Map<String, Map<String, List<String>>> attributes = new LinkedHashMap<String, Map<String, List<String>>>();

    StoredPrincipal(PrincipalStore store, String uniqueId, String uniqueName) {
        this.store = store;
        this.uniqueId = uniqueId;
        this.uniqueName = uniqueName;
    }

    public String getUniqueID() {
        return uniqueId;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public String getName() {
        return uniqueName;
    }

    /** Returns the display name, or the unique name when none was set. */
    public String getDisplayName() {
        return displayName == null ? uniqueName : displayName;
    }

    public void setDisplayName(String value) {
        displayName = value;
    }

    public synchronized String[] getAttributeNamespaces() {
        return attributes.keySet().toArray(new String[0]);
    }

    public synchronized String[] getAttributeNames(String namespace) {
        Map<String, List<String>> names = attributes.get(namespace);
        return names == null ? new String[0] : names.keySet().toArray(new String[0]);
    }

    public synchronized String getAttributeType(String namespace, String name) {
        return getAttribute(namespace, name) == null ? null : "String";
    }

    public synchronized String[] getAttribute(String namespace, String name) {
        Map<String, List<String>> names = attributes.get(namespace);
        List<String> values = names == null ? null : names.get(name);
        return values == null ? null : values.toArray(new String[0]);
    }

    public byte[] getBinaryAttribute(String namespace, String name) {
        return null;
    }

    public synchronized void addAttributeValue(String namespace, String name, String value) {
        Map<String, List<String>> names = attributes.get(namespace);
        if (names == null) {
            names = new LinkedHashMap<String, List<String>>();
            attributes.put(namespace, names);
        }
        List<String> values = names.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            names.put(name, values);
        }
        if (!values.contains(value)) {
            values.add(value);
        }
    }

    public String toString() {
        return uniqueId;
    }

    /** A copy read back from a message or a stored session takes the live store again. */
    protected Object readResolve() {
        store = PrincipalStore.getInstance();
        return this;
    }
}
