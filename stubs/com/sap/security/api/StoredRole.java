// Stand-in for the SAP NetWeaver user management API: a role kept in memory.
package com.sap.security.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A role kept by the {@link PrincipalStore}, assigned to users and groups. The UME actions it
 * grants are the values of its attribute "actions" in the namespace "com.sap.security.core.role".
 */
class StoredRole extends StoredPrincipal implements IRole, IPrincipalMaint {

    private static final long serialVersionUID = 1L;

    final Set<String> userIds = new LinkedHashSet<String>();
    final Set<String> groupIds = new LinkedHashSet<String>();
    private String description;

    StoredRole(PrincipalStore store, String name) {
        super(store, PrincipalStore.ROLE_PREFIX + name, name);
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String value) {
        description = value;
    }

    public Iterator getMembers(boolean recursive) {
        synchronized (store) {
            Set<String> ids = new LinkedHashSet<String>(userIds);
            ids.addAll(groupIds);
            if (recursive) {
                ids.addAll(usersOfGroups());
            }
            return new ArrayList<String>(ids).iterator();
        }
    }

    public boolean isMember(String uniqueId, boolean recursive) {
        synchronized (store) {
            return userIds.contains(uniqueId) || groupIds.contains(uniqueId)
                    || (recursive && usersOfGroups().contains(uniqueId));
        }
    }

    public Iterator getUserMembers(boolean recursive) {
        synchronized (store) {
            Set<String> ids = new LinkedHashSet<String>(userIds);
            if (recursive) {
                ids.addAll(usersOfGroups());
            }
            return new ArrayList<String>(ids).iterator();
        }
    }

    public Iterator getGroupMembers(boolean recursive) {
        synchronized (store) {
            // The recursive flag is ignored in this stub, so only the groups assigned directly to
            // the role are returned; in the UME API a recursive call also returns groups nested
            // inside those groups.
            return new ArrayList<String>(groupIds).iterator();
        }
    }

    public void commit() throws UMException {
        store.commitRole(this);
    }

    private List<String> usersOfGroups() {
        List<String> ids = new ArrayList<String>();
        for (String groupId : groupIds) {
            StoredGroup group = store.findGroup(groupId);
            if (group != null) {
                ids.addAll(group.userIds);
            }
        }
        return ids;
    }
}
