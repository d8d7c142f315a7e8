// Stand-in for the SAP NetWeaver user management API (com.sap.security.api.IUser).
package com.sap.security.api;

import java.security.AccessControlException;
import java.security.Permission;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A user: the name is the logon ID.
 */
public interface IUser extends IPrincipal {

    Locale getLocale();

    TimeZone getTimeZone();

    String getEmail();

    String getFirstName();

    String getLastName();

    String getSalutation();

    String getTitle();

    String getTelephone();

    String getCellPhone();

    String getFax();

    String getStreet();

    String getCity();

    String getState();

    String getZip();

    String getCountry();

    String getCurrency();

    String getCompany();

    String getDepartment();

    int getAccessibilityLevel();

    /** Returns the unique IDs of the user's roles; when recursive, also those of the user's groups. */
    Iterator getRoles(boolean recursive);

    /** Returns the unique IDs of the groups the user belongs to. */
    Iterator getParentGroups(boolean recursive);

    boolean isMemberOfGroup(String groupId, boolean recursive);

    /** Tells whether one of the user's roles grants the permission. */
    boolean hasPermission(Permission permission);

    /** Throws AccessControlException unless one of the user's roles grants the permission. */
    void checkPermission(Permission permission) throws AccessControlException;
}
