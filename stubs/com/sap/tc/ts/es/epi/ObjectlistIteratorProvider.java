// Stand-in for the SAP NetWeaver transport system (CTS+) export API (com.sap.tc.ts.es.epi.ObjectlistIteratorProvider).
package com.sap.tc.ts.es.epi;

/**
 * Lists the objects inside an exported archive.
 */
public interface ObjectlistIteratorProvider {
}
