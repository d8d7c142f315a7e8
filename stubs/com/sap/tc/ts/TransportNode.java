// Stand-in for the SAP NetWeaver transport system (CTS+) export API (com.sap.tc.ts.TransportNode).
package com.sap.tc.ts;

/**
 * A node of the transport landscape.
 */
public interface TransportNode {
}
