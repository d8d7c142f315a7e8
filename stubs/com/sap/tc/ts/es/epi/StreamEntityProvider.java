// Stand-in for the SAP NetWeaver transport system (CTS+) export API (com.sap.tc.ts.es.epi.StreamEntityProvider).
package com.sap.tc.ts.es.epi;

/**
 * Writes the content of an exported object.
 */
public interface StreamEntityProvider {
}
