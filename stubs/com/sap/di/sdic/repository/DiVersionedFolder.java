// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.repository.DiVersionedFolder).
package com.sap.di.sdic.repository;

import com.sap.di.sdic.exception.DiException;

/**
 * A folder under version control.
 */
public interface DiVersionedFolder extends DiVersionedResource {

    DiVersionedResource[] getVersionedFolderItems() throws DiException;

    void massAddToVersionControl(DiTransientResource resource, DiActivity activity) throws DiException;
}
