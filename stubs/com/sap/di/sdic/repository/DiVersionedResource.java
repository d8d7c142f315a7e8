// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.repository.DiVersionedResource).
package com.sap.di.sdic.repository;

import com.sap.di.sdic.DiManager;
import com.sap.di.sdic.exception.DiException;
import java.util.Date;

/**
 * A file or folder under version control.
 */
public interface DiVersionedResource {

    String getName();

    String getDisplayName();

    String getPath();

    String getDCRelativePath() throws DiException;

    String getResourceID() throws DiException;

    boolean isFile();

    boolean isCollection();

    int getSequenceNumber() throws DiException;

    Date getCreationDate() throws DiException;

    String getCreatorName() throws DiException;

    DiManager getManager();

    DiObjectStateEnum getObjectState() throws DiException;

    DiVersionedResourceStateEnum getVersionState() throws DiException;

    String[] getForeignCheckouters() throws DiException;

    DiVersionHistory getVersionHistory() throws DiException;

    void checkOutForDelete(DiActivity activity) throws DiException;
}
