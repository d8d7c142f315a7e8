// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.DiObject).
package com.sap.di.sdic;

/**
 * An object of the repository.
 */
public interface DiObject {
}
