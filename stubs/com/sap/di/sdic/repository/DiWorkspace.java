// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.repository.DiWorkspace).
package com.sap.di.sdic.repository;

import com.sap.di.sdic.exception.DiException;

/**
 * A workspace: the inactive or active sources of a software component.
 */
public interface DiWorkspace {

    String getName();

    String getAbsoluteRemotePath();

    DiActivity createActivity(String name) throws DiException;

    DiActivity getActivityByID(String id) throws DiException;

    DiActivity[] getAllOpenActivities() throws DiException;

    DiActivity[] getActivities(DiActivityStateEnum state) throws DiException;

    DiActivity[] getActivities(DiActivityStateEnum state, String name, String description, String creator, boolean empty, String id) throws DiException;
}
