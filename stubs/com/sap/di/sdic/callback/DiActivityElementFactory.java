// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.callback.DiActivityElementFactory).
package com.sap.di.sdic.callback;

/**
 * Describes the elements of an activity for NWDI.
 */
public interface DiActivityElementFactory {
}
