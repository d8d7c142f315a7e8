// Stand-in for the SAP NetWeaver user management API: a group kept in memory.
package com.sap.security.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A group of users kept by the {@link PrincipalStore}.
 */
class StoredGroup extends StoredPrincipal implements IGroup {

    private static final long serialVersionUID = 1L;

    final Set<String> userIds = new LinkedHashSet<String>();

    StoredGroup(PrincipalStore store, String name) {
        super(store, PrincipalStore.GROUP_PREFIX + name, name);
    }

    public Iterator getMembers(boolean recursive) {
        return getUserMembers(recursive);
    }

    public Iterator getUserMembers(boolean recursive) {
        synchronized (store) {
            List<String> ids = new ArrayList<String>(userIds);
            return ids.iterator();
        }
    }

    public boolean isMember(String uniqueId, boolean recursive) {
        synchronized (store) {
            return userIds.contains(uniqueId);
        }
    }
}
