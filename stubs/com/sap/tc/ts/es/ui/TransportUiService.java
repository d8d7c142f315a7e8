// Stand-in for the SAP NetWeaver transport system (CTS+) export API (com.sap.tc.ts.es.ui.TransportUiService).
package com.sap.tc.ts.es.ui;

import com.sap.tc.ts.TransportNode;
import com.sap.tc.ts.TsConfigurationException;
import com.sap.tc.ts.TsResourceException;
import com.sap.tc.ts.TsServiceException;
import com.sap.tc.ts.es.TransportRequest;

/**
 * Gives the user interfaces of the transport system.
 */
public interface TransportUiService {

    TransportUiElement getUiElement(TransportUiType type, TransportNode node, String user, TransportRequest request) throws TsConfigurationException, TsServiceException, TsResourceException;
}
