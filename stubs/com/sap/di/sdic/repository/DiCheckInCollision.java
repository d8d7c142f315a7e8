// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.repository.DiCheckInCollision).
package com.sap.di.sdic.repository;

import com.sap.di.sdic.exception.DiException;

/**
 * A conflict found at check-in.
 */
public interface DiCheckInCollision {

    void acceptActiveVersion() throws DiException;
}
