// Stand-in for the SAP NetWeaver user management API (com.sap.security.api.IUserAccount): a logon account.
package com.sap.security.api;

import java.util.Date;

/**
 * The logon account of a user: its password and validity.
 */
public interface IUserAccount {

    /** Tells whether the password is the account's, and the account is already valid. */
    boolean checkPassword(String password);

    boolean isUserAccountLocked();

    void setPassword(String password) throws InvalidPasswordException;

    void setPasswordChangeRequired(boolean required);

    /** Sets the date before which the account cannot log on. */
    void setValidFromDate(Date date);
}
