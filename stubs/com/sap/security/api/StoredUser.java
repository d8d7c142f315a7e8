// Stand-in for the SAP NetWeaver user management API: a user kept in memory.
package com.sap.security.api;

import java.security.AccessControlException;
import java.security.Permission;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * A user kept by the {@link PrincipalStore}. Its roles and groups are read from the store.
 */
class StoredUser extends StoredPrincipal implements IUserMaint {

    private static final long serialVersionUID = 1L;

    private Locale locale;
    /** The details other than the locale and display name, by the names of their keys in principals.properties. */
    final Map<String, String> details = new LinkedHashMap<String, String>();

    StoredUser(PrincipalStore store, String logonId) {
        super(store, PrincipalStore.USER_PREFIX + logonId, logonId);
    }

    /** Returns the user's locale, or the server's default locale when none was set. */
    public Locale getLocale() {
        return locale == null ? Locale.getDefault() : locale;
    }

    /** Returns the server's time zone; the stand-in keeps none per user. */
    public TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    public String getEmail() {
        return details.get("email");
    }

    public String getFirstName() {
        return details.get("firstName");
    }

    public String getLastName() {
        return details.get("lastName");
    }

    public String getSalutation() {
        return details.get("salutation");
    }

    public String getTitle() {
        return details.get("title");
    }

    public String getTelephone() {
        return details.get("telephone");
    }

    public String getCellPhone() {
        return details.get("cellPhone");
    }

    public String getFax() {
        return details.get("fax");
    }

    /** The stand-in keeps no street. */
    public String getStreet() {
        return null;
    }

    public String getCity() {
        return details.get("city");
    }

    public String getState() {
        return details.get("state");
    }

    public String getZip() {
        return details.get("zip");
    }

    public String getCountry() {
        return details.get("country");
    }

    public String getCurrency() {
        return details.get("currency");
    }

    public String getCompany() {
        return details.get("company");
    }

    public String getDepartment() {
        return details.get("department");
    }

    public int getAccessibilityLevel() {
        // This stub always gives 0; the UME API returns the accessibility level kept for the user.
        return 0;
    }

    public void setLocale(Locale value) {
        locale = value;
    }

    public void setEmail(String value) {
        details.put("email", value);
    }

    public void setFirstName(String value) {
        details.put("firstName", value);
    }

    public void setLastName(String value) {
        details.put("lastName", value);
    }

    public void setSalutation(String value) {
        details.put("salutation", value);
    }

    public void setTitle(String value) {
        details.put("title", value);
    }

    public void setTelephone(String value) {
        details.put("telephone", value);
    }

    public void setCellPhone(String value) {
        details.put("cellPhone", value);
    }

    public void setFax(String value) {
        details.put("fax", value);
    }

    public void setCity(String value) {
        details.put("city", value);
    }

    public void setState(String value) {
        details.put("state", value);
    }

    public void setZip(String value) {
        details.put("zip", value);
    }

    public void setCountry(String value) {
        details.put("country", value);
    }

    public void setCurrency(String value) {
        details.put("currency", value);
    }

    public void setCompany(String value) {
        details.put("company", value);
    }

    public void setDepartment(String value) {
        details.put("department", value);
    }

    /** Puts the locale, display name and details into the properties, under the keys of principals.properties. */
    void putDetails(Properties props) {
        String prefix = "user." + getName() + ".";
        if (locale != null) {
            props.setProperty(prefix + "locale", locale.toLanguageTag());
        }
        props.setProperty(prefix + "displayName", getDisplayName());
        for (Map.Entry<String, String> detail : details.entrySet()) {
            if (detail.getValue() != null) {
                props.setProperty(prefix + detail.getKey(), detail.getValue());
            }
        }
    }

    public Iterator getRoles(boolean recursive) {
        return store.rolesOf(this, recursive).iterator();
    }

    public Iterator getParentGroups(boolean recursive) {
        // This stub ignores the recursive flag; in the UME API a recursive call also returns the
        // groups that the user's groups belong to.
        return store.groupsOf(this).iterator();
    }

    public boolean isMemberOfGroup(String groupId, boolean recursive) {
        // The recursive flag is ignored here; in the UME API a recursive check also finds
        // membership through nested groups.
        return store.groupsOf(this).contains(groupId);
    }

    public boolean hasPermission(Permission permission) {
        return store.grants(this, permission);
    }

    public void checkPermission(Permission permission) throws AccessControlException {
        if (!hasPermission(permission)) {
            throw new AccessControlException("User " + getName() + " lacks " + permission, permission);
        }
    }
}
