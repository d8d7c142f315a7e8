// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.DiLocation).
package com.sap.di.sdic;

import com.sap.di.sdic.exception.DiException;
import com.sap.di.sdic.repository.DiFile;
import com.sap.di.sdic.repository.DiFolder;
import com.sap.di.sdic.repository.DiVersionedResource;
import com.sap.di.sdic.repository.DiWorkspace;

/**
 * The repository of a development configuration.
 */
public interface DiLocation {

    DiWorkspace getWorkspace(String scName, String scVendor, boolean inactive) throws DiException;

    DiVersionedResource getVersionedResource(String scName, String scVendor, String dcName, String dcVendor, String path) throws DiException;

    DiVersionedResource getVersionedResource(String workspacePath, String path) throws DiException;

    DiFile createFile(String scName, String scVendor, String dcName, String dcVendor, String path) throws DiException;

    DiFolder createFolder(String scName, String scVendor, String dcName, String dcVendor, String path) throws DiException;

    DiVersionedResource getActiveVersionedResource(String scName, String scVendor, String dcName, String dcVendor, String path) throws DiException;
}
