// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.repository.DiFile).
package com.sap.di.sdic.repository;

import com.sap.di.sdic.exception.DiException;

/**
 * A new file, not yet under version control.
 */
public interface DiFile {

    DiVersionedFile addToVersionControl(DiActivity activity) throws DiException;
}
