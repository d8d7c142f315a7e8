// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.repository.DiActivity).
package com.sap.di.sdic.repository;

import com.sap.di.sdic.exception.DiException;

/**
 * A set of changes that is checked in and activated together.
 */
public interface DiActivity {

    String getObjectID();

    String getDisplayName();

    void setDisplayName(String name) throws DiException;

    String getDescription();

    void setDescription(String description) throws DiException;

    String getCreatorName();

    DiActivityStateEnum getState() throws DiException;

    boolean isEmpty() throws DiException;

    DiVersionedResource[] getActivityResources() throws DiException;

    DiCheckInCollision[] checkIn() throws DiException;

    void uncheckout() throws DiException;

    void uncheckout(DiActivityElement[] elements) throws DiException;

    void delete() throws DiException;
}
