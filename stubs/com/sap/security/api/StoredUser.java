// Stand-in for the SAP NetWeaver user management API: a user kept in memory.
package com.sap.security.api;

import java.security.AccessControlException;
import java.security.Permission;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A user kept by the {@link PrincipalStore}. Its roles and groups are read from the store.
 */
class StoredUser extends StoredPrincipal implements IUserMaint {

    private static final long serialVersionUID = 1L;

    private Locale locale;
    private String email;
    private String firstName;
    private String lastName;
    private String salutation;
    private String title;
    private String telephone;
    private String cellPhone;
    private String fax;
    private String city;
    private String state;
    private String zip;
    private String country;
    private String currency;
    private String company;
    private String department;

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
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getSalutation() {
        return salutation;
    }

    public String getTitle() {
        return title;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public String getFax() {
        return fax;
    }

    /** The stand-in keeps no street. */
    public String getStreet() {
        return null;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCompany() {
        return company;
    }

    public String getDepartment() {
        return department;
    }

    public int getAccessibilityLevel() {
        return 0;
    }

    public void setLocale(Locale value) {
        locale = value;
    }

    public void setEmail(String value) {
        email = value;
    }

    public void setFirstName(String value) {
        firstName = value;
    }

    public void setLastName(String value) {
        lastName = value;
    }

    public void setSalutation(String value) {
        salutation = value;
    }

    public void setTitle(String value) {
        title = value;
    }

    public void setTelephone(String value) {
        telephone = value;
    }

    public void setCellPhone(String value) {
        cellPhone = value;
    }

    public void setFax(String value) {
        fax = value;
    }

    public void setCity(String value) {
        city = value;
    }

    public void setState(String value) {
        state = value;
    }

    public void setZip(String value) {
        zip = value;
    }

    public void setCountry(String value) {
        country = value;
    }

    public void setCurrency(String value) {
        currency = value;
    }

    public void setCompany(String value) {
        company = value;
    }

    public void setDepartment(String value) {
        department = value;
    }

    public Iterator getRoles(boolean recursive) {
        return store.rolesOf(this, recursive).iterator();
    }

    public Iterator getParentGroups(boolean recursive) {
        return store.groupsOf(this).iterator();
    }

    public boolean isMemberOfGroup(String groupId, boolean recursive) {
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
