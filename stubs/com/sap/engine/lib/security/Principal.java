// Stand-in for the SAP NetWeaver engine's principal (com.sap.engine.lib.security.Principal).
package com.sap.engine.lib.security;

import java.io.Serializable;

/**
 * A principal that names a user by logon ID, for running code as that user with Subject.doAs.
 */
public class Principal implements java.security.Principal, Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    public Principal(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        return o instanceof Principal && name.equals(((Principal) o).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
