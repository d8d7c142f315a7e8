// Stand-in for the SAP NetWeaver user management API (com.sap.security.api.permissions.ActionPermission).
package com.sap.security.api.permissions;

import java.security.Permission;

/**
 * The permission to do one action (such as "read") on one named object (such as "Scheduler").
 * Roles grant it through their UME actions.
 */
public class ActionPermission extends Permission {

    private static final long serialVersionUID = 1L;

    private final String action;

    public ActionPermission(String name, String action) {
        super(name);
        this.action = action == null ? "" : action;
    }

    /** True for an action permission of the same name and action, whatever its class. */
    public boolean implies(Permission p) {
        if (!(p instanceof ActionPermission)) {
            return false;
        }
        return getName().equals(p.getName()) && action.equals(((ActionPermission) p).action);
    }

    public String getActions() {
        return action;
    }

    public boolean equals(Object o) {
        return o instanceof ActionPermission && implies((ActionPermission) o);
    }

    public int hashCode() {
        return getName().hashCode() * 31 + action.hashCode();
    }
}
