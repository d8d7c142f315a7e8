// Stand-in for the SAP NetWeaver transport system (CTS+) export API (com.sap.tc.ts.es.ui.TransportUiElement).
package com.sap.tc.ts.es.ui;

/**
 * A transport user interface, reached at its internal ID (a URL).
 */
public interface TransportUiElement {

    String getInternalId();
}
