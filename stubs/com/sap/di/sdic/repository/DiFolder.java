// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.repository.DiFolder).
package com.sap.di.sdic.repository;

import com.sap.di.sdic.exception.DiException;

/**
 * A new folder, not yet under version control.
 */
public interface DiFolder {

    DiVersionedFolder addToVersionControl(DiActivity activity) throws DiException;
}
