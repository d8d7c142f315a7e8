// Stand-in for the SAP NetWeaver transport system (CTS+) export API (com.sap.tc.ts.es.epi.ObjectlistEntity).
package com.sap.tc.ts.es.epi;

/**
 * An object listed inside an exported archive.
 */
public abstract class ObjectlistEntity {
}
