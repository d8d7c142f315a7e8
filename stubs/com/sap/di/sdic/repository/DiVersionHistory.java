// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.repository.DiVersionHistory).
package com.sap.di.sdic.repository;

import com.sap.di.sdic.exception.DiException;

/**
 * The revisions of a versioned resource.
 */
public interface DiVersionHistory {

    DiRevision[] getRevisions() throws DiException;
}
