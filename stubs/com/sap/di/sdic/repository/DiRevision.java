// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.repository.DiRevision).
package com.sap.di.sdic.repository;

import com.sap.di.sdic.exception.DiException;
import java.util.Date;

/**
 * One revision of a versioned resource.
 */
public interface DiRevision {

    String getRevisionSequenceNumber();

    String getCreatorName();

    Date getCreationDate();

    DiActivity getCreatingActivity() throws DiException;

    DiVersionedResource getVersionedResource() throws DiException;
}
