/*
 * Supplies a fixed identity named "XacuteEngine" for code that needs a user object, with checks
 * that accept any request. checkPermission returns without throwing, and hasPermission,
 * isCompanyUser and the group and role queries all return true. Profile, attribute, account and
 * identifier getters return null, except locale and time zone, which come from the JVM defaults.
 * No state is kept, so each call gives the same answer whatever was called before.
 */
package com.sap.xmii.bls.executables.actions.file;

import com.sap.security.api.IUserAccount;
import com.sap.security.api.IUserFactory;
import com.sap.security.api.UMException;

import java.security.AccessControlException;
import java.security.Permission;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in user named "XacuteEngine" that grants every permission.
 *
 */
public class FakeUser {
  private static final long serialVersionUID = 1L;

  /**
   * The empty body means the check passes, because a denial can only be signalled by throwing
   * AccessControlException.
   */
  public void checkPermission(Permission arg0) throws AccessControlException {

  }

  public void checkPermission(String arg0, Permission arg1)
      throws AccessControlException {

  }

  public int getAccessibilityLevel() {
    return 0;
  }

  public String getCellPhone() {
    return null;
  }

  public String getCity() {
    return null;
  }

  public String getCompany() {
    return null;
  }

  public String getCountry() {
    return null;
  }

  public String getCurrency() {
    return null;
  }

  public String getDepartment() {
    return null;
  }

  public String getEmail() {
    return null;
  }

  public String getFax() {
    return null;
  }

  public String getFirstName() {
    return null;
  }

  public String getJobTitle() {
    return null;
  }

  public String getLastName() {
    return null;
  }

  /**
   * Reads the JVM default locale on each call, so the result follows the host setting rather than
   * any per-user value.
   */
  public Locale getLocale() {
    return Locale.getDefault();
  }

  public Iterator getParentGroups(boolean arg0) {
    return null;
  }

  public String getPersonID() throws UMException {
    return null;
  }

  public Iterator getRoles(boolean arg0) {
    return null;
  }

  public String getSalutation() {
    return null;
  }

  public String getState() {
    return null;
  }

  public String getStreet() {
    return null;
  }

  public String getTelephone() {
    return null;
  }

  /**
   * A Calendar is built only to read its zone, which is the JVM default time zone at call time.
   */
  public TimeZone getTimeZone() {
    return Calendar.getInstance().getTimeZone();
  }

  public String getTitle() {
    return null;
  }

  public Object getTransientAttribute(String arg0, String arg1) {
    return null;
  }

  public String getUid() {
    return null;
  }

  public String getUniqueName() {
    return null;
  }

  public Iterator getUserAccountUniqueIDs() throws UMException {
    return null;
  }

  public IUserAccount[] getUserAccounts() throws UMException
  {
    return null;
  }

  public IUserFactory getUserFactory() {
    return null;
  }

  public String getZip() {
    return null;
  }

  public boolean hasPermission(Permission arg0) {
    return true;
  }

  public boolean hasPermission(String arg0, Permission arg1) {
    return true;
  }

  public boolean isCompanyUser() {
    return true;
  }

  public boolean isMemberOfGroup(String arg0, boolean arg1) {
    return true;
  }

  public boolean isMemberOfRole(String arg0, boolean arg1) {
    return true;
  }

  /**
   * Returns true without storing the value, so a later getTransientAttribute with the same keys
   * still returns null.
   */
  public boolean setTransientAttribute(String arg0, String arg1, Object arg2) {
    return true;
  }

  /**
   * getUid, getUniqueName and getUniqueID all return null, so this name is the only value that
   * identifies the user.
   */
  public String getName() {
    return "XacuteEngine";
  }

  public Date created() {
    return null;
  }

  public String[] getAttribute(String arg0, String arg1) {
    return null;
  }

  public String[] getAttributeNames(String arg0) {
    return null;
  }

  public String[] getAttributeNamespaces() {
    return null;
  }

  public String getAttributeType(String arg0, String arg1) {
    return null;
  }

  public byte[] getBinaryAttribute(String arg0, String arg1) {
    return null;
  }

  public String getDisplayName() {
    return null;
  }

  public Iterator getMessages(boolean arg0) {
    return null;
  }

  public Iterator getParents(String[] arg0, boolean arg1) {
    return null;
  }

  public String getUniqueID() {
    return null;
  }

  /**
   * Both this and isMutable report false, unlike the permission and membership queries above,
   * which report true.
   */
  public boolean isExistenceChecked() {
    return false;
  }

  public boolean isMutable() {
    return false;
  }

  public Date lastModified() {
    return null;
  }

  /**
   * Does nothing, since the class holds no fields to reload apart from the serial version
   * constant.
   */
  public void refresh() throws UMException {

  }

}
