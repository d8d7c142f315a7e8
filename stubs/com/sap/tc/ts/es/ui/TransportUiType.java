// Stand-in for the SAP NetWeaver transport system (CTS+) export API (com.sap.tc.ts.es.ui.TransportUiType).
package com.sap.tc.ts.es.ui;

/**
 * A kind of transport user interface.
 */
public interface TransportUiType {
}
