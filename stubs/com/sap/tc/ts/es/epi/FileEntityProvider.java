// Stand-in for the SAP NetWeaver transport system (CTS+) export API (com.sap.tc.ts.es.epi.FileEntityProvider).
package com.sap.tc.ts.es.epi;

/**
 * Gives the file of an exported object.
 */
public interface FileEntityProvider {
}
