package com.sap.xmii.Illuminator.system;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * A named link to content (a URL target) together with the roles that may see it.
 */
public class ContentMap implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private String target;
    private String[] roles;
    private Timestamp lastModifiedDate;

    /**
     * @param roles the role names separated by commas; blanks around them and empty entries
     *              are dropped
     */
    public ContentMap(String name, String description, String target, String roles) {
        this.name = name;
        this.description = description;
        this.target = target;
        List<String> list = new ArrayList<String>();
        if (roles != null) {
            String[] parts = roles.split(",");
            for (int i = 0; i < parts.length; i++) {
                String role = parts[i].trim();
                if (role.length() > 0) {
                    list.add(role);
                }
            }
        }
        this.roles = list.toArray(new String[list.size()]);
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String[] getRoles() {
        return roles;
    }

    public void setRoles(String[] roles) {
        this.roles = roles;
    }

    /** Whether the role is one of this content map's roles. */
    public boolean hasRole(String role) {
        for (int i = 0; i < roles.length; i++) {
            if (roles[i].equals(role)) {
                return true;
            }
        }
        return false;
    }

    public void setLastModifiedDate(Timestamp lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }
}
