// Stand-in for the SAP NetWeaver user management API (com.sap.security.api.IUserMaint): a changeable user.
package com.sap.security.api;

import java.util.Locale;

/**
 * A user whose details can be set; saved with IUserFactory.commitUser.
 */
public interface IUserMaint extends IUser {

    void setLocale(Locale locale);

    void setEmail(String value);

    void setDisplayName(String value);

    void setFirstName(String value);

    void setLastName(String value);

    void setSalutation(String value);

    void setTitle(String value);

    void setTelephone(String value);

    void setCellPhone(String value);

    void setFax(String value);

    void setCity(String value);

    void setState(String value);

    void setZip(String value);

    void setCountry(String value);

    void setCurrency(String value);

    void setCompany(String value);

    void setDepartment(String value);
}
