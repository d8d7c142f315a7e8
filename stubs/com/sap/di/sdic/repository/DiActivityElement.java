// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.repository.DiActivityElement).
package com.sap.di.sdic.repository;

/**
 * An element of an activity, as seen by NWDI.
 */
public interface DiActivityElement {
}
